/*
 * Lists the groups of one group controller and lets the user edit a group or switch all of its
 * devices on or off. The controller comes from the hub using the "id" extra and is shared by the
 * adapter and the group list task. The list is reloaded on create, on swipe, and whenever a local
 * broadcast with ACTION_GROUP_DEVICE_UPDATED arrives. The task calls onGetGroupList when done,
 * which redraws the adapter. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package rocks.keyless.app.android.mainView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.ProgressBar;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Group;
import rocks.keyless.app.android.mqtt.iot.GroupController;
import rocks.keyless.app.android.task.GetGroupListTask;
import rocks.keyless.app.android.task.UpdateGroupStatusTask;
import rocks.keyless.app.android.view.Adapter.GroupControllerAdapter;

public class GroupControllerActivity extends BaseActivity implements GetGroupListTask.OnGetGroupListListener, GroupControllerAdapter.OnClickListener {
    /**
     * Request code passed with the intent that opens the group details screen.
     */
    private static int GROUP_CONTROLLER_DETAILS_REQUEST = 63;
    private GroupControllerAdapter adapter;
    private GroupController groupController;
    /**
     * Local broadcast action that makes this screen reload its group list.
     */
    public static String ACTION_GROUP_DEVICE_UPDATED = "ACTION_GROUP_DEVICE_UPDATED";
    private SharedPreferences sharedPreferences;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listViewGroupController;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_controller);
        initUI();
        String deviceId = getIntent().getStringExtra("id");
        // Without a hub, groupController and adapter stay null, so onGetGroupList skips the
        // redraw.
        if (Controller.getInstance().getHub() != null) {
            groupController = (GroupController) Controller.getInstance().getHub().getDevice(deviceId);
            adapter = new GroupControllerAdapter(this, groupController, this);
            listViewGroupController.setAdapter(adapter);
        }


        // Registration is paired with unregistering in onDestroy so the receiver does not outlive
        // the activity.
        LocalBroadcastManager.getInstance(GroupControllerActivity.this).registerReceiver(
                groupUpdateReceiver, new IntentFilter(ACTION_GROUP_DEVICE_UPDATED));
        getGroupList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(GroupControllerActivity.this).unregisterReceiver(groupUpdateReceiver);
    }

    /**
     * Field initializers run before onCreate, so this receiver exists when it is registered there.
     */
    BroadcastReceiver groupUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getGroupList();
        }
    };

    private void initUI() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listViewGroupController = (ListView) findViewById(R.id.listViewGroupController);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sharedPreferences = RentlySharedPreference.getInstance(GroupControllerActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar title is the current home name read from the shared preferences.
        getSupportActionBar().setTitle(RentlySharedPreference.getCurrentHome(sharedPreferences));

    }


    /**
     * Set at construction, so it is already non-null when initUI attaches it to the layout.
     */
    SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The swipe spinner is cleared at once; the progress bar given to the task shows
            // loading instead.
            swipeRefreshLayout.setRefreshing(false);
            getGroupList();
        }
    };

    @Override
    public void onClick(Group group, GroupControllerAdapter.ClickType clickType) {
        // EDIT passes both the controller id and the group id so the details screen can find the
        // group inside this controller.
        if(clickType == GroupControllerAdapter.ClickType.EDIT){
            Intent intent = new Intent(GroupControllerActivity.this,GroupControllerDetailsActivity.class);
            intent.putExtra("group_controller_id",groupController.getId());
            intent.putExtra("group_id", group.getId());
            startActivityForResult(intent,GROUP_CONTROLLER_DETAILS_REQUEST);
        }else if(clickType== GroupControllerAdapter.ClickType.ALL_ON){
            // A new task is built on each click because an AsyncTask can run only once; "on" or
            // "off" goes in as its execute parameter.
            UpdateGroupStatusTask updateGroupStatusTask = new UpdateGroupStatusTask(GroupControllerActivity.this,group,progressBar);
            AsyncTaskCompat.executeParallel(updateGroupStatusTask,"on");
        }else if(clickType== GroupControllerAdapter.ClickType.ALL_OFF){
            UpdateGroupStatusTask updateGroupStatusTask = new UpdateGroupStatusTask(GroupControllerActivity.this,group,progressBar);
            AsyncTaskCompat.executeParallel(updateGroupStatusTask,"off");
        }
    }

    private void getGroupList() {
        // When offline, no task starts and the user only sees the "network not available" message.
        if (NetworkUtility.isNetworkAvailable(GroupControllerActivity.this)) {
            GetGroupListTask getGroupListTask = new GetGroupListTask(groupController, progressBar, this);
            AsyncTaskCompat.executeParallel(getGroupListTask);
        } else {
            Utility.showMessage(getString(R.string.network_not_available), GroupControllerActivity.this);
        }
    }

    @Override
    public void onGetGroupList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


}
