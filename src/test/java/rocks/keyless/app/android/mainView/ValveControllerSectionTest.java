/*
 * Opens the valve and checks that btn_unlock turns it off and btn_lock turns it back on, with the
 * screen following the hub's report. Offline, a tap sends no request and leaves the valve on.
 */
package rocks.keyless.app.android.mainView;

import org.junit.Test;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ValveControllerSectionTest extends DeviceScreens {

    /** The water main off, then on; the state shown is the one the hub reports. */
    @Test
    public void turnsValveOffAndOn() {
        openDevice(VALVE);
        assertEquals(ValveControllerSection.class, device.activity().getClass());
        device.click("btn_unlock");
        assertEquals("off", state());
        until(() -> screen().contains("textViewMode TextView \"Off\""));
        device.click("btn_lock");
        assertEquals("on", state());
        until(() -> screen().contains("textViewMode TextView \"On\""));
    }

    /** Offline nothing is sent and the user is told. */
    @Test
    public void offlineIsReported() {
        openDevice(VALVE);
        // The request count is taken before going offline, so the assertion below proves nothing
        // was sent.
        int sent = Backend.requests().size();
        device.network(false);
        device.click("btn_unlock");
        assertTrue(screen().contains("toast: Network not available"));
        assertEquals(sent, Backend.requests().size());
        assertEquals("on", state());
    }

    /**
     * Reads device 107's reported state from the backend.
     */
    private static String state() {
        return Backend.device("107").getAsJsonObject("status").get("state").getAsString();
    }
}
