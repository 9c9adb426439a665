/*
 * Edits one home scene, or creates a new one, through a working copy rather than the hub's own
 * scene. onCreate looks up the scene named by the "scene_id" extra, or builds a blank one, copies
 * it into dummyScene and registers that copy on the hub so device editor screens can add devices
 * to it. It then shows a three-column grid of devices and, for an existing scene, fetches fresh
 * details from the server, which replace the copy. Save validates the copy and runs a create or
 * update task, and delete confirms through a dialog first. A successful server call tells the
 * dashboard that scenes changed and closes the screen.
 */
package rocks.keyless.app.android.mainView;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.SceneModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Scene;
import rocks.keyless.app.android.mqtt.iot.Thermostat;
import rocks.keyless.app.android.task.GetSceneDetailsTask;
import rocks.keyless.app.android.view.Adapter.PaddingItemDecoration;
import rocks.keyless.app.android.view.Adapter.SceneDetailsAdapter;

public class SceneDetailsActivity extends BaseActivity implements View.OnClickListener, DeleteSceneDialogFragment.OnSceneClickListener, SceneIconDialogFragment.OnIconChangeListener, GetSceneDetailsTask.OnGetSceneDetailsListener, SceneDetailsAdapter.OnItemClickListener {

    Button buttonSave;
    EditText editTextSceneName;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    SceneDetailsAdapter adapter;
    /**
     * scene is the hub's scene, or the blank one; dummyScene is the working copy that the grid,
     * the editors and the save and delete tasks all use.
     */
    Scene scene, dummyScene;
    Hub hub;
    GetSceneDetailsTask getSceneDetailsTask;
    ImageView imageViewSceneIcon;
    LinearLayout linearLayoutDeleteScene;
    ProgressBar progressBar;
    RelativeLayout relativeLayoutDeleteScene;
    /**
     * Chosen once in onCreate and never changed; it picks create or update on save and blocks
     * delete.
     */
    private boolean bNewScene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_details);
        initView();

        // With no extra or no hub, scene stays null and the screen treats it as a new scene.
        String sceneId = getIntent().getStringExtra("scene_id");
        hub = Controller.getInstance().getHub();
        bNewScene = false;
        if (sceneId != null && hub != null) {
            scene = Controller.getInstance().getHub().getScene(sceneId);
        }

        if (scene == null) {
            // The placeholder id "new_scene" is what onPrepareOptionsMenu checks to hide the
            // delete action.
            scene = new Scene("new_scene", "");
            bNewScene = true;
        }
        // The copy must exist before the adapter is built, because the adapter is handed
        // dummyScene.
        setDummyScene(scene);

        adapter = new SceneDetailsAdapter(this, dummyScene, getDeviceList(), this);

        mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new PaddingItemDecoration(10));

        recyclerView.setAdapter(adapter);

        // A new scene has no server record, so nothing is fetched; here hub is known to be
        // non-null.
        if (!bNewScene)
            getSceneDetails();
    }

    private void getSceneDetails() {
        if (NetworkUtility.isNetworkAvailable(this)) {
            // Any earlier fetch is cancelled before a new one starts, so only one result reaches
            // onGetSceneDetails. With no network nothing is fetched and the local copy stays on
            // screen.
            Utility.cancelAsyncTask(getSceneDetailsTask);
            getSceneDetailsTask = new GetSceneDetailsTask(progressBar, this);
            AsyncTaskCompat.executeParallel(getSceneDetailsTask, new String[]{hub.getId(), dummyScene.getId()});
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utility.cancelAsyncTask(getSceneDetailsTask);
        // Dropping the copy and clearing it from the hub means no later screen finds this screen's
        // working scene.
        dummyScene = null;
        if (hub != null)
            hub.setDummyScene(null);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scene, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_delete_scene);
        // Only an unsaved scene keeps the placeholder id; a copy loaded in onGetSceneDetails
        // carries the scene's real id.
        if (dummyScene.getId().equals("new_scene"))
            item.setVisible(false);
        else
            item.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_scene) {
            deleteScene();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        editTextSceneName = (EditText) findViewById(R.id.editTextSceneName);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewSceneDetails);
        imageViewSceneIcon = (ImageView) findViewById(R.id.imageViewSceneIcon);
        linearLayoutDeleteScene = (LinearLayout) findViewById(R.id.linearLayoutDeleteScene);
        relativeLayoutDeleteScene = (RelativeLayout) findViewById(R.id.relativeLayoutDeleteScene);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageViewSceneIcon.setOnClickListener(this);
        linearLayoutDeleteScene.setOnClickListener(this);
        imageViewSceneIcon.requestFocus();
        buttonSave.setOnClickListener(this);
    }

    /**
     * Builds the device entries for the grid from the controller's current hub. An empty list
     * comes back when there is no hub.
     */
    private ArrayList<Device> getDeviceList() {
        ArrayList<Device> deviceList = new ArrayList<>();
        Hub hub = Controller.getInstance().getHub();
        if (hub != null)
            for (DeviceType deviceType : Device.getAllDeviceTypes()) {
                // Six types are left out of the grid, so they can't be added to a scene from here.
                if (deviceType != DeviceType.GROUP_CONTROLLER && deviceType != DeviceType.MOTION_SENSOR && deviceType != DeviceType.CONTACT_SENSOR && deviceType != DeviceType.SMOKE_ALARM && deviceType != DeviceType.LEAKAGE_SENSOR && deviceType != DeviceType.POOL_CONTROLLER) {
                    for (Device device : hub.getAllDevices(deviceType)) {
                        // Each entry is made from only the id, name, type name and occupant
                        // setting of the hub's device.
                        Device newDevice = Device.createDevice(device.getId(), device.getName(), device.getDeviceType().getName());
                        newDevice.setOccupantSetting(device.getOccupantSetting());
                        deviceList.add(newDevice);
                    }
                }
            }

        return deviceList;
    }

    private void deleteScene() {
        // The dialog shows the scene's name and icon, and its answer comes back through
        // onDeleteScene.
        DeleteSceneDialogFragment sceneDialog = DeleteSceneDialogFragment.newInstance(dummyScene.getName(), dummyScene.getBlueDrawable(), this);
        sceneDialog.show(getSupportFragmentManager(), "DeleteSceneDialog");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageViewSceneIcon) {
            SceneIconDialogFragment iconDialog = SceneIconDialogFragment.newInstance(this);
            iconDialog.show(getSupportFragmentManager(), "Scene Icon Fragment ");
        } else if (v.getId() == R.id.linearLayoutDeleteScene) {
            // An unsaved scene has no server record to delete, so the tap is ignored.
            if (!bNewScene)
                deleteScene();
        } else if (v.getId() == R.id.buttonSave) {
            String sceneName = editTextSceneName.getText().toString();
            // The checks run in order: name, at least one device, then every device's mode. The
            // first that fails is shown and the save stops.
            if (TextUtils.isEmpty(sceneName)) {
                editTextSceneName.setError("Enter scene name");
            } else if (dummyScene.getDeviceCount() <= 0) {
                Utility.showMessage("Please select at least one device", this);
            } else if (!dummyScene.isAllDeviceModeSet()) {
                Utility.showMessage("Please set device mode properly", this);
            } else {
                // The name is written to the copy only once all checks pass, so a failed save
                // leaves the copy's name as it was.
                dummyScene.setName(sceneName);
                if (bNewScene) {
                    CreateSceneAsyncTask task = new CreateSceneAsyncTask();
                    AsyncTaskCompat.executeParallel(task);
                } else {
                    UpdateSceneAsyncTask task = new UpdateSceneAsyncTask();
                    AsyncTaskCompat.executeParallel(task);
                }
            }

        }
    }

    @Override
    public void onIconChanged(int icon) {
        imageViewSceneIcon.setImageResource(icon);
        // dummyScene is null after onDestroy, so a late icon choice only updates the image.
        if (dummyScene != null) {
            dummyScene.setIcon(icon);
        }
    }

    @Override
    public void onItemClicked(Device device) {
        // A device already in the scene opens with the scene's version and its stored mode; any
        // other opens as the plain grid entry.
        if (dummyScene.hasDevice(device))
            openActivity(dummyScene.getDevice(device.getId()));
        else
            openActivity(device);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor screens add the device to the hub's dummy scene themselves (see
        // SceneDeviceDetailsFragment.onBackPressed), so here the grid is only redrawn.
        if (requestCode == SCENE_REQUEST_CODE && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every editor screen opened by openActivity uses this code, which onActivityResult matches.
     */
    private int SCENE_REQUEST_CODE = 447;

    private void openActivity(Device device) {
        try {
            Bundle bundle = new Bundle();
            // These four keys are the ones SceneDeviceDetailsFragment.onCreate reads back.
            bundle.putString("scene_device_type", device.getDeviceType().getName());
            bundle.putString("scene_device_id", device.getId());
            bundle.putString("scene_device_name", device.getName());
            bundle.putString("scene_device_occupant_setting", device.getOccupantSetting());

            if (device.getDeviceType() == DeviceType.LOCK) {
                ContainerActivity.startActivityForResult(this, LockUnlockFragment.class, bundle, SCENE_REQUEST_CODE);
            } else if (device.getDeviceType() == DeviceType.SECURITY) {
                ContainerActivity.startActivityForResult(this, ManageSecurityFragment.class, bundle, SCENE_REQUEST_CODE);
            } else if (device.getDeviceType() == DeviceType.SWITCH || device.getDeviceType() == DeviceType.DIMMABLE_SWITCH) {
                ContainerActivity.startActivityForResult(this, DimmableSwitchFragment.class, bundle, SCENE_REQUEST_CODE);
            } else if (device.getDeviceType() == DeviceType.GARAGE_DOOR) {
                ContainerActivity.startActivityForResult(this, GarageDoorFragment.class, bundle, SCENE_REQUEST_CODE);
            } else if (device.getDeviceType() == DeviceType.THERMOSTAT) {
                // A thermostat is edited in a dialog inside this activity, not in a separate
                // screen. A failed cast is caught by the catch below.
                final Thermostat thermostat = (Thermostat) device;
                ThermostatModeFragmentNew modeFragment = ThermostatModeFragmentNew.newInstance(thermostat, new ThermostatModeFragmentNew.OnModeSetListener() {
                    @Override
                    public void onModeSet(String mode, int targetTempHeat, int targetTempCool) {
                        // A new thermostat holding the chosen mode and both setpoints is added
                        // straight to the copy, and the grid is redrawn; no activity result is
                        // involved.
                        Thermostat thermostatCopy = new Thermostat(thermostat.getId(), thermostat.getName());
                        thermostatCopy.setOccupantSetting(thermostat.getOccupantSetting());
                        thermostatCopy.setTargetMode(mode);
                        thermostatCopy.setHeatingSetpoint(targetTempHeat);
                        thermostatCopy.setCoolingSetpoint(targetTempCool);
                        dummyScene.addDevice(thermostatCopy);
                        adapter.notifyDataSetChanged();
                    }
                });
                modeFragment.show(getSupportFragmentManager(), "Thermostat Mode Fragment");
            } else if (device.getDeviceType() == DeviceType.VALVE_CONTROLLER) {
                ContainerActivity.startActivityForResult(this, ValveControllerFragment.class, bundle, SCENE_REQUEST_CODE);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The copy is set on the hub only when a hub exists.
     */
    private void setDummyScene(Scene scene) {
        // The copy is always built from the given scene, even when there is no hub to register it
        // on.
        dummyScene = new Scene(scene);
        if (hub != null)
            hub.setDummyScene(dummyScene);
    }

    @Override
    public void onGetSceneDetails(Scene scene) {
        if (scene != null) {
            // A result with neither name nor icon closes the screen after telling the dashboard
            // that scenes changed. A null result is ignored and the local copy stays.
            if (scene.getName() == null && scene.getIcon() == null) {
                sendBroadcastAndFinish();
            } else {
                // The server scene is stored on the hub, and a new copy of the hub's version
                // becomes the working copy. That copy is registered again, the name and icon are
                // refilled, and a new adapter is bound so the grid uses it.
                hub.addScene(scene);
                dummyScene = new Scene(hub.getScene(scene.getId()));
                hub.setDummyScene(dummyScene);
                editTextSceneName.setText(dummyScene.getName());
                imageViewSceneIcon.setImageResource(dummyScene.getBlueDrawable());
                adapter = new SceneDetailsAdapter(this, dummyScene, getDeviceList(), this);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onDeleteScene(boolean status) {
        // A false status leaves everything as it is.
        if (status) {
            DeleteSceneAsyncTask task = new DeleteSceneAsyncTask();
            AsyncTaskCompat.executeParallel(task);
        }
    }

    private void sendBroadcastAndFinish() {
        Dashboard.broadcastSceneUpdate(this);
        finish();
    }

    private class DeleteSceneAsyncTask extends AsyncTask<Void, Void, APIResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            // The save button and the delete row stay disabled while the request runs, so a second
            // tap can't start another task.
            buttonSave.setEnabled(false);
            linearLayoutDeleteScene.setEnabled(false);
        }

        @Override
        protected APIResponse doInBackground(Void... params) {
            SceneModel model = new SceneModel();
            APIResponse response = null;
            // With no hub or no copy, the response is null, the progress bar hides and the screen
            // stays open.
            if (hub != null && dummyScene != null)
                response = model.deleteScene(hub.getId(), dummyScene.getId());
            return response;
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);
            hideProgress();
            buttonSave.setEnabled(true);
            if (response != null) {
                // A null response leaves the screen open.
                sendBroadcastAndFinish();
            }
        }
    }

    private class UpdateSceneAsyncTask extends AsyncTask<Void, Void, APIResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            buttonSave.setEnabled(false);
        }

        @Override
        protected APIResponse doInBackground(Void... params) {
            SceneModel model = new SceneModel();
            APIResponse response = null;
            // The whole copy is sent, including the name set in onClick just before this task
            // starts.
            if (hub != null && dummyScene != null)
                response = model.updateScene(hub.getId(), dummyScene);
            return response;
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);
            hideProgress();
            buttonSave.setEnabled(true);
            if (response != null) {
                // A false status shows the server's message and keeps the screen open so the user
                // can correct the scene.
                if (!response.getStatus()) {
                    Utility.showMessage(response.getMessage(), SceneDetailsActivity.this);
                } else {
                    sendBroadcastAndFinish();
                }
            }
        }
    }

    /**
     * Unlike delete, create checks the response status. On failure it shows the server
     * message and stays open.
     */
    private class CreateSceneAsyncTask extends AsyncTask<Void, Void, APIResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            buttonSave.setEnabled(false);
        }

        @Override
        protected APIResponse doInBackground(Void... params) {
            SceneModel model = new SceneModel();
            APIResponse response = null;
            // As with update, the whole copy is sent, and with no hub or no copy the response is
            // null and nothing else happens.
            if (hub != null && dummyScene != null)
                response = model.createScene(hub.getId(), dummyScene);
            return response;
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);
            hideProgress();
            buttonSave.setEnabled(true);
            if (response != null) {
                if (!response.getStatus()) {
                    Utility.showMessage(response.getMessage(), SceneDetailsActivity.this);
                } else {
                    // Does the same as sendBroadcastAndFinish, written out in place.
                    Dashboard.broadcastSceneUpdate(SceneDetailsActivity.this);
                    finish();
                }
            }
        }
    }


}
