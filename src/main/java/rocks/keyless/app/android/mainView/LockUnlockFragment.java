/*
 * Shows one lock's name, last activity time and status, with lock and unlock buttons. A
 * "scene_device_id" argument chooses between two modes. Without it the fragment works on the live
 * hub device: buttons send commands through UpdateDeviceDetailsTask, a swipe reloads through
 * GetDeviceDetailsTask, and device UI updates redraw the screen. With it the fragment edits a
 * scene entry: swiping is disabled, buttons only change the target mode locally, and on back a
 * lock not in default mode is added to the hub's dummy scene with RESULT_OK, otherwise
 * RESULT_CANCELED. onCreate must read the arguments before onCreateView picks the mode.
 */
package rocks.keyless.app.android.mainView;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.LockingModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Lock;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;
import rocks.keyless.app.android.task.GetDeviceDetailsTask;
import rocks.keyless.app.android.task.UpdateDeviceDetailsTask;

public class LockUnlockFragment extends BaseFragment implements OnBackPressedListner, UIUpdateListener {
    SwipeRefreshLayout swipeContainer;
    NetworkRequests networkRequests = new NetworkRequests();
    String deviceId;
    ImageView img;
    TextView txt_time;
    ProgressBar progress_bar;
    TextView txt_device_name, txt_comment;
    RelativeLayout btn_unlock, btn_lock;
    boolean swipeRefreshFlag = false;
    SharedPreferences sharedPreferences;
    UpdateDeviceDetailsTask asyncTask;
    private Lock lockDevice;
    private Hub hub;
    private GetDeviceDetailsTask getDeviceDetailsTask;
    /**
     * The three scene fields are set only from arguments; a non-null sceneDeviceId switches every
     * branch to scene mode.
     */
    private String sceneDeviceId;
    private String sceneDeviceName;
    private String sceneDeviceOccupantSetting;

    /**
     * Only "device_id" is set here, so fragments built this way run in live mode.
     */
    public static LockUnlockFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("device_id", deviceId);
        LockUnlockFragment fragment = new LockUnlockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View view) {
        sharedPreferences = RentlySharedPreference.getInstance(getActivity());
        setHasOptionsMenu(false);
        btn_lock = (RelativeLayout) view.findViewById(R.id.btn_lock);
        btn_unlock = (RelativeLayout) view.findViewById(R.id.btn_unlock);
        img = (ImageView) view.findViewById(R.id.img);
        txt_time = (TextView) view.findViewById(R.id.txt_time);
        txt_comment = (TextView) view.findViewById(R.id.txt_comment);
        txt_device_name = (TextView) view.findViewById(R.id.txt_device_name);
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        setListener();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lock_unlock, container, false);
        initView(view);
        hub = Controller.getInstance().getHub();
        // Live mode: the lock is looked up by deviceId and cast to Lock, and this fragment listens
        // for its updates until onDestroy.
        if (sceneDeviceId == null) {

            swipeContainer.setEnabled(true);
            if (hub != null) {
                lockDevice = (Lock) hub.getDevice(deviceId);
                if (lockDevice != null)
                    lockDevice.addUIUpdateListener(this);

            }
            // Details are fetched only when the lock was found; otherwise showLockData's failure
            // on a null lock is caught and logged.
            if (lockDevice != null)
                getLockDetails();
        } else {
            swipeContainer.setEnabled(false);
            // Scene mode reuses the lock already stored in the dummy scene, keeping an earlier
            // choice; otherwise it builds a new Lock from the passed id, name and occupant
            // setting.
            Device device = hub.getDummyScene().getDevice(sceneDeviceId);
            if(device==null)
            {
                lockDevice=new Lock(sceneDeviceId,sceneDeviceName);
                lockDevice.setOccupantSetting(sceneDeviceOccupantSetting);
            }
            else
                lockDevice = (Lock)device;
        }
        showLockData();

        return view;
    }

    private void setListener() {
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshFlag = true;
                // The spinner is stopped at once because GetDeviceDetailsTask shows its progress
                // on progress_bar.
                swipeContainer.setRefreshing(false);
                if (sceneDeviceId == null)
                    getLockDetails();
            }
        });

        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live mode sends the command to the device; scene mode only records the target
                // mode and redraws. The unlock button below follows the same split.
                if (sceneDeviceId == null)
                    updateLockStatus("lock");
                else {
                    lockDevice.setTargetMode("lock");
                    showLockData();
                }
            }
        });

        btn_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sceneDeviceId == null)
                    updateLockStatus("unlock");
                else {
                    lockDevice.setTargetMode("unlock");
                    showLockData();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getString("device_id");
            sceneDeviceId = getArguments().getString("scene_device_id", null);
            sceneDeviceName = getArguments().getString("scene_device_name", "");
            sceneDeviceOccupantSetting = getArguments().getString("scene_device_occupant_setting", "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lockDevice != null)
            lockDevice.removeUIUpdateListener(this);
    }

    /**
     * LockingModel builds the request body for the given status. Any earlier update task is
     * cancelled with interruption so only the latest command runs, and the completion callback
     * ignores the response.
     */
    public void updateLockStatus(String status) {
        LockingModel lockingModel = new LockingModel();
        String param = lockingModel.getLockStatusUpdateString(status);
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
        asyncTask = new UpdateDeviceDetailsTask(deviceId, param, progress_bar, new UpdateDeviceDetailsTask.DeviceUpdateListener() {
            @Override
            public void onUpdateCompleted(APIResponse response) {

            }
        });
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onUpdateUI(Thing thing, Intent intent) {
        // Only updates without an intent redraw, and only while attached; runOnUiThread keeps the
        // view changes on the main thread.
        if (intent == null && getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLockData();
                }
            });
    }

    /**
     * An earlier fetch is cancelled first so a repeated swipe leaves one task running; its
     * callback redraws the screen with the fetched data.
     */
    public void getLockDetails() {
        try {
            if (getDeviceDetailsTask != null) { // if the task is already running cancel it then execute
                getDeviceDetailsTask.cancel(true);
                getDeviceDetailsTask = null;
            }
            getDeviceDetailsTask = new GetDeviceDetailsTask(lockDevice, progress_bar, new GetDeviceDetailsTask.DeviceDetailsListener() {
                @Override
                public void onReceivedDeviceDetails() {
                    showLockData();
                }
            });
            AsyncTaskCompat.executeParallel(getDeviceDetailsTask);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    public void showLockData() {
        try {
            String deviceName = Utility.getThingName(getActivity(), lockDevice);
            lockDevice.getTargetMode();
            lockDevice.getId();
            String time = lockDevice.getLastActivity();
            // Each text is set in its own try so one failure still lets the rest of the screen
            // update; the outer catch covers a null lock.
            try {
                txt_device_name.setText(deviceName);
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }

            try {
                txt_time.setText(time);
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
            Utility.displayLockStatus(getActivity(), img, txt_comment,lockDevice,true);

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Always returns false; in scene mode it first sets the activity result, storing the lock in
     * the dummy scene only when its mode was changed from the default.
     */
    @Override
    public boolean onBackPressed() {
        if (sceneDeviceId != null) {
            if (!lockDevice.isInDefaultMode()) {
                hub.getDummyScene().addDevice(lockDevice);
                getActivity().setResult(Activity.RESULT_OK, null);
            } else
                getActivity().setResult(Activity.RESULT_CANCELED, null);
        }
        return false;
    }


}
