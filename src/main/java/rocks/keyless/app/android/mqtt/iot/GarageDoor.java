/*
 * Models a garage door whose state is the target mode, taken from the "state" key in status
 * messages. The predicates compare that mode case-insensitively: isOpened accepts "Opened" or
 * "Open", isClosed accepts "Closed" or "Close", and the rest need one exact word. Unlike the other
 * devices, onMessageReceived has no try/catch, so parse errors reach the caller.
 */
package rocks.keyless.app.android.mqtt.iot;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

public class GarageDoor extends Device {

    private static String TAG = "GarageDoor";

    public GarageDoor(String id, String name) {
        super(id, name, DeviceType.GARAGE_DOOR);
        setDeviceGroup(DeviceGroup.GARAGE_DOOR);
    }

    public boolean isOpened() {
        boolean ret = false;
        // An empty or missing mode makes this and every other predicate return false.
        if ((!Utility.isEmpty(getTargetMode())) && (getTargetMode().equalsIgnoreCase("Opened")|| getTargetMode().equalsIgnoreCase("Open"))) {
            ret = true;
        }
        return ret;
    }

    public boolean isClosed() {
        boolean ret = false;
        if ((!Utility.isEmpty(getTargetMode())) && (getTargetMode().equalsIgnoreCase("Closed")|| getTargetMode().equalsIgnoreCase("Close"))) {
            ret = true;
        }
        return ret;
    }

    public boolean isOpening() {
        boolean ret = false;
        if ((!Utility.isEmpty(getTargetMode())) && (getTargetMode().equalsIgnoreCase("Opening"))) {
            ret = true;
        }
        return ret;
    }

    public boolean isClosing() {
        boolean ret = false;
        if ((!Utility.isEmpty(getTargetMode())) && (getTargetMode().equalsIgnoreCase("Closing"))) {
            ret = true;
        }
        return ret;
    }

    public boolean isStopped() {
        boolean ret = false;
        if ((!Utility.isEmpty(getTargetMode())) && (getTargetMode().equalsIgnoreCase("Stopped"))) {
            ret = true;
        }
        return ret;
    }
    @Override
    public void onMessageReceived(String message) {
        LogCat.i(TAG, message);
        parseResponseMessage(message);
        // Without a status object nothing changes and the UI is not notified.
        if (statusObj != null) {
            String  mode = Utility.getParsedJsonString(statusObj, "state");
            // Applied even when "state" is missing; a null mode then makes every predicate return
            // false.
            setTargetMode(mode);
            setLastActivity(getMetadataTimestamp());
            notifyUI(null);
        }
    }
}
