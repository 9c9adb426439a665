/*
 * Runs one device-status update off the main thread. onPreExecute shows the optional progress bar,
 * doInBackground passes the device id and param to a new DashboardModel's updateDeviceStatus, and
 * onPostExecute hides the bar and hands the result to the listener. Any exception during the
 * request is logged and becomes a null response.
 */
package rocks.keyless.app.android.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.DashboardModel;
import rocks.keyless.app.android.model.response.APIResponse;

/**
 * AsyncTask to update the status of an device
 *
 *
 */
public class UpdateDeviceDetailsTask extends AsyncTask<Void, Void, APIResponse> {

    String param;
    String deviceId;
    DeviceUpdateListener listener;
    ProgressBar progressBar;

    public UpdateDeviceDetailsTask(String deviceId, String param,
                                   DeviceUpdateListener listener) {
        // Delegates with a null progress bar, so both UI hooks skip their visibility changes.
        this(deviceId, param, null, listener);
    }

    public UpdateDeviceDetailsTask(String deviceId, String param, ProgressBar progressBar,
                                   DeviceUpdateListener listener) {
        this.progressBar = progressBar;
        this.deviceId = deviceId;
        this.param = param;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    protected APIResponse doInBackground(Void... params) {
        APIResponse response = null;
        // Catching every exception keeps the worker thread from failing; the response then stays
        // null.
        try {
            DashboardModel model = new DashboardModel();
            response = model.updateDeviceStatus(deviceId, param);
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return response;
    }

    @Override
    protected void onPostExecute(APIResponse response) {
        super.onPostExecute(response);
        if(progressBar != null)
            progressBar.setVisibility(View.GONE);
        // The listener is called even when the response is null, so it must treat null as a failed
        // update.
        if(listener != null)
            listener.onUpdateCompleted(response);
    }

    public interface DeviceUpdateListener {
        public void onUpdateCompleted(APIResponse response);
    }
}
