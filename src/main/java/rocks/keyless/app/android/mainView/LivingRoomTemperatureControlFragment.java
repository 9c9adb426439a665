/*
 * Shows one thermostat's weekly schedule and lets the user replace it with a preset. onCreate
 * reads the device id from the fragment arguments, and onCreateView then uses that id to find the
 * Thermostat on the controller's hub, registers as its UI update listener and records its schedule
 * id. onDestroy removes the listener again. setAdapter chooses between an editable list adapter
 * and a disabled schedule, based on whether currentSchedule is active and on the "type" extra of
 * the hosting activity. Device change notifications either refetch the schedule or refresh the
 * hold-until row, and the preset dialog rewrites currentSchedule before calling setAdapter again.
 */
package rocks.keyless.app.android.mainView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RadioDialogFragment;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.DeviceEx;
import rocks.keyless.app.android.mqtt.iot.Schedule;
import rocks.keyless.app.android.mqtt.iot.Thermostat;
import rocks.keyless.app.android.mqtt.iot.ThermostatPresetSchedule;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;
import rocks.keyless.app.android.view.Adapter.LivingRoomTemperatureControlAdapterNew;

/**
 * Fragment to display and edit the schedule of a thermostat
 *
 */
public class LivingRoomTemperatureControlFragment extends BaseScheduleFragment implements View.OnClickListener, OnBackPressedListner, UIUpdateListener {

    SharedPreferences sharedPreferences;
    TextView txt_device_name;
    String scheduleId;
    String deviceId;
    LivingRoomTemperatureControlAdapterNew baseAdapter;
    String deviceName;
    Thermostat thermostatDevice;
    private Button returnToPreset;
    private TextView textViewHoldUntil;
    private LinearLayout linearLayoutHoldUntil;

    /**
     * Stores the thermostat id under "device_id". onCreate reads it back, and onCreateView needs
     * it to find the device.
     */
    public static LivingRoomTemperatureControlFragment newInstance(String param1) {
        LivingRoomTemperatureControlFragment fragment = new LivingRoomTemperatureControlFragment();
        Bundle args = new Bundle();
        args.putString("device_id", param1);
        fragment.setArguments(args);
        return fragment;
    }
    public LivingRoomTemperatureControlFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments deviceId stays null, so the hub lookup in onCreateView receives null.
        if (getArguments() != null) {
            deviceId = getArguments().getString("device_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.living_room_temperature_control, container, false);
        initUI(view);
        sharedPreferences = RentlySharedPreference.getInstance(getActivity());
        // The id must name a Thermostat, since the result is cast. A null result leaves the name
        // empty and registers no listener.
        thermostatDevice = (Thermostat) Controller.getInstance().getHub().getDevice(deviceId);
        deviceName = "";
        if (thermostatDevice != null) {
            deviceName = Utility.getThingName(getActivity(), thermostatDevice);
            // The listener is registered before the hold-until views are bound below, so an update
            // arriving in between finds them null. displayHoldUntil guards against that.
            thermostatDevice.addUIUpdateListener(this);
            if (thermostatDevice.getSchedule() != null) {
                scheduleId = thermostatDevice.getSchedule().getId();
            }
        }
        // The hosting activity must be started with extras. The "type" value read here is later
        // compared with "new" in setAdapter.
        String type = getActivity().getIntent().getExtras().getString("type");
        setScheduleType(type);
        txt_device_name = (TextView) view.findViewById(R.id.txt_device_name);
        txt_device_name.setText(deviceName);
        returnToPreset = (Button) view.findViewById(R.id.btn_revert);
        returnToPreset.setOnClickListener(this);
        textViewHoldUntil = (TextView) view.findViewById(R.id.textViewHoldUntil);
        linearLayoutHoldUntil = (LinearLayout) view.findViewById(R.id.linearLayoutHoldUntil);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thermostatDevice != null) {
            thermostatDevice.removeUIUpdateListener(this);
        }
    }

    @Override
    protected BaseAdapter getListAdapter() {
        return baseAdapter;
    }

    @Override
    protected DeviceEx getDevice() {
        return thermostatDevice;
    }

    /**
     * There are three cases. An active schedule gets the editable adapter. An inactive one also
     * gets it when the type is "new", so a fresh schedule can be filled in. Anything else is shown
     * disabled. The hold-until row is refreshed first in every case.
     */
    @Override
    public void setAdapter() {
        displayHoldUntil();
        if (currentSchedule.isActive()) {
            //schedule is active so enable it and  configure default schedule adapter
            configureAdapter();
        } else if (getScheduleType().equals("new")) {
            configureAdapter();
        } else {
            disableSchedule();
        }
    }

