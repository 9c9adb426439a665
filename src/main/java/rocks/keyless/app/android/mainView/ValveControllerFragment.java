/*
 * Shows a single valve controller with on and off buttons, its status and its last activity. In
 * scene mode, from SceneDeviceDetailsFragment, it edits a scene-local device: buttons only set the
 * target mode and redraw, and pull-to-refresh is off. Otherwise it looks the device up on the hub
 * by the device_id argument, listens for its updates, and fetches details from the server. In that
 * mode the buttons send a mode change through UpdateDeviceDetailsTask. displayData is the one
 * redraw path; it runs after a fetch, after scene-mode clicks, and on device updates posted to the
 * main thread.
 */
package rocks.keyless.app.android.mainView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.DashboardModel;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;
import rocks.keyless.app.android.mqtt.iot.ValveController;
import rocks.keyless.app.android.task.GetDeviceDetailsTask;
import rocks.keyless.app.android.task.UpdateDeviceDetailsTask;

public class ValveControllerFragment extends SceneDeviceDetailsFragment implements View.OnClickListener, UIUpdateListener {

    private RelativeLayout buttonOn, buttonOff;
    private TextView textViewName, textViewMode, textViewLastActivity;
    private String deviceId;
    private ValveController device;
    private Handler handler;
    private ProgressBar progressBar;
    private UpdateDeviceDetailsTask updateDeviceDetailsTask;
    private GetDeviceDetailsTask getDeviceDetailsTask;
    private ImageView imageViewMode;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View viewOnOff;
    private SharedPreferences sharedPreferences;

    public ValveControllerFragment() {

    }

    /**
     * Stores the device ID under "device_id", the same key onCreate reads back.
     */
    public static ValveControllerFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("device_id", deviceId);
        ValveControllerFragment fragment = new ValveControllerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getString("device_id");
        }
    }

    /**
     * Scene mode works on a fresh ValveController built from the scene ID and name held by the
     * base class, not on the hub's device.
     */
    @Override
    Device createSceneDevice() {
        return new ValveController(sceneDeviceId, sceneDeviceName);
    }

    @Override
    Device getDevice() {
        return device;
    }

    @Override
    Hub getHub() {
        return Controller.getInstance().getHub();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_valve_controller_section, container, false);
        // Must be set before initView, which reads it to decide whether agents see the buttons.
        sharedPreferences = RentlySharedPreference.getInstance(getActivity());
        initView(rootView);
        // Created on the main thread, so runnables posted from onUpdateUI run there.
        handler = new Handler();
        if (isSceneModeEnabled()) {
            swipeRefreshLayout.setEnabled(false);
            device = (ValveController) getSceneDevice();
        } else {
            swipeRefreshLayout.setEnabled(true);
            // Without a hub the device stays null, and displayData then leaves the views as
            // inflated.
            if (Controller.getInstance().getHub() != null) {
                device = (ValveController) Controller.getInstance().getHub().getDevice(deviceId);
            }
            if (device != null) {
                // This listener is removed again in onDestroy.
                device.addUIUpdateListener(this);
            }
            fetchDeviceDetails();
        }
        displayData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (device != null) {
            device.removeUIUpdateListener(this);
        }
    }

    /**
     * Cancels any earlier fetch first, so only the latest request's callback redraws the screen.
     */
    private void fetchDeviceDetails() {
        if (NetworkUtility.isNetworkAvailable(getActivity())) {
            Utility.cancelAsyncTask(getDeviceDetailsTask);
            getDeviceDetailsTask = new GetDeviceDetailsTask(device, progressBar, new GetDeviceDetailsTask.DeviceDetailsListener() {
                @Override
                public void onReceivedDeviceDetails() {
                    displayData();
                }
            });
            AsyncTaskCompat.executeParallel(getDeviceDetailsTask);
        } else {
            Utility.showMessage(R.string.network_not_available, getActivity());
        }
    }

    /**
     * Mode "on" or "off" is wrapped into a JSON body by DashboardModel.getDeviceModeJson. The task
     * gets no listener, so the screen changes only through onUpdateUI or a refresh.
     */
    private void updateMode(String mode) {
        if (NetworkUtility.isNetworkAvailable(getActivity())) {
            // Cancels an earlier mode update, so only the latest tap is sent.
            if (updateDeviceDetailsTask != null) {
                Utility.cancelAsyncTask(updateDeviceDetailsTask);
            }
            String param = DashboardModel.getDeviceModeJson(mode);
            updateDeviceDetailsTask = new UpdateDeviceDetailsTask(deviceId, param, progressBar, null);
            AsyncTaskCompat.executeParallel(updateDeviceDetailsTask);
        } else {
            Utility.showMessage(R.string.network_not_available, getActivity());
        }
    }

    private void initView(View view) {
        // Any failure while binding views is logged and the rest of the setup is skipped, leaving
        // later fields null.
        try {
            buttonOn = (RelativeLayout) view.findViewById(R.id.btn_lock);
            buttonOff = (RelativeLayout) view.findViewById(R.id.btn_unlock);
            textViewName = (TextView) view.findViewById(R.id.textViewName);
            textViewMode = (TextView) view.findViewById(R.id.textViewMode);
            textViewLastActivity = (TextView) view.findViewById(R.id.textViewLastActivity);
            imageViewMode = (ImageView) view.findViewById(R.id.imageViewMode);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

            buttonOn.setOnClickListener(this);
            buttonOff.setOnClickListener(this);
            viewOnOff = view.findViewById(R.id.lin_button);
            // Agents get no on/off buttons when the hub reports that the primary resident occupies
            // the property.
            if (RentlySharedPreference.isAgent(sharedPreferences) && Controller.getInstance().getHub() != null && Controller.getInstance().getHub().isPrimaryResidentOccupied()) {
                viewOnOff.setVisibility(View.GONE);
            } else {
                viewOnOff.setVisibility(View.VISIBLE);
            }
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The swipe indicator is cleared at once; fetch progress is shown by the
                    // progressBar given to the task instead.
                    swipeRefreshLayout.setRefreshing(false);
                    fetchDeviceDetails();
                }
            });
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }


    /**
     * Does nothing without a device; a null title or last activity keeps the previous text.
     */
    private void displayData() {
        try {
            if (device != null) {
                String title = Utility.getThingName(getActivity(), device);
                if (title != null) {
                    textViewName.setText(title);
                }
                Utility.displayValveControllerStatus(getActivity(), imageViewMode, textViewMode, device, true);
                String activity = device.getLastActivity();
                if (activity != null) {
                    textViewLastActivity.setText(activity);
                }
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // btn_lock maps to "on" and btn_unlock to "off".
        if (id == R.id.btn_lock) {
            if (isSceneModeEnabled()) {
                device.setTargetMode("on");
                displayData();
            } else {
                updateMode("on");
            }
        } else if (id == R.id.btn_unlock) {
            if (isSceneModeEnabled()) {
                device.setTargetMode("off");
                displayData();
            } else {
                updateMode("off");
            }
        }
    }

    @Override
    public void onUpdateUI(Thing thing, Intent intent) {
        // handler is null until onCreateView has run, so updates that arrive earlier are dropped.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    displayData();
                }
            });
        }
    }
}
