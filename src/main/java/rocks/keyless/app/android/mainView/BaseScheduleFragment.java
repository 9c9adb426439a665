/*
 * Drives a schedule editor for one device. It loads the device's schedule and keeps an editable
 * copy next to an unchanged snapshot. The user can pick a weekday, add entries and copy one day's
 * entries to other days, and changes are saved through background tasks that close the activity on
 * success. Subclasses supply the device, the default entry and the list adapter. initUI has to run
 * with the root view before onActivityCreated, because that method uses scrl_view right away.
 * Weekdays are coded 0 to 6, with 0 for Sunday and 1 for Monday, as ints in flagVal and as strings
 * in copy selections.
 */
package rocks.keyless.app.android.mainView;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.Toast;

import java.util.ArrayList;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.AnimatingLinearLayout;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.DeviceScheduleResponse;
import rocks.keyless.app.android.mqtt.iot.DeviceEx;
import rocks.keyless.app.android.mqtt.iot.Schedule;
import rocks.keyless.app.android.task.AddNewDeviceScheduleTask;
import rocks.keyless.app.android.task.DeviceScheduleStatusListener;
import rocks.keyless.app.android.task.GetDeviceScheduleTask;
import rocks.keyless.app.android.task.ScheduleStatusUpdateListener;
import rocks.keyless.app.android.task.UpdateDeviceScheduleTask;
import rocks.keyless.app.android.task.UpdateScheduleStatusTask;
import rocks.keyless.app.android.view.Adapter.DataChangeListener;

/**
 * Base for schedule screens. It also listens for adapter data changes, so the "copy to" section
 * can be shown only while the list has rows.
 */
public abstract class BaseScheduleFragment extends BaseFragment implements DataChangeListener{

    /**
     * Value the caller sets through setScheduleType to start a new schedule. addUpdateSchedule
     * compares against the literal "new", so both must stay the same.
     */
    public static String TYPE_NEW    = "new";
    public static String TYPE_UPDATE = "update";

    /**
     * Id and name given to a newly created schedule. A device schedule whose id still equals this
     * is treated as new even when the type says update.
     */
    private static String DEFAULT_SCHEDULE_NAME = "Schedule1";

    /**
     * Either TYPE_NEW, TYPE_UPDATE or null. When it is null, onActivityCreated loads nothing and
     * addUpdateSchedule only finishes if the two copies are equal.
     */
    private String scheduleType;

    protected Switch               switchSchedule;
    protected Button               btn_save;
    Button                         btn_copy;
    protected ProgressBar          progressBar;
    protected CheckBox             checkboxMon,checkboxTue,checkboxWed,
            checkboxThu,checkboxFri,checkboxSat,checkboxSun;

    protected ScrollView     scrl_view;

    protected ListView         list;

    LinearLayout 		 lin_mon,lin_tue, lin_wed,lin_thu,lin_fri,lin_sat,lin_sun;
    protected LinearLayout linearLayoutCopyTo;
    Button               btn_mn, btn_tue, btn_wed, btn_thu, btn_fri, btn_sat, btn_sun;
    protected Button     buttonCopyOk,buttonCopyCancel;
    ImageView            btn_add;

    /**
     * Day currently shown, coded 0 (Sunday) to 6 (Saturday). It starts at 1 (Monday) in
     * onActivityCreated and is passed as a string to copySchedule as the source day.
     */
    protected int                      flagVal;
    /**
     * Snapshot of the device schedule taken in resetSchedule. addUpdateSchedule compares it with
     * currentSchedule to decide whether anything needs saving.
     */
    protected Schedule                 oldSchedule            = null;
    /**
     * Working copy that the add, copy and enable actions change. It is rebuilt from the device
     * schedule whenever resetSchedule runs, which discards unsaved edits.
     */
    protected Schedule				   currentSchedule 		  = null;
    protected Animation                moveInAnimation, moveOutAnimation;
    protected AnimatingLinearLayout    linearLayoutCopyToDays;
    /**
     * Last schedule status request started from the switch. It is kept so a new toggle can cancel
     * the earlier request before starting another.
     */
    private UpdateScheduleStatusTask scheduleStatusUpdateTask;


    protected String getScheduleType() {
        return scheduleType;
    }

