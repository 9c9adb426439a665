/*
 * Sends vacation-mode settings to the server through VacationModel. The payload is chosen by the
 * device type given at construction: switch settings with a list of device ids, thermostat
 * settings, or, with no matching type, the hub's overall vacation on/off flag. On success it sends
 * a local broadcast so the matching vacation screen refreshes. For the hub flag it first stores
 * the new status on the Controller's hub and saves it. The meaning of each execute argument
 * depends on the type.
 */
package rocks.keyless.app.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.mainView.VacationModeActivity;
import rocks.keyless.app.android.mainView.VacationSwitchActivity;
import rocks.keyless.app.android.model.VacationModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.Hub;

/**
 * AsyncTask to update the vacation details
 *
 *
 */
public class UpdateVacationDetailsTask extends AsyncTask<String, Void, APIResponse> {

    /**
     * Starts empty so the switch payload still gets a list when a constructor without ids is used;
     * the four-argument constructor replaces it with the caller's list.
     */
    ArrayList<String> devListID = new ArrayList<>();
    private Context mContext;
    ProgressBar mPrgrsBar;
    VacationModel mVacationModel = new VacationModel();
    /**
     * Stays null with the two-argument constructor, which selects the hub vacation-status branch
     * in both doInBackground and onPostExecute.
     */
    DeviceType devType;
    /**
     * Written on the worker thread in the hub branch and read in onPostExecute, which AsyncTask
     * runs after doInBackground returns.
     */
    private boolean vacationStatus = false;

    public UpdateVacationDetailsTask(Context mcontext, ProgressBar mPrgrsBar) {
        mContext = mcontext;
        this.mPrgrsBar = mPrgrsBar;
    }

    public UpdateVacationDetailsTask(Context mcontext, ProgressBar mPrgrsBar,
                                     DeviceType deviceType) {
        mContext = mcontext;
        this.mPrgrsBar = mPrgrsBar;
        devType = deviceType;
    }

    public UpdateVacationDetailsTask(Context mcontext, ProgressBar mPrgrsBar,
                                     DeviceType deviceType,
                                     ArrayList<String> mydeviceListID) {
        mContext = mcontext;
        this.mPrgrsBar = mPrgrsBar;
        devType = deviceType;
        devListID = mydeviceListID;
    }


    /**
     * On Pre execute of the async task
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mPrgrsBar.setVisibility(View.VISIBLE);
    }

    /**
     * On background method of the async task
     */
    @Override
    protected APIResponse doInBackground(String... params) {
        APIResponse mVacResp = null;
        try {
            // params[0] is passed first to updateVacationDetails in every branch. The switch
            // branch also reads params[1] and params[2], the thermostat branch params[1] to
            // params[3], and the hub branch only params[1].
            if (devType == DeviceType.SWITCH) {
                mVacResp = mVacationModel.updateVacationDetails
                        (params[0], mVacationModel.formatSwitchJson(params[1], params[2], devListID));
            } else if (devType == DeviceType.THERMOSTAT) {
                mVacResp = mVacationModel.updateVacationDetails
                        (params[0], mVacationModel.formatThermstatJson(params[1], params[2], params[3]));
            } else {
                mVacResp = mVacationModel.updateVacationDetails
                        (params[0], mVacationModel.formatVacationStatusJson(params[1]));
                // Boolean.valueOf returns true only for the text "true" in any case, so for
                // example "1" or "yes" stores false.
                vacationStatus = Boolean.valueOf(params[1]);
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return mVacResp;
    }

    /**
     * On post execute of the async task
     */
    @Override
    protected void onPostExecute(APIResponse myres) {
        super.onPostExecute(myres);
        mPrgrsBar.setVisibility(View.GONE);
        if (myres != null && myres.getStatus()) {
            if (devType == DeviceType.THERMOSTAT) {
                notifyThermostatView();
            } else if(devType == DeviceType.SWITCH) {
                notifySwitchView();
            } else {
                // The hub is changed only after a successful response, so a failed call leaves the
                // saved flag as it was.
                Hub hub = Controller.getInstance().getHub();
                hub.setVacationStatus(vacationStatus);
                hub.saveHubDetails(Controller.getInstance());
                // The hub flag reuses the thermostat broadcast, so the vacation mode screen
                // reloads its status as well.
                notifyThermostatView();
            }
        }
    }


    private void notifyThermostatView() {
        /**Sending Broadcast to the vacation mode view to refresh the vacation status*/
        Intent intent = new Intent(VacationModeActivity.VACATION_STATUS_REFRESH);
        // A local broadcast reaches only receivers registered in this app's process for this
        // action.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void notifySwitchView() {
        /**Sending Broadcast to the vacation switch view to refresh the switch status*/
        Intent  intent = new Intent(VacationSwitchActivity.VACATION_SWITCH_STATUS);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
