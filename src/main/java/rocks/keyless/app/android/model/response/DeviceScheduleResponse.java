package rocks.keyless.app.android.model.response;

import java.util.List;

import rocks.keyless.app.android.mqtt.iot.Schedule;

/**
 * Response of the device (thermostat) schedule calls. scheduleId is filled only by a new
 * schedule; name, active flag and the day rows only by the schedule details call.
 */
public class DeviceScheduleResponse extends APIResponse {
    private String scheduleId;
    private String scheduleName = "";
    private boolean active = false;
    private List<Schedule.ScheduleDetailsInfo> scheduleDetailsInfoList;

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<Schedule.ScheduleDetailsInfo> getScheduleDetailsInfoList() {
        return scheduleDetailsInfoList;
    }

    public void setScheduleDetailsInfoList(List<Schedule.ScheduleDetailsInfo> scheduleDetailsInfoList) {
        this.scheduleDetailsInfoList = scheduleDetailsInfoList;
    }
}
