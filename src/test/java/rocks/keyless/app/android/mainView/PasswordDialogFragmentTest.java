package rocks.keyless.app.android.mainView;

import android.content.SharedPreferences;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Checks the password dialog an agent gets on coming back once the session has run out: a wrong or
 * empty password keeps it open with a popup, the right one closes it and starts the session again,
 * and cancel logs the agent out. Session age is set by rewriting the stored login time stamp, and
 * device.away() is assumed to send the app to the background and back. Occupants are shown not to
 * be asked at all.
 */
public class PasswordDialogFragmentTest extends JobTest {

    /** Logs in as the agent, picks the first home, and lets the session run out while the app is away. */
    private void agentComesBackAfterTheSession() {
        device.click("logintypetv");
        logIn("agent@example.com", "agent1234");
        device.item("listViewHomes", 0);
        assertEquals(Dashboard.class, device.activity().getClass());
        // Thirty-one minutes puts the login time past the session limit the tests rely on.
        sessionStartedMinutesAgo(31);
        device.away();
    }

    private void sessionStartedMinutesAgo(int minutes) {
        SharedPreferences preferences = RentlySharedPreference.getInstance(device.activity());
        // The long multiplier keeps the product in long arithmetic: 31 × 60000 = 1,860,000 ms
        // subtracted from now.
        RentlySharedPreference.setLoginTimeStamp(preferences, System.currentTimeMillis() - minutes * 60000L);
    }

    @Test
    public void agentConfirmsTheirPasswordAfterTheSessionTimedOut() {
        agentComesBackAfterTheSession();
        assertTrue(screen().contains("editTextHomePassword"));
        device.click("buttonSubmit");
        // Submitting an empty field shows a popup, and the dialog stays.
        assertTrue(screen().contains("[popup]\n  - TextView \"Enter password\""));
        device.type("editTextHomePassword", "agent9999");
        device.click("buttonSubmit");
        assertTrue(screen().contains("[popup]\n  - TextView \"Incorrect password\""));
        device.type("editTextHomePassword", "agent1234");
        device.click("buttonSubmit");
        assertFalse(screen().contains("editTextHomePassword"));
        assertEquals(Dashboard.class, device.activity().getClass());
        // The session starts again: leaving and coming back asks nothing.
        device.away();
        assertFalse(screen().contains("editTextHomePassword"));
    }

    @Test
    public void cancelLogsTheAgentOutAndOccupantsAreNotAsked() {
        agentComesBackAfterTheSession();
        device.click("buttonCancel");
        assertEquals(LogInActivity.class, device.activity().getClass());
        // Cancel's last request to the backend is the agent logout.
        assertTrue(Backend.requests().get(Backend.requests().size() - 1).startsWith("POST /api/agents/logout"));

        logIn("occupant@example.com", "occupant123");
        assertEquals(Dashboard.class, device.activity().getClass());
        sessionStartedMinutesAgo(31);
        device.away();
        // An occupant with the same session age gets no password dialog.
        assertFalse(screen().contains("editTextHomePassword"));
    }
}
