/*
 * Holds one lock code as parsed from a server reply, moving it from the parser to callers through
 * setters and getters. A field the reply left out keeps its starting value: null for the strings
 * and the list, false for triggerType, and -1 for slot.
 */
package rocks.keyless.app.android.model.response;

import java.util.List;

import rocks.keyless.app.android.mqtt.iot.Schedule;

/**
 * Response of the lock code (lock schedule) calls. The details call fills name, codes, validity,
 * times, rows and slot; creating a lock code fills only the new id.
 */
public class LockScheduleResponse extends APIResponse {
    private String id;
    private String name;
    private String deviceId;
    private String securityCode;
    private String validityType;
    /**
     * Starts false, so a reply without the flag reads as false.
     */
    private boolean triggerType = false;
    /**
     * Start and end times are kept as the text the reply gave; they are not parsed here.
     */
    private String frmTime;
    private String toTime;
    /**
     * The day rows use the same Schedule.ScheduleDetailsInfo type as the device schedules, and the
     * list stays null until setScheduleList is called.
     */
    private List<Schedule.ScheduleDetailsInfo> scheduleList;
    /**
     * -1 remains when no slot is set, which tells it apart from slot 0.
     */
    private int slot = -1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public String getValidityType() {
        return validityType;
    }

    public void setValidityType(String validityType) {
        this.validityType = validityType;
    }

    /**
     * The "notify_me" flag of the lock code.
     */
    public boolean getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(boolean triggerType) {
        this.triggerType = triggerType;
    }

    public String getFrmTime() {
        return frmTime;
    }

    public void setFrmTime(String frmTime) {
        this.frmTime = frmTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public List<Schedule.ScheduleDetailsInfo> getScheduleList() {
        return scheduleList;
    }

    public void setScheduleList(List<Schedule.ScheduleDetailsInfo> scheduleList) {
        this.scheduleList = scheduleList;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }
}
