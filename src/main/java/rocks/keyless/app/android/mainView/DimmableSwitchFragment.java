/*
 * Shows one switch or dimmable switch and lets the user control it in one of two ways, chosen by
 * whether a scene device id was passed in. In live mode, on/off taps and seek-bar releases start a
 * DimmableSwitchAsyncTask that sends the change to the server, and device callbacks through
 * onUpdateUI redraw the screen. In scene mode, the same controls only edit a device object taken
 * from or created for the hub's dummy scene, and onBackPressed stores that device in the scene.
 * onCreate must run before onCreateView, because onCreateView relies on the argument fields it
 * sets; displaySwitchData then draws from the chosen device.
 */
package rocks.keyless.app.android.mainView;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.DimmableSwitchModel;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.DimmableSwitch;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Switch;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;
import rocks.keyless.app.android.task.GetDeviceDetailsTask;

/**
 * Registered as a refresh listener on the swipe layout, as a UI update listener on the live
 * device, and handles back presses for scene editing.
 */
public class DimmableSwitchFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnBackPressedListner, UIUpdateListener {

    /**
     * Each instance of this fragment holds its own device object, chosen when it runs
     * onCreateView.
     */
    private Device rentlySwitch;
    TextView switchNameTV;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Mode and power requests are kept in separate fields, so a new request cancels only an older
     * request of the same kind.
     */
    DimmableSwitchAsyncTask myDimmableSwitchModeTask;
    DimmableSwitchAsyncTask myDimmableSwitchPowerTask;
    SharedPreferences sharedPreferences;
    ProgressBar progressBar, mySeekProgressBar;

    TextView buttonOn, buttonOff;
    TextView textViewMode;
    TextView textViewLastActivity;
    ImageView imageViewMode;

    LinearLayout linearLayoutApplySettings, linearLayoutOnOff;

    SeekBar powerSB;
    TextView powerLevelTV;
    LinearLayout powerHeadingLL, powerLevelLL;

    /**
     * Milliseconds to wait after a successful request before redrawing;
     * PROGRESS_VISIBILITY_DURATION is in seconds, so a duration of 5 gives 5000 ms.
     */
    long progressTiomeout = RoomTemperatureControl.PROGRESS_VISIBILITY_DURATION * 1000;
    /**
     * Last mode and power level the user picked; Power is kept as the string passed to the model,
     * so it starts at "30" until the seek bar moves.
     */
    private String Mode = "off";
    private String Power = "30";
    private Hub hub;

    private String deviceID;
    private GetDeviceDetailsTask getDeviceDetailsTask;


    /**
     * A null value means live control; every branch that picks between the server and local scene
     * editing tests this field.
     */
    private String sceneDeviceId = null;
    private String sceneDeviceName = "";
    private String sceneDeviceOccupantSetting = "";
    private String sceneDeviceType = "";

