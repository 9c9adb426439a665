/*
 * Opens vacation mode from drawer item 6 and checks that the switch reflects the hub's vacation
 * flag. The test toggles it on and off, then checks it still shows on after leaving and returning.
 */
package rocks.keyless.app.android.mainView;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VacationModeActivityTest extends JobTest {

    /**
     * Reads hub-1's vacation flag from the backend.
     */
    private boolean onVacation() {
        return Backend.hub("hub-1").getAsJsonObject("vacation").get("vacation_status").getAsBoolean();
    }

    /** The switch shows the server's state and turns vacation mode on and off, more than once in a visit. */
    @Test
    public void switchesVacationModeOnAndOff() {
        logIn("occupant@example.com", "occupant123");
        device.menu("android:home");
        device.item("nav_drawer_id", 6);
        assertEquals(VacationModeActivity.class, device.activity().getClass());
        String screen = screen();
        assertTrue(screen, screen.contains("vacationSwitch Switch \"\" [ ]"));
        assertTrue(screen, screen.contains("Switch | On time: 19:00 | Off time: 23:00"));
        device.click("vacationSwitch");
        assertTrue(onVacation());
        device.click("vacationSwitch");
        assertFalse(onVacation());
        // A third tap leaves vacation on, so the reopened screen must show the switch checked.
        device.click("vacationSwitch");
        device.back();
        device.menu("android:home");
        device.item("nav_drawer_id", 6);
        assertTrue(screen().contains("vacationSwitch Switch \"\" [x]"));
    }
}
