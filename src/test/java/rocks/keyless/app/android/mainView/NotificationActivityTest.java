/*
 * Seeds unread notifications in the fake backend, delivers a push, and checks the badge count, the
 * paged notification list and the read state the server ends with. The badge is read from a static
 * field on the push receiver, so the push must arrive before the list is opened for the reset to 0
 * to be seen.
 */
package rocks.keyless.app.android.mainView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import rocks.keyless.app.android.Gcm.MyGcmPushReceiver;
import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationActivityTest extends JobTest {

    /**
     * A push raises the badge; the list shows the newest 10, the next page comes on
     * scrolling to the end, the badge goes back to 0 and everything is read on the server.
     */
    @Test
    public void readsNotificationsPageByPage() {
        // Adds fifteen unread notifications with ids 100 to 114 for the occupant; together with
        // the rows already in the backend, the full list comes to 18.
        for (int i = 0; i < 15; i++) {
            JsonObject n = new JsonObject();
            n.addProperty("id", 100 + i);
            n.addProperty("user", "occupant@example.com");
            n.addProperty("occupant_id", "u-1");
            n.addProperty("message", "Porch light turned on " + i);
            n.addProperty("is_read", false);
            n.addProperty("created_at", "2026-12-16T08:00:00.000-06:00");
            n.addProperty("updated_at", "2026-12-16T08:00:00.000-06:00");
            Backend.data().getAsJsonArray("notifications").add(n);
        }
        logIn("occupant@example.com", "occupant123");
        Map<String, String> push = new HashMap<>();
        push.put("title", "Smart Home");
        push.put("message", "Porch light turned on 14");
        push.put("badge", "3");
        device.push(push);
        // The badge is taken from the push payload's "badge" value, 3.
        assertEquals(3, MyGcmPushReceiver.badgeCount);

        device.menu("android:home");
        device.item("nav_drawer_id", 7);
        assertEquals(NotificationActivity.class, device.activity().getClass());
        String screen = screen();
        assertTrue(screen, screen.contains("list ListView (10 rows)"));
        assertTrue(screen, screen.contains("Porch light turned on 14"));
        // Opening the list sets the badge back to 0.
        assertEquals(0, MyGcmPushReceiver.badgeCount);

        device.scroll("list");
        assertTrue(screen().contains("list ListView (18 rows)"));
        device.scroll("list");
        // A second scroll past the end loads nothing more, so the list stays at 18.
        assertTrue(screen().contains("list ListView (18 rows)"));
        // Every notification of this occupant must be marked read on the server.
        for (JsonElement n : Backend.data().getAsJsonArray("notifications")) {
            if (n.getAsJsonObject().get("user").getAsString().equals("occupant@example.com")) {
                assertTrue(n.toString(), n.getAsJsonObject().get("is_read").getAsBoolean());
            }
        }

        device.refresh("swipeRefreshLayout");
        // Pull to refresh reloads only the first page of 10.
        assertTrue(screen().contains("list ListView (10 rows)"));
    }
}
