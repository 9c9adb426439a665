/*
 * Checks the registration form: a valid form creates the user and returns to login with the e-mail
 * filled in, so that tapping enter logs in at once. Name, e-mail format, password length and
 * confirmation are checked on the device without a request, while a duplicate e-mail is refused by
 * the server and an offline submit only shows a toast.
 */
package rocks.keyless.app.android.mainView;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RegistrationTest extends JobTest {

    /**
     * Fills every field, always with the same phone number, and submits.
     */
    private void fill(String name, String email, String password, String confirm) {
        device.type("edt_name", name);
        device.type("edt_ph_number", "3125550199");
        device.type("edt_email", email);
        device.type("edt_password", password);
        device.type("edt_confirm_password", confirm);
        device.click("btn_register");
    }

    @Test
    public void newOccupantRegistersAndLogsInWithTheFilledForm() {
        device.click("btn_not_a_member_yet");
        assertEquals(Registration.class, device.activity().getClass());
        fill("Rita Renter", "rita@example.com", "rita12345", "rita12345");
        String shown = screen();
        assertTrue(shown.contains("toast: Registration successful. Please log in"));
        assertEquals(LogInActivity.class, device.activity().getClass());
        // The login form comes back with the new e-mail already typed in.
        assertTrue(shown.contains("edt_ph_num EditText \"rita@example.com\""));
        assertNotNull(Backend.user("rita@example.com"));

        device.click("btn_enter");
        // Tapping enter with the filled form logs in and lands on home selection.
        assertEquals(SelectHomeActivity.class, device.activity().getClass());
    }

    @Test
    public void registrationErrorsShowWhatTheCodeChecks() {
        device.click("btn_not_a_member_yet");
        fill("", "rita@example.com", "rita12345", "rita12345");
        assertTrue(screen().contains("toast: Please enter your name"));
        // An address without a dot after "@" is refused as not proper.
        fill("Rita Renter", "rita@example", "rita12345", "rita12345");
        assertTrue(screen().contains("toast: Please enter proper email"));
        // Seven characters fall short of the eight required.
        fill("Rita Renter", "rita@example.com", "rita123", "rita123");
        assertTrue(screen().contains("toast: Password must be atleast 8 characters"));
        fill("Rita Renter", "rita@example.com", "rita12345", "rita54321");
        assertTrue(screen().contains("toast: Password and confirm password do not match"));
        // None of the four checks above sent a request.
        assertTrue(Backend.requests().isEmpty());

        fill("Olivia Again", "occupant@example.com", "occupant123", "occupant123");
        assertTrue(screen().contains("toast: Email has already been taken"));
        device.network(false);
        fill("Rita Renter", "rita@example.com", "rita12345", "rita12345");
        assertTrue(screen().contains("toast: Please check network"));
        assertEquals(Registration.class, device.activity().getClass());
        // Only the duplicate e-mail reached the server; the offline submit sent none and stays on
        // the form.
        assertEquals(1, Backend.requests().size());
    }
}
