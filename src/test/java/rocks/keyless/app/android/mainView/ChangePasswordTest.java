/*
 * Opens the change-password screen from the drawer and checks a successful change by reading the
 * password the backend stores. It then checks each validation message, and the request count shows
 * that no rejected submission, including the offline one, reached the backend.
 */
package rocks.keyless.app.android.mainView;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChangePasswordTest extends JobTest {

    private void openChangePassword() {
        logIn("occupant@example.com", "occupant123");
        device.menu("android:home");
        // Drawer position 9 must open ChangePassword, as the next line asserts.
        device.item("nav_drawer_id", 9);
        assertEquals(ChangePassword.class, device.activity().getClass());
    }

    private void submit(String password, String confirm) {
        device.type("edt_new_password", password);
        device.type("edt_confirm_new_password", confirm);
        device.click("submit");
    }

    @Test
    public void occupantChangesTheirPassword() {
        openChangePassword();
        submit("newsecret99", "newsecret99");
        assertTrue(screen().contains("toast: Password changed successfully"));
        assertEquals("newsecret99", Backend.user("occupant@example.com").get("password").getAsString());
    }

    @Test
    public void changePasswordErrorsShowWhatTheCodeChecks() {
        openChangePassword();
        int before = Backend.requests().size();
        // Each pair breaks one rule, in the order the screen checks them: empty password, fewer
        // than 8 characters, empty confirmation, then a mismatch.
        submit("", "");
        assertTrue(screen().contains("toast: Please enter password(Atleast 8 characters)"));
        submit("short", "short");
        assertTrue(screen().contains("toast: Password length is less than 8 characters"));
        submit("newsecret99", "");
        assertTrue(screen().contains("toast: Please enter confirm password"));
        submit("newsecret99", "newsecret98");
        assertTrue(screen().contains("toast: Confirm password does not match"));
        // With the network off, a valid pair stops at the connectivity check, so the stored
        // password stays occupant123.
        device.network(false);
        submit("newsecret99", "newsecret99");
        assertTrue(screen().contains("toast: Please check internet connection"));
        assertEquals(before, Backend.requests().size());
        assertEquals("occupant123", Backend.user("occupant@example.com").get("password").getAsString());
    }
}
