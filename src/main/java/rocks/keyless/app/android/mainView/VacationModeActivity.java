/*
 * Drives a vacation-mode screen with an on/off toggle and a two-column grid of two cards, one for
 * switches and one for the thermostat. Each resume registers a local broadcast receiver and starts
 * a background fetch of the hub's vacation details, which sets the fields, the toggle and the card
 * text. Flipping the toggle, or confirming the thermostat mode dialog, starts an
 * UpdateVacationDetailsTask keyed by the hub id and cancels any update still running. The
 * broadcast actions open the switch screen, open the thermostat dialog, or re-read the status from
 * the hub.
 */
package rocks.keyless.app.android.mainView;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;

import java.util.ArrayList;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.VacationModel;
import rocks.keyless.app.android.model.response.VacationResponse;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.task.UpdateVacationDetailsTask;
import rocks.keyless.app.android.view.Adapter.VacationListAdapter;
import rocks.keyless.app.android.view.Adapter.VacationListItem;

/**
 * The fields below form the vacation state shared by the fetch task, the receiver, the toggle
 * listener and the thermostat dialog callback. Whichever of these runs last decides what the next
 * update task sends.
 */
public class VacationModeActivity extends BaseActivity {
    String TAG = "VacationMode";
    private Switch vacationSwitch;
    private RecyclerView recyclerView;
    private boolean uiInitFlag = false;

    private VacationListAdapter vacationadapter;
    private ArrayList<VacationListItem> vacationDeviceList;
    /**
     * This is the action string the receiver matches to re-read the vacation status from the hub.
     * It is a public static field, so other classes can read it.
     */
    public static String VACATION_STATUS_REFRESH = "VACATION-STATUS-UPDATE-RESFRESH";
    Hub hub;
    NetworkRequests networkRequests;
    IntentFilter filterRefreshUpdate;