    /**
     * The null checks let this run from update callbacks before the views exist or when no
     * thermostat was found.
     */
    private void displayHoldUntil() {
        if (thermostatDevice != null && linearLayoutHoldUntil != null && textViewHoldUntil != null) {
            // An empty or null hold-until hides the whole row.
            if (TextUtils.isEmpty(thermostatDevice.getHoldUntil())) {
                linearLayoutHoldUntil.setVisibility(View.GONE);
            } else {
                linearLayoutHoldUntil.setVisibility(View.VISIBLE);
                String holdUntilParsedTime = Utility.getProperTime(thermostatDevice.getHoldUntil(), 1);
                // A hold time that has already passed leaves the row visible with blank text, not
                // the stale time.
                if (Utility.isFutureTime(holdUntilParsedTime)) {
                    textViewHoldUntil.setText(holdUntilParsedTime);
                } else {
                    textViewHoldUntil.setText("");
                }
            }
        }
    }

    /**
     * Enables the schedule before building the adapter for currentSchedule and the selected day
     * index flagVal, then applies the list sizing and week date for that day.
     */
    private void configureAdapter() {
        enableSchedule();
        baseAdapter = new LivingRoomTemperatureControlAdapterNew(this, currentSchedule, flagVal, this);
        list.setAdapter(baseAdapter);
        Utility.getListViewSize(list);
        setWeekDate(flagVal);
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the entry used for a new row on the day given by flagVal. It uses Heat mode, the
     * default start time and fixed temperatures, all stored as strings.
     */
    @Override
    public Schedule.ScheduleDetailsInfo getDefaultScheduleInfo() {
        Schedule.ScheduleDetailsInfo defaultScheduleDetailsInfo = new Schedule.ScheduleDetailsInfo();
        defaultScheduleDetailsInfo.setTargetMode("Heat");
        defaultScheduleDetailsInfo.setDayOfIndex(Integer.toString(flagVal));
        //default values for time and temperature
        defaultScheduleDetailsInfo.setFromTime(Utility.getDefaultTime());
        defaultScheduleDetailsInfo.setTargetTemprature("43");
        defaultScheduleDetailsInfo.setHeatTemperature("52");
        defaultScheduleDetailsInfo.setCoolTemperature("50");
        return defaultScheduleDetailsInfo;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Posts the work to the UI thread because it touches views. If the fragment is detached,
     * getActivity is null and the update is dropped.
     */
    @Override
    public void onUpdateUI(Thing thing, final Intent intent) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (intent != null) {
                        ArrayList<String> changedKeyList = intent.getStringArrayListExtra("changed_keys");
                        if (changedKeyList != null) {
                            // When both keys change, only the schedule branch runs, so the
                            // hold-until row is not refreshed here.
                            if (changedKeyList.contains("schedule")) {
                                // The schedule is refetched by the id recorded in onCreateView.
                                // With no network, only a message is shown.
                                if (NetworkUtility.isNetworkAvailable(getActivity()))
                                    getScheduleDetails(scheduleId);
                                else
                                    Utility.showMessage("Please check internet connection", getActivity());
                            } else if (changedKeyList.contains("hold_until")) {
                                displayHoldUntil();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_revert:
                ArrayList<String> displayList = new ArrayList<>();
                displayList.add("Comfort");
                displayList.add("Energy Saving");
                RadioDialogFragment dialogFragment = RadioDialogFragment.newInstance(displayList, new RadioDialogFragment.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        List<Schedule.ScheduleDetailsInfo> infoList;
                        // Position 0 is Comfort. Every other position falls to Energy Saving.
                        if (position == 0) {
                            infoList = ThermostatPresetSchedule.getInstance().getComfortScheduleDetails();
                        } else {
                            infoList = ThermostatPresetSchedule.getInstance().getEnergeySavingScheduleDetails();
                        }
                        // Replaces every entry rather than merging, then marks the schedule
                        // active. setAdapter therefore takes its first branch and rebuilds the
                        // editable list from the preset.
                        currentSchedule.removeAllInfo();
                        currentSchedule.addInfo(infoList);
                        currentSchedule.setActive(true);
                        setAdapter();
                    }
                });
                dialogFragment.show(getFragmentManager(), "Preset Fragment");
                break;
        }
    }

}
