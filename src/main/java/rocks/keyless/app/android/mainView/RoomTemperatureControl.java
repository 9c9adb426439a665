/*
 * Shows one thermostat's state (current and target temperature dials, operating mode, fan mode,
 * hold duration) and sends user changes back through background tasks. The device id comes in
 * through the fragment arguments; onCreateView looks up the Thermostat on the shared Hub,
 * registers this fragment as its UI listener and starts a details fetch whose callback redraws
 * everything through displayDeviceData. Each dialog choice updates the screen at once, cancels any
 * earlier task of the same kind and starts a TemperatureStausUpdate that shows its own spinner.
 * The spinner is hidden either when onUpdateUI reports the matching changed key or when the task's
 * 30 second timer ends. The listener and the schedule broadcast receiver registered on creation
 * are removed again in onDestroy.
 */
package rocks.keyless.app.android.mainView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.ListDialogFragment;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.ThermostatModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Schedule;
import rocks.keyless.app.android.mqtt.iot.Thermostat;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;
import rocks.keyless.app.android.task.GetDeviceDetailsTask;
import rocks.keyless.app.android.view.DonutProgress;

public class RoomTemperatureControl extends Fragment implements UIUpdateListener {
    DonutProgress donutProgress;
    DonutProgress donutProgress1;
    RelativeLayout set;
    Utility utility = new Utility();
    TextView txt_current2;
    NetworkRequests networkRequests = new NetworkRequests();
    List<Map<String, String>> getMaps = Collections.emptyList();
    ImageView img_mode, img_fan_mode;
    TextView txt_month, txt_mode, txt_fan_mode;
    public String targetMode;
    RelativeLayout relativeLayoutCurrent, relativeLayoutTarget, rel_operating_mode, rel_hold_until;
    TextView txt_hold_duration;
    RelativeLayout rel_fan_mode, rel_current_schedule, rel_hold_duration;
    public String fanMode;
    ProgressBar progress_bar;
    TextView txt_device_name;
    private static String TAG = "RoomTemperatureControl";
    /**
     * Seconds a row's spinner may stay up after a successful send before the screen is redrawn
     * from device data.
     */
    public static int PROGRESS_VISIBILITY_DURATION = 30; //30 seconds
    /**
     * Evaluated once per instance: 30 * 1000 = 30000 ms; changing the static later does not affect
     * fragments already created.
     */
    long progressTimeout = PROGRESS_VISIBILITY_DURATION * 1000;


    private ProgressBar progress_operating_mode;
    private ProgressBar progress_fan_mode;
    private ProgressBar progress_hold_duration;

    /**
     * One task slot per setting, so a new send of one setting cancels only the earlier send of
     * that same setting; the timer in TemperatureStausUpdate also compares itself against these
     * slots.
     */
    private TemperatureStausUpdate operatingModeUpdateTask;
    private TemperatureStausUpdate fanModeUpdateTask;
    private TemperatureStausUpdate holdDurationUpdateTask;

    private GetDeviceDetailsTask getDeviceDetailsTask;

    /**
     * Mirrors the last value passed to setTargetTemperature(int).
     */
    public int targetTemperature;
    /**
     * Last hold duration in minutes, used to preselect the dialog and to skip sending an unchanged
     * value.
     */
    int holdDurationValue;
    String deviceId;

    Hub mHub;
    Thermostat thermostatDevice;

    SharedPreferences sharedPreferences;
    SwipeRefreshLayout swipeContainer;