    /**
     * The last known vacation status. The toggle listener compares the new checked state against
     * it, so setting the switch in code after this field already matches sends nothing.
     */
    private boolean isVacationEnabled = false;
    private String onTime ="", offTime="";
    public String targetMode="heat";
    /**
     * Set points are ints; the card text treats -1 as "not set". The defaults of 0 are used until
     * a fetch or the dialog replaces them.
     */
    private int coolingSetPoint=0, heatingSetPoint=0;
    ProgressBar progress_bar;
    /**
     * Holds the update request now running so that a newer one, from the toggle or the thermostat
     * dialog, can cancel it first.
     */
    UpdateVacationDetailsTask mUpdateVactTask = null;
    /**
     * Kept so onResume can dismiss its dialog and cancel it before starting a fresh fetch.
     */
    GetMyVacationDetails mGetDetailsTask = null;
    /**
     * Replaced by the fetched device list, then handed to VacationSwitchActivity when the switch
     * card's action arrives.
     */
    ArrayList<String> currentDevicesOnVacation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation_mode);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        vacationSwitch = (Switch) findViewById(R.id.vacationSwitch);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        currentDevicesOnVacation =  new ArrayList<>();
        vacationDeviceList = new ArrayList<>();
        vacationadapter = new VacationListAdapter(VacationModeActivity.this,vacationDeviceList);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(VacationModeActivity.this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // The item decoration is given 10dp converted to pixels for the current screen density,
        // with outer edges included, so it matches the span count of 2 above.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, Utility.convertDpToPixel(10F,VacationModeActivity.this) , true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(vacationadapter);
        networkRequests = new NetworkRequests();


        // The listener is attached before any fetch runs, so setChecked calls in onPostExecute
        // also reach it. The isVacationEnabled check in the listener is what keeps those calls
        // from sending an update.
        vacationSwitch.setOnCheckedChangeListener(myVacationSwitch);

        // Must run after the adapter exists. It fixes the switch card at index 0 and the
        // thermostat card at index 1, which the updateView methods rely on.
        prepareVacationDevices();

        hub = Controller.getInstance().getHub();

        // The filter is only built here; it is registered in onResume and unregistered in onPause,
        // so broadcasts reach this screen only while it is in the foreground.
        filterRefreshUpdate = new IntentFilter();
        filterRefreshUpdate.addAction("SWITCH-ON-CLICK");
        filterRefreshUpdate.addAction("THERMOSTAT-ON-CLICK");
        filterRefreshUpdate.addAction(VACATION_STATUS_REFRESH);


    }

    CompoundButton.OnCheckedChangeListener myVacationSwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any earlier update is cancelled even when the new state matches, so a programmatic
            // setChecked can still stop an update that is in flight.
            if (mUpdateVactTask != null) {
                mUpdateVactTask.cancel(true);
                mUpdateVactTask = null;
            }
            if(isVacationEnabled != isChecked) {
                if (networkRequests.checkNetworkConnectivity(VacationModeActivity.this)) {
                    mUpdateVactTask = new UpdateVacationDetailsTask(VacationModeActivity.this, progress_bar);
                    AsyncTaskCompat.executeParallel(mUpdateVactTask, hub.getId(), String.valueOf(isChecked));
                    // The field changes only when a task was started. With no connectivity the
                    // switch moves but isVacationEnabled keeps its old value.
                    isVacationEnabled = isChecked;

                }
            }

        }
    };

    @Override
    protected void onResume() {

        // Exceptions here, including a null hub reaching hub.getId(), are caught and printed, so
        // the screen stays open without a fetch.
        try{
            super.onResume();

            if(hub == null)
                hub = Controller.getInstance().getHub();

            if(hub == null)
                Utility.printStackTrace(new NullPointerException("Hub instance is null"));


            LocalBroadcastManager.getInstance(this).
                    registerReceiver(mMessageReceiver, filterRefreshUpdate);


            // The previous fetch's blocking dialog is dismissed before the task is cancelled. A
            // cancelled AsyncTask skips onPostExecute, so its dialog would not be closed
            // otherwise.
            if (mGetDetailsTask != null) {
                mGetDetailsTask.myprogressDialog.dismiss();
                mGetDetailsTask.cancel(true);
                mGetDetailsTask = null;

            }
            if (networkRequests.checkNetworkConnectivity(VacationModeActivity.this)) {
                mGetDetailsTask = new GetMyVacationDetails();
                AsyncTaskCompat.executeParallel(mGetDetailsTask, hub.getId());
            }
        }catch (Exception ex){
            Utility.printStackTrace(ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the registration in onResume; every resume registers the same receiver again, so
        // it must be removed on each pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Actions are compared by exact string. An intent with no action would throw here,
            // because getAction() returns null.
            if (intent.getAction().equals("SWITCH-ON-CLICK")) {
                LogCat.d(TAG,"Switch: ");
                Intent mySwitchSelectIntent = new Intent(VacationModeActivity.this, VacationSwitchActivity.class);
                // The switch screen gets the device list and on/off times from the most recent
                // fetch, or the empty defaults if no fetch has succeeded.
                mySwitchSelectIntent.putExtra(VacationSwitchActivity.DEVICE_LIST, currentDevicesOnVacation);
                mySwitchSelectIntent.putExtra(VacationSwitchActivity.DEVICE_ON_TIME, onTime);
                mySwitchSelectIntent.putExtra(VacationSwitchActivity.DEVICE_OFF_TIME, offTime);

                startActivity(mySwitchSelectIntent);

            } else if (intent.getAction().equals("THERMOSTAT-ON-CLICK")) {
                LogCat.d(TAG,"Thermostat: ");
                LogCat.d(TAG,"Mode:"+targetMode+"--Cool: "+coolingSetPoint+"--Heat: "+heatingSetPoint);
                // Opens the mode dialog seeded with the current targetMode and set points; any
                // change is sent from the dialog callback.
                setThermostatModeTemp();


            } else if (intent.getAction().equals(VACATION_STATUS_REFRESH)) {
                // The update task has saved the new status on the hub.
                isVacationEnabled = hub.isOnVacation();
            }
        }
    };
    /**
     * Fetches the full vacation preset for the hub id passed as params[0] off the main thread. It
     * then copies the preset into the activity's fields and card views on the main thread.
     */
    private class GetMyVacationDetails extends AsyncTask<String, Void, VacationResponse> {
        ProgressDialog myprogressDialog = new ProgressDialog(VacationModeActivity.this,R.style.MyTheme);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myprogressDialog.show();
            // Setting the dialog as not cancelable keeps the user on the spinner until
            // onPostExecute, or onResume, dismisses it.
            myprogressDialog.setCancelable(false);
        }
        @Override
        protected VacationResponse doInBackground(String... params) {

            VacationModel mVacationModel = new VacationModel();
            return mVacationModel.getVacationDetailsAll(params[0]);
        }

        @Override
        protected void onPostExecute(VacationResponse vacationResponse) {

            super.onPostExecute(vacationResponse);
            myprogressDialog.dismiss();
            myprogressDialog.cancel();

            // A null response, which the code logs as no preset found, leaves every field, the
            // switch and the cards as they were.
            if(vacationResponse != null) {
                isVacationEnabled = vacationResponse.isVacationStatus();
                targetMode = vacationResponse.getThermostaMode();
                coolingSetPoint = vacationResponse.getCoolingSetPoint();
                heatingSetPoint = vacationResponse.getHeatingSetPoint();
                onTime = vacationResponse.getOnTimeSwithch();
                offTime = vacationResponse.getOffTimeSwithch();
                currentDevicesOnVacation = vacationResponse.getDeviceList();
                // isVacationEnabled is assigned before setChecked, so the toggle listener sees
                // equal values and starts no update.
                if (isVacationEnabled)
                    vacationSwitch.setChecked(true);
                else
                    vacationSwitch.setChecked(false);

                // The cards are refreshed from the values just stored, so each card's text
                // reflects the server preset.
                updateViewSwitchConfig(onTime,offTime);
                updateViewThermostatConfig(targetMode,coolingSetPoint,heatingSetPoint);
                LogCat.d(TAG,"VacationStatus: "+vacationResponse.getOffTimeSwithch());
            }else {
                LogCat.d(TAG, "VacationStatus: " + "No vacation preset found");
            }


        }
    }


        /**
         * Builds the two fixed cards with empty setting lines; their text is filled later by
         * updateViewSwitchConfig and updateViewThermostatConfig.
         */
        private void prepareVacationDevices(){
        int[] devicon = new int[] {
                R.drawable.switch_on,
                R.drawable.thermostat
        };
        VacationListItem mVDItem = new VacationListItem("Switch", devicon[0], "", "");
        vacationDeviceList.add(mVDItem);

        mVDItem = new VacationListItem("Thermostat", devicon[1], "", "");
        vacationDeviceList.add(mVDItem);


        vacationadapter.notifyDataSetChanged();
    }

    /**
     * Fills the switch card at index 0; an empty time clears its line instead of showing a bare
     * label. For example, OnTime "07:00" gives "On time: 07:00".
     */
    private void updateViewSwitchConfig(String OnTime,String OffTime){
        VacationListItem mVDItemSwitch = vacationDeviceList.get(0);
        if(Utility.isEmpty(OnTime)) {
            mVDItemSwitch.setSetting1("");
        }else {
            mVDItemSwitch.setSetting1("On time: " + OnTime);
        }
        if(Utility.isEmpty(OffTime)) {
            mVDItemSwitch.setSetting2("");
        }else {
            mVDItemSwitch.setSetting2("Off time: " + OffTime);
        }
        vacationadapter.notifyDataSetChanged();
    }
    /**
     * Fills the thermostat card at index 1. An empty mode clears both lines; a mode other than
     * auto, cool, heat or off leaves the card text unchanged, but the adapter is still notified.
     */
    private void updateViewThermostatConfig(String Mode,int coolTem,int heatTemp){
        VacationListItem mVDItemThermostat = vacationDeviceList.get(1);
        if(Utility.isEmpty(Mode)) {
            mVDItemThermostat.setSetting1("");
            mVDItemThermostat.setSetting2("");
        }else {
            // Modes match case-insensitively, and the mode text is shown as received. In auto both
            // set points are needed: cool 75 and heat 68 give "Temperature: 75-68", while either
            // being -1 blanks the line.
            if (Mode.equalsIgnoreCase("auto")) {
                mVDItemThermostat.setSetting1("Mode: " + Mode);
                if(coolTem != -1 && heatTemp !=-1)
                    mVDItemThermostat.setSetting2("Temperature: " + coolTem+"-"+heatTemp);
                else
                    mVDItemThermostat.setSetting2("");


            } else if (Mode.equalsIgnoreCase("cool")) {
                mVDItemThermostat.setSetting1("Mode: " + Mode);
                if(coolTem != -1)
                    mVDItemThermostat.setSetting2("Temperature: " + coolTem);
                else
                    mVDItemThermostat.setSetting2("");

            } else if (Mode.equalsIgnoreCase("heat")) {
                mVDItemThermostat.setSetting1("Mode: " + Mode);
                if(heatTemp != -1)
                    mVDItemThermostat.setSetting2("Temperature: " + heatTemp);
                else
                    mVDItemThermostat.setSetting2("");

            } else if (Mode.equalsIgnoreCase("off")) {
                // The off mode shows no temperature even if set points are stored.
                mVDItemThermostat.setSetting1("Mode: " + Mode);
                mVDItemThermostat.setSetting2("");

            }
        }
        vacationadapter.notifyDataSetChanged();
    }
    /**
     * The dialog takes heating before cooling, while the update task below is sent cooling before
     * heating; keep each argument order when changing either call.
     */
    private void setThermostatModeTemp(){
        try{
            ThermostatModeFragmentNew.newInstance(targetMode, heatingSetPoint,
                    coolingSetPoint, new ThermostatModeFragmentNew.OnModeSetListener() {
                        @Override
                        public void onModeSet(String mode, int targetTempHeat, int targetTempCool) {

                            targetMode = mode;
                            // Only the set points that the chosen mode uses are copied, so off, or
                            // an unknown mode, keeps both stored values for later.
                            if(mode.equalsIgnoreCase("heat")) {
                                heatingSetPoint = targetTempHeat;
                            }else if (mode.equalsIgnoreCase("cool")){
                                coolingSetPoint = targetTempCool;
                            }else if (mode.equalsIgnoreCase("auto")){
                                heatingSetPoint = targetTempHeat;
                                coolingSetPoint = targetTempCool;
                            }


                            // The card is updated before the request is sent, so it shows the new
                            // choice even when there is no connectivity and nothing is sent.
                            updateViewThermostatConfig(targetMode,coolingSetPoint,heatingSetPoint);

                            if (mUpdateVactTask != null) {
                                mUpdateVactTask.cancel(true);
                                mUpdateVactTask = null;
                            }
                            if (networkRequests.checkNetworkConnectivity(VacationModeActivity.this)) {
                                mUpdateVactTask = new UpdateVacationDetailsTask(VacationModeActivity.this,
                                        progress_bar, DeviceType.THERMOSTAT);
                                // Thermostat updates pass hub id, mode, cooling set point and
                                // heating set point as strings, unlike the toggle's two-argument
                                // call.
                                AsyncTaskCompat.executeParallel(mUpdateVactTask, hub.getId(),
                                        targetMode, String.valueOf(coolingSetPoint),
                                        String.valueOf(heatingSetPoint));

                            }
                        }
                    }).show(getSupportFragmentManager(), "Mode Dialog");
        }catch(Exception e){
            Utility.printStackTrace(e);
        }


    }
    /**
     * Gives grid items spacing so gaps between columns equal the outer margins. Each item takes a
     * share of the spacing by its column, using integer division.
     */
    private class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Row-level decisions below use the adapter position, while the column comes from
            // position modulo span count; position 3 with spanCount 2 is column 1 of the second
            // row.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spacing 10 and 2 spans, column 0 gets left 10 and right 5, and column 1
                // gets left 5 and right 10. The middle gap is 5+5, equal to each edge. For an odd
                // 15, the middle gap is 7+8, still 15.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every row gets bottom spacing, so rows are
                // separated by a single gap.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, with spacing 10 and 2 spans, column 0 gets left 0 and right 5,
                // and column 1 gets left 5 and right 0. Outer sides stay flush.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Here spacing goes above every row but the first, instead of below, so there is
                // no top or bottom margin.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
