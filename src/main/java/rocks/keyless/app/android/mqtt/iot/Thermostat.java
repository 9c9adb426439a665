/*
 * Keeps a thermostat's mode, setpoints, temperatures, fan mode and hold values, filled in from
 * incoming messages. parseMessage lets DeviceEx's parseResponseMessage split the payload into
 * settingsObj and statusObj, then reads known keys from each. It treats -1 from getParsedJsonInt,
 * and empty text for most strings, as absent. Each key it applies is added to a "changed_keys"
 * list in an Intent, which goes to notifyUI only when at least one of the two objects was present.
 * getTargetTemperature then picks the cooling or heating setpoint according to the current mode.
 */
package rocks.keyless.app.android.mqtt.iot;

import android.content.Intent;

import java.util.ArrayList;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

public class Thermostat extends DeviceEx {
    public static String MODE_HEAT = "heat";
    public static String MODE_COOL = "cool";
    public static String MODE_OFF = "off";
    public static String MODE_AUTO = "auto";

    public static String FAN_MODE_AUTO = "auto";
    public static String FAN_MODE_ON = "on";

    private String hold_until;
    private String fan_mode;

    /**
     * Never negative, because setCurrentTemperature raises negative readings to 0.
     */
    private int current_temperature;
    private int cooling_setpoint;
    private int heating_setpoint;
    private int target_temperature;
    private int room_humidity;
    /**
     * Starts at 60; only positive values replace it.
     */
    private int hold_duration;

    public Thermostat(String id, String name) {
        this(id, name, DeviceType.THERMOSTAT);
    }

    public void setRoomHumidity(int room_humidity) { this.room_humidity = room_humidity; }

    public int getCoolingSetpoint() {
        return this.cooling_setpoint;
    }

    public void setCoolingSetpoint(int cooling_setpoint) {
        this.cooling_setpoint = cooling_setpoint;
    }

    public int getHeatingSetpoint() {
        return this.heating_setpoint;
    }

    public void setHeatingSetpoint(int heating_setpoint) {
        this.heating_setpoint = heating_setpoint;
    }

    public String getFanMode() {
        return fan_mode;
    }

    public void setFanMode(String fan_mode) {
        this.fan_mode = fan_mode;
    }

    public int getCurrentTemperature() {
        return current_temperature;
    }

    /**
     * Negative readings are clamped, so -3 is stored as 0 while 71 stays 71.
     */
    public void setCurrentTemperature(int current_temperature) {
        if(current_temperature < 0)
            this.current_temperature = 0;
        else
            this.current_temperature = current_temperature;
    }

    public String getHoldUntil() {
        return hold_until;
    }

    public void setHoldUntil(String hold_until) {
        this.hold_until = hold_until;
    }

    /**
     * Chooses the setpoint by mode with case-sensitive matching. For example, mode "cool" with a
     * cooling setpoint of 74 gives 74, while "auto", "off", "Cool" or an empty mode give 0.
     */
    public int getTargetTemperature() {
        int temperature = 0;

        if(Utility.isEmpty(getTargetMode())) {
            ;
        } else if( getTargetMode().equals(MODE_COOL) ) {
            temperature = this.cooling_setpoint;
        } else if( getTargetMode().equals(MODE_HEAT) ) {
            temperature = this.heating_setpoint;
        }

        return temperature;
    }

    public int getHoldDuration() {
        return hold_duration;
    }

    /**
     * Zero and negative values are ignored, so -1 keeps the previous duration while 90 replaces
     * it.
     */
    public void setHoldDuration(int hold_duration) {
        if(hold_duration > 0)
            this.hold_duration = hold_duration;
    }

    public Thermostat(String id, String name, DeviceType deviceType) {
        super(id, name, deviceType);
        hold_until = "";
        fan_mode = "";
        current_temperature = 0;
        target_temperature = 0;
        hold_duration = 60;
        setDeviceGroup(DeviceGroup.THERMOSTAT);
    }

    /**
     * Logs the received payload with the device id and parses it; parseMessage catches its own
     * exceptions.
     */
    @Override
    public void onMessageReceived(String topic) {
        String TAG = "Thermostat";

        LogCat.d(TAG, "New Message(id="+id+")" + "\n"+topic);

        parseMessage(topic);
    }

