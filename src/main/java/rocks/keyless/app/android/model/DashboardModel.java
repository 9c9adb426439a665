/*
 * Turns the server's JSON about a hub and its devices into device objects, and sends device
 * commands. getHubDeviceDetails fetches one hub payload and refreshes the hub's details, lock code
 * count and scenes. It then walks every known device type, finds that type's array under
 * "devices", and builds each Device from its basic fields. Each device's status and settings are
 * filled by parseJsonForDeviceDetails, which hands off to a per-type parser chosen by device type.
 * getDeviceDetails and getDeviceDetailsById do the same for a single device through a separate
 * details call. Most failures are printed and swallowed, so callers see a null device, a partly
 * filled device, or an APIResponse without a status.
 */
package rocks.keyless.app.android.model;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Inflector;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.ContactSensor;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.DimmableSwitch;
import rocks.keyless.app.android.mqtt.iot.GarageDoor;
import rocks.keyless.app.android.mqtt.iot.Group;
import rocks.keyless.app.android.mqtt.iot.GroupController;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.LightBulb;
import rocks.keyless.app.android.mqtt.iot.MotionSensor;
import rocks.keyless.app.android.mqtt.iot.Security;
import rocks.keyless.app.android.mqtt.iot.SmokeAlarm;
import rocks.keyless.app.android.mqtt.iot.Switch;
import rocks.keyless.app.android.mqtt.iot.Thermostat;

/**
 * Every server call here goes through networkCallingMethods, which is not declared in this class
 * and so comes from BaseModel or above.
 */
public class DashboardModel extends BaseModel {

    /**
     * Lists the types that getHubDeviceDetails skips when loading a hub; LIGHTBULB and REPEATER
     * still have branches in parseJsonForDeviceDetails, which the single-device methods can reach.
     */
    private boolean isDeviceExcluded(DeviceType deviceType){
       return deviceType == DeviceType.UNKNOWN || deviceType == DeviceType.LIGHTBULB || deviceType == DeviceType.REPEATER;
    }

    // Looks the device array up under its type name, falling back to the plural form.
    private static JSONArray getDeviceJsonArray(JSONObject jsonObject, String deviceType){
        JSONArray jsonArray = Utility.getParsedJsonArray(jsonObject,deviceType);
        // The plural key is tried only when the first lookup yields null; an empty array found
        // under the singular key is kept, and the plural key is never read.
        if (jsonArray == null){
            Inflector inflector = new Inflector();
            String key = inflector.pluralize(deviceType);
            jsonArray = Utility.getParsedJsonArray(jsonObject,key);
        }
        return  jsonArray;
    }

