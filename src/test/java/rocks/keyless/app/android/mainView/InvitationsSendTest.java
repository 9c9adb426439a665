/*
 * Drives the occupant invitations screen through the test device after an occupant logs in, then
 * checks both the rendered screen text and the backend's stored invitations array. Each test
 * reaches the screen through openOccupants, which opens the navigation drawer and picks an entry.
 * The invitation helper reads the backend's data directly, so a test can confirm what the screen
 * actually sent. The revoke test adds its own record to the backend before it opens the screen.
 */
package rocks.keyless.app.android.mainView;

import com.google.gson.JsonObject;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InvitationsSendTest extends JobTest {

    private void openOccupants() {
        logIn("occupant@example.com", "occupant123");
        device.menu("android:home");
        // Index 4 is the fifth drawer entry. If the drawer order changes, the assertion below
        // fails because a different screen opens.
        device.item("nav_drawer_id", 4);
        assertEquals(InvitationsSend.class, device.activity().getClass());
    }

    /**
     * Searches the backend's invitations for an exact email match and returns the first one found.
     * It returns null when there is no match, which lets a test show that a refused address was
     * never stored.
     */
    private JsonObject invitation(String email) {
        for (com.google.gson.JsonElement e : Backend.data().getAsJsonArray("invitations")) {
            if (e.getAsJsonObject().get("email").getAsString().equals(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The home's invitations are listed; a new occupant is invited for good. */
    @Test
    public void listsAndInvitesAnOccupant() {
        openOccupants();
        String screen = screen();
        // The seeded data gives three rows. After the invite below, the list must show four.
        assertTrue(screen, screen.contains("list ListView (3 rows)"));
        assertTrue(screen, screen.contains("Email: neighbor@example.com | Status: Pending"));
        device.type("edt_email", "cousin@example.com");
        device.click("btn_invite");
        screen = screen();
        assertTrue(screen, screen.contains("list ListView (4 rows)"));
        // Forever is the selected option when nothing else is chosen. The invite is therefore
        // stored with type forever and is tied to hub-1.
        assertTrue(screen, screen.contains("[0] Forever [x] | Custom [ ] | Invite"));
        assertEquals("forever", invitation("cousin@example.com").get("invitation_type").getAsString());
        assertEquals("hub-1", invitation("cousin@example.com").get("hub_id").getAsString());
    }

    /** Checks: empty and invalid e-mail are refused; a custom invitation carries its dates. */
    @Test
    public void emailChecksAndCustomDates() {
        openOccupants();
        device.click("btn_invite");
        assertTrue(screen().contains("toast: Please enter email"));
        device.type("edt_email", "not-an-email");
        device.click("btn_invite");
        assertTrue(screen().contains("toast: Invalid Email"));
        // The invalid address must never reach the backend, so no invitation with that address may
        // exist.
        assertEquals(null, invitation("not-an-email"));

        device.click("radio_custom");
        String screen = screen();
        // Either form passes. The check only requires the From label to appear once Custom is
        // chosen, whatever dates the pickers start with.
        assertTrue(screen, screen.contains("From | 12/17/2026 | To | 12/18/2026") || screen.contains("| From | "));
        device.type("edt_email", "cousin@example.com");
        device.click("btn_invite");
        JsonObject sent = invitation("cousin@example.com");
        assertEquals("custom", sent.get("invitation_type").getAsString());
        assertFalse(sent.get("from_date").getAsString().isEmpty());
        assertFalse(sent.get("to_date").getAsString().isEmpty());
    }

    /** Revoking an occupant's access, and revoking your own after the second warning. */
    @Test
    public void revokesAccessIncludingYourOwn() {
        // Adds an accepted invitation for the logged-in occupant itself. The list then gains a
        // fourth row that stands for the user's own access.
        JsonObject mine = new JsonObject();
        mine.addProperty("id", 3);
        mine.addProperty("hub_id", "hub-1");
        mine.addProperty("email", "occupant@example.com");
        mine.addProperty("invitation_type", "forever");
        mine.addProperty("from_date", "");
        mine.addProperty("to_date", "");
        mine.addProperty("invitation_status", "Accepted");
        mine.addProperty("added_by", "agent@example.com");
        mine.addProperty("added_by_occupant_name", "Adam Agent");
        Backend.data().getAsJsonArray("invitations").add(mine);
        openOccupants();

        // The first revoke icon found belongs to the neighbor's invitation, as the assertion after
        // the confirmation checks.
        device.click("img_icon");
        assertTrue(screen().contains("Are you sure you want to remove access to this hub?"));
        device.click("btn_yes");
        assertEquals("Revoked", invitation("neighbor@example.com").get("invitation_status").getAsString());
        assertTrue(screen().contains("Email: neighbor@example.com | Status: Revoked"));

        device.item("list", 3);
        ((android.widget.ListView) device.view("list")).setSelection(3);
        device.waitIdle();
        android.view.View row = ((android.widget.ListView) device.view("list")).getChildAt(3 - ((android.widget.ListView) device.view("list")).getFirstVisiblePosition());
        row.findViewById(rocks.keyless.app.android.R.id.img_icon).performClick();
        device.waitIdle();
        device.click("btn_yes");
        // Revoking your own access asks for a second confirmation after the first yes.
        assertTrue(screen().contains("You will no longer be able to access this hub."));
        device.click("btn_yes");
        assertEquals("Revoked", invitation("occupant@example.com").get("invitation_status").getAsString());
    }
}
