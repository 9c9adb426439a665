/*
 * Creates a new schedule for a device on the server and then updates the device from the reply.
 * onPreExecute shows the optional progress bar, and doInBackground sends the schedule through
 * DeviceScheduleModel. onPostExecute hides the bar. If the status is success, it stores the
 * returned id on both the device and the schedule and replaces the device's schedule, then passes
 * the response to the listener. A null response, which comes from a missing device or schedule or
 * from a thrown exception, skips both steps, so the listener is not told.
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
 * AsyncTask to create a new schedule for a device
 *
 *
 */
public class AddNewDeviceScheduleTask extends AsyncTask<Void, Void, DeviceScheduleResponse> {

    private DeviceEx device;
    private ProgressBar progressBar;
    private DeviceScheduleStatusListener listener;
    Schedule schedule;

    public AddNewDeviceScheduleTask(DeviceEx device, Schedule schedule,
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

        if (response != null) {
            // The device takes the id the server gave the new schedule before the listener runs.
            if (response.getStatus()) {
                onSuccess(response.getScheduleId());
            }

            // The listener also gets responses with a failed status, so it can read the result
            // itself.
            if (listener != null) {
                listener.onStatusChanged(response);
            }
        }
    }

    @Override
    protected DeviceScheduleResponse doInBackground(Void... params) {
        // Stays null when the device or schedule is missing or the call throws; onPostExecute then
        // does nothing but hide the bar.
        DeviceScheduleResponse response = null;
        try {
            if (device != null && schedule != null) {
                DeviceScheduleModel model = new DeviceScheduleModel();
                response = model.AddNewDeviceSchedule(device.getId(), schedule);
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return response;
    }

    /**
     * Called from onPostExecute, so the device's schedule is changed on the UI thread. A reply
     * without an id leaves the schedule id as it was.
     */
    public void onSuccess(String scheduleId) {
        if (device != null) {
            if (!Utility.isEmpty(scheduleId)) {
                device.updateScheduleId(scheduleId);
                schedule.setId(scheduleId);
            }
            // replaceSchedule runs even when no id came back, so the device still takes the edited
            // schedule object.
            device.replaceSchedule(schedule);
        }
    }

}