    /**
     * Stores the id under "device_id", the key onCreate reads back.
     */
    public static RoomTemperatureControl newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("device_id", deviceId);
        RoomTemperatureControl fragment = new RoomTemperatureControl();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The hold duration row is shown only while the schedule is reported active, and removed from
     * layout otherwise.
     */
    private void displayHoldDuration(boolean bStatus) {
        try {
            if (bStatus) {
                rel_hold_duration.setVisibility(View.VISIBLE);
            } else {
                rel_hold_duration.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }

    /**
     * Keeps the hold duration row in step with schedule changes sent as local broadcasts while the
     * fragment is alive.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("SCHEDULE_STATUS_CHANGED")) {
                    // A broadcast without the extra counts as an inactive schedule and hides the
                    // row.
                    boolean bStatus = intent.getBooleanExtra("schedule_status", false);
                    displayHoldDuration(bStatus);
                }
            }
        }
    };

    public RoomTemperatureControl() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getString("device_id");
            // The hub is only fetched when arguments exist; initView relies on it for agents.
            mHub = Controller.getInstance().getHub();
        }

        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment, not just the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("SCHEDULE_STATUS_CHANGED"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.room_temperature_control, container, false);
        sharedPreferences = RentlySharedPreference.getInstance(getActivity());
        // Views must be bound before the listeners and display code below touch them.
        initView(view);
        try {
            // The hub's device is cast to Thermostat; a device of another type throws and is
            // caught below, leaving the screen unfilled.
            thermostatDevice = (Thermostat) Controller.getInstance().getHub().getDevice(deviceId);
            if (thermostatDevice != null) {
                // From now on device updates arrive in onUpdateUI until onDestroy removes this
                // listener.
                thermostatDevice.addUIUpdateListener(this);
            }
            setupListeners();
            // Draws cached device data at once; the fetch started next redraws when fresh details
            // arrive.
            displayDeviceData();

            if (thermostatDevice != null) {
                getThermostatDetails();
                Schedule sc = thermostatDevice.getSchedule();
                if (sc != null) {
                    displayHoldDuration(sc.isActive());
                }
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return view;
    }

    private void initView(View view) {
        try {

            set = (RelativeLayout) view.findViewById(R.id.set);
            // Any exception while binding is logged and the remaining lookups in this method are
            // skipped.
            getMaps = new ArrayList<>();
            txt_device_name = (TextView) view.findViewById(R.id.txt_device_name);
            txt_current2 = (TextView) view.findViewById(R.id.txt_current2);
            rel_operating_mode = (RelativeLayout) view.findViewById(R.id.rel_operating_mode);
            rel_hold_until = (RelativeLayout) view.findViewById(R.id.rel_hold_until);
            rel_current_schedule = (RelativeLayout) view.findViewById(R.id.rel_current_schedule);
            img_mode = (ImageView) view.findViewById(R.id.img_mode);
            txt_mode = (TextView) view.findViewById(R.id.txt_mode);
            txt_month = (TextView) view.findViewById(R.id.txt_month);
            progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
            swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
            rel_fan_mode = (RelativeLayout) view.findViewById(R.id.rel_fan_mode);
            img_fan_mode = (ImageView) rel_fan_mode.findViewById(R.id.img_fan_mode);
            txt_fan_mode = (TextView) rel_fan_mode.findViewById(R.id.txt_fan_mode);
            txt_hold_duration = (TextView) view.findViewById(R.id.txt_hold_duration);
            rel_hold_duration = (RelativeLayout) view.findViewById(R.id.rel_hold_duration);
            progress_hold_duration = (ProgressBar) view.findViewById(R.id.progress_hold_duration);

            progress_operating_mode = (ProgressBar) view.findViewById(R.id.progress_operating_mode);
            progress_fan_mode = (ProgressBar) view.findViewById(R.id.progress_fan_mode);


            donutProgress = (DonutProgress) view.findViewById(R.id.donut_progress2);
            // Both dials start their arc at 340 degrees.
            donutProgress.setStartingDegree(340);

            donutProgress1 = (DonutProgress) view.findViewById(R.id.donut_progress);
            donutProgress1.setStartingDegree(340);

            relativeLayoutCurrent = (RelativeLayout) view.findViewById(R.id.rel1);
            relativeLayoutTarget = (RelativeLayout) view.findViewById(R.id.rel2);

            // The hub is only consulted when the user is an agent, because of the short-circuit.
            // Agents in an occupied home get read-only controls; the current temperature dial
            // never has a click listener either way.
            if (RentlySharedPreference.isAgent(sharedPreferences) && mHub.isPrimaryResidentOccupied()) {
                rel_operating_mode.setEnabled(false);
                rel_hold_duration.setEnabled(false);
                rel_fan_mode.setEnabled(false);
                donutProgress.setEnabled(false);
            } else {
                rel_operating_mode.setEnabled(true);
                rel_hold_duration.setEnabled(true);
                rel_fan_mode.setEnabled(true);
                donutProgress.setEnabled(true);
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }


    /**
     * The target dial and the operating mode row open the same mode dialog.
     */
    private void setupListeners() {
        rel_operating_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopupWindowForCurrentMode();
            }
        });

