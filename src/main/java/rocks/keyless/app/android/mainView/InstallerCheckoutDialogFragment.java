/*
 * Checklist dialog that cannot be cancelled, shown to an installer, with one checkbox per entry of
 * checkoutList, a select-all box and two buttons. Each checkbox's listener strikes through and
 * greys its text when ticked and keeps itemChecked in step. The done button is enabled with a blue
 * background only while every item is ticked. Pressing it starts LogOutTask when the network is
 * available, while the not-yet button just dismisses the dialog.
 */
package rocks.keyless.app.android.mainView;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.task.LogOutTask;

public class InstallerCheckoutDialogFragment extends BaseDialogFragment {

    private LinearLayout linearLayoutContainer;
    /**
     * Checkboxes built by displayChecklist, in the order of checkoutList; select-all walks this
     * list.
     */
    private ArrayList<CheckBox> checkBoxes;
    private ArrayList<String> checkoutList;
    private CheckBox checkBoxSelectAll;
    private Button buttonNotYet, buttonIAmDone;
    /**
     * itemChecked counts how many boxes are ticked and is compared with the size of checkoutList.
     */
    private int blackcolor, greyColor, itemChecked;

    public static InstallerCheckoutDialogFragment newInstance() {
        Bundle args = new Bundle();
        InstallerCheckoutDialogFragment fragment = new InstallerCheckoutDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        // Back presses and outside taps do not dismiss the dialog, so it closes only through its
        // buttons.
        setCancelable(false);
        checkoutList = new ArrayList<>();
        checkBoxes = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_installer_checkout, container, false);
        initView(rootView);
        setupListener();
        return rootView;
    }


    private void initView(View view) {
        linearLayoutContainer = (LinearLayout) view.findViewById(R.id.linearLayoutContainer);
        buttonIAmDone = (Button) view.findViewById(R.id.buttonIAmDone);
        buttonNotYet = (Button) view.findViewById(R.id.buttonNotYet);
        checkBoxSelectAll = (CheckBox) view.findViewById(R.id.checkboxSelectAll);
        blackcolor = ContextCompat.getColor(getActivity(), R.color.Black);
        greyColor = ContextCompat.getColor(getActivity(), R.color.Grey_500);

        // Placeholder checklist items
        for (int i = 0; i < 5; i++) {
            checkoutList.add("Item" + i);
        }

        displayChecklist();
    }

    private void setupListener() {
        buttonNotYet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Select-all sets each box through setChecked, which fires a box's own listener only when
        // its state changes. This keeps itemChecked right when some boxes were already ticked.
        checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                toggleCheck(b);
            }
        });

        buttonIAmDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtility.isNetworkAvailable(getActivity())) {
                    new LogOutTask().execute();
                } else {
                    Utility.showMessage("Please check internet connection", getActivity());
                }
            }
        });
    }

    private void toggleCheck(boolean status) {
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setChecked(status);
        }
    }

    /**
     * Rebuilds the checklist from scratch. Old views and checkboxes are dropped and the counter is
     * reset to 0, then one box per item is inflated and added with 10 px margins.
     */
    private void displayChecklist() {
        checkBoxes.clear();
        linearLayoutContainer.removeAllViews();
        itemChecked = 0;
        for (String checkoutItem : checkoutList) {
            CheckBox checkBox = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.installer_checkout_item, linearLayoutContainer, false);
            checkBox.setText(checkoutItem);

            LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkParams.setMargins(10, 10, 10, 10);

            linearLayoutContainer.addView(checkBox, checkParams);
            checkBoxes.add(checkBox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // On untick, getText() holds the struck-through Spanned, and toString() drops
                    // its spans, so setting it back gives plain text.
                    String text = compoundButton.getText().toString();
                    if (b) {
                        itemChecked++;
                        compoundButton.setText(Html.fromHtml("<del>" + text + "</del>"));
                        compoundButton.setTextColor(greyColor);
                    } else {
                        itemChecked--;
                        compoundButton.setText(text);

                        compoundButton.setTextColor(blackcolor);
                    }

                    // With 5 items, the fifth tick makes itemChecked 5 and enables the done
                    // button. Unticking any one drops it to 4 and disables the button again.
                    if (itemChecked == checkoutList.size()) {
                        buttonIAmDone.setBackgroundResource(R.drawable.blue_ripple);
                        buttonIAmDone.setEnabled(true);
                    } else {
                        buttonIAmDone.setBackgroundResource(R.drawable.grey_ripple);
                        buttonIAmDone.setEnabled(false);
                    }
                }
            });
        }
    }
}
