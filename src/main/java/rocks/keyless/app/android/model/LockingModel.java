/*
 * Builds the JSON body for a lock mode change, nesting status under commands.mode, so "x" becomes
 * {"commands":{"mode":"x"}}; returns an empty string on error.
 */
package rocks.keyless.app.android.model;

import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;

public class LockingModel extends BaseModel {
    public String getLockStatusUpdateString(String status) {
        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject settinsObj = new JSONObject();
            settinsObj.put("mode", status);
            jsonObject.put("commands", settinsObj);
            ret = jsonObject.toString();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return ret;
    }

}
