package rocks.keyless.app.android.Utility;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rocks.keyless.app.android.R;

/**
 * Date Picker Fragment
 */

public class DatePickerFragment extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    private OnDateSetListener listener;
    /**
     * Pattern used both to read the initial date and to format the chosen one.
     */
    private String dateFormat;
    /**
     * -1 marks the date as unset. onCreateDialog then falls back to today.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;

    /**
     * Creates a picker that starts at today's date.
     *
     * @param dateFormat SimpleDateFormat pattern of the date handed to the listener
     */
    public static DatePickerFragment newInstance(String dateFormat, OnDateSetListener listener) {
        Bundle args = new Bundle();

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        fragment.setOnDateSetListener(listener);
        fragment.setDateFormat(dateFormat);
        return fragment;
    }

    /**
     * Creates a picker initialised with the given date.
     *
     * @param date       initial date in the dateFormat pattern
     * @param dateFormat SimpleDateFormat pattern of the initial date and of the date handed to the
     *                   listener
     */
    public static DatePickerFragment newInstance(String date, String dateFormat, OnDateSetListener listener) {
        DatePickerFragment fragment = newInstance(dateFormat, listener);

        // A null, empty or unparseable date (such as the placeholder "Date") leaves the fields at
        // -1, so the picker opens at today.
        if (!TextUtils.isEmpty(date)) {
            try {
                Date parsedDate = new SimpleDateFormat(dateFormat).parse(date);
                Calendar cal = Calendar.getInstance();
                cal.setTime(parsedDate);
                fragment.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                Utility.printStackTrace(e);
            }
        }

        return fragment;
    }

    /**
     * The date is kept only in fields; the arguments bundle stays empty.
     */
    private void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    private void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            year = savedInstanceState.getInt("year", year);
            month = savedInstanceState.getInt("month", month);
            day = savedInstanceState.getInt("day", day);
            dateFormat = savedInstanceState.getString("dateFormat", dateFormat);
        }
        if (listener == null) {
            listener = Utility.findDialogListener(this, OnDateSetListener.class);
        }

        if (year == -1 || month == -1 || day == -1) {
            // Use today as the default date for the picker
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), R.style.DialogTheme, this, year, month, day);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("year", year);
        outState.putInt("month", month);
        outState.putInt("day", day);
        outState.putString("dateFormat", dateFormat);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        // Without a listener the chosen date is dropped.
        if (listener != null) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(year, month, dayOfMonth);
            listener.onDateSet(new SimpleDateFormat(dateFormat).format(cal.getTime()));
        }

    }

    // callback interface for the activity or fragment that wants the callback
    public interface OnDateSetListener {
        void onDateSet(String date);
    }


}
