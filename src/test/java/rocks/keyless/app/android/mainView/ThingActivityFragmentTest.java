/*
 * Seeds 45 log entries for the leak sensor and opens its log from the dashboard row. It checks how
 * many rows are loaded at first, after scrolling to the end and after a pull to refresh. It also
 * checks that the refresh's first request fetches the device's activities again.
 */
package rocks.keyless.app.android.mainView;

import com.google.gson.JsonObject;

import org.junit.Test;

import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ThingActivityFragmentTest extends JobTest {

    /**
     * The leak sensor's position in the seeded dashboard list.
     */
    private static final int LEAK_SENSOR_ROW = 20;

    /**
     * The leak sensor's log from its dashboard row: pages load until more than 30 rows are
     * held, the next page comes on scrolling to the end, pulling down starts again from page 1.
     */
    @Test
    public void deviceLogPagesOnScrollAndRefreshes() {
        for (int i = 0; i < 45; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("device_id", "112");
            a.addProperty("hub_id", "hub-1");
            a.addProperty("device_name", "Basement Leak Sensor");
            // For i below 60 the hour is 00 and the minute is i, so each entry gets its own time,
            // with entry 44 the latest.
            a.addProperty("created_at", String.format("2026-12-01T%02d:%02d:00.000-06:00", i / 60, i % 60));
            a.addProperty("activity_text", "Basement check " + i);
            a.addProperty("activity_type", "leakage_sensor");
            a.addProperty("thing_name", "things/112");
            a.addProperty("sub_info_type", "");
            Backend.data().getAsJsonArray("activities").add(a);
        }
        logIn("occupant@example.com", "occupant123");
        device.item("list_view", LEAK_SENSOR_ROW);
        assertEquals(ContainerActivity.class, device.activity().getClass());
        String screen = screen();
        // 40 of the 45 rows are held at first, including the latest entry; scrolling to the end
        // fetches the remaining 5.
        assertTrue(screen, screen.contains("list ListView (40 rows)"));
        assertTrue(screen, screen.contains("Basement check 44"));

        device.scroll("list");
        screen = screen();
        assertTrue(screen, screen.contains("list ListView (45 rows)"));

        int before = Backend.requests().size();
        device.refresh("swipeRefreshLayout");
        screen = screen();
        // If this fails, the message also lists the requests sent since the refresh.
        assertTrue(screen + Backend.requests().subList(before, Backend.requests().size()), screen.contains("list ListView (40 rows)"));
        assertTrue(Backend.requests().subList(before, Backend.requests().size()).toString(),
                Backend.requests().get(before).startsWith("GET /api/devices/112/activities"));
    }
}
