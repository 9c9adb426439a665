/*
 * Represents a smoke alarm device. Each received message is logged and split by
 * parseResponseMessage. When it carries a status object, that object goes to
 * DashboardModel.parseJsonForSmokeAlarm to update this device. The last activity is then set from
 * the metadata timestamp and the UI is notified with no extra data. Messages without a status
 * object change nothing, and exceptions are printed rather than thrown.
 */
package rocks.keyless.app.android.mqtt.iot;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.DashboardModel;

public class SmokeAlarm extends Device {
    private String alarmMessage;

    public SmokeAlarm(String id, String name) {
        super(id, name, DeviceType.SMOKE_ALARM);
        setDeviceGroup(DeviceGroup.FIRE_PROTECTION);
    }

    @Override
    public void onMessageReceived(String topic) {
        String TAG = "SmokeAlarm";
        LogCat.i(TAG, "New Message(id="+id+")\n"+topic);

        try {
            parseMessage(topic);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    private void parseMessage(String msg) {
        try{

            parseResponseMessage(msg);

            if(statusObj != null) {
                DashboardModel.parseJsonForSmokeAlarm(this, statusObj);

                setLastActivity(getMetadataTimestamp());

                this.notifyUI(null);
            }

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    public String getAlarmMessage() {
        return alarmMessage;
    }

    public void setAlarmMessage(String alarmMessage) {
        this.alarmMessage = alarmMessage;
    }
}
