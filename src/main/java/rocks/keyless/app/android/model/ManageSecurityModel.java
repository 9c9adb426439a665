/*
 * Builds the settings JSON bodies for security monitoring and sends them through
 * updateSecurityDetails, which reads success and message from the reply. The three static builders
 * nest their fields under a settings object and return an empty string if the JSON cannot be
 * built.
 */
package rocks.keyless.app.android.model;

import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;

public class ManageSecurityModel extends BaseModel {

    /**
     * Sets both fields at once: getUpdateParam("x", true) yields
     * {"settings":{"monitoring":"x","alarm_triggered_at":true}}.
     */
    public static String getUpdateParam(String status, boolean alarm) {
        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject settinsObj = new JSONObject();
            settinsObj.put("monitoring", status);
            settinsObj.put("alarm_triggered_at", alarm);
            jsonObject.put("settings", settinsObj);
            ret = jsonObject.toString();
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        return ret;
    }

    public static String getAlarmTriggeredString(boolean alarm) {
        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject settinsObj = new JSONObject();
            settinsObj.put("alarm_triggered_at", alarm);
            jsonObject.put("settings", settinsObj);
            ret = jsonObject.toString();
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        return ret;
    }

    public static String getStatusUpdateString(String status) {
        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject settinsObj = new JSONObject();
            settinsObj.put("monitoring", status);
            jsonObject.put("settings", settinsObj);
            ret = jsonObject.toString();
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        return ret;
    }

    /**
     * A null reply leaves the response as constructed. If success parses but message is missing,
     * only the status is set before the exception is logged.
     */
    public APIResponse updateSecurityDetails(String deviceId, String param) {
        APIResponse myAPIResp = new APIResponse();

        String returnJson = networkCallingMethods.updateSecurityDetailsAPIRequest(deviceId, param);

        if (returnJson != null) {
            JSONObject object = null;
            try {
                object = new JSONObject(returnJson);
                myAPIResp.setStatus(object.getBoolean("success"));
                myAPIResp.setMessage(object.getString("message"));
            } catch (JSONException e) {
                Utility.printStackTrace(e);
            }
        }
        return myAPIResp;
    }
}
