// Stand-in for the smart-home REST backend: the endpoints the app calls (and the
// geocoding call), as a table of method + path pattern -> handler over the store in Backend.
// "{hub}" and "{device}" in a pattern are looked up (404) and checked against the user's homes (403).
package server;

import static server.Backend.all;
import static server.Backend.contains;
import static server.Backend.find;
import static server.Backend.nextId;
import static server.Backend.obj;
import static server.Backend.s;
import static server.Backend.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class Routes {

    private Routes() {
    }

    interface Handler {
        Object handle(Call c);
    }

    static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Thrown to answer at once with a status other than 200. */
    static final class Stop extends RuntimeException {
        final Reply reply;

        Stop(int status, JsonElement body) {
            this.reply = new Reply(status, body);
        }
    }

    /** One request: path variables, query, JSON body, the caller and the looked-up hub/device. */
    static final class Call {
        String path;
        String raw;
        Map<String, String> vars = new HashMap<>();
        Map<String, String> query;
        JsonObject body;
        JsonObject user;
        JsonObject hub;
        JsonObject device;

        String str(String key) {
            return s(body, key);
        }

        boolean bool(String key) {
            JsonElement e = body.get(key);
            return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equalsIgnoreCase(e.getAsString()));
        }

        String role() {
            return s(user, "role");
        }

        String email() {
            return s(user, "email");
        }
    }

    private record Route(String method, String[] parts, boolean open, Handler handler) {
    }

    private static final List<Route> ROUTES = new ArrayList<>();

    private static void open(String method, String pattern, Handler handler) {
        ROUTES.add(new Route(method, pattern.split("/"), true, handler));
    }

    private static void on(String method, String pattern, Handler handler) {
        ROUTES.add(new Route(method, pattern.split("/"), false, handler));
    }

    static {
        // account
        open("POST", "/oauth/token", Routes::logIn);
        open("POST", "/api/agents", Routes::logIn);
        open("POST", "/api/occupants", Routes::register);
        open("POST", "/api/occupants/forgot_password", Routes::forgotPassword);
        open("POST", "/api/agents/forgot_password", Routes::forgotPassword);
        open("POST", "/api/agents/logout", Routes::logOut);
        open("POST", "/api/occupants/logout", Routes::logOut);
        open("POST", "/api/hubs/{id}/logout", Routes::logOut);
        on("POST", "/api/occupants/change_password", Routes::changePassword);
        on("PUT", "/api/notifications/update_code", Routes::updateCode);
        // occupant settings
        on("PUT", "/api/occupants/radius", Routes::radius);
        on("GET", "/api/occupants/get_lock_setting", c -> userFlag(c, "unlock_alert", false));
        on("PUT", "/api/occupants/update_lock_setting", c -> userFlag(c, "unlock_alert", true));
        on("GET", "/api/occupants/get_notify_monitoring", c -> userFlag(c, "notify_monitoring", false));
        on("PUT", "/api/occupants/update_notify_monitoring", c -> userFlag(c, "notify_monitoring", true));
        // notifications
        on("GET", "/api/notifications/notification_status", c -> obj(c.user, "notification_status"));
        on("PUT", "/api/notifications/update_notification_status", Routes::updateNotificationStatus);
        on("GET", "/api/notifications", Routes::notifications);
        on("PUT", "/api/notifications/clear_all_notifications", Routes::clearNotifications);
        // homes
        on("GET", "/api/hubs", Routes::hubs);
        on("POST", "/api/hubs/add_hub", Routes::addHub);
        on("GET", "/api/hubs/{hub}", c -> hubDetail(c.hub));
        on("PUT", "/api/hubs/{hub}", Routes::updateHub);
        on("POST", "/api/hubs/{hub}/update_devices", Routes::updateDevices);
        on("GET", "/api/hubs/{hub}/status", Routes::hubStatus);
        on("GET", "/api/hubs/{hub}/hub_device_details", Routes::hubDeviceDetails);
        on("GET", "/api/hubs/{hub}/get_cognito_credentials", Routes::credentials);
        on("GET", "/api/hubs/{hub}/activities", c -> activities(c, "hub_id", s(c.hub, "id")));
        // lock codes
        on("GET", "/api/hubs/{hub}/lock_codes", Routes::lockCodes);
        on("POST", "/api/hubs/{hub}/lock_codes", Routes::saveLockCode);
        on("GET", "/api/hubs/{hub}/lock_codes/status", Routes::lockCodeStatus);
        on("GET", "/api/hubs/{hub}/lock_codes/{id}", Routes::lockCode);
        on("PUT", "/api/hubs/{hub}/lock_codes/{id}", Routes::saveLockCode);
        on("DELETE", "/api/hubs/{hub}/lock_codes/{id}", Routes::deleteLockCode);
        on("POST", "/api/devices/{device}/lock_codes/{id}/retry", Routes::retryLockCode);
        // invitations
        on("GET", "/api/invitations", Routes::receivedInvitations);
        on("GET", "/api/hubs/{hub}/invitations", Routes::sentInvitations);
        on("POST", "/api/invitations", Routes::invite);
        on("PUT", "/api/invitations/{id}", Routes::updateInvitation);
        // vacation
        on("GET", "/api/hubs/{hub}/vacation", c -> obj(c.hub, "vacation"));
        on("PUT", "/api/hubs/{hub}/vacation", Routes::updateVacation);
        // scenes
        on("GET", "/api/hubs/{hub}/scenes", Routes::scenes);
        on("POST", "/api/hubs/{hub}/scenes", Routes::saveScene);
        on("GET", "/api/hubs/{hub}/scenes/{id}", c -> scene(c));
        on("PUT", "/api/hubs/{hub}/scenes/{id}", Routes::saveScene);
        on("DELETE", "/api/hubs/{hub}/scenes/{id}", Routes::deleteScene);
        on("POST", "/api/hubs/{hub}/scenes/{id}/trigger", Routes::triggerScene);
        // devices
        on("GET", "/api/devices/{device}", c -> c.device);
        on("PUT", "/api/devices/{device}", Routes::updateDevice);
        on("GET", "/api/devices/{device}/activities", c -> activities(c, "device_id", s(c.device, "id")));
        on("GET", "/api/devices/{device}/graph", Routes::graph);
        // device schedules
        on("POST", "/api/devices/{device}/schedules", Routes::saveSchedule);
        on("PUT", "/api/devices/{device}/schedules/active", Routes::scheduleActive);
        on("GET", "/api/devices/{device}/schedules/{id}", c -> schedule(c));
        on("PUT", "/api/devices/{device}/schedules/{id}", Routes::saveSchedule);
        // groups
        on("GET", "/api/devices/{device}/groups", Routes::groups);
        on("GET", "/api/devices/{device}/groups/{id}", Routes::group);
        on("PUT", "/api/devices/{device}/groups/{id}", Routes::updateGroup);
        on("POST", "/api/devices/{device}/groups/{id}/group_on_off", Routes::groupOnOff);
        // X1: the geocoding call of GeoCoderService
        open("GET", "/maps/api/geocode/json", Routes::geocode);
    }

    static Reply dispatch(String method, String path, Map<String, String> query, String body, String authorization) {
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String[] parts = path.split("/");
        for (Route route : ROUTES) {
            Call c = match(route, method, parts);
            if (c == null) {
                continue;
            }
            c.path = path;
            c.query = query;
            c.raw = body;
            c.body = parseBody(body);
            c.user = Backend.userForToken(authorization);
            c.vars.put("authorization", authorization);
            try {
                if (!route.open && c.user == null) {
                    return new Reply(401, error("invalid_token", "The access token is invalid or has expired", "token_invalid"));
                }
                if (c.vars.containsKey("device")) {
                    c.device = found(find("devices", "id", c.vars.get("device")), "Device not found");
                    c.hub = reachable(c.user, s(c.device, "hub_id"));
                }
                if (c.vars.containsKey("hub")) {
                    c.hub = reachable(c.user, c.vars.get("hub"));
                }
                Object result = route.handler.handle(c);
                return result instanceof Reply ? (Reply) result : new Reply(200, (JsonElement) result);
            } catch (Stop stop) {
                return stop.reply;
            }
        }
        return new Reply(404, status(false, "Not found"));
    }

    private static Call match(Route route, String method, String[] parts) {
        if (!route.method.equals(method) || route.parts.length != parts.length) {
            return null;
        }
        Call c = new Call();
        for (int i = 0; i < parts.length; i++) {
            String p = route.parts[i];
            if (p.startsWith("{")) {
                c.vars.put(p.substring(1, p.length() - 1), parts[i]);
            } else if (!p.equals(parts[i])) {
                return null;
            }
        }
        return c;
    }

    /** JSON object bodies (lenient: the app builds some by hand); a form-encoded body is read too. */
    private static JsonObject parseBody(String body) {
        String text = body.trim();
        if (text.startsWith("{")) {
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (Exception ignored) {
                // read as a form below
            }
        }
        JsonObject o = new JsonObject();
        Backend.form(text).forEach(o::addProperty);
        return o;
    }

    // ---- replies ----

    static JsonObject status(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok(String message) {
        return status(true, message);
    }

    /** A validation failure: 422 with success false. */
    static Reply fail(String message) {
        return new Reply(422, status(false, message));
    }

    private static JsonObject error(String error, String description, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        o.addProperty("error_type", type);
        return o;
    }

    private static <T> T found(T row, String message) {
        if (row == null) {
            throw new Stop(404, status(false, message));
        }
        return row;
    }

    /** The hub, if the user may reach it; 404 when there is no such hub, 403 when it is not the user's. */
    private static JsonObject reachable(JsonObject user, String hubId) {
        JsonObject hub = found(find("hubs", "id", hubId), "Hub not found");
        if (user == null || !contains(user.getAsJsonArray("hubs"), hubId)) {
            throw new Stop(403, status(false, "Hub access denied"));
        }
        return hub;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** Copies src into target; objects are merged key by key, anything else replaced. */
    private static void merge(JsonObject target, JsonObject src) {
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            if (e.getValue().isJsonObject() && target.has(e.getKey()) && target.get(e.getKey()).isJsonObject()) {
                merge(target.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject());
            } else {
                target.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    // ---- account ----

    /** Password grant (and refresh_token grant); agents at /api/agents, all others at /oauth/token. */
    private static Object logIn(Call c) {
        JsonObject user;
        if ("refresh_token".equals(c.str("grant_type"))) {
            user = Backend.user(Backend.refreshUser(c.str("refresh_token")));
            if (user == null) {
                return new Reply(422, error("invalid_grant", "The refresh token is invalid", "token_invalid"));
            }
            return Backend.issueToken(user);
        }
        user = Backend.user(c.str("username"));
        if (user == null) {
            return new Reply(422, error("invalid_grant", "Invalid email or password", "user_invalid"));
        }
        if (!s(user, "password").equals(c.str("password"))) {
            return new Reply(422, error("invalid_grant", "Invalid email or password", "password_invalid"));
        }
        boolean agentUrl = c.path.equals("/api/agents");
        if (agentUrl != "agent".equals(s(user, "role"))) {
            return new Reply(422, error("invalid_grant", agentUrl ? "This account is not an agent account" : "Please log in as an agent", "user_type_invalid"));
        }
        return Backend.issueToken(user);
    }

    private static Object register(Call c) {
        String email = c.str("email");
        if (blank(c.str("name"))) {
            return fail("Name can't be blank");
        }
        if (blank(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Email is invalid");
        }
        if (Backend.user(email) != null) {
            return fail("Email has already been taken");
        }
        if (c.str("password") == null || c.str("password").length() < 8) {
            return fail("Password is too short (minimum is 8 characters)");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", "u-" + (table("users").size() + 1));
        user.addProperty("email", email);
        user.addProperty("password", c.str("password"));
        user.addProperty("name", c.str("name"));
        user.addProperty("phone_number", c.str("phone_number"));
        user.addProperty("role", "occupant");
        user.add("hubs", new JsonArray());
        table("users").add(user);
        return ok("Registration successful. Please log in");
    }

    private static Object forgotPassword(Call c) {
        JsonObject user = Backend.user(c.str("email"));
        if (user == null || c.path.startsWith("/api/agents") != "agent".equals(s(user, "role"))) {
            return fail("Email not found");
        }
        return ok("Password reset instructions have been sent to " + s(user, "email"));
    }

    private static Object changePassword(Call c) {
        String password = c.str("new_password");
        if (password == null || password.length() < 8) {
            return fail("Password is too short (minimum is 8 characters)");
        }
        if (!password.equals(c.str("new_password_confirmation"))) {
            return fail("Password confirmation doesn't match Password");
        }
        c.user.addProperty("password", password);
        return ok("Password changed successfully");
    }

    /** Keeps the push registration id ({"device_id"}); answers the drawer's data. */
    private static Object updateCode(Call c) {
        c.user.addProperty("device_id", c.str("device_id"));
        JsonObject o = ok("Device updated");
        o.addProperty("invitation_count", pendingInvitations(c.email()).size());
        o.addProperty("company_name", s(c.user, "company_name"));
        JsonObject config = obj(Backend.db, "config");
        for (String key : new String[]{"url", "min_app_version"}) {
            if (config.has(key)) {
                o.add(key, config.get(key));
            }
        }
        // An account can be held to a newer app than the configured one (seed: outdated@example.com).
        if (c.user.has("min_app_version")) {
            o.add("min_app_version", c.user.get("min_app_version"));
        }
        return o;
    }

    /** The token ends; the push registration id is dropped. */
    private static Object logOut(Call c) {
        if (c.user != null) {
            c.user.remove("device_id");
        }
        Backend.revoke(c.vars.get("authorization"));
        return ok("Logged out successfully");
    }

    private static Object radius(Call c) {
        reachable(c.user, c.str("hub_id"));
        obj(c.user, "radius").addProperty(c.str("hub_id"), c.bool("radius"));
        return ok("Radius updated");
    }

    /** One boolean of the user, read or written. */
    private static Object userFlag(Call c, String key, boolean write) {
        if (write) {
            c.user.addProperty(key, c.bool(key));
        }
        JsonObject o = ok(write ? "Setting updated" : "");
        o.addProperty(key, c.user.has(key) && c.user.get(key).getAsBoolean());
        return o;
    }

    // ---- notifications ----

    private static Object updateNotificationStatus(Call c) {
        merge(obj(c.user, "notification_status"), c.body);
        return ok("Notification preference updated");
    }

    /** 10 a page, newest first; a page past the end is empty. */
    private static Object notifications(Call c) {
        List<JsonObject> mine = all("notifications", "user", c.email());
        Collections.reverse(mine);
        int page = Math.max(1, number(c.query.get("page"), 1));
        int from = Math.min((page - 1) * 10, mine.size());
        return with("notifications", array(mine.subList(from, Math.min(from + 10, mine.size()))));
    }

    private static Object clearNotifications(Call c) {
        for (JsonObject n : all("notifications", "user", c.email())) {
            n.addProperty("is_read", true);
        }
        return ok("All notifications cleared");
    }

    // ---- homes ----

    private static Object hubs(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement id : c.user.getAsJsonArray("hubs")) {
            JsonObject hub = find("hubs", "id", id.getAsString());
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> e : hub.entrySet()) {
                if (e.getValue().isJsonPrimitive() && !e.getKey().equals("token")) {
                    item.add(e.getKey(), e.getValue());
                }
            }
            item.addProperty("user_type", "vacation_rental_guest".equals(c.role()) ? "guest" : "occupant");
            list.add(item);
        }
        return with("hubs", list);
    }

    /** A hub's details: status is the hub's signal object here, not its online text. */
    private static JsonObject hubDetail(JsonObject hub) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : hub.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !e.getKey().equals("token") && !e.getKey().equals("status")) {
                o.add(e.getKey(), e.getValue());
            }
        }
        o.add("settings", obj(hub, "settings"));
        o.add("status", obj(hub, "signal"));
        o.add("vacation_status", obj(hub, "vacation").get("vacation_status"));
        return o;
    }

    /** How long the hub's Wi-Fi scan takes. */
    static final long WIFI_SCAN_MS = 500;

    /** Profile changes, or {"commands":{"mode":"list_wifi"}} which the hub answers over MQTT. */
    private static Object updateHub(Call c) {
        JsonObject commands = c.body.getAsJsonObject("commands");
        if (commands != null && "list_wifi".equals(s(commands, "mode"))) {
            // the hub answers when its scan is done, a moment after the command
            JsonObject reported = with("notification", with("wifi_ssids", c.hub.get("wifi_ssids").deepCopy()));
            JsonObject hub = c.hub;
            Thread scan = new Thread(() -> {
                try {
                    Thread.sleep(WIFI_SCAN_MS);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (Backend.LOCK) {
                    Hubs.publishHub(hub, reported);
                }
            }, "hub-wifi-scan");
            scan.setDaemon(true);
            scan.start();
            return ok("Wi-Fi scan started");
        }
        merge(c.hub, c.body);
        Hubs.publishHub(c.hub);
        return ok("Home updated successfully");
    }

    /** Agents rename devices, the others set their own labels. */
    private static Object updateDevices(Call c) {
        JsonObject names = c.body.getAsJsonObject("devices");
        if (names == null) {
            return fail("No devices given");
        }
        String key = "agent".equals(c.role()) ? "device_name" : "occupant_setting";
        for (Map.Entry<String, JsonElement> e : names.entrySet()) {
            JsonObject device = find("devices", "id", e.getKey());
            if (device != null && s(c.hub, "id").equals(s(device, "hub_id"))) {
                device.add(key, e.getValue());
            }
        }
        return ok("Devices updated successfully");
    }

    private static Object addHub(Call c) {
        JsonObject hub = find("hubs", "token", c.str("token"));
        if (hub == null) {
            return fail("Invalid token");
        }
        JsonArray mine = c.user.getAsJsonArray("hubs");
        if (contains(mine, s(hub, "id"))) {
            return fail("Home is already added");
        }
        mine.add(s(hub, "id"));
        return ok("Home added successfully");
    }

    private static Object hubStatus(Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("active", "online".equalsIgnoreCase(s(c.hub, "status")));
        return o;
    }

    private static Object hubDeviceDetails(Call c) {
        String hubId = s(c.hub, "id");
        JsonObject hub = hubDetail(c.hub);
        hub.addProperty("lock_code_count", all("lock_codes", "hub_id", hubId).size());
        JsonObject devices = new JsonObject();
        for (JsonObject device : all("devices", "hub_id", hubId)) {
            String type = s(device, "device_type");
            if (!devices.has(type)) {
                devices.add(type, new JsonArray());
            }
            devices.getAsJsonArray(type).add(device);
        }
        JsonObject o = new JsonObject();
        o.add("hub", hub);
        o.add("scenes", sceneList(hubId));
        o.add("devices", devices);
        return o;
    }

    /** The "AWS IoT" endpoint is the broker stand-in, host:port over plain TCP. */
    private static Object credentials(Call c) {
        String endpoint = Backend.HOST + ":" + Backend.mqttPort;
        JsonObject o = new JsonObject();
        o.addProperty("token", UUID.randomUUID().toString());
        o.addProperty("identity_id", "us-east-1:" + UUID.nameUUIDFromBytes(c.email().getBytes()));
        o.addProperty("identity_pool_id", "us-east-1:pool");
        o.addProperty("aws_endpoint", endpoint);
        o.addProperty("customer_specific_endpoint", endpoint);
        o.addProperty("region", "us-east-1");
        o.addProperty("account_id", "000000000000");
        o.addProperty("provider_name", "smarthome");
        return o;
    }

    /** 10 a page, newest first; "next_page" is the next page number or "no_records". */
    private static Object activities(Call c, String key, String id) {
        List<JsonObject> rows = all("activities", key, id);
        Collections.reverse(rows);
        int page = Math.max(1, number(c.query.get("page"), 1));
        int from = Math.min((page - 1) * 10, rows.size());
        int to = Math.min(from + 10, rows.size());
        JsonObject o = with("activites", array(rows.subList(from, to)));
        o.addProperty("next_page", to < rows.size() ? String.valueOf(page + 1) : "no_records");
        o.addProperty("per_page", 10);
        return o;
    }

    // ---- devices ----

    /** The hub applies commands/settings and publishes the device's new state. */
    private static Object updateDevice(Call c) {
        JsonObject commands = c.body.getAsJsonObject("commands");
        JsonObject settings = c.body.getAsJsonObject("settings");
        if (commands == null && settings == null) {
            return fail("Invalid request parameter");
        }
        Hubs.command(c.device, commands, settings);
        return ok("Command sent to " + s(c.device, "device_name"));
    }

    /** The device's activities as lock events or thermostat temperatures. */
    private static Object graph(Call c) {
        JsonObject graph = new JsonObject();
        JsonArray points = new JsonArray();
        List<JsonObject> logs = all("activities", "device_id", s(c.device, "id"));
        for (JsonObject a : logs) {
            String created = s(a, "created_at");
            JsonObject point = new JsonObject();
            point.addProperty("time", created.length() >= 16 ? created.substring(11, 16) : "00:00");
            if ("lock".equals(s(c.device, "device_type"))) {
                point.addProperty("status", s(a, "activity_text"));
            } else {
                point.add("temperature", obj(c.device, "status").get("room_temp"));
            }
            points.add(point);
        }
        if ("lock".equals(s(c.device, "device_type"))) {
            graph.addProperty("type", "lock");
            graph.add("datapoints", points);
        } else {
            graph.addProperty("type", "thermostat");
            graph.add("room_temperature", with("datapoints", points));
            graph.add("setpoint", with("datapoints", new JsonArray()));
        }
        JsonObject o = with("graph", graph);
        o.add("logs", array(logs));
        return o;
    }

    // ---- device schedules ----

    private static JsonObject schedule(Call c) {
        JsonObject schedule = found(find("schedules", "id", c.vars.get("id")), "Schedule not found");
        if (!s(schedule, "device_id").equals(s(c.device, "id"))) {
            throw new Stop(404, status(false, "Schedule not found"));
        }
        return schedule;
    }

    /** POST or PUT: the device's current schedule becomes this one. */
    private static Object saveSchedule(Call c) {
        if (blank(c.str("schedule_name"))) {
            return fail("Schedule name can't be blank");
        }
        JsonArray details = c.body.getAsJsonArray("schedule_details_info");
        for (JsonElement e : details == null ? new JsonArray() : details) {
            JsonObject slot = e.getAsJsonObject();
            if (slot.has("d")) {
                slot.addProperty("d", number(s(slot, "d"), 0));
            }
        }
        JsonObject schedule;
        if (c.vars.containsKey("id")) {
            schedule = schedule(c);
        } else {
            schedule = new JsonObject();
            schedule.addProperty("id", nextId("schedules"));
            schedule.addProperty("device_id", s(c.device, "id"));
            schedule.addProperty("active", true);
            table("schedules").add(schedule);
        }
        schedule.addProperty("schedule_name", c.str("schedule_name"));
        schedule.add("schedule_details_info", details == null ? new JsonArray() : details);
        scheduleChanged(c.device, schedule);
        JsonObject o = ok("Schedule saved successfully");
        o.addProperty("id", s(schedule, "id"));
        return o;
    }

    /** Switches the device's current schedule on or off. */
    private static Object scheduleActive(Call c) {
        String current = s(obj(c.device, "settings"), "schedule");
        JsonObject schedule = current == null ? null : find("schedules", "id", current.split("\\|")[0]);
        if (schedule == null) {
            return fail("The device has no schedule");
        }
        schedule.addProperty("active", "on".equalsIgnoreCase(c.str("active")));
        scheduleChanged(c.device, schedule);
        return ok("Schedule " + ("on".equalsIgnoreCase(c.str("active")) ? "activated" : "deactivated"));
    }

    private static void scheduleChanged(JsonObject device, JsonObject schedule) {
        JsonObject settings = new JsonObject();
        settings.addProperty("schedule", s(schedule, "id") + "|" + s(schedule, "schedule_name"));
        Hubs.command(device, null, settings);
    }

    // ---- lock codes ----

    private static Object lockCodes(Call c) {
        return with("lock_codes", array(all("lock_codes", "hub_id", s(c.hub, "id"))));
    }

    /** Lock code id -> lock id -> status. */
    private static Object lockCodeStatus(Call c) {
        JsonObject o = new JsonObject();
        for (JsonObject code : all("lock_codes", "hub_id", s(c.hub, "id"))) {
            o.add(s(code, "id"), obj(code, "device_status"));
        }
        return o;
    }

    private static JsonObject lockCode(Call c) {
        JsonObject code = found(find("lock_codes", "id", c.vars.get("id")), "Lock code not found");
        if (!s(c.hub, "id").equals(s(code, "hub_id"))) {
            throw new Stop(404, status(false, "Lock code not found"));
        }
        return code;
    }

    /** POST or PUT: the hub sets the code on each of its locks. */
    private static Object saveLockCode(Call c) {
        String hubId = s(c.hub, "id");
        if (blank(c.str("name"))) {
            return fail("Name can't be blank");
        }
        if (blank(c.str("security_code"))) {
            return fail("Security code can't be blank");
        }
        if (!c.str("security_code").matches("\\d{4,8}")) {
            return fail("Security code must be 4 to 8 digits");
        }
        JsonObject code = c.vars.containsKey("id") ? lockCode(c) : null;
        for (JsonObject other : all("lock_codes", "hub_id", hubId)) {
            if (other != code && c.str("security_code").equals(s(other, "security_code"))) {
                return fail("Security code has already been taken");
            }
        }
        if (code == null) {
            List<JsonObject> codes = all("lock_codes", "hub_id", hubId);
            if (codes.size() >= c.hub.get("allowed_hub_codes").getAsInt()) {
                return fail("All lock codes of this home are in use");
            }
            code = new JsonObject();
            code.addProperty("id", nextId("lock_codes"));
            code.addProperty("hub_id", hubId);
            code.addProperty("slot", codes.size() + 1);
            table("lock_codes").add(code);
        }
        code.remove("schedule_details_info");
        code.remove("from_time");
        code.remove("to_time");
        merge(code, c.body);
        code.addProperty("status", "Set");
        JsonObject states = new JsonObject();
        for (JsonObject lock : all("devices", "hub_id", hubId)) {
            if ("lock".equals(s(lock, "device_type"))) {
                states.addProperty(s(lock, "id"), "Set");
            }
        }
        code.add("device_status", states);
        Hubs.lockCodeChanged(hubId, code);
        JsonObject o = ok("Lock code saved successfully");
        o.addProperty("id", s(code, "id"));
        return o;
    }

    private static Object deleteLockCode(Call c) {
        JsonObject code = lockCode(c);
        Backend.remove("lock_codes", code);
        Hubs.lockCodeChanged(s(c.hub, "id"), code);
        return ok("Lock code deleted successfully");
    }

    /** The hub sets the code on that lock again. */
    private static Object retryLockCode(Call c) {
        JsonObject code = found(find("lock_codes", "id", c.vars.get("id")), "Lock code not found");
        obj(code, "device_status").addProperty(s(c.device, "id"), "Set");
        JsonObject codes = new JsonObject();
        codes.addProperty(s(code, "id"), "Set");
        Hubs.publish(c.device, with("status", with("codes", codes)));
        JsonObject o = ok("Lock code sent to " + s(c.device, "device_name"));
        o.addProperty("status", "Set");
        return o;
    }

    // ---- invitations ----

    private static List<JsonObject> pendingInvitations(String email) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject i : all("invitations", "email", email)) {
            if ("Pending".equals(s(i, "invitation_status"))) {
                list.add(i);
            }
        }
        return list;
    }

    private static JsonObject invitationItem(JsonObject invitation) {
        JsonObject hub = find("hubs", "id", s(invitation, "hub_id"));
        JsonObject o = invitation.deepCopy();
        o.addProperty("id", invitation.get("id").getAsInt());
        o.addProperty("hub_name", s(hub, "home_name"));
        o.addProperty("hub_address", s(hub, "address") + ", " + s(hub, "city"));
        return o;
    }

    private static Object receivedInvitations(Call c) {
        JsonArray list = new JsonArray();
        pendingInvitations(c.email()).forEach(i -> list.add(invitationItem(i)));
        return with("invitations", list);
    }

    private static Object sentInvitations(Call c) {
        JsonArray list = new JsonArray();
        all("invitations", "hub_id", s(c.hub, "id")).forEach(i -> list.add(invitationItem(i)));
        return with("invitations", list);
    }

    private static Object invite(Call c) {
        reachable(c.user, c.str("hub_id"));
        String email = c.str("email");
        if (blank(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Email is invalid");
        }
        JsonObject invitation = new JsonObject();
        invitation.addProperty("id", Integer.parseInt(nextId("invitations")));
        for (String key : new String[]{"hub_id", "email", "invitation_type", "from_date", "to_date"}) {
            invitation.addProperty(key, c.str(key));
        }
        invitation.addProperty("invitation_status", "Pending");
        invitation.addProperty("added_by", c.email());
        invitation.addProperty("added_by_occupant_name", s(c.user, "name"));
        table("invitations").add(invitation);
        return ok("Invitation sent to " + email);
    }

    /** The invitee accepts or denies; a member of the home revokes. */
    private static Object updateInvitation(Call c) {
        JsonObject invitation = found(find("invitations", "id", c.vars.get("id")), "Invitation not found");
        String hubId = s(invitation, "hub_id");
        boolean invitee = c.email().equalsIgnoreCase(s(invitation, "email"));
        if (!invitee) {
            reachable(c.user, hubId);
        }
        String status = c.str("invitation_status") != null ? c.str("invitation_status") : c.raw.trim();
        JsonObject guest = Backend.user(s(invitation, "email"));
        if (guest != null) {
            JsonArray hubs = guest.getAsJsonArray("hubs");
            if ("Accepted".equalsIgnoreCase(status) && !contains(hubs, hubId)) {
                hubs.add(hubId);
            } else if ("Revoked".equalsIgnoreCase(status) && "Accepted".equalsIgnoreCase(s(invitation, "invitation_status"))) {
                hubs.remove(new JsonPrimitive(hubId));
            }
        }
        invitation.addProperty("invitation_status", status);
        JsonObject o = ok("Invitation " + status.toLowerCase());
        o.addProperty("status", status);
        return o;
    }

    // ---- vacation ----

    private static Object updateVacation(Call c) {
        merge(obj(c.hub, "vacation"), c.body);
        return ok("Vacation details updated");
    }

    // ---- scenes ----

    private static final List<String> ICONS = Arrays.asList("comming_home", "conference", "energy_saving",
            "leaving_home", "lock", "music", "night", "night2", "rain", "snow", "study", "sunrise", "sunset",
            "surveillance", "theater", "tv", "ultra_energy", "unlock");

    private static JsonArray sceneList(String hubId) {
        JsonArray list = new JsonArray();
        for (JsonObject scene : all("scenes", "hub_id", hubId)) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "name", "icon_name"}) {
                item.add(key, scene.get(key));
            }
            list.add(item);
        }
        return list;
    }

    private static JsonObject scene(Call c) {
        JsonObject scene = found(find("scenes", "id", c.vars.get("id")), "Scene not found");
        if (!s(c.hub, "id").equals(s(scene, "hub_id"))) {
            throw new Stop(404, status(false, "Scene not found"));
        }
        return scene;
    }

    private static Object scenes(Call c) {
        return with("scenes", sceneList(s(c.hub, "id")));
    }

    /** POST creates a scene, PUT changes one. */
    private static Object saveScene(Call c) {
        if (blank(c.str("name"))) {
            return fail("Scene name can't be blank");
        }
        if (!ICONS.contains(c.str("icon_name"))) {
            return fail("Icon is not valid");
        }
        JsonObject scene;
        if (c.vars.containsKey("id")) {
            scene = scene(c);
        } else {
            scene = new JsonObject();
            scene.addProperty("id", nextId("scenes"));
            scene.addProperty("hub_id", s(c.hub, "id"));
            table("scenes").add(scene);
        }
        scene.addProperty("name", c.str("name"));
        scene.addProperty("icon_name", c.str("icon_name"));
        JsonObject devices = c.body.getAsJsonObject("device_list");
        scene.add("device_list", devices == null ? new JsonObject() : devices);
        JsonObject o = ok("Scene saved successfully");
        o.addProperty("id", s(scene, "id"));
        return o;
    }

    private static Object deleteScene(Call c) {
        Backend.remove("scenes", scene(c));
        return ok("Scene deleted successfully");
    }

    /** Each device of the scene gets its target state as a command. */
    private static Object triggerScene(Call c) {
        JsonObject scene = scene(c);
        for (Map.Entry<String, JsonElement> e : obj(scene, "device_list").entrySet()) {
            JsonObject device = find("devices", "id", e.getKey());
            if (device != null && s(c.hub, "id").equals(s(device, "hub_id")) && e.getValue().isJsonObject()) {
                Hubs.command(device, e.getValue().getAsJsonObject(), null);
            }
        }
        return ok(s(scene, "name") + " applied");
    }

    // ---- groups ----

    private static JsonObject groupOf(Call c) {
        JsonObject group = found(find("groups", "group_id", c.vars.get("id")), "Group not found");
        if (!s(c.device, "id").equals(s(group, "device_id"))) {
            throw new Stop(404, status(false, "Group not found"));
        }
        return group;
    }

    private static Object groups(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject group : all("groups", "device_id", s(c.device, "id"))) {
            JsonObject item = new JsonObject();
            item.add("name", group.get("name"));
            item.add("group_id", group.get("group_id"));
            item.add("max", group.get("max"));
            item.addProperty("current", group.getAsJsonArray("devices").size());
            list.add(item);
        }
        return with("groups", list);
    }

    /** Members, and the hub's switches, dimmers and bulbs (members too: the app checks their boxes). */
    private static Object group(Call c) {
        JsonObject group = groupOf(c);
        JsonArray members = group.getAsJsonArray("devices");
        JsonArray available = new JsonArray();
        for (JsonObject device : all("devices", "hub_id", s(c.hub, "id"))) {
            String type = s(device, "device_type");
            if (type.equals("switch") || type.equals("dimmable_switch") || type.equals("lightbulb")) {
                available.add(s(device, "id"));
            }
        }
        JsonObject o = new JsonObject();
        o.add("group_name", group.get("name"));
        o.add("group_devices", members);
        o.add("available_devices", available);
        return o;
    }

    private static Object updateGroup(Call c) {
        JsonObject group = groupOf(c);
        JsonArray devices = c.body.getAsJsonArray("device_list");
        if (devices == null) {
            return fail("No devices given");
        }
        if (devices.size() > group.get("max").getAsInt()) {
            return fail("A group holds at most " + group.get("max").getAsInt() + " devices");
        }
        group.add("devices", devices);
        return ok("Group updated successfully");
    }

    /** Every member is switched. */
    private static Object groupOnOff(Call c) {
        JsonObject group = groupOf(c);
        for (JsonElement id : group.getAsJsonArray("devices")) {
            JsonObject device = find("devices", "id", id.getAsString());
            if (device != null) {
                Hubs.command(device, with("mode", c.body.get("mode")), null);
            }
        }
        return ok(s(group, "name") + " turned " + c.str("mode"));
    }

    // ---- X1 geocoding ----

    /**
     * The geocoding reply shape: status and results[].formatted_address/place_id/address_components/
     * geometry.location; "address" finds places by name or zipcode, "latlng" the nearest place
     * (within half a degree).
     */
    private static Object geocode(Call c) {
        // The request's key parameter is never read, so a call with any key or none gets results,
        // while Google's Geocoding API needs a valid key and otherwise answers REQUEST_DENIED. An
        // address matches when it contains one of a place's "keys", or one of those keys contains
        // it. Google instead parses the whole address.
        String address = c.query.getOrDefault("address", "").trim().toLowerCase();
        String[] latlng = c.query.getOrDefault("latlng", "").split(",");
        JsonObject nearest = null;
        double best = 0.5;
        JsonArray results = new JsonArray();
        for (JsonElement e : table("places")) {
            JsonObject place = e.getAsJsonObject();
            boolean hit = false;
            for (JsonElement key : place.getAsJsonArray("keys")) {
                hit |= !address.isEmpty() && (address.contains(key.getAsString()) || key.getAsString().contains(address));
            }
            // For a latlng query, Google's reverse geocoding returns several results, from street
            // address up to country, with no distance cutoff. Here at most one place is added: the
            // one nearest by plain lat/lng distance, and only if it lies under 0.5 degrees away. A
            // point farther than that from every stored place therefore gives ZERO_RESULTS.
            if (latlng.length == 2) {
                double d = Math.hypot(place.get("lat").getAsDouble() - Double.parseDouble(latlng[0].trim()),
                        place.get("lng").getAsDouble() - Double.parseDouble(latlng[1].trim()));
                if (d < best) {
                    best = d;
                    nearest = place;
                }
            }
            if (hit) {
                results.add(geocodeResult(place));
            }
        }
        if (nearest != null) {
            results.add(geocodeResult(nearest));
        }
        JsonObject o = with("results", results);
        // When neither address nor latlng is given, Google answers INVALID_REQUEST. Here that case
        // simply matches nothing and reports ZERO_RESULTS.
        o.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        return o;
    }

    private static JsonObject geocodeResult(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = with("location", location);
        // This is always APPROXIMATE, while Google sets ROOFTOP, RANGE_INTERPOLATED,
        // GEOMETRIC_CENTER or APPROXIMATE according to how precise the match is. Google's geometry
        // also carries a viewport, and each Google result has a top-level types array. Neither is
        // built here.
        geometry.addProperty("location_type", "APPROXIMATE");
        JsonArray components = new JsonArray();
        String[][] parts = {{"city", "locality"}, {"state", "administrative_area_level_1"}, {"zipcode", "postal_code"}};
        for (String[] part : parts) {
            if (place.has(part[0])) {
                JsonObject component = new JsonObject();
                component.add("long_name", place.get(part[0]));
                // Only city, state and zipcode components are built, and short_name just repeats
                // long_name. Google returns more component kinds and often abbreviates short_name,
                // for example giving a US state's two-letter code there under the full name.
                component.add("short_name", place.get(part[0]));
                JsonArray types = new JsonArray();
                types.add(part[1]);
                component.add("types", types);
                components.add(component);
            }
        }
        JsonObject result = new JsonObject();
        result.add("formatted_address", place.get("formatted_address"));
        result.add("place_id", place.get("place_id"));
        result.add("address_components", components);
        result.add("geometry", geometry);
        return result;
    }
}