    protected void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }





    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every time the activity is created, the screen opens on Monday.
        flagVal = 1;

        DeviceEx device = getDevice();

        if(null!=device){
            //a schedule that still has the default name is treated as a new one
            if (device.getSchedule() != null && device.getSchedule().getId().equals(DEFAULT_SCHEDULE_NAME)) {
                setScheduleType(TYPE_NEW);
            }

            String scheduleType = getScheduleType();

            if(null!=scheduleType) {

                if (scheduleType.equals(TYPE_NEW)) {
                    // A new schedule is created locally under the default id. Both copies are then
                    // taken from it, so nothing reaches the server until save.
                    device.addSchedule(DEFAULT_SCHEDULE_NAME, DEFAULT_SCHEDULE_NAME);
                    scrl_view.setVisibility(View.VISIBLE);
                    resetSchedule();
                    setAdapter();

                } else {

                    //get default schedule status
                    device.getSchedule().isInvalidate();
                    //get default schedule count
                    int scheduleCount = device.getSchedule().getCount();
                    //use the cached schedule if it has entries and is still valid
                    if ( ((scheduleCount > 0) && (!device.getSchedule().isInvalidate()) )) {
                        // Cached entries are used without a network call. The working copy and
                        // snapshot are rebuilt from them, and the list is redrawn.
                        scrl_view.setVisibility(View.VISIBLE);
                        resetSchedule();
                        setAdapter();

                    } else {
                        // When there is no network, nothing is loaded and the scroll view stays at
                        // its layout visibility. Only a message is shown.
                        if (NetworkUtility.isNetworkAvailable(getActivity()) == true) {
                            //fetch the schedule details from the server
                            getScheduleDetails(device.getSchedule().getId());
                        }
                        else
                            Utility.showMessage("Please check internet connection", getActivity());

                    }
                }
            }

        }
        else
        Utility.showMessage("Please restart the application", getActivity());

    }

    /**
     * Views must be looked up before the listeners are attached, because each listener setup skips
     * views that are null.
     */
    protected void initUI(View rootView){

        initView(rootView);
        initWeekView(rootView);
        initCopyToView(rootView);
        setClickListeners();

    }

    /**
     * Both copies come from the same device schedule, so right after this call they compare equal
     * and save would just finish the activity. Without a device, the previous copies are left as
     * they are.
     */
    protected void resetSchedule(){
        DeviceEx device = getDevice();

        if(null!=device){
            oldSchedule     = new Schedule(device.getSchedule());
            currentSchedule = new Schedule(device.getSchedule());
        }
    }

    /**
     * Used by subclasses, and by the switch callback when the server rejects or confirms a change.
     */
    protected void enableSchedule(){
        configureSchedule(true);
    }

    protected void disableSchedule(){
        configureSchedule(false);
    }

    /**
     * Switches the shown day. It redraws the list and closes the copy panel, so the panel's hidden
     * checkbox always matches the day that is shown.
     */
    protected void setWeekFlag(int flag){
        flagVal = flag;
        setAdapter();
        hideWeekCopyLayout();
    }

    /**
     * Shows or hides the editor and save button. It sets the active flag on both the device
     * schedule and the working copy, moves the switch to match, and tells local listeners. If any
     * step throws, the remaining steps are skipped and the exception is only printed.
     */
    private void configureSchedule(boolean  bEnabled){

        int viewVisibility;

        // GONE rather than INVISIBLE, so the hidden editor also gives up its layout space.
        if(bEnabled)
            viewVisibility = View.VISIBLE;
        else
            viewVisibility = View.GONE;

        try {
            scrl_view.setVisibility(viewVisibility);
            btn_save.setVisibility(viewVisibility);

            if(null!=getDevice()){
                getDevice().getSchedule().setActive(bEnabled);
                currentSchedule.setActive(bEnabled);
            }

            switchSchedule.setChecked(bEnabled);
            sendScheduleStatusUpdateBroadcast(bEnabled);

        }catch (Exception e){
            Utility.printStackTrace(e);
        }
    }

    /**
     * Each weekday button maps to its day code. Sunday is 0 rather than 7, matching
     * getSelectedWeek and setWeekDate.
     */
    private void setClickListeners(){
        if(null!=btn_mn)
            btn_mn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setWeekFlag(1);
                }
            });

        if(null!=btn_tue)
            btn_tue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setWeekFlag(2);
                }
            });

        if(null!=btn_wed)
            btn_wed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setWeekFlag(3);
                }
            });

        if(null!=btn_thu)
            btn_thu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setWeekFlag(4);
                }
            });

        if(null!=btn_fri)
            btn_fri.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setWeekFlag(5);
                }
            });

        if(null!=btn_sat)
            btn_sat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setWeekFlag(6);
                }
            });

        if(null!=btn_sun)
            btn_sun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setWeekFlag(0);
                }
            });

        setButtonAddListener();
        setButtonCopyOkListener();
        setButtonCopyCancelListener();
        setButtonCopyListener();
        setButtonSaveListener();
        setScheduleStatusSwitchListener();
    }

    /**
     * Saving goes through addUpdateSchedule, which picks between finishing, adding and updating.
     */
    private void setButtonSaveListener(){
        if(btn_save != null){
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addUpdateSchedule();
                }
            });
        }
    }

    private void setButtonCopyListener(){
        if(btn_copy != null){
            btn_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWeekCopyLayout();
                }
            });
        }
    }

    private void setButtonCopyCancelListener(){

        if(buttonCopyCancel != null){
            buttonCopyCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideWeekCopyLayout();
                }
            });
        }
    }

    /**
     * Confirming a copy with at least one day checked passes the shown day and the selected day
     * codes to the working copy. For example, flagVal 3 with Monday and Friday checked gives "3"
     * and {"1","5"}. With nothing checked, a toast appears and the panel stays open.
     */
    private void setButtonCopyOkListener(){
        if(buttonCopyOk != null){
            buttonCopyOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(null!= currentSchedule){
                        String[] val = getSelectedWeek();

                        if(val.length > 0){
                            currentSchedule.copySchedule(Integer.toString(flagVal),val);
                            hideWeekCopyLayout();

                        }
                        else
                            Toast.makeText(getActivity(), "Please select a week", Toast.LENGTH_SHORT).show();
                    }
                    else
                        hideWeekCopyLayout();
                }
            });
        }
    }

    private void setButtonAddListener(){
        if(btn_add != null){
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new default entry is added to the working copy only. The list is refreshed
                    // before scrolling.
                    if(null!= currentSchedule) {
                        currentSchedule.addInfo(getDefaultScheduleInfo());
                        setAdapter();
                        // The 100 ms delay lets the refreshed list lay out before scrolling to the
                        // bottom, so the new entry comes into view.
                        scrl_view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrl_view.fullScroll(View.FOCUS_DOWN);
                            }
                        },100);
                    }
                }
            });
        }
    }

    /**
     * A click listener is used rather than a checked-change listener, so only user taps send a
     * request. Calls to setChecked from configureSchedule do not.
     */
    private void setScheduleStatusSwitchListener(){
        if(null!=switchSchedule){
            switchSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null!=getDevice() && null != currentSchedule){

                        final String deviceId = getDevice().getId();
                        final String scheduleId = currentSchedule.getId();

                        // Only one status request is kept. An earlier one is cancelled, and any
                        // exception from cancelling is printed, so a fast double tap does not
                        // leave two requests tracked.
                        if(null!=scheduleStatusUpdateTask){
                            try {
                                scheduleStatusUpdateTask.cancel(true);
                                scheduleStatusUpdateTask = null;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // The switch state after the tap is sent as the requested status. The
                        // callback receives that request and the server's response status.
                        scheduleStatusUpdateTask = new UpdateScheduleStatusTask(progressBar, deviceId, scheduleId, switchSchedule.isChecked(), new ScheduleStatusUpdateListener() {
                            @Override
                            public void onScheduleStatusChanged(boolean requestStatus, DeviceScheduleResponse response) {

                                boolean val = response.getStatus();

                                // Enable request: success (true) reloads the schedule from the
                                // server, and failure (false) turns the editor off again.
                                if (requestStatus) {
                                    if(val)
                                        getScheduleDetails(scheduleId);
                                    else
                                        disableSchedule();

                                } else{
                                    // Disable request: true turns the editor off, while false
                                    // reloads the schedule, which undoes the local change.
                                    if(val)
                                        disableSchedule();
                                    else
                                        getScheduleDetails(scheduleId);
                                }
                            }
                        });

                        // Runs on the parallel thread pool, so the request does not wait behind
                        // other serial AsyncTasks.
                        AsyncTaskCompat.executeParallel(scheduleStatusUpdateTask);
                    }
                }
            });
        }
    }

    private void initView(View view) {

        scrl_view = (ScrollView) view.findViewById(R.id.scrl_view);
        list = (ListView) view.findViewById(R.id.list);
        switchSchedule = (Switch) view.findViewById(R.id.switchSchedule);
        btn_save = (Button) view.findViewById(R.id.btn_save);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);


    }

    private void initWeekView(View view) {
        lin_mon = (LinearLayout) view.findViewById(R.id.lin_mon);
        lin_tue = (LinearLayout) view.findViewById(R.id.lin_tue);
        lin_wed = (LinearLayout) view.findViewById(R.id.lin_wed);
        lin_thu = (LinearLayout) view.findViewById(R.id.lin_thu);
        lin_fri = (LinearLayout) view.findViewById(R.id.lin_fri);
        lin_sat = (LinearLayout) view.findViewById(R.id.lin_sat);
        lin_sun = (LinearLayout) view.findViewById(R.id.lin_sun);



        btn_mn = (Button) view.findViewById(R.id.btn_mn);
        btn_tue = (Button) view.findViewById(R.id.btn_tue);
        btn_wed = (Button) view.findViewById(R.id.btn_wed);
        btn_thu = (Button) view.findViewById(R.id.btn_thu);
        btn_fri = (Button) view.findViewById(R.id.btn_fri);
        btn_sat = (Button) view.findViewById(R.id.btn_sat);
        btn_sun = (Button) view.findViewById(R.id.btn_sun);


        btn_add = (ImageView) view.findViewById(R.id.btn_add);

    }

    /**
     * Also loads the slide animations used when the "copy to" button is swapped for the day
     * checkboxes.
     */
    private void initCopyToView(View view){
        /********* Copy to view  **********/
        btn_copy = (Button)view.findViewById(R.id.buttonCopyTo);
        linearLayoutCopyToDays = (AnimatingLinearLayout)view.findViewById(R.id.linearLayoutCopyToDays);
        buttonCopyOk = (Button)view.findViewById(R.id.buttonCopyOk);
        buttonCopyCancel = (Button)view.findViewById(R.id.buttonCopyCancel);
        linearLayoutCopyTo = (LinearLayout)view.findViewById(R.id.linearLayoutCopyTo);
        checkboxMon = (CheckBox)view.findViewById(R.id.checkboxMon);
        checkboxTue = (CheckBox)view.findViewById(R.id.checkboxTue);
        checkboxWed = (CheckBox)view.findViewById(R.id.checkboxWed);
        checkboxThu = (CheckBox)view.findViewById(R.id.checkboxThu);
        checkboxFri = (CheckBox)view.findViewById(R.id.checkboxFri);
        checkboxSat = (CheckBox)view.findViewById(R.id.checkboxSat);
        checkboxSun = (CheckBox)view.findViewById(R.id.checkboxSun);

        moveInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_in);
        moveOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_out);
    }

    /**
     * Unchecks every day and makes all seven checkboxes visible again. This undoes the one that
     * showWeekCopyLayout hid for the current day.
     */
    protected void clearWeekCopySelection(){
        checkboxMon.setChecked(false);
        checkboxTue.setChecked(false);
        checkboxWed.setChecked(false);
        checkboxThu.setChecked(false);
        checkboxFri.setChecked(false);
        checkboxSat.setChecked(false);
        checkboxSun.setChecked(false);

        checkboxMon.setVisibility(View.VISIBLE);
        checkboxTue.setVisibility(View.VISIBLE);
        checkboxWed.setVisibility(View.VISIBLE);
        checkboxThu.setVisibility(View.VISIBLE);
        checkboxFri.setVisibility(View.VISIBLE);
        checkboxSat.setVisibility(View.VISIBLE);
        checkboxSun.setVisibility(View.VISIBLE);

    }

    /**
     * Codes are collected in a fixed order, Monday to Saturday and then Sunday. For example,
     * Sunday and Tuesday checked gives {"2","0"}. No selection gives an empty array, which the
     * copy OK handler rejects.
     */
    protected String[] getSelectedWeek(){

        ArrayList<String> selection = new ArrayList<>();

        if(checkboxMon.isChecked())
            selection.add("1");

        if(checkboxTue.isChecked())
            selection.add("2");

        if(checkboxWed.isChecked())
            selection.add("3");

        if(checkboxThu.isChecked())
            selection.add("4");

        if(checkboxFri.isChecked())
            selection.add("5");

        if(checkboxSat.isChecked())
            selection.add("6");

        if(checkboxSun.isChecked())
            selection.add("0");

        //create empty String array with size of selected item list size
        String[] retArr = new String[selection.size()];

        //Change ArrayList to Array and return string array
        return selection.toArray(retArr);
    }

    /**
     * Does nothing when the panel is not on screen. That is why setWeekFlag and onDatasetChanged
     * can call it without checking first.
     */
    protected void hideWeekCopyLayout(){
        if(linearLayoutCopyToDays.isShown()) {
            btn_copy.setVisibility(View.VISIBLE);
            linearLayoutCopyToDays.hide();
            clearWeekCopySelection();
            btn_copy.startAnimation(moveInAnimation);
        }
    }

    /**
     * The current day's checkbox is hidden so a day cannot be copied onto itself. Any flagVal
     * other than 0 to 5 hides Saturday.
     */
    protected void showWeekCopyLayout(){
        btn_copy.startAnimation(moveOutAnimation);

        if(flagVal == 0)
            checkboxSun.setVisibility(View.GONE);
        else if(flagVal == 1)
            checkboxMon.setVisibility(View.GONE);
        else if(flagVal == 2)
            checkboxTue.setVisibility(View.GONE);
        else if(flagVal == 3)
            checkboxWed.setVisibility(View.GONE);
        else if(flagVal == 4)
            checkboxThu.setVisibility(View.GONE);
        else if(flagVal == 5)
            checkboxFri.setVisibility(View.GONE);
        else
            checkboxSat.setVisibility(View.GONE);

        linearLayoutCopyToDays.show();
        btn_copy.setVisibility(View.GONE);
    }

    /**
     * Marks one day's layout and button as selected by swapping in the back and text colors.
     * resetWeekUi restores the rest.
     */
    protected void setWeekUiColor(LinearLayout relativeLayout, Button button) {
            relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.backColor));
            button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.backColor));
            button.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));

    }

    /**
     * Gives all seven day layouts and buttons the unselected colors. setWeekDate calls this first
     * so only one day stays highlighted.
     */
    protected void resetWeekUi(){
        lin_tue.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        lin_wed.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        lin_thu.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        lin_fri.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        lin_sat.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        lin_sun.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        lin_mon.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));

        btn_tue.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        btn_wed.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        btn_thu.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        btn_fri.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        btn_sat.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        btn_sun.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));
        btn_mn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));

        btn_tue.setTextColor(ContextCompat.getColor(getActivity(), R.color.backColor));
        btn_wed.setTextColor(ContextCompat.getColor(getActivity(), R.color.backColor));
        btn_thu.setTextColor(ContextCompat.getColor(getActivity(), R.color.backColor));
        btn_fri.setTextColor(ContextCompat.getColor(getActivity(), R.color.backColor));
        btn_sat.setTextColor(ContextCompat.getColor(getActivity(), R.color.backColor));
        btn_sun.setTextColor(ContextCompat.getColor(getActivity(), R.color.backColor));
        btn_mn.setTextColor(ContextCompat.getColor(getActivity(), R.color.backColor));

    }

    /**
     * Highlights the day for the given code. A value outside 0 to 6 leaves every day unselected.
     */
    protected void setWeekDate(int flagVal) {
            resetWeekUi();
            if (flagVal == 0) {
                setWeekUiColor(lin_sun, btn_sun);
            } else if (flagVal == 1) {
                setWeekUiColor(lin_mon, btn_mn);
            } else if (flagVal == 2) {
                setWeekUiColor(lin_tue, btn_tue);
            } else if (flagVal == 3) {
                setWeekUiColor(lin_wed, btn_wed);
            } else if (flagVal == 4) {
                setWeekUiColor(lin_thu, btn_thu);
            } else if (flagVal == 5) {
                setWeekUiColor(lin_fri, btn_fri);
            } else if (flagVal == 6) {
                setWeekUiColor(lin_sat, btn_sat);
            }
    }

    /**
     * The adapter whose row count decides, in onDatasetChanged, whether the copy section is
     * visible.
     */
    protected abstract BaseAdapter getListAdapter();

    /**
     * Subclasses rebuild the entry list here. It is called after every change to currentSchedule
     * or flagVal.
     */
    protected abstract void setAdapter();

    @Override
    public void onDatasetChanged() {

        // The copy section is shown only when the day has entries. When the list becomes empty,
        // the open panel is closed first so its checkboxes are reset.
        if(null!=getListAdapter()) {
            if (getListAdapter().getCount() > 0)
                linearLayoutCopyTo.setVisibility(View.VISIBLE);
            else {
                hideWeekCopyLayout();
                linearLayoutCopyTo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the working copy to the server as a new schedule. On success the activity closes,
     * otherwise the server's message is shown.
     */
    public void addNewSchedule(){

        DeviceEx device = getDevice();
        if(null!=device){
            AddNewDeviceScheduleTask task = new AddNewDeviceScheduleTask(device, currentSchedule, progressBar, new DeviceScheduleStatusListener() {
                @Override
                public void onStatusChanged(DeviceScheduleResponse response) {
                    // The task can finish after the fragment has left its activity. Then
                    // getActivity is null and the result is dropped.
                    if(getActivity() != null) {
                        if(response.getStatus())
                            getActivity().finish();
                        else
                            Utility.showMsgOnUiThread(getActivity(), response.getMessage());
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A local broadcast reaches only receivers in this app process that registered for
     * "SCHEDULE_STATUS_CHANGED". It carries the new state under "schedule_status".
     */
    public void sendScheduleStatusUpdateBroadcast(boolean isActive){

        Intent intent = new Intent("SCHEDULE_STATUS_CHANGED");
        intent.putExtra("schedule_status", isActive);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

    }

    /**
     * Can be null. Every caller here checks for that and then either does nothing or shows a
     * message.
     */
    abstract protected  DeviceEx getDevice();

    /**
     * Entry added to the working copy each time the add button is tapped.
     */
    abstract protected Schedule.ScheduleDetailsInfo getDefaultScheduleInfo();


    /**
     * Loads the schedule with the given id in the background. On success it rebuilds both copies
     * from the device schedule and redraws the list, so unsaved edits are dropped.
     */
    public void getScheduleDetails(final String scheduleId){
        DeviceEx device = getDevice();
        if(null!=device){

            GetDeviceScheduleTask task = new GetDeviceScheduleTask(device, scheduleId, progressBar, new DeviceScheduleStatusListener() {
                @Override
                public void onStatusChanged(DeviceScheduleResponse response) {
                    if(getActivity() != null) {
                        // The editor is made visible whether or not the load succeeded.
                        scrl_view.setVisibility(View.VISIBLE);

                        if (response.getStatus()) {
                            resetSchedule();
                            try {
                                if(getActivity() != null)
                                    setAdapter();
                            } catch (Exception e) {
                                Utility.printStackTrace(e);
                            }
                        } else
                            Utility.showMsgOnUiThread(getActivity(), response.getMessage());
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Sends the working copy as an update to the existing schedule. As with adding, the activity
     * closes only on a successful response.
     */
    public void updateDeviceSchedule(){

        DeviceEx device = getDevice();
        if(null!=device){
            UpdateDeviceScheduleTask task = new UpdateDeviceScheduleTask(device, currentSchedule, progressBar, new DeviceScheduleStatusListener() {
                @Override
                public void onStatusChanged(DeviceScheduleResponse response) {
                    if(getActivity() != null) {
                        if (response.getStatus())
                            getActivity().finish();
                        else
                            Utility.showMsgOnUiThread(getActivity(), response.getMessage());
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Saving without changes, or without both copies, just closes the activity with no request.
     * Otherwise the schedule type picks add or update, and both need a network connection.
     */
    protected void addUpdateSchedule(){

         /* Check if old schedule is equal to current schedule then no need to add/update */
        if((null != oldSchedule) && (null != currentSchedule)){

            // Relies on Schedule.equals to detect edits. Closing here skips a network call when
            // the user changed nothing.
            if(oldSchedule.equals(currentSchedule))
                getActivity().finish();

            else if(null!=getScheduleType()){
                // A literal that must match TYPE_NEW. Any other non-null type, such as
                // TYPE_UPDATE, goes through updateDeviceSchedule.
                if(getScheduleType().equals("new")){
                    if(NetworkUtility.isNetworkAvailable(getActivity()) == true) {
                        addNewSchedule();
                    } else {
                        Utility.showMessage("Please check internet connection", getActivity());
                    }
                }

                else{
                    if(NetworkUtility.isNetworkAvailable(getActivity()) == true) {
                        updateDeviceSchedule();
                    } else {
                        Utility.showMessage("Please check internet connection", getActivity());
                    }
                }
            }

        }else{
            getActivity().finish();
        }

    }
}
