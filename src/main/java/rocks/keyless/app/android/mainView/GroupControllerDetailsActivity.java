/*
 * Shows one group of a group controller: the devices it may hold, which of them are in the group,
 * controls to switch the group on or off, and a save button for a new membership. onCreate
 * resolves the controller and the group from the hub held by Controller and binds an adapter to
 * deviceList. getGroupDetails then fetches the group from the server, first refreshing the
 * controller's group list through GetGroupListTask when the controller has exactly one group.
 * GetGroupDetailsTask refills deviceList and the group's devices on the UI thread, and
 * onDeviceChecked collects ticked devices in checkedDevices. Save sends their IDs through
 * UpdateGroupDeviceTask, which broadcasts ACTION_GROUP_DEVICE_UPDATED on success.
 */
package rocks.keyless.app.android.mainView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.GroupControllerModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.model.response.GroupControllerResponse;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.Group;
import rocks.keyless.app.android.mqtt.iot.GroupController;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.task.GetGroupListTask;
import rocks.keyless.app.android.task.UpdateGroupStatusTask;
import rocks.keyless.app.android.view.Adapter.GroupControllerDetailsAdapter;

public class GroupControllerDetailsActivity extends BaseActivity implements View.OnClickListener, GroupControllerDetailsAdapter.OnDeviceCheckListener {

    private static String TAG = "GroupControllerDetailsActivity";
    private ProgressBar progressBar;

    private TextView textViewGroupName;
    private ListView listViewGroupController;
    private Button buttonSave;

    private Group group;
    private Toolbar toolbar;
    private Hub hub;

    /**
     * Backing list of the adapter. clearDisplay and GetGroupDetailsTask change it in place, so the
     * adapter keeps seeing the same object, and each change is followed by notifyDataSetChanged.
     */
    private List<Device> deviceList;
    private GroupControllerDetailsAdapter adapter;
    /**
     * Devices the user has ticked in the list. Because it is a set, ticking the same device twice
     * keeps one entry. Its size is checked against the group's maximum both on tick and on save.
     */
    private Set<Device> checkedDevices;
    private SharedPreferences sharedPreferences;

    private GroupController groupController;

    private SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayout linearLayoutOn, linearLayoutOff, linearLayoutTitle;

    /**
     * Pull-to-refresh stops the swipe spinner at once and reloads. Progress is then shown by
     * progressBar while the fetch task runs.
     */
    SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            swipeRefreshLayout.setRefreshing(false);

