/*
 * Shows the platform time-picker dialog and reports the chosen time as a string to an
 * OnTimeSetListener. The dialog starts at the current clock time or at a time parsed from an
 * "hh:mm a" or "HH:mm" string. The factory methods attach the listener and any starting hour and
 * minute. onCreateDialog restores saved state, finds a listener through Utility.findDialogListener
 * if none is set, and falls back to the current time. onTimeSet builds "H:m" text and passes it on
 * unchanged in 24-hour mode, or converted by Utility.convertFrom24to12hour otherwise.
 */
package rocks.keyless.app.android.Utility;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rocks.keyless.app.android.R;

/**
 * Time Picker Fragment
 */

public class TimePickerFragment extends DialogFragment implements android.app.TimePickerDialog.OnTimeSetListener {

    /**
     * Public switch that picks both the dialog's clock style and the format of the string sent to
     * the listener; it is saved and restored with the instance state.
     */
    public boolean b24HourFormat = false;
    /**
     * The listener is not put in the saved bundle, so after recreation it is null until
     * onCreateDialog looks it up again.
     */
    private OnTimeSetListener listener;
    /**
     * -1 in either hour or minute means no starting time was given.
     */
    private int hour = -1;
    private int minute = -1;

    /**
     * Creates a picker that starts at the current time.
     */
    public static TimePickerFragment newInstance(OnTimeSetListener listener) {
        Bundle args = new Bundle();

        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments(args);
        fragment.setOnTimeSetListener(listener);
        return fragment;
    }

    /**
     * Creates a picker initialised with the given time as its initial time.
     *
     * @param time     initial time string in the hh:mm a or HH:mm format
     */
    public static TimePickerFragment newInstance(String time, OnTimeSetListener listener) {
        Bundle args = new Bundle();

        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments(args);
        fragment.setOnTimeSetListener(listener);
        // The 12-hour pattern is tried first and the 24-hour one second. For example, "07:30 PM"
        // parses with dateFormat2, while "19:30" fails it for lack of a marker and parses with
        // dateFormat1; both give hour 19 and minute 30 through HOUR_OF_DAY.
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("hh:mm a");

        if (!TextUtils.isEmpty(time)) {
            Date date = null;
            try {
                date = dateFormat2.parse(time);
            } catch (ParseException e) {
                Utility.printStackTrace(e);

                try {
                    date = dateFormat1.parse(time);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }

            // If both parses fail, hour and minute stay -1 and the dialog opens at the current
            // time.
            if (date != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                fragment.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            }
        }

        return fragment;
    }

    private void setTime(int hh, int mm) {
        this.hour = hh;
        this.minute = mm;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Saved values override those set by newInstance; each default argument keeps the current
        // field value when its key is absent.
        if (savedInstanceState != null) {
            hour = savedInstanceState.getInt("hour", hour);
            minute = savedInstanceState.getInt("minute", minute);
            b24HourFormat = savedInstanceState.getBoolean("b24HourFormat", b24HourFormat);
        }
        if (listener == null) {
            listener = Utility.findDialogListener(this, OnTimeSetListener.class);
        }

        if (hour == -1 || minute == -1) {

            // Use the current time as the default values for the picker
            Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), R.style.DialogTheme, this, hour, minute, b24HourFormat);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("hour", hour);
        outState.putInt("minute", minute);
        outState.putBoolean("b24HourFormat", b24HourFormat);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        if (listener != null) {
            // No zero padding is applied, so 9:05 is sent as "9:5".
            String fromTime = "" + hourOfDay + ":" + minute;
            if (b24HourFormat) {
                listener.onTimeSet(fromTime);
            } else {
                listener.onTimeSet(Utility.convertFrom24to12hour(fromTime));
            }
        }

    }

    // callback interface for the activity or fragment that wants the callback
    public interface OnTimeSetListener {
        void onTimeSet(String time);
    }


}
