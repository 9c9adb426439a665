/*
 * Checks each switch on the settings screen: a tap flips it and writes the new value to the fake
 * backend, a refused request puts it back, and an offline tap only shows a toast and sends
 * nothing. Occupants reach the screen from the drawer, agents from the home selection drawer,
 * where an extra category block appears. Some rows depend on device state the test sets first:
 * location permission and GPS for geofencing, staging mode for geofence alerts, and ten quick taps
 * on the e-mail row for developer rows.
 */
package rocks.keyless.app.android.mainView;

import android.widget.Checkable;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import rocks.keyless.app.android.JobTest;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotificationSettingsTest extends JobTest {

    private static final String OCCUPANT = "occupant@example.com";

    /** Logs the occupant in (straight to the dashboard) and opens drawer > Settings. */
    private void openSettingsAsOccupant() {
        logIn(OCCUPANT, "occupant123");
        device.menu("android:home");
        device.item("nav_drawer_id", 8);
        assertEquals(NotificationSettings.class, device.activity().getClass());
    }

    /**
     * Reads the on or off state of a switch or check box by its view id.
     */
    private boolean checked(String id) {
        return ((Checkable) device.view(id)).isChecked();
    }

    private JsonObject emailPrefs(String email) {
        // E-mail and category flags live in the user's "notification_status" object, while unlock
        // and contact sensor flags sit on the user itself.
        return Backend.user(email).getAsJsonObject("notification_status");
    }

    @Test
    public void occupantTurnsEmailNotificationsOff() {
        openSettingsAsOccupant();
        assertTrue(checked("emailSwitch"));
        // Tapping the row, not the switch, is what flips the switch.
        device.click("linearLayoutEmailSwitch");
        assertFalse(checked("emailSwitch"));
        assertFalse(emailPrefs(OCCUPANT).get("email_alert").getAsBoolean());
    }

    /** Agents see the category block; a category goes with the current e-mail state. */
    @Test
    public void agentTurnsBatteryEmailsOff() {
        device.click("logintypetv");
        logIn("agent@example.com", "agent1234");
        device.menu("android:home");
        device.item("select_home_drawer_id", 2);
        assertEquals(NotificationSettings.class, device.activity().getClass());
        assertTrue(screen().contains("linearLayoutBattery"));
        device.click("linearLayoutBattery");
        assertFalse(checked("switchBattery"));
        // The category request also carries the current e-mail state, here still true.
        assertTrue(Backend.requests().contains(
                "PUT /api/notifications/update_notification_status {\"email_alert\":true,\"battery\":false}"));
        assertFalse(emailPrefs("agent@example.com").get("battery").getAsBoolean());
    }

    /** A refused change flips the switch back; offline taps only tell so. */
    @Test
    public void refusedAndOfflineChanges() {
        openSettingsAsOccupant();
        // failNext makes the next backend call fail with status 500.
        Backend.failNext(500);
        device.click("linearLayoutEmailSwitch");
        // After the refused change the switch is back on and the server value is unchanged.
        assertTrue(checked("emailSwitch"));
        assertTrue(emailPrefs(OCCUPANT).get("email_alert").getAsBoolean());

        Backend.failNext(500);
        device.click("linearLayoutContactSensor");
        assertTrue(screen().contains("toast: Server error please try again later"));
        assertFalse(checked("switchContactSensor"));
        assertFalse(Backend.user(OCCUPANT).get("notify_monitoring").getAsBoolean());

        // Counts requests so far, so that the offline taps below can be shown to add none.
        int sent = Backend.requests().size();
        device.network(false);
        device.click("lLayoutLockSettings");
        assertTrue(screen().contains("toast: Please check internet connection"));
        device.click("linearLayoutEmailSwitch");
        assertTrue(screen().contains("toast: Please check internet connection"));
        assertFalse(checked("emailSwitch"));
        assertEquals(sent, Backend.requests().size());
        device.network(true);
    }

    @Test
    public void scenesSwitchPutsTheSceneStripOnTheDashboard() {
        openSettingsAsOccupant();
        assertFalse(checked("switchScene"));
        // The scenes switch is tapped directly rather than through a row.
        device.click("switchScene");
        device.back();
        assertEquals(Dashboard.class, device.activity().getClass());
        // Scrolls the dashboard list to its first row, where the scene strip appears.
        device.scroll("list_view", 0);
        String dashboard = screen();
        assertTrue(dashboard, dashboard.contains("Leaving Home"));
        assertTrue(dashboard.contains("Coming Home"));
        assertTrue(Backend.requests().contains("GET /api/hubs/hub-1/scenes"));
    }

    @Test
    public void occupantTurnsUnlockNotificationsOff() {
        openSettingsAsOccupant();
        assertTrue(checked("lockNotifySettingSwitch"));
        device.click("lLayoutLockSettings");
        assertFalse(checked("lockNotifySettingSwitch"));
        assertFalse(Backend.user(OCCUPANT).get("unlock_alert").getAsBoolean());
    }

    @Test
    public void occupantTurnsContactSensorAlertsOn() {
        openSettingsAsOccupant();
        assertFalse(checked("switchContactSensor"));
        device.click("linearLayoutContactSensor");
        assertTrue(checked("switchContactSensor"));
        assertTrue(Backend.user(OCCUPANT).get("notify_monitoring").getAsBoolean());
    }

    /** Turning push off also turns e-mail off, and pushes are dropped from then on. */
    @Test
    public void occupantTurnsPushNotificationsOff() {
        openSettingsAsOccupant();
        device.click("linearLayoutPushNotifySwitch");
        // Turning push off asks for confirmation first.
        assertTrue(screen().contains("Do you want to disable push notification?"));
        device.click("btn_yes");
        assertFalse(checked("pushNotifySwitch"));
        assertFalse(checked("emailSwitch"));
        assertTrue(screen().contains("Email notification disabled!!!"));
        assertFalse(emailPrefs(OCCUPANT).get("email_alert").getAsBoolean());

        Map<String, String> push = new HashMap<>();
        push.put("title", "Front door");
        push.put("message", "Front door was unlocked");
        push.put("badge", "2");
        device.push(push);
        // A push after push is disabled produces no notification line on the screen.
        assertFalse(screen().contains("notification:"));
    }

    /** Answering No leaves push on and sends nothing. */
    @Test
    public void answeringNoKeepsPushOn() {
        openSettingsAsOccupant();
        int sent = Backend.requests().size();
        device.click("linearLayoutPushNotifySwitch");
        device.click("btn_no");
        assertTrue(checked("pushNotifySwitch"));
        assertTrue(checked("emailSwitch"));
        assertEquals(sent, Backend.requests().size());
    }

    @Test
    public void occupantTurnsGeofencingOffAndOn() {
        openSettingsAsOccupant();
        assertTrue(checked("geofenceSwitch"));
        device.click("linearLayoutGeofenceSwitch");
        assertFalse(checked("geofenceSwitch"));
        // Each change reports through a toast whether the geofence was removed or added.
        assertTrue(screen().contains("toast: Geofence removed"));
        device.click("linearLayoutGeofenceSwitch");
        assertTrue(checked("geofenceSwitch"));
        assertTrue(screen().contains("toast: Geofence added"));
    }

    /** Without location permission or with location off, geofencing stays off and says why. */
    @Test
    public void geofencingNeedsPermissionAndLocation() {
        // Permission is refused before the screen opens, so the toast appears on opening.
        device.permissions(false);
        openSettingsAsOccupant();
        assertTrue(screen().contains("toast: Location permission denied..."));
        device.click("linearLayoutGeofenceSwitch");
        assertFalse(checked("geofenceSwitch"));
        assertTrue(screen().contains("access this device's location?"));
        // Permission is granted before the dialog's positive button is tapped, so the switch can
        // turn on.
        device.permissions(true);
        device.click("android:button1");
        assertTrue(checked("geofenceSwitch"));

        // Turns geofencing off first, so that the next tap tries to enable it with GPS off.
        device.click("linearLayoutGeofenceSwitch");
        device.gps(false);
        device.click("linearLayoutGeofenceSwitch");
        assertTrue(screen().contains("toast: Please turn on the location to enable geofence"));
    }

    /** Staging only: entering and leaving home are told by toast and notification. */
    @Test
    public void geofenceAlertsTellEnterAndExit() {
        // Ten taps on the login image reveal the environment switch, and staging is chosen before
        // logging in.
        device.click("imageViewLoginOccupant", 10);
        device.click("btn_staging");
        openSettingsAsOccupant();
        device.click("geofenceSwitchAlert");
        // This location counts as inside My Home, so after the wait the enter toast and
        // notification appear.
        device.location(41.8858, -87.6181);
        device.sleep(130);
        String home = screen();
        assertTrue(home, home.contains("toast: Enter in My Home"));
        assertTrue(home.contains("notification: Geofence | Enter in My Home"));
        // A point far from home triggers the exit message.
        device.location(41.0, -87.0);
        assertTrue(screen().contains("toast: Exit from My Home"));
    }

    /** Ten quick taps on the e-mail row show the log and radius rows; a new radius restarts geofencing. */
    @Test
    public void developerModeSetsGeofenceRadius() {
        openSettingsAsOccupant();
        assertFalse(screen().contains("relativeLayoutRadius"));
        // Ten quick taps turn developer mode on, shown by the log switch being on.
        device.click("relativeLayoutEmail", 10);
        assertTrue(screen().contains("switchLog Switch \"\" [x]"));
        device.click("relativeLayoutRadius");
        // The third choice in the radius list sets the radius to 300.
        device.item("listViewItem", 2);
        String settings = screen();
        assertTrue(settings, settings.contains("textViewRadius TextView \"300\""));
        assertTrue(settings.contains("toast: Geofence added"));
        // the restarted geofencing takes a fix: 200 m from home is inside the new radius
        device.location(41.8858 + 0.0018, -87.6181);
        // The backend records, per hub, whether the fix was inside the radius.
        assertTrue(Backend.user(OCCUPANT).getAsJsonObject("radius").get("hub-1").getAsBoolean());
        device.click("switchLog");
        // Turning the log switch off hides the developer rows again.
        assertFalse(screen().contains("relativeLayoutRadius"));
    }
}