            getGroupDetails();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_group_controller_details);

            // initUI must run first: it finds the views and sets sharedPreferences, which
            // viewUpdateBasedOnAgentOccupied reads below.
            initUI();

            String groupControllerId = getIntent().getStringExtra("group_controller_id");
            String groupId = getIntent().getStringExtra("group_id");

            // Both collections exist before the adapter is built, because the adapter is given
            // deviceList itself.
            checkedDevices = new HashSet<>();
            deviceList = new ArrayList<>();

            hub = Controller.getInstance().getHub();
            // Without a hub, no controller, group or adapter is set. getGroupDetails then returns
            // at once because groupController stays null.
            if (hub != null) {
                groupController = (GroupController) hub.getDevice(groupControllerId);
                group = groupController.getGroup(groupId);
                adapter = new GroupControllerDetailsAdapter(this, group, deviceList, this);
                listViewGroupController.setAdapter(adapter);
            }

            viewUpdateBasedOnAgentOccupied();
            displayGroupName();

            getGroupDetails();

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Function to Enable/Disable the view based on agent is occupied or unoccupied
     */
    private void viewUpdateBasedOnAgentOccupied() {
        // Controls are hidden only for an agent while the hub reports the primary resident as
        // occupied. For example, an agent in an unoccupied home, or any user who is not an agent,
        // sees them.
        boolean isAgent = RentlySharedPreference.isAgent(sharedPreferences);
        if (isAgent) {
            if (hub != null && hub.isPrimaryResidentOccupied()) {
                setViewStatus(View.GONE);
            } else {
                setViewStatus(View.VISIBLE);
            }
        } else {
            setViewStatus(View.VISIBLE);
        }
    }

    /**
     * Applies one visibility to the On and Off controls and the save button together; the device
     * list itself stays shown.
     */
    private void setViewStatus(int status) {
        linearLayoutOn.setVisibility(status);
        linearLayoutOff.setVisibility(status);
        buttonSave.setVisibility(status);
    }

    private void displayGroupName() {
        if (group != null && group.getName() != null) {
            textViewGroupName.setText(group.getName());
        }
    }

    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listViewGroupController = (ListView) findViewById(R.id.listViewGroupController);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        textViewGroupName = (TextView) findViewById(R.id.textViewGroupName);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        setSupportActionBar(toolbar);
        sharedPreferences = RentlySharedPreference.getInstance(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(RentlySharedPreference.getCurrentHome(sharedPreferences));

        buttonSave.setOnClickListener(this);

        linearLayoutOn = (LinearLayout) findViewById(R.id.linearLayoutOn);
        linearLayoutOff = (LinearLayout) findViewById(R.id.linearLayoutOff);

        linearLayoutOff.setOnClickListener(this);
        linearLayoutOn.setOnClickListener(this);

        linearLayoutTitle = (LinearLayout) findViewById(R.id.linearLayoutTitle);

    }

    @Override
    public void onDeviceChecked(Device device, CheckBox checkBox) {
        // The box has already changed state when this runs, so a tick that would exceed the
        // maximum is undone here. With a maximum of 2 and two devices already ticked, a third tick
        // is unchecked again and the group's addition error is shown. An untick removes the device
        // from the set.
        boolean bChecked = checkBox.isChecked();

        if (bChecked) {
            if (checkedDevices.size() >= group.getMaxDeviceCount()) {
                checkBox.setChecked(false);
                Utility.showMessage(group.getAdditionErrorString(), GroupControllerDetailsActivity.this);
            } else {
                checkedDevices.add(device);
            }
        } else {
            checkedDevices.remove(device);
        }

        LogCat.d("GroupController", checkedDevices.toString());
    }

    private void showProgress() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

    }

    private void hideProgress() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

    }

    /**
     * Nothing is fetched if onCreate found no controller. When the controller has exactly one
     * group, the list is cleared, save is disabled and GetGroupListTask runs first. Its callback
     * then starts the detail fetch, so the two requests run one after the other. Otherwise the
     * detail fetch starts directly.
     */
    private void getGroupDetails() {
        if (groupController == null) {
            return;
        }
        if (NetworkUtility.isNetworkAvailable(this)) {
            if (groupController.getGroupCount() == 1) {
                linearLayoutTitle.setVisibility(View.GONE);
                buttonSave.setEnabled(false);
                clearDisplay();

                GetGroupListTask getGroupListTask = new GetGroupListTask(groupController, progressBar, new GetGroupListTask.OnGetGroupListListener() {
                    @Override
                    public void onGetGroupList() {
                        executeGroupFetchTask();
                    }
                });

                AsyncTaskCompat.executeParallel(getGroupListTask);
            } else {
                executeGroupFetchTask();
            }
        } else {
            Utility.showMessage(getString(R.string.network_not_available), GroupControllerDetailsActivity.this);
        }
    }

    private void executeGroupFetchTask() {
        GetGroupDetailsTask getGroupListTask = new GetGroupDetailsTask();
        // The controller ID and the group ID become params[0] and params[1] of doInBackground, in
        // that order.
        AsyncTaskCompat.executeParallel(getGroupListTask, group.getController().getId(), group.getId());
    }

    /**
     * Clear the list as well as group reference
     */
    private void clearDisplay() {
        // Needs group and adapter from onCreate. Both the list of available devices and the
        // group's own members are emptied, so the adapter shows nothing until new data arrives.
        deviceList.clear();
        group.removeAllDevice();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // All three buttons act on the group, so nothing happens before a group is known.
        if (group == null) {
            return;
        }
        if (v.getId() == R.id.buttonSave) {
            int maxCount = group.getMaxDeviceCount();
            // The count is checked again at save time; a set larger than the group's maximum is
            // not sent.
            if (checkedDevices.size() > maxCount) {
                Utility.showMessage(group.getAdditionErrorString(), GroupControllerDetailsActivity.this);
            } else {
                // IDs are copied in the set's iteration order, which for a HashSet need not match
                // the order shown in the list.
                String[] deviceList = new String[checkedDevices.size()];

                int index = 0;
                for (Device device : checkedDevices) {
                    deviceList[index++] = device.getId();
                }

                if (group != null) {
                    UpdateGroupDeviceTask updateGroupDeviceTask = new UpdateGroupDeviceTask(this, group, deviceList);
                    AsyncTaskCompat.executeParallel(updateGroupDeviceTask);
                }
            }

        } else if (v.getId() == R.id.linearLayoutOn) { // ON
            // On and Off both start an UpdateGroupStatusTask and differ only in the string passed
            // as its parameter.
            UpdateGroupStatusTask updateGroupStatusTask = new UpdateGroupStatusTask(this, group, progressBar);
            AsyncTaskCompat.executeParallel(updateGroupStatusTask, "on");
        } else if (v.getId() == R.id.linearLayoutOff) { // OFF
            UpdateGroupStatusTask updateGroupStatusTask = new UpdateGroupStatusTask(this, group, progressBar);
            AsyncTaskCompat.executeParallel(updateGroupStatusTask, "off");
        }
    }

    /**
     * Loads one group's details through GroupControllerModel and rebuilds the list from the
     * response.
     */
    private class GetGroupDetailsTask extends AsyncTask<String, Void, GroupControllerResponse> {

        GetGroupDetailsTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While loading, the title row is hidden and save is disabled, so a half-loaded
            // membership cannot be saved. onPostExecute reverses both.
            linearLayoutTitle.setVisibility(View.GONE);
            buttonSave.setEnabled(false);
            showProgress();
            clearDisplay();
        }

        @Override
        protected GroupControllerResponse doInBackground(String... params) {

            // Only the fetch runs on the worker thread; deviceList and the group, which the list
            // shows, are filled in onPostExecute.
            GroupControllerModel groupControllerModel = new GroupControllerModel();
            return groupControllerModel.getGroupDetails(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(GroupControllerResponse groupControllerResponse) {
            super.onPostExecute(groupControllerResponse);

            // Emptied again here, so a fetch that overlapped another one does not add its devices
            // a second time. IDs the hub does not know are skipped.
            clearDisplay();
            String[] availableDevices = groupControllerResponse.getAvailableDevices();
            String name = groupControllerResponse.getGroupName();
            String[] groupDevices = groupControllerResponse.getGroupDevices();

            Hub hub = Controller.getInstance().getHub();
            // A missing name leaves the group's current name in place.
            if (name != null) {
                group.setName(name);
            }

            // Available devices fill the list the adapter shows. Group devices are added to the
            // group object, which the adapter was also given.
            if (hub != null && availableDevices != null) {
                for (String id : availableDevices) {
                    Device device = hub.getDevice(id);
                    if (device != null) {
                        deviceList.add(device);
                    }
                }
            }

            if (hub != null && groupDevices != null) {
                for (String id : groupDevices) {
                    Device device = hub.getDevice(id);
                    if (device != null) {
                        group.addDevice(device);
                    }
                }
            }

            hideProgress();
            displayGroupName();
            linearLayoutTitle.setVisibility(View.VISIBLE);
            buttonSave.setEnabled(true);
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * Sends the ticked device IDs for a group. It holds its own references to the group, the
     * context and the ID array taken at save time.
     */
    private class UpdateGroupDeviceTask extends AsyncTask<Void, Void, APIResponse> {
        private Group group;
        private Context context;
        private String[] deviceList;

        UpdateGroupDeviceTask(Context context, Group group, String[] deviceList) {
            this.group = group;
            this.context = context;
            this.deviceList = deviceList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }


        @Override
        protected APIResponse doInBackground(Void... params) {

            GroupControllerModel groupControllerModel = new GroupControllerModel();
            // getUpdateGroupDeviceJson turns the ID array into the request body before the update
            // call.
            APIResponse apiResponse = groupControllerModel.updateGroupDevice(group, GroupControllerModel.getUpdateGroupDeviceJson(deviceList));
            return apiResponse;
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);

            try {
                hideProgress();

                // On success, a local broadcast lets receivers of ACTION_GROUP_DEVICE_UPDATED in
                // this app react. The server message is shown whenever it is not empty, whether or
                // not the update succeeded.
                if (response.getStatus()) {
                    Intent intent = new Intent(GroupControllerActivity.ACTION_GROUP_DEVICE_UPDATED);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                if (!Utility.isEmpty(response.getMessage())) {
                    Utility.showMessage(response.getMessage(), context);

                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
    }


}
