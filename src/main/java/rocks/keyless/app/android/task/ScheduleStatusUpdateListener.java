package rocks.keyless.app.android.task;

import rocks.keyless.app.android.model.response.DeviceScheduleResponse;

/**
 * Told when a schedule enable/disable request has an answer. requestStatus is the status that was
 * asked for, not one read from the response.
 */
public interface ScheduleStatusUpdateListener {
    public void onScheduleStatusChanged(boolean requestStatus, DeviceScheduleResponse response);
}
