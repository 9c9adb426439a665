/*
 * Flood-protection device that turns each incoming message into field updates and a UI refresh.
 * onMessageReceived logs the text and passes it to parseMessage. parseMessage parses it into the
 * inherited status object and lets DashboardModel copy the leakage fields onto this sensor. It
 * then stamps the last activity time and notifies the UI.
 */
package rocks.keyless.app.android.mqtt.iot;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.DashboardModel;

public class LeakageSensor extends Device
{
    public LeakageSensor(String id, String name)
    {
        super(id, name, DeviceType.LEAKAGE_SENSOR);
        setDeviceGroup(DeviceGroup.FLOOD_PROTECTION);
    }
    
    @Override
    public void onMessageReceived(final String message)
    {
        LogCat.i("LeakageSensor", "New Message(id=" + this.id + ")\n" + message);
        try {
            parseMessage(message);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }
    
    private void parseMessage(final String message) {
        try {
            parseResponseMessage(message);
            // Messages with no status part change nothing and send no notification.
            if (statusObj != null) {
                DashboardModel.parseJsonForLeakageSensor(this, statusObj);
                setLastActivity(getMetadataTimestamp());
                notifyUI(null);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }
}
