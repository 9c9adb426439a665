/*
 * Models a contact sensor whose open or closed state is stored as the device's target mode.
 * onMessageReceived fills the inherited statusObj, copies contact_status and alarm from it, stamps
 * the last activity and notifies the UI with no extra data. isOpened and isClosed then read that
 * mode back.
 */
package rocks.keyless.app.android.mqtt.iot;

import android.text.TextUtils;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

public class ContactSensor extends Sensor {
    public static String MODE_OPEN = "Opened";
    public static String MODE_CLOSE = "Closed";



    public ContactSensor(String id, String name) {
        super(id, name, DeviceType.CONTACT_SENSOR);
        setDeviceGroup(DeviceGroup.SECURITY);

    }

    /**
     * Compares case-insensitively with "Opened". In the default mode both isOpened and isClosed
     * return false.
     */
    public boolean isOpened() {
        boolean retVal = false;

        String targetMode  = getTargetMode();

        if((targetMode!= null)&& (targetMode.equalsIgnoreCase(MODE_OPEN)))
        {
            retVal = true;
        }

        return retVal;
    }

    public boolean isClosed() {
        boolean retVal = false;
        String targetmode= getTargetMode();
        if((targetmode!= null)&& (targetmode.equalsIgnoreCase(MODE_CLOSE)))
        {
            retVal = true;
        }

        return retVal;
    }

    @Override
    public void onMessageReceived(String message) {
        LogCat.d(ContactSensor.class.getSimpleName(), "New Message(id="+id+")\n" + message);
        try
        {
            parseResponseMessage(message);
            String contactStatus = null;
            String alarm = null;
            if (statusObj != null) {
                contactStatus = Utility.getParsedJsonString(statusObj, "contact_status");
                alarm = Utility.getParsedJsonString(statusObj, "alarm");
            }

            // Empty or missing fields leave the previous values in place, so a partial message
            // does not wipe the state.
            if(!TextUtils.isEmpty(contactStatus)) {
                setTargetMode(contactStatus);
            }

            if(!TextUtils.isEmpty(alarm)) {
                setAlarm(alarm);
            }

            // Runs even when statusObj is null, so every message, including an empty one, updates
            // the last activity.
            setLastActivity(getMetadataTimestamp());

            notifyUI(null);
        }
        catch (Exception ex)
        {
            Utility.printStackTrace(ex);
        }
    }
}
