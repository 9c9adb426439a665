package rocks.keyless.app.android.mainView;

import android.widget.ListView;

import java.util.function.BooleanSupplier;

import rocks.keyless.app.android.JobTest;
import rocks.keyless.app.android.mqtt.MqttConnector;
import server.Backend;

/**
 * Base of the device-screen job tests: the occupant logs in, the app's MQTT connection to the home
 * comes up (as the dashboard's sync indicator shows), then a dashboard row is tapped.
 */
abstract class DeviceScreens extends JobTest {

    /** Dashboard rows of the seeded home (hub-1). */
    static final int SECURITY = 3, THERMOSTAT = 7, POOL = 9, GARAGE = 11, SWITCH = 13, DIMMER = 14, VALVE = 21;

    void openDevice(int row) {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        device.item("list_view", row);
    }

    /** Turns the scene strip on in Settings and goes back to the dashboard's top. */
    void showScenes() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        device.menu("android:home");
        device.item("nav_drawer_id", 8);
        device.click("switchScene");
        device.back();
        // the list keeps its first row on top when the strip is added above it: scroll up to the strip
        ((ListView) device.view("list_view")).setSelection(0);
        device.waitIdle();
    }

    /**
     * The hub reports its whole state; its device list names the bulb, which the app then loads and
     * subscribes to on a new connection.
     */
    void hubReportsItsDevices() {
        Backend.publishHub("hub-1");
        until(() -> Backend.mqttLog().stream().anyMatch(e -> e.endsWith(" things/105")));
        awaitConnection();
    }

    /** Waits until the app holds a settled connection to the broker (twice in a row, a wait apart). */
    void awaitConnection() {
        until(() -> MqttConnector.getInstance().isConnected() && settled() && MqttConnector.getInstance().isConnected());
    }

    private boolean settled() {
        device.waitIdle();
        return true;
    }

    /** Lets the app run until the condition holds (at most 20 s). */
    void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out:\n" + screen());
            }
            device.waitIdle();
        }
    }
}
