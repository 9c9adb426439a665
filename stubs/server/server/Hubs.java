// Stand-in for the hubs behind the smart-home REST backend: a command sent to the backend is applied
// to the stored device and the device's new reported state is published on the AWS IoT broker
// stand-in, in the envelope the app parses ({"state":{"reported":…},"metadata":{"reported":…}}).
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Hubs {

    private Hubs() {
    }

    /**
     * Applies commands (device state) and settings to the device, logs an activity and publishes
     * what changed. Either argument may be null.
     */
    static void command(JsonObject device, JsonObject commands, JsonObject settings) {
        JsonObject changedSettings = new JsonObject();
        StringBuilder text = new StringBuilder();
        if (commands != null) {
            if (commands.has("mode")) {
                apply(device, "mode", commands.get("mode"), text);
            }
            for (Map.Entry<String, JsonElement> e : commands.entrySet()) {
                if (!e.getKey().equals("mode")) {
                    apply(device, e.getKey(), e.getValue(), text);
                }
            }
        }
        if (settings != null) {
            for (Map.Entry<String, JsonElement> e : settings.entrySet()) {
                if (e.getKey().equals("monitoring") || e.getKey().equals("alarm_triggered_at")) {
                    apply(device, e.getKey(), e.getValue(), text);
                } else {
                    Backend.obj(device, "settings").add(e.getKey(), e.getValue().deepCopy());
                    changedSettings.add(e.getKey(), e.getValue().deepCopy());
                    text.append(e.getKey()).append(' ').append(e.getValue()).append(' ');
                }
            }
        }
        if (text.length() == 0) {
            return;
        }
        device.addProperty("last_activity", String.valueOf(System.currentTimeMillis() / 1000));
        activity(device, Backend.s(device, "device_name") + ": " + text.toString().trim());
        if ("security".equals(Backend.s(device, "device_type"))) {
            publishHub(Backend.find("hubs", "id", Backend.s(device, "hub_id")));
            return;
        }
        JsonObject reported = new JsonObject();
        if (commands != null && commands.size() > 0) {
            reported.add("status", Backend.obj(device, "status").deepCopy());
        }
        if (changedSettings.size() > 0) {
            reported.add("settings", changedSettings);
        }
        publish(device, reported);
    }

    /**
     * One key of a command or scene target, with the meaning it has for the device's type.
     */
    private static void apply(JsonObject device, String key, JsonElement value, StringBuilder text) {
        String type = Backend.s(device, "device_type");
        JsonObject status = Backend.obj(device, "status");
        String v = value.isJsonPrimitive() ? value.getAsString() : value.toString();
        text.append(key).append(' ').append(v).append(' ');
        if (key.equals("mode") || key.equals("state")) {
            if (type.equals("lock")) {
                JsonObject mode = new JsonObject();
                mode.addProperty("type", v.startsWith("unlock") ? "unlocked" : "locked");
                status.add("mode", mode);
            } else if (type.equals("garage_door")) {
                status.addProperty("state", v.startsWith("open") ? "Opened" : "Closed");
            } else if (type.equals("valve_controller")) {
                status.addProperty("state", v);
            } else {
                status.addProperty("mode", v);
            }
        } else if (key.equals("setpoint")) {
            status.add("cool".equals(Backend.s(status, "mode")) ? "cooling_setpoint" : "heating_setpoint", value);
        } else if (key.equals("monitoring")) {
            Backend.obj(device, "settings").add("monitoring", value);
        } else if (key.equals("alarm_triggered_at")) {
            // false resets the alarm; the hub then reports an empty time
            status.addProperty("alarm_triggered_at", value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() ? "" : v);
        } else {
            status.add(key, value.deepCopy());
            if (key.equals("power") && !type.equals("thermostat")) {
                status.addProperty("mode", Double.parseDouble(v) > 0 ? "on" : "off");
            }
        }
    }

    /**
     * Publishes a device's reported sections on its own topic.
     */
    static void publish(JsonObject device, JsonObject reported) {
        String topic = Backend.s(device, "topic_name");
        reported.addProperty("thing_name", topic);
        Backend.publish(topic, envelope(reported), false);
    }

    /**
     * Publishes the hub's whole reported state (settings with its device list, status, security)
     * on the hub's topic.
     */
    static void publishHub(JsonObject hub) {
        String hubId = Backend.s(hub, "id");
        JsonObject settings = Backend.obj(hub, "settings").deepCopy();
        JsonObject status = Backend.obj(hub, "signal").deepCopy();
        JsonArray devices = new JsonArray();
        for (JsonObject device : Backend.all("devices", "hub_id", hubId)) {
            devices.add(Backend.s(device, "id"));
            if ("security".equals(Backend.s(device, "device_type"))) {
                settings.add("monitoring", Backend.obj(device, "settings").get("monitoring"));
                status.add("alarm_triggered_at", Backend.obj(device, "status").get("alarm_triggered_at"));
            }
        }
        settings.add("devices", devices);
        JsonObject reported = new JsonObject();
        reported.add("settings", settings);
        reported.add("status", status);
        publishHub(hub, reported);
    }

    static void publishHub(JsonObject hub, JsonObject reported) {
        String topic = Backend.s(hub, "topic_name");
        reported.addProperty("thing_name", topic);
        Backend.publish(topic, envelope(reported), false);
    }

    /**
     * Tells each lock of the hub that a lock code changed (the app then reloads its lock codes).
     */
    static void lockCodeChanged(String hubId, JsonObject lockCode) {
        for (JsonObject lock : Backend.all("devices", "hub_id", hubId)) {
            if ("lock".equals(Backend.s(lock, "device_type"))) {
                JsonArray codes = new JsonArray();
                codes.add(Backend.s(lockCode, "id") + "|" + Backend.s(lockCode, "name"));
                JsonObject settings = new JsonObject();
                settings.add("lock_codes", codes);
                JsonObject reported = new JsonObject();
                reported.add("settings", settings);
                // the hub programs the lock after the backend has answered the app
                LATER.schedule(() -> publish(lock, reported), 200, TimeUnit.MILLISECONDS);
            }
        }
    }

    private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "hubs-later");
        t.setDaemon(true);
        return t;
    });

    static void activity(JsonObject device, String text) {
        JsonObject a = new JsonObject();
        a.addProperty("device_id", Backend.s(device, "id"));
        a.addProperty("hub_id", Backend.s(device, "hub_id"));
        a.addProperty("device_name", Backend.s(device, "device_name"));
        a.addProperty("created_at", now());
        a.addProperty("activity_text", text);
        a.addProperty("activity_type", Backend.s(device, "device_type"));
        a.addProperty("thing_name", Backend.s(device, "topic_name"));
        a.addProperty("sub_info_type", "");
        Backend.table("activities").add(a);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date());
    }

    /**
     * state.reported as given; metadata.reported mirrors it with {"timestamp": now} at each leaf.
     */
    private static String envelope(JsonObject reported) {
        JsonObject state = new JsonObject();
        state.add("reported", reported);
        JsonObject metadata = new JsonObject();
        metadata.add("reported", stamps(reported, System.currentTimeMillis() / 1000));
        JsonObject message = new JsonObject();
        message.add("state", state);
        message.add("metadata", metadata);
        return message.toString();
    }

    private static JsonElement stamps(JsonElement element, long seconds) {
        JsonObject o = new JsonObject();
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                o.add(e.getKey(), stamps(e.getValue(), seconds));
            }
        } else {
            o.addProperty("timestamp", seconds);
        }
        return o;
    }
}
