/*
 * Opens the thermostat screen before each test and checks how its controls become commands to
 * device 102. These cover the mode and set-point dialog, the fan list, the hold duration, a pull
 * to refresh, the fields each mode sends, the set-point range and a refused command. Results are
 * read back from the backend's device status and settings, from the recorded PUT requests, and
 * from the screen text, where a finished command leaves no progress view.
 */
package rocks.keyless.app.android.mainView;

import org.junit.Before;
import org.junit.Test;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TemperatureSectionTest extends DeviceScreens {

    @Before
    public void openThermostat() {
        openDevice(THERMOSTAT);
        assertEquals(TemperatureSection.class, device.activity().getClass());
    }

    /** Cool at 72; the hub's report clears the mode spinner. */
    @Test
    public void changesModeAndSetpoint() {
        device.click("rel_operating_mode");
        // Mode picker index 1 is cool, as the status assertion below shows.
        device.item("numberPickerMode", 1);
        // The set-point picker starts at 50, so index 72 - 50 = 22 selects 72.
        device.item("numberPickerCool", 72 - 50);
        device.click("textViewOk");
        assertEquals("cool", Backend.device("102").getAsJsonObject("status").get("mode").getAsString());
        assertEquals(72, Backend.device("102").getAsJsonObject("status").get("cooling_setpoint").getAsInt());
        String screen = screen();
        assertTrue(screen, screen.contains("txt_mode TextView \"cool\""));
        assertTrue(screen, screen.contains("\"72°\""));
        assertFalse(screen, screen.contains("progress_operating_mode"));
    }

    /** Fan on. */
    @Test
    public void changesFanMode() {
        device.click("rel_fan_mode");
        device.item("listViewItem", 1);
        assertEquals("on", Backend.device("102").getAsJsonObject("status").get("fan").getAsString());
        String screen = screen();
        assertTrue(screen, screen.contains("txt_fan_mode TextView \"on\""));
        assertFalse(screen, screen.contains("progress_fan_mode"));
    }

    /** Hold for 2 hours (shown while the schedule is active). */
    @Test
    public void changesHoldDuration() {
        device.click("rel_hold_duration");
        // Picker item 4 is stored as 120 minutes and shown as 2 Hour.
        device.item("number_picker", 4);
        device.click("btn_set_temp");
        assertEquals(120, Backend.device("102").getAsJsonObject("settings").get("hold_duration").getAsInt());
        String screen = screen();
        assertTrue(screen, screen.contains("txt_hold_duration TextView \"2 Hour\""));
        assertFalse(screen, screen.contains("progress_hold_duration"));
    }

    /** A pull redraws what the backend holds now. */
    @Test
    public void refreshesState() {
        // These values are changed on the backend only, so just the refresh can bring them onto
        // the screen.
        Backend.device("102").getAsJsonObject("status").addProperty("heating_setpoint", 66);
        Backend.device("102").getAsJsonObject("status").addProperty("fan", "on");
        Backend.device("102").getAsJsonObject("settings").addProperty("hold_duration", 30);
        device.refresh("swipeContainer");
        String screen = screen();
        assertTrue(screen, screen.contains("\"66°\""));
        assertTrue(screen, screen.contains("txt_fan_mode TextView \"on\""));
        assertTrue(screen, screen.contains("txt_hold_duration TextView \"30 Minutes\""));
    }

    /** Auto sends both set-points, off only the mode; the mode and set-points the hub reported are not sent again. */
    @Test
    public void modeRulesShapeTheCommand() {
        device.click("rel_operating_mode");
        // Index 2 is auto, which takes both a heat and a cool set-point, 60 and 80 here.
        device.item("numberPickerMode", 2);
        device.item("numberPickerHeat", 60 - 50);
        device.item("numberPickerCool", 80 - 50);
        device.click("textViewOk");
        assertEquals("PUT /api/devices/102 {\"commands\":{\"mode\":\"auto\",\"heating_setpoint\":60,\"cooling_setpoint\":80}}", last());

        // Reopening the dialog and pressing OK without changes must send nothing, since the mode
        // and set-points equal what the hub reported after the first command.
        int sent = Backend.requests().size();
        device.click("rel_operating_mode");
        device.click("textViewOk");
        assertEquals(sent, Backend.requests().size());

        device.click("rel_operating_mode");
        device.item("numberPickerMode", 3);
        device.click("textViewOk");
        assertEquals("PUT /api/devices/102 {\"commands\":{\"mode\":\"off\"}}", last());
    }

    /** Set-points are picked within 50..100; a thermostat reporting none starts at 50. */
    @Test
    public void setpointsStayWithinRange() {
        // The hub publishes zero set-points, which show as 0°. The heat picker, left untouched,
        // then sends its floor of 50, and cool index 50 sends 100.
        Backend.device("102").getAsJsonObject("status").addProperty("heating_setpoint", 0);
        Backend.device("102").getAsJsonObject("status").addProperty("cooling_setpoint", 0);
        Backend.publishDevice("102");
        until(() -> screen().contains("\"0°\""));
        device.click("rel_operating_mode");
        device.item("numberPickerMode", 2);
        device.item("numberPickerCool", 100 - 50);
        device.click("textViewOk");
        assertEquals("PUT /api/devices/102 {\"commands\":{\"mode\":\"auto\",\"heating_setpoint\":50,\"cooling_setpoint\":100}}", last());
    }

    /** A refused command is reported and its spinner stops. */
    @Test
    public void failureIsReported() {
        // The backend refuses the next request with status 500, so the fan stays auto.
        Backend.failNext(500);
        device.click("rel_fan_mode");
        device.item("listViewItem", 1);
        String screen = screen();
        assertTrue(screen, screen.contains("toast: Failed.."));
        assertFalse(screen, screen.contains("progress_fan_mode"));
        assertEquals("auto", Backend.device("102").getAsJsonObject("status").get("fan").getAsString());
    }

    /**
     * Returns the latest PUT to device 102 among the recorded requests, or null when none was
     * sent.
     */
    private static String last() {
        String found = null;
        for (String r : Backend.requests()) {
            if (r.startsWith("PUT /api/devices/102")) {
                found = r;
            }
        }
        return found;
    }
}
