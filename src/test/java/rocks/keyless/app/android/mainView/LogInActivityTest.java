package rocks.keyless.app.android.mainView;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;

import static org.junit.Assert.assertEquals;

public class LogInActivityTest extends JobTest {

    @Test
    public void occupantLogsInAndReachesTheirHome() {
        assertEquals(LogInActivity.class, device.activity().getClass());
        logIn("occupant@example.com", "occupant123");
        assertEquals(Dashboard.class, device.activity().getClass());
    }
}
