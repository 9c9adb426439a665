package rocks.keyless.app.android.react;

import rocks.keyless.app.android.JobTest;

/**
 * Base of the installer job tests: agent mode on the login screen, the Bluetooth option opens the
 * installer (React Native) screen, whose JavaScript is played with device.js. The seeded installer
 * token is the one that screen's JavaScript got when it logged the installer in.
 */
public abstract class InstallerScreens extends JobTest {

    protected static final String TOKEN = "installer-ble-token";

    protected void openInstallerScreen() {
        device.click("logintypetv");
        device.click("buttonBluetoothLogin");
    }

    /** As the JavaScript plays it: the hub is chosen, then the installer dashboard opened. */
    protected void installerLogIn() {
        openInstallerScreen();
        device.js("RentlyModule", "setHubInfo", "hub-2", "Lake House", TOKEN);
        device.js("RentlyModule", "openDashboard", "hub-2", "Lake House", TOKEN);
    }
}
