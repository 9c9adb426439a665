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
 * AsyncTask to fetch the details of a device schedule
 *
 * On success the device's current schedule is rebuilt from the reply before the listener runs,
 * so the listener can copy it.
 */
public class GetDeviceScheduleTask extends AsyncTask<Void, Void, DeviceScheduleResponse> {

    private DeviceEx device;
    private String scheduleId;
    private ProgressBar progressBar;
    private DeviceScheduleStatusListener listener;

    public GetDeviceScheduleTask(DeviceEx device, String scheduleId,
                                 ProgressBar progressBar,
                                 DeviceScheduleStatusListener listener) {
        this.device = device;
        this.scheduleId = scheduleId;
        this.progressBar = progressBar;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected DeviceScheduleResponse doInBackground(Void... params) {
        DeviceScheduleResponse response = null;
        try {
            if (device != null) {
                DeviceScheduleModel model = new DeviceScheduleModel();
                response = model.getDeviceScheduleDetails(device.getId(), scheduleId);
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return response;
    }

    @Override
    protected void onPostExecute(DeviceScheduleResponse response) {
        super.onPostExecute(response);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        // A null response means no device was given or the request threw; the listener is then
        // not called.
        if (response != null) {
            if (response.getStatus()) {
                onSuccess(response);
            }

            if (listener != null) {
                listener.onStatusChanged(response);
            }
        }
    }

    /**
     * Writes name, active flag and day entries into the device's schedule and marks it valid
     * again, so the cached copy is used until the hub reports a change.
     */
    private void onSuccess(DeviceScheduleResponse response) {
        Schedule schedule = device.getSchedule();
        if (schedule != null) {
            schedule.setName(response.getScheduleName());
            schedule.setActive(response.isActive());
            schedule.removeAllInfo();
            if (response.getScheduleDetailsInfoList() != null)
                schedule.addInfo(response.getScheduleDetailsInfoList());
            schedule.setInvalidate(false);
        }
    }
}
