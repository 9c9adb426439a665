package rocks.keyless.app.android.mqtt.iot;

import android.content.Intent;

import java.util.ArrayList;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

/**
 * Basic switch
 * Switch, control a device that switch state (ON, OFF)
 */
public class Switch extends Device {
    /**
     * Mode for switch
     * We have to consider for zwave switch
     * We have two different values for mode (100 = ON | 0 = OFF) and (ON, OFF)
     */
    public static String MODE_ON = "on";
    public static String MODE_OFF = "off";

    private int hold_duration;
    private String hold_until;

    public Switch(String id, String name) {
        this(id, name, DeviceType.SWITCH);
    }

    public Switch(String id, String name, DeviceType deviceType) {
        super(id, name, deviceType);
        setDeviceGroup(DeviceGroup.SWITCH);
    }

    /**
     * Get hold duration
     *
     * @return int
     */
    public int getHoldDuration() {
        return this.hold_duration;
    }

    /**
     * Set hold duration
     * @param hold_duration int
     */
    public void setHoldDuration(int hold_duration) {
        this.hold_duration = hold_duration;
    }

    /**
     * Set hold until
     * @param hold_until String
     */
    public void setHoldUntil(String hold_until) {
        this.hold_until = hold_until;
    }

    /**
     * Check switch status is on
     * @return boolean Return true if on otherwise return false
     */
    public boolean isOn() {
        // Both "on" and "100", in any case, count as on, which covers the two mode formats. Any
        // other value, such as "50", makes isOn and isOff both false.
        boolean status = false;

        /**
         * If target mode is empty, return false
         */
        if(Utility.isEmpty(getTargetMode())) {
            ;
        } else if(getTargetMode().equalsIgnoreCase(MODE_ON)) {
            status = true;
        } else if(getTargetMode().equalsIgnoreCase("100")) {
            status = true;
        }

        return status;
    }

    /**
     * Check switch status is off
     * @return boolean Return true if off otherwise return false
     */
    public boolean isOff() {
        // Mirror of isOn: "off" or "0", in any case, count as off.
        boolean status = false;

        /**
         * If target mode is empty, return false
         */
        if(Utility.isEmpty(getTargetMode())) {
            ;
        } else if(getTargetMode().equalsIgnoreCase(MODE_OFF)) {
            status = true;
        } else if(getTargetMode().equalsIgnoreCase("0")) {
            status = true;
        }

        return status;
    }

    /**
     * Subscriber Message Received
     * @param msg String
     */
    @Override
    public void onMessageReceived(String msg) {
        String TAG = "Switch";
        LogCat.d(TAG, "New Message(id="+id+")\n"+msg);

        try{

            parseResponseMessage(msg);
            Intent mySwitcUpdateItem = new Intent();
            ArrayList<String>myItem = new ArrayList<>();
            boolean UIUndateFlag = false;
            // Each status key with a non-null parsed value is applied, and its name is added to
            // changed_keys.
            if(statusObj != null) {
                UIUndateFlag = true;
                String Mode = Utility.getParsedJsonString(statusObj, "mode");
                String holduntil = Utility.getParsedJsonString(statusObj, "hold_until");
                String battery = Utility.getParsedJsonString(statusObj, "battery");
                if(Mode != null)
                {
                    setTargetMode(Mode);
                    myItem.add("mode");
                }
                if(holduntil != null)
                {
                    setHoldUntil(holduntil);
                    myItem.add("hold_until");
                }
                if(battery != null)
                {
                    setBattery(battery);
                    myItem.add("battery");
                }

            }

            // Settings mark the message as a UI update, but hold_duration is not listed in
            // changed_keys. Listeners therefore see an empty or status-only list.
            if(settingsObj != null) {
                UIUndateFlag = true;
                int HoldDuration = Utility.getParsedJsonInt(settingsObj, "hold_duration");
                setHoldDuration(HoldDuration);
            }

            // Last activity is refreshed for every parsed message, even one with neither status
            // nor settings.
            setLastActivity(getMetadataTimestamp());
            // The UI is notified only when status or settings were present.
            if(UIUndateFlag == true)
            {
                mySwitcUpdateItem.putStringArrayListExtra("changed_keys",myItem);
                notifyUI(mySwitcUpdateItem);
            }


        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }
}
