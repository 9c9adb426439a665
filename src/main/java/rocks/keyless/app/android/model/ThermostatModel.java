/*
 * Builds the JSON bodies for thermostat changes and sends status updates by delegating to
 * DashboardModel. Command builders nest their fields under "commands" and the hold builder nests
 * under "settings", each returning the serialized string.
 */
package rocks.keyless.app.android.model;

import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Thermostat;

public class ThermostatModel extends BaseModel {

    /**
     * Creates a DashboardModel that shares this model's networkCallingMethods, so the update goes
     * through the same network layer, and returns its response unchanged.
     */
    public APIResponse temperatureStatusUpdate(String deviceId, String parameters) {

        DashboardModel dashboardModel = new DashboardModel();
        dashboardModel.setNetworkCallingMethods(networkCallingMethods);

        return dashboardModel.updateDeviceStatus(deviceId, parameters);
    }

    /**
     * Produces {"commands":{"fan":"<lower-cased mode>"}}; for example, "Auto" becomes "auto". Only
     * JSONException is caught, so a null fanMode throws out of the method.
     */
    public static String getFanModeJson(String fanMode) {
        JSONObject data = new JSONObject();
        JSONObject command = new JSONObject();

        try {
            command.put("fan", fanMode.toLowerCase());
            data.put("commands", command);
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }

        return data.toString();
    }

    /**
     * Produces {"settings":{"hold_duration":n}}; for example, 2 gives
     * {"settings":{"hold_duration":2}}.
     */
    public static String getHoldDurationJson(int hold_duration){
        JSONObject data = new JSONObject();
        JSONObject settings = new JSONObject();

        try {
            settings.put("hold_duration", hold_duration);
            data.put("settings", settings);
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        return data.toString();
    }

    public static String getOperatingModeJson(Thermostat thermostat) {
        JSONObject data = new JSONObject();
        JSONObject command = new JSONObject();

        try {
            command.put("mode", thermostat.getTargetMode().toLowerCase());
            data.put("commands", command);
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }

        return data.toString();
    }

    /**
     * The mode is sent lower-cased, and the setpoints follow it, compared without regard to case.
     * Heat sends the heating setpoint as "setpoint", cool sends the cooling setpoint as
     * "setpoint", auto sends both under their own keys, and any other mode sends the mode alone.
     */
    public static String getOperatingModeAndTemperatureJson(Thermostat thermostat) {
        JSONObject data = new JSONObject();
        JSONObject command = new JSONObject();

        try {
            String mode = thermostat.getTargetMode();
            command.put("mode", thermostat.getTargetMode().toLowerCase());

            if (mode.equalsIgnoreCase(Thermostat.MODE_HEAT)) {
                command.put("setpoint", thermostat.getHeatingSetpoint());
            } else if (mode.equalsIgnoreCase(Thermostat.MODE_COOL)) {
                command.put("setpoint", thermostat.getCoolingSetpoint());
            } else if (mode.equalsIgnoreCase(Thermostat.MODE_AUTO)) {
                command.put("heating_setpoint", thermostat.getHeatingSetpoint());
                command.put("cooling_setpoint", thermostat.getCoolingSetpoint());
            }

            data.put("commands", command);
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }

        return data.toString();
    }
}
