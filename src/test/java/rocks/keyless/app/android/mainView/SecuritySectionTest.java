package rocks.keyless.app.android.mainView;

import org.junit.Before;
import org.junit.Test;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SecuritySectionTest extends DeviceScreens {

    /** The hub has reported its state (its device list adds the bulb, and the app connects anew). */
    @Before
    public void openSecurity() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        hubReportsItsDevices();
        device.item("list_view", SECURITY);
        assertEquals(SecuritySection.class, device.activity().getClass());
    }

    /** Arm, then disarm; the status follows the hub's report. */
    @Test
    public void armsAndDisarms() {
        device.click("btn_armed_out");
        assertEquals("arm_out", monitoring());
        until(() -> screen().contains("txt_comment TextView \"Armed\""));
        device.click("btn_disarmed");
        assertEquals("disarm", monitoring());
        until(() -> screen().contains("txt_comment TextView \"Disarmed\""));
    }

    /** A triggered alarm shows its reset row until the hub reports it cleared. */
    @Test
    public void resetsTriggeredAlarm() {
        trigger();
        device.click("img_refresh");
        assertEquals("", alarm());
        until(() -> !screen().contains("img_refresh"));
    }

    /** Arm Out with a triggered alarm also resets it; Arm In arms out as well. */
    @Test
    public void armingRules() {
        device.click("btn_armed_in");
        assertEquals("arm_out", monitoring());
        trigger();
        device.click("btn_armed_out");
        assertEquals("PUT /api/devices/109 {\"settings\":{\"monitoring\":\"arm_out\",\"alarm_triggered_at\":false}}",
                Backend.requests().get(Backend.requests().size() - 1));
        until(() -> !screen().contains("img_refresh"));
    }

    /** Offline nothing is sent; a refused command is reported. */
    @Test
    public void offlineAndRefusedCommandsAreReported() {
        device.network(false);
        device.click("btn_armed_out");
        assertTrue(screen().contains("toast: Please check internet connection"));
        device.network(true);
        Backend.failNext(500);
        device.click("btn_armed_out");
        assertTrue(screen().contains("toast: Server error please try again later"));
        assertEquals("disarm", monitoring());
        assertFalse(screen().contains("\"Armed\""));
    }

    private void trigger() {
        Backend.device("109").getAsJsonObject("status").addProperty("alarm_triggered_at", "2026-12-16T10:00:00.000-06:00");
        hubReportsItsDevices();
        until(() -> screen().contains("img_refresh"));
    }

    private static String monitoring() {
        return Backend.device("109").getAsJsonObject("settings").get("monitoring").getAsString();
    }

    private static String alarm() {
        return Backend.device("109").getAsJsonObject("status").get("alarm_triggered_at").getAsString();
    }
}
