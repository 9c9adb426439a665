/*
 * Drives the login screen on a simulated device against a fake backend and checks where each login
 * lands, which errors it shows, how the staging and production switch is revealed and set, and how
 * a fresh launch routes by what was stored. The tests assume the app opens on the login screen in
 * its occupant form. The inherited logIn helper submits the form, screen() returns a text dump of
 * the current views and toasts, and Backend.requests() lists the calls the app made, in order,
 * which is how the tests prove that a request was or was not sent.
 */
package rocks.keyless.app.android.mainView;

import android.graphics.drawable.ColorDrawable;

import org.junit.Test;

import java.util.List;

import device.Device;
import rocks.keyless.app.android.JobTest;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.react.ReactMainActivity;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LogInActivityTest extends JobTest {

    @Test
    public void occupantLogsInAndReachesTheirHome() {
        assertEquals(LogInActivity.class, device.activity().getClass());
        // The toggle names the other form, so "Agent Login" here means the occupant form is
        // showing; after one tap it reads "Occupant Login".
        assertTrue(screen().contains("logintypetv TextView \"Agent Login\""));
        logIn("occupant@example.com", "occupant123");
        assertEquals(Dashboard.class, device.activity().getClass());
        assertTrue(screen().contains("My Home"));
        // The push token the app got at start is handed to the backend after the login.
        List<String> requests = Backend.requests();
        // Index 0 means nothing reached the backend before the token request, and the push-token
        // update must come right after it.
        assertTrue(requests.get(0).startsWith("POST /oauth/token"));
        assertTrue(requests.get(1).startsWith("PUT /api/notifications/update_code"));
        String token = Backend.user("occupant@example.com").get("device_id").getAsString();
        // The token must be non-empty, or the contains check below would pass on any request.
        assertFalse(token.isEmpty());
        assertTrue(requests.get(1).contains(token));
    }

    @Test
    public void agentLogsInAndChoosesAmongTheirHomes() {
        device.click("logintypetv");
        logIn("agent@example.com", "agent1234");
        assertEquals(SelectHomeActivity.class, device.activity().getClass());
        // The agent account owns two homes, so the app asks which one rather than going straight
        // to the dashboard.
        assertTrue(screen().contains("listViewHomes ListView (2 rows)"));
        // Agents log in through a different endpoint than the occupant token request.
        assertTrue(Backend.requests().get(0).startsWith("POST /api/agents"));
    }

    @Test
    public void loginFormSwitchesBetweenOccupantAndAgent() {
        device.click("logintypetv");
        String agent = screen();
        assertTrue(agent.contains("logintypetv TextView \"Occupant Login\""));
        assertTrue(agent.contains("imageViewLoginAgent"));
        assertTrue(agent.contains("buttonBluetoothLogin"));
        // The agent form shows Bluetooth login and hides the register button; the occupant form
        // does the reverse.
        assertFalse(agent.contains("btn_not_a_member_yet"));

        device.click("logintypetv");
        String occupant = screen();
        assertTrue(occupant.contains("logintypetv TextView \"Agent Login\""));
        assertTrue(occupant.contains("imageViewLoginOccupant"));
        assertFalse(occupant.contains("buttonBluetoothLogin"));
        assertTrue(occupant.contains("btn_not_a_member_yet"));
    }

    @Test
    public void loginErrorsShowWhatTheCodeChecks() {
        logIn("", "occupant123");
        assertTrue(screen().contains("toast: Invalid email address"));
        logIn("occupant.example.com", "occupant123");
        assertTrue(screen().contains("toast: Invalid email address"));
        logIn("occupant@example.com", "");
        assertTrue(screen().contains("toast: Invalid password"));
        // An empty e-mail, an e-mail without "@" and an empty password are all refused on the
        // device, so none of the three sends a request.
        assertTrue(Backend.requests().isEmpty());

        logIn("occupant@example.com", "wrong-password");
        assertTrue(screen().contains("toast: Invalid email or password"));
        // The agent account on the occupant form: the server's own message.
        logIn("agent@example.com", "agent1234");
        assertTrue(screen().contains("toast: Please log in as an agent"));

        device.network(false);
        logIn("occupant@example.com", "occupant123");
        assertTrue(screen().contains("toast: Please check internet conncetion"));
        assertEquals(LogInActivity.class, device.activity().getClass());
        // Two requests come from the wrong password and the agent account; the offline attempt
        // sends none and stays on the login screen.
        assertEquals(2, Backend.requests().size());
    }

    @Test
    public void developerSwitchChoosesStaging() {
        device.click("imageViewLoginOccupant", 6);
        // Six taps leave four to go, so ten quick taps reveal the switch.
        assertTrue(screen().contains("You are 4 step ahead to become a developer"));
        assertFalse(screen().contains("btn_staging"));
        // Taps count only while each follows the last within half a second; a slow one starts over.
        device.click("imageViewLoginOccupant", 11);
        assertTrue(screen().contains("btn_staging"));

        device.click("btn_staging");
        // The environment preference holds the string "true" for staging.
        assertEquals("true", RentlySharedPreference.getEnv(RentlySharedPreference.getInstance(device.activity())));
        int green = ((ColorDrawable) device.view("btn_staging").getBackground()).getColor();
        int gray = ((ColorDrawable) device.view("btn_production").getBackground()).getColor();
        // Only a difference in colour is checked: the chosen button is drawn unlike the other one.
        assertTrue(green != gray);
        logIn("occupant@example.com", "occupant123");
        assertEquals(Dashboard.class, device.activity().getClass());
    }

    @Test
    public void goliveLongPressRevealsTheSwitch() {
        device.type("edt_ph_num", "golive");
        device.type("edt_password", "golive");
        // "golive" in both fields plus a long press reveals the switch.
        device.longClick("btn_enter");
        String shown = screen();
        assertTrue(shown.contains("btn_production"));
        // The click that follows the long press tries to log in.
        assertTrue(shown.contains("toast: Invalid email address"));
        device.click("btn_production");
        // Production is stored as "false".
        assertEquals("false", RentlySharedPreference.getEnv(RentlySharedPreference.getInstance(device.activity())));
    }

    @Test
    public void startRoutesByStoredTokenHomeAndUserType() {
        device.click("logintypetv");
        logIn("agent@example.com", "agent1234");
        // A new launch keeps the stored preferences: an agent with a token but no chosen home goes
        // to home selection, and after a home is picked goes to the dashboard.
        device = new Device().launch();
        assertEquals(SelectHomeActivity.class, device.activity().getClass());
        device.item("listViewHomes", 0);
        device = new Device().launch();
        assertEquals(Dashboard.class, device.activity().getClass());

        // An installer more than 3 s after the installer screen's login goes back to that screen.
        RentlySharedPreference.setInstallerLogin(RentlySharedPreference.getInstance(device.activity()));
        // A login time stamp of 0 lies far more than 3 s in the past.
        RentlySharedPreference.setLoginTimeStamp(RentlySharedPreference.getInstance(device.activity()), 0);
        device = new Device().launch();
        assertEquals(ReactMainActivity.class, device.activity().getClass());
    }
}
