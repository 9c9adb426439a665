/*
 * Drives the switch and dimmer screens of the seeded home through the app's UI, then checks both
 * the device status stored by the backend and what the screen shows afterwards. Each test goes
 * through openDevice, which logs in as the occupant and waits for a settled MQTT connection before
 * tapping the row, so state pushed back by the hub can reach the screen.
 */
package rocks.keyless.app.android.mainView;

import org.junit.Test;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DimmableSwitchActivityTest extends DeviceScreens {

    /** The porch switch on; the state shown is the one the hub reports. */
    @Test
    public void turnsSwitchOn() {
        openDevice(SWITCH);
        assertEquals(DimmableSwitchActivity.class, device.activity().getClass());
        device.click("buttonOn");
        // The backend is read straight after the click, so the command must already be stored; the
        // label is polled with until because it changes only once the hub reports the new state.
        assertEquals("on", Backend.device("103").getAsJsonObject("status").get("mode").getAsString());
        until(() -> screen().contains("textViewMode TextView \"On\""));
    }

    /** The dimmer to 70 %. */
    @Test
    public void setsDimmerLevel() {
        openDevice(DIMMER);
        device.item("seekBar", 70);
        // The bar's progress of 70 reaches the backend as the string "70" in status.power.
        assertEquals("70", Backend.device("104").getAsJsonObject("status").get("power").getAsString());
        // The level label is read only after the progress bar has gone.
        until(() -> !screen().contains("progressBarSB"));
        assertTrue(screen().contains("powerlvlTV TextView \"70%\""));
    }

    /** The lowest level sent is 1; off hides the level; a refused command is reported. */
    @Test
    public void dimmerRules() {
        openDevice(DIMMER);
        device.item("seekBar", 0);
        assertEquals("1", Backend.device("104").getAsJsonObject("status").get("power").getAsString());
        device.click("buttonOff");
        until(() -> !screen().contains("seekBar"));
        // Primes the backend to refuse the next command, so the On tap must end with the error
        // toast, the stored mode still "off" and the level still hidden.
        Backend.failNext(500);
        device.click("buttonOn");
        assertTrue(screen().contains("toast: Status updated Error !.."));
        assertEquals("off", Backend.device("104").getAsJsonObject("status").get("mode").getAsString());
        assertFalse(screen().contains("seekBar"));
    }
}
