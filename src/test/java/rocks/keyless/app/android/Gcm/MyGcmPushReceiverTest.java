package rocks.keyless.app.android.Gcm;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyGcmPushReceiverTest extends JobTest {

    private static Map<String, String> push(String message, String badge) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Maple Street Home");
        data.put("message", message);
        if (badge != null) {
            data.put("badge", badge);
        }
        return data;
    }

    /** The push shows a notification and the count on the dashboard bell. */
    @Test
    public void pushShowsNotificationAndBadge() {
        logIn("occupant@example.com", "occupant123");
        device.push(push("Front door was unlocked", "3"));
        String dashboard = screen();
        assertTrue(dashboard, dashboard.contains("notification: Maple Street Home | Front door was unlocked"));
        assertTrue(dashboard.contains("\"3\""));
    }

    /** A home-list push reloads the homes and moves the geofence with a moved home. */
    @Test
    public void homeListPushMovesTheGeofence() {
        logIn("occupant@example.com", "occupant123");
        // Settings asks for location access and starts geofencing
        device.menu("android:home");
        device.item("nav_drawer_id", 8);
        device.back();
        Backend.hub("hub-1").addProperty("latitude", 41.8958);
        Map<String, String> data = push("Your homes were updated", "1");
        data.put("category", "hublistupdate");
        device.push(data);
        assertTrue(screen().contains("notification: Maple Street Home | Your homes were updated"));
        assertTrue(Backend.requests().contains("GET /api/hubs"));
        device.location(41.8958, -87.6181);
        assertTrue(Backend.user("occupant@example.com").getAsJsonObject("radius").get("hub-1").getAsBoolean());
    }

    /** A push without a numeric badge is dropped. */
    @Test
    public void pushWithoutNumericBadgeIsDropped() {
        logIn("occupant@example.com", "occupant123");
        device.push(push("No badge", null));
        device.push(push("Bad badge", "many"));
        assertFalse(screen().contains("notification:"));
    }
}
