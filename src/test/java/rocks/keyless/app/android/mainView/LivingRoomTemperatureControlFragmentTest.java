/*
 * Tests the thermostat's schedule page, which is reached by opening the thermostat and moving the
 * pager to page 1. Edits go through the list rows, the details dialog, add, delete and copy-to.
 * Results are checked on screen and in the backend's schedules array. storedEntries flattens that
 * array into sorted strings, so the order in storage does not matter. Backend.failNext and
 * Backend.requests let the tests check a refused save and which requests went out.
 */
package rocks.keyless.app.android.mainView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LivingRoomTemperatureControlFragmentTest extends DeviceScreens {

    private void openSchedule() {
        openDevice(THERMOSTAT);
        device.item("pager", 1);
    }

    private void assertShows(String text) {
        String screen = screen();
        assertTrue(screen, screen.contains(text));
    }

    /** The thermostat's stored schedule "1", one "day from heat/cool" an entry, sorted. */
    private static List<String> storedEntries() {
        // Picks the schedule whose id is 1. If several match, the last one wins.
        JsonObject schedule = null;
        for (JsonElement e : Backend.data().getAsJsonArray("schedules")) {
            if ("1".equals(e.getAsJsonObject().get("id").getAsString())) {
                schedule = e.getAsJsonObject();
            }
        }
        List<String> entries = new ArrayList<>();
        for (JsonElement e : schedule.getAsJsonArray("schedule_details_info")) {
            JsonObject o = e.getAsJsonObject();
            // For example, day 1 from 07:00 with heat 71 and cool 75 gives "1 07:00 71/75", the
            // form used in the expected lists below.
            entries.add(o.get("d").getAsString() + " " + o.get("f").getAsString() + " "
                    + o.get("h").getAsString() + "/" + o.get("c").getAsString());
        }
        // A string sort orders entries by day, then by time, because days are single digits and
        // times are zero-padded.
        Collections.sort(entries);
        return entries;
    }

    /** An entry's time and set-points changed in the details dialog, an entry added and deleted, Monday copied to Wednesday, saved. */
    @Test
    public void editsTheWeeklySchedule() {
        openSchedule();
        assertShows("[0] 06:00 AM | 70 °F | 76 °F");

        device.click("lin_row");
        // With numberPicker2 at position 6, these taps change row 0 from 06:00 AM 70/76 to 07:00
        // AM 71/75.
        device.click("imageViewHeatUp");
        device.click("imageViewCoolDown");
        device.item("numberPicker2", 6);
        device.click("textViewOk");
        assertShows("[0] 07:00 AM | 71 °F | 75 °F");

        device.click("btn_add");
        // A new entry starts at 12:00 AM with 52/50 and appears as row 0. Deleting it leaves two
        // rows.
        assertShows("[0] 12:00 AM | 52 °F | 50 °F");
        device.click("img_delete");
        assertShows("textViewMessage TextView \"Are you sure you want to delete this entry?\"");
        device.click("btn_yes");
        assertShows("list ListView (2 rows)");

        device.click("buttonCopyTo");
        device.click("checkboxWed");
        device.click("buttonCopyOk");
        device.click("btn_wed");
        assertShows("[0] 07:00 AM | 71 °F | 75 °F");

        device.click("btn_save");
        assertEquals(Dashboard.class, device.activity().getClass());
        // Day 1 holds the edited row plus the 17:00 row, and day 2 is unchanged. Day 3 holds a
        // copy of day 1.
        assertEquals(Arrays.asList("1 07:00 71/75", "1 17:00 70/76", "2 06:00 68/75", "3 07:00 71/75", "3 17:00 70/76"),
                storedEntries());
    }

    /** Unchanged, Save just closes; copying needs a day; a preset replaces the entries; a refused save is reported and keeps the screen. */
    @Test
    public void saveAndCopyRules() {
        openSchedule();
        device.click("btn_save");
        assertEquals(Dashboard.class, device.activity().getClass());
        // The absence of a schedule PUT shows that saving an unchanged schedule sends nothing.
        assertFalse(Backend.requests().toString().contains("PUT /api/devices/102/schedules"));

        // The thermostat is reopened from the dashboard list, because the save above closed the
        // screen.
        device.item("list_view", THERMOSTAT);
        device.item("pager", 1);
        device.click("buttonCopyTo");
        device.click("buttonCopyOk");
        assertShows("toast: Please select a week");
        device.click("buttonCopyCancel");

        device.click("btn_revert");
        // Preset 0 replaces the shown entries with four rows.
        device.item("listViewItem", 0);
        assertShows("list ListView (4 rows)");
        assertShows("[1] 08:00 AM | 62 °F | 85 °F");

        // The next backend request fails with status 500. The save is therefore refused, the
        // screen stays open, and the stored entries keep their seeded values.
        Backend.failNext(500);
        device.click("btn_save");
        assertShows("toast: Server error please try again later");
        assertEquals(TemperatureSection.class, device.activity().getClass());
        assertEquals(Arrays.asList("1 06:00 70/76", "1 17:00 70/76", "2 06:00 68/75"), storedEntries());
    }

    /** The schedule switched off hides the entries, switched on shows them again; the backend follows. */
    @Test
    public void turnsTheScheduleOffAndOn() {
        openSchedule();
        device.click("switchSchedule");
        // The switch sends active off and the backend stores it as false. The entries and the save
        // button then disappear from the screen.
        assertTrue(Backend.requests().contains("PUT /api/devices/102/schedules/active {\"active\":\"off\"}"));
        assertFalse(Backend.data().getAsJsonArray("schedules").get(0).getAsJsonObject().get("active").getAsBoolean());
        String screen = screen();
        assertTrue(screen, screen.contains("switchSchedule Switch \"\" [ ]"));
        assertFalse(screen, screen.contains("btn_save"));

        device.click("switchSchedule");
        assertTrue(Backend.requests().contains("PUT /api/devices/102/schedules/active {\"active\":\"on\"}"));
        assertTrue(Backend.data().getAsJsonArray("schedules").get(0).getAsJsonObject().get("active").getAsBoolean());
        assertShows("[0] 06:00 AM | 70 °F | 76 °F");
    }
}
