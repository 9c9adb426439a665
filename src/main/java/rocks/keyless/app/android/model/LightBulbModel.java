/*
 * Builds small JSON bodies for light bulb commands and settings and sends device updates by
 * handing them to DashboardModel.updateDeviceStatus. The JSON builders each wrap one key in a
 * nested object. Mode, power and color go under "commands", while hold duration goes under
 * "settings". Each builder returns "" if building fails.
 */
package rocks.keyless.app.android.model;

import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;

public class LightBulbModel extends BaseModel {

    /**
     * A new DashboardModel is made on each call and given this model's networkCallingMethods, so
     * the update goes through the same network layer. If anything throws, the default APIResponse
     * created above is returned.
     */
    public APIResponse callApi(String deviceId, String data) {
        APIResponse apiResponse = new APIResponse();
        try {
            DashboardModel dashboardModel = new DashboardModel();
            dashboardModel.setNetworkCallingMethods(networkCallingMethods);
            apiResponse = dashboardModel.updateDeviceStatus(deviceId, data);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return apiResponse;
    }
    public String getModeJson(String mode) {
        String res = "";
        try {
            JSONObject object = new JSONObject();
            JSONObject commandObj = new JSONObject();
            commandObj.put("mode", mode);
            object.put("commands", commandObj);
            res = object.toString();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return res;
    }

    /**
     * For example, "on" gives {"commands":{"power":"on"}}.
     */
    public String getPowerJson(String power) {
        String res = "";
        try {
            JSONObject object = new JSONObject();
            JSONObject commandObj = new JSONObject();
            commandObj.put("power", power);
            object.put("commands", commandObj);
            res = object.toString();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return res;
    }

    /**
     * The int is stored as a JSON number, so 255 gives {"commands":{"color_value":255}}.
     */
    public String getColorJson(int color) {
        String res = "";
        try {
            JSONObject object = new JSONObject();
            JSONObject commandObj = new JSONObject();
            commandObj.put("color_value", color);
            object.put("commands", commandObj);
            res = object.toString();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return res;
    }
    /**
     * Unlike the other builders this nests under "settings", so 5 gives
     * {"settings":{"hold_duration":5}}.
     */
    public String getHoldDurationJson(int color) {
        String res = "";
        try {
            JSONObject object = new JSONObject();
            JSONObject commandObj = new JSONObject();
            commandObj.put("hold_duration", color);
            object.put("settings", commandObj);
            res = object.toString();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return res;
    }
}
