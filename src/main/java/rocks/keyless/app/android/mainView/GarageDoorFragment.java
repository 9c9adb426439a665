/*
 * Displays one garage door's name, mode and last activity, and opens or closes it in one of two
 * modes chosen by whether a scene device id was passed in the arguments. In live mode the door
 * comes from the hub, this fragment listens for its UI updates, and its details are fetched and
 * redrawn; open and close send JSON commands through an update task. In scene mode the door comes
 * from the hub's dummy scene, or is built from the arguments, swipe refresh is off, and the
 * buttons only set a target mode locally. On back press in scene mode, a changed door is stored in
 * the dummy scene and the activity result is set. onCreate must read the arguments before
 * onCreateView picks the mode.
 */
package rocks.keyless.app.android.mainView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.GarageDoorModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.GarageDoor;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;
import rocks.keyless.app.android.task.GetDeviceDetailsTask;
import rocks.keyless.app.android.task.UpdateDeviceDetailsTask;

/**
 * Shows a garage door and lets the user open or close it, either directly
 * or as part of a scene being edited.
 */
public class GarageDoorFragment extends BaseFragment implements View.OnClickListener, OnBackPressedListner, UIUpdateListener {
    private String deviceId;
    private GarageDoor garageDoor;
    private Hub hub;


    private ProgressBar progressBar;
    private TextView textViewDeviceName, textViewMode, textViewLastActivity;

    private SwipeRefreshLayout swipeRefreshLayout;
    private GetDeviceDetailsTask getDeviceDetailsTask;


    private String sceneDeviceId, sceneDeviceName, sceneDeviceOccupantSetting;

    private LinearLayout linearLayoutOpenClose;
    private ImageView imageViewMode;
    private TextView buttonOn, buttonOff;
    private UpdateDeviceDetailsTask updateDeviceDetailsTask;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GarageDoorFragment() {
    }

    /**
     * Only device_id is set here, so "scene_device_id" reads as null and fragments built this way
     * always run in live mode.
     */
    public static GarageDoorFragment newInstance(String param1) {
        GarageDoorFragment fragment = new GarageDoorFragment();
        Bundle args = new Bundle();
        args.putString("device_id", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                deviceId = getArguments().getString("device_id");
                sceneDeviceId = getArguments().getString("scene_device_id", null);
                sceneDeviceName = getArguments().getString("scene_device_name", "");
                sceneDeviceOccupantSetting = getArguments().getString("scene_device_occupant_setting", "");
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_garage_door, container, false);
        try {


            initView(rootView);

            hub = Controller.getInstance().getHub();

            linearLayoutOpenClose = (LinearLayout) rootView.findViewById(R.id.linearLayout3);

            // A null scene id selects live mode. If the hub is null or has no device with this id,
            // garageDoor stays null and displayData leaves the views untouched.
            if (sceneDeviceId == null) {
                swipeRefreshLayout.setEnabled(true);
                if (hub != null) {
                    // Registering as listener before the fetch lets pushed changes redraw the
                    // screen through onUpdateUI.
                    garageDoor = (GarageDoor) hub.getDevice(deviceId);
                    if (garageDoor != null) {
                        garageDoor.addUIUpdateListener(this);
                        getDeviceDetails();
                    }
                }
            } else {
                swipeRefreshLayout.setEnabled(false);
                // The door already in the dummy scene is reused so earlier edits to that scene are
                // shown; otherwise a fresh door is built from the scene name and occupant setting
                // arguments.
                Device device = hub.getDummyScene().getDevice(sceneDeviceId);
                if (device == null) {
                    // create new device
                    garageDoor = new GarageDoor(sceneDeviceId, sceneDeviceName);
                    garageDoor.setOccupantSetting(sceneDeviceOccupantSetting);
                } else {
                    garageDoor = (GarageDoor) device;
                }

            }

            // Runs in both modes, so live mode first shows the door's cached values and redraws
            // again when the fetch callback fires.
            displayData();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener was only added in live mode; in scene mode this removal has nothing to
        // undo.
        if (garageDoor != null) {
            garageDoor.removeUIUpdateListener(this);
        }
    }

    public void getDeviceDetails() {
        try {
            // Any earlier fetch is cancelled, with interruption allowed, so only the newest
            // request drives the display.
            if (getDeviceDetailsTask != null) {
                getDeviceDetailsTask.cancel(true);
                getDeviceDetailsTask = null;
            }
            getDeviceDetailsTask = new GetDeviceDetailsTask(garageDoor, progressBar, new GetDeviceDetailsTask.DeviceDetailsListener() {


                @Override
                public void onReceivedDeviceDetails() {
                    displayData();
                }
            });
            // executeParallel runs the task on the thread-pool executor instead of queueing it
            // behind other AsyncTasks.
            AsyncTaskCompat.executeParallel(getDeviceDetailsTask);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    private void initView(View rootView) {
        imageViewMode = (ImageView) rootView.findViewById(R.id.imageViewMode);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        textViewDeviceName = (TextView) rootView.findViewById(R.id.textViewDeviceName);
        textViewMode = (TextView) rootView.findViewById(R.id.textViewMode);
        textViewLastActivity = (TextView) rootView.findViewById(R.id.textViewLastActivity);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once; the progress bar handed to the task shows
                // loading instead.
                swipeRefreshLayout.setRefreshing(false);
                getDeviceDetails();
            }
        });
        buttonOn = (TextView) rootView.findViewById(R.id.buttonOn);
        buttonOff = (TextView) rootView.findViewById(R.id.buttonOff);

        buttonOn.setOnClickListener(this);
        buttonOff.setOnClickListener(this);

    }


