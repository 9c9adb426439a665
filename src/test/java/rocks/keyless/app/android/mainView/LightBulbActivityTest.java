/*
 * Exercises the light-bulb screen against the backend's record for device 105. The @Before step
 * logs in, waits for the connection, lets the hub report its devices and opens the list row that
 * holds a LightBulb. Each test then taps controls and reads the backend's status or settings for
 * that device. The until calls wait separately for the screen to reflect the bulb's report, after
 * the request itself has been checked.
 */
package rocks.keyless.app.android.mainView;

import android.graphics.Color;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;

import rocks.keyless.app.android.mqtt.iot.LightBulb;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LightBulbActivityTest extends DeviceScreens {

    /** The bulb shows once the hub's device list names it; then its row is tapped. */
    @Before
    public void openBulb() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        hubReportsItsDevices();
        ListView list = (ListView) device.view("list_view");
        // The loop keeps the last LightBulb position it finds. row stays -1 when the list holds
        // none.
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof LightBulb) {
                row = i;
            }
        }
        device.item("list_view", row);
        assertEquals(LightBulbActivity.class, device.activity().getClass());
    }

    /** Off and on, brightness, colour and hold duration; each section follows the bulb's report. */
    @Test
    public void controlsBulb() {
        device.click("buttonOff");
        assertEquals("off", status("mode"));
        until(() -> screen().contains("textViewMode TextView \"Off\""));
        device.click("buttonOn");
        until(() -> screen().contains("textViewMode TextView \"On\""));

        device.item("seekBarPower", 30);
        assertEquals("30", status("power"));
        // The check also waits for progressBarPower to leave the screen, which shows the section
        // is no longer waiting on the bulb.
        until(() -> screen().contains("\"30%\"") && !screen().contains("progressBarPower"));

        device.click("relativeLayoutColor");
        // Grid position 0 is stored as Color.RED and then shown as a red component of 255.
        device.item("gridViewColor", 0);
        assertEquals(Color.RED, Backend.device("105").getAsJsonObject("status").get("color_value").getAsInt());
        until(() -> !screen().contains("progressBarColor"));
        assertTrue(screen().contains("textViewRed TextView \"255\""));

        device.click("relativeLayoutHoldDuration");
        // Picker position 1 is stored as a hold_duration of 30 and shown as 30 Minutes.
        device.item("number_picker", 1);
        device.click("btn_set_temp");
        assertEquals(30, Backend.device("105").getAsJsonObject("settings").get("hold_duration").getAsInt());
        until(() -> screen().contains("\"30 Minutes\"") && !screen().contains("progressHoldDuration"));
    }

    /** Brightness is sent within 1..99. */
    @Test
    public void brightnessStaysWithinRange() {
        // The seek bar's extremes are clamped before sending: 100 is sent as 99 and 0 is sent as
        // 1.
        device.item("seekBarPower", 100);
        assertEquals("99", status("power"));
        device.item("seekBarPower", 0);
        assertEquals("1", status("power"));
    }

    /**
     * Reads a status field of device 105 as a string, so numeric values such as brightness are
     * compared as text.
     */
    private static String status(String key) {
        return Backend.device("105").getAsJsonObject("status").get(key).getAsString();
    }
}
