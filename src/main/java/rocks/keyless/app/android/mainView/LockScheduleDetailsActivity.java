/*
 * Edits one lock access-code schedule. onCreate reads the "type" and "id" extras. For "new" it
 * builds a blank Schedule. Otherwise it looks the schedule up in the hub, then fetches its details
 * and the per-lock code status from the server in two parallel background tasks. The validity
 * spinner chooses which panel is shown: day of week, specific period, daily repeating, or none.
 * Save copies the form into the shared deviceSchedule, checks the fields of the chosen mode and
 * posts it through CreateNewLockSchedule. A successful save or delete sends a local broadcast
 * named after this class, 100 ms later.
 */
package rocks.keyless.app.android.mainView;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.DatePickerFragment;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.TimePickerFragment;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.LockCodeModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.model.response.LockScheduleResponse;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Lock;
import rocks.keyless.app.android.mqtt.iot.Schedule;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;
import rocks.keyless.app.android.view.Adapter.CustomAdapter;
import rocks.keyless.app.android.view.Adapter.FrontDoorAdapterBell;
import rocks.keyless.app.android.view.Adapter.LockCodeStatusAdapter;

/**
 * Registers itself as a UI listener on the hub's first lock device. It receives refresh taps from
 * the status list through onRefreshClicked.
 */
public class LockScheduleDetailsActivity extends BaseActivity implements UIUpdateListener, LockCodeStatusAdapter.LockCodeStatusListener {

    Toolbar app_tl;
    ScrollView scrl_view;
    EditText edt_security_code;
    /**
     * txt_mnth and txt_time hold the start date and time, picked through rel1 and rel2.
     * txt_mnth_val and txt_time_val hold the end date and time, picked through rel3 and rel4.
     * createNewSchedule treats a text still equal to "Date" or "Time" as not picked.
     */
    TextView txt_mnth, txt_time, txt_mnth_val, txt_time_val, txt_trigger_data, txt_trigger_data1, textViewDailyRepFromTime, textViewDailyRepToTime;

    /**
     * Daily-repeating toggles. Each maps to a day index string: "1" to "6" for Monday to Saturday
     * and "0" for Sunday.
     */
    TextView buttonMon;
    TextView buttonTue;
    TextView buttonWed;
    TextView buttonThu;
    TextView buttonFri;
    TextView buttonSat;
    TextView buttonSun;

    RelativeLayout rel_week, specfic_period, day_of_week, rel1, rel2, rel3, rel4;
    LinearLayout rel_mn, rel_tus, rel_wed, rel_thurs, rel_fri, rel_sat, rel_sun, dailyRepeatingLayout;
    /**
     * mn_day to sun_day are the day-of-week tabs. Each sets flagPosition through setWeekFlag,
     * using the same 0 = Sunday numbering.
     */
    Button mn_day, tus_day, wed_day, thurs_day, fri_day, sat_day, sun_day, btn_save, btn_delete;
    ImageView btn_plus;
    Button btn_copy;
    /**
     * Resolved in onCreate. Unselected tabs use primaryColor behind backColor text. The selected
     * tab uses backColor behind textColor.
     */
    int backColor, primaryColor, textColor;
    EditText edt_access_code;
    Spinner spnrTriggerType, spnrValidityType;
    ProgressBar progress_bar;
    /**
     * Lets the validity listener ignore the first selection callback the spinner delivers after
     * its adapter is set. Without it, that callback would overwrite validityType before the
     * schedule is shown.
     */
    private boolean bValidityTypeSpinnerInitialized;
    private LockCodeStatusAdapter lockCodeStatusAdapter;
    private ListView listViewLockStatus;
    private Handler handler;
    SharedPreferences sharedPreferences;
    /**
     * Set only when hub is non-null. onDestroy unregisters this activity from it.
     */
    private Device firstLockDevice;

    /**
     * Day currently shown in the by-day-of-week list, from 0 = Sunday to 6 = Saturday. It is
     * passed to FrontDoorAdapterBell and stamped on entries added with the plus button.
     */
    int flagPosition;
    FragmentManager fragment;
    /**
     * True when trigger position 0 ("Yes") is selected, false for "No". It is copied into
     * deviceSchedule on save.
     */
    boolean triggerType;

    CustomAdapter triggerTypeAdapter;
    String[] triggerValue = {"Disarm and Notify", "Disarm"};
    /**
     * Trigger spinner labels. Index 0 corresponds to triggerType true and index 1 to false.
     */
    String[] triggerText = {"Yes", "No"};

    CustomAdapter validityTypeAdapter;

    /**
     * The four-item list is installed only when a loaded schedule is already "By day of week". All
     * other schedules use validityTypeArrayNew, so that mode cannot be chosen fresh. The spinner's
     * nothing-selected handler also reads index 2 of this array.
     */
    String[] validityTypeArray = {"Daily Repeating", "By day of week", "Specific Period", "Never Expires"};
    String[] validityTypeArrayNew = {"Daily Repeating", "Specific Period", "Never Expires"};

    /**
     * Placeholder id for a schedule not yet saved. onUpdateLockSchedule swaps it for the id the
     * server returns.
     */
    private String NEW_SCHEDULE_ID = "newScheduleID";
    String scheduleId;

    private Hub hub;
    private Context context;
    /**
     * Kept so each new save can cancel the save still in flight before starting another.
     */
    CreateNewLockSchedule createNewLockScheduleTask = null;