    private void displayData() {
        // getActivity is null once the fragment is detached, and task or listener callbacks can
        // still arrive then, so drawing is skipped.
        if (garageDoor != null && getActivity()!=null) {
            textViewDeviceName.setText(Utility.getThingName(getActivity(), garageDoor));
            displayMode();
            displayLastActivity();
        }
    }

    private void updateDeviceStatus(String param) {
        if (updateDeviceDetailsTask != null) {
            updateDeviceDetailsTask.cancel(true);
            updateDeviceDetailsTask = null;
        }
        // The callback only reports failures, showing the API message; a successful result changes
        // nothing on screen here.
        updateDeviceDetailsTask = new UpdateDeviceDetailsTask(garageDoor.getId(), param, progressBar, new UpdateDeviceDetailsTask.DeviceUpdateListener() {
            @Override
            public void onUpdateCompleted(APIResponse apiResponse) {
                if (!apiResponse.getStatus()) {
                    Utility.showMessage(apiResponse.getMessage(), getActivity());
                }
            }
        });
        AsyncTaskCompat.executeParallel(updateDeviceDetailsTask);
    }

    private void displayMode() {
        try {

            Utility.displayGarageDoorStatus(getActivity(), imageViewMode, textViewMode, garageDoor, true);



        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    private void displayLastActivity() {
        // A null or empty value clears the field so text from an earlier display does not linger.
        String lastActivityText = garageDoor.getLastActivity();
        if (!Utility.isEmpty(lastActivityText)) {
            textViewLastActivity.setText(lastActivityText);
        } else {
            textViewLastActivity.setText("");
        }
    }

    @Override
    public void onUpdateUI(Thing thing, Intent intent) {
        try {
            // Updates can come from a non-UI thread, so drawing is posted to the UI thread. If the
            // fragment is detached, getActivity is null and the resulting exception is only
            // logged.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayData();
                }
            });
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonOn) {
            // In live mode the open command goes to the server; in scene mode only the door's
            // target mode changes and the mode view is redrawn.
            if (sceneDeviceId == null) {
                updateDeviceStatus(GarageDoorModel.getOpenDoorJson());
            } else {
                garageDoor.setTargetMode("open");
                displayMode();
            }
        } else if (v.getId() == R.id.buttonOff) {
            if (sceneDeviceId == null) {
                updateDeviceStatus(GarageDoorModel.getCloseDoorJson());
            } else {
                garageDoor.setTargetMode("close");
                displayMode();
            }

        }

    }

    @Override
    public boolean onBackPressed() {
        // Only scene mode sets a result: RESULT_OK with the door added to the dummy scene when its
        // settings differ from the default, RESULT_CANCELED otherwise. Returning false is the same
        // in every case.
        if (sceneDeviceId != null) {
            if (!garageDoor.isInDefaultMode()) {
                hub.getDummyScene().addDevice(garageDoor);
                getActivity().setResult(Activity.RESULT_OK, null);
            } else {
                getActivity().setResult(Activity.RESULT_CANCELED, null);
            }
        }
        return false;
    }
}