        rel_fan_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopupWindowForFanMode();
            }
        });

        rel_hold_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopupWindowForHoldDuration();
            }
        });

        donutProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopupWindowForCurrentMode();
            }
        });

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dropped immediately; GetDeviceDetailsTask shows progress
                // through progress_bar instead.
                swipeContainer.setRefreshing(false);
                getThermostatDetails();
            }
        });
    }

    /**
     * Only one details fetch runs at a time: a pending one is cancelled before the new one starts,
     * and its callback redraws the whole screen.
     */
    public void getThermostatDetails() {
        try {
            if (getDeviceDetailsTask != null) {
                getDeviceDetailsTask.cancel(true);
                getDeviceDetailsTask = null;
            }
            getDeviceDetailsTask = new GetDeviceDetailsTask(thermostatDevice,progress_bar, new GetDeviceDetailsTask.DeviceDetailsListener() {
                @Override
                public void onReceivedDeviceDetails() {
                    displayDeviceData();
                }
            });
            getDeviceDetailsTask.execute();

        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }

    /**
     * Under 60 the value is shown in minutes, otherwise in whole hours by integer division: 45
     * gives "45 Minutes", 90 gives "1 Hour", 120 gives "2 Hour".
     */
    public void setHoldDuration(int val) {
        holdDurationValue = val;
        String str;
        if (val < 60) {
            str = val + " Minutes";
        } else {
            str = (val / 60) + " Hour";
        }
        txt_hold_duration.setText(str);
    }

    /**
     * Also writes the static progressValue, which is shared by every instance of this fragment.
     * Exceptions here are discarded without logging.
     */
    public void setTargetTemperature(int temp) {
        try {
            targetTemperature = temp;
            progressValue = temp;
            donutProgress.setProgress(progressValue);
            // The remainder picks the dial colour: 72 gives index 22 of myStringArray.
            updateProgressUI(donutProgress, progressValue, progressValue % 50);
        } catch (Exception ex) {
        }
    }

    /**
     * Only heat and cool show a setpoint; other modes leave the target dial unchanged, and a null
     * mode throws and is logged.
     */
    public void setTargetTemperature(String mode, int tempHeat, int tempCool) {
        try {
            if (mode.equalsIgnoreCase("heat")) {
                setTargetTemperature(tempHeat);
            } else if (mode.equalsIgnoreCase("cool")) {
                setTargetTemperature(tempCool);
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }

    public void setCurrentTemperature(int temp) {
        try {
            donutProgress1.setProgress(temp);
            // Same colour rule as the target dial: 68 selects index 18.
            updateProgressUI(donutProgress1, temp, temp % 50);
        } catch (Exception ex) {
        }
    }

    /**
     * Called on first view creation, after each details fetch and when a send's timer ends. The
     * device's current values overwrite anything shown; an exception stops the remaining steps and
     * is logged.
     */
    public void displayDeviceData() {
        try {
            txt_device_name.setText(Utility.getThingName(getActivity(), thermostatDevice));
            setCurrentTemperature(thermostatDevice.getCurrentTemperature());
            setTargetTemperature(thermostatDevice.getTargetTemperature());
            setHoldDuration(thermostatDevice.getHoldDuration());
            setFanMode(thermostatDevice.getFanMode());
            setTargetMode(thermostatDevice.getTargetMode());
            thermostatDevice.getSchedule();

        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view bound as set is always hidden once the activity exists.
        set.setVisibility(View.GONE);


    }

    /**
     * The optimistic label update happens before the send, so the screen shows the new value while
     * the spinner runs.
     */
    private void initiatePopupWindowForHoldDuration() {
        HoldDurationDialogFragment.newInstance(holdDurationValue, new HoldDurationDialogFragment.HoldDurationListener() {
            @Override
            public void onHoldDurationSet(int holdDuration) {
                if (holdDurationValue != holdDuration) {
                    holdDurationValue = holdDuration;
                    setHoldDuration(holdDurationValue);
                    Utility.cancelAsyncTask(holdDurationUpdateTask);
                    holdDurationUpdateTask = new TemperatureStausUpdate(getActivity(), progress_hold_duration);
                    // Parallel execution lets hold, fan and mode sends run together instead of
                    // queueing behind each other.
                    AsyncTaskCompat.executeParallel(holdDurationUpdateTask, ThermostatModel.getHoldDurationJson(holdDurationValue));
                }
            }
        }).show(getFragmentManager(), "Hold Duration Fragment");
    }

    private void initiatePopupWindowForFanMode() {
        try {
            // Preselection: -1 when no fan mode is known yet, 0 for auto, 1 for any other stored
            // value.
            int pos = -1;
            if (fanMode != null) {
                if (fanMode.equalsIgnoreCase("auto"))
                    pos = 0;
                else
                    pos = 1;
            }
            ListDialogFragment.newInstance("Select Fan Mode", new String[]{"Auto", "On"}, new Integer[]{R.drawable.fan_auto, R.drawable.on}, pos, new ListDialogFragment.OnClickListener() {
                @Override
                public void onItemClick(int position) {
                    String mode;
                    // Position 0 maps to "auto" and any other position to "on".
                    if (position == 0) {
                        mode = "auto";
                    } else {
                        mode = "on";
                    }
                    // Case-insensitive, so reselecting the current mode sends nothing; a null
                    // fanMode always counts as a change.
                    if (!mode.equalsIgnoreCase(fanMode)) {
                        fanMode = mode;
                        setFanMode(fanMode);
                        Utility.cancelAsyncTask(fanModeUpdateTask);
                        fanModeUpdateTask = new TemperatureStausUpdate(getActivity(), progress_fan_mode);
                        AsyncTaskCompat.executeParallel(fanModeUpdateTask, ThermostatModel.getFanModeJson(fanMode));
                    }

                }
            }).show(getFragmentManager(), "Fan mode dialog");
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }

    private void initiatePopupWindowForCurrentMode() {
        try {
            // The dialog starts from the last recognised mode and the device's two setpoints.
            ThermostatModeFragmentNew.newInstance(targetMode, thermostatDevice.getHeatingSetpoint(), thermostatDevice.getCoolingSetpoint(), new ThermostatModeFragmentNew.OnModeSetListener() {
                @Override
                public void onModeSet(String mode, int targetTempHeat, int targetTempCool) {
                    // This local shadows the field: the comparison is against the device state, so
                    // a send happens whenever mode or either setpoint differs from what the device
                    // last reported.
                    String targetMode = thermostatDevice.getTargetMode();
                    if (targetMode == null || !targetMode.equalsIgnoreCase(mode) ||
                            thermostatDevice.getHeatingSetpoint() != targetTempHeat ||
                            thermostatDevice.getCoolingSetpoint() != targetTempCool) {
                        setTargetMode(mode);
                        setTargetTemperature(mode, targetTempHeat, targetTempCool);
                        Utility.cancelAsyncTask(operatingModeUpdateTask);
                        operatingModeUpdateTask = new TemperatureStausUpdate(getActivity(), progress_operating_mode);
                        // A fresh Thermostat carries only id, name, mode and setpoints, so the
                        // JSON is built from the chosen values while thermostatDevice keeps the
                        // reported state until the device confirms.
                        Thermostat dummyThermostat = new Thermostat(thermostatDevice.getId(), thermostatDevice.getName());
                        dummyThermostat.setTargetMode(mode);
                        dummyThermostat.setHeatingSetpoint(targetTempHeat);
                        dummyThermostat.setCoolingSetpoint(targetTempCool);

                        AsyncTaskCompat.executeParallel(operatingModeUpdateTask, ThermostatModel.getOperatingModeAndTemperatureJson(dummyThermostat));
                    }

                }
            }).show(getFragmentManager(), "Mode Dialog");
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }

    @Override
    public void onUpdateUI(Thing thing, final Intent intent) {
        // Updates for a detached fragment are dropped; attached ones are moved to the UI thread
        // since views may only be changed there.
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (intent != null) {
                        ArrayList<String> keys = intent.getStringArrayListExtra("changed_keys");
                        if (keys != null) {
                            if (keys.contains("mode")) {
                                // A reported change ends the spinner of the matching send before
                                // the 30 second timer would.
                                progress_operating_mode.setVisibility(View.GONE);
                                setTargetMode(thermostatDevice.getTargetMode());
                            }
                            if (keys.contains("fan")) {
                                progress_fan_mode.setVisibility(View.GONE);
                                setFanMode(thermostatDevice.getFanMode());
                            }
                            if (keys.contains("heating_setpoint") || keys.contains("cooling_setpoint") || keys.contains("setpoint")) {
                                // Setpoint keys stop the operating mode spinner because the mode
                                // dialog sends mode and setpoints together.
                                progress_operating_mode.setVisibility(View.GONE);
                                setTargetTemperature(thermostatDevice.getTargetTemperature());
                            }
                            if (keys.contains("hold_duration")) {
                                progress_hold_duration.setVisibility(View.GONE);
                                setHoldDuration(thermostatDevice.getHoldDuration());
                            }
                            // Room temperature changes have no spinner, since the user never sends
                            // them.
                            if (keys.contains("room_temp")) {
                                setCurrentTemperature(thermostatDevice.getCurrentTemperature());
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thermostatDevice != null) {
            thermostatDevice.removeUIUpdateListener(this);
        }
        // Pairs with the registration in onCreate; the Thermostat listener is removed above for
        // the same reason.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Posts to the main looper so the dial can be set from any thread. A negative remainder (a
     * temperature below zero) leaves the colour as it was; other remainders index myStringArray.
     */
    private void updateProgressUI(DonutProgress donutProgress, int track, int flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                donutProgress.setProgress(track);
                try {
                    if (flag >= 0) {
                        donutProgress.setFinishedStrokeColor(Color.parseColor(myStringArray[flag]));
                    }
                } catch (Exception ex) {
                    Utility.printStackTrace(ex);
                }
            }
        });
    }

    public void setFanMode(String mode) {
        // Null or empty values leave the fan row untouched.
        if (!TextUtils.isEmpty(mode)) {
            img_fan_mode.setVisibility(View.VISIBLE);
            txt_fan_mode.setVisibility(View.VISIBLE);
            if (mode.equalsIgnoreCase("auto")) {
                fanMode = mode;
                img_fan_mode.setImageResource(R.drawable.fan_auto);
                txt_fan_mode.setText(mode);
            } else if (mode.equalsIgnoreCase("on")) {
                fanMode = mode;
                img_fan_mode.setImageResource(R.drawable.on);
                txt_fan_mode.setText(mode);
            } else {
                img_fan_mode.setVisibility(View.GONE);
                txt_fan_mode.setVisibility(View.GONE);
            }
        }
    }

    public void setTargetMode(String target_mode) {
        try {
            img_mode.setVisibility(View.VISIBLE);
            txt_mode.setVisibility(View.VISIBLE);
            // The target temperature block is visible only for heat and cool; off and auto keep it
            // hidden.
            relativeLayoutTarget.setVisibility(View.INVISIBLE);
            // Null or unrecognised modes hide icon and text and leave the targetMode field as it
            // was.
            if (target_mode == null) {
                img_mode.setVisibility(View.GONE);
                txt_mode.setVisibility(View.GONE);
            } else if (target_mode.equalsIgnoreCase(Thermostat.MODE_HEAT)) {
                targetMode = target_mode;
                img_mode.setImageResource(R.drawable.heat);
                txt_mode.setText(targetMode);
                relativeLayoutTarget.setVisibility(View.VISIBLE);
            } else if (target_mode.equalsIgnoreCase(Thermostat.MODE_COOL)) {
                targetMode = target_mode;
                img_mode.setImageResource(R.drawable.cool);
                txt_mode.setText(targetMode);
                relativeLayoutTarget.setVisibility(View.VISIBLE);
            } else if (target_mode.equalsIgnoreCase(Thermostat.MODE_OFF)) {
                targetMode = target_mode;
                img_mode.setImageResource(R.drawable.powr_off_icon);
                txt_mode.setText(targetMode);
            } else if (target_mode.equalsIgnoreCase(Thermostat.MODE_AUTO)) {
                targetMode = target_mode;
                img_mode.setImageResource(R.drawable.fan_auto);
                txt_mode.setText(targetMode);
            } else {
                img_mode.setVisibility(View.GONE);
                txt_mode.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Sends one JSON setting for this fragment's deviceId in the background, taking the JSON as
     * the first argument; each instance owns the spinner of the row it updates.
     */
    private class TemperatureStausUpdate extends AsyncTask<String, Void, APIResponse> {

        Utility utility = new Utility();
        ProgressBar progressBar;

        TemperatureStausUpdate(Context context, ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);
            // On success the spinner stays up to wait for the device's confirmation through
            // onUpdateUI; on failure a message is shown and the spinner hidden straight away.
            if (response.getStatus() && getActivity() != null) {
                new CountDownTimer(progressTimeout, 1000) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        // A task that was replaced by a newer send of the same kind does nothing
                        // here, so its late timer cannot hide the newer task's spinner or redraw
                        // over it.
                        if (TemperatureStausUpdate.this != operatingModeUpdateTask
                                && TemperatureStausUpdate.this != fanModeUpdateTask
                                && TemperatureStausUpdate.this != holdDurationUpdateTask) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        // Redrawing from device data reverts the optimistic value if the device
                        // never confirmed the change.
                        displayDeviceData();
                    }
                }.start();
            } else {
                Utility.showMessage("Failed..", getActivity());
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            ThermostatModel model = new ThermostatModel();
            APIResponse ret = model.temperatureStatusUpdate(deviceId, params[0]);
            return ret;
        }
    }

    /**
     * Dial stroke colours parsed by Color.parseColor and indexed by temperature modulo 50 in
     * updateProgressUI.
     */
    public static String[] myStringArray = new String[]{"#01b3ff",
            "#02b3fd",
            "#04b1fa",
            "#07aff8",
            "#0aacf5",
            "#0ea9f0",
            "#13a6ea",
            "#18a2e6",
            "#1d9ee0",
            "#219adb",
            "#2895d4",
            "#2d90ce",
            "#338bc8",
            "#3987c2",
            "#3e82bb",
            "#447db4",
            "#4b78ae",
            "#5173a7",
            "#596d9e",
            "#606797",
            "#666290",
            "#6c5e8a",
            "#6e5b87",
            "#735881",
            "#78537c",
            "#7c5178",
            "#814d73",
            "#86496d",
            "#8a466a",
            "#904163",
            "#933f5f",
            "#983c5a",
            "#9e3855",
            "#a4334f",
            "#a9304a",
            "#af2a43",
            "#b5263d",
            "#bc2236",
            "#c21d31",
            "#c61b2d",
            "#cc1727",
            "#d11322",
            "#d7111d",
            "#dc0d18",
            "#df0b15",
            "#e50811",
            "#ea060c",
            "#ef0309",
            "#f20206",
            "#f60104",
            "#f90002",
            "#fc0001",
            "#fe0001"};

    /**
     * Static, so the last target temperature set by any instance is shared by all of them.
     */
    static int progressValue = 50;

}
