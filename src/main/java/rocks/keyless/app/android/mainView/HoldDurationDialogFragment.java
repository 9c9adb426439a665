/*
 * Dialog that lets the user pick a hold duration from fifteen labelled steps, from 15 minutes to
 * 12 hours, and reports the choice in minutes to a HoldDurationListener. The starting duration
 * comes in through the arguments Bundle and is turned into a picker index when the view is built.
 * The picked index is turned back into minutes when the confirm button is pressed.
 */
package rocks.keyless.app.android.mainView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import rocks.keyless.app.android.R;

public class HoldDurationDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private int holdDuration;
    private TextView title, btn_yes, btn_no;
    private HoldDurationListener listener;

    NumberPicker numberPicker;
    public static String[] holsDurationValues = {"15 Minutes", "30 Minutes", "45 Minutes",
            "1 Hour", "2 Hour", "3 Hour", "4 Hour", "5 Hour", "6 Hour", "7 Hour", "8 Hour",
            "9 Hour", "10 Hour", "11 Hour", "12 Hour"};

    /**
     * The duration travels in the arguments Bundle, while the listener is only stored in a field
     * of this instance.
     */
    public static HoldDurationDialogFragment newInstance(int holdDuration, HoldDurationListener listener) {
        Bundle args = new Bundle();
        args.putInt("hold_duration", holdDuration);
        HoldDurationDialogFragment fragment = new HoldDurationDialogFragment();
        fragment.setArguments(args);
        fragment.setHoldDurationListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            holdDuration = getArguments().getInt("hold_duration");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_hold_duration, container, false);
        title = (TextView) rootView.findViewById(R.id.txt_temp);
        btn_yes = (TextView) rootView.findViewById(R.id.btn_set_temp);
        btn_no = (TextView) rootView.findViewById(R.id.btn_cncl);

        numberPicker = (NumberPicker) rootView.findViewById(R.id.number_picker);
        numberPicker.setDisplayedValues(holsDurationValues);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(holsDurationValues.length - 1);
        numberPicker.setValue(getCurrentSelectedIndex());

        title.setText("Set hold duration");

        btn_yes.setOnClickListener(this);
        btn_no.setOnClickListener(this);

        return rootView;
    }

    public void setHoldDurationListener(HoldDurationListener listener) {
        this.listener = listener;
    }

    /**
     * Maps minutes to a picker index. Below 60, steps of 15 start at index 0, so 45 gives 2. From
     * 60 on, whole hours start at index 3, so 120 gives 120/60 + 2 = 4.
     */
    private int getCurrentSelectedIndex() {
        int index;
        if (holdDuration < 60) {
            index = (holdDuration / 15) - 1;
        } else {
            index = (holdDuration / 60) + 2;
        }

        return index;
    }

    /**
     * Inverse of getCurrentSelectedIndex: index 1 gives 30 minutes, and index 14 gives (14 - 2) *
     * 60 = 720 minutes, matching the labels.
     */
    private int getSelectedHoldDurationValue() {
        int index = numberPicker.getValue();
        int val;
        if (index < 3) {
            val = (index + 1) * 15;
        } else {
            val = (index - 2) * 60;
        }
        return val;
    }

    @Override
    public void onClick(View v) {
        // Confirm reports the value only if a listener was set. Both buttons dismiss the dialog.
        if (v.getId() == btn_yes.getId()) {
            if (listener != null) {
                listener.onHoldDurationSet(getSelectedHoldDurationValue());
            }
            dismiss();
        } else if (v.getId() == btn_no.getId()) {
            dismiss();
        }
    }

    interface HoldDurationListener {
        void onHoldDurationSet(int duration);
    }

}
