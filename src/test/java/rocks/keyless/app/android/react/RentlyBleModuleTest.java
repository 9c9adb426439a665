/*
 * Drives the native React module through device.js as the installer screen's JavaScript would, and
 * checks what comes back. This covers hub info and flag callbacks, toasts, reports passed to
 * native listeners, events sent to JavaScript, the Wi-Fi scan, the enable-Bluetooth promise and
 * logout. Each JavaScript call returns the lines it produced, such as callback arguments, promise
 * outcomes or events, and the tests compare those lists.
 */
package rocks.keyless.app.android.react;

import com.facebook.react.ReactApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rocks.keyless.app.android.mainView.LogInActivity;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RentlyBleModuleTest extends InstallerScreens {

    /** The hub and flags the JavaScript reads and writes, and the toasts it asks for. */
    @Test
    public void hubInfoFlagsAndToasts() {
        openInstallerScreen();
        device.js("RentlyModule", "setHubInfo", "hub-2", "Lake House", TOKEN);
        // The callback gets the hub as a map holding the token, id and name just set.
        assertEquals(List.of("callback: [{token=" + TOKEN + ", id=hub-2, name=Lake House}]"),
                device.js("RentlyModule", "getHubInfo"));
        // The info dialog flag starts true; setting it takes the string false.
        assertEquals(List.of("callback: [true]"), device.js("RentlyModule", "getInfoDialogStatus"));
        device.js("RentlyModule", "setInfoDialogStatus", "false");
        assertEquals(List.of("callback: [false]"), device.js("RentlyModule", "getInfoDialogStatus"));
        assertEquals(List.of("callback: [false]"), device.js("RentlyModule", "isStaging"));
        // The second argument is passed as the string 1.
        device.js("RentlyModule", "showToast", "Hub found", "1");
        assertTrue(screen().contains("toast: Hub found"));
        device.js("RentlyModule", "helloWorld");
        assertTrue(screen().contains("toast: Hello World"));
    }

    /** What the JavaScript reports reaches the native listeners; rssi and status are also toasted; native events reach JS. */
    @Test
    public void reportsReachTheListenersAndEventsTheJavaScript() {
        openInstallerScreen();
        List<String> heard = new ArrayList<>();
        // The module instance the bridge uses is taken from the React instance manager, so a
        // native listener can be attached to it.
        RentlyBleModule module = (RentlyBleModule) ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager().getNativeModule("RentlyModule");
        // Each callback records one line, so the list at the end shows which callbacks fired and
        // in what order.
        module.addListener(new ReactNativeCallback() {
            public void onReactError(String msg) { heard.add("error " + msg); }
            public void onBluetoothStateChanged(String state) { heard.add("bluetooth " + state); }
            public void onRssiUpdate(String rssi) { heard.add("rssi " + rssi); }
            public void onReceiveConnectionType(String type) { heard.add("type " + type); }
            public void onReceiveDeviceInfo(String info) { heard.add("info " + info); }
            public void onConnectionStatusChanged(int status) { heard.add("status " + status); }
        });
        device.js("RentlyModule", "onBluetoothStateChanged", "on");
        device.js("RentlyModule", "onReceiveConnectionType", "ble");
        device.js("RentlyModule", "onReceiveDeviceInfo", "{\"serial\":\"H2\"}");
        device.js("RentlyModule", "onReactError", "timeout");
        device.js("RentlyModule", "onRssiUpdate", "-60");
        assertTrue(screen().contains("toast: Rssi Update :-60"));
        // The status arrives as the string 0 and reaches the listener as the int 0.
        device.js("RentlyModule", "onConnectionStatusChanged", "0");
        assertTrue(screen().contains("toast: 0"));
        // All six reports reached the listener in the order they were sent.
        assertEquals(Arrays.asList("bluetooth on", "type ble", "info {\"serial\":\"H2\"}", "error timeout", "rssi -60", "status 0"), heard);

        // An event sent from native code comes out with the next JavaScript call's output, so
        // helloWorld returns just that one event line.
        RentlyBleModule.sendEvent(RuntimeEnvironment.getApplication(), "hubFound", "H2");
        List<String> out = device.js("RentlyModule", "helloWorld");
        assertTrue(out.toString(), out.size() == 1 && out.get(0).startsWith("event: ") && out.get(0).contains("hubFound") && out.get(0).contains("H2"));
    }

    /** A scan hands the JavaScript the SSIDs around (hidden ones left out); with Wi-Fi off it is turned on first. */
    @Test
    public void wifiScanListsTheNetworksAround() {
        openInstallerScreen();
        // The empty SSID stands for a hidden network and is left out of the callback.
        device.ssids("Lake-Net", "", "Marina-Free");
        assertEquals(List.of("callback: [[Lake-Net, Marina-Free]]"), device.js("RentlyModule", "startWifiScan"));
        device.js("RentlyModule", "stopWifiScan");
        // With Wi-Fi off, the scan still returns the same two networks, because it turns Wi-Fi on
        // first.
        device.wifi(false);
        assertEquals(List.of("callback: [[Lake-Net, Marina-Free]]"), device.js("RentlyModule", "startWifiScan"));
    }

    /** Bluetooth is turned on through the system dialog, or found on already. */
    @Test
    public void enableBluetoothResolves() {
        openInstallerScreen();
        device.bluetooth("off");
        // The first call turns Bluetooth on through the system dialog; the second finds it already
        // on.
        assertEquals(List.of("promise resolved: Bluetooth is enabled"), device.js("RentlyModule", "enableBluetooth"));
        assertEquals(List.of("promise resolved: Bluetooth is already enabled"), device.js("RentlyModule", "enableBluetooth"));
    }

    /** Rejects: the user refuses; no adapter; exitApp closed the screen, so no activity can ask. */
    @Test
    public void enableBluetoothRejects() {
        openInstallerScreen();
        device.bluetooth("off");
        // With permissions refused, the dialog's answer is a refusal and the promise is rejected.
        device.permissions(false);
        assertEquals(List.of("promise rejected: java.lang.Exception: User refused to enable bluetooth"),
                device.js("RentlyModule", "enableBluetooth"));
        // With no adapter at all, the rejection names the missing adapter.
        device.bluetooth("none");
        assertEquals(List.of("promise rejected: java.lang.Exception: Bluetooth adapter is null"),
                device.js("RentlyModule", "enableBluetooth"));
        device.bluetooth("off");
        // exitApp closes the screen, leaving no current activity to show the dialog from.
        device.js("RentlyModule", "exitApp");
        assertNull(device.activity());
        assertEquals(List.of("promise rejected: java.lang.Exception: Current activity not available"),
                device.js("RentlyModule", "enableBluetooth"));
    }

    /** Logout logs the installer out of the hub and returns to the login screen. */
    @Test
    public void logoutEndsTheInstallerSession() {
        openInstallerScreen();
        device.js("RentlyModule", "setHubInfo", "hub-2", "Lake House", TOKEN);
        device.js("RentlyModule", "logout");
        // The logout request goes to the hub set just before.
        assertTrue(Backend.requests().toString(), Backend.requests().stream().anyMatch(r -> r.startsWith("POST /api/hubs/hub-2/logout")));
        assertEquals(LogInActivity.class, device.activity().getClass());
        // After logout the hub info is cleared, leaving the token, id and name empty.
        assertEquals(List.of("callback: [{token=, id=, name=}]"), device.js("RentlyModule", "getHubInfo"));
    }
}
