/*
 * Turns on the developer log through Settings and then changes a lock setting. The test checks
 * that the call is stored as a log row, and that switching the log off removes that row.
 */
package rocks.keyless.app.android.database;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RentlyContentProviderTest extends JobTest {

    /** Rows are stored while the developer log is on, and turning it off deletes them. */
    @Test
    public void logRowsAreKeptWhileOnAndDeletedWhenOff() {
        logIn("occupant@example.com", "occupant123");
        device.menu("android:home");
        device.item("nav_drawer_id", 8);
        // Ten taps on the e-mail row are needed before the log entry can be opened; the taps are
        // repeated after the switch is flipped.
        device.click("relativeLayoutEmail", 10);
        device.click("lLayoutLockSettings");
        device.click("relativeLayoutLog");
        String log = screen();
        assertTrue(log, log.contains("/api/occupants/update_lock_setting"));
        device.back();
        // Turns the developer log off, which must delete its rows.
        device.click("switchLog");
        device.click("relativeLayoutEmail", 10);
        device.click("relativeLayoutLog");
        assertFalse(screen().contains("/api/occupants/update_lock_setting"));
    }
}
