/*
 * Main home screen that lists the hub's devices in a pull-to-refresh list, with an optional scene
 * strip as the list header, and keeps that list, the action bar menu and the MQTT connection in
 * step. onCreate builds the views, registers a local broadcast receiver and binds the adapter to
 * the hub held by Controller, or to a saved hub when Controller has none. The first onResume in
 * the process runs loadNewDevices, which clears the hub, (re)starts the MQTT service and fetches
 * device details. Later resumes start a NewWorker thread that waits on the static
 * deviceLoadCompleted flag instead. Device and connection changes arrive through onUpdateUI and
 * are redrawn through the handler, and scene changes arrive as local broadcasts that fetch the
 * scene list again. Static flags (active, loadDeviceFlag, deviceLoadCompleted, the hub status
 * task) are shared by every instance of the activity.
 */
package rocks.keyless.app.android.mainView;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import java.util.ArrayList;
import java.util.List;

import rocks.keyless.app.android.Gcm.MyGcmPushReceiver;
import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.Networking.NetworkingUrls;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.DashboardModel;
import rocks.keyless.app.android.model.DimmableSwitchModel;
import rocks.keyless.app.android.model.LockingModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.model.response.LoginResponse;
import rocks.keyless.app.android.mqtt.MqttConnector;
import rocks.keyless.app.android.mqtt.MqttService;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.Group;
import rocks.keyless.app.android.mqtt.iot.GroupController;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Scene;
import rocks.keyless.app.android.mqtt.iot.Security;
import rocks.keyless.app.android.mqtt.iot.Thermostat;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;
import rocks.keyless.app.android.service.RadiusUpdateIntentService;
import rocks.keyless.app.android.task.GetHubDeviceDetailsTask;
import rocks.keyless.app.android.task.GetSceneListTask;
import rocks.keyless.app.android.task.TriggerSceneTask;
import rocks.keyless.app.android.task.UpdateDeviceDetailsTask;
import rocks.keyless.app.android.task.UpdateDeviceIdTask;
import rocks.keyless.app.android.view.Adapter.DashboardAdapter;
import rocks.keyless.app.android.view.navigation.NavigationDrawerFragment;

/**
 * Acts as the listener for pull-to-refresh, bulk device mode changes, the scene dialog, hub and
 * device updates, scene list loading and scene triggering, so the tasks and views it starts report
 * back here.
 */
public class Dashboard extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, DeviceModeChangeListener, SceneSelectDialogFragment.OnSceneClickListener, UIUpdateListener, GetSceneListTask.OnSceneListUpdateListener, TriggerSceneTask.OnTriggerSceneListener {
    /**
     * Last result of the hub online check, stored by GetHubStatus.onPostExecute and read by
     * onPrepareOptionsMenu to choose the sync icon; false until the first check finishes.
     */
    static boolean active = false;
    /**
     * Notification badge menu item, captured in onCreateOptionsMenu and used by onResume and
     * handlePushNotification; it is null until the menu has been created.
     */
    public static MenuItem menuVal;
    private static boolean bPushReceived;
    /**
     * Static so that at most one hub status check runs at a time: getHubStatus cancels and drops
     * the previous task before starting a new one.
     */
    private static GetHubStatus getHubStatusTask = null;
    /**
     * Local broadcast actions sent by the static helpers below and handled by
     * localBroadcastReceiver, which onCreate registers for them.
     */
    private static String SCENE_UPDATE_ACTION = "SCENE_UPDATED", SCENE_REMOVED_ACTION = "SCENE_REMOVED";
    private static String DEVICE_RELOAD_ACTION = "RELOAD_DEVICE";
    /**
     * Set by onRefresh and cleared again by loadNewDevices and by onResume when a refresh spinner
     * is still showing.
     */
    public static boolean pullTORefreshFlag = false;
    /**
     * False only until the first onResume in the process; that resume does the full device load
     * and every later resume only waits for it through NewWorker.
     */
    public static boolean loadDeviceFlag = false;
    /**
     * Set true when the hub details task finishes or when loading stops for lack of network;
     * NewWorker polls it from its own thread.
     */
    public static boolean deviceLoadCompleted = false;
    public static int loadDeviceCount = 0;
    Toolbar app_tool;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progress_bar;
    ListView list_view;
    BaseAdapter baseAdapter;
    NetworkRequests networkRequests;
    SharedPreferences sharedPreferences;
    RelativeLayout rel_refresh;
    Menu menu;
    DrawerLayout drawerLayout;
    Handler handler;
    private String TAG = "DashboardTag";
    /**
     * Number of per-device update tasks still pending from one bulk mode change; the progress
     * dialog is dismissed when it falls to zero.
     */
    private int statusUpdateTaskCount = 0;
    private ProgressDialog progressDialog;
    private GetSceneListTask sceneListTask;
    private LinearLayout sceneLayout, linearLayoutAddScene;
    private FrameLayout frameLayoutScene;
    private ProgressBar progressBarScene;
    private SceneView sceneView;
    private Hub hub;
    /**
     * Read once in onCreate; agents get no scene header, and getSceneList skips them as well.
     */
    private boolean isAgent;
    /**
     * Most recent scene trigger task started from the scene dialog, cancelled before a new trigger
     * starts.
     */
    private TriggerSceneTask triggerSceneTask;

