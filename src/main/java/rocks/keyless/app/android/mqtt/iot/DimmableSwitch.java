/*
 * A switch that also holds an integer level in value. onMessageReceived takes mode, power,
 * hold_until and battery from the status object and hold_duration from the settings object. It
 * records the changed status keys under "changed_keys" in an Intent passed to notifyUI.
 */
package rocks.keyless.app.android.mqtt.iot;

import android.content.Intent;

import java.util.ArrayList;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

public class DimmableSwitch extends Switch {

    private int value;

    public DimmableSwitch(String id, String name) {
        this(id, name, DeviceType.DIMMABLE_SWITCH);
    }

    /**
     * Lets a subclass pass its own type; the group is SWITCH in both cases.
     */
    public DimmableSwitch(String id, String name, DeviceType type) {
        super(id, name, type);
        setDeviceGroup(DeviceGroup.SWITCH);
    }

    public int getValue() {
        return value;
    }

    /**
     * Negative values are ignored and keep the previous level.
     */
    public void setValue(int value) {
        if (value >= 0) {
            this.value = value;
        }
    }

    /**
     * Text that fails to parse, such as "abc" or null, becomes 0, and 0 is stored because it is
     * not negative. So bad text resets the level to 0.
     */
    public void setValue(String value) {
        int val = 0;
        try {
            val = Integer.valueOf(value);
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        setValue(val);
    }

    @Override
    public void onMessageReceived(String message) {
        LogCat.d(DimmableSwitch.class.getSimpleName(), "New Message(id=" + id + ")\n" + message);
        try {
            parseResponseMessage(message);
            boolean UIUndateFlag = false;
            Intent mySwitcUpdateItem = new Intent();
            ArrayList<String> myItem = new ArrayList<>();
            if (statusObj != null) {
                UIUndateFlag = true;
                String Mode = Utility.getParsedJsonString(statusObj, "mode");
                String power = Utility.getParsedJsonString(statusObj, "power");
                String holduntil = Utility.getParsedJsonString(statusObj, "hold_until");
                String battery = Utility.getParsedJsonString(statusObj, "battery");

                // These are null checks, not empty checks, so an empty "power" is still applied
                // and sets the level to 0.
                if (Mode != null) {
                    setTargetMode(Mode);
                    myItem.add("mode");
                }
                if (power != null) {
                    setValue(power);
                    myItem.add("power");
                }
                if (holduntil != null) {
                    setHoldUntil(holduntil);
                    myItem.add("hold_until");
                }
                if (battery != null) {
                    setBattery(battery);
                    myItem.add("battery");
                }
            }
            if (settingsObj != null) {
                UIUndateFlag = true;
                // hold_duration is applied but not added to changed_keys.
                int HoldDuration = Utility.getParsedJsonInt(settingsObj, "hold_duration");
                setHoldDuration(HoldDuration);
            }
            setLastActivity(getMetadataTimestamp());

            // With neither a status nor a settings object, the UI is not notified, although the
            // last activity was still stamped above.
            if (UIUndateFlag) {
                mySwitcUpdateItem.putStringArrayListExtra("changed_keys", myItem);
                notifyUI(mySwitcUpdateItem);
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }
}
