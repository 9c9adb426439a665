/*
 * Shows a settings screen where the user turns push, email, lock, sensor, geofence, scene and
 * developer-log options on and off. Some choices are kept only in shared preferences, and others
 * are sent to the server through NotificationPreferenceModel on parallel AsyncTasks. Each row is a
 * clickable layout whose switch is made non-clickable, so a tap reaches onClick, which flips the
 * switch first and then stores or sends the new value. Server-backed tasks share progressCount, so
 * the progress bar hides only after the last one finishes. A failed update flips its switch back
 * in the task's onPostExecute, and a swipe refresh reloads the server values.
 */
package rocks.keyless.app.android.mainView;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.ListDialogFragment;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.database.LogTable;
import rocks.keyless.app.android.location.geofence.GeofenceActivity;
import rocks.keyless.app.android.location.geofence.GeofenceService;
import rocks.keyless.app.android.location.geofence.GeofenceUtility;
import rocks.keyless.app.android.model.NotificationPreferenceModel;
import rocks.keyless.app.android.model.response.APIResponse;

/**
 * Acts as the click listener for the setting rows, the checked-change listener for the scene and
 * geofence alert switches, and the refresh listener. The permission callbacks, requestForLocation
 * and the geofenceUtility field are inherited from GeofenceActivity.
 */
