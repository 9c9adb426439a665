/*
 * Shows and edits the monitoring schedule of one security device on the schedule screen of
 * BaseScheduleFragment. newInstance puts the device id in the arguments and onCreate reads it
 * back. onCreateView looks the device up on the hub, registers this fragment as its UI update
 * listener and takes its schedule id; onDestroy removes the listener. setAdapter either builds an
 * editable list for the current schedule and day or disables the schedule. When the hub reports a
 * changed "schedule" key, onUpdateUI fetches the schedule details again on the UI thread.
 */
package rocks.keyless.app.android.mainView;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.DeviceEx;
import rocks.keyless.app.android.mqtt.iot.Schedule;
import rocks.keyless.app.android.mqtt.iot.Security;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;
import rocks.keyless.app.android.view.Adapter.SecurityControlActivityAdapter;

/**
 * Fragment to display and edit the monitoring schedule of the security device
 *
 */
public class SecurityControlFragment extends BaseScheduleFragment implements UIUpdateListener {

    TextView txt_device_name;
    String scheduleId;
    String deviceId;
    SecurityControlActivityAdapter baseAdapter;
    String deviceName;
    Security securityDevice;

    /**
     * The id goes into the arguments bundle under "device_id", so it survives the fragment being
     * recreated; onCreate reads it back under the same key.
     */
    public static SecurityControlFragment newInstance(String deviceId) {
        SecurityControlFragment fragment = new SecurityControlFragment();
        Bundle args = new Bundle();
        args.putString("device_id", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    public SecurityControlFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getString("device_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The schedule screen of the thermostat is reused; its preset button and hold-until row
        // have no meaning for monitoring and stay hidden.
        View view = inflater.inflate(R.layout.living_room_temperature_control, container, false);
        initUI(view);
        // The id is looked up on the hub held by the Controller singleton, and the result is cast
        // to Security. If the lookup gives null, the name stays empty, no listener is registered
        // and scheduleId stays null.
        securityDevice = (Security) Controller.getInstance().getHub().getDevice(deviceId);
        deviceName = "";
        if (securityDevice != null) {
            deviceName = Utility.getThingName(getActivity(), securityDevice);
            // Paired with removeUIUpdateListener in onDestroy().
            securityDevice.addUIUpdateListener(this);
            if (securityDevice.getSchedule() != null) {
                scheduleId = securityDevice.getSchedule().getId();
            }
        }
        // The host activity's intent carries "type" ("new" or "update"), set by the dashboard.
        String type = getActivity().getIntent().getExtras().getString("type");
        setScheduleType(type);
        txt_device_name = (TextView) view.findViewById(R.id.txt_device_name);
        txt_device_name.setText(deviceName);
        view.findViewById(R.id.btn_revert).setVisibility(View.GONE);
        view.findViewById(R.id.linearLayoutHoldUntil).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same null check as in onCreateView, because the listener was registered only when
        // the device was found.
        if (securityDevice != null) {
            securityDevice.removeUIUpdateListener(this);
        }
    }

    @Override
    protected BaseAdapter getListAdapter() {
        // Null until configureAdapter has run at least once.
        return baseAdapter;
    }

    @Override
    protected DeviceEx getDevice() {
        return securityDevice;
    }

    @Override
    public void setAdapter() {
        // An active schedule, or a schedule being created (type "new"), gets an editable list. An
        // existing inactive schedule is shown disabled.
        if (currentSchedule.isActive()) {
            configureAdapter();
        } else if (getScheduleType().equals("new")) {
            configureAdapter();
        } else {
            disableSchedule();
        }
    }

    /**
     * enableSchedule runs before the new adapter is attached. getListViewSize is called after
     * setAdapter, so it works on the new adapter's rows.
     */
    private void configureAdapter() {
        enableSchedule();
        // Rebuilt for the current schedule and the day in flagVal.
        baseAdapter = new SecurityControlActivityAdapter(this, currentSchedule, flagVal, this);
        list.setAdapter(baseAdapter);
        Utility.getListViewSize(list);
        setWeekDate(flagVal);
        baseAdapter.notifyDataSetChanged();
    }

    @Override
    public Schedule.ScheduleDetailsInfo getDefaultScheduleInfo() {
        Schedule.ScheduleDetailsInfo defaultScheduleDetailsInfo = new Schedule.ScheduleDetailsInfo();
        // The first mode of the row (arm inside), as the thermostat defaults to its first mode.
        defaultScheduleDetailsInfo.setTargetMode(Utility.getArmInsideString(getActivity()));
        // The day index is stored as text; for example, flagVal 3 gives "3".
        defaultScheduleDetailsInfo.setDayOfIndex(Integer.toString(flagVal));
        defaultScheduleDetailsInfo.setFromTime(Utility.getDefaultTime());
        return defaultScheduleDetailsInfo;
    }

    @Override
    public void onUpdateUI(Thing thing, final Intent intent) {
        // A callback that arrives after the fragment has left its activity is dropped. Otherwise
        // the work is posted to the UI thread, because it touches the fragment's views and state.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (intent != null) {
                        ArrayList<String> changedKeyList = intent.getStringArrayListExtra("changed_keys");
                        // The hub reports a changed monitoring schedule as the "schedule" key.
                        if (changedKeyList != null && changedKeyList.contains("schedule")) {
                            // The id is read again in case the device now holds a different
                            // schedule. If the device has no schedule, the previous scheduleId is
                            // fetched.
                            if (securityDevice.getSchedule() != null) {
                                scheduleId = securityDevice.getSchedule().getId();
                            }
                            // With no network, a message is shown and the list keeps the schedule
                            // it already shows.
                            if (NetworkUtility.isNetworkAvailable(getActivity()))
                                getScheduleDetails(scheduleId);
                            else
                                Utility.showMessage("Please check internet connection", getActivity());
                        }
                    }
                }
            });
        }
    }

}
