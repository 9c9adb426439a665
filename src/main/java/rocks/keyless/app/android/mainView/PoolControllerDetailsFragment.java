/*
 * Shows one pool controller's current and target temperatures as donut gauges, along with a
 * heat/off operating mode the user can change. The device is looked up from the hub by the id in
 * the arguments, and the fragment registers as its UI listener so that pushed changes redraw the
 * screen on the UI thread. Data is pulled with GetDeviceDetailsTask on open and on
 * swipe-to-refresh. A mode change is sent with UpdateDeviceDetailsTask, and a spinner stays up
 * until the device reports a change or a 30-second timeout fires. onDestroy cancels both tasks and
 * the timeout and unregisters the listener.
 */
package rocks.keyless.app.android.mainView;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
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

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.ListDialogFragment;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.ThermostatModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.PoolController;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;
import rocks.keyless.app.android.task.GetDeviceDetailsTask;
import rocks.keyless.app.android.task.UpdateDeviceDetailsTask;
import rocks.keyless.app.android.view.DonutProgress;

public class PoolControllerDetailsFragment extends Fragment implements UIUpdateListener {

    /**
     * Key into the hub's device registry, read from the arguments under "deviceid".
     */
    private String deviceId;
    private PoolController poolController;
    private TextView txt_device_name;
    private DonutProgress roomTemp, targetTemp;
    private View operatingModeLayout;
    private ImageView operatingModeImage;
    private TextView operatingModeText;
    private ProgressBar progressBar, progress_operating_mode;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout relativeLayoutCurrent, relativeLayoutTarget;


    /**
     * Kept so a new fetch can cancel the previous one and onDestroy can cancel whatever is still
     * pending; updateDeviceDetailsTask is handled the same way.
     */
    private GetDeviceDetailsTask getDeviceDetailsTask;
    private UpdateDeviceDetailsTask updateDeviceDetailsTask;
    /**
     * 30 000 ms: after a successful mode request, how long the mode spinner waits for a device
     * push before operatingModeRunnable hides it.
     */
    long progressTimeout = 1000 * 30;


    /**
     * The id travels in the argument bundle, so it is still available when the system recreates
     * the fragment.
     */
    public static PoolControllerDetailsFragment newInstance(String deviceid) {
        PoolControllerDetailsFragment fragment = new PoolControllerDetailsFragment();
        Bundle args = new Bundle();
        args.putString("deviceid", deviceid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            deviceId = args.getString("deviceid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pool_controller, container, false);
        // initView must come first because displayData and getdeviceDetails both read
        // poolController and the views it assigns.
        initView(rootView);
        displayData();
        getdeviceDetails();
        return rootView;
    }

    private void initView(View rootView) {
        try {
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            roomTemp = (DonutProgress) rootView.findViewById(R.id.donut_progress);
            targetTemp = (DonutProgress) rootView.findViewById(R.id.donut_progress2);
            operatingModeLayout = rootView.findViewById(R.id.rel_operating_mode);
            operatingModeImage = (ImageView) operatingModeLayout.findViewById(R.id.img_mode);
            operatingModeText = (TextView) operatingModeLayout.findViewById(R.id.txt_mode);
            txt_device_name = (TextView) rootView.findViewById(R.id.txt_device_name);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
            progress_operating_mode = (ProgressBar) operatingModeLayout.findViewById(R.id.progress_operating_mode);
            relativeLayoutCurrent = (RelativeLayout) rootView.findViewById(R.id.rel1);
            relativeLayoutTarget = (RelativeLayout) rootView.findViewById(R.id.rel2);

            // The cast assumes the hub entry for deviceId is a PoolController; any exception here
            // is logged by the catch, and the later assignments and listeners are then skipped.
            poolController = (PoolController) Controller.getInstance().getHub().getDevice(deviceId);
            // Subscribes to device pushes; onDestroy removes this listener.
            poolController.addUIUpdateListener(this);
            setupListeners();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is stopped at once, and progressBar is handed to the fetch
                // task in its place.
                swipeRefreshLayout.setRefreshing(false);
                getdeviceDetails();
            }
        });

        operatingModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiatePopupWindowForOperatingMode();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utility.cancelAsyncTask(getDeviceDetailsTask);
        Utility.cancelAsyncTask(updateDeviceDetailsTask);
        // Stops a pending mode timeout from touching views after the fragment is gone.
        Utility.clearTimeout(operatingModeRunnable);
        if (poolController != null) {
            poolController.removeUIUpdateListener(this);
        }
    }