    /**
     * Builds a bare device from id, name and type, then sets topic and occupant setting; status
     * and settings are left to parseJsonForDeviceDetails. Returns null for null input, when
     * createDevice returns null, or when an exception is thrown before the device exists.
     */
    private static Device parseJsonForDevice(JSONObject jsonObjectResponse) {
        Device device = null;
        if (jsonObjectResponse != null) {
           try {
                String id = Utility.getParsedJsonString(jsonObjectResponse, "id");
                String device_name = Utility.getParsedJsonString(jsonObjectResponse, "device_name");
                String occupant_setting = Utility.getParsedJsonString(jsonObjectResponse, "occupant_setting");
                String device_type = Utility.getParsedJsonString(jsonObjectResponse, "device_type");
                String topic_name = Utility.getParsedJsonString(jsonObjectResponse, "topic_name");
                 device = Device.createDevice(id, device_name, device_type);
                if (device != null) {
                    device.setTopic(topic_name);
                    device.setOccupantSetting(occupant_setting);
                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }

        }
        return device;
    }

    /**
     * Refreshes an existing device in place from a fresh details response. A network or JSON
     * failure is printed and leaves the device as it was. A failure inside a per-type parser
     * leaves it partly updated.
     */
    public void getDeviceDetails(Device dv){
        if (dv != null) {

            try {
                String data = networkCallingMethods.deviceDetails(dv.getId());
                parseJsonForDeviceDetails(dv, new JSONObject(data));

            }catch (Exception ex){
                Utility.printStackTrace(ex);
            }

        }
    }

    /**
     * Builds a new device from the details response, using the given id rather than any id in the
     * payload, and then fills its status and settings.
     */
    public Device getDeviceDetailsById(String deviceId) {
        Device device = null;
        if (deviceId != null) {

            try {
                String data = networkCallingMethods.deviceDetails(deviceId);
                JSONObject jsonObject = new JSONObject(data);
                String device_name = Utility.getParsedJsonString(jsonObject, "device_name");
                String device_type = Utility.getParsedJsonString(jsonObject, "device_type");
                String occupant_setting = Utility.getParsedJsonString(jsonObject, "occupant_setting");
                String topic_name = Utility.getParsedJsonString(jsonObject, "topic_name");
                device = Device.createDevice(deviceId, device_name, device_type);
                if (device != null) {
                    device.setTopic(topic_name);
                    device.setOccupantSetting(occupant_setting);

                }

                // When createDevice returned null, this call throws inside its own try block and
                // prints the exception, so the method still returns null.
                parseJsonForDeviceDetails(device, jsonObject);

            } catch (Exception ex) {
                Utility.printStackTrace(ex);
            }

        }
        return device;
    }

    /**
     * Name and occupant setting are only overwritten when present, so a sparse payload keeps
     * earlier values. Battery, signal and last activity are written whatever the getters return
     * for them. The loading flag is set only when every step, including the per-type parser,
     * finishes without an exception.
     */
    private void parseJsonForDeviceDetails(Device device,  JSONObject objData){
        if (objData != null) {
            try {
                String device_name = Utility.getParsedJsonString(objData, "device_name");
                String occupant_setting = Utility.getParsedJsonString(objData, "occupant_setting");
                if (device_name != null) {
                    device.setName(device_name);
                }

                if (occupant_setting != null) {
                    device.setOccupantSetting(occupant_setting);
                }

                JSONObject objStatus = Utility.getParsedJsonObject(objData, "status");
                JSONObject objSettings = Utility.getParsedJsonObject(objData, "settings");

                if (objStatus != null) {
                    device.setBattery(Utility.getParsedJsonString(objStatus, "battery"));
                    device.setZwaveSignal(Utility.getParsedJsonInt(objStatus, "zwave_signal"));
                }
                device.setLastActivity(Utility.getParsedJsonString(objData, "last_activity"));

                // Most branches cast the device to a subclass, so createDevice has to produce that
                // subclass for the type; otherwise the cast throws, the exception is printed and
                // the loading flag stays unset. Types with no branch here get only the common
                // fields.
                if (device.getDeviceType() == DeviceType.LOCK) {
                    parseJsonForLock(device, objStatus);
                }else if (device.getDeviceType() == DeviceType.SECURITY) {
                    parseJsonForSecurity(device, objStatus, objSettings);
                }else if (device.getDeviceType() == DeviceType.CONTACT_SENSOR) {
                    parseJsonForContactSensor(device, objStatus);
                }else if (device.getDeviceType() == DeviceType.THERMOSTAT) {
                    parseJsonForThermostat(device, objStatus, objSettings);
                }else if (device.getDeviceType() == DeviceType.DIMMABLE_SWITCH) {
                    parseJsonForDimmableSwitch(device, objStatus, objSettings);
                }else if (device.getDeviceType() == DeviceType.SWITCH) {
                    parseJsonForSwitch(device, objStatus, objSettings);
                }else if (device.getDeviceType() == DeviceType.MOTION_SENSOR) {
                    parseJsonForMotionSensor(device, objStatus);
                }else if  (device.getDeviceType() == DeviceType.LIGHTBULB) {
                    parseJsonForLightBulb(device, objStatus, objSettings);
                }else if  (device.getDeviceType() == DeviceType.GARAGE_DOOR) {
                    parseJsonForGarageDoor(device, objStatus);
                }else if  (device.getDeviceType() == DeviceType.GROUP_CONTROLLER) {
                    parseJsonForGroupController(device, objStatus);
                }else if (device.getDeviceType() == DeviceType.REPEATER) {
                    parseJsonForRepeater(device, objStatus);
                }else if (device.getDeviceType() == DeviceType.VALVE_CONTROLLER) {
                    parseJsonForValveController(device, objStatus);
                }else if (device.getDeviceType() == DeviceType.LEAKAGE_SENSOR) {
                    parseJsonForLeakageSensor(device, objStatus);
                }else if (device.getDeviceType() == DeviceType.SMOKE_ALARM) {
                    parseJsonForSmokeAlarm(device, objStatus);
                } else if (device.getDeviceType() == DeviceType.POOL_CONTROLLER) {
                    parseJsonForPoolController(device, objStatus, objSettings);
                }
                // Reached only after the per-type parser returns normally, so a set flag means the
                // type-specific fields were applied.
                device.setLoadingCompleted(true);

            }catch (Exception ex){
                Utility.printStackTrace(ex);
            }
        }
    }

    private void parseJsonForRepeater(Device device, JSONObject objStatus) {

    }

    /**
     * The leak state is stored as the target mode; a missing "leakage" key leaves the previous
     * mode.
     */
    public static void parseJsonForLeakageSensor(Device device, JSONObject objStatus) {
        if (device != null && objStatus != null) {
            String leakage = Utility.getParsedJsonString(objStatus, "leakage");
            if (leakage != null) {
                device.setTargetMode(leakage);
            }
        }
    }

    /**
     * The valve's "state" becomes the target mode and is only applied when present, unlike the
     * garage door parser, which writes it even when absent.
     */
    public static void parseJsonForValveController(Device device, JSONObject objStatus) {
        if (device != null && objStatus != null) {
            String state = Utility.getParsedJsonString(objStatus, "state");
            if (state != null) {
                device.setTargetMode(state);
            }
        }
    }

    /**
     * The null checks run before the cast, so a null device or status is ignored here instead of
     * failing.
     */
    public static void parseJsonForSmokeAlarm(Device device, JSONObject objStatus) {
        if (device != null && objStatus != null) {
            SmokeAlarm smokeAlarm = (SmokeAlarm) device;
            String alarm_msg = Utility.getParsedJsonString(objStatus, "alarm_msg");
            if (alarm_msg != null) {
                smokeAlarm.setAlarmMessage(alarm_msg);
            }
        }
    }

    /**
     * Each key of the status "groups" object becomes one Group; the values under those keys are
     * not read. Nothing here removes groups added earlier. The order follows JSONObject key
     * iteration, which org.json does not fix.
     */
    public static void parseJsonForGroupController(Device device, JSONObject objStatus) {
        GroupController groupController = (GroupController)device;
        if (objStatus != null) {
            JSONObject groups = Utility.getParsedJsonObject(objStatus,"groups");
            if (groups != null) {
                Iterator<String> keys = groups.keys();
                while (keys.hasNext()) {
                    groupController.addGroup(new Group(keys.next()));
                }
            }
        }
    }

    /**
     * The door's "state" is written as the target mode whenever a status object exists, even if
     * the key is missing.
     */
    public static void parseJsonForGarageDoor(Device device, JSONObject objStatus) {
        GarageDoor garageDoor = (GarageDoor)device;
        if (objStatus != null) {
            garageDoor.setTargetMode(Utility.getParsedJsonString(objStatus,"state"));
        }
    }

    /**
     * Power, colour, mode and hold-until come from status, and hold duration from settings. Each
     * block writes its fields whether or not the keys are present.
     */
    public static void parseJsonForLightBulb(Device device, JSONObject objStatus, JSONObject objSettings) {
        LightBulb sw = (LightBulb)device;
        if (objStatus != null) {
            sw.setColorValue(Utility.getParsedJsonInt(objStatus, "color_value"));
            sw.setValue(Utility.getParsedJsonString(objStatus, "power"));
            sw.setTargetMode(Utility.getParsedJsonString(objStatus, "mode"));
            sw.setHoldUntil(Utility.getParsedJsonString(objStatus, "hold_until"));
        }

        if (objSettings != null) {

            sw.setHoldDuration(Utility.getParsedJsonInt(objSettings, "hold_duration"));

        }
    }


    /**
     * The "movement" value serves as the sensor's target mode, and the alarm state is kept
     * alongside it.
     */
    private void parseJsonForMotionSensor(Device device, JSONObject objStatus) {
        MotionSensor ms = (MotionSensor) device;

        if (objStatus != null) {
                ms.setTargetMode(Utility.getParsedJsonString(objStatus, "movement"));
                ms.setAlarm(Utility.getParsedJsonString(objStatus, "alarm"));
        }
    }

    /**
     * A plain switch keeps only mode and hold timing; unlike the dimmable switch and the light
     * bulb, it does not read "power".
     */
    public  static void parseJsonForSwitch(Device device, JSONObject objStatus, JSONObject objSettings){

        Switch sw = (Switch)device;
        if (objStatus != null) {

            sw.setTargetMode(Utility.getParsedJsonString(objStatus, "mode"));
            sw.setHoldUntil(Utility.getParsedJsonString(objStatus, "hold_until"));

        }

        if (objSettings != null) {

            sw.setHoldDuration(Utility.getParsedJsonInt(objSettings, "hold_duration"));

        }

   }

    /**
     * Same as parseJsonForSwitch, plus the "power" level stored through setValue.
     */
    public  static void parseJsonForDimmableSwitch(Device device, JSONObject objStatus, JSONObject objSettings){

        DimmableSwitch sw = (DimmableSwitch)device;
        if (objStatus != null) {

            sw.setTargetMode(Utility.getParsedJsonString(objStatus, "mode"));
            sw.setValue(Utility.getParsedJsonString(objStatus, "power"));
            sw.setHoldUntil(Utility.getParsedJsonString(objStatus, "hold_until"));

        }

        if (objSettings != null) {

            sw.setHoldDuration(Utility.getParsedJsonInt(objSettings, "hold_duration"));

        }

    }

    /**
     * The lock state is nested one level deeper than for other types: a status of
     * {"mode":{"type":"X"}} sets target mode X.
     */
    public static void parseJsonForLock(Device device, JSONObject objStatus) {
            if (objStatus != null) {
                JSONObject objMode = Utility.getParsedJsonObject(objStatus, "mode");
                String type =  Utility.getParsedJsonString(objMode, "type");
                device.setTargetMode(type);
            }
    }

    /**
     * For security devices, the "monitoring" setting rather than a status field becomes the target
     * mode. The alarm trigger time and source come from status.
     */
    private void parseJsonForSecurity(Device device, JSONObject objStatus, JSONObject objSettings) {

        Security s = (Security)device;
        if (objStatus != null) {

            String alarm_triggered_at = Utility.getParsedJsonString(objStatus, "alarm_triggered_at");
            String alarm_triggered_by = Utility.getParsedJsonString(objStatus, "alarm_triggered_by");

            s.setAlarmTriggeredAt(alarm_triggered_at);
            s.setAlarmTriggeredBy(alarm_triggered_by);

        }

        if (objSettings != null) {
            String monitoring = Utility.getParsedJsonString(objSettings, "monitoring");
            device.setTargetMode(monitoring);

            String schedule = Utility.getParsedJsonString(objSettings, "schedule");
            if (schedule != null) {
                // the schedule value is "id|name"; only the id is used
                String schedule_id = schedule.split("\\|")[0];
                String schedule_name = "";
                // For example, "7|Night" adds schedule "7" with an empty name; a value without a
                // bar is used whole as the id.
                s.addSchedule(schedule_id, schedule_name);
            }
        }

    }

    /**
     * The contact status becomes the target mode, and the alarm value is stored separately.
     */
    private void parseJsonForContactSensor(Device device, JSONObject objStatus) {

        ContactSensor cs = (ContactSensor)device;

        if (objStatus != null) {

            String contact_status = Utility.getParsedJsonString(objStatus, "contact_status");
            String alarm = Utility.getParsedJsonString(objStatus, "alarm");
            cs.setAlarm(alarm);
            cs.setTargetMode(contact_status);

        }

    }

    /**
     * Reads a thermostat state where a single "setpoint" applies to the active mode. In heat mode
     * it replaces the heating setpoint, and in cool mode the cooling setpoint; any other mode
     * keeps both separate values. For example, mode "heat" with setpoint 70 and heating_setpoint
     * 65 stores heating 70.
     */
    public static void parseJsonForThermostatScene(Device device, JSONObject objStatus){

        Thermostat t = (Thermostat)device;

        if (objStatus != null) {

                int current_temperature = Utility.getParsedJsonInt(objStatus, "room_temp");
                int heating_setpoint = Utility.getParsedJsonInt(objStatus, "heating_setpoint");
                int cooling_setpoint = Utility.getParsedJsonInt(objStatus, "cooling_setpoint");
                int setpoint = Utility.getParsedJsonInt(objStatus, "setpoint");
                String mode = Utility.getParsedJsonString(objStatus, "mode");
                if (mode != null) {
                    if (mode.equalsIgnoreCase(Thermostat.MODE_HEAT)) {
                        heating_setpoint = setpoint;
                    } else if (mode.equalsIgnoreCase(Thermostat.MODE_COOL)) {
                        cooling_setpoint = setpoint;
                    }
                }
                device.setTargetMode(mode);
                t.setCurrentTemperature(current_temperature);
                t.setHeatingSetpoint(heating_setpoint);
                t.setCoolingSetpoint(cooling_setpoint);

        }

    }


    /**
     * Writes every status field the thermostat payload carries. From settings it takes the hold
     * duration and, when a "schedule" is present, the schedule id before the bar, with an empty
     * name.
     */
    public static void parseJsonForThermostat(Device device, JSONObject objStatus, JSONObject objSettings){

        Thermostat t = (Thermostat)device;
        if (objStatus != null) {

            int current_temperature = Utility.getParsedJsonInt(objStatus, "room_temp");
            String hold_until = Utility.getParsedJsonString(objStatus, "hold_until");
            int heating_setpoint = Utility.getParsedJsonInt(objStatus, "heating_setpoint");
            int cooling_setpoint = Utility.getParsedJsonInt(objStatus, "cooling_setpoint");
            int room_humidity = Utility.getParsedJsonInt(objStatus, "room_humidity");
            String fan = Utility.getParsedJsonString(objStatus, "fan");
            String mode = Utility.getParsedJsonString(objStatus, "mode");
            device.setTargetMode(mode);
            t.setCurrentTemperature(current_temperature);
            t.setHoldUntil(hold_until);
            t.setRoomHumidity(room_humidity);
            t.setFanMode(fan);
            t.setHeatingSetpoint(heating_setpoint);
            t.setCoolingSetpoint(cooling_setpoint);

        }

        if (objSettings != null) {
            String  schedule_name= "";
            int hold_duration = Utility.getParsedJsonInt(objSettings, "hold_duration");


            String schedule = Utility.getParsedJsonString(objSettings, "schedule");
            if (schedule != null)
            {
                // As in parseJsonForSecurity, "12|Away" gives id "12", and the text after the bar
                // is dropped.
                String schedule_id= schedule.split("\\|")[0];
                t.addSchedule(schedule_id,schedule_name);
            }

            t.setHoldDuration(hold_duration);

        }

    }

    /**
     * Pool controllers reuse the thermostat parser, so the cast inside requires the device to be a
     * Thermostat instance.
     */
    public void parseJsonForPoolController(Device device, JSONObject objStatus, JSONObject objSettings) {
        parseJsonForThermostat(device, objStatus, objSettings);
    }

    /**
     * Returns true only when the response is JSON with "active" true. A null response, a missing
     * key, or unparseable JSON all give false, and so does an "active" value that org.json cannot
     * read as a boolean.
     */
    public boolean isHubOnline(String hubId){
        boolean ret = false;
        String returnValue = networkCallingMethods.getHubStatus(hubId);
        if (returnValue != null){
            try {
                JSONObject object = new JSONObject(returnValue);
                boolean active = false;
                if ( object.has("active")){
                    active = object.getBoolean("active");

                }

                ret = active;

            }catch (JSONException ex){
                // an unparseable response counts as offline
            }

        }
        return ret;
    }


    /**
     * Empty ids or parameters are rejected with an error message before any network call.
     * "success" is read before "message", and both must be present: if either is missing, the
     * exception is printed and neither status nor message is set. A null reply returns the
     * response untouched.
     */
    public APIResponse updateDeviceStatus(String deviceId,String param) {
        APIResponse response = new APIResponse();

        try {
            if (Utility.isEmpty(deviceId)){
                response.setErrorMessage("Invalid device id");
            } else if (Utility.isEmpty(param)){
                response.setErrorMessage("Invalid request parameter");
            } else {
                String returnValue = networkCallingMethods.updateDeviceDetails(deviceId, param);
                if (returnValue != null) {
                    JSONObject object = new JSONObject(returnValue);
                    boolean bSuccess = object.getBoolean("success");
                    String message = object.getString("message");
                    response.setStatus(bSuccess);
                    response.setMessage(message);
                }
            }

        }catch (Exception ex){
            Utility.printStackTrace(ex);
        }

        return response;
    }

    /**
     * Refreshes hub details, lock code count and scenes, then appends devices type by type. Scenes
     * are cleared first, but nothing here removes devices already on the hub. The success message
     * is set only when the outer try completes; a failed fetch, bad JSON or a null hub leaves the
     * response without it.
     */
    public APIResponse getHubDeviceDetails(Hub hub) {
        APIResponse response = new APIResponse();
        try {
            String returnJson = networkCallingMethods.getHubDeviceDetails(hub.getId());

            JSONObject jsonObject = new JSONObject(returnJson);
            JSONObject hubObject = Utility.getParsedJsonObject(jsonObject, "hub");
            SelectHomeModel.parseHomeDetailsJson(hub,hubObject);
            JSONArray sceneArray  = Utility.getParsedJsonArray( jsonObject,"scenes");

            int lockCodeCount = Utility.getParsedJsonInt( hubObject,"lock_code_count");
            hub.setCurrentLockCodeCount(lockCodeCount);
            // Clearing before adding makes the scene list mirror this payload instead of
            // accumulating across refreshes.
            hub.removeAllScene();
            hub.addScene(SceneModel.parseSceneList(sceneArray));

            JSONObject deviceRootObject  = Utility.getParsedJsonObject(jsonObject,"devices");
            if ( deviceRootObject != null){

                // Each type is tried under its own name and then under the Inflector plural. The
                // try sits inside the loop, so an exception while reading one type's array stops
                // only that type, and the remaining types still load.
                for (DeviceType deviceType: Device.getAllDeviceTypes()) {
                    try {
                        if (!isDeviceExcluded(deviceType)) {

                            JSONArray deviceArray = getDeviceJsonArray(deviceRootObject,deviceType.getName() );
                            if (deviceArray != null && deviceArray.length() > 0) {
                                for (int i = 0; i < deviceArray.length(); i++) {
                                    JSONObject deviceObject = deviceArray.getJSONObject(i);
                                    // When parsing yields no device, that entry is skipped and the
                                    // rest of this type's array is still loaded.
                                    Device device = parseJsonForDevice(deviceObject);
                                    if (device != null) {
                                        parseJsonForDeviceDetails(device, deviceObject);
                                        hub.addDevice(device);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Utility.printStackTrace(ex);
                    }

                }

            }

            response.setSuccessMessage("Success");

        }catch (Exception ex){
            Utility.printStackTrace(ex);
        }

        return response;
    }


    /**
     * Builds a command body of the form {"commands":{"mode":"heat"}} for mode "heat". A null mode
     * makes org.json drop the key, giving {"commands":{}}. An empty string is returned only if
     * building fails.
     */
    public static String getDeviceModeJson(String mode) {
        String ret = "";
        JSONObject mySwtchJObj = new JSONObject();
        JSONObject myCommandJObj = new JSONObject();
        try {

            myCommandJObj.put( "mode", mode);
            mySwtchJObj.put("commands", myCommandJObj);
            ret = mySwtchJObj.toString();
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return ret;
    }

}
