/*
 * Dimmable switch that also stores an RGB color as a packed int and splits it into channels with
 * android.graphics.Color. onMessageReceived parses each message and copies the color, mode, power
 * and hold duration when they are present. It records the names of the changed keys in a
 * "changed_keys" list that is sent with the UI notification.
 */
package rocks.keyless.app.android.mqtt.iot;

import android.content.Intent;
import android.graphics.Color;

import java.util.ArrayList;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

public class LightBulb extends DimmableSwitch
{
    /**
     * Packed ARGB int. It is -1 until a color arrives, which Color.red, green and blue each read
     * as 255.
     */
    int colorValue = -1;

    public LightBulb(String id, String name)
    {
        super(id, name, DeviceType.LIGHTBULB);
        setDeviceGroup(DeviceGroup.LIGHT_BULB);
    }

    public int getColorValue()
    {
        return colorValue;
    }

    public void setColorValue(final int colorValue)
    {
        this.colorValue = colorValue;
    }

    @Override
    public void onMessageReceived(final String message)
    {
        LogCat.d("LightBulb", "New Message(id=" + this.id + ")\n" + message);
        try {
            parseResponseMessage(message);
            boolean UIUndateFlag = false;
            Intent mySwitcUpdateItem = new Intent();
            ArrayList<String> myItem = new ArrayList<String>();
            if (statusObj != null) {
                String mode = Utility.getParsedJsonString(statusObj,"mode");
                String power = Utility.getParsedJsonString(statusObj, "power");
                final int color = Utility.getParsedJsonInt(statusObj, "color_value");
                // A parsed value of -1 counts as no color, so the color is left unchanged and
                // "color_value" is not added to changed_keys.
                if (color != -1) {
                    UIUndateFlag = true;
                    this.setColorValue(color);
                    myItem.add("color_value");
                }

                if (!Utility.isEmpty(mode)) {
                    UIUndateFlag = true;
                    this.setTargetMode(mode);
                    myItem.add("mode");
                }
                if (!Utility.isEmpty(power)) {
                    UIUndateFlag = true;
                    this.setValue(power);
                    myItem.add("power");
                }
            }
            if (settingsObj != null) {
                // Any settings object triggers a notification, even when hold_duration is absent
                // and contributes nothing to changed_keys.
                UIUndateFlag = true;
                final int holdDuration = Utility.getParsedJsonInt(this.settingsObj, "hold_duration");
                if (holdDuration != -1) {
                    this.setHoldDuration(holdDuration);
                    myItem.add("hold_duration");
                }
            }
            // When there is no status or settings part, or the status part lacks all three keys,
            // no Intent is sent.
            if (UIUndateFlag) {
                mySwitcUpdateItem.putExtra("changed_keys", myItem);
                notifyUI(mySwitcUpdateItem);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }
    
    public int getRed() {
    	int red = Color.red(colorValue);
    	return red;
    }
    
    public int getGreen() {
    	int green = Color.green(colorValue);
    	return green;
    }
    
    public int getBlue() {
        int blue = Color.blue(colorValue);
    	return blue;
    }
}
