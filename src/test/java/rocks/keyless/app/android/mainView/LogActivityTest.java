package rocks.keyless.app.android.mainView;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LogActivityTest extends JobTest {

    /** Occupant, drawer > Settings, developer mode on, one e-mail change logged, then the Log row. */
    private void openLogAfterAnEmailChange() {
        logIn("occupant@example.com", "occupant123");
        device.menu("android:home");
        device.item("nav_drawer_id", 8);
        device.click("relativeLayoutEmail", 10);
        device.click("linearLayoutEmailSwitch");
        device.click("relativeLayoutLog");
        assertEquals(LogActivity.class, device.activity().getClass());
    }

    /** The log lists what the app did; a tag filter keeps only the matching rows. */
    @Test
    public void developerFiltersTheLogByText() {
        openLogAfterAnEmailChange();
        String all = screen();
        assertTrue(all, all.contains("[Maple Street Home]"));
        device.menu("action_filter");
        assertEquals(LogFilterActivity.class, device.activity().getClass());
        device.type("editTextTag", "update_notification_status");
        device.click("buttonApply");
        assertEquals(LogActivity.class, device.activity().getClass());
        String filtered = screen();
        assertTrue(filtered, filtered.contains("/api/notifications/update_notification_status"));
        assertFalse(filtered.contains("GeofenceUtility"));
    }

    /** One date alone is refused; a range that ends at midnight today leaves out today's rows. */
    @Test
    public void dateRangeMustHaveBothEnds() {
        openLogAfterAnEmailChange();
        device.menu("action_filter");
        device.click("editTextFromDate");
        device.click("android:button1");
        device.click("buttonApply");
        assertTrue(screen().contains("Provide proper datetime"));
        assertEquals(LogFilterActivity.class, device.activity().getClass());

        device.click("editTextToDate");
        device.click("android:button1");
        device.click("buttonApply");
        assertEquals(LogActivity.class, device.activity().getClass());
        String log = screen();
        assertTrue(log, log.contains("textViewNoLogs TextView \"No logs\""));
        assertFalse(log.contains("update_notification_status"));
    }
}
