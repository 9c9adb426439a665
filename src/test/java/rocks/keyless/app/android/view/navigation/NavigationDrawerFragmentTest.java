/*
 * Drives the main navigation drawer after login. It covers logging out through a confirmation
 * dialog, the invitation badge and current home shown in the drawer, and logout refused while
 * offline. The drawer is opened with the toolbar's home button and its rows are picked by
 * position; in these tests row 1 is Select Home and row 10 is the logout row.
 */
package rocks.keyless.app.android.view.navigation;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import rocks.keyless.app.android.mainView.Dashboard;
import rocks.keyless.app.android.mainView.LogInActivity;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NavigationDrawerFragmentTest extends JobTest {

    @Test
    public void occupantLogsOutFromTheDrawer() {
        logIn("occupant@example.com", "occupant123");
        device.menu("android:home");
        device.item("nav_drawer_id", 10);
        device.click("btn_no");
        assertEquals(Dashboard.class, device.activity().getClass());
        device.item("nav_drawer_id", 10);
        device.click("btn_yes");
        assertEquals(LogInActivity.class, device.activity().getClass());
        assertFalse(screen(), screen().contains("occupant@example.com"));
        // The last request the backend received must be the occupant logout, and the stored user
        // must have lost its device_id.
        assertTrue(Backend.requests().get(Backend.requests().size() - 1).startsWith("POST /api/occupants/logout"));
        assertTrue(!Backend.user("occupant@example.com").has("device_id"));

        // A fresh launch after logout must start on the login screen, so the session is not kept
        // on the device.
        device = new device.Device().launch();
        assertEquals(LogInActivity.class, device.activity().getClass());
    }

    // The invitation badge on Select Home goes when the invitation is answered; the header
    // names the current home
    @Test
    public void badgeAndHomeNameFollowInvitationsAndTheChosenHome() {
        logIn("neighbor@example.com", "neighbor123");
        device.item("listViewHomes", 0);
        device.menu("android:home");
        String screen = screen();
        // Row 0 is the header: user, property manager, the home label and the home picked on
        // listViewHomes. The trailing N on row 1 is the badge of the pending invitation.
        assertTrue(screen, screen.contains("[0] neighbor@example.com | Maple Property Management | Home:  | Lake House"));
        assertTrue(screen, screen.contains("[1] Select Home | N"));

        device.item("nav_drawer_id", 1);
        // Accepting the invitation and going back to the Dashboard must clear the badge, while the
        // row itself stays.
        device.click("btn_accept");
        device.back();
        assertEquals(Dashboard.class, device.activity().getClass());
        device.menu("android:home");
        screen = screen();
        assertTrue(screen, screen.contains("[1] Select Home"));
        assertFalse(screen, screen.contains("[1] Select Home | N"));
    }

    @Test
    public void logoutNeedsTheNetwork() {
        logIn("occupant@example.com", "occupant123");
        device.network(false);
        device.menu("android:home");
        device.item("nav_drawer_id", 10);
        assertTrue(screen().contains("toast: Please check internet connection"));
        assertEquals(Dashboard.class, device.activity().getClass());
    }
}