    /**
     * Lets other screens make this list redraw itself; the broadcast is only received while the
     * receiver is registered, from onCreate until onDestroy.
     */
    public static void reloadDeviceList(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(DEVICE_RELOAD_ACTION));
    }

    /**
     * Makes the dashboard fetch the scene list again, with the scene progress bar shown.
     */
    public static void broadcastSceneUpdate(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SCENE_UPDATE_ACTION));
    }

    /**
     * Makes the dashboard check the scene setting again, add or remove the scene header to match
     * it, and reload the scenes.
     */
    public static void broadcastSceneRemoved(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SCENE_REMOVED_ACTION));
    }

    public void enableScrolling() {
    }

    public void disableScrolling() {
    }

    /**
     * Connection code set by setMqttConnectionStatus and by "mqtt_status" updates: 0 disconnected,
     * 1 connected, 2 connecting. The menu logic asks MqttConnector directly and only logs this
     * value.
     */
    private int mqttConnectionStatus;
    private GetHubDeviceDetailsTask getHubDeviceDetailsTask;
    private UpdateDeviceIdTask updateDeviceIdTask = null;

    /**
     * Order matters here: the preferences and isAgent must be read before initView, because
     * initView uses them to decide whether to add the scene header. initView also runs before
     * setAdapter, so the header is in place before the adapter is attached. When the app version
     * is outdated, an update broadcast is sent instead and the list is left with no adapter and no
     * refresh listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogCat.e("ActivityStack", "onCreate()");
        super.onCreate(savedInstanceState);
        handler = new Handler();

        sharedPreferences = RentlySharedPreference.getInstance(this);
        isAgent = RentlySharedPreference.isAgent(sharedPreferences);


        setContentView(R.layout.activity_the_home_automation_gateway);
        initView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SCENE_UPDATE_ACTION);
        intentFilter.addAction(SCENE_REMOVED_ACTION);
        intentFilter.addAction(DEVICE_RELOAD_ACTION);
        intentFilter.addAction("pushNotification");
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver, intentFilter);
        // Fetches the base URL when it has not been set yet.
        if (NetworkingUrls.BASEURL == null) {
            NetworkingUrls.getBaseUrl();
        }
        try {
            if (Utility.isOutdatedVersion(this)) {
                sendBroadcast(new Intent(this, ApplicationUpdateReceiver.class).putExtra("url", RentlySharedPreference.getUrl(sharedPreferences)));
            } else {

                // Reuses the hub held by the Controller singleton. When it has none, the saved
                // copy is restored and registered with Controller, so other screens work on the
                // same object.
                hub = Controller.getInstance().getHub();
                if (hub == null) {
                    hub = Hub.getSavedHubObject(this);
                    Controller.getInstance().addHub(hub);
                }
                list_view.setVerticalScrollBarEnabled(false);
                // The adapter is given the hub's device list, so the list changes by altering the
                // hub and then calling notifyDataSetChanged.
                baseAdapter = new DashboardAdapter(this, hub.getAllDevices(), this);

                list_view.setAdapter(baseAdapter);

                swipeRefreshLayout.setOnRefreshListener(this);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        // Starts the radius update service on every create.
        RadiusUpdateIntentService.startActionRadiusUpdate(this);

    }

    /**
     * Rebuilds the scene strip: it clears it, hides or shows the frame by scene count, then adds
     * each of the hub's scenes. It does nothing when the scene header was never added, because
     * sceneView is then null.
     */
    private void displayScenes() {
        if (sceneView != null) {
            sceneView.clear();
            setSceneVisibility();
            try {
                for (Scene scene : hub.getAllScene()) {
                    sceneView.addItem(scene);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the agent flag again from preferences and cancels any earlier list task, so only the
     * newest result reaches onSceneListUpdated. Nothing is fetched while offline. showProgress
     * picks the constructor that drives the scene progress bar.
     */
    private void getSceneList(boolean showProgress) {
        if (!RentlySharedPreference.isAgent(sharedPreferences)) {
            Utility.cancelAsyncTask(sceneListTask);
            if (NetworkUtility.isNetworkAvailable(this)) {
                if (showProgress)
                    sceneListTask = new GetSceneListTask(progressBarScene, this);
                else
                    sceneListTask = new GetSceneListTask(this);
                AsyncTaskCompat.executeParallel(sceneListTask, new String[]{hub.getId()});
            }
        }

    }

    /**
     * Must run after setContentView, because it looks up views in that layout. It also resets the
     * MQTT code to 0 and prepares a non-cancelable dialog that updateDeviceStatus shows during
     * bulk changes.
     */
    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        networkRequests = new NetworkRequests();
        list_view = (ListView) findViewById(R.id.list_view);
        app_tool = (Toolbar) findViewById(R.id.app_tl);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_lay);
        rel_refresh = (RelativeLayout) findViewById(R.id.rel_refresh);
        setSupportActionBar(app_tool);
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.nav_drawer_id);
        drawerFragment.setUi(drawerLayout, app_tool);
        mqttConnectionStatus = 0;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        boolean bSceneEnabled = RentlySharedPreference.isSceneEnabled(sharedPreferences);

        // The scene header is added only for non-agents with scenes enabled, the same rule the
        // click listener and the scene-removed broadcast use.
        if (!isAgent && bSceneEnabled) {
            addSceneView();
        }
        addItemClickListener();
    }

    /**
     * Each click maps the list position to an adapter index before dispatching to
     * listViewClickDelegate.
     */
    private void addItemClickListener() {
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The scene header takes the first list position when shown
                if (!isAgent && RentlySharedPreference.isSceneEnabled(sharedPreferences)) {
                    // With the header shown, ListView counts it as position 0. A tap on the first
                    // device row comes in as position 1 and becomes adapter index 0.
                    position = position - 1;
                    listViewClickDelegate(position);
                } else {
                    listViewClickDelegate(position);
                }
            }
        });
    }

    /**
     * Inflates the scene header with list_view as its parent but not attached, so it gets list
     * layout params, and wires its clicks. A tap opens the scene dialog, a long press triggers the
     * scene at once using the tile's own progress bar, and the add tile opens a blank scene
     * editor. The header is then added to the list.
     */
    private void addSceneView() {
        sceneLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dashboard_scene, list_view, false);
        frameLayoutScene = (FrameLayout) sceneLayout.findViewById(R.id.frameLayoutScene);
        linearLayoutAddScene = (LinearLayout) sceneLayout.findViewById(R.id.linearLayoutAddScene);
        sceneView = (SceneView) sceneLayout.findViewById(R.id.sceneView);
        progressBarScene = (ProgressBar) sceneLayout.findViewById(R.id.progressBarScene);
        sceneView.setOnSceneItemClickListener(new SceneView.OnSceneItemClickListener() {
            @Override
            public void onItemClicked(String sceneId) {
                try {
                    // Scenes whose id is no longer in the hub are ignored.
                    if (hub.getScene(sceneId) != null) {
                        SceneSelectDialogFragment sceneSelectDialogFragment = SceneSelectDialogFragment.newInstance(hub.getScene(sceneId), Dashboard.this);
                        sceneSelectDialogFragment.show(getSupportFragmentManager(), "SceneSelectFragment");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClicked(String sceneId, ProgressBar progressBar) {
                onApplyScene(hub.getScene(sceneId), progressBar);
            }
        });
        linearLayoutAddScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editScene(null);
            }
        });
        list_view.addHeaderView(sceneLayout);
    }

    /**
     * Takes the header off the list and nulls every scene view reference. displayScenes,
     * loadNewDevices and the broadcast receiver test these for null, and addSceneView builds them
     * again when scenes are enabled again.
     */
    private void removeSceneView() {
        if (list_view != null) {
            list_view.removeHeaderView(sceneLayout);
            sceneLayout = null;
            frameLayoutScene = null;
            linearLayoutAddScene = null;
            sceneView = null;
            progressBarScene = null;
        }
    }

    /**
     * The scene frame is hidden (GONE) when there is no hub or the hub has zero scenes.
     */
    private void setSceneVisibility() {
        if (hub != null && hub.getSceneCount() > 0)
            frameLayoutScene.setVisibility(View.VISIBLE);
        else
            frameLayoutScene.setVisibility(View.GONE);
    }

    /**
     * A null id adds no "scene_id" extra, which is how the add tile opens the editor for a new
     * scene.
     */
    private void editScene(String sceneId) {
        Intent intent = new Intent(this, SceneDetailsActivity.class);
        if (sceneId != null)
            intent.putExtra("scene_id", sceneId);
        startActivity(intent);
    }


    /**
     * Registers this activity on every device first, so the updates that notifyAllDevices produces
     * reach onUpdateUI. Devices are notified only when MQTT is connected and the hub has devices.
     * While MQTT is connecting it only logs, and otherwise it starts the MQTT service. Any
     * exception, such as one from a missing hub, is logged.
     */
    public void connectAllDevices() {
        try {
            LogCat.i(TAG, "connectAllDevices()");
            Controller.getInstance().getHub().addUIUpdateListenerForAllDevices(this);
            if (MqttConnector.getInstance().isConnected()) {
                if (Controller.getInstance().getHub() != null && Controller.getInstance().getHub().getDeviceCount() > 0) {
                    Controller.getInstance().getHub().notifyAllDevices();
                }
            } else if (MqttConnector.getInstance().isConnecting()) {
                LogCat.e(TAG, "Mqtt service is connecting.....Wait for some time....");
            } else {
                LogCat.e(TAG, "Mqtt not connected. Can not notify devices. Reconnecting....");
                MqttService.start(this);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Removes the listeners that connectAllDevices added to each device, stops the MQTT service
     * and unregisters the local receiver; a failure in any of these steps is logged.
     */
    @Override
    protected void onDestroy() {
        LogCat.e("ActivityStack", "onDestroy()");
        super.onDestroy();
        try {
            if (Controller.getInstance().getHub() != null) {
                Controller.getInstance().getHub().removeUIUpdateListenerForAllDevices(this);
            }
            MqttService.stop(getApplicationContext());
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Checks the hub's online state with the "id" preference, or an empty string when it is
     * missing. The result arrives in GetHubStatus.onPostExecute, which updates the hub status
     * icon.
     */
    public void getHubStatus() {
        if (getHubStatusTask != null) {
            getHubStatusTask.cancel(true);
            getHubStatusTask = null;
        }
        if (networkRequests.checkNetworkConnectivity(this)) {
            getHubStatusTask = new GetHubStatus();
            AsyncTaskCompat.executeParallel(getHubStatusTask, new String[]{sharedPreferences.getString("id", "")});
        }
    }


    /**
     * The swipe spinner is stopped at once, because loadNewDevices shows its own progress bar.
     * Offline, only a message is shown and nothing is reloaded.
     */
    @Override
    public void onRefresh() {

        swipeRefreshLayout.setRefreshing(false);
        if (networkRequests.checkNetworkConnectivity(this)) {
            pullTORefreshFlag = true;
            loadNewDevices();
            getHubStatus();
        } else {
            Utility.showMessage("Please check internet connection", this);
        }
    }


    /**
     * This can be called off the main thread, so all view work goes through runOnUiThread or the
     * handler. Device updates only redraw the list. "mqtt_status" stores the code and rebuilds the
     * menu. NEW_DEVICE_ADDITION registers this activity on each added device id found in the hub,
     * so later changes to those devices also arrive here. Any other action, or none, redraws the
     * list.
     */
    @Override
    public void onUpdateUI(Thing thing, Intent intent) {
        try {
            if (thing instanceof Device) {
                updateUi(baseAdapter);
            } else {

                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("mqtt_status")) {
                        mqttConnectionStatus = intent.getIntExtra("status", 0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                invalidateOptionsMenu();
                            }
                        });
                    } else if (action.equals(Hub.NEW_DEVICE_ADDITION)) {
                        List<String> deviceList = intent.getStringArrayListExtra("added_device");
                        if (Controller.getInstance().getHub() != null) {
                            for (String id : deviceList) {
                                Device device = Controller.getInstance().getHub().getDevice(id);
                                if (device != null)
                                    device.addUIUpdateListener(this);
                            }
                        }
                        updateUi(baseAdapter);
                    } else {
                        updateUi(baseAdapter);
                    }

                } else {
                    updateUi(baseAdapter);
                }

            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Sends the same on/off JSON to every plain switch and every dimmable switch in the hub.
     */
    @Override
    public void onSwitchModeChange(boolean mode) {
        DimmableSwitchModel dimmableSwitchModel = new DimmableSwitchModel();
        Hub hub = Controller.getInstance().getHub();
        List<Device> deviceList = new ArrayList<Device>();
        deviceList.addAll(hub.getAllDevices(DeviceType.SWITCH));
        deviceList.addAll(hub.getAllDevices(DeviceType.DIMMABLE_SWITCH));
        String switchStatusJson = dimmableSwitchModel.getSwitchModeJson(mode);
        updateDeviceStatus(deviceList, switchStatusJson);
    }

    /**
     * Sends one lock status string, built from the chosen mode, to every lock in the hub.
     */
    @Override
    public void onLockModeChange(String mode) {
        Hub hub = Controller.getInstance().getHub();
        List<Device> deviceList = hub.getAllDevices(DeviceType.LOCK);
        LockingModel lockingModel = new LockingModel();
        String lockModeString = lockingModel.getLockStatusUpdateString(mode);
        updateDeviceStatus(deviceList, lockModeString);
    }

    /**
     * Opens the lock schedule screen inside ContainerActivity with an empty bundle.
     */
    @Override
    public void onLockCodeEditClicked() {
        Class<LockScheduleFragment> classObject = LockScheduleFragment.class;
        Bundle bundle = new Bundle();
        ContainerActivity.startActivity(this, classObject, bundle);

    }

    /**
     * The string parameter carries the JSON payload built by the caller, for switches or locks.
     * One update task runs per device in parallel, and each completion counts down whatever its
     * result. With three devices the count goes 3, 2, 1, 0, and the dialog closes at 0. Clamping
     * to 0 keeps any extra callbacks from driving the count below zero.
     */
    private void updateDeviceStatus(List<Device> deviceList, String dimmableSwitchModel) {
        progressDialog.show();
        statusUpdateTaskCount = deviceList.size();
        for (Device device : deviceList) {
            UpdateDeviceDetailsTask deviceDetailsTask = new UpdateDeviceDetailsTask(device.getId(), dimmableSwitchModel, new UpdateDeviceDetailsTask.DeviceUpdateListener() {
                @Override
                public void onUpdateCompleted(APIResponse apiResponse) {
                    statusUpdateTaskCount--;
                    if (statusUpdateTaskCount <= 0) {
                        statusUpdateTaskCount = 0;
                        progressDialog.dismiss();
                    }

                }
            });
            AsyncTaskCompat.executeParallel(deviceDetailsTask, new Void[0]);
        }

    }

    /**
     * Replaces the hub's scenes only when the list is non-empty; a null or empty result keeps the
     * scenes already cached. The strip is redrawn in both cases.
     */
    @Override
    public void onSceneListUpdated(List<Scene> sceneList) {
        if (sceneList != null && sceneList.size() > 0) {
            Hub hub = Controller.getInstance().getHub();
            if (hub != null) {
                hub.removeAllScene();
                hub.addScene(sceneList);
            }
        }
        displayScenes();
    }

    /**
     * Called from the scene dialog. It cancels the previous trigger, and the result comes back
     * through onTriggerScene.
     */
    @Override
    public void onApplyScene(Scene scene) {
        Utility.cancelAsyncTask(triggerSceneTask);
        triggerSceneTask = new TriggerSceneTask(scene, this);
        AsyncTaskCompat.executeParallel(triggerSceneTask, new String[]{hub.getId()});
    }

    /**
     * Long-press variant: the trigger task drives the progress bar of the pressed tile.
     */
    public void onApplyScene(Scene scene, ProgressBar progress) {
        Utility.cancelAsyncTask(triggerSceneTask);
        AsyncTaskCompat.executeParallel(new TriggerSceneTask(scene, progress, this), new String[]{hub.getId()});
    }

    @Override
    public void onEditScene(Scene scene) {
        if (scene != null)
            editScene(scene.getId());
    }

    /**
     * Shows the server's message; a null response shows nothing.
     */
    @Override
    public void onTriggerScene(APIResponse apiResponse) {
        if (apiResponse != null)
            Utility.showMessage(apiResponse.getMessage(), this);
    }

    /**
     * Full reload. It clears the hub's devices and the scene strip and redraws the list so it
     * empties first. It then restarts MQTT if it is connecting or connected, or starts it
     * otherwise, and cancels any earlier details and device-id tasks. Next it starts the device-id
     * update and the hub details fetch in parallel. Without network it only sets
     * deviceLoadCompleted, so a waiting NewWorker can finish, and shows a message.
     */
    public void loadNewDevices() {
        LogCat.d(TAG, "loadNewDevices()");
        try {
            if (networkRequests.checkNetworkConnectivity(this)) {
                progress_bar.setVisibility(View.VISIBLE);
                pullTORefreshFlag = false;
                hub.removeAllDevices();
                if (sceneView != null)
                    sceneView.clear();
                if (progressBarScene != null)
                    progressBarScene.setVisibility(View.GONE);
                baseAdapter.notifyDataSetChanged();
                if (MqttConnector.getInstance().isConnectingOrConnected()) {
                    LogCat.d(TAG, "Restarting mqtt service");
                    MqttService.restart(this);
                } else {
                    LogCat.d(TAG, "Starting mqtt service");
                    MqttService.start(this);
                }
                if (getHubDeviceDetailsTask != null) {
                    getHubDeviceDetailsTask.cancel(true);
                    getHubDeviceDetailsTask = null;
                    LogCat.d(TAG, "Cancelling GetHubDetailsTask");
                }
                disableScrolling();
                if (updateDeviceIdTask != null) {
                    updateDeviceIdTask.cancel(true);
                    updateDeviceIdTask = null;
                    LogCat.d(TAG, "Cancelling UpdateDeviceIdTask");
                }
                // The device-id response also carries the invitation count; it is stored and the
                // drawer refreshed only when the response status is true.
                updateDeviceIdTask = new UpdateDeviceIdTask(this, new UpdateDeviceIdTask.UpdateDeviceIdListener() {
                    @Override
                    public void onDeviceIdUpdated(LoginResponse loginResponse) {
                        try {
                            if (loginResponse.getStatus()) {
                                int invitationCount = loginResponse.getInvitationCount();
                                RentlySharedPreference.setInvitationCount(sharedPreferences, invitationCount);
                                NavigationDrawerFragment.updateInvitationCount(Dashboard.this);
                            }
                        } catch (Exception e) {
                            Utility.printStackTrace(e);
                        }
                    }
                });
                AsyncTaskCompat.executeParallel(updateDeviceIdTask, new Void[0]);
                // Runs after the hub has been filled with devices. It connects the devices, draws
                // the scenes, marks loading done for NewWorker, saves the hub, updates the drawer
                // and the title, and stops any refresh spinner before the list is redrawn.
                getHubDeviceDetailsTask = new GetHubDeviceDetailsTask(hub, progress_bar, new GetHubDeviceDetailsTask.OnGetHubDeviceDetailsListener() {
                    @Override
                    public void onGetHubDeviceDetails() {
                        try {
                            connectAllDevices();
                            displayScenes();
                            Dashboard.deviceLoadCompleted = true;
                            hub.saveHubDetails(Dashboard.this);
                            NavigationDrawerFragment.updateResidentOccupiedStatus(Dashboard.this);
                            setWindowTitle();
                            NavigationDrawerFragment.updateHomeName(Dashboard.this);
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            enableScrolling();
                            baseAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            Utility.printStackTrace(e);
                        }
                    }
                });
                AsyncTaskCompat.executeParallel(getHubDeviceDetailsTask, new Void[0]);
            } else {
                deviceLoadCompleted = true;
                Utility.showMessage("Please check internet connection", this);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Runs after every invalidateOptionsMenu. The hub icon follows active. The disable-push item
     * shows only when push notifications are switched off. The MQTT item is hidden when connected,
     * shows an indeterminate progress action view while connecting, and shows its plain icon when
     * disconnected; tapping it then runs onRefresh.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.item_hub_status);

        MenuItem disablePush = menu.findItem(R.id.item_disable_push);
        if (active) {
            if (menuItem != null)
                menuItem.setIcon(R.drawable.synced_colored);
        } else {
            if (menuItem != null)
                menuItem.setIcon(R.drawable.not_synced_color);
        }

        if (RentlySharedPreference.getPushNotificationStatus(sharedPreferences)) {
            disablePush.setVisible(false);
        } else {
            disablePush.setVisible(true);
        }

        MenuItem item = menu.findItem(R.id.item_mqtt_status);
        LogCat.e("ActivityStack", "Status " + mqttConnectionStatus);
        if (item != null) {
            if (MqttConnector.getInstance().isConnected()) {
                LogCat.e("ActivityStack", "connected");
                item.setVisible(false);
                item.setActionView(null);
            } else if (MqttConnector.getInstance().isConnecting()) {
                LogCat.e("ActivityStack", "connecting");
                item.setVisible(true);
                item.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                LogCat.e("ActivityStack", "disconnected");
                item.setVisible(true);
                item.setActionView(null);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * The badge item hides its badge, sets it to the current push count, opens the notification
     * screen as single-top and returns true without calling super. The hub status item starts a
     * new online check, the disable-push item opens notification settings, the MQTT item runs
     * onRefresh, and the literal id 34535 also opens the notification screen. All of these then
     * fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean bReturn;
        if (id == R.id.item_samplebadge) {

            ActionItemBadge.hide(menuVal);
            ActionItemBadge.update(item, MyGcmPushReceiver.badgeCount);
            Intent NotificationActivity = new Intent(this, NotificationActivity.class);
            NotificationActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(NotificationActivity);

            invalidateOptionsMenu();
            bReturn = true;
        } else {
            if (id == 34535) {

                Intent NotificationActivity = new Intent(this, NotificationActivity.class);
                NotificationActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(NotificationActivity);
            } else if (id == R.id.item_hub_status) {
                getHubStatus();

            } else if (id == R.id.item_disable_push) {
                Utility.openNewComponent(this, NotificationSettings.class);
            } else if (id == R.id.item_mqtt_status) {
                onRefresh();
            }
            bReturn = super.onOptionsItemSelected(item);
        }
        return bReturn;
    }

    /**
     * Keeps the menu and the badge item for later updates. The bell badge is shown in green with
     * the push count when that count is above zero, and hidden otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_the_home_automation_gateway, menu);

        menuVal = menu.findItem(R.id.item_samplebadge);
        this.menu = menu;
        if (MyGcmPushReceiver.badgeCount > 0)
            ActionItemBadge.update(this, menu.findItem(R.id.item_samplebadge), FontAwesome.Icon.faw_bell, ActionItemBadge.BadgeStyles.GREEN, MyGcmPushReceiver.badgeCount);
        else
            ActionItemBadge.hide(menu.findItem(R.id.item_samplebadge));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Adds a hub-level listener, separate from the per-device listeners. The first resume in the
     * process does the full load. Later resumes clear any leftover refresh spinner, show the
     * progress bar and start a NewWorker thread that redraws once loading has finished. It then
     * syncs the MQTT code, rebuilds the menu and checks hub status. Any exception is logged with a
     * fixed message.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogCat.e("ActivityStack", "onResume()");
        try {
            if (Controller.getInstance().getHub() != null) {
                Controller.getInstance().getHub().addUIUpdateListener(this);
            }
            if (MyGcmPushReceiver.badgeCount > 0)
                ActionItemBadge.update(this, menuVal, FontAwesome.Icon.faw_bell, ActionItemBadge.BadgeStyles.GREEN, MyGcmPushReceiver.badgeCount);
            if (!loadDeviceFlag) {
                loadNewDevices();
                loadDeviceFlag = true;

            } else {
                if (swipeRefreshLayout.isRefreshing()) {
                    pullTORefreshFlag = false;
                    swipeRefreshLayout.setRefreshing(false);
                }
                progress_bar.setVisibility(View.VISIBLE);
                Thread worker = new Thread(new NewWorker(handler));
                worker.start();
                LogCat.d(TAG, "Running Worker Task");
            }
            setMqttConnectionStatus();
            invalidateOptionsMenu();
            getHubStatus();
        } catch (Exception e) {
            LogCat.e(TAG, "Error in Dashboard OnResume()");
        }
    }

    /**
     * Connecting is checked before connected, so a connector that reports both gets code 2.
     */
    public void setMqttConnectionStatus() {
        // 2 = connecting, 1 = connected, 0 = disconnected
        if (MqttConnector.getInstance().isConnecting()) {
            mqttConnectionStatus = 2;
        } else if (MqttConnector.getInstance().isConnected()) {
            mqttConnectionStatus = 1;
        } else {
            mqttConnectionStatus = 0;
        }
    }

    /**
     * Writes the device's name, target mode, id and last activity to shared preferences for the
     * detail screens to read; commit writes synchronously before the next screen starts.
     */
    public void saveCommonDeviceDetails(Device device) {
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("device_name", device.getName());
        ed.putString("status", device.getTargetMode());
        ed.putString("dev_id", device.getId());
        ed.putString("last_activity", device.getLastActivity());
        ed.commit();
    }

    /**
     * position is an adapter index, with any header already subtracted by the click listener. Rows
     * whose device has not finished loading are ignored, and every other row opens the screen for
     * its device type. Exceptions, such as a failed cast, are logged.
     */
    public void listViewClickDelegate(int position) {
        try {
            Device device = (Device) baseAdapter.getItem(
                    position);

            if (device.isLoadingCompleted()) {

                if (device.getDeviceType() == DeviceType.LOCK) {
                    Intent lockSection = new Intent(this, LockSection.class);
                    lockSection.putExtra("id", device.getId());
                    startActivity(lockSection);
                } else if (device.getDeviceType() == DeviceType.SECURITY) {
                    Security securityDevice = (Security) device;
                    displaySecuritySection(securityDevice);
                } else if (device.getDeviceType() == DeviceType.THERMOSTAT) {
                    Thermostat temp = (Thermostat) device;
                    Intent temper_intent = new Intent(this, TemperatureSection.class);
                    temper_intent.putExtra("id", device.getId());
                    saveCommonDeviceDetails(device);

                    // A thermostat schedule with a non-empty id opens the screen in update mode;
                    // otherwise it opens in new mode.
                    if (temp.getSchedule() != null && !TextUtils.isEmpty(temp.getSchedule().getId()))
                        temper_intent.putExtra("type", BaseScheduleFragment.TYPE_UPDATE);
                    else
                        temper_intent.putExtra("type", BaseScheduleFragment.TYPE_NEW);


                    startActivity(temper_intent);
                } else if (device.getDeviceType() == DeviceType.DIMMABLE_SWITCH || device.getDeviceType() == DeviceType.SWITCH) {
                    Intent lightSection = new Intent(this, DimmableSwitchActivity.class);
                    lightSection.putExtra("id", device.getId());
                    startActivity(lightSection);
                } else if (device.getDeviceType() == DeviceType.LIGHTBULB) {
                    Intent lightBulbActivity = new Intent(this, LightBulbActivity.class);
                    lightBulbActivity.putExtra("id", device.getId());
                    startActivity(lightBulbActivity);
                } else if (device.getDeviceType() == DeviceType.MOTION_SENSOR || device.getDeviceType() == DeviceType.CONTACT_SENSOR) {
                    // Sensors open the hub's security device
                    Security securityDevice = Controller.getInstance().getHub().getSecuriDevice();
                    displaySecuritySection(securityDevice);
                } else if (device.getDeviceType() == DeviceType.GROUP_CONTROLLER) {

                    GroupController groupController = (GroupController) device;
                    Intent intent = null;
                    // A controller with exactly one group goes straight to that group's details,
                    // passing both ids. Any other group count opens the group list.
                    if (groupController.getGroupCount() == 1) {
                        Group group = groupController.getGroup();
                        intent = new Intent(this, GroupControllerDetailsActivity.class);
                        intent.putExtra("group_controller_id", groupController.getId());
                        intent.putExtra("group_id", group.getId());

                    } else {
                        intent = new Intent(this, GroupControllerActivity.class);
                        intent.putExtra("id", device.getId());
                    }
                    if (intent.getExtras() != null)
                        startActivity(intent);

                } else if (device.getDeviceType() == DeviceType.GARAGE_DOOR) {
                    startActivity(device, GarageDoorActivity.class);


                } else if (device.getDeviceType() == DeviceType.VALVE_CONTROLLER) {

                    Intent intent = new Intent(this, ValveControllerSection.class);
                    intent.putExtra("id", device.getId());
                    startActivity(intent);

                } else if (device.getDeviceType() == DeviceType.LEAKAGE_SENSOR || device.getDeviceType() == DeviceType.SMOKE_ALARM) {
                    // Installers and vacation rental guests get no screen for leakage sensors or
                    // smoke alarms; a tap does nothing for them.
                    if (!RentlySharedPreference.isInstaller(sharedPreferences) && !RentlySharedPreference.isVacationRentalGuest(sharedPreferences)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("device_id", device.getId());

                        ContainerActivity.startActivity(this, ThingActivityFragment.class, bundle);

                    }
                } else if (device.getDeviceType() == DeviceType.POOL_CONTROLLER) {
                    Intent lightBulbActivity = new Intent(this, PoolControllerActivity.class);
                    lightBulbActivity.putExtra("id", device.getId());
                    startActivity(lightBulbActivity);
                }
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Overload that opens a screen with the device id as the "id" extra.
     */
    private void startActivity(Device device, Class clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("id", device.getId());
        startActivity(intent);
    }

    /**
     * Stores the common device details plus the alarm flag as the string "true" or "false", and
     * the schedule name and id when a schedule exists. A schedule with a non-empty id selects
     * "update" and anything else selects "new". All writes are committed before the security
     * screen starts, so that screen can read them.
     */
    private void displaySecuritySection(Security securityDevice) {
        Intent securitySectionIntent = new Intent(this, SecuritySection.class);
        securitySectionIntent.putExtra("id", securityDevice.getId());
        saveCommonDeviceDetails(securityDevice);

        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("security_status", Boolean.toString(securityDevice.isAlarmTriggered()));
        if (securityDevice.getSchedule() != null) {
            ed.putString("schedule_name", securityDevice.getSchedule().getName());
            ed.putString("schedule_id", securityDevice.getSchedule().getId());
        }
        if (securityDevice.getSchedule() != null && !TextUtils.isEmpty(securityDevice.getSchedule().getId()))
            securitySectionIntent.putExtra("type", "update");
        else
            securitySectionIntent.putExtra("type", "new");
        ed.commit();
        startActivity(securitySectionIntent);
    }

    @Override
    protected void onPause() {
        LogCat.e("ActivityStack", "onPause()");
        super.onPause();
    }

    /**
     * Closes an open drawer; otherwise it moves the task to the back instead of finishing, so the
     * activity and its static state stay alive.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else
            moveTaskToBack(true);
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so these branches can touch views
     * directly, apart from the reload branch, which still posts through the handler.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(SCENE_UPDATE_ACTION)) {
                        getSceneList(true);
                    } else if (action.equals(SCENE_REMOVED_ACTION)) {
                        // The scene setting is read again here: for non-agents with scenes enabled
                        // the header is added if missing and refilled, and removed otherwise.
                        if (!isAgent && RentlySharedPreference.isSceneEnabled(sharedPreferences)) {
                            if (sceneLayout == null)
                                addSceneView();
                            getSceneList(true);
                        } else
                            removeSceneView();
                        disableScrolling();
                        enableScrolling();
                    } else if (action.equals("pushNotification")) {
                        bPushReceived = true;
                        handlePushNotification(intent);
                    } else if (action.equals(DEVICE_RELOAD_ACTION)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (baseAdapter != null)
                                    baseAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * The "message" extra is read as the badge number; for example "3" shows a badge of 3. The
     * badge is only updated while the stored push count is above zero. A missing or non-numeric
     * message throws NumberFormatException, which is caught and logged.
     */
    private void handlePushNotification(Intent intent) {
        try {
            String msg = intent.getStringExtra("message");
            if (MyGcmPushReceiver.badgeCount > 0) {
                ActionItemBadge.update(this, menuVal, FontAwesome.Icon.faw_bell, ActionItemBadge.BadgeStyles.GREEN, Integer.valueOf(msg));
                invalidateOptionsMenu();
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Posts the redraw to the handler created in onCreate on the main thread, so callers on
     * background threads can use it. It does nothing before that handler exists.
     */
    public void updateUi(final BaseAdapter baseAdapter) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    baseAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Checks the hub's online state in the background; any exception there yields false, which
     * shows the not-synced icon.
     */
    private class GetHubStatus extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean bRet = false;
            try {
                DashboardModel dashboardModel = new DashboardModel();
                bRet = dashboardModel.isHubOnline(params[0]);
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
            return bRet;
        }

        @Override
        protected void onPostExecute(Boolean returnValue) {
            // Stores the result in the static active flag and sets the icon directly when the menu
            // exists. Without a menu, onPrepareOptionsMenu applies the flag later.
            super.onPostExecute(returnValue);
            try {
                active = returnValue;
                if (menu != null) {
                    MenuItem menuItem = menu.findItem(R.id.item_hub_status);
                    if (menuItem != null) {
                        if (active) {
                            menuItem.setIcon(R.drawable.synced_colored);
                        } else {
                            menuItem.setIcon(R.drawable.not_synced_color);
                        }
                    }
                }
            } catch (Exception e) {

            }

        }

    }

    /**
     * Background runnable started by onResume that waits for loading to finish; h is the
     * main-thread handler it posts view work to.
     */
    private class NewWorker implements Runnable {
        Handler h;

        NewWorker(Handler handler) {
            h = handler;
        }

        /**
         * Posts the redraw only when the hub has devices, because this runs off the main thread.
         */
        private void updateData() {
            disableScrolling();
            if (Controller.getInstance().getHub().getDeviceCount() > 0) {
                if (h != null) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            baseAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        /**
         * Hides the progress bar on the main thread once waiting is over.
         */
        private void stopProgress() {
            if (h != null) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        enableScrolling();
                        progress_bar.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        public void run() {
            try {
                LogCat.d(TAG, "Worker task deviceLoadCompleted = " + deviceLoadCompleted);
                updateData();
                // Loading is already done, so the worker stops the progress bar at once and exits.
                if (deviceLoadCompleted) {
                    stopProgress();
                    return;
                }
                // Wait until the device load finishes
                while (!deviceLoadCompleted) {
                    // Checks the flag every 100 ms until loadNewDevices' callback, or its offline
                    // branch, sets it.
                    Thread.sleep(100);
                }
                updateData();
                stopProgress();
            } catch (Exception e) {
                Utility.printStackTrace(e);
            } finally {
                LogCat.d(TAG, "Exit from Worker task");
                // Runs however the wait ended. It starts the MQTT service, with the Controller
                // instance as the context, when it is neither connecting nor connected.
                if (!MqttConnector.getInstance().isConnectingOrConnected()) {
                    LogCat.d(TAG, "Connecting mqtt from dashboard worker task");
                    MqttService.start(Controller.getInstance());
                }
            }
        }
    }
}
