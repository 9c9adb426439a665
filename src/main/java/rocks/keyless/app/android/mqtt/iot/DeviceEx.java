/*
 * A Device that tracks one current schedule through scheduleId, which is the key it uses in the
 * inherited schedule map.
 */
package rocks.keyless.app.android.mqtt.iot;

public abstract class DeviceEx extends Device {

    protected String scheduleId;

    public DeviceEx(String id, String name, DeviceType deviceType) {
        super(id, name, deviceType);
    }

    public void addSchedule(String scheduleId, String scheduleName) {
        this.scheduleId = scheduleId;
        addSchedule(new Schedule(scheduleId, scheduleName));
    }

    /**
     * Re-keys the current schedule: it removes the entry under the old id, changes the schedule's
     * id and adds it again, so the map key matches the new id.
     */
    public void updateScheduleId(String scheduleId) {
        Schedule schedule = getSchedule();
        removeSchedule(this.scheduleId);
        this.scheduleId = scheduleId;
        schedule.setId(scheduleId);
        addSchedule(schedule);
    }

    /**
     * Overwrites the stored entry with the same id but leaves scheduleId unchanged.
     */
    public void replaceSchedule(Schedule schedule) {
        addSchedule(schedule);
    }

    public Schedule getSchedule() {
        return getSchedule(scheduleId);
    }
}
