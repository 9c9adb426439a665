/*
 * Sends an edited schedule for a device to the server through DeviceScheduleModel. When the server
 * reports success, the new schedule is swapped into the in-memory DeviceEx. doInBackground skips
 * the request if the device or schedule is null. onPostExecute hides the progress bar, then runs
 * onSuccess before notifying the listener, so the listener sees the updated device. A null
 * response, from a skipped request or a caught exception, triggers neither the replacement nor the
 * listener.
 */
package rocks.keyless.app.android.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.DeviceScheduleModel;
import rocks.keyless.app.android.model.response.DeviceScheduleResponse;
import rocks.keyless.app.android.mqtt.iot.DeviceEx;
import rocks.keyless.app.android.mqtt.iot.Schedule;

/**
 * AsyncTask to update a schedule of a device
 *
 *
 */
public class UpdateDeviceScheduleTask extends AsyncTask<String, Void, DeviceScheduleResponse> {

    private DeviceEx device;
    private ProgressBar progressBar;
    private DeviceScheduleStatusListener listener;
    Schedule schedule;

    public UpdateDeviceScheduleTask(DeviceEx device, Schedule schedule,
                                    ProgressBar progressBar,
                                    DeviceScheduleStatusListener listener) {
        this.progressBar = progressBar;

        this.listener = listener;
        this.device = device;
        this.schedule = schedule;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(DeviceScheduleResponse response) {
        super.onPostExecute(response);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        if(response != null) {
            // The replacement happens only on a true status, but the listener below still receives
            // failed responses.
            if (response.getStatus()) {
                onSuccess();
            }

            if (listener != null) {
                listener.onStatusChanged(response);
            }
        }
    }

    @Override
    protected DeviceScheduleResponse doInBackground(String... params) {
        DeviceScheduleResponse response = null;
        try {
            if(device != null && schedule != null) {
                DeviceScheduleModel model = new DeviceScheduleModel();
                response = model.updateScheduleDetails(device.getId(), schedule);
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return response;
    }

    /**
     * Applies the sent schedule to the in-memory device; with a null device it does nothing.
     */
    public void onSuccess() {
        if (device != null) {
            device.replaceSchedule(schedule);
        }
    }

}
