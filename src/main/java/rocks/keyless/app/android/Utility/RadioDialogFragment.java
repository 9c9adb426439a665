/*
 * Shows a list of strings as single-choice radio rows. A tap reports the row's position to the
 * listener and closes the dialog, while Cancel closes it without reporting anything. The items and
 * the listener are held only in fields set by newInstance; the arguments bundle stays empty.
 */
package rocks.keyless.app.android.Utility;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import rocks.keyless.app.android.R;

/**
 * single choice (radio button) dialog fragment.
 */

public class RadioDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    TextView textViewCancel, textViewTitle;
    ListView listViewItem;
    /**
     * Filled by addItem, which copies the caller's entries into this list instead of keeping the
     * caller's list.
     */
    private ArrayList<String> itemList = new ArrayList<>();
    private RadioDialogFragment.OnItemSelectListener listener;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap both selects the item and closes the dialog.
        if (listener != null) {
            // The position indexes the items in the order they were passed to newInstance.
            listener.onItemSelected(position);
        }
        dismiss();
    }

    public static RadioDialogFragment newInstance(ArrayList<String> itemList, OnItemSelectListener listener) {
        Bundle args = new Bundle();
        RadioDialogFragment fragment = new RadioDialogFragment();
        // A null list leaves the dialog with no rows.
        fragment.addItem(itemList);
        fragment.setOnItemSelectListener(listener);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * constructor
     */
    public RadioDialogFragment() {
    }

    /**
     * set the select listener to instance
     *
     * @param listener
     */
    private void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    private void addItem(ArrayList<String> itemList) {
        if (itemList != null)
            this.itemList.addAll(itemList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        // Back and outside taps do not close the dialog; only a row tap or Cancel does.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.list_dialog_fragment, container, false);
        textViewCancel = rootView.findViewById(R.id.btn_cancel);
        listViewItem = rootView.findViewById(R.id.listViewItem);
        textViewTitle = rootView.findViewById(R.id.textViewTitle);

        // This dialog has no title.
        textViewTitle.setVisibility(View.GONE);

        listViewItem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Single choice mode together with these rows puts the radio mark on the row that was
        // tapped.
        listViewItem.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, itemList));
        listViewItem.setOnItemClickListener(this);

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * Callback for the chosen item.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

}
