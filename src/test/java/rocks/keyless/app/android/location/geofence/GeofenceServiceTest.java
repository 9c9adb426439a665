package rocks.keyless.app.android.location.geofence;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import rocks.keyless.app.android.JobTest;
import rocks.keyless.app.android.mainView.LogActivity;
import rocks.keyless.app.android.mqtt.MqttConnector;
import rocks.keyless.app.android.service.PendingGeofenceUpdateService;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GeofenceServiceTest extends JobTest {

    private static final double HOME_LAT = 41.8858, HOME_LNG = -87.6181;

    /** What the backend last heard about the phone being inside hub-1's radius, or null. */
    private static Boolean insideHome() {
        JsonObject radius = Backend.user("occupant@example.com").getAsJsonObject("radius");
        return radius == null || !radius.has("hub-1") ? null : radius.get("hub-1").getAsBoolean();
    }

    /** Logs the occupant in and opens Settings once, where location access is asked for and geofencing starts. */
    private void logInAndStartGeofencing() {
        logIn("occupant@example.com", "occupant123");
        device.menu("android:home");
        device.item("nav_drawer_id", 8);
        assertTrue(screen().contains("toast: Geofence added"));
    }

    /** A transition the backend refused stays pending and is sent once the network comes back. */
    @Test
    public void refusedTransitionIsSentWhenTheNetworkReturns() {
        logInAndStartGeofencing();
        device.location(HOME_LAT, HOME_LNG);
        device.sleep(130);
        assertEquals(Boolean.TRUE, insideHome());
        Backend.failNext(500);
        device.location(HOME_LAT + 0.01, HOME_LNG);
        assertTrue(Backend.requests().contains("PUT /api/occupants/radius {\"radius\":false,\"hub_id\":\"hub-1\"}"));
        assertEquals(Boolean.TRUE, insideHome());
        device.network(false);
        device.network(true);
        assertEquals(Boolean.FALSE, insideHome());
    }

    /** A pending report older than five minutes is measured again where the phone is now, then sent. */
    @Test
    public void stalePendingReportIsMeasuredAgainBeforeItIsSent() {
        logInAndStartGeofencing();
        device.location(HOME_LAT, HOME_LNG);
        PendingGeoFenceUpdateReq stale = new PendingGeoFenceUpdateReq("hub-1", false);
        stale.setTimestamp(stale.getTimestamp() - PendingGeofenceUpdateService.GEOFENCE_TIMEOUT - 60000);
        stale.savePreference(device.activity());
        int before = Backend.requests().size();
        device.network(true);
        device.location(HOME_LAT, HOME_LNG);
        List<String> sent = Backend.requests().subList(before, Backend.requests().size());
        assertEquals(Arrays.asList("PUT /api/occupants/radius {\"radius\":true,\"hub_id\":\"hub-1\"}"), sent);
        assertTrue(PendingGeoFenceUpdateReq.getPendingPrefList(device.activity()).isEmpty());
    }

    /** Once the app has given up on a lost MQTT connection, a connectivity change connects it again. */
    @Test
    public void networkChangeRestartsALostMqttConnection() throws Exception {
        MqttConnector mqtt = MqttConnector.getInstance();
        logIn("occupant@example.com", "occupant123");
        until(mqtt::isConnected);
        device.network(false);
        until(() -> !mqtt.isConnectingOrConnected());
        int before = Backend.mqttLog().size();
        device.network(true);
        until(mqtt::isConnected);
        assertTrue(Backend.mqttLog().subList(before, Backend.mqttLog().size()).stream().anyMatch(e -> e.startsWith("CONNECT ")));
    }

    /** Lets the app run until the condition holds (at most 40 s). */
    private void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            assertTrue(screen(), System.currentTimeMillis() < end);
            device.waitIdle();
        }
    }

    /** Location off drops the geofences; location on registers them again. */
    @Test
    public void locationOffAndOnRegistersGeofencesAgain() {
        logInAndStartGeofencing();
        device.gps(false);
        assertTrue(screen().contains("toast: Please turn on the location to enable geofence"));
        device.gps(true);
        assertTrue(screen().contains("toast: Geofence added"));
    }

    /** After a boot a logged-in app starts the geofence service (seen in the developer log). */
    @Test
    public void bootStartsTheGeofenceService() {
        logInAndStartGeofencing();
        device.click("relativeLayoutEmail", 10);
        device.boot();
        device.click("relativeLayoutLog");
        assertEquals(LogActivity.class, device.activity().getClass());
        String log = screen();
        assertTrue(log, log.contains("GeofenceService api client connected"));
    }
}
