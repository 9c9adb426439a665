/*
 * Models a security device whose state comes from the target mode kept by DeviceEx and the alarm
 * fields held here. isArmed and isDisarmed each match one mode text, ignoring case: "arm_out" or
 * "disarm". Any other mode, or an empty one, reports neither state. Incoming messages are logged
 * and passed to parseResponseMessage, and any exception is printed rather than thrown.
 */
package rocks.keyless.app.android.mqtt.iot;

import org.json.JSONObject;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

public class Security extends DeviceEx {
    private String alarm_triggered_at;
    private String alarm_triggered_by;

    public void setAlarmTriggeredBy(String alarm_triggered_by) { this.alarm_triggered_by = alarm_triggered_by; }

    public String getAlarmTriggeredAt() { return this.alarm_triggered_at; }

    public void setAlarmTriggeredAt(String alarm_triggered_at) { this.alarm_triggered_at = alarm_triggered_at; }

    /**
     * An empty value, or the literal text "null" in any case, counts as not triggered; any other
     * text counts as triggered.
     */
    public boolean isAlarmTriggered() {
        if(Utility.isEmpty(this.alarm_triggered_at) || alarm_triggered_at.equalsIgnoreCase("null"))
            return false;
        return true;
    }

    /**
     * Fixes both the device type and the device group to SECURITY.
     */
    public Security(String id, String name) {
        super(id, name, DeviceType.SECURITY);
        setDeviceGroup(DeviceGroup.SECURITY);
    }

    public boolean isArmed() {
        boolean ret = false;
        if(!Utility.isEmpty(getTargetMode())) {
            if(getTargetMode().equalsIgnoreCase("arm_out"))
                ret = true;
        }
        return ret;
    }

    public boolean isDisarmed() {
        boolean ret = false;
        if(!Utility.isEmpty(getTargetMode())) {
            if(getTargetMode().equalsIgnoreCase("disarm"))
                ret = true;
        }
        return ret;
    }

    @Override
    public void onMessageReceived(String topic) {
        String TAG = "Security";

        LogCat.d(TAG, "New Message(id=" + id + ")\n" + topic);

        parseMessage(topic);
    }

    public void parseMessage(String msg) {
        try {


            parseResponseMessage(msg);
            if (this.settingsObj != null);
            JSONObject jsonObject = this.statusObj;
            return;
        } catch (Exception exception) {
            Utility.printStackTrace(exception);
            return;
        }
    }

}
