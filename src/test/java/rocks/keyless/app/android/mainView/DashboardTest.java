package rocks.keyless.app.android.mainView;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.view.DonutProgress;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends DeviceScreens {

    /** The home's devices under their group headers, with the states the hub reports live. */
    @Test
    public void showsTheHomesDevicesWithLiveStates() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        assertShows("TextView \"My Home\"");
        List<String> rows = rows();
        assertEquals("Lock | Lock All | Unlock All | Lock codes: | 6 of 10 remaining | Edit", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("Front door | Locked"));
        assertEquals("Monitoring", rows.get(2));
        assertEquals("Hallway | heat | 70° | Current | 68° | Target", rows.get(THERMOSTAT));
        assertTrue(rows.get(DIMMER), rows.get(DIMMER).startsWith("Living room | On | Power: 40%"));
        assertEquals("Lighting groups | 2 Groups", rows.get(16));
        assertTrue(rows.get(18), rows.get(18).startsWith("Kitchen | Normal"));
        assertTrue(rows.get(20), rows.get(20).startsWith("Basement | Dry"));
        assertTrue(rows.get(VALVE), rows.get(VALVE).startsWith("Water main | On"));

        // One connection, subscribed to the hub's topic and to each device's.
        List<String> mqtt = Backend.mqttLog();
        assertEquals(mqtt.toString(), 1, count(mqtt, "CONNECT "));
        assertTrue(mqtt.toString(), mqtt.contains("SUBSCRIBE " + mqtt.get(0).substring(8) + " things/hub-1"));
        assertTrue(mqtt.toString(), mqtt.contains("SUBSCRIBE " + mqtt.get(0).substring(8) + " things/101"));

        Backend.device("101").getAsJsonObject("status").getAsJsonObject("mode").addProperty("type", "unlocked");
        Backend.device("102").getAsJsonObject("status").addProperty("room_temp", 72);
        Backend.publishDevice("101");
        Backend.publishDevice("102");
        until(() -> row(1).startsWith("Front door | Unlocked") && row(THERMOSTAT).contains("72° | Current"));
    }

    /** The hub's device list adds the bulb (with its colour) and a new switch, then drops the porch light. */
    @Test
    public void devicesTheHubAddsOrRemovesComeAndGo() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        JsonObject deck = JsonParser.parseString("{\"id\":\"115\",\"hub_id\":\"hub-1\",\"device_name\":\"Deck Light\","
                + "\"device_type\":\"switch\",\"topic_name\":\"things/115\",\"status\":{\"mode\":\"on\"},\"settings\":{}}").getAsJsonObject();
        Backend.addDevice(deck);
        until(() -> rows().contains("Light Bulb") && rows().stream().anyMatch(r -> r.startsWith("Deck Light | On")));
        assertTrue(rows().toString(), rows().stream().anyMatch(r -> r.startsWith("Bedroom | On | 80 | 0 | 0 | 255")));
        assertTrue(Backend.requests().contains("GET /api/devices/105"));
        assertTrue(Backend.requests().contains("GET /api/devices/115"));

        // Each change of the list makes the connection anew, which takes in the new device's topic.
        until(() -> subscriptions("things/115") >= 1);
        awaitConnection();

        Backend.removeDevice("103");
        until(() -> rows().stream().noneMatch(r -> r.startsWith("Porch")));
        until(() -> subscriptions("things/115") >= 2);
        awaitConnection();
        Backend.device("115").getAsJsonObject("status").addProperty("mode", "off");
        Backend.publishDevice("115");
        until(() -> rows().stream().anyMatch(r -> r.startsWith("Deck Light | Off")));
    }

    /** Pulling the list down loads it again (offline, see the retry from the menu below). */
    @Test
    public void pullToRefreshReloadsTheList() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        Backend.device("103").getAsJsonObject("status").addProperty("mode", "on");
        pullDown();
        until(() -> row(SWITCH).startsWith("Porch | On"));
        assertEquals(2, count(Backend.requests(), "GET /api/hubs/hub-1/hub_device_details"));
        awaitConnection();
    }

    /** The hub icon shows whether the backend reports the hub online. */
    @Test
    public void hubIconFollowsTheHubsOnlineState() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        assertEquals(R.drawable.synced_colored, icon(R.id.item_hub_status));
        Backend.hub("hub-1").addProperty("status", "offline");
        device.menu("item_hub_status");
        assertEquals(R.drawable.not_synced_color, icon(R.id.item_hub_status));
    }

    /** Lock All / Unlock All command every lock; the row follows what the lock reports. */
    @Test
    public void lockAllAndUnlockAll() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        tapInRow(0, R.id.linearLayoutOff);
        assertTrue(Backend.requests().contains("PUT /api/devices/101 {\"commands\":{\"mode\":\"unlock\"}}"));
        assertEquals("unlocked", lockState());
        until(() -> row(1).startsWith("Front door | Unlocked"));
        tapInRow(0, R.id.linearLayoutOn);
        assertEquals("locked", lockState());
        until(() -> row(1).startsWith("Front door | Locked"));
    }

    /** All On / All Off switch every switch and dimmer of the home. */
    @Test
    public void allSwitchesOnAndOff() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        tapInRow(SWITCH - 1, R.id.linearLayoutOn);
        assertEquals("on", mode("103"));
        assertEquals("on", mode("104"));
        until(() -> row(SWITCH).startsWith("Porch | On"));
        tapInRow(SWITCH - 1, R.id.linearLayoutOff);
        assertEquals("off", mode("103"));
        assertEquals("off", mode("104"));
        until(() -> row(SWITCH).startsWith("Porch | Off") && row(DIMMER).startsWith("Living room | Off"));
    }

    /** A row opens its device's screen. */
    @Test
    public void rowsOpenTheirDeviceScreens() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(1, LockSection.class);
        screens.put(16, GroupControllerActivity.class);
        screens.put(18, ContainerActivity.class);
        screens.put(20, ContainerActivity.class);
        screens.put(THERMOSTAT, TemperatureSection.class);
        screens.put(5, SecuritySection.class);
        screens.put(GARAGE, GarageDoorActivity.class);
        screens.put(DIMMER, DimmableSwitchActivity.class);
        screens.put(VALVE, ValveControllerSection.class);
        screens.put(POOL, PoolControllerActivity.class);
        for (Map.Entry<Integer, Class<?>> e : screens.entrySet()) {
            device.item("list_view", e.getKey());
            assertEquals("row " + e.getKey(), e.getValue(), device.activity().getClass());
            device.back();
            assertEquals(Dashboard.class, device.activity().getClass());
        }
    }

    /** With scenes shown, a scene of the strip is applied from its dialog, or at once by a long press. */
    @Test
    public void sceneFromTheStripIsApplied() {
        showScenes();
        until(() -> row(-1).startsWith("Leaving Home | Coming Home"));
        assertEquals(Dashboard.class, device.activity().getClass());
        sceneItem("Leaving Home").performClick();
        device.waitIdle();
        device.click("buttonApplyScene");
        assertShows("toast: Leaving Home applied");
        assertEquals("locked", lockState());
        assertEquals(62, Backend.device("102").getAsJsonObject("status").get("heating_setpoint").getAsInt());
        // Arming reports the hub's device list, which adds the bulb; the app then connects anew.
        until(() -> rows().contains("Light Bulb"));
        awaitConnection();
        row(-1);

        sceneItem("Coming Home").performLongClick();
        device.waitIdle();
        assertShows("toast: Coming Home applied");
        assertEquals("unlocked", lockState());
        until(() -> row(1).startsWith("Front door | Unlocked"));
    }

    /** Check: the scene's dialog, rebuilt when the screen turns, still names its scene and applies it. */
    @Test
    public void sceneDialogOutlivesATurnOfTheScreen() {
        showScenes();
        until(() -> row(-1).startsWith("Leaving Home | Coming Home"));
        sceneItem("Leaving Home").performClick();
        device.waitIdle();
        device.rotate();
        assertShows("Do you want to apply Leaving Home scene?");
        device.click("buttonApplyScene");
        assertShows("toast: Leaving Home applied");
    }

    /** The bell shows the pushed badge count and opens the notifications. */
    @Test
    public void bellOpensNotifications() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        Map<String, String> push = new HashMap<>();
        push.put("title", "Front door");
        push.put("message", "Front door unlocked");
        push.put("badge", "3");
        device.push(push);
        device.menu("item_samplebadge");
        assertEquals(NotificationActivity.class, device.activity().getClass());
        assertTrue(Backend.requests().toString(), Backend.requests().stream().anyMatch(r -> r.startsWith("GET /api/notifications")));
    }

    /**
     * When the broker goes away the menu shows the spinner while the client retries; after five
     * retries the app asks for new credentials and connects anew; that failing too, the menu offers
     * the retry, which connects once the broker is back.
     */
    @Test
    public void reconnectsAfterFiveRetriesAndOnRetryFromTheMenu() throws Exception {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        assertFalse(menuItem(R.id.item_mqtt_status).isVisible());
        Backend.brokerDown();
        until(() -> menuItem(R.id.item_mqtt_status).isVisible() && menuItem(R.id.item_mqtt_status).getActionView() != null);
        long end = System.currentTimeMillis() + 40000;
        until(() -> count(Backend.requests(), "GET /api/hubs/hub-1/get_cognito_credentials") == 2
                || System.currentTimeMillis() > end);
        assertEquals(2, count(Backend.requests(), "GET /api/hubs/hub-1/get_cognito_credentials"));
        until(() -> menuItem(R.id.item_mqtt_status).isVisible() && menuItem(R.id.item_mqtt_status).getActionView() == null);

        Backend.brokerUp();
        device.menu("item_mqtt_status");
        awaitConnection();
        until(() -> !menuItem(R.id.item_mqtt_status).isVisible());
        Backend.device("101").getAsJsonObject("status").getAsJsonObject("mode").addProperty("type", "unlocked");
        Backend.publishDevice("101");
        until(() -> row(1).startsWith("Front door | Unlocked"));
    }

    /** Offline: no connection is tried while the device has no network; the menu offers a retry. */
    @Test
    public void offlineLeavesTheConnectionDownUntilRetried() {
        logIn("occupant@example.com", "occupant123");
        awaitConnection();
        device.network(false);
        until(() -> menuItem(R.id.item_mqtt_status).isVisible());
        int credentials = count(Backend.requests(), "GET /api/hubs/hub-1/get_cognito_credentials");
        device.menu("item_mqtt_status");
        assertShows("toast: Please check internet connection");
        assertEquals(credentials, count(Backend.requests(), "GET /api/hubs/hub-1/get_cognito_credentials"));
    }

    // ---- helpers ----

    private void assertShows(String text) {
        String screen = screen();
        assertTrue(screen, screen.contains(text));
    }

    private static int count(List<String> list, String prefix) {
        int n = 0;
        for (String s : list) {
            if (s.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    private static long subscriptions(String topic) {
        return Backend.mqttLog().stream().filter(e -> e.startsWith("SUBSCRIBE ") && e.endsWith(" " + topic)).count();
    }

    private static String lockState() {
        return Backend.device("101").getAsJsonObject("status").getAsJsonObject("mode").get("type").getAsString();
    }

    private static String mode(String id) {
        return Backend.device(id).getAsJsonObject("status").get("mode").getAsString();
    }

    private MenuItem menuItem(int id) {
        return shadowOf(device.activity()).getOptionsMenu().findItem(id);
    }

    private int icon(int id) {
        return shadowOf(menuItem(id).getIcon()).getCreatedFromResId();
    }

    /** Texts of every dashboard row, scrolled into view one after another, as a user would read them. */
    private List<String> rows() {
        ListView list = (ListView) device.view("list_view");
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            rows.add(texts(rowView(list, i)));
        }
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    private String row(int position) {
        ListView list = (ListView) device.view("list_view");
        return texts(rowView(list, position + list.getHeaderViewsCount()));
    }

    private static View rowView(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String texts(View row) {
        List<String> out = new ArrayList<>();
        collect(row, out);
        return String.join(" | ", out);
    }

    /** Visible texts, and the value a donut draws in its middle. */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof DonutProgress) {
            out.add(String.valueOf(v.getContentDescription()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps a button inside a dashboard row (a header's Lock All, All On...). */
    private void tapInRow(int position, int id) {
        ListView list = (ListView) device.view("list_view");
        rowView(list, position + list.getHeaderViewsCount()).findViewById(id).performClick();
        device.waitIdle();
    }

    /** The item of the scene strip that shows this name. */
    private View sceneItem(String name) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) device.view("sceneView")).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View item = strip.getChildAt(i);
            if (texts(item).equals(name)) {
                return item;
            }
        }
        throw new AssertionError("No scene " + name + " in the strip: " + texts(strip));
    }

    /** Pulls the list down with a finger, as far as the refresh indicator needs. */
    private void pullDown() {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) device.view("swipeRefreshLayout");
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 21 * 16, MotionEvent.ACTION_UP, x, 810, 0));
        // The layout tells its listener once the spinner has slid into place, an animation that
        // only moves when the screen is drawn with a frame time, which no window here is; so the
        // end of that animation is played by hand.
        if (layout.isRefreshing()) {
            try {
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        device.waitIdle();
    }
}
