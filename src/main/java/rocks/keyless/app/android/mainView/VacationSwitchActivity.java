/*
 * Lets the user choose which of the hub's switches follow a vacation schedule, and set the on and
 * off times, then sends that choice to the server. onCreate reads the incoming device IDs and
 * times from the Intent and builds one checkable grid item per Switch on the hub, pre-checking
 * those already on vacation. If the hub has no switches, an empty-state view is shown instead. The
 * time labels open a picker that writes back into the label, and Save reads both labels, validates
 * them, and starts UpdateVacationDetailsTask with the hub ID, the times and the checked IDs. A
 * local VACATION_SWITCH_STATUS broadcast closes the screen, but only while the activity is
 * resumed, because that is when the receiver is registered.
 */
package rocks.keyless.app.android.mainView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.TimePickerFragment;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Switch;
import rocks.keyless.app.android.task.UpdateVacationDetailsTask;
import rocks.keyless.app.android.view.Adapter.PaddingItemDecoration;
import rocks.keyless.app.android.view.Adapter.VacationSwitchItem;
import rocks.keyless.app.android.view.Adapter.VacationSwitchListAdapter;

public class VacationSwitchActivity extends BaseActivity {
    private String TAG = "VacationSwitch";
    RecyclerView mRecycleViewList;
    TextView myTextViewOn, myTextViewOff, textViewNoDevices;
    Button buttonSave;
    ImageView imageviewNoDevices;
    ProgressBar progressBar;
    LinearLayout linearLayoutMain;
    /**
     * Extra keys that callers use to pass in the device IDs already on vacation and the current on
     * and off times.
     */
    public static String DEVICE_LIST = "SELECTED_DEVICE_LIST";
    public static String DEVICE_ON_TIME = "ON_TIME";
    public static String DEVICE_OFF_TIME = "OFF_TIME";
    /**
     * "Time" is the not-set marker; isTimeSettingsValid compares against the same literal,
     * ignoring case.
     */
    private String OnTime = "Time";
    private String OffTime = "Time";
    VacationSwitchListAdapter mVacationSwitchAdapter;
    Hub hub;
    ArrayList<String> currentDevicesOnVacation;
    NetworkRequests networkRequests;
    UpdateVacationDetailsTask mUpdateVactTask = null;
    /**
     * After onCreate this is the same list object as mySwitchList, because getHuSwichList returns
     * that list; it is only read to choose between the grid and the empty state.
     */
    private ArrayList<VacationSwitchItem> vationItemList;
    IntentFilter filterBroadCast;
    /**
     * Local broadcast action that makes this screen finish.
     */
    public static String VACATION_SWITCH_STATUS = "VACATION-SWITCH";
    /**
     * Backing list shared with the adapter, so changing it and calling notifyDataSetChanged
     * updates the grid.
     */
    private ArrayList<VacationSwitchItem> mySwitchList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation_switch);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        hub = Controller.getInstance().getHub();
        networkRequests = new NetworkRequests();
        Intent mIntent = getIntent();
        // May be null when the caller passes no list; getHuSwichList then leaves every item
        // unchecked.
        currentDevicesOnVacation = mIntent.getStringArrayListExtra(DEVICE_LIST);
        OnTime = mIntent.getStringExtra(DEVICE_ON_TIME);
        OffTime = mIntent.getStringExtra(DEVICE_OFF_TIME);
        imageviewNoDevices = (ImageView) findViewById(R.id.imageviewNoDevices);
        mRecycleViewList = (RecyclerView) findViewById(R.id.recyclerViewSwitchDetails);
        myTextViewOn = (TextView) findViewById(R.id.textViewonTime);
        myTextViewOff = (TextView) findViewById(R.id.textViewoffTime);
        textViewNoDevices = (TextView) findViewById(R.id.textViewNoDevices);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);
        buttonSave.setOnClickListener(mSaveListner);
        // The list and the adapter must exist before getHuSwichList runs, since it appends to
        // mySwitchList and notifies the adapter.
        mySwitchList = new ArrayList<>();
        mVacationSwitchAdapter = new VacationSwitchListAdapter(this, mySwitchList);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        mRecycleViewList.setLayoutManager(mLayoutManager);
        mRecycleViewList.addItemDecoration(new PaddingItemDecoration(10));
        mRecycleViewList.setAdapter(mVacationSwitchAdapter);
        myTextViewOn.setOnClickListener(myOnTimeListner);
        myTextViewOff.setOnClickListener(myOffTimeListner);
        filterBroadCast = new IntentFilter();
        filterBroadCast.addAction(VACATION_SWITCH_STATUS);
        // Labels are overwritten only for non-empty extras; otherwise the text from the layout
        // stays and later counts as unset.
        updateViewTimes(OnTime, OffTime);
        vationItemList = getHuSwichList();
        ShowVacationdevicesList();

    }

    View.OnClickListener myOnTimeListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTimePicker(myTextViewOn);
        }
    };
    View.OnClickListener myOffTimeListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTimePicker(myTextViewOff);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground, so a status broadcast sent while paused does
        // not close the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filterBroadCast);

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Shows the grid and Save button when at least one switch item exists; otherwise it shows only
     * the no-devices image and text.
     */
    void ShowVacationdevicesList() {
        if (vationItemList != null && vationItemList.size() > 0) {
            buttonSave.setVisibility(View.VISIBLE);
            linearLayoutMain.setVisibility(View.VISIBLE);
            textViewNoDevices.setVisibility(View.GONE);
            imageviewNoDevices.setVisibility(View.GONE);
        } else {
            buttonSave.setVisibility(View.GONE);
            linearLayoutMain.setVisibility(View.GONE);
            imageviewNoDevices.setVisibility(View.VISIBLE);
            textViewNoDevices.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Incoming times are converted by Utility.convertFrom24to12hour for display, and Save converts
     * the label text back with convertTo24Hour.
     */
    void updateViewTimes(String ontime, String offtime) {
        if (!Utility.isEmpty(ontime)) {
            myTextViewOn.setText(Utility.convertFrom24to12hour(ontime));
        }
        if (!Utility.isEmpty(offtime)) {
            myTextViewOff.setText(Utility.convertFrom24to12hour(offtime));
        }
    }

    View.OnClickListener mSaveListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Times are read again from the labels, so a pick made in the time dialog counts only
            // from this point, and the fields then match what is on screen.
            OnTime = Utility.convertTo24Hour(myTextViewOn.getText().toString());
            OffTime = Utility.convertTo24Hour(myTextViewOff.getText().toString());
            // Cancels any save still running, so at most one update task is in flight.
            if (mUpdateVactTask != null) {
                mUpdateVactTask.cancel(true);
                mUpdateVactTask = null;
            }

            if (networkRequests.checkNetworkConnectivity(VacationSwitchActivity.this)) {
                if (isTimeSettingsValid()) {
                    // The checked IDs are taken when Save is pressed; an empty selection is still
                    // sent.
                    mUpdateVactTask = new UpdateVacationDetailsTask(VacationSwitchActivity.this, progressBar, DeviceType.SWITCH, getSelectedDevices());
                    // Task parameters are passed in order: hub ID, on time, off time.
                    AsyncTaskCompat.executeParallel(mUpdateVactTask, hub.getId(), OnTime, OffTime);

                }
            }
        }
    };
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(VACATION_SWITCH_STATUS)) {
                finish(); //close this screen
            }
        }
    };

    /**
     * Keeps only hub devices that are Switch instances, in the order of the hub map's values;
     * returns an empty list when there is no hub.
     */
    private ArrayList<Device> getDeviceList() {
        ArrayList<Device> deviceList = new ArrayList<>();
        Hub hub = Controller.getInstance().getHub();
        ArrayList<Device> allDevice = new ArrayList<>();
        if (hub != null) {
            allDevice.addAll(hub.getAllDevices().values());

            for (Device device : allDevice) {
                if (device instanceof Switch) {
                    deviceList.add(device);
                }
            }
        }
        return deviceList;

    }

    /**
     * Appends to mySwitchList rather than replacing its contents, so it is meant to run once, from
     * onCreate. Example: incoming IDs ["a","b"] and hub switches a and c give item a checked and
     * item c unchecked.
     */
    private ArrayList<VacationSwitchItem> getHuSwichList() {
        ArrayList<Device> switchDevices = getDeviceList();
        for (int i = 0; i < switchDevices.size(); i++) {
            VacationSwitchItem swItem = new VacationSwitchItem();
            Device device = switchDevices.get(i);
            swItem.setDeviceID(device.getId());
            if (currentDevicesOnVacation != null && currentDevicesOnVacation.size() > 0) {
                if (currentDevicesOnVacation.contains(device.getId())) {
                    swItem.setChecked(true);
                }
            }
            // The label shown for each switch is the device's occupant setting, not its ID.
            swItem.setDeviceName(device.getOccupantSetting());
            swItem.setDeviceType(device.getDeviceType());
            mySwitchList.add(swItem);
        }
        mVacationSwitchAdapter.notifyDataSetChanged();
        return mySwitchList;
    }

    /**
     * Collects the device IDs of checked items, in grid order.
     */
    private ArrayList<String> getSelectedDevices() {
        ArrayList<String> chekedList = new ArrayList<>();
        for (int i = 0; i < mySwitchList.size(); i++) {
            if (mySwitchList.get(i).isChecked()) {
                chekedList.add(mySwitchList.get(i).getDeviceID());
            }
        }
        return chekedList;

    }

    /**
     * The picker starts from the label's current text and writes the chosen time string back into
     * that same label.
     */
    public void showTimePicker(final TextView textView) {
        String time = textView.getText().toString();
        TimePickerFragment.newInstance(time, new TimePickerFragment.OnTimeSetListener() {
            @Override
            public void onTimeSet(String time) {
                textView.setText(time);
            }
        }).show(getSupportFragmentManager(), "Timepicker Dialog");
    }

    /**
     * Both times still "Time" asks for both; only the off time unset asks for OFF; only the on
     * time unset asks for ON; otherwise true. A null time does not equal "Time", so it counts as
     * set.
     */
    boolean isTimeSettingsValid() {
        boolean isTimechnaged = false;
        String tempTime = "Time";
        if (tempTime.equalsIgnoreCase(OnTime) && tempTime.equalsIgnoreCase(OffTime)) {
            isTimechnaged = false;
            Toast.makeText(VacationSwitchActivity.this, "Please set ON / OFF time !", Toast.LENGTH_SHORT).show();
        } else if (!tempTime.equalsIgnoreCase(OnTime) && tempTime.equalsIgnoreCase(OffTime)) {
            isTimechnaged = false;
            Toast.makeText(VacationSwitchActivity.this, "Please set OFF time !", Toast.LENGTH_SHORT).show();
        } else if (tempTime.equalsIgnoreCase(OnTime) && !tempTime.equalsIgnoreCase(OffTime)) {
            isTimechnaged = false;
            Toast.makeText(VacationSwitchActivity.this, "Please set ON time !", Toast.LENGTH_SHORT).show();
        } else {
            isTimechnaged = true;
        }
        return isTimechnaged;
    }

}
