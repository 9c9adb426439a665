/*
 * Turns one schedule of a device on or off through DeviceScheduleModel.updateScheduleStatus,
 * showing the progress bar during the call. The requested status is kept in a field, and
 * onPostExecute passes it back to the listener along with the response, so the caller knows which
 * state was asked for. A caught exception leaves the response null, and then the listener is not
 * called.
 */
package rocks.keyless.app.android.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.DeviceScheduleModel;
import rocks.keyless.app.android.model.response.DeviceScheduleResponse;

/**
 * AsyncTask to update the schedule status based on schedule id
 *
 *
 */
public class UpdateScheduleStatusTask extends AsyncTask<Void, Void, DeviceScheduleResponse> {
    private String scheduleId;
    private ProgressBar progressBar;
    private ScheduleStatusUpdateListener listener;
    private boolean status;
    private String deviceId;

    public UpdateScheduleStatusTask(ProgressBar progressBar, String deviceId,
                                    String scheduleId, boolean status,
                                    ScheduleStatusUpdateListener listener) {
        this.status = status;
        this.progressBar = progressBar;
        this.deviceId = deviceId;
        this.scheduleId = scheduleId;
        this.listener = listener;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The progress bar is used here and in onPostExecute without a null check, so callers must
        // pass a non-null bar.
        progressBar.setVisibility(View.VISIBLE);


    }

    @Override
    protected void onPostExecute(DeviceScheduleResponse response) {
        super.onPostExecute(response);
        progressBar.setVisibility(View.GONE);
        // status is the value that was requested, not one read from the response.
        if(response != null && listener != null)
            listener.onScheduleStatusChanged(status, response);
    }

    @Override
    protected DeviceScheduleResponse doInBackground(Void... params) {
        DeviceScheduleResponse response = null;
        try {
            DeviceScheduleModel model = new DeviceScheduleModel();
            response = model.updateScheduleStatus(deviceId, scheduleId, status);
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return response;
    }

}
