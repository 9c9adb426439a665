package rocks.keyless.app.android.mqtt.iot;

/**
 * An abstract class that extends the Device class.
 * This class be extended by any type of sensor object that extends the Device class.
 */

public abstract class Sensor extends Device {

    /**
     * Expected alarm values. setAlarm stores any string unchanged.
     */
    public static String ALARM_NORMAL = "normal";
    public static String ALARM_TAMPERED = "tampered";

    /*
     * Storing the Alarm State for tampering
     */
    private String alarm;

    /*
     * Public constructor that taks in an id, name, and device type to construct a Sensor object
     */
    public Sensor(String id, String name, DeviceType deviceType) {
        super(id, name, deviceType);
    }

    /*
     * Returns the current state of the sensor alarm
     */
    public String getAlarm() {
        return alarm;
    }

    /*
     * Stores the current state of the sensor alarm
     */
    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    /*
     * Returns true when the alarm state is tampered
     */
    public boolean isTampered() {
        // A null alarm counts as not tampered. The match against ALARM_TAMPERED ignores case, so
        // "Tampered" also counts.
        boolean retVal = false;
        if(this.alarm == null)
            ;
        else if(this.alarm.equalsIgnoreCase(ALARM_TAMPERED) ) {
            retVal = true;
        }
        return retVal;
    }

}
