package rocks.keyless.app.android.mainView;

import org.junit.Test;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Checks the pool controller screen's operating mode picker against the device record in the fake
 * backend. A chosen mode is written to device 108's status, and the mode spinner stays until the
 * hub's report arrives, which the test waits for with until. Choosing the current mode, or any
 * mode while offline, must leave the request count and the stored mode unchanged.
 */
public class PoolControllerActivityTest extends DeviceScreens {

    /** Heat the pool; the hub's report clears the mode spinner. */
    @Test
    public void setsHeatMode() {
        openDevice(POOL);
        assertEquals(PoolControllerActivity.class, device.activity().getClass());
        device.click("rel_operating_mode");
        // The first choice in the mode list is "heat".
        device.item("listViewItem", 0);
        assertEquals("heat", mode());
        // until polls until the spinner is gone, which happens once the hub has reported.
        until(() -> !screen().contains("progress_operating_mode"));
        assertTrue(screen().contains("txt_mode TextView \"heat\""));
    }

    /** Picking the mode it is in sends nothing; offline nothing is sent. */
    @Test
    public void modeRules() {
        openDevice(POOL);
        int sent = Backend.requests().size();
        device.click("rel_operating_mode");
        // The second choice is the current mode, "off", so nothing is sent.
        device.item("listViewItem", 1);
        device.network(false);
        device.click("rel_operating_mode");
        device.item("listViewItem", 0);
        assertEquals(sent, Backend.requests().size());
        assertEquals("off", mode());
    }

    private static String mode() {
        // Reads the pool device's mode from its status in the fake backend.
        return Backend.device("108").getAsJsonObject("status").get("mode").getAsString();
    }
}