    /**
     * Only the device id is stored, so a fragment made here has no scene device id and runs in
     * live mode.
     */
    public static DimmableSwitchFragment newInstance(String deviceid) {
        DimmableSwitchFragment fragment = new DimmableSwitchFragment();
        Bundle args = new Bundle();
        args.putString("deviceid", deviceid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unregisters from the device so it stops calling onUpdateUI on a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if (rentlySwitch != null) {
                rentlySwitch.removeUIUpdateListener(this);
            }
        }catch (Exception e){
            Utility.printStackTrace(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            deviceID = args.getString("deviceid");
            // The null default keeps the fragment in live mode when the caller did not supply a
            // scene device.
            sceneDeviceId = args.getString("scene_device_id", null);

            sceneDeviceName = args.getString("scene_device_name", "");
            sceneDeviceOccupantSetting = args.getString("scene_device_occupant_setting", "");
            sceneDeviceType = args.getString("scene_device_type", "");

        }
    }


    /**
     * In live mode the new mode is sent to the server; in scene mode only the target mode of the
     * local device changes and the screen is redrawn.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (sceneDeviceId == null){
                changeMode("on");
            }else{
                rentlySwitch.setTargetMode("on");
                displaySwitchData();
            }

        }
    };

    View.OnClickListener offClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (sceneDeviceId == null){
                changeMode("off");
            }else{
                rentlySwitch.setTargetMode("off");
                displaySwitchData();
            }
        }
    };

    SeekBar.OnSeekBarChangeListener powerChangeListner = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

            // A position of 0 is raised to 1 before it is shown and stored, so dragging to the far
            // left gives "1%" and a Power of "1".
            if (progress < 1) {
                powerLevelTV.setText(String.format(Locale.ENGLISH, "%d%%", (++progress)));
            } else {
                powerLevelTV.setText(String.format(Locale.ENGLISH, "%d%%", progress));
            }
            Power = "" + progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogCat.d("SeekBarStart", "Start: " + Mode);
        }

        // The level is applied only when the finger lifts, so a drag across many positions sends
        // one request instead of one per step.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogCat.d("SeekBarStop", "Stop: " + Mode);

            if (sceneDeviceId == null) {
                // Any earlier power request is handed to Utility.cancelAsyncTask first; the new
                // task shows the small seek-bar spinner rather than the main one.
                Utility.cancelAsyncTask(myDimmableSwitchPowerTask);
                myDimmableSwitchPowerTask = new DimmableSwitchAsyncTask("power", mySeekProgressBar);
                myDimmableSwitchPowerTask.execute(Power);
            }else{
                // In scene mode the level is stored on the device object; a plain Switch has no
                // level, so nothing is saved for it.
                if (rentlySwitch instanceof DimmableSwitch) {
                    ((DimmableSwitch) rentlySwitch).setValue(Power);
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_switch, container, false);
        sharedPreferences = RentlySharedPreference.getInstance(getActivity());
        try {
            hub = Controller.getInstance().getHub();
            initView(rootView);

            // Live branch: the device is looked up by id in the hub, and it gets a listener and a
            // details fetch only if it is found.
            if (sceneDeviceId == null) {
                swipeRefreshLayout.setEnabled(true);

                if (hub!=null){
                    rentlySwitch = Controller.getInstance().getHub().getDevice(deviceID);
                    if (rentlySwitch!=null){
                        rentlySwitch.addUIUpdateListener(this);
                        getSwitchDetails();
                    }
                }

            } else {
                // Scene branch: reuses the device already in the dummy scene, or builds a new
                // DimmableSwitch or Switch from the scene arguments according to sceneDeviceType.
                Device device = hub.getDummyScene().getDevice(sceneDeviceId);
                if (device == null) {
                    if (sceneDeviceType.equals(DeviceType.DIMMABLE_SWITCH.getName())){
                        rentlySwitch = new DimmableSwitch(sceneDeviceId, sceneDeviceName);
                    }else{
                        rentlySwitch = new Switch(sceneDeviceId, sceneDeviceName);
                    }
                    rentlySwitch.setOccupantSetting(sceneDeviceOccupantSetting);
                } else {
                    rentlySwitch = device;
                }
            }

            // Only a dimmable switch gets the seek-bar listener; for any other device the power
            // rows are hidden.
            if (rentlySwitch != null){
                if (rentlySwitch instanceof DimmableSwitch){
                    powerSB.setOnSeekBarChangeListener(powerChangeListner);
                }else{
                    powerHeadingLL.setVisibility(View.GONE);
                    powerLevelLL.setVisibility(View.GONE);
                }
            }

            // Safe to call when no device was found, because displaySwitchData checks for null.
            displaySwitchData();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return rootView;
    }

    private void initView(View rootView) {
        switchNameTV = (TextView) rootView.findViewById(R.id.switch_label);
        mySeekProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBarSB);

        powerSB = (SeekBar) rootView.findViewById(R.id.seekBar);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        powerLevelTV = (TextView) rootView.findViewById(R.id.powerlvlTV);
        powerHeadingLL = (LinearLayout) rootView.findViewById(R.id.powerheadingLL);
        powerLevelLL = (LinearLayout) rootView.findViewById(R.id.powerLevelLL);


        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        imageViewMode = (ImageView) rootView.findViewById(R.id.imageViewMode);
        textViewMode = (TextView) rootView.findViewById(R.id.textViewMode);
        textViewLastActivity = (TextView) rootView.findViewById(R.id.textViewLastActivity);
        buttonOn = (TextView) rootView.findViewById(R.id.buttonOn);
        buttonOff = (TextView) rootView.findViewById(R.id.buttonOff);
        buttonOn.setOnClickListener(onClickListener);
        buttonOff.setOnClickListener(offClickListener);
        swipeRefreshLayout.setOnRefreshListener(this);

        linearLayoutOnOff = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        linearLayoutApplySettings = (LinearLayout) rootView.findViewById(R.id.lin_apply_settings);

        // An agent at a home occupied by the primary resident gets a read-only screen: on/off
        // buttons hidden and the seek bar disabled.
        if (RentlySharedPreference.isAgent(sharedPreferences) && hub.isPrimaryResidentOccupied()) {
            linearLayoutApplySettings.setEnabled(false);
            linearLayoutOnOff.setVisibility(View.GONE);
            powerSB.setEnabled(false);
        } else {
            linearLayoutApplySettings.setEnabled(true);
            linearLayoutOnOff.setVisibility(View.VISIBLE);
            powerSB.setEnabled(true);
        }


    }


    /**
     * Cancels any fetch still running, then starts a new one that redraws everything when details
     * arrive; executeParallel uses the thread pool, so it does not wait behind tasks on the
     * default serial executor.
     */
    public void getSwitchDetails() {
        try {
            if (getDeviceDetailsTask!=null){
                getDeviceDetailsTask.cancel(true);
                getDeviceDetailsTask = null;
            }

            getDeviceDetailsTask = new GetDeviceDetailsTask(rentlySwitch, progressBar, new GetDeviceDetailsTask.DeviceDetailsListener() {
                @Override
                public void onReceivedDeviceDetails() {
                    displaySwitchData();
                }
            });

            AsyncTaskCompat.executeParallel(getDeviceDetailsTask);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }


    /**
     * Redraws name, mode and power from rentlySwitch; does nothing until a device has been chosen.
     */
    public void displaySwitchData() {
        try {
            if (rentlySwitch != null) {
                switchNameTV.setText(Utility.getThingName(getActivity(), rentlySwitch));
                displaySwitchMode();
                displaySwitchPower();
            }

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Mode is stored for the request, but the immediate redraw reads the device's current state,
     * so the screen shows the new mode only after the server or a device update confirms it.
     */
    private void changeMode(String mode) {
        Mode = mode;
        displaySwitchMode();
        if (myDimmableSwitchModeTask != null) {
            try {
                myDimmableSwitchModeTask.cancel(true);
            } catch (Exception e) {
                LogCat.e("DimmableSwitch", "AsynTask Calcell excep:", e);
            } finally {
                myDimmableSwitchModeTask = null;
            }
        }

        // A mode task has no progress bar of its own, so it shows and hides the fragment's main
        // progress bar.
        myDimmableSwitchModeTask = new DimmableSwitchAsyncTask("mode", null);

        myDimmableSwitchModeTask.execute(Mode);
    }

    /**
     * Called by the device, possibly off the main thread, so the work is posted to the UI thread;
     * only the parts named in "changed_keys" are redrawn.
     */
    @Override
    public void onUpdateUI(Thing thing, final Intent intent) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    ArrayList<String> keys = intent.getStringArrayListExtra("changed_keys");
                    LogCat.d("Switch keys:", keys == null ? "Null" : keys.toString());
                    if (keys != null) {
                        if (keys.contains("mode")) {
                            displaySwitchMode();
                        }
                        if (keys.contains("power")) {
                            // A power update from the device ends the seek-bar spinner that the
                            // power task left visible.
                            mySeekProgressBar.setVisibility(View.INVISIBLE);
                            displaySwitchPower();
                        }

                    }
                }
            }
        });


    }

    /**
     * The swipe spinner is hidden at once, because the details fetch shows progressBar instead.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        getSwitchDetails();

    }

    /**
     * In scene mode a device changed from its default state is added to the dummy scene and the
     * activity result is RESULT_OK, otherwise RESULT_CANCELED; false is returned in every case.
     */
    @Override
    public boolean onBackPressed() {
        if (sceneDeviceId != null) {
            if(!rentlySwitch.isInDefaultMode()){
                hub.getDummyScene().addDevice(rentlySwitch);
                getActivity().setResult(Activity.RESULT_OK, null);
            }else{
                getActivity().setResult(Activity.RESULT_CANCELED, null);
            }
        }
        return false;
    }

    public void displaySwitchMode() {
        try {
            // The last-activity label changes only when the device reports a value, so an earlier
            // text stays in place otherwise.
            if (!TextUtils.isEmpty(rentlySwitch.getLastActivity())) {
                String lastActivityTime="Since "+rentlySwitch.getLastActivity();
                textViewLastActivity.setText(lastActivityTime);
            }

            if (getActivity()!=null) {
                Utility.displaySwitchStatus(getActivity(), imageViewMode, textViewMode, (Switch) rentlySwitch, true);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Power rows are shown only for a dimmable switch that is on; setProgress fires
     * powerChangeListner when the value changes, so Power follows the device, and the label is
     * then set to the device's raw value.
     */
    public void displaySwitchPower() {
        try {
            if (rentlySwitch instanceof DimmableSwitch) {
                DimmableSwitch myDmSwitch = (DimmableSwitch) rentlySwitch;
                if (myDmSwitch.isOn()) {
                    powerHeadingLL.setVisibility(View.VISIBLE);
                    powerLevelLL.setVisibility(View.VISIBLE);
                    powerSB.setProgress(myDmSwitch.getValue());
                    String pwr = myDmSwitch.getValue() + "%";
                    powerLevelTV.setText(pwr);
                } else {
                    powerHeadingLL.setVisibility(View.GONE);
                    powerLevelLL.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }


    /**
     * Reports the page as "DimmableSwitch" or "Switch" by device type, falling back to the class
     * name for any other device.
     */
    @Override
    public void sendAnalyticsData() {
        try{
            String page=getClass().getName();
            if (rentlySwitch instanceof DimmableSwitch){
                page="DimmableSwitch";
            }else if (rentlySwitch instanceof Switch){
                page="Switch";
            }
            RentlyAnalytics.AnalyticData data = new RentlyAnalytics.AnalyticData(page, "Activity");
            Controller.getInstance().sendAnalyticsData(data);
        }catch (Exception e){
            Utility.printStackTrace(e);
        }
    }

    /**
     * Sends one mode or power change for rentlySwitch, with UpdateType choosing the model call;
     * the progress bar passed in, if any, replaces the fragment's main one.
     */
    private class DimmableSwitchAsyncTask extends AsyncTask<String, Void, Boolean> {
        String UpdateType = "";
        ProgressBar myProgressBar;

        DimmableSwitchAsyncTask(String updateType, ProgressBar pgb) {
            UpdateType = updateType;
            myProgressBar = pgb;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
			/*Use the given progress bar if one was provided, otherwise show the fragment's progress bar */
            if (myProgressBar != null) {
                myProgressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Stays false when the call throws or the type is neither "mode" nor "power", which
            // sends onPostExecute to the error path.
            boolean ret = false;
            try {

                DimmableSwitchModel switchModel = new DimmableSwitchModel();
                if (UpdateType.equals("mode")) {
                    ret = switchModel.updateAllSwitchMode(rentlySwitch.getId(), params[0]);
                } else if (UpdateType.equals("power")) {
                    ret = switchModel.updateDimmableSwitchPower(rentlySwitch.getId(), params[0]);
                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
            return ret;

        }

        @Override
        protected void onPostExecute(Boolean updateStatus) {
            super.onPostExecute(updateStatus);

            // Only the main progress bar is hidden here; a task's own bar stays visible until the
            // countdown ends or a power update arrives.
            if (myProgressBar == null) {
                progressBar.setVisibility(View.GONE);
            }
            // On success the redraw is delayed by progressTiomeout with no work on each tick,
            // giving the device time to report its new state.
            if (updateStatus && getActivity() != null) {
                new CountDownTimer(progressTiomeout, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (myProgressBar != null) {
                            myProgressBar.setVisibility(View.INVISIBLE);
                        }
                        if (UpdateType.equals("mode")) {
                            displaySwitchMode();
                        } else if (UpdateType.equals("power")) {
                            displaySwitchPower();
                        }
                    }
                }.start();
            } else {
                // Failure, or a fragment no longer attached, hides the task's own bar and shows an
                // error message.
                if (myProgressBar != null) {
                    myProgressBar.setVisibility(View.INVISIBLE);
                }
                Utility.showMsgOnUiThread(getActivity(), "Status updated Error !..");
            }


        }
    }

}
