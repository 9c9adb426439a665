/*
 * Security sensor that reads movement and alarm values from each message's status part. Non-empty
 * values replace the target mode and the alarm. The last activity time and a UI refresh follow
 * every message that parses, even one without a status part.
 */
package rocks.keyless.app.android.mqtt.iot;

import android.text.TextUtils;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

public class MotionSensor extends Sensor
{
    public static String MODE_YES = "yes";
    public static String MODE_NO = "no";

    public MotionSensor(String id, String name)
    {
        super(id, name, DeviceType.MOTION_SENSOR);
        setDeviceGroup(DeviceGroup.SECURITY);
    }

    @Override
    public void onMessageReceived(String message)
    {
        LogCat.d("MotionSensor", "New Message(id=" + this.id + ")\n" + message);
        try {
            parseResponseMessage(message);
            String movement = null;
            String alarm = null;
            if (statusObj != null) {
                movement = Utility.getParsedJsonString(statusObj, "movement");
                alarm = Utility.getParsedJsonString(statusObj, "alarm");
            }
            // TextUtils.isEmpty treats null and "" alike, so a missing status part leaves both
            // fields unchanged.
            if (!TextUtils.isEmpty(movement)) {
                this.setTargetMode(movement);
            }
            if (!TextUtils.isEmpty(alarm)) {
                this.setAlarm(alarm);
            }

            setLastActivity(getMetadataTimestamp());
            notifyUI(null);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }
}
