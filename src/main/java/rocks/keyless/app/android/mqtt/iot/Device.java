/*
 * Abstract base for hub devices, built on Thing. createDevice maps a wire type string to a
 * subclass. The constructor sets the default mode, the UNKNOWN group and an empty schedule map,
 * and subclasses then set their own group. Each device keeps its target mode, last activity,
 * Z-Wave signal, display index and schedules keyed by id in insertion order.
 */
package rocks.keyless.app.android.mqtt.iot;

import java.util.LinkedHashMap;
import java.util.Map;

import rocks.keyless.app.android.Utility.Utility;

public abstract class Device extends Thing {

    public static String MODE_DEFAULT = "mode_default";

    public int displayIndex;
    private Hub hub;
    private DeviceGroup deviceGroup;
    protected DeviceType device_type;
    protected Map<String, Schedule> scheduleList = null;
    private boolean loadingCompleted = false;
    protected String target_mode;
    protected String last_activity;
    protected int zwave_signal;


    /**
     * Matching uses exact, case-sensitive names. "contact_sensor" gives a ContactSensor, but
     * "Contact_Sensor", any null argument, or "Unknown" (no branch for it) returns null.
     */
    public static Device createDevice(String id, String device_name, String device_type) {
        Device device = null;
        if (id != null && device_name!=null && device_type != null) {

            if (device_type.equals(DeviceType.LOCK.getName())) {
                device = new Lock(id, device_name);
            }
            else if (device_type.equals(DeviceType.SECURITY.getName())) {
                device = new Security(id, device_name);
            }
            else if (device_type.equals(DeviceType.CONTACT_SENSOR.getName())) {
                device = new ContactSensor(id, device_name);
            }
            else if (device_type.equals(DeviceType.THERMOSTAT.getName())) {
                device = new Thermostat(id, device_name);
            }
            else if (device_type.equals(DeviceType.DIMMABLE_SWITCH.getName())) {
                device = new DimmableSwitch(id, device_name);
            }
            else if (device_type.equals(DeviceType.SWITCH.getName())) {
                device = new Switch(id, device_name);
            }
            else if (device_type.equals(DeviceType.MOTION_SENSOR.getName())) {
                device = new MotionSensor(id, device_name);
            }
            else if (device_type.equals(DeviceType.LIGHTBULB.getName())) {
                device = new LightBulb(id, device_name);
            }
            else if (device_type.equals(DeviceType.GARAGE_DOOR.getName())) {
                device = new GarageDoor(id, device_name);
            }
            else if (device_type.equals(DeviceType.GROUP_CONTROLLER.getName())) {
                device = new GroupController(id, device_name);
            }
            else if (device_type.equals(DeviceType.REPEATER.getName())) {
                device = new Repeater(id, device_name);
            }
            else if (device_type.equals(DeviceType.VALVE_CONTROLLER.getName())) {
                device = new ValveController(id, device_name);
            }
            else if (device_type.equals(DeviceType.SMOKE_ALARM.getName())) {
                device = new SmokeAlarm(id, device_name);
            }
            else if (device_type.equals(DeviceType.LEAKAGE_SENSOR.getName())) {
                device = new LeakageSensor(id, device_name);
            }
            else if (device_type.equals(DeviceType.POOL_CONTROLLER.getName())) {
                device = new PoolController(id, device_name);
            }
        }
        return device;
    }

    public DeviceGroup getDeviceGroup() {
        return deviceGroup;
    }

    public void setDeviceGroup(DeviceGroup group) {
        this.deviceGroup = group;
    }

    public Hub getHub() {
        return hub;
    }

    public void setHub(Hub hub) {
        this.hub = hub;
    }

    /**
     * Only positive values are stored; 0 or a negative number keeps the previous signal.
     */
    public void setZwaveSignal(int zwave_signal){
        if(zwave_signal>0){
            this.zwave_signal=zwave_signal;
        }
    }

