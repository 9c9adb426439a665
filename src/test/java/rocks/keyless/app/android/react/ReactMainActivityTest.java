package rocks.keyless.app.android.react;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import rocks.keyless.app.android.mainView.Dashboard;
import rocks.keyless.app.android.mainView.LogInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReactMainActivityTest extends InstallerScreens {

    /** Agent mode, Bluetooth login, the JavaScript sets the hub and opens the installer dashboard. */
    @Test
    public void installerLogsInOverBluetooth() {
        assertEquals(LogInActivity.class, device.activity().getClass());
        openInstallerScreen();
        assertEquals(ReactMainActivity.class, device.activity().getClass());
        device.js("RentlyModule", "setHubInfo", "hub-2", "Lake House", TOKEN);
        device.js("RentlyModule", "openDashboard", "hub-2", "Lake House", TOKEN);
        assertEquals(Dashboard.class, device.activity().getClass());
        device.menu("android:home");
        String screen = screen();
        assertTrue(screen, screen.contains("\"Lake House\"") && screen.contains("Cabin door | Unlocked"));
        assertTrue(screen, screen.contains("[0] Installer Login") && screen.contains("[3] Installation"));
    }

    /** The installer drawer's Installation entry leaves the dashboard for the installer screen. */
    @Test
    public void installationEntryOpensTheInstallerScreen() {
        installerLogIn();
        device.menu("android:home");
        device.item("nav_drawer_id", 3);
        assertEquals(ReactMainActivity.class, device.activity().getClass());
        device.back();
        assertEquals(null, device.activity());
    }

    /** Checks: a refused overlay permission is told; the authorization hint opens on request and OK closes it. */
    @Test
    public void overlayRefusedAndAuthorizationHint() {
        ShadowSettings.setCanDrawOverlays(false);
        openInstallerScreen();
        assertTrue(screen().contains("toast: SYSTEM_ALERT_WINDOW permission not granted..."));
        device.js("RentlyModule", "showAuthorizationHintPopup");
        String screen = screen();
        assertTrue(screen, screen.contains("\"Authorize this phone\""));
        device.click("android:button1");
        assertTrue(!screen().contains("Authorize this phone"));
        assertEquals(ReactMainActivity.class, device.activity().getClass());
    }
}
