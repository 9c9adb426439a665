/*
 * Drives the security device's schedule page from an empty list through adding one Monday arm-out
 * slot at 7:45 AM and saving. It then finds the stored schedule on the backend, checks its
 * details, and checks that the slot is listed again after the device is reopened.
 */
package rocks.keyless.app.android.mainView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SecurityControlFragmentTest extends DeviceScreens {

    /** A first monitoring schedule: Monday, arm out at 7:45 AM. */
    @Test
    public void setsTheMonitoringSchedule() {
        openDevice(SECURITY);
        device.item("pager", 1);
        assertShows("list ListView (0 rows)");
        device.click("btn_add");
        device.click("rel_mode2");
        device.click("lin1");
        // The toggle switches the time picker to typed input, so the hour and minute can be
        // entered as text.
        device.click("android:toggle_mode");
        device.type("android:input_hour", "7");
        device.type("android:input_minute", "45");
        device.item("android:am_pm_spinner", 0);
        device.click("android:button1");
        assertShows("[0] 07:45 AM | Arm In | Arm Out | Disarm");
        device.click("btn_save");
        assertEquals(Dashboard.class, device.activity().getClass());

        String current = Backend.device("109").getAsJsonObject("settings").get("schedule").getAsString();
        JsonObject schedule = null;
        for (JsonElement e : Backend.data().getAsJsonArray("schedules")) {
            // The device's schedule setting begins with a schedule id followed by a bar, so the
            // matching entry is found by that prefix; if several match, the last one wins.
            if (current.startsWith(e.getAsJsonObject().get("id").getAsString() + "|")) {
                schedule = e.getAsJsonObject();
            }
        }
        assertNotNull(current, schedule);
        // The stored slot holds the arm_out mode and day 1, and runs from the chosen 07:45 to
        // 23:59.
        assertEquals("[{\"m\":\"arm_out\",\"d\":1,\"f\":\"07:45\",\"t\":\"23:59\"}]", schedule.get("schedule_details_info").toString());

        // Reopening the device from the dashboard list shows the schedule read back from the
        // backend.
        device.item("list_view", SECURITY);
        device.item("pager", 1);
        assertShows("[0] 07:45 AM | Arm In | Arm Out | Disarm");
    }

    private void assertShows(String text) {
        String screen = screen();
        assertTrue(screen, screen.contains(text));
    }
}
