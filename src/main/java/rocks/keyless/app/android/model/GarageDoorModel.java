/*
 * Builds the command bodies for a garage door, for example {"commands":{"mode":"open"}} or the
 * same with "close". The methods are static and make no network call.
 */
package rocks.keyless.app.android.model;

import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;

public class GarageDoorModel extends BaseModel {

    public static String getOpenDoorJson(){
        return getModeJson("open");
    }

    public static String getCloseDoorJson(){
        return getModeJson("close");
    }

    private static String getModeJson(String mode) {
        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject();

            JSONObject m = new JSONObject();
            m.put("mode", mode);

            jsonObject.put("commands", m);
            ret = jsonObject.toString();
        }catch(Exception e) {
            Utility.printStackTrace(e);
        }
        // If building the JSON fails, an empty string is returned instead.
        return ret;
    }
}
