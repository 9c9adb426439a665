/*
 * Screen for picking a log filter (a from/to date and time range, a tag text and a hub) and
 * handing it back to the caller as an activity result. onCreate reads an earlier filter from the
 * intent extras, splits the millisecond bounds into date and time strings with the saved timezone,
 * and writes them into the views through updateData(false). A background task fills the hub
 * spinner with hub values read from the log content provider and preselects the hub that was
 * passed in. The pickers write straight into the text views; Apply copies the views back into the
 * fields, checks the dates, and turns the text back into UTC milliseconds.
 */
package rocks.keyless.app.android.mainView;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.DatePickerFragment;
import rocks.keyless.app.android.Utility.TimePickerFragment;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.database.LogTable;

public class LogFilterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The two patterns are joined with a space in setResultAndFinish to read the picked text back,
     * so they must match what setTime and the pickers produce.
     */
    private final String dateFormat = "yyyy-MM-dd";
    private final String timeFormat = "hh:mm a";

    TextView editTextFromDate;
    TextView editTextFromTime;
    TextView editTextToDate;
    TextView editTextToTime;
    Button buttonApply;

    EditText editTextTag;

    String fromDate;
    String fromTime;
    String toDate;
    String toTime;
    /**
     * Set only when both time extras are present; otherwise it stays null and is still passed to
     * Utility.getUtcMillisec on Apply.
     */
    String timezone;
    String filterTag;
    String hub;

    Spinner spinnerHub;
    ArrayAdapter<String> dataAdapter;
    List<String> hubList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_filter);
        initView();
        initData();
        // initView and initData run first, so the views exist and every field starts as an empty
        // string before any extras overwrite it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both bounds must be present; if only one is there, the date and time fields stay
            // empty.
            if (bundle.containsKey("from_time") && bundle.containsKey("to_time")) {
                long fromMilli = bundle.getLong("from_time");
                long toMilli = bundle.getLong("to_time");
                timezone = bundle.getString("timezone");

                setTime(fromMilli, toMilli);
            }
            // getString yields null for a missing key and replaces the empty default;
            // updateData(false) skips null values, and a null hub later selects nothing.
            filterTag = bundle.getString("tag_message");
            hub = bundle.getString("hub");
        }

        updateData(false);
        // The hub is passed through the task and back to onPostExecute, so it can be preselected
        // once the list has loaded.
        new GetTotalDataCountTask().execute(hub);

    }

    /**
     * Each bound is formatted twice from the same instant, once for the date part and once for the
     * time part, so each can be shown and edited in its own view.
     */
    private void setTime(long fromMilli, long toMilli) {
        fromDate = Utility.getFormattedTimeFromUtcMillisec(fromMilli, dateFormat, timezone);
        fromTime = Utility.getFormattedTimeFromUtcMillisec(fromMilli, timeFormat, timezone);

        toDate = Utility.getFormattedTimeFromUtcMillisec(toMilli, dateFormat, timezone);
        toTime = Utility.getFormattedTimeFromUtcMillisec(toMilli, timeFormat, timezone);
    }

    private void initView() {
        editTextFromDate = (TextView) findViewById(R.id.editTextFromDate);
        editTextFromTime = (TextView) findViewById(R.id.editTextFromTime);
        editTextToDate = (TextView) findViewById(R.id.editTextToDate);
        editTextToTime = (TextView) findViewById(R.id.editTextToTime);
        editTextTag = (EditText) findViewById(R.id.editTextTag);
        buttonApply = (Button) findViewById(R.id.buttonApply);
        spinnerHub = (Spinner) findViewById(R.id.spinnerHub);
        editTextFromDate.setOnClickListener(this);
        editTextFromTime.setOnClickListener(this);
        editTextToDate.setOnClickListener(this);
        editTextToTime.setOnClickListener(this);
        buttonApply.setOnClickListener(this);

        hubList = new ArrayList<>();
        dataAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, hubList);
        dataAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinnerHub.setAdapter(dataAdapter);
    }

    private void initData() {
        fromDate = "";
        fromTime = "";
        toDate = "";
        toTime = "";
        filterTag = "";
        hub = "";
    }


    /**
     * When both dates were left empty, each combined string is a single space followed by the
     * time. What Utility.getUtcMillisec returns for that is up to it. Hub and tag are added only
     * when non-empty, so a missing key means no filter on them.
     */
    private void setResultAndFinish() {
        Intent intent = new Intent();

        String fromDatetimeStr = fromDate + " " + fromTime;
        String toDatetimeStr = toDate + " " + toTime;
        String datetimeFormat = dateFormat + " " + timeFormat;

        intent.putExtra("from_time", Utility.getUtcMillisec(datetimeFormat, fromDatetimeStr, timezone));
        intent.putExtra("to_time", Utility.getUtcMillisec(datetimeFormat, toDatetimeStr, timezone));
        if (!TextUtils.isEmpty(hub)) intent.putExtra("hub", hub);

        if (!TextUtils.isEmpty(filterTag))
            intent.putExtra("tag_message", filterTag);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The flag sets the direction: true copies the views into the fields (used on Apply), and
     * false pushes the fields into the views (used once in onCreate).
     */
    private void updateData(boolean bFlag) {
        if (bFlag) {
            this.fromDate = editTextFromDate.getText().toString();
            this.fromTime = editTextFromTime.getText().toString();
            this.toDate = editTextToDate.getText().toString();
            this.toTime = editTextToTime.getText().toString();

            // Only the times fall back to a default. Empty dates are kept so that Apply can tell
            // an unset range from a half-set one.
            if (TextUtils.isEmpty(fromTime)) this.fromTime = Utility.getDefaultTime();
            if (TextUtils.isEmpty(toTime)) this.toTime = Utility.getDefaultTime();

            this.filterTag = editTextTag.getText().toString();

            // getSelectedItem returns null when the spinner has no items, which leaves hub null
            // and keeps it out of the result.
            String item = (String) spinnerHub.getSelectedItem();

            this.hub = item;
        } else {
            // Null checks cover values taken from missing extras, such as a null filterTag when
            // tag_message was not sent.
            if (fromDate != null) editTextFromDate.setText(fromDate);
            if (fromTime != null) editTextFromTime.setText(fromTime);
            if (toDate != null) editTextToDate.setText(toDate);
            if (toTime != null) editTextToTime.setText(toTime);
            if (filterTag != null) editTextTag.setText(filterTag);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editTextFromDate:
                getDate(editTextFromDate);
                break;
            case R.id.editTextFromTime:
                getTime(editTextFromTime);
                break;
            case R.id.editTextToDate:
                getDate(editTextToDate);
                break;
            case R.id.editTextToTime:
                getTime(editTextToTime);
                break;
            case R.id.buttonApply:
                updateData(true);
                // Both dates must be either set or left empty
                boolean bFromDate = TextUtils.isEmpty(fromDate);
                boolean bToDate = TextUtils.isEmpty(toDate);
                // Example: from date set and to date empty gives true versus false, so the
                // snackbar shows and the screen stays open; both empty or both set finishes.
                if (bFromDate != bToDate) {
                    Snackbar.make(v, "Provide proper datetime", Snackbar.LENGTH_SHORT).show();
                } else {
                    setResultAndFinish();
                }

                break;
        }
    }

    /**
     * When the view already holds a date, it is handed to the picker so the dialog opens on that
     * value; otherwise the picker gets only the format.
     */
    private void getDate(TextView editText) {
        DatePickerFragment dateFragment;
        String date = editText.getText().toString();
        if (TextUtils.isEmpty(date))
            dateFragment = DatePickerFragment.newInstance(dateFormat, new DatePickerListener(editText));
        else
            dateFragment = DatePickerFragment.newInstance(date, dateFormat, new DatePickerListener(editText));
        dateFragment.show(getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Same as getDate: the current time text, if any, seeds the dialog.
     */
    private void getTime(TextView editText) {
        TimePickerFragment timeFragment;
        String time = editText.getText().toString();
        if (TextUtils.isEmpty(time))
            timeFragment = TimePickerFragment.newInstance(new TimePickerListener(editText));
        else
            timeFragment = TimePickerFragment.newInstance(time, new TimePickerListener(editText));
        timeFragment.show(getSupportFragmentManager(), "Time Picker");

    }

    /**
     * Each listener is bound to one TextView, so one class serves both the from and to fields.
     */
    private class DatePickerListener implements DatePickerFragment.OnDateSetListener {
        private TextView editText;

        DatePickerListener(TextView editText) {
            this.editText = editText;
        }

        @Override
        public void onDateSet(String date) {
            editText.setText(date);
        }
    }

    private class TimePickerListener implements TimePickerFragment.OnTimeSetListener {
        private TextView editText;

        TimePickerListener(TextView editText) {
            this.editText = editText;
        }

        @Override
        public void onTimeSet(String time) {
            editText.setText(time);
        }
    }

    /**
     * The query runs off the main thread. loadedHubs is filled there and read only in
     * onPostExecute, which runs on the main thread after doInBackground returns.
     */
    private class GetTotalDataCountTask extends AsyncTask<String, Void, String> {
        private final List<String> loadedHubs = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            // Asks the provider for distinct hub values as column 0; the count check skips the
            // loop for an empty result.
            Cursor cursor = getContentResolver().query(LogTable.CONTENT_URI, new String[]{"Distinct hub"}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String hub = cursor.getString(0);
                    loadedHubs.add(hub);
                }
            }
            if (cursor != null) cursor.close();
            // Returns the hub argument unchanged so onPostExecute knows which entry to select.
            return params[0];
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            // The adapter wraps hubList itself, so the list is refilled in place and
            // notifyDataSetChanged makes the spinner redraw.
            hubList.clear();
            hubList.addAll(loadedHubs);
            dataAdapter.notifyDataSetChanged();
            spinnerHub.setSelection(getSelectedHubIndex(aVoid));
        }

        /**
         * Linear search where the first equal entry wins. The result is -1 when the hub is empty
         * or null, or not in the list.
         */
        private int getSelectedHubIndex(String hub) {
            int index = -1;
            if (!TextUtils.isEmpty(hub)) {
                for (int i = 0; i < hubList.size(); i++) {
                    String str = hubList.get(i);
                    if (str.equals(hub)) {
                        index = i;
                        break;
                    }
                }
            }
            return index;
        }
    }
}
