/*
 * Tests the lock-code detail screen, reached from the dashboard's lock-code list, for creating,
 * editing, deleting and retrying hub-1's codes. The helpers drive the platform's date and time
 * pickers, read on-screen text, and look codes up by name in the backend's lock_codes array.
 * lockCodeWrites counts POST and PUT requests to the hub's lock codes, so a test can show that a
 * refused form never reached the server. The row constants index the seeded list, whose row 0 is a
 * header.
 */
package rocks.keyless.app.android.mainView;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LockScheduleDetailsActivityTest extends DeviceScreens {

    /** Rows of the seeded lock-code list (row 0 is the header). */
    private static final int CLEANER = 2, DOG_WALKER = 3, VISITOR = 4;

    private void openLockCodes() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        // This edit control opens the lock-code list.
        device.click("linearLayoutEdit");
    }

    private void openCode(int row) {
        openLockCodes();
        // row indexes the seeded list, so the row constants choose a specific code.
        device.item("listViewLockCode", row);
        assertEquals(LockScheduleDetailsActivity.class, device.activity().getClass());
    }

    /** Opens a date field's picker and takes today, or the same day some years from now (before: negative). */
    private void pickDate(String field, int years) {
        device.click(field);
        // With years at 0, the picker's initial day is accepted without changing the year.
        if (years != 0) {
            device.click("android:date_picker_header_year");
            // The year list is indexed from 1900. Position current year plus years minus 1900 is
            // therefore the target year; for example, years 1 selects next year.
            device.item("android:date_picker_year_picker", Calendar.getInstance().get(Calendar.YEAR) + years - 1900);
        }
        device.click("android:button1");
    }

    /** Opens a time field's picker and takes the time it offers. */
    private void pickTime(String field) {
        device.click(field);
        // button1 is the dialog's positive button, so the preselected time is accepted.
        device.click("android:button1");
    }

    private String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    private void saveAndExpect(String toast) {
        device.click("btn_save");
        String screen = screen();
        assertTrue(screen, screen.contains("toast: " + toast));
    }

    /** The lock-code list scrolled to its end. */
    private String listEnd() {
        ListView list = (ListView) device.view("listViewLockCode");
        // Selecting the last position scrolls the list so that off-screen rows are rendered and
        // appear in the screen text.
        list.setSelection(list.getCount() - 1);
        device.waitIdle();
        return screen();
    }

    private static JsonObject code(String name) {
        for (JsonElement e : Backend.data().getAsJsonArray("lock_codes")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Counts every POST or PUT to hub-1's lock codes made so far in the test, including requests
     * made before the form opened.
     */
    private static long lockCodeWrites() {
        return Backend.requests().stream().filter(r -> r.startsWith("POST /api/hubs/hub-1/lock_codes")
                || r.startsWith("PUT /api/hubs/hub-1/lock_codes")).count();
    }

    /** A code valid for a specific period, dates and times from the pickers. */
    @Test
    public void createsALockCode() {
        openLockCodes();
        device.click("fab");
        device.type("edt_access_code", "Guest");
        device.type("edt_security_code", "9999");
        // Position 1 is stored as Specific Period, as asserted below. It brings up the from and to
        // date and time fields.
        device.item("spnr1", 1);
        pickDate("rel1", 0);
        pickTime("rel2");
        // The to date is a year after the from date, so the to time ends up later than the from
        // time.
        pickDate("rel3", 1);
        pickTime("rel4");
        saveAndExpect("Lock schedule updated");

        JsonObject code = code("Guest");
        assertEquals("9999", code.get("security_code").getAsString());
        assertEquals("Specific Period", code.get("validity_type").getAsString());
        // notify_me is stored as true even though the test never touches it.
        assertTrue(code.get("notify_me").getAsBoolean());
        // from_time and to_time are stored as the shown date and time joined by a space, so the
        // expectation is built from the fields themselves.
        assertEquals(text("txt_mnth") + " " + text("txt_time"), code.get("from_time").getAsString());
        assertEquals(text("txt_mnth_val") + " " + text("txt_time_val"), code.get("to_time").getAsString());

        device.back();
        // The list now counts five codes, and the new code is the last row, row 5.
        assertTrue(screen().contains("[0] 5 Out of 10 Lock Codes Used"));
        until(() -> listEnd().contains("[5] Guest | Specific Period | Edit"));
    }

    /** The form's checks, in on-screen order, stop the save before the server; the server's own refusal is shown. */
    @Test
    public void saveChecksComeFirst() {
        openLockCodes();
        device.click("fab");
        // Each save is refused by the next unmet check in on-screen order. A two-digit code falls
        // below the four-to-eight-digit range.
        saveAndExpect("Please enter access code");
        device.type("edt_access_code", "Guest");
        saveAndExpect("Please enter security code");
        device.type("edt_security_code", "12");
        saveAndExpect("Security code must be 4 to 8 digits");
        // One write is already counted before any of these saves. The check at the end of the test
        // compares against that same count.
        assertEquals(1, lockCodeWrites());
        device.type("edt_security_code", "9999");

        device.item("spnr1", 1);
        saveAndExpect("Please select from date");
        pickDate("rel1", 0);
        saveAndExpect("Please select from time");
        pickTime("rel2");
        saveAndExpect("Please select to date");
        // A to date a year before today passes the date check. Once both times are picked, the
        // order check refuses the save.
        pickDate("rel3", -1);
        saveAndExpect("Please select to time");
        pickTime("rel4");
        saveAndExpect("To time should be greater than from time");

        // Position 0 asks for daily repeating times instead of dates.
        device.item("spnr1", 0);
        saveAndExpect("Please select from time");
        pickTime("textViewDailyRepFromTime");
        saveAndExpect("Please select to time");

        // Position 2 is chosen with the network off, so the save stops at the connection check.
        // The write count stays at one, and no Guest code exists.
        device.network(false);
        device.item("spnr1", 2);
        saveAndExpect("Please check internet connection");
        assertEquals(1, lockCodeWrites());
        assertNull(code("Guest"));
    }

    /** A daily code gets a new name and Saturday as well. */
    @Test
    public void editsALockCode() {
        openCode(DOG_WALKER);
        String screen = screen();
        assertTrue(screen, screen.contains("edt_access_code EditText \"Dog Walker\""));
        assertTrue(screen, screen.contains("txt_trigger_data1 TextView \"Daily Repeating\""));
        assertTrue(screen, screen.contains("textViewDailyRepFromTime TextView \"12:00 PM\""));
        device.type("edt_access_code", "Dog Sitter");
        device.click("buttonSat");
        saveAndExpect("Lock schedule updated");

        JsonObject code = code("Dog Sitter");
        // The unchanged id 19 shows the existing code was renamed, not created anew.
        assertEquals("19", code.get("id").getAsString());
        JsonObject window = code.getAsJsonArray("schedule_details_info").get(0).getAsJsonObject();
        assertEquals("12:00", window.get("f").getAsString());
        assertEquals("13:00", window.get("t").getAsString());
        // Adding Saturday gives days 1 to 6, sent as strings.
        assertEquals("[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\"]", window.get("wd").toString());

        device.back();
        until(() -> screen().contains("[3] Dog Sitter | Daily Repeating | Edit"));
    }

    /** A legacy "By day of week" code keeps its type and per-day rows; "+" adds a whole-day row to the day shown. */
    @Test
    public void dayOfWeekCodeKeepsItsDayRows() {
        openCode(CLEANER);
        String screen = screen();
        assertTrue(screen, screen.contains("spnr1 Spinner selected 1 of 4"));
        assertTrue(screen, screen.contains("[0] From | 09:00 AM | To | 12:00 PM"));
        device.click("btn_tue");
        assertTrue(screen().contains("list ListView (0 rows)"));
        // Plus adds a whole-day row from 12:00 AM to 11:59 PM, which is stored for day 2 as
        // 00:00-23:59.
        device.click("btn_plus");
        assertTrue(screen().contains("[0] From | 12:00 AM | To | 11:59 PM"));
        saveAndExpect("Lock schedule updated");

        List<String> rows = new ArrayList<>();
        for (JsonElement e : code("Cleaner").getAsJsonArray("schedule_details_info")) {
            JsonObject row = e.getAsJsonObject();
            rows.add(row.get("d").getAsString() + " " + row.get("f").getAsString() + "-" + row.get("t").getAsString());
        }
        Collections.sort(rows);
        // After sorting, the day 2 row sits between the 09:00-12:00 rows of days 1 and 4.
        assertEquals(Arrays.asList("1 09:00-12:00", "2 00:00-23:59", "4 09:00-12:00"), rows);
        assertEquals("By Day of Week", code("Cleaner").get("validity_type").getAsString());
    }

    /** Confirmed, the code is gone from the home and from the list. */
    @Test
    public void deletesALockCode() {
        openCode(VISITOR);
        device.click("btn_delete");
        assertTrue(screen().contains("textViewMessage TextView \"Are you sure you want to remove access for Visitor ?\""));
        device.click("btn_yes");

        // Deleting closes the details screen and returns to the list, which now counts three
        // codes.
        assertEquals(ContainerActivity.class, device.activity().getClass());
        String screen = screen();
        assertTrue(screen, screen.contains("[0] 3 Out of 10 Lock Codes Used"));
        assertFalse(listEnd().contains("Visitor"));
        assertNull(code("Visitor"));
    }

    /** The lock that has not taken the code yet is sent it again. */
    @Test
    public void retriesAPendingCode() {
        openCode(DOG_WALKER);
        assertTrue(screen().contains("[0] Front door | Status : Pending | Retry"));
        device.click("linearLayoutRetry");

        // Retry posts to lock device 101 for code 19. The backend then marks that lock's status
        // Set, and the row shows it.
        assertTrue(Backend.requests().contains("POST /api/devices/101/lock_codes/19/retry"));
        assertEquals("Set", code("Dog Walker").getAsJsonObject("device_status").get("101").getAsString());
        assertTrue(screen().contains("[0] Front door | Status : Set | Retry"));
    }

    /** Cancelling the delete sends nothing; refused retry and delete are reported and change nothing. */
    @Test
    public void cancelledOrRefusedRequestsChangeNothing() {
        openCode(DOG_WALKER);
        device.click("btn_delete");
        device.click("btn_no");
        // Answering no keeps the code, and no DELETE request is sent.
        assertFalse(Backend.requests().contains("DELETE /api/hubs/hub-1/lock_codes/19"));

        // failNext is set before each refused request, the retry here and the delete below.
        Backend.failNext(500);
        device.click("linearLayoutRetry");
        String screen = screen();
        assertTrue(screen, screen.contains("toast: Server error please try again later"));
        assertTrue(screen, screen.contains("[0] Front door | Status : Pending | Retry"));

        Backend.failNext(500);
        device.click("btn_delete");
        device.click("btn_yes");
        assertTrue(screen().contains("toast: Server error please try again later"));
        assertEquals(LockScheduleDetailsActivity.class, device.activity().getClass());
        assertEquals("Dog Walker", code("Dog Walker").get("name").getAsString());
    }

    /** The date and time pickers open at the code's own dates, and a cancelled pick keeps the field. */
    @Test
    public void pickersOpenAtTheFieldsValue() {
        openCode(VISITOR);
        assertEquals("01-Jan-2027", text("txt_mnth"));
        // The picker opens on the field's own date, not on today. Cancelling with button2 leaves
        // the field as it was.
        device.click("rel1");
        String screen = screen();
        assertTrue(screen, screen.contains("android:date_picker_header_year TextView \"2027\""));
        assertTrue(screen, screen.contains("android:date_picker_header_date TextView \"Fri, Jan 1\""));
        device.click("android:button2");
        assertEquals("01-Jan-2027", text("txt_mnth"));

        device.click("rel3");
        device.click("android:button1");
        // Accepting without a change keeps the code's stored to date.
        assertEquals("31-Dec-2027", text("txt_mnth_val"));

        pickTime("rel4");
        assertEquals("06:00 PM", text("txt_time_val"));
        device.click("rel4");
        // toggle_mode switches the time picker to text input. There, hour 7, minute 30 and am_pm
        // position 1 give 07:30 PM.
        device.click("android:toggle_mode");
        device.type("android:input_hour", "7");
        device.type("android:input_minute", "30");
        device.item("android:am_pm_spinner", 1);
        device.click("android:button1");
        assertEquals("07:30 PM", text("txt_time_val"));
    }
}
