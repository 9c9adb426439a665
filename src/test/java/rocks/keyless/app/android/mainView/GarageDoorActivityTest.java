package rocks.keyless.app.android.mainView;

import org.junit.Test;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GarageDoorActivityTest extends DeviceScreens {

    /** Open the door, then close it; the state shown is the one the hub reports. */
    @Test
    public void opensAndClosesDoor() {
        openDevice(GARAGE);
        assertEquals(GarageDoorActivity.class, device.activity().getClass());
        device.click("buttonOn");
        assertEquals("Opened", state());
        until(() -> screen().contains("textViewMode TextView \"Open\""));
        device.click("buttonOff");
        assertEquals("Closed", state());
        until(() -> screen().contains("textViewMode TextView \"Closed\""));
    }

    /** A refused command is reported and the door stays as reported. */
    @Test
    public void refusedCommandIsReported() {
        openDevice(GARAGE);
        Backend.failNext(500);
        device.click("buttonOn");
        String screen = screen();
        assertTrue(screen, screen.contains("toast: Server error please try again later"));
        assertTrue(screen, screen.contains("textViewMode TextView \"Closed\""));
        assertEquals("Closed", state());
    }

    private static String state() {
        return Backend.device("106").getAsJsonObject("status").get("state").getAsString();
    }
}