public class NotificationSettings extends GeofenceActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    DrawerLayout drawerLayout;
    SharedPreferences sharedPreferences;
    RelativeLayout relativeLayoutGeofence, relativeLayoutEmail, relativeLayoutScene, relativeLayoutGeofenceAlert,
            rLayoutLockNotifySettings, relativeLayoutContactSensor;
    LinearLayout linearLayoutGeofenceSwitch, linearLayoutPushNotifySwitch, linearLayoutEmailSwitch, lLayoutLockSettings,linearLayoutContactSensor,
            linearLayoutScene;
    Switch geofenceSwitch, myPushNotifySwitch;
    Switch myEmailNotifySwitch;
    Switch geofenceSwitchAlert, lockNotifySettingSwitch, switchScene;
    ListView list;
    ProgressBar progress_bar;
    NetworkRequests networkRequests = new NetworkRequests();
    private LinearLayout linearLayoutNotificationSetting;
    /**
     * Counts the server tasks now showing the progress bar. showProgress adds one, hideProgress
     * removes one, and the bar is hidden once the count reaches zero or less.
     */
    int progressCount;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the push confirmation popup returned by Utility.showPopupWindow, so that both of its
     * buttons can dismiss it through this field.
     */
    PopupWindow alertDialog = null;
    /**
     * Set when turning push off also turns email off. The email update's onPostExecute then shows
     * a one-time popup and clears the flag.
     */
    boolean pushDepndsFlag = false;
    private RelativeLayout relativeLayoutRoot, relativeLayoutLog,relativeLayoutRadius;
    private Switch switchLog;
    /**
     * Holds state for the developer-mode tap counter. tapDuration is the time in milliseconds of
     * the previous counted tap, with zero meaning no run is in progress. tapCount is the number of
     * taps in the current run, maxTapCount is the number needed, and tapFrequency is the longest
     * gap in milliseconds that still continues a run.
     */
    private  long tapDuration = 0;
    private  int tapCount = 0;
    private  int maxTapCount = 10;
    private  long tapFrequency = 500;
    private Snackbar snackbar;
    private TextView textViewRadius;
    private LinearLayout linearLayoutStaffCodes,linearLayoutReservationCodes,linearLayoutBattery,linearLayoutOnlineOffline
    ,linearLayoutLeakageSensor,linearLayoutSmokeDetector,linearLayoutMonitoringAlarm;

    private Switch switchStaffCodes,switchReservationCodes,switchBattery,switchOnlineOffline;
    Switch switchLeakageSensor,switchContactSensor,switchSmokeDetector,switchMonitoringAlarm;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_preferance);
        initLayout();
        // Rows stay disabled until GetNotificationPrefs has applied the server values, so a tap
        // cannot send a change that starts from the default unchecked switches.
        disableAllClick();
        // Creates one snackbar anchored at the root layout; the developer tap counter only changes
        // its text and shows or dismisses it.
        snackbar = Snackbar.make(relativeLayoutRoot, "", Snackbar.LENGTH_SHORT);

        // Push and geofence states come only from local preferences. These two switches have no
        // checked-change listener, so setting them here neither stores nor sends anything.
        boolean isPushNotifyEnabled = RentlySharedPreference.getPushNotificationStatus(sharedPreferences);
        myPushNotifySwitch.setChecked(isPushNotifyEnabled);

        boolean isGeofenceEnabled = RentlySharedPreference.getGeofenceSettingStatus(sharedPreferences);
        geofenceSwitch.setChecked(isGeofenceEnabled);

        // The saved value is applied before the listener is attached, so restoring it does not
        // write it back or call Dashboard.broadcastSceneRemoved.
        switchScene.setChecked(RentlySharedPreference.isSceneEnabled(sharedPreferences));
        switchScene.setOnCheckedChangeListener(this);
        geofenceSwitchAlert.setChecked(RentlySharedPreference.getGeofenceAlertStatus(sharedPreferences));
        geofenceSwitchAlert.setOnCheckedChangeListener(this);

        updateNotificationAlertVisibility();
        // Agents never see the geofence, lock, scene, geofence alert or contact sensor rows. Other
        // users see all of them except the geofence alert row, which is hidden outside staging.
        if (RentlySharedPreference.isAgent(sharedPreferences)) {
            Utility.setVisibility(View.GONE, relativeLayoutGeofence, rLayoutLockNotifySettings, relativeLayoutScene, relativeLayoutGeofenceAlert, relativeLayoutContactSensor);
        } else {
            Utility.setVisibility(View.VISIBLE, relativeLayoutGeofence, rLayoutLockNotifySettings, relativeLayoutScene, relativeLayoutGeofenceAlert, relativeLayoutContactSensor);
            if(!RentlySharedPreference.isStaging(sharedPreferences)) {
                Utility.setVisibility(View.GONE, relativeLayoutGeofenceAlert);
            }
        }

        // Calls the inherited location request only for non-agents, who are the only users shown
        // the geofence row.
        if (!RentlySharedPreference.isAgent(sharedPreferences)) {
            requestForLocation();
        }

        setLogVisisibility();
        // The server fetch starts after the local state has been applied, so server answers
        // overwrite only the switches they cover.
        getPreferencesFromServer();

        displayRadiusData();
    }

    /**
     * Reads the developer log flag, syncs switchLog to it, and shows the log and geofence radius
     * rows only when the flag is on. Calling setChecked with the value the switch already has does
     * not fire its listener, so calling this method from that listener does not loop.
     */
    private void setLogVisisibility() {
        boolean logStatus = RentlySharedPreference.getActivityLogStatus(sharedPreferences);
        switchLog.setChecked(logStatus);
        if (logStatus) {
            relativeLayoutLog.setVisibility(View.VISIBLE);
            relativeLayoutRadius.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutLog.setVisibility(View.GONE);
            relativeLayoutRadius.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the email and alert preference fetch for every user, and also the lock and contact
     * sensor fetches for occupants, all in parallel. Without a network only a message is shown,
     * and the switches keep their current values.
     */
    private void getPreferencesFromServer() {
        if (NetworkUtility.isNetworkAvailable(this)) {
            AsyncTaskCompat.executeParallel(new GetNotificationPrefs());
            if (RentlySharedPreference.isOccupant(sharedPreferences)) {
                AsyncTaskCompat.executeParallel(new LockSettingsAsynctask("GET"));
                AsyncTaskCompat.executeParallel(new NotifyMonitoringTask("GET"));
            }
        }else{
            Utility.showMessage("Please check internet connection", this);
        }
    }

    /**
     * Disables the same twelve setting rows that enableAllClick re-enables. The scene row is in
     * neither list.
     */
    private void disableAllClick() {
        linearLayoutGeofenceSwitch.setEnabled(false);
        linearLayoutPushNotifySwitch.setEnabled(false);
        linearLayoutEmailSwitch.setEnabled(false);
        lLayoutLockSettings.setEnabled(false);
        linearLayoutStaffCodes.setEnabled(false);
        linearLayoutReservationCodes.setEnabled(false);
        linearLayoutBattery.setEnabled(false);
        linearLayoutOnlineOffline.setEnabled(false);
        linearLayoutLeakageSensor.setEnabled(false);
        linearLayoutSmokeDetector.setEnabled(false);
        linearLayoutMonitoringAlarm.setEnabled(false);
        linearLayoutContactSensor.setEnabled(false);
    }

    private void enableAllClick() {
        linearLayoutGeofenceSwitch.setEnabled(true);
        linearLayoutPushNotifySwitch.setEnabled(true);
        linearLayoutEmailSwitch.setEnabled(true);
        lLayoutLockSettings.setEnabled(true);
        linearLayoutStaffCodes.setEnabled(true);
        linearLayoutReservationCodes.setEnabled(true);
        linearLayoutBattery.setEnabled(true);
        linearLayoutOnlineOffline.setEnabled(true);
        linearLayoutLeakageSensor.setEnabled(true);
        linearLayoutSmokeDetector.setEnabled(true);
        linearLayoutMonitoringAlarm.setEnabled(true);
        linearLayoutContactSensor.setEnabled(true);
    }


    /**
     * Sends one preference JSON string to the server for a switch that onClick has already
     * flipped, and flips the switch back if the server reports failure.
     */
    private class UpdateNotificationPreference extends AsyncTask<String, Void, APIResponse> {
        private Switch prefSwitch;

        UpdateNotificationPreference(Switch prefSwitch) {
            this.prefSwitch = prefSwitch;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(APIResponse data) {
            super.onPostExecute(data);
            try {
                hideProgress();
                // Only a non-null response whose status is false undoes the toggle. For example,
                // an email switch turned on by a tap goes back to off when that update fails.
                if (data != null && !data.getStatus()) {
                    prefSwitch.setChecked(!prefSwitch.isChecked());
                }

                // The "email disabled" popup belongs to the push confirmation flow. It appears
                // once, and only for non-agents, after the email update started there returns.
                if (prefSwitch.equals(myEmailNotifySwitch)) {
                    if (pushDepndsFlag && NotificationSettings.this != null && NotificationSettings.this instanceof Activity) {
                        if (!RentlySharedPreference.isAgent(sharedPreferences)) {
                            Utility.showPopupWindow(NotificationSettings.this, "Email notification disabled!!!");
                        }
                        pushDepndsFlag = false;
                    }
                }

            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }

        /**
         * params[0] is the JSON string built by a NotificationPreferenceModel helper. Any
         * exception is logged and produces a null response.
         */
        @Override
        protected APIResponse doInBackground(String... params) {
            APIResponse response = null;
            try {
                NotificationPreferenceModel model = new NotificationPreferenceModel();
                response = model.updateNotifyPreference(params[0]);
            } catch (Exception e) {
                LogCat.e("NotificationSettings", "UpdateNotificationPreference doInBackground", e);
            }
            return response;
        }
    }

    /**
     * Loads the email and alert preferences, and keeps every row disabled until the answer has
     * been applied to the switches.
     */
    private class GetNotificationPrefs extends AsyncTask<String, Void, APIResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            disableAllClick();
        }

        @Override
        protected void onPostExecute(APIResponse data) {
            super.onPostExecute(data);
            hideProgress();
            // The response data is cast to JSONObject; onGetPreference treats a null object as all
            // settings off.
            onGetPreference((JSONObject) data.getResponseData());
            enableAllClick();
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            NotificationPreferenceModel model = new NotificationPreferenceModel();
            return model.getEmailPreference();
        }

        /**
         * Every listed key defaults to false and is read with Utility.getParsedJsonBool only when
         * the object exists. These switches have no checked-change listener, so setting them does
         * not send the values back to the server.
         */
        void onGetPreference(JSONObject notifyJsonObject) {
            boolean emailAlert = false;
            boolean battery = false,reservationCodes=false,onlineOffline=false,staffUnlocks=false
                    ,leakage_sensors=false,smoke_detectors=false,monitoring_alarm=false;
            if (notifyJsonObject != null) {
                emailAlert = Utility.getParsedJsonBool(notifyJsonObject, "email_alert");
                battery = Utility.getParsedJsonBool(notifyJsonObject, "battery");
                leakage_sensors = Utility.getParsedJsonBool(notifyJsonObject, "leakage_sensors");
                smoke_detectors = Utility.getParsedJsonBool(notifyJsonObject, "smoke_detectors");
                monitoring_alarm = Utility.getParsedJsonBool(notifyJsonObject, "monitoring_alarm");
                reservationCodes = Utility.getParsedJsonBool(notifyJsonObject, "reservation_codes");
                onlineOffline = Utility.getParsedJsonBool(notifyJsonObject, "online_offline");
                staffUnlocks = Utility.getParsedJsonBool(notifyJsonObject, "staff_unlocks");

            }
            myEmailNotifySwitch.setChecked(emailAlert);
            switchBattery.setChecked(battery);
            switchReservationCodes.setChecked(reservationCodes);
            switchOnlineOffline.setChecked(onlineOffline);
            switchStaffCodes.setChecked(staffUnlocks);
            switchLeakageSensor.setChecked(leakage_sensors);
            switchSmokeDetector.setChecked(smoke_detectors);
            switchMonitoringAlarm.setChecked(monitoring_alarm);

        }
    }

    /**
     * Finds every view, routes row taps to this activity's onClick, and wires the radius,
     * hidden-tap, log row and log switch handlers. It must run before any other method that uses
     * these fields, which is why onCreate calls it first.
     */
    private void initLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        list = (ListView) findViewById(R.id.list);
        sharedPreferences = RentlySharedPreference.getInstance(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_lay);

        relativeLayoutGeofence = (RelativeLayout) findViewById(R.id.relativeLayoutGeofence);
        relativeLayoutGeofenceAlert = (RelativeLayout) findViewById(R.id.relativeLayoutGeofenceAlert);

        rLayoutLockNotifySettings = (RelativeLayout) findViewById(R.id.rLayoutLockSettings);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        relativeLayoutEmail = (RelativeLayout) findViewById(R.id.relativeLayoutEmail);
        myEmailNotifySwitch = ((Switch) findViewById(R.id.emailSwitch));
        myPushNotifySwitch = ((Switch) findViewById(R.id.pushNotifySwitch));
        geofenceSwitch = ((Switch) findViewById(R.id.geofenceSwitch));
        lockNotifySettingSwitch = ((Switch) findViewById(R.id.lockNotifySettingSwitch));
        geofenceSwitchAlert = ((Switch) findViewById(R.id.geofenceSwitchAlert));
        linearLayoutNotificationSetting = (LinearLayout) findViewById(R.id.linearLayoutNotificationSetting);
        linearLayoutGeofenceSwitch = (LinearLayout) findViewById(R.id.linearLayoutGeofenceSwitch);
        linearLayoutPushNotifySwitch = (LinearLayout) findViewById(R.id.linearLayoutPushNotifySwitch);
        linearLayoutEmailSwitch = (LinearLayout) findViewById(R.id.linearLayoutEmailSwitch);
        lLayoutLockSettings = (LinearLayout) findViewById(R.id.lLayoutLockSettings);
        relativeLayoutScene = (RelativeLayout) findViewById(R.id.relativeLayoutScene);
        switchScene = (Switch) findViewById(R.id.switchScene);
        linearLayoutScene = (LinearLayout) findViewById(R.id.linearLayoutScene);
        linearLayoutStaffCodes = (LinearLayout) findViewById(R.id.linearLayoutStaffCodes);
        linearLayoutReservationCodes = (LinearLayout) findViewById(R.id.linearLayoutReservationCodes);
        linearLayoutBattery = (LinearLayout) findViewById(R.id.linearLayoutBattery);
        linearLayoutOnlineOffline = (LinearLayout) findViewById(R.id.linearLayoutOnlineOffline);

        switchStaffCodes = (Switch) findViewById(R.id.switchStaffCodes);
        switchReservationCodes = (Switch) findViewById(R.id.switchReservationCodes);
        switchBattery = (Switch) findViewById(R.id.switchBattery);
        switchOnlineOffline = (Switch) findViewById(R.id.switchOnlineOffline);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        linearLayoutGeofenceSwitch.setOnClickListener(this);
        linearLayoutPushNotifySwitch.setOnClickListener(this);
        linearLayoutEmailSwitch.setOnClickListener(this);
        lLayoutLockSettings.setOnClickListener(this);
        linearLayoutStaffCodes.setOnClickListener(this);
        linearLayoutReservationCodes.setOnClickListener(this);
        linearLayoutBattery.setOnClickListener(this);
        linearLayoutOnlineOffline.setOnClickListener(this);

        // The switches do not take taps themselves. Each tap lands on the parent row and goes
        // through onClick, which flips the switch in code.
        geofenceSwitch.setClickable(false);
        myPushNotifySwitch.setClickable(false);
        myEmailNotifySwitch.setClickable(false);
        lockNotifySettingSwitch.setClickable(false);
        switchStaffCodes.setClickable(false);
        switchReservationCodes.setClickable(false);
        switchBattery.setClickable(false);
        switchOnlineOffline.setClickable(false);
        progressCount = 0;
        swipeRefreshLayout.setOnRefreshListener(this);
        relativeLayoutRoot = (RelativeLayout) findViewById(R.id.relativeLayoutRoot);
        relativeLayoutLog = (RelativeLayout) findViewById(R.id.relativeLayoutLog);
        switchLog = (Switch) findViewById(R.id.switchLog);
        // The switch is checked before its listener is attached below, so the initial value does
        // not trigger the listener or its log deletion.
        switchLog.setChecked(RentlySharedPreference.getActivityLogStatus(sharedPreferences));

        relativeLayoutRadius = (RelativeLayout) findViewById(R.id.relativeLayoutRadius);
        textViewRadius = (TextView)findViewById(R.id.textViewRadius);

        linearLayoutLeakageSensor = (LinearLayout) findViewById(R.id.linearLayoutLeakageSensor);
        linearLayoutSmokeDetector = (LinearLayout) findViewById(R.id.linearLayoutSmokeDetector);
        linearLayoutMonitoringAlarm = (LinearLayout) findViewById(R.id.linearLayoutMonitoringAlarm);
        linearLayoutLeakageSensor.setOnClickListener(this);
        linearLayoutSmokeDetector.setOnClickListener(this);
        linearLayoutMonitoringAlarm.setOnClickListener(this);
        switchLeakageSensor = (Switch) findViewById(R.id.switchLeakageSensor);
        switchSmokeDetector = (Switch) findViewById(R.id.switchSmokeDetector);
        switchMonitoringAlarm = (Switch) findViewById(R.id.switchMonitoringAlarm);
        switchContactSensor = (Switch) findViewById(R.id.switchContactSensor);

        linearLayoutContactSensor=(LinearLayout) findViewById(R.id.linearLayoutContactSensor);
        relativeLayoutContactSensor=(RelativeLayout)findViewById(R.id.relativeLayoutContactSensor);
        linearLayoutContactSensor.setOnClickListener(this);

        // The radius row opens the fixed radius picker; the row is visible only while developer
        // logging is on.
        relativeLayoutRadius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRadiusPicker();
            }
        });

        // Tapping the email row quickly enough turns on developer logging. Each tap within
        // tapFrequency of the previous one extends the run, and a slower tap resets the count to
        // zero without counting itself.
        relativeLayoutEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long millisec = Calendar.getInstance().getTimeInMillis();
                if (tapDuration == 0) {
                    tapDuration = millisec;
                    tapCount++;
                } else if (millisec - tapDuration < tapFrequency) {
                    tapDuration = millisec;
                    tapCount++;
                } else {
                    tapDuration = 0;
                    tapCount = 0;
                }

                // On the tenth tap the run resets, the log flag is stored, and the log and radius
                // rows appear. From the sixth through the ninth tap a countdown is shown; for
                // example, the sixth tap shows maxTapCount - tapCount = 10 - 6 = 4.
                if (tapCount == maxTapCount) {
                    tapDuration = 0;
                    tapCount = 0;

                    RentlySharedPreference.setActivityLogStatus(sharedPreferences, true);
                    setLogVisisibility();
                    if (snackbar.isShown()) snackbar.dismiss();
                } else if (tapCount > maxTapCount - 5) {
                    String msg = String.format(Locale.ENGLISH, "You are %d step ahead to become a developer", maxTapCount - tapCount);
                    snackbar.setText(msg);
                    if (!snackbar.isShown()) snackbar.show();
                }
            }
        });

        relativeLayoutLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NotificationSettings.this, LogActivity.class));
            }
        });
        // Turning the log switch off also hides the log and radius rows and deletes every row of
        // LogTable, because a null selection matches all rows.
        switchLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RentlySharedPreference.setActivityLogStatus(sharedPreferences, isChecked);
                setLogVisisibility();
                if (!isChecked) {
                    getContentResolver().delete(LogTable.CONTENT_URI, null, null);
                }
            }
        });
    }

    /**
     * Shows the stored geofence radius as a plain integer.
     */
    private void displayRadiusData() {
        int radius = RentlySharedPreference.getGeofenceRadius(sharedPreferences);
        textViewRadius.setText(Integer.toString(radius));
    }

    /**
     * Offers five fixed radii from 100 to 500. The chosen string is parsed to an int, stored and
     * shown, and then GeofenceService is restarted after the new value is saved.
     */
    private void showRadiusPicker() {
        final ArrayList<String> integerArrayList = new ArrayList<>();
        integerArrayList.add("100");
        integerArrayList.add("200");
        integerArrayList.add("300");
        integerArrayList.add("400");
        integerArrayList.add("500");

        ListDialogFragment dialogFragment = ListDialogFragment.newInstance("Geofence Radius", integerArrayList, new ListDialogFragment.OnClickListener() {
            @Override
            public void onItemClick(int position) {
                RentlySharedPreference.setGeofenceRadius(sharedPreferences, Integer.valueOf(integerArrayList.get(position)));
                displayRadiusData();
                GeofenceService.restart(NotificationSettings.this);
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "RadiusChooser");
    }

    /**
     * Turns the geofence setting on and stores it; onGeofenceClicked stored it as off while
     * permission was missing. It warns if GPS is off, and then the parent handling runs.
     */
    @Override
    public void onPermissionGranted(String permission) {
        geofenceSwitch.setChecked(true);
        RentlySharedPreference.setGeofenceSettingStatus(sharedPreferences, true);
        if (!Utility.isGpsEnabled(this)) {
            Utility.showMessage("Please turn on the location to enable geofence", this);
        }
        super.onPermissionGranted(permission);
    }

    @Override
    public void onPermissionDenied(String permission) {
        super.onPermissionDenied(permission);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action bar title is set again on every resume, not only once in onCreate.
        getSupportActionBar().setTitle("Settings");
    }

    /**
     * Flips the switch; each setChecked call still notifies any checked-change listener attached
     * to that switch.
     */
    private void toggleChecked(Switch swch) {
        if (swch.isChecked()) {
            swch.setChecked(false);
        } else {
            swch.setChecked(true);
        }
    }

    /**
     * When turning on, the new state is stored first, then the switch is cleared and checked again
     * only once permission is confirmed. Geofencing starts only with GPS on and the
     * isGeofenceEnabled flag false, using geofenceUtility when it exists and the service
     * otherwise. Without permission, the setting is stored as off and permission is requested.
     * When turning off, geofencing is stopped only if isGeofenceEnabled is true.
     */
    private void onGeofenceClicked() {
        try {
            toggleChecked(geofenceSwitch);
            boolean bStatus = geofenceSwitch.isChecked();
            RentlySharedPreference.setGeofenceSettingStatus(sharedPreferences, bStatus);
            if (bStatus) {
                geofenceSwitch.setChecked(false);
                if (GeofenceUtility.isLocationPermissionGranted(this)) {
                    geofenceSwitch.setChecked(true);
                    if (Utility.isGpsEnabled(this)) {
                        if (!RentlySharedPreference.isGeofenceEnabled(sharedPreferences)) {
                            if (geofenceUtility != null) {
                                geofenceUtility.startGeofence();
                            } else GeofenceService.start(this);
                        }
                    } else {
                        Utility.showMessage("Please turn on the location to enable geofence", this);
                    }
                } else {
                    RentlySharedPreference.setGeofenceSettingStatus(sharedPreferences, false);
                    requestForLocation();
                }
            } else {
                if (RentlySharedPreference.isGeofenceEnabled(sharedPreferences)) {
                    if (geofenceUtility != null) {
                        geofenceUtility.stopGeofence();
                    } else GeofenceService.stop(this);
                }
            }

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Sends email alerts to the server with the new switch state; UpdateNotificationPreference
     * flips the switch back if the update fails.
     */
    private void onEmailClicked() {
        toggleChecked(myEmailNotifySwitch);
        updatePreference(myEmailNotifySwitch, NotificationPreferenceModel.getEmailPrefsJSon(myEmailNotifySwitch.isChecked()));
    }

    /**
     * Sends the lock setting to the server as a PUT with the new switch state;
     * LockSettingsAsynctask keeps the row disabled until it returns.
     */
    private void onLockNotificationClicked() {
        toggleChecked(lockNotifySettingSwitch);
        boolean myLockNotificationCheck = lockNotifySettingSwitch.isChecked();
        if (networkRequests.checkNetworkConnectivity(this))
            AsyncTaskCompat.executeParallel(new LockSettingsAsynctask("PUT"), myLockNotificationCheck);
        else {
            Utility.showMessage("Please check internet connection", this);
        }
    }

    /**
     * The switch is flipped to read the wanted state and then set back, so it shows the old state
     * until the user confirms. For example, with push on, isChecked becomes false, the switch
     * returns to on, and the text asks whether to disable. Push state is kept only in shared
     * preferences.
     */
    private void onPushNotificationClicked() {
        toggleChecked(myPushNotifySwitch);
        final boolean isChecked = myPushNotifySwitch.isChecked();
        myPushNotifySwitch.setChecked(!isChecked);
        final boolean isPushNotify = myPushNotifySwitch.isChecked();
        String text = "Do you want to ";
        text += isPushNotify ? "disable " : "enable ";
        text += "push notification?";
        alertDialog = Utility.showPopupWindow(this, text, "Yes", "No", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning push off also turns email off on the server; pushDepndsFlag makes the
                // email task show a notice when it returns.
                if (myEmailNotifySwitch.isChecked() && !isChecked) {
                    pushDepndsFlag = true;
                    myEmailNotifySwitch.setChecked(false);
                    updatePreference(myEmailNotifySwitch, NotificationPreferenceModel.getEmailPrefsJSon(false));
                }

                myPushNotifySwitch.setChecked(isChecked);
                RentlySharedPreference.setPushNotificationStatus(sharedPreferences, isChecked);
                alertDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing "No" leaves both the switch and the stored value unchanged.
                alertDialog.dismiss();
            }
        });


    }

    /**
     * Starts an update task for the given switch with the JSON string, or only shows a message
     * when there is no connection.
     */
    void updatePreference(Switch prefSwitch, String data) {
        if (networkRequests.checkNetworkConnectivity(this))
            AsyncTaskCompat.executeParallel(new UpdateNotificationPreference(prefSwitch), data);
        else {
            Utility.showMessage("Please check internet connection", this);
        }
    }

    /**
     * Maps each row's id to its handler. Ids not listed here, such as the scene row, do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linearLayoutEmailSwitch) {
            onEmailClicked();
        } else if (v.getId() == R.id.linearLayoutPushNotifySwitch) {
            onPushNotificationClicked();
        } else if (v.getId() == R.id.linearLayoutGeofenceSwitch) {
            onGeofenceClicked();
        } else if (v.getId() == R.id.lLayoutLockSettings) {
            onLockNotificationClicked();
        } else if (v.getId() == R.id.linearLayoutStaffCodes) {
            onStaffCodeClicked();
        } else if (v.getId() == R.id.linearLayoutReservationCodes) {
            onReservationCodeClicked();
        } else if (v.getId() == R.id.linearLayoutBattery) {
            onBatteryClicked();
        } else if (v.getId() == R.id.linearLayoutOnlineOffline) {
            onOnlineOfflineClicked();
        }else if (v.getId() == R.id.linearLayoutLeakageSensor) {
            onLeakageSensorClicked();
        }else if (v.getId() == R.id.linearLayoutSmokeDetector) {
            onSmokeDetectorClicked();
        }else if (v.getId() == R.id.linearLayoutMonitoringAlarm) {
            onMonitoringAlarmClicked();
        }else if (v.getId() == R.id.linearLayoutContactSensor) {
            onContactSensorClicked();
        }
    }

    /**
     * Contact sensor alerts go through NotifyMonitoringTask as a PUT of the new state; on failure
     * it shows the server message and flips the switch back. Connectivity here is checked with
     * NetworkUtility rather than networkRequests.
     */
    private void onContactSensorClicked(){
        toggleChecked(switchContactSensor);
        if (NetworkUtility.isNetworkAvailable(this)) {
            AsyncTaskCompat.executeParallel(new NotifyMonitoringTask("PUT"),switchContactSensor.isChecked());
        }
        else {
            Utility.showMessage("Please check internet connection", this);
        }
    }
    /**
     * Each sensor or alert handler below sends the current email state together with the new value
     * of its own switch, through the matching NotificationPreferenceModel builder.
     */
    private void onLeakageSensorClicked() {
        toggleChecked(switchLeakageSensor);
        updatePreference(switchLeakageSensor,NotificationPreferenceModel.getLeakageSensorPrefsJSon(myEmailNotifySwitch.isChecked(),switchLeakageSensor.isChecked()));
    }
    private void onSmokeDetectorClicked() {
        toggleChecked(switchSmokeDetector);
        updatePreference(switchSmokeDetector,NotificationPreferenceModel.getSmokeDetectorPrefsJSon(myEmailNotifySwitch.isChecked(),switchSmokeDetector.isChecked()));
    }
    private void onMonitoringAlarmClicked() {
        toggleChecked(switchMonitoringAlarm);
        updatePreference(switchMonitoringAlarm,NotificationPreferenceModel.getMonitoringAlarmPrefsJSon(myEmailNotifySwitch.isChecked(),switchMonitoringAlarm.isChecked()));
    }
    private void onStaffCodeClicked() {
        toggleChecked(switchStaffCodes);
        updatePreference(switchStaffCodes,NotificationPreferenceModel.getStaffUnlocksPrefsJSon(myEmailNotifySwitch.isChecked(),switchStaffCodes.isChecked()));
    }

    private void onReservationCodeClicked() {
        toggleChecked(switchReservationCodes);
        updatePreference(switchReservationCodes,NotificationPreferenceModel.getReservationCodesPrefsJSon(myEmailNotifySwitch.isChecked(),switchReservationCodes.isChecked()));
    }
    private void onBatteryClicked() {
        toggleChecked(switchBattery);
        updatePreference(switchBattery,NotificationPreferenceModel.getBatteryPrefsJSon(myEmailNotifySwitch.isChecked(),switchBattery.isChecked()));
    }
    private void onOnlineOfflineClicked() {
        toggleChecked(switchOnlineOffline);
        updatePreference(switchOnlineOffline,NotificationPreferenceModel.getOnlineOfflinePrefsJSon(myEmailNotifySwitch.isChecked(),switchOnlineOffline.isChecked()));
    }


    /**
     * Only the scene and geofence alert switches register this listener. Both values are stored
     * locally, and a scene change is also broadcast through Dashboard.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchScene:
                RentlySharedPreference.setSceneEnableStatus(sharedPreferences, isChecked);
                Dashboard.broadcastSceneRemoved(this);
                break;
            case R.id.geofenceSwitchAlert:
                RentlySharedPreference.setGeofenceAlertStatus(sharedPreferences, isChecked);
                break;

        }
    }

    /**
     * Shows the bar and counts one more running task. A negative count is first raised back to
     * zero, so extra hide calls cannot leave the count too low.
     */
    private void showProgress() {
        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
            if (progressCount < 0) progressCount = 0;
            progressCount++;
        }
    }

    /**
     * Counts one task as finished and hides the bar only when none remain. For example, the email
     * GET and monitoring GET raise the count to 2; the first to finish leaves 1 with the bar
     * visible, and the second brings it to 0 and hides the bar.
     */
    private void hideProgress() {
        if (progress_bar != null) {
            progressCount--;
            if (progressCount <= 0)
                progress_bar.setVisibility(View.GONE);
        }

    }

    /**
     * The swipe spinner stops at once, and the progress bar shows the reload instead.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        getPreferencesFromServer();
    }

    /**
     * The notification setting block is shown to agents and hidden from everyone else.
     */
    private void updateNotificationAlertVisibility() {
        if (RentlySharedPreference.isAgent(sharedPreferences)) {
            linearLayoutNotificationSetting.setVisibility(View.VISIBLE);
        } else {
            linearLayoutNotificationSetting.setVisibility(View.GONE);
        }
    }


    /**
     * Reads or writes the lock notification setting depending on requestType, "GET" or "PUT",
     * passed to the constructor. A PUT also needs the new Boolean as its first parameter.
     */
    private class LockSettingsAsynctask extends AsyncTask<Boolean, Void, APIResponse> {

        String requestType = "GET";

        LockSettingsAsynctask(String RequestType) {
            requestType = RequestType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The lock row is disabled for the whole request. Only a PUT counts toward the
            // progress bar, which is why only the PUT branch calls hideProgress.
            if (lLayoutLockSettings != null)
                lLayoutLockSettings.setEnabled(false);
            if (requestType.equals("PUT"))
                showProgress();
        }

        @Override
        protected APIResponse doInBackground(Boolean... params) {

            NotificationPreferenceModel notificationModel = new NotificationPreferenceModel();
            APIResponse lockNotifyResp = new APIResponse();
            // A request type other than GET or PUT returns the empty APIResponse created above.
            if (requestType.equals("GET")) {
                lockNotifyResp = notificationModel.getLockNotifyPreference();

            } else if (requestType.equals("PUT")) {
                lockNotifyResp = notificationModel.updateLockNotifyPreference(params[0]);

            }

            return lockNotifyResp;
        }

        @Override
        protected void onPostExecute(APIResponse apiResponse) {
            super.onPostExecute(apiResponse);
            try {
                if (lLayoutLockSettings != null)
                    lLayoutLockSettings.setEnabled(true);
                // A PUT result is only logged. A GET sets the switch from the Boolean in the
                // response data when that data is present.
                if (requestType.equals("PUT")) {
                    hideProgress();
                    if (apiResponse != null) {
                        LogCat.d("NotificationSettings", "Lock Settings API respose: " + apiResponse.getMessage());
                    }
                } else if (requestType.equals("GET")) {
                    if (apiResponse != null && apiResponse.getResponseData() != null) {
                        lockNotifySettingSwitch.setChecked((Boolean) apiResponse.getResponseData());
                    }

                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
    }

    /**
     * Reads or updates the contact sensor alert setting. Unlike the lock task, both request types
     * count toward the progress bar.
     */
    private class NotifyMonitoringTask extends AsyncTask<Boolean, Void, APIResponse> {

        String requestType = "GET";

        NotifyMonitoringTask(String RequestType) {
            requestType = RequestType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected APIResponse doInBackground(Boolean... params) {

            NotificationPreferenceModel notificationModel = new NotificationPreferenceModel();
            APIResponse lockNotifyResp = new APIResponse();
            if (requestType.equals("GET")) {
                lockNotifyResp = notificationModel.getNotifyMonitoringPreference();

            } else if (requestType.equals("PUT")) {
                lockNotifyResp = notificationModel.updateNotifyMonitoringPreference(params[0]);

            }

            return lockNotifyResp;
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);
            hideProgress();
            // A GET sets the switch from the Boolean response data. A failed PUT shows the server
            // message and flips the switch back to undo the tap.
            if (requestType.equals("GET")) {
                if (response != null && response.getResponseData() != null) {
                    switchContactSensor.setChecked((Boolean) response.getResponseData());
                }
            }else{
                if(response != null && !response.getStatus()){
                    Utility.showMessage(response.getMessage(),NotificationSettings.this);
                    toggleChecked(switchContactSensor);
                }
            }

        }
    }
}
