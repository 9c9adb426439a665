/*
 * Checks the forced-update prompt. The backend's config is made to demand version 99.0 before
 * login, so logging in lands on PopupActivity. The back key leaves the prompt in place. The update
 * button opens a VIEW intent outside the app, and a fresh launch shows the prompt again.
 */
package rocks.keyless.app.android.view;

import org.junit.Test;

import device.Device;
import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PopupActivityTest extends JobTest {

    @Test
    public void outdatedAppAsksForTheUpdateAfterLoginAndAtEveryStart() {
        Backend.data().getAsJsonObject("config").addProperty("min_app_version", "99.0");
        logIn("occupant@example.com", "occupant123");
        assertEquals(PopupActivity.class, device.activity().getClass());
        assertTrue(screen().contains("A new version of the app is available."));
        // The dialog can't be cancelled.
        device.back();
        assertEquals(PopupActivity.class, device.activity().getClass());
        device.click("update");
        assertTrue(screen().contains("(the app opened Intent { act=android.intent.action.VIEW dat=https:"));
        // After the update button no activity is left, so the app has closed itself rather than
        // going on to the dashboard.
        assertNull(device.activity());

        device = new Device().launch();
        assertEquals(PopupActivity.class, device.activity().getClass());
    }
}