    /**
     * Work is moved onto the UI thread with runOnUiThread; once the fragment is detached,
     * getActivity() is null and the catch swallows the resulting exception.
     */
    @Override
    public void onUpdateUI(Thing thing, final Intent intent) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (intent != null) {
                        // "changed_keys" names the fields in this push; only the matching parts
                        // are updated first, and then displayData redraws everything.
                        ArrayList<String> keys = intent.getStringArrayListExtra("changed_keys");
                        if (keys != null) {
                            if (keys.contains("mode")) {
                                // A reported mode means the pending change has arrived, so the
                                // timeout is cancelled and the spinner hidden early.
                                Utility.clearTimeout(operatingModeRunnable);
                                progress_operating_mode.setVisibility(View.GONE);
                                setTargetMode(poolController.getTargetMode());
                            }
                            // A setpoint push also hides the mode spinner, so either kind of
                            // update ends the wait.
                            if (keys.contains("heating_setpoint") || keys.contains("cooling_setpoint") || keys.contains("setpoint")) {
                                progress_operating_mode.setVisibility(View.GONE);
                                setTargetTemperature(poolController.getTargetTemperature());
                            }
                            if (keys.contains("room_temp")) {
                                setCurrentTemperature(poolController.getCurrentTemperature());
                            }
                        }
                    }
                    displayData();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any running fetch first, so only the newest request calls back into displayData.
     */
    private void getdeviceDetails() {
        Utility.cancelAsyncTask(getDeviceDetailsTask);
        getDeviceDetailsTask = new GetDeviceDetailsTask(poolController, progressBar, new GetDeviceDetailsTask.DeviceDetailsListener() {
            @Override
            public void onReceivedDeviceDetails() {
                displayData();
            }
        });
        getDeviceDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void displayData() {
        // Offline, nothing is redrawn and the views keep their last values.
        if (NetworkUtility.isNetworkAvailable(getActivity())) {
            try {
                txt_device_name.setText(Utility.getThingName(getActivity(), poolController));
                setCurrentTemperature(poolController.getCurrentTemperature());
                setTargetTemperature(poolController.getTargetTemperature());
                setTargetMode(poolController.getTargetMode());
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
    }

    public void setTargetTemperature(int temp) {
        try {
            targetTemp.setProgress(temp);
            // temp % 50 picks the stroke colour index in RoomTemperatureControl.myStringArray: 78
            // gives 28 and 50 gives 0. A negative temperature such as -5 gives -5, and
            // updateProgressUI then skips the colour.
            updateProgressUI(targetTemp, temp, (temp % 50));
        } catch (Exception e) {

        }
    }

    public void setCurrentTemperature(int temp) {
        try {
            roomTemp.setProgress(temp);
            updateProgressUI(roomTemp, temp, (temp % 50));
        } catch (Exception e) {

        }
    }

    /**
     * Case-insensitive against the PoolController constants. Empty hides the icon, label and
     * target gauge; heat shows all three; off shows the icon and label but leaves the target gauge
     * INVISIBLE so its space is kept; any other value hides everything.
     */
    public void setTargetMode(String target_mode) {
        try {
            if (TextUtils.isEmpty(target_mode)) {
                operatingModeImage.setVisibility(View.GONE);
                operatingModeText.setVisibility(View.GONE);
                relativeLayoutTarget.setVisibility(View.INVISIBLE);
            } else {
                operatingModeImage.setVisibility(View.VISIBLE);
                operatingModeText.setVisibility(View.VISIBLE);
                relativeLayoutTarget.setVisibility(View.VISIBLE);

                if (target_mode.equalsIgnoreCase(PoolController.MODE_HEAT)) {
                    operatingModeImage.setImageResource(R.drawable.heat);
                    operatingModeText.setText(target_mode);
                } else if (target_mode.equalsIgnoreCase(PoolController.MODE_OFF)) {
                    operatingModeImage.setImageResource(R.drawable.powr_off_icon);
                    operatingModeText.setText(target_mode);
                    relativeLayoutTarget.setVisibility(View.INVISIBLE);
                } else {
                    operatingModeImage.setVisibility(View.GONE);
                    operatingModeText.setVisibility(View.GONE);
                    relativeLayoutTarget.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Posted to the main looper so it works from any calling thread; an index past the end of the
     * colour array throws inside the runnable and is only logged.
     */
    private void updateProgressUI(final DonutProgress donutProgress, final int track, final int flag) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                donutProgress.setProgress(track);
                try {
                    if (flag >= 0) {
                        donutProgress.setFinishedStrokeColor(Color.parseColor(RoomTemperatureControl.myStringArray[flag]));
                    }
                } catch (Exception e) {
                    Utility.printStackTrace(e);
                }
            }
        });
    }


    private void initiatePopupWindowForOperatingMode() {
        try {
            // -1 means no item is preselected, which is the case when the current mode is null or
            // is neither heat nor off.
            int pos = -1;
            final String currentMode = poolController.getTargetMode();
            if (currentMode != null) {
                if (currentMode.equalsIgnoreCase("heat")) {
                    pos = 0;
                } else if (currentMode.equalsIgnoreCase("off")) {
                    pos = 1;
                }
            }
            ListDialogFragment.newInstance("Select Operating Mode", new String[]{"Heat", "Off"},
                    new Integer[]{R.drawable.heat, R.drawable.powr_off_icon},
                    pos, new ListDialogFragment.OnClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Position 0 is Heat and anything else is Off, following the order of
                            // the labels and icons passed above.
                            String mode = (position == 0) ? "heat" : "off";
                            // Picking the mode already in effect sends no request.
                            if (!mode.equalsIgnoreCase(currentMode)) {
                                // The screen shows the new mode before the device confirms it.
                                setTargetMode(mode);

                                // A separate PoolController carrying only the id, name and new
                                // mode is used to build the request JSON, so the live
                                // poolController keeps its old mode until the device reports back.
                                PoolController dummuPoolController = new PoolController(poolController.getId(), poolController.getName());
                                dummuPoolController.setTargetMode(mode);
                                updateThermostatDetails(ThermostatModel.getOperatingModeJson(dummuPoolController),
                                        progress_operating_mode);
                            }
                        }
                    })
                    .show(getFragmentManager(), "Operating mode dialog");
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Offline, no request is sent and the spinner is not shown.
     */
    private void updateThermostatDetails(String data, final ProgressBar progressBar) {
        if (NetworkUtility.isNetworkAvailable(getActivity())) {
            // Cancels an earlier mode request that has not finished, so two quick selections do
            // not both run.
            Utility.cancelAsyncTask(updateDeviceDetailsTask);
            progressBar.setVisibility(View.VISIBLE);
            updateDeviceDetailsTask = new UpdateDeviceDetailsTask(deviceId, data, new UpdateDeviceDetailsTask.DeviceUpdateListener() {
                @Override
                public void onUpdateCompleted(APIResponse response) {
                    // On success the spinner stays up and operatingModeRunnable is scheduled for
                    // progressTimeout; on failure the spinner hides at once.
                    if (response.getStatus()) {
                        Utility.setTimeout(progressTimeout, operatingModeRunnable);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            updateDeviceDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Timeout fallback: hides the spinner and redraws from poolController. If the device never
     * reported the new mode, the screen goes back to the mode the object still holds.
     */
    final Runnable operatingModeRunnable = new Runnable() {
        @Override
        public void run() {
            progress_operating_mode.setVisibility(View.GONE);
            displayData();
        }
    };
}
