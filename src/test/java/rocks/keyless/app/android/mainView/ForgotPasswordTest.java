/*
 * Exercises the forgot-password screen reached from the login screen, for occupants and, after the
 * login-type toggle, for agents. Each test checks the toast and the request path the backend
 * recorded, so the two account kinds must reach different endpoints.
 */
package rocks.keyless.app.android.mainView;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordTest extends JobTest {

    @Test
    public void occupantAsksForAPasswordReset() {
        device.click("txt_forgotpassword");
        assertEquals(ForgotPassword.class, device.activity().getClass());
        device.type("edt_user_id", "occupant@example.com");
        device.click("btn_submit");
        assertTrue(screen().contains("toast: Password reset instructions have been sent to occupant@example.com"));
        // The submit must be the first request the backend recorded in this test.
        assertTrue(Backend.requests().get(0).startsWith("POST /api/occupants/forgot_password"));
    }

    @Test
    public void agentFormAsksTheAgentsEndpointAndErrorsShow() {
        // The login-type toggle is tapped before opening the reset screen, so the form submits as
        // an agent.
        device.click("logintypetv");
        device.click("txt_forgotpassword");
        device.type("edt_user_id", "agent@example.com");
        device.click("btn_submit");
        assertTrue(screen().contains("toast: Password reset instructions have been sent to agent@example.com"));
        assertTrue(Backend.requests().get(0).startsWith("POST /api/agents/forgot_password"));

        device.type("edt_user_id", "nobody@example.com");
        device.click("btn_submit");
        assertTrue(screen().contains("toast: Email not found"));
        // An address without an @ is refused on the device and sends nothing.
        device.type("edt_user_id", "agent.example.com");
        device.click("btn_submit");
        assertTrue(screen().contains("toast: Please enter proper email"));
        // Offline is checked before the address.
        device.network(false);
        device.click("btn_submit");
        assertTrue(screen().contains("toast: Please check network connection"));
        // Only the two well-formed submits reached the backend; the malformed address and the
        // offline submit sent no request.
        assertEquals(2, Backend.requests().size());
    }
}