    FrontDoorAdapterBell baseAdapter;
    ListView list;
    /**
     * Day index strings for the daily-repeating mode, toggled by buttonMon to buttonSun. It is
     * assigned in onCreate for a new schedule and in GetLockScheduleDetails.onPostExecute
     * otherwise.
     */
    ArrayList<String> dailyRepeatingWeeks;

    /**
     * deviceSchedule is the working model that the UI handlers and tasks mutate. oldSchedule is a
     * copy taken right after creation or after loading.
     */
    private Schedule deviceSchedule, oldSchedule;
    String type, validityType;
    boolean lockscheduleFlag = false;
    /**
     * Held so deleteLockCode can skip opening a second confirmation while one is showing, and so
     * both buttons can dismiss it.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout must be inflated before initView looks up views.
            setContentView(R.layout.front_door_activity);
            // May be null. The hub-dependent lookups below are then skipped.
            hub = Controller.getInstance().getHub();
            initView();

            sharedPreferences = RentlySharedPreference.getInstance(this);
            app_tl.setTitle(RentlySharedPreference.getCurrentHome(sharedPreferences));

            primaryColor = ContextCompat.getColor(this, R.color.primaryColor);
            backColor = ContextCompat.getColor(this, R.color.backColor);
            textColor = ContextCompat.getColor(this, R.color.textColor);

            handler = new Handler();
            context = this;

            Bundle bun = getIntent().getExtras();
            // With no extras, type stays null and the getString call on the next line throws
            // NullPointerException on the null bundle. That exception is caught and logged,
            // leaving scheduleId null.
            type = bun != null ? bun.getString("type") : null;
            try {
                scheduleId = bun.getString("id");
            } catch (Exception ex) {
                Utility.printStackTrace(ex);
            }

            if (hub != null) {
                // Reads the cached schedule for this id. The "new" branch below replaces it with a
                // blank one.
                deviceSchedule = hub.getLockSchedule(scheduleId);
                // The first entry of the hub's LOCK device list is the device this activity
                // listens to.
                firstLockDevice = (Device) hub.getAllDevices(DeviceType.LOCK).get(0);
                firstLockDevice.addUIUpdateListener(this);
            }

            // Trigger defaults to "Yes" (true). An existing schedule overwrites this in
            // displayScheduleDetails.
            txt_trigger_data.setText(triggerText[0]);
            spnrTriggerType.setSelection(0);
            triggerType = true;

            fragment = getFragmentManager();

            triggerTypeAdapter = new CustomAdapter(this, android.R.layout.simple_spinner_item, triggerText);
            spnrTriggerType.setAdapter(triggerTypeAdapter);

            // Starts with the three-item list. Monday (1) is the initial tab.
            setValidityTypeSpinnerData(validityTypeArrayNew);
            flagPosition = 1;
            setWeekUi(flagPosition);

            // A new schedule gets the placeholder id, a copy in oldSchedule, "Never Expires", an
            // empty day list and no delete button.
            if (type != null && type.equals("new")) {
                scrl_view.setVisibility(View.VISIBLE);
                scheduleId = NEW_SCHEDULE_ID;
                deviceSchedule = new Schedule(scheduleId, "New Lock Schedule");
                oldSchedule = new Schedule(deviceSchedule);
                setValidityType(Schedule.NEVER_EXPIRES);
                dailyRepeatingWeeks = new ArrayList<>();
                btn_delete.setVisibility(View.GONE);
            } else {
                btn_delete.setVisibility(View.VISIBLE);
                // Builds the status list from what the hub already holds. GetLockCodeStatus
                // refreshes it once the server answers.
                displayLockCodeStatus();
                if (NetworkUtility.isNetworkAvailable(this)) {
                    GetLockScheduleDetails getLockCodeDetailsTask = new GetLockScheduleDetails();
                    // executeParallel runs both requests on the thread pool, so they go
                    // concurrently instead of queuing on AsyncTask's default serial executor.
                    AsyncTaskCompat.executeParallel(getLockCodeDetailsTask, scheduleId);

                    GetLockCodeStatus getLockCodeStatusDetails = new GetLockCodeStatus();
                    AsyncTaskCompat.executeParallel(getLockCodeStatusDetails);
                } else {
                    // Offline, the scroll view is never made visible for an existing schedule,
                    // since only GetLockScheduleDetails shows it.
                    Utility.showMessage("Please check internet connection", this);
                }
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }

    private void initView() {

        // Reset before the spinner listeners are attached, so the first callback after setAdapter
        // is still ignored.
        bValidityTypeSpinnerInitialized = false;

        app_tl = (Toolbar) findViewById(R.id.app_tl);
        scrl_view = (ScrollView) findViewById(R.id.scrl_view);

        // The up arrow enabled here is handled in onOptionsItemSelected.
        setSupportActionBar(app_tl);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rel_mn = (LinearLayout) findViewById(R.id.lin_mon);
        rel_tus = (LinearLayout) findViewById(R.id.lin_tue);
        rel_wed = (LinearLayout) findViewById(R.id.lin_wed);
        rel_thurs = (LinearLayout) findViewById(R.id.lin_thu);
        rel_fri = (LinearLayout) findViewById(R.id.lin_fri);
        rel_sat = (LinearLayout) findViewById(R.id.lin_sat);
        rel_sun = (LinearLayout) findViewById(R.id.lin_sun);
        rel_week = (RelativeLayout) findViewById(R.id.rel_week);
        specfic_period = (RelativeLayout) findViewById(R.id.specfic_period);
        day_of_week = (RelativeLayout) findViewById(R.id.day_of_week);
        rel1 = (RelativeLayout) findViewById(R.id.rel1);
        rel2 = (RelativeLayout) findViewById(R.id.rel2);
        rel3 = (RelativeLayout) findViewById(R.id.rel3);
        rel4 = (RelativeLayout) findViewById(R.id.rel4);

        txt_mnth = (TextView) findViewById(R.id.txt_mnth);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_mnth_val = (TextView) findViewById(R.id.txt_mnth_val);
        txt_time_val = (TextView) findViewById(R.id.txt_time_val);
        mn_day = (Button) findViewById(R.id.btn_mn);
        tus_day = (Button) findViewById(R.id.btn_tue);
        wed_day = (Button) findViewById(R.id.btn_wed);
        thurs_day = (Button) findViewById(R.id.btn_thu);
        fri_day = (Button) findViewById(R.id.btn_fri);
        sat_day = (Button) findViewById(R.id.btn_sat);
        sun_day = (Button) findViewById(R.id.btn_sun);
        btn_plus = (ImageView) findViewById(R.id.btn_plus);
        txt_trigger_data = (TextView) findViewById(R.id.txt_trigger_data);
        edt_access_code = (EditText) findViewById(R.id.edt_access_code);
        edt_security_code = (EditText) findViewById(R.id.edt_security_code);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        list = (ListView) findViewById(R.id.list);
        txt_trigger_data1 = (TextView) findViewById(R.id.txt_trigger_data1);

        spnrTriggerType = (Spinner) findViewById(R.id.spnr);
        spnrValidityType = (Spinner) findViewById(R.id.spnr1);

        btn_copy = (Button) findViewById(R.id.btn_copy);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        listViewLockStatus = (ListView) findViewById(R.id.listViewLockStatus);

        // These listeners reference views found above, so they must run after the lookups.
        setTriggerTypeListener();
        setValidityTypeListener();
        setupDailyRepeatingLayout();

        // rel1 and rel2 pick the start date and time. rel3 and rel4 pick the end date and time.
        // Each writes its result back into the TextView passed in.
        rel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(txt_mnth);
            }
        });
        rel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(txt_time);
            }
        });
        rel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(txt_mnth_val);
            }
        });
        rel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(txt_time_val);
            }
        });

        // Save runs createNewSchedule, which validates before any network call.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewSchedule();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLockCode();
            }
        });

        setWeekSelectionLIstener();
    }

    /**
     * Confirms before deleting. OK starts DeleteLockSchedule with the current deviceSchedule if
     * online, otherwise it shows a message. OK dismisses the popup in both cases, and Cancel only
     * dismisses it.
     */
    private void deleteLockCode() {
        try {
            // Skips the dialog when one is already showing, so repeated taps do not stack popups.
            if (popupWindow == null || !popupWindow.isShowing()) {
                String message = "Are you sure you want to remove access for " + deviceSchedule.getName() + " ?";
                popupWindow = Utility.showOkCancelPopupWindow(context, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtility.isNetworkAvailable(context)) {
                                    DeleteLockSchedule deleteLockScheduleTask = new DeleteLockSchedule(deviceSchedule);
                                    AsyncTaskCompat.executeParallel(deleteLockScheduleTask);
                                } else {
                                    Utility.showMessage("Please check network connection", context);
                                }
                                popupWindow.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null) {
                                    popupWindow.dismiss();
                                }
                            }
                        }
                );
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }

    /**
     * The adapter is keyed by hub and scheduleId, so scheduleId must already be set. onCreate
     * calls this only for existing schedules.
     */
    private void displayLockCodeStatus() {
        lockCodeStatusAdapter = new LockCodeStatusAdapter(this, hub, scheduleId, this);
        listViewLockStatus.setAdapter(lockCodeStatusAdapter);
        Utility.setListViewSize(listViewLockStatus, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Finds the daily-repeating views and wires them. The two time fields open the time picker,
     * and each weekday toggles its index in dailyRepeatingWeeks.
     */
    private void setupDailyRepeatingLayout() {
        dailyRepeatingLayout = (LinearLayout) findViewById(R.id.daily_repeating);
        textViewDailyRepFromTime = (TextView) findViewById(R.id.textViewDailyRepFromTime);
        textViewDailyRepToTime = (TextView) findViewById(R.id.textViewDailyRepToTime);

        buttonMon = (TextView) findViewById(R.id.buttonMon);
        buttonTue = (TextView) findViewById(R.id.buttonTue);
        buttonWed = (TextView) findViewById(R.id.buttonWed);
        buttonThu = (TextView) findViewById(R.id.buttonThu);
        buttonFri = (TextView) findViewById(R.id.buttonFri);
        buttonSat = (TextView) findViewById(R.id.buttonSat);
        buttonSun = (TextView) findViewById(R.id.buttonSun);

        textViewDailyRepFromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(textViewDailyRepFromTime);
            }
        });

        textViewDailyRepToTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(textViewDailyRepToTime);
            }
        });

        buttonMon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyRepeatingClickEvent("1");
            }
        });

        buttonTue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyRepeatingClickEvent("2");
            }
        });

        buttonWed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyRepeatingClickEvent("3");
            }
        });

        buttonThu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyRepeatingClickEvent("4");
            }
        });

        buttonFri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyRepeatingClickEvent("5");
            }
        });

        buttonSat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyRepeatingClickEvent("6");
            }
        });

        buttonSun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyRepeatingClickEvent("0");
            }
        });
    }

    /**
     * Toggles one day, then redraws all seven buttons. Example: with ["1","3"], tapping Wednesday
     * removes "3" to give ["1"], and tapping Sunday then gives ["1","0"]. The contains check keeps
     * any day from being added twice. dailyRepeatingWeeks must be non-null.
     */
    private void dailyRepeatingClickEvent(String dayIndex) {
        if (dailyRepeatingWeeks.contains(dayIndex)) {
            dailyRepeatingWeeks.remove(dayIndex);
        } else {
            dailyRepeatingWeeks.add(dayIndex);
        }
        displayDailyRepeatingWeeks(dailyRepeatingWeeks);
    }

    /**
     * Turns all seven buttons grey, then paints each listed day in the primary color. Strings
     * outside "0" to "6" are ignored, and an empty list leaves everything grey.
     */
    private void displayDailyRepeatingWeeks(List<String> dayList) {
        resetDailyRepeatingWeeks();
        if (list != null && dayList.size() > 0) {
            for (String day : dayList) {
                switch (day) {
                    case "1":
                        setViewBackground(buttonMon, R.color.primaryColor);
                        break;
                    case "2":
                        setViewBackground(buttonTue, R.color.primaryColor);
                        break;
                    case "3":
                        setViewBackground(buttonWed, R.color.primaryColor);
                        break;
                    case "4":
                        setViewBackground(buttonThu, R.color.primaryColor);
                        break;
                    case "5":
                        setViewBackground(buttonFri, R.color.primaryColor);
                        break;
                    case "6":
                        setViewBackground(buttonSat, R.color.primaryColor);
                        break;
                    case "0":
                        setViewBackground(buttonSun, R.color.primaryColor);
                        break;
                }
            }
        }
    }

    private void resetDailyRepeatingWeeks() {
        setViewBackground(buttonMon, R.color.Grey_500);
        setViewBackground(buttonTue, R.color.Grey_500);
        setViewBackground(buttonWed, R.color.Grey_500);
        setViewBackground(buttonThu, R.color.Grey_500);
        setViewBackground(buttonFri, R.color.Grey_500);
        setViewBackground(buttonSat, R.color.Grey_500);
        setViewBackground(buttonSun, R.color.Grey_500);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through ContextCompat.
     */
    private void setViewBackground(View view, int color) {
        view.setBackgroundColor(ContextCompat.getColor(this, color));
    }

    /**
     * Mirrors the chosen label into txt_trigger_data. Any position other than 0 sets triggerType
     * to false.
     */
    private void setTriggerTypeListener() {
        spnrTriggerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                txt_trigger_data.setText(item);
                triggerType = position == 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Maps the chosen label, ignoring case, to a Schedule validity constant and shows only the
     * matching panel. The match works only where the array labels equal those constants. An
     * unrecognised label falls through to NEVER_EXPIRES with all panels hidden.
     */
    private void setValidityTypeListener() {
        spnrValidityType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Consumes the initial callback fired when the adapter is first attached.
                if (!bValidityTypeSpinnerInitialized) {
                    bValidityTypeSpinnerInitialized = true;
                    return;
                }

                String item = parent.getItemAtPosition(position).toString();
                // An empty label changes neither the panels nor validityType.
                if (!TextUtils.isEmpty(item)) {
                    txt_trigger_data1.setText(item);
                    if (item.equalsIgnoreCase(Schedule.BY_DAY_OF_WEEK)) {
                        day_of_week.setVisibility(View.VISIBLE);
                        specfic_period.setVisibility(View.GONE);
                        dailyRepeatingLayout.setVisibility(View.GONE);
                        validityType = Schedule.BY_DAY_OF_WEEK;
                    } else if (item.equalsIgnoreCase(Schedule.SPECIFIC_PERIOD)) {
                        day_of_week.setVisibility(View.GONE);
                        specfic_period.setVisibility(View.VISIBLE);
                        dailyRepeatingLayout.setVisibility(View.GONE);
                        validityType = Schedule.SPECIFIC_PERIOD;
                    } else if (item.equalsIgnoreCase(Schedule.DAILY_REPEATING)) {
                        day_of_week.setVisibility(View.GONE);
                        specfic_period.setVisibility(View.GONE);
                        dailyRepeatingLayout.setVisibility(View.VISIBLE);
                        validityType = Schedule.DAILY_REPEATING;
                    } else {
                        day_of_week.setVisibility(View.GONE);
                        specfic_period.setVisibility(View.GONE);
                        dailyRepeatingLayout.setVisibility(View.GONE);
                        validityType = Schedule.NEVER_EXPIRES;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Updates only the label. validityType keeps its previous value.
                txt_trigger_data1.setText(validityTypeArray[2]);
            }
        });
    }

    /**
     * The plus button appends a 00:00–23:59 entry for the day in flagPosition and rebuilds the
     * list. The scroll is posted 100 ms later so it runs after the rebuilt list has been laid out.
     */
    private void setWeekSelectionLIstener() {
        btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceSchedule.addInfo(getDefaultScheduleDetails());
                loadListView();
                scrl_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrl_view.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
            }
        });

        // Monday is 1 through Saturday 6, and Sunday is 0.
        mn_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeekFlag(1);
            }
        });

        tus_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeekFlag(2);
            }
        });

        wed_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeekFlag(3);
            }
        });

        thurs_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeekFlag(4);
            }
        });

        fri_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeekFlag(5);
            }
        });

        sat_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeekFlag(6);
            }
        });

        sun_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeekFlag(0);
            }
        });

        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Storing the day before loadListView matters, because the adapter and the tab highlight both
     * read flagPosition.
     */
    private void setWeekFlag(int flag) {
        flagPosition = flag;
        loadListView();
    }

    @Override
    public void onUpdateUI(Thing thing, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("LockScheduleChanged")) {
            }
        }
    }

    /**
     * Unregisters from the lock device so it stops calling back into this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (firstLockDevice != null)
            firstLockDevice.removeUIUpdateListener(this);
    }

    /**
     * Up navigation behaves like back. It returns true to consume the event, and every other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Seeds the picker with the TextView's current text in the "dd-MMM-yyyy" pattern, and writes
     * the chosen date string back into the same view.
     */
    public void showDatePicker(final TextView textView) {
        String date = textView.getText().toString();
        DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(date, "dd-MMM-yyyy", new DatePickerFragment.OnDateSetListener() {

            @Override
            public void onDateSet(String date) {
                textView.setText(date);
            }
        });
        datePickerFragment.show(getSupportFragmentManager(), "Datepicker Dialog");
    }

    /**
     * Seeds the picker with the view's current text and writes the chosen time back into it.
     */
    public void showTimePicker(final TextView textView) {
        String time = textView.getText().toString();
        TimePickerFragment datePickerFragment = TimePickerFragment.newInstance(time, new TimePickerFragment.OnTimeSetListener() {
            @Override
            public void onTimeSet(String time) {
                textView.setText(time);
            }
        });
        datePickerFragment.show(getSupportFragmentManager(), "Timepicker Dialog");
    }

    /**
     * Replaces the validity adapter. Later lookups by label search only the array installed here.
     */
    private void setValidityTypeSpinnerData(String array[]) {
        validityTypeAdapter = new CustomAdapter(this, android.R.layout.simple_spinner_item, array);
        spnrValidityType.setAdapter(validityTypeAdapter);
    }

    /**
     * Finds the label's index in the current adapter, selects it, and sets the label and panels
     * directly instead of relying on the listener. The adapter must contain the type, which is why
     * BY_DAY_OF_WEEK installs the four-item array first.
     */
    private void setValidityType(String type) {
        validityType = type;
        int position = validityTypeAdapter.getItemIndex(validityType);
        spnrValidityType.setSelection(position);
        String selectedText = spnrValidityType.getItemAtPosition(position).toString();
        txt_trigger_data1.setText(selectedText);
        resetValidityTypeLayout(type);
    }

    /**
     * Hides all three panels, then shows the one for the given type. "Never Expires" and unknown
     * types leave all three hidden.
     */
    private void resetValidityTypeLayout(String validityType) {
        day_of_week.setVisibility(View.GONE);
        specfic_period.setVisibility(View.GONE);
        dailyRepeatingLayout.setVisibility(View.GONE);

        if (validityType.equalsIgnoreCase(Schedule.BY_DAY_OF_WEEK)) {
            day_of_week.setVisibility(View.VISIBLE);
        } else if (validityType.equalsIgnoreCase(Schedule.SPECIFIC_PERIOD)) {
            specfic_period.setVisibility(View.VISIBLE);
        } else if (validityType.equalsIgnoreCase(Schedule.DAILY_REPEATING)) {
            dailyRepeatingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the form from deviceSchedule after a load. It configures the validity spinner and
     * panel, the name, code and trigger, and finally rebuilds the day list.
     */
    public void displayScheduleDetails() {
        try {
            String validity_type = deviceSchedule.getValidityType();
            // Starts from the three-item list, so a schedule that is not by day of week never
            // offers that option.
            setValidityTypeSpinnerData(validityTypeArrayNew);

            if (validity_type.equalsIgnoreCase(Schedule.BY_DAY_OF_WEEK)) {
                setValidityTypeSpinnerData(validityTypeArray);
                setValidityType(Schedule.BY_DAY_OF_WEEK);
            } else if (validity_type.equalsIgnoreCase(Schedule.SPECIFIC_PERIOD)) {
                setValidityType(Schedule.SPECIFIC_PERIOD);
                // Expects "<date> <time> <meridian>" split on spaces. For example "<date> 10:30
                // AM" puts the date into txt_mnth and "10:30 AM" into txt_time. Fewer than three
                // tokens throws and is caught below, leaving the rest of the panel unfilled.
                String[] frmTime = deviceSchedule.getFromTime().split(" ");
                String frmDate = frmTime[0];
                String frmMeridian = frmTime[1] + " " + frmTime[2];
                txt_mnth.setText(frmDate);
                txt_time.setText(frmMeridian);

                String[] toTime = deviceSchedule.getToTime().split(" ");
                String toDate = toTime[0];
                String toMeridian = toTime[1] + " " + toTime[2];
                txt_mnth_val.setText(toDate);
                txt_time_val.setText(toMeridian);
            } else if (validity_type.equalsIgnoreCase(Schedule.DAILY_REPEATING)) {
                setValidityType(Schedule.DAILY_REPEATING);
                // Only the first detail entry is read for daily repeating. It supplies both times
                // and the weekday list.
                Schedule.ScheduleDetailsInfo info = deviceSchedule.getInfo(0);
                textViewDailyRepFromTime.setText(info.getFromTime());
                textViewDailyRepToTime.setText(info.getToTime());
                displayDailyRepeatingWeeks(info.getWeekDayList());
            } else {
                setValidityType(Schedule.NEVER_EXPIRES);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

        // Sits outside the first try, so name, code and trigger still fill in when validity
        // parsing fails.
        edt_access_code.setText(deviceSchedule.getName());
        edt_security_code.setText(deviceSchedule.getSecurityCode());
        triggerType = deviceSchedule.getTriggerType();
        try {
            if (triggerType) {
                spnrTriggerType.setSelection(0);
                txt_trigger_data.setText(triggerText[0]);
            } else {
                spnrTriggerType.setSelection(1);
                txt_trigger_data.setText(triggerText[1]);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

        // Rebuilds the per-day list and repaints the tabs for the current flagPosition.
        loadListView();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cancels any save still running, with interruption, so its onPostExecute is skipped and only
     * the newest request reports back. The new task runs on the parallel executor.
     */
    void executeCreateNewLockScheduleTask() {
        if (createNewLockScheduleTask != null) {
            createNewLockScheduleTask.cancel(true);
            createNewLockScheduleTask = null;
        }
        createNewLockScheduleTask = new CreateNewLockSchedule();
        AsyncTaskCompat.executeParallel(createNewLockScheduleTask);
    }

    /**
     * Copies name, code, trigger and validity into deviceSchedule before the network check, so
     * those edits stay on the model even when offline. Each validity mode then applies its own
     * checks. Any exception is logged and no message is shown.
     */
    public void createNewSchedule() {
        try {
            deviceSchedule.setName(edt_access_code.getText().toString());
            deviceSchedule.setSecurityCode(edt_security_code.getText().toString());
            deviceSchedule.setTriggerType(triggerType);
            deviceSchedule.setValidityType(validityType);

            if (NetworkUtility.isNetworkAvailable(this)) {
                // By day of week needs no form checks here. The per-day entries are already on
                // deviceSchedule through the list adapter and the plus button.
                if (validityType.equalsIgnoreCase(Schedule.BY_DAY_OF_WEEK)) {
                    executeCreateNewLockScheduleTask();
                } else if (validityType.equals(Schedule.SPECIFIC_PERIOD)) {

                    // Texts still equal to "Date" or "Time" mean that value was not picked. The
                    // checks run in order, so only the first missing field is reported.
                    String frmtime = txt_time.getText().toString();
                    String frmmnth = txt_mnth.getText().toString();
                    String totime = txt_time_val.getText().toString();
                    String tomnth = txt_mnth_val.getText().toString();

                    if (frmmnth.equals("Date")) {
                        Utility.showMessage("Please select from date", this);
                    } else if (frmtime.equals("Time")) {
                        Utility.showMessage("Please select from time", this);
                    } else if (tomnth.equals("Date")) {
                        Utility.showMessage("Please select to date", this);
                    } else if (totime.equals("Time")) {
                        Utility.showMessage("Please select to time", this);
                    } else if (Utility.getDateTimeDifference(Utility.concatDateTime(frmtime, frmmnth), Utility.concatDateTime(totime, tomnth))) {
                        deviceSchedule.setFromTime(Utility.concatDateTime(frmtime, frmmnth));
                        deviceSchedule.setToTime(Utility.concatDateTime(totime, tomnth));
                        executeCreateNewLockScheduleTask();
                    } else
                        Utility.showMessage("To time should be greater than from time", this);
                } else if (validityType.equals(Schedule.DAILY_REPEATING)) {
                    String fromTime = textViewDailyRepFromTime.getText().toString();
                    String toTime = textViewDailyRepToTime.getText().toString();

                    if (fromTime.equals("Time")) {
                        Utility.showMessage("Please select from time", this);
                    } else if (toTime.equals("Time")) {
                        Utility.showMessage("Please select to time", this);
                    } else if (!Utility.getTimeDifference(fromTime, toTime))
                        Utility.showMessage("To time should be greater than from time", this);
                    else {
                        // Reuses the first detail entry when one exists, so a daily schedule keeps
                        // a single entry. Otherwise it adds one built from the chosen times and
                        // days.
                        if (deviceSchedule.getCount() > 0) {
                            Schedule.ScheduleDetailsInfo info = deviceSchedule.getInfo(0);
                            info.setFromTime(fromTime);
                            info.setToTime(toTime);
                            info.setWeekDayList(dailyRepeatingWeeks);
                        } else {
                            deviceSchedule.addInfo(getDailyRepeatingInfo(fromTime, toTime));
                        }
                        executeCreateNewLockScheduleTask();
                    }
                } else {
                    // Never Expires, and any other value, is saved without further checks.
                    executeCreateNewLockScheduleTask();
                }
            } else
                Utility.showMessage("Please check internet connection", this);
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }

    /**
     * Paints all seven tabs and their containers in the unselected style. setWeekUi then
     * highlights at most one.
     */
    public void resetWeekUi() {
        rel_tus.setBackgroundColor(primaryColor);
        rel_wed.setBackgroundColor(primaryColor);
        rel_thurs.setBackgroundColor(primaryColor);
        rel_fri.setBackgroundColor(primaryColor);
        rel_sat.setBackgroundColor(primaryColor);
        rel_sun.setBackgroundColor(primaryColor);
        rel_mn.setBackgroundColor(primaryColor);

        tus_day.setBackgroundColor(primaryColor);
        wed_day.setBackgroundColor(primaryColor);
        thurs_day.setBackgroundColor(primaryColor);
        fri_day.setBackgroundColor(primaryColor);
        sat_day.setBackgroundColor(primaryColor);
        sun_day.setBackgroundColor(primaryColor);
        mn_day.setBackgroundColor(primaryColor);

        tus_day.setTextColor(backColor);
        wed_day.setTextColor(backColor);
        thurs_day.setTextColor(backColor);
        fri_day.setTextColor(backColor);
        sat_day.setTextColor(backColor);
        sun_day.setTextColor(backColor);
        mn_day.setTextColor(backColor);
    }

    /**
     * Applies the selected style: backColor background with textColor text.
     */
    private void setWeekUiColor(LinearLayout relativeLayout, Button button) {
        relativeLayout.setBackgroundColor(backColor);
        button.setBackgroundColor(backColor);
        button.setTextColor(textColor);
    }

    /**
     * Values 0 to 6 highlight one tab, with 0 as Sunday. Any other value leaves all seven
     * unselected.
     */
    public void setWeekUi(int flagPosition) {
        resetWeekUi();
        if (flagPosition == 0) {
            setWeekUiColor(rel_sun, sun_day);
        } else if (flagPosition == 1) {
            setWeekUiColor(rel_mn, mn_day);
        } else if (flagPosition == 2) {
            setWeekUiColor(rel_tus, tus_day);
        } else if (flagPosition == 3) {
            setWeekUiColor(rel_wed, wed_day);
        } else if (flagPosition == 4) {
            setWeekUiColor(rel_thurs, thurs_day);
        } else if (flagPosition == 5) {
            setWeekUiColor(rel_fri, fri_day);
        } else if (flagPosition == 6) {
            setWeekUiColor(rel_sat, sat_day);
        }
    }

    /**
     * Builds a fresh adapter from deviceSchedule and the current flagPosition on every call. It
     * then runs Utility.getListViewSize on the list and repaints the tabs.
     */
    public void loadListView() {
        baseAdapter = new FrontDoorAdapterBell(this, deviceSchedule, this, flagPosition);
        list.setAdapter(baseAdapter);
        Utility.getListViewSize(list);
        setWeekUi(flagPosition);
    }

    /**
     * Spans the whole day, from Utility.getTime(0, 0) to Utility.getTime(23, 59). It is tagged
     * with the current tab, so an entry added while Wednesday is selected gets day index "3".
     */
    public Schedule.ScheduleDetailsInfo getDefaultScheduleDetails() {
        Schedule.ScheduleDetailsInfo info = new Schedule.ScheduleDetailsInfo();
        info.setFromTime(Utility.getTime(0, 0));
        info.setToTime(Utility.getTime(23, 59));
        info.setDayOfIndex(String.valueOf(flagPosition));
        return info;
    }

    /**
     * Hands the current dailyRepeatingWeeks object to the new entry.
     */
    public Schedule.ScheduleDetailsInfo getDailyRepeatingInfo(String fromTime, String toTime) {
        Schedule.ScheduleDetailsInfo info = new Schedule.ScheduleDetailsInfo();
        info.setFromTime(fromTime);
        info.setToTime(toTime);
        info.setWeekDayList(dailyRepeatingWeeks);
        return info;
    }

    /**
     * Loads the schedule named by params[0] for this hub. Save and delete are disabled, and the
     * progress bar shown, until the response arrives.
     */
    private class GetLockScheduleDetails extends AsyncTask<String, Void, LockScheduleResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar.setVisibility(View.VISIBLE);
            disableButtons();
        }

        @Override
        protected void onPostExecute(LockScheduleResponse response) {
            super.onPostExecute(response);
            progress_bar.setVisibility(View.GONE);
            scrl_view.setVisibility(View.VISIBLE);
            enableButtons();
            // On success the server fields overwrite deviceSchedule. If the hub had no cached
            // schedule for this id, deviceSchedule is null and the response is dropped.
            if (response.getStatus()) {
                if (deviceSchedule != null) {
                    deviceSchedule.setName(response.getName());
                    deviceSchedule.setSecurityCode(response.getSecurityCode());
                    deviceSchedule.setValidityType(response.getValidityType());
                    deviceSchedule.setTriggerType(response.getTriggerType());
                    deviceSchedule.setFromTime(response.getFrmTime());
                    deviceSchedule.setToTime(response.getToTime());
                    // Clears the old entries before adding the server list, so reloading does not
                    // duplicate them.
                    if (deviceSchedule.getCount() > 0) {
                        deviceSchedule.removeAllInfo();
                    }
                    deviceSchedule.addInfo(response.getScheduleList());
                    oldSchedule = new Schedule(deviceSchedule);
                    if (deviceSchedule.getValidityType().equals(Schedule.DAILY_REPEATING)) {
                        // For daily repeating, the toggles start from the first entry's weekday
                        // list. Other modes start with an empty list.
                        dailyRepeatingWeeks = deviceSchedule.getInfo(0).getWeekDayList();
                    } else {
                        dailyRepeatingWeeks = new ArrayList<>();
                    }
                    displayScheduleDetails();
                }
            } else {
                // Keeps dailyRepeatingWeeks non-null so the day buttons still work after a failed
                // load.
                dailyRepeatingWeeks = new ArrayList<>();
                Utility.showMessage(response.getMessage(), LockScheduleDetailsActivity.this);
            }
        }

        @Override
        protected LockScheduleResponse doInBackground(String... params) {
            LockCodeModel model = new LockCodeModel();
            return model.getSchedule(hub.getId(), params[0]);
        }
    }

    /**
     * Sends deviceSchedule together with the intent's "type" to the server for this hub. The
     * result is handled in onUpdateLockSchedule.
     */
    private class CreateNewLockSchedule extends AsyncTask<String, Void, LockScheduleResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar.setVisibility(View.VISIBLE);
            disableButtons();
        }

        @Override
        protected void onPostExecute(LockScheduleResponse response) {
            super.onPostExecute(response);
            progress_bar.setVisibility(View.GONE);
            enableButtons();
            onUpdateLockSchedule(response.getStatus(), response.getMessage(), response.getId());
        }

        @Override
        protected LockScheduleResponse doInBackground(String... params) {
            LockCodeModel model = new LockCodeModel();
            return model.createSchedule(hub.getId(), deviceSchedule, type);
        }

        /**
         * When the server returns an id, the schedule is copied under that id. The entry under the
         * previous scheduleId, possibly the placeholder, leaves the hub cache, and the copy takes
         * its place. scheduleId and deviceSchedule then point at the new copy. A null id keeps the
         * current schedule. Success always broadcasts and shows a message, and failure shows the
         * server's message.
         */
        private void onUpdateLockSchedule(boolean status, String msg, String id) {
            if (status) {
                if (id != null) {
                    Schedule localSc = new Schedule(deviceSchedule);
                    localSc.setId(id);
                    hub.removeLockSchedule(scheduleId);
                    scheduleId = id;
                    hub.addLockSchedule(localSc);
                    deviceSchedule = localSc;
                }
                notifyLockCodeChanged();
                Utility.showSuccessMessage(LockScheduleDetailsActivity.this, "Lock schedule updated");
            } else {
                Utility.showErrorMessage(LockScheduleDetailsActivity.this, msg);
            }
        }
    }

    /**
     * Called from a status-list row. deviceId and scheduleId become params[0] and params[1] of the
     * retry task.
     */
    @Override
    public void onRefreshClicked(String deviceId, String scheduleId) {
        ResetLockCode resetLockCodeTask = new ResetLockCode();
        AsyncTaskCompat.executeParallel(resetLockCodeTask, deviceId, scheduleId);
    }

    /**
     * Retries the code on one lock. On success the returned status string is stored lowercased on
     * the schedule and unchanged on that lock, and the status list is redrawn.
     */
    private class ResetLockCode extends AsyncTask<String, Void, APIResponse> {
        private String lockId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            // Kept in a field for onPostExecute, which AsyncTask runs after doInBackground
            // finishes.
            lockId = params[0];
            LockCodeModel model = new LockCodeModel();
            return model.retryLockCode(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);
            progress_bar.setVisibility(View.GONE);
            boolean bStatus = response.getStatus();
            // The response data is cast to String. That string is the new status used in both
            // updates below.
            String status = (String) response.getResponseData();
            if (bStatus) {
                deviceSchedule.setStatus(status.toLowerCase());
                // The status list shows each lock's own status for this code.
                ((Lock) hub.getDevice(lockId)).setScheduleStatus(scheduleId, status);
                lockCodeStatusAdapter.refreshList();
            } else {
                Utility.showMessage(response.getMessage(), context);
            }
        }
    }

    /**
     * Asks the model to fetch lock-code status for the whole hub. It always returns null, and
     * afterwards redraws the status list if one was created.
     */
    private class GetLockCodeStatus extends AsyncTask<Void, Void, APIResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected APIResponse doInBackground(Void... voids) {
            LockCodeModel model = new LockCodeModel();
            model.fetchLockCodeStatus(hub);
            return null;
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);
            if (lockCodeStatusAdapter != null)
                lockCodeStatusAdapter.refreshList();
        }
    }

    /**
     * Deletes the schedule captured at construction. Later changes to deviceSchedule cannot alter
     * which id is removed.
     */
    private class DeleteLockSchedule extends AsyncTask<String, Void, APIResponse> {

        Schedule schedule;

        DeleteLockSchedule(Schedule schedule) {
            this.schedule = schedule;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            // An exception while deleting is logged and leaves res null, which onPostExecute
            // reports as "Schedule delete failed".
            APIResponse res = null;
            try {
                LockCodeModel model = new LockCodeModel();
                res = model.deleteSchedule(hub.getId(), schedule.getId());
            } catch (Exception ex) {
                Utility.printStackTrace(ex);
            }
            return res;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar.setVisibility(View.VISIBLE);
            disableButtons();
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);
            progress_bar.setVisibility(View.GONE);
            enableButtons();
            if (response != null) {
                if (response.getStatus()) {
                    // Removes the schedule from the hub cache and closes the screen. The broadcast
                    // is posted through the handler, so it still fires 100 ms after finish.
                    hub.removeLockSchedule(schedule.getId());
                    finish();
                    notifyLockCodeChanged();
                } else {
                    Utility.showMessage(response.getMessage(), context);
                }

            } else {
                Utility.showMessage("Schedule delete failed", context);
            }
        }
    }

    /**
     * Paired with disableButtons in the tasks' onPreExecute, so save and delete stay blocked while
     * a request is running.
     */
    private void enableButtons() {
        btn_delete.setEnabled(true);
        btn_save.setEnabled(true);
    }

    private void disableButtons() {
        btn_delete.setEnabled(false);
        btn_save.setEnabled(false);
    }

    /**
     * The intent action is this class's fully qualified name, so receivers must register a
     * LocalBroadcastManager filter for that action. Delivery is delayed by 100 ms on the handler.
     */
    private void notifyLockCodeChanged() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(LockScheduleDetailsActivity.this).sendBroadcast(new Intent(LockScheduleDetailsActivity.class.getName()));
            }
        }, 100);
    }
}