    public void parseMessage(String msg) {
        try {
            parseResponseMessage(msg);
            boolean isChanged = false;
            String mode = "";

            Intent intent = new Intent();
            ArrayList<String> changedKeys = new ArrayList<>();

            if(this.settingsObj != null) {
                isChanged = true;

                int manual_override_duration = Utility.getParsedJsonInt(this.settingsObj, "manual_override_duration");
                int hold_duration = Utility.getParsedJsonInt(this.settingsObj, "hold_duration");
                String schedule_id = Utility.getParsedJsonString(this.settingsObj, "schedule_id");
                String schedule_name = Utility.getParsedJsonString(this.settingsObj, "schedule");
                // A schedule key in the settings marks the device's current Schedule, if any, as
                // invalidated.
                if(schedule_name != null) {
                    changedKeys.add("schedule");
                    // split takes a regular expression, so the bar is escaped to split on the
                    // literal character: "Weekday|x" yields "Weekday", and text without a bar is
                    // kept whole.
                    String[] tmp = schedule_name.split("\\|");
                    schedule_name = tmp[0];

                    /* decide to reload the schedule list for device */
                    if(getSchedule() != null)
                        getSchedule().setInvalidate(true);
                }

                // The key is listed even when the value is 0, which setHoldDuration ignores.
                if( hold_duration != -1 ) {
                    setHoldDuration(hold_duration);
                    changedKeys.add("hold_duration");
                }
            }

            if(this.statusObj != null) {
                isChanged = true;

                mode = Utility.getParsedJsonString(this.statusObj, "mode");
                int heating_setpoint = Utility.getParsedJsonInt(this.statusObj, "heating_setpoint");
                int cooling_setpoint = Utility.getParsedJsonInt(this.statusObj, "cooling_setpoint");
                int setpoint = Utility.getParsedJsonInt(this.statusObj, "setpoint");
                int room_humidity = Utility.getParsedJsonInt(this.statusObj, "room_humidity");
                String manual_override_until = Utility.getParsedJsonString(this.statusObj, "manual_override_until");
                int room_temp = Utility.getParsedJsonInt(this.statusObj, "room_temp");
                int zwave_signal = Utility.getParsedJsonInt(this.statusObj, "zwave_signal");
                String battery = Utility.getParsedJsonString(this.statusObj, "battery");
                String hold_until = Utility.getParsedJsonString(this.statusObj, "hold_until");
                String fan = Utility.getParsedJsonString(this.statusObj, "fan");

                // Mode is applied first, so the getTargetMode() checks for the setpoints below
                // already see a mode from the same message.
                if(!Utility.isEmpty(mode)) {
                    setTargetMode(mode);
                    changedKeys.add("mode");
                }

                if(room_humidity != -1) {
                    this.setRoomHumidity(room_humidity);
                    changedKeys.add("room_humidity");
                }

                // Passing through setCurrentTemperature means a negative room_temp is recorded as
                // 0.
                if(room_temp != -1) {
                    setCurrentTemperature(room_temp);
                    changedKeys.add("room_temp");
                }

                // Checks only for a non-null mode, not a non-empty one.
                if(heating_setpoint != -1 && getTargetMode() != null) {
                    setHeatingSetpoint(heating_setpoint);
                    changedKeys.add("heating_setpoint");
                }

                if(cooling_setpoint != -1 && getTargetMode() != null) {
                    setCoolingSetpoint(cooling_setpoint);
                    changedKeys.add("cooling_setpoint");
                }

                if(zwave_signal != -1) {
                    setZwaveSignal(zwave_signal);
                    changedKeys.add("zwave_signal");
                }

                if(!Utility.isEmpty(battery)) {
                    setBattery(battery);
                    changedKeys.add("battery");
                }

                if(!Utility.isEmpty(hold_until)) {
                    setHoldUntil(hold_until);
                    changedKeys.add("hold_until");
                }

                if(!Utility.isEmpty(fan)) {
                    setFanMode(fan);
                    changedKeys.add("fan");
                }

            }

            // The extra is attached even when the Intent is not sent, because isChanged stays
            // false.
            intent.putStringArrayListExtra("changed_keys", changedKeys);

            // Last activity is refreshed on every parsed message, even one with neither settings
            // nor status.
            setLastActivity(getMetadataTimestamp());

            if(isChanged) {
                notifyUI(intent);
            }

        } catch (Exception e) {
            // Any exception during parsing is printed and the message dropped. Fields set before
            // the failure keep their new values, and the UI is not notified.
            Utility.printStackTrace(e);
        }
    }
}
