/*
 * Tests the activity log screen and the device picker in its menu, which reloads the log for one
 * device. The occupant path checks the row counts, the name in the header and the request to the
 * device's activities. The agent path checks the picker's names, and the offline path checks the
 * network toast.
 */
package rocks.keyless.app.android.mainView;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HubActivityTest extends JobTest {

    /**
     * Drawer position of the log for an occupant; the agent test taps entry 4 instead.
     */
    private static final int DRAWER_ACTIVITY = 5;

    /** The home's activity log from the drawer, then one device's log picked from the menu. */
    @Test
    public void occupantReadsTheHomeLogAndSwitchesToADevice() {
        logIn("occupant@example.com", "occupant123");
        device.menu("android:home");
        device.item("nav_drawer_id", DRAWER_ACTIVITY);
        assertEquals(HubActivity.class, device.activity().getClass());
        String screen = screen();
        assertTrue(screen, screen.contains("list ListView (4 rows)"));
        assertTrue(screen, screen.contains("Garage was closed"));

        device.menu("action_keyboard_down");
        assertTrue(screen().contains("Select Device"));
        // Picker row 1 is the front door, device 101, whose own log the app then fetches.
        device.item("listViewItem", 1);
        screen = screen();
        assertTrue(screen, screen.contains("txt_device_name TextView \"Front door\""));
        assertTrue(screen, screen.contains("list ListView (2 rows)"));
        // The home-wide garage entry must be gone, so the device's log replaces the list rather
        // than adding to it.
        assertFalse(screen, screen.contains("Garage was closed"));
        assertTrue(Backend.requests().toString(), Backend.requests().stream().anyMatch(r -> r.startsWith("GET /api/devices/101/activities")));
    }

    /** Check: the agent's picker lists the names the agent sees elsewhere, not the occupant's labels. */
    @Test
    public void agentPicksDevicesByTheirNames() {
        device.click("logintypetv");
        logIn("agent@example.com", "agent1234");
        device.item("listViewHomes", 1);
        device.menu("android:home");
        device.item("nav_drawer_id", 4);
        device.menu("action_keyboard_down");
        String screen = screen();
        // Row 0 names the home, and row 1 shows the device as "Front Door", its device_name, where
        // the occupant's picker showed "Front door".
        assertTrue(screen, screen.contains("[0] Maple Street Home") && screen.contains("[1] Front Door"));
    }

    /** Check: with no network the log is not asked for. */
    @Test
    public void noNetworkIsShown() {
        logIn("occupant@example.com", "occupant123");
        device.menu("android:home");
        device.item("nav_drawer_id", DRAWER_ACTIVITY);
        // The network is cut after the log has loaded, so only the pick from the picker runs
        // without it.
        device.network(false);
        device.menu("action_keyboard_down");
        device.item("listViewItem", 0);
        assertTrue(screen().contains("toast: Please check network connection"));
    }
}