    public Device(String id, String name, DeviceType deviceType) {
        super(id, name);
        this.device_type = deviceType;
        scheduleList = new LinkedHashMap<>();
        this.loadingCompleted = false;
        // Starting in MODE_DEFAULT means isInDefaultMode is true until a message sets a real mode.
        setTargetMode(MODE_DEFAULT);
        setDeviceGroup(DeviceGroup.UNKNOWN);
    }

    @Override
    public Device clone() {
        // Going through the factory yields the same subclass. Only the group, mode, occupant
        // setting and loading flag are copied; the hub, schedules, last activity, display index
        // and signal are not.
        Device device = Device.createDevice(getId(), getName(), getDeviceType().getName());
        device.setDeviceGroup(getDeviceGroup());
        device.setTargetMode(getTargetMode());
        device.setOccupantSetting(getOccupantSetting());
        device.setLoadingCompleted(isLoadingCompleted());
        return device;
    }


    @Override
    public String toString() {
        // Example: name "Front" with mode "Locked" gives "Front[Locked]", and with no mode gives
        // "Front". A null name falls back to the type name, such as "lock".
        String str = device_type.getName();
        if (Utility.isEmpty(getTargetMode())) {
            if (name != null) {
                str = name;
            }
        } else {
            if (name != null) {
                str = name + "[" + getTargetMode() + "]";
            }
        }
        return str;
    }

    public boolean isInDefaultMode() {
        boolean ret = false;

        if ((!Utility.isEmpty(getTargetMode())) && getTargetMode().equalsIgnoreCase(Device.MODE_DEFAULT)) {
            ret = true;
        }
        return ret;
    }

    public DeviceType getDeviceType() {
        return device_type;
    }

    public void setTargetMode(String mode) {
        target_mode = mode;
    }

    public String getTargetMode() {
        // The literal text "null", in any case, is treated as no mode, so a stringified JSON null
        // reads as null.
        return target_mode != null && !target_mode.equalsIgnoreCase("null") ? target_mode : null;
    }

    public String getLastActivity() {
        // All-digit values are epoch seconds: "1700000000" becomes 1700000000000 ms and is
        // formatted in the hub's time zone, so a hub must be set. Other text is returned as it is,
        // and null or empty gives "".
        if (Utility.isInteger(last_activity)) {
            return Utility.getDisplayDateFormat((Long.parseLong
                    (last_activity) * 1000L), hub.getTimeZone());
        } else {
            return Utility.isEmpty(last_activity) ? "" : last_activity;
        }
    }

    public void setLastActivity(String last_activity) {
        this.last_activity = last_activity;
    }

    public void setLastActivity(long timestamp) {
        // A timestamp of 0 or less keeps the previous last activity.
        if (timestamp > 0) {
            this.last_activity = Long.toString(timestamp);
        }
    }

    public void addSchedule(Schedule schedule) {
        if (schedule != null) {
            // The device id is stamped on the schedule, and put replaces any schedule already
            // stored under the same id.
            schedule.setDeviceId(getId());
            scheduleList.put(
                    schedule.getId(), schedule);
        }
    }

    public void removeSchedule(String id) {
        scheduleList.remove(id);
    }

    public Schedule getSchedule(String id) {
        // A null id returns null without looking it up in the map.
        return id == null ? null : scheduleList.get(id);
    }

    public static DeviceType[] getAllDeviceTypes() {
        return DeviceType.values();
    }

    public void setDisplayIndex(int index) {
        this.displayIndex = index;
    }

    public int getDisplayIndex() {
        return this.displayIndex;
    }

    public boolean isLoadingCompleted() {
        return loadingCompleted;
    }

    public void setLoadingCompleted(boolean loadingCompleted) {
        this.loadingCompleted = loadingCompleted;
    }

    /**
     * Only forwards to onConnected.
     */
    public void onDeviceDetailsLoadCompleted() {
        onConnected();
    }
}
