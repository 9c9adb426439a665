package rocks.keyless.app.android;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.mqtt.MqttConnector;
import server.Backend;

/**
 * Base of the job tests: the stand-in backend and broker run, and the app is launched from its
 * launcher on the device stand-in, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected Device device;

    @Before
    public void launchApp() throws Exception {
        Backend.startOnce();
        device = new Device().launch();
    }

    /**
     * Ends the app as the system ends its process: the MQTT connection, which lives in a static
     * singleton that the next test's app would inherit, is closed and forgets this app's hub and
     * devices.
     */
    @After
    public void endApp() {
        if (Controller.getInstance() != null) {
            Controller.getInstance().removeHub();
        }
        MqttConnector.getInstance().disconnect(null);
    }

    /** Logs in on the login screen with the login type it shows. */
    protected void logIn(String email, String password) {
        device.type("edt_ph_num", email);
        device.type("edt_password", password);
        device.click("btn_enter");
    }

    /** What the screen shows, one line a view. */
    protected String screen() {
        return String.join("\n", device.screen());
    }
}
