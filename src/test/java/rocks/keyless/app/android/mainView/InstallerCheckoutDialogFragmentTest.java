package rocks.keyless.app.android.mainView;

import org.junit.Test;

import rocks.keyless.app.android.react.InstallerScreens;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InstallerCheckoutDialogFragmentTest extends InstallerScreens {

    /** "I am done" waits for every item of the checklist, then logs the installer out of the hub. */
    @Test
    public void checklistDoneLogsTheInstallerOut() {
        installerLogIn();
        device.menu("android:home");
        device.item("nav_drawer_id", 4);
        for (int i = 0; i < 4; i++) {
            device.item("linearLayoutContainer", i);
        }
        assertFalse(device.view("buttonIAmDone").isEnabled());
        device.click("checkboxSelectAll");
        device.click("buttonIAmDone");
        assertTrue(Backend.requests().toString(), Backend.requests().stream().anyMatch(r -> r.startsWith("POST /api/hubs/hub-2/logout")));
        assertEquals(LogInActivity.class, device.activity().getClass());
    }

    /** Checks: unticking an item disables "I am done" again; offline it only asks for the network; "Not yet" closes. */
    @Test
    public void offlineOrUntickedKeepsTheInstallerIn() {
        installerLogIn();
        device.menu("android:home");
        device.item("nav_drawer_id", 4);
        device.click("checkboxSelectAll");
        device.item("linearLayoutContainer", 2);
        assertFalse(device.view("buttonIAmDone").isEnabled());
        device.item("linearLayoutContainer", 2);
        device.network(false);
        device.click("buttonIAmDone");
        assertTrue(screen().contains("toast: Please check internet connection"));
        device.click("buttonNotYet");
        assertEquals(Dashboard.class, device.activity().getClass());
        assertFalse(screen().contains("buttonIAmDone"));
        assertFalse(Backend.requests().stream().anyMatch(r -> r.contains("/logout")));
    }
}
