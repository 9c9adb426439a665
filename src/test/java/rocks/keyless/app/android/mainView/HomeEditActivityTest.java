/*
 * Checks the home profile screen, opened from the drawer, for each role. openHomeEdit switches to
 * the agent login when the address starts with "agent", takes the first home if a home list
 * appears, then opens the screen; tests then type, save and read the backend's hub and device
 * records. The assertions separate the occupant's own label, stored as occupant_setting, from the
 * home and device names that the agent edits, and check that guests get a read-only form.
 */
package rocks.keyless.app.android.mainView;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeEditActivityTest extends JobTest {

    /**
     * Position of the Home Profile entry in the drawer list, as the guest test's "[3] Home
     * Profile" shows.
     */
    private static final int DRAWER_HOME_EDIT = 3;

    private void openHomeEdit(String email, String password) {
        // Agents log in through the other login type, which this toggle selects before logIn.
        if (email.startsWith("agent")) {
            device.click("logintypetv");
        }
        logIn(email, password);
        // If login lands on the home list rather than the dashboard, the first home is taken.
        if (device.activity() instanceof SelectHomeActivity) {
            device.item("listViewHomes", 0);
        }
        // Passing screen() as the message prints the whole screen when another activity is
        // showing.
        assertEquals(screen(), Dashboard.class, device.activity().getClass());
        device.menu("android:home");
        device.item("nav_drawer_id", DRAWER_HOME_EDIT);
        assertEquals(HomeEditActivity.class, device.activity().getClass());
    }

    /** An occupant sets their own label of the home and of a device, and saves. */
    @Test
    public void occupantRenamesTheHomeAndADevice() {
        openHomeEdit("occupant@example.com", "occupant123");
        assertTrue(screen().contains("edt_name EditText \"My Home\""));
        device.type("edt_name", "Our Place");
        device.type("edt_lock", "Main entrance");
        device.click("btn_save");
        assertTrue(screen().contains("toast: Hub details updated..."));
        // The occupant's save writes occupant_setting on the hub and on device 101, while
        // home_name and device_name keep their values.
        assertEquals("Our Place", Backend.hub("hub-1").get("occupant_setting").getAsString());
        assertEquals("Maple Street Home", Backend.hub("hub-1").get("home_name").getAsString());
        assertEquals("Main entrance", Backend.device("101").get("occupant_setting").getAsString());
        assertEquals("Front Door", Backend.device("101").get("device_name").getAsString());
        // A name with an accent reaches the backend as typed (the body is sent as UTF-8).
        device.type("edt_name", "Chez L\u00e9a");
        device.click("btn_save");
        assertEquals("Chez L\u00e9a", Backend.hub("hub-1").get("occupant_setting").getAsString());
    }

    /** Roles and checks: an empty name is refused; agents edit the home's name and unit code; guests only read. */
    @Test
    public void emptyNameAgentAndGuest() {
        openHomeEdit("agent@example.com", "agent1234");
        String screen = screen();
        assertTrue(screen, screen.contains("edt_name EditText \"Lake House\""));
        assertTrue(screen, screen.contains("editTextUnitNumber EditText \"L-12\""));
        device.type("edt_name", "");
        // The request count is taken before saving, to prove that an empty name sends nothing.
        int before = Backend.requests().size();
        device.click("btn_save");
        assertTrue(screen().contains("toast: Please enter home name"));
        assertEquals(before, Backend.requests().size());
        device.type("edt_name", "Lake Cottage");
        device.type("editTextUnitNumber", "L-14");
        device.click("btn_save");
        assertEquals("Lake Cottage", Backend.hub("hub-2").get("home_name").getAsString());
        assertEquals("L-14", Backend.hub("hub-2").get("unit_code").getAsString());
        // The agent's edit changes home_name, but the occupant's label stays "Lake House".
        assertEquals("Lake House", Backend.hub("hub-2").get("occupant_setting").getAsString());
    }

    @Test
    public void guestSeesTheHomeProfileReadOnly() {
        logIn("guest@example.com", "guest1234");
        device.menu("android:home");
        // Drawer entry 1 opens the home list, from which the guest takes the first home before the
        // profile entry is checked.
        device.item("nav_drawer_id", 1);
        device.item("listViewHomes", 0);
        device.menu("android:home");
        assertTrue(screen().contains("[3] Home Profile"));
        device.item("nav_drawer_id", DRAWER_HOME_EDIT);
        String screen = screen();
        assertTrue(screen, screen.contains("edt_name EditText \"My Home\" (disabled)"));
        assertTrue(screen, screen.contains("editTextZipcode EditText \"60601\" (disabled)"));
        // For guests, the save button is not shown at all.
        assertFalse(screen, screen.contains("btn_save"));
    }

    /** The hub scans for Wi-Fi networks and the picked one fills the Wi-Fi name. */
    @Test
    public void scansWifiThroughTheHubAndPicksOne() throws Exception {
        openHomeEdit("occupant@example.com", "occupant123");
        device.click("buttonScanWifi");
        // The list is empty right after the tap; the hub's answer arrives later.
        assertTrue(screen().contains("listView1 ListView (0 rows)"));
        // Polls at most 50 times, 100 ms apart (about 5 s), for the three networks; the loop ends
        // quietly, so a late answer shows up as a failure in the lines below.
        for (int i = 0; i < 50 && !screen().contains("listView1 ListView (3 rows)"); i++) {
            Thread.sleep(100);
            device.waitIdle();
        }
        // The scan is sent as a list_wifi mode command on hub-1.
        assertTrue(Backend.requests().contains("PUT /api/hubs/hub-1 {\"commands\":{\"mode\":\"list_wifi\"}}"));
        device.item("listView1", 1);
        assertTrue(screen().contains("edt_wifi_name EditText \"Maple-5G\""));
        device.click("btn_save");
        // The picked network is saved under the hub's settings.wifi_ssid.
        assertEquals("Maple-5G", Backend.hub("hub-1").getAsJsonObject("settings").get("wifi_ssid").getAsString());
    }
}
