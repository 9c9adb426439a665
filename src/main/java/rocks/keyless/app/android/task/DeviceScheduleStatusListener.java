package rocks.keyless.app.android.task;

import rocks.keyless.app.android.model.response.DeviceScheduleResponse;

/**
 * Told when a device schedule request (add, fetch or update) has an answer from the server.
 */
public interface DeviceScheduleStatusListener {
    public void onStatusChanged(DeviceScheduleResponse response);
}
