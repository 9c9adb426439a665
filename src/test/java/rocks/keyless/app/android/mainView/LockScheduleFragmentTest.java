/*
 * Tests the lock-code list that the dashboard's edit control opens in ContainerActivity. The tests
 * read the rendered list text, where row 0 is the usage header and later rows are codes. They
 * change backend data, such as the hub's code limit or a code's name, and check how the list
 * reacts. A report published on the lock's topic makes the list load again, while a pull made
 * offline sends no request.
 */
package rocks.keyless.app.android.mainView;

import android.widget.ListView;

import org.junit.Test;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LockScheduleFragmentTest extends DeviceScreens {

    private void openLockCodes() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        device.click("linearLayoutEdit");
    }

    /** The dashboard's lock-code "Edit" lists the home's codes against its limit. */
    @Test
    public void listsTheHomesLockCodes() {
        openLockCodes();
        assertEquals(ContainerActivity.class, device.activity().getClass());
        String screen = screen();
        assertTrue(screen, screen.contains("[0] 4 Out of 10 Lock Codes Used"));
        assertTrue(screen, screen.contains("[1] Family | Never Expires | Edit"));
        assertTrue(screen, screen.contains("fab FloatingActionButton"));
        ListView list = (ListView) device.view("listViewLockCode");
        // Scrolling to the last row renders the off-screen rows into the screen text.
        list.setSelection(list.getCount() - 1);
        device.waitIdle();
        screen = screen();
        assertTrue(screen, screen.contains("[4] Visitor | Specific Period | Edit"));
        assertFalse(screen, screen.contains("Owner"));
    }

    /** A home whose codes are all used offers no "+"; a pull while offline only says so. */
    @Test
    public void fullHomeHidesAddAndOfflinePullIsReported() {
        // Lowering the limit to the four seeded codes makes the home full, so the add button is
        // absent.
        Backend.hub("hub-1").addProperty("allowed_hub_codes", 4);
        openLockCodes();
        String screen = screen();
        assertTrue(screen, screen.contains("[0] 4 Out of 4 Lock Codes Used"));
        assertFalse(screen, screen.contains("fab"));

        // The request count taken before the pull must match the count after it, which shows
        // nothing was sent while offline.
        int requests = Backend.requests().size();
        device.network(false);
        device.refresh("swipeRefreshLayout");
        assertTrue(screen().contains("toast: Please check internet connection"));
        assertEquals(requests, Backend.requests().size());
    }

    /** A code changed elsewhere: the lock reports it and the list is fetched again. */
    @Test
    public void reloadsWhenTheLockReportsAChangedCode() {
        openLockCodes();
        Backend.data().getAsJsonArray("lock_codes").get(0).getAsJsonObject().addProperty("name", "Family Door");
        // The report names code 17 with its new name. The list must then fetch again, because the
        // shown name comes from the backend data changed above.
        Backend.publishRaw("things/101", "{\"state\":{\"reported\":{\"settings\":{\"lock_codes\":[\"17|Family Door\"]},\"thing_name\":\"things/101\"}},"
                + "\"metadata\":{\"reported\":{\"settings\":{\"lock_codes\":{\"timestamp\":1700000000}}}}}", false);
        until(() -> screen().contains("[1] Family Door | Never Expires | Edit"));
    }
}
