/*
 * Logs in as different seeded users and checks the home-selection screen: the homes and pending
 * invitations it lists, and how offline and inactive homes are shown. It also covers what happens
 * with no network or no homes, opening a home, and accepting, declining or adding homes by token.
 * When a test needs another state, it changes the backend's seeded data before logging in. It then
 * reads the rendered screen text, the views, the toasts and the requests the backend recorded.
 */
package rocks.keyless.app.android.mainView;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import rocks.keyless.app.android.JobTest;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SelectHomeActivityTest extends JobTest {

    /**
     * Agent login needs the login-type switch tapped first; the agent then lands on the home list.
     */
    private void logInAsAgent() {
        device.click("logintypetv");
        logIn("agent@example.com", "agent1234");
    }

    private View homeRow(int position) {
        return ((ListView) device.view("listViewHomes")).getChildAt(position);
    }

    /**
     * Reads the user type the app saved in its shared preferences, through the current activity.
     */
    private String userType() {
        return RentlySharedPreference.getUserType(RentlySharedPreference.getInstance(device.activity()));
    }

    @Test
    public void seesHomesAndPendingInvitations() {
        logIn("neighbor@example.com", "neighbor123");
        assertEquals(SelectHomeActivity.class, device.activity().getClass());
        String screen = screen();
        assertTrue(screen, screen.contains("[0] occupant@example.com has invited you to manage Maple Street Home"
                + " | 100 Maple St, Chicago | From 01/01/2027 To 12/31/2027 | Accept | Decline"));
        // The doubled backslash matches a literal backslash-n in the screen text, where the
        // address's line break appears escaped.
        assertTrue(screen, screen.contains("[0] Lake House | 12 Shore Rd,\\nWI, Lake Geneva 53147"
                + " | From 01/01/2024   To 12/31/2030"));
    }

    // Active homes first, an offline one with its status, an inactive one greyed and shut;
    // the current home is checked
    @Test
    public void homeListShowsStateOrderAndTheCurrentHome() {
        // Without these changes the agent's first row is hub-2, as opensAHome shows; once marked
        // inactive, hub-2 moves behind the offline but still active hub-1.
        Backend.hub("hub-1").addProperty("status", "offline");
        Backend.hub("hub-2").addProperty("is_active", false);
        logInAsAgent();
        String screen = screen();
        assertTrue(screen, screen.contains("[0] Maple Street Home | 100 Maple St,\\nIL, Chicago 60601"
                + " | From 01/01/2024   To 12/31/2030 | offline"));
        assertTrue(screen, screen.contains("[1] Lake House"));
        assertEquals(View.GONE, homeRow(1).findViewById(R.id.img_icon).getVisibility());
        // Tapping the inactive row keeps the user on this screen, and no fetch of hub-2 is sent.
        device.item("listViewHomes", 1);
        assertEquals(SelectHomeActivity.class, device.activity().getClass());
        assertFalse(Backend.requests().toString().contains("GET /api/hubs/hub-2"));

        // Opening the first home and coming back through drawer item 1 shows the list again, with
        // that home's mark visible on row 0.
        device.item("listViewHomes", 0);
        device.menu("android:home");
        device.item("nav_drawer_id", 1);
        assertEquals(View.VISIBLE, homeRow(0).findViewById(R.id.img_home).getVisibility());
    }

    // Neither a home nor an invitation
    @Test
    public void showsTheEmptyState() {
        // An empty hubs array leaves the agent with neither homes nor invitations.
        Backend.user("agent@example.com").add("hubs", new JsonArray());
        logInAsAgent();
        assertTrue(screen(), screen().contains("textViewEmpty TextView \"No homes or invitations yet\""));
    }

    // Offline, the homes are not asked for
    @Test
    public void homesNeedTheNetwork() {
        logIn("occupant@example.com", "occupant123");
        device.network(false);
        // Only requests sent after going offline are checked, so the hub requests made during
        // login don't count.
        int sent = Backend.requests().size();
        device.menu("android:home");
        device.item("nav_drawer_id", 1);
        String screen = screen();
        assertTrue(screen, screen.contains("toast: Please check internet connection"));
        assertTrue(screen, screen.contains("listViewHomes ListView (0 rows)"));
        assertFalse(Backend.requests().subList(sent, Backend.requests().size()).toString().contains("GET /api/hubs"));
    }

    @Test
    public void opensAHome() {
        logInAsAgent();
        device.item("listViewHomes", 0);
        assertEquals(Dashboard.class, device.activity().getClass());
        // The agent's first row is hub-2, which becomes the controller's current hub.
        assertEquals("hub-2", Controller.getInstance().getHub().getId());
        assertTrue(Backend.requests().toString(), Backend.requests().toString().contains("GET /api/hubs/hub-2"));
    }

    // A guest's home switches the login type to vacation rental guest
    @Test
    public void guestHomeSwitchesTheLoginType() {
        logIn("guest@example.com", "guest1234");
        device.menu("android:home");
        device.item("nav_drawer_id", 1);
        device.item("listViewHomes", 0);
        assertEquals(Dashboard.class, device.activity().getClass());
        // Opening the guest's home rewrites the saved user type, which changes the drawer's
        // entries.
        assertEquals("vacation_rental_guest", userType());
        device.menu("android:home");
        assertTrue(screen(), screen().contains("Home Profile"));
    }

    // The accepted home is listed under the occupant's own label
    @Test
    public void acceptsAnInvitation() {
        logIn("neighbor@example.com", "neighbor123");
        device.click("btn_accept");
        String screen = screen();
        assertTrue(screen, screen.contains("listViewInvitations ListView (0 rows)"));
        assertTrue(screen, screen.contains("[1] My Home"));
        assertTrue(Backend.requests().toString(), Backend.requests().contains("PUT /api/invitations/1 {\"invitation_status\":\"Accepted\"}"));
    }

    // A declined invitation goes; so does one the server no longer has, with its message
    // shown; left with one home and no invitation, the user is taken to it
    @Test
    public void declinesAnInvitationAndDropsAFailedOne() {
        // A copy of the first invitation under id 3 gives the user two pending invitations.
        JsonObject second = Backend.data().getAsJsonArray("invitations").get(0).getAsJsonObject().deepCopy();
        second.addProperty("id", 3);
        Backend.data().getAsJsonArray("invitations").add(second);
        logIn("neighbor@example.com", "neighbor123");
        assertTrue(screen(), screen().contains("listViewInvitations ListView (2 rows)"));
        device.click("btn_decline");
        assertTrue(screen(), screen().contains("listViewInvitations ListView (1 rows)"));
        // The decline applied to the first invitation, which the backend now marks Denied.
        assertEquals("Denied", Backend.data().getAsJsonArray("invitations").get(0).getAsJsonObject().get("invitation_status").getAsString());

        // With the copy gone from the backend, accepting the remaining row fails with the server's
        // message. The user is then left with one home and no invitation, and is taken to the
        // dashboard.
        Backend.data().getAsJsonArray("invitations").remove(second);
        device.click("btn_accept");
        assertTrue(ShadowToast.showedToast("Api not found"));
        assertEquals(Dashboard.class, device.activity().getClass());
    }

    @Test
    public void addsAHomeByItsToken() {
        logIn("neighbor@example.com", "neighbor123");
        device.menu("action_add_home");
        // A six-character token that the backend knows.
        device.type("editTextHomeToken", "MAPLE1");
        device.click("buttonSubmit");
        assertTrue(ShadowToast.showedToast("Home added successfully"));
        assertTrue(screen(), screen().contains("listViewHomes ListView (2 rows)"));
    }

    // Empty and wrong-length tokens are refused on the device, an unknown one by the server
    @Test
    public void addHomeChecksTheToken() {
        logIn("neighbor@example.com", "neighbor123");
        device.menu("action_add_home");
        device.click("buttonSubmit");
        assertEquals("Enter token", ((EditText) device.view("editTextHomeToken")).getError().toString());
        // Five characters are refused on the device, before any add_hub request is sent.
        device.type("editTextHomeToken", "MAPLE");
        device.click("buttonSubmit");
        assertEquals("Invalid token", ((EditText) device.view("editTextHomeToken")).getError().toString());
        assertFalse(Backend.requests().toString().contains("add_hub"));

        // Six characters pass the local check, so the server decides; its refusal keeps the dialog
        // open with its Submit button.
        device.type("editTextHomeToken", "NOPE99");
        device.click("buttonSubmit");
        assertTrue(ShadowToast.showedToast("Invalid token"));
        assertTrue(screen(), screen().contains("buttonSubmit Button \"Submit\""));
    }
}
