/*
 * Drives the app's network handling through the UI and reads the backend's request log to see
 * which calls were made and in what order. The cases are silent renewal of an expired token with
 * the call replayed, logout when renewal fails on a changed password, a refused renewal that is
 * not retried, and how timeout, server-error and access-denied statuses reach the user. The helper
 * records the log's size just before Notifications opens, so each test looks only at the calls
 * that opening caused.
 */
package rocks.keyless.app.android.Networking;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import rocks.keyless.app.android.JobTest;
import rocks.keyless.app.android.mainView.LogInActivity;
import rocks.keyless.app.android.mainView.NotificationActivity;
import rocks.keyless.app.android.mainView.SelectHomeActivity;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NetworkRequestsTest extends JobTest {

    /** The agent on the home list (no home picked: nothing polls the backend), then the drawer's Notifications. */
    private int agentOpensNotificationsAfter(Runnable meanwhile) {
        // Clicked before logIn because logIn submits under whatever login type the screen shows,
        // and this account is an agent.
        device.click("logintypetv");
        logIn("agent@example.com", "agent1234");
        meanwhile.run();
        // Taken after meanwhile has run and before the drawer is used, so the log from this index
        // on holds only what opening Notifications triggers.
        int from = Backend.requests().size();
        device.menu("android:home");
        device.item("select_home_drawer_id", 1);
        return from;
    }

    @Test
    public void expiredTokenIsRenewedSilentlyAndTheCallReplayed() {
        // Expiring every token first makes the first notifications call fail.
        int from = agentOpensNotificationsAfter(Backend::expireTokens);
        assertEquals(NotificationActivity.class, device.activity().getClass());
        List<String> calls = Backend.requests().subList(from, Backend.requests().size());
        String shown = calls.toString();
        // Expected order: the failed GET, the agent login that renews the token, the update_code
        // PUT, then the same GET replayed.
        assertTrue(shown, calls.get(0).startsWith("GET /api/notifications"));
        assertTrue(shown, calls.get(1).startsWith("POST /api/agents"));
        assertTrue(shown, calls.get(2).startsWith("PUT /api/notifications/update_code"));
        assertTrue(shown, calls.get(3).startsWith("GET /api/notifications"));
    }

    @Test
    public void renewalWithAPasswordChangedElsewhereLogsOut() {
        // With the stored password no longer valid, the silent renewal cannot succeed, and the app
        // must log out and return to the login screen.
        agentOpensNotificationsAfter(() -> {
            Backend.user("agent@example.com").addProperty("password", "changed-elsewhere");
            Backend.expireTokens();
        });
        assertEquals(LogInActivity.class, device.activity().getClass());
        assertTrue(Backend.requests().toString().contains("POST /api/agents/logout"));
    }

    /** Check: a renewal refused for another reason than the password keeps the session and fails the call once. */
    @Test
    public void refusedRenewalIsNotRepeated() {
        // Changing the role makes the backend refuse the renewal for a reason other than the
        // password.
        int from = agentOpensNotificationsAfter(() -> {
            Backend.user("agent@example.com").addProperty("role", "occupant");
            Backend.expireTokens();
        });
        assertEquals(NotificationActivity.class, device.activity().getClass());
        List<String> calls = Backend.requests().subList(from, Backend.requests().size());
        // Exactly two calls: the failed GET and one renewal attempt, with no replay and no second
        // attempt, while the screen stays on Notifications.
        assertEquals(2, calls.size());
        assertTrue(calls.toString(), calls.get(0).startsWith("GET /api/notifications") && calls.get(1).startsWith("POST /api/agents"));
    }

    @Test
    public void statusesAnsweredAsTheCodeHandlesThem() {
        device.click("txt_forgotpassword");
        device.type("edt_user_id", "occupant@example.com");
        // failNext only affects the next request, so the 408 hits the forgot-password submit; the
        // 408 case is checked both as a toast Robolectric recorded and as a screen line.
        Backend.failNext(408);
        device.click("btn_submit");
        assertTrue(ShadowToast.showedToast("Server timeout..."));
        assertTrue(screen().contains("toast: Request timeout please try again later"));
        Backend.failNext(500);
        device.click("btn_submit");
        assertTrue(screen().contains("toast: Server error please try again later"));
        // Leaves the forgot-password screen so the login fields are showing again.
        device.back();

        // 403: the home was taken from the user while the app was away; back on the dashboard the
        // app drops it and goes back to the home list.
        logIn("occupant@example.com", "occupant123");
        // Drops the occupant's first hub on the backend while the app is logged in, so the next
        // hub call is answered with 403.
        Backend.user("occupant@example.com").getAsJsonArray("hubs").remove(0);
        device.away();
        assertEquals(SelectHomeActivity.class, device.activity().getClass());
        assertTrue(ShadowToast.showedToast("Hub access denied..."));
        // The home list reloads without the removed hub and comes back empty.
        assertTrue(screen().contains("listViewHomes ListView (0 rows)"));
    }
}
