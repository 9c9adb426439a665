/*
 * Checks the select-home drawer per role: agent, occupant and guest each get their own rows. The
 * rows are read through drawer(), which opens the drawer, captures the screen and closes it again.
 * Agents switch to agent login with logintypetv before logging in, and log out from the drawer's
 * row 3 after a confirmation.
 */
package rocks.keyless.app.android.view.navigation;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import rocks.keyless.app.android.mainView.LogInActivity;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SelectHomeDrawerFragmentTest extends JobTest {

    /** The drawer's rows; the drawer is opened and closed again with the toolbar's button. */
    private String drawer() {
        device.menu("android:home");
        String screen = screen();
        device.menu("android:home");
        // Only the text from the first select_home_drawer_id mention onwards is kept, so rows of
        // other views on the screen can't satisfy the checks. If the id is absent, indexOf gives
        // -1 and substring throws.
        return screen.substring(screen.indexOf("select_home_drawer_id"));
    }

    // The drawer's items follow the role: agent, occupant, then vacation rental guest
    @Test
    public void itemsFollowTheRole() {
        device.click("logintypetv");
        logIn("agent@example.com", "agent1234");
        String agent = drawer();
        assertTrue(agent, agent.contains("[1] Notifications") && agent.contains("[3] Log Out"));
        assertFalse(agent, agent.contains("Change Password"));
        // drawer() leaves the drawer closed, so it is opened again before row 3, Log Out, is
        // picked.
        device.menu("android:home");
        device.item("select_home_drawer_id", 3);
        device.click("btn_yes");

        logIn("occupant@example.com", "occupant123");
        device.menu("android:home");
        // Row 1 of the main drawer is Select Home. It brings up the screen that carries this
        // drawer before the rows are read.
        device.item("nav_drawer_id", 1);
        String occupant = drawer();
        assertTrue(occupant, occupant.contains("[3] Change Password") && occupant.contains("[4] Log Out"));
        device.menu("android:home");
        device.item("select_home_drawer_id", 4);
        device.click("btn_yes");

        // The guest's only home opens straight from the login, already as the guest
        logIn("guest@example.com", "guest1234");
        device.menu("android:home");
        device.item("nav_drawer_id", 1);
        String guest = drawer();
        assertTrue(guest, guest.contains("[1] Change Password") && guest.contains("[2] Log Out"));
        assertFalse(guest, guest.contains("Notifications"));
    }

    @Test
    public void agentLogsOutFromTheHomeList() {
        device.click("logintypetv");
        logIn("agent@example.com", "agent1234");
        device.menu("android:home");
        device.item("select_home_drawer_id", 3);
        device.click("btn_yes");
        assertEquals(LogInActivity.class, device.activity().getClass());
        // The agent's logout must go to the agents' endpoint, not the occupants' one used in the
        // other tests.
        assertTrue(Backend.requests().get(Backend.requests().size() - 1).startsWith("POST /api/agents/logout"));
    }
}
