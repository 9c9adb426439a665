/*
 * Builds JSON request bodies for editing a hub and its devices, and sends hub and device updates
 * through the inherited networkCallingMethods. The format methods turn a Hub or a device map into
 * JSON text and pick fields by whether userType is "agent". The update methods pass a hub id and a
 * parameter string to the network layer and copy the reply's "success" and "message" into an
 * APIResponse. JSON and network errors are logged through Utility.printStackTrace rather than
 * thrown, so callers get back whatever was set before the failure.
 */
package rocks.keyless.app.android.model;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.Hub;

public class HomeEditModel extends BaseModel {
    public HomeEditModel() {
        super();
    }

    /**
     * A null reply leaves the APIResponse at its defaults. The message is set before "success" is
     * read, so a reply without "success" returns the message but no status.
     */
    public APIResponse updateHubDetails(String hubId, String parameter) {
        String message;
        APIResponse hubUpdateResp = new APIResponse();
        try {
            String returnJson = networkCallingMethods.updateHubDetailsAPIRequest(hubId, parameter);
            if (returnJson != null) {
                final JSONObject object = new JSONObject(returnJson);
                message = object.getString("message");
                hubUpdateResp.setMessage(message);
                boolean isSuccess = object.getBoolean("success");
                hubUpdateResp.setStatus(isSuccess);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return  hubUpdateResp;
    }

    /**
     * Here "success" is read before "message", so a reply missing "message" comes back with a
     * status and no message. Any exception from the request or from parsing is caught, and the
     * partly filled response is returned.
     */
    public APIResponse UpdateDevices(String hubId, String parameter){
        String message;
        APIResponse deviceUpdateResp = new APIResponse();
            try{
                String returnJson = networkCallingMethods.UpdateDevicesAPIRequest(hubId, parameter);
                final JSONObject object = new JSONObject(returnJson);
                boolean isSuccess = object.getBoolean("success");
                deviceUpdateResp.setStatus(isSuccess);
                message = object.getString("message");
                deviceUpdateResp.setMessage(message);

            }catch(Exception e)
            {
                Utility.printStackTrace(e);
            }
        return deviceUpdateResp;
    }

    /**
     * Produces {"commands":{"mode":"list_wifi"}}. The empty string is returned only if a put
     * throws.
     */
    public  String formatWiFiListReques()
    {
        JSONObject objectHub = new JSONObject();
        JSONObject objectWiFiCommand = new JSONObject();
        String jsonString = "";
        try{
            objectHub.put("mode","list_wifi");
            objectWiFiCommand.put("commands",objectHub);
            jsonString = objectWiFiCommand.toString();
        }
        catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        return jsonString;
    }

    /**
     * Agents send home_name and unit_code, and everyone else sends occupant_setting in their
     * place. Both send the address, location fields and a nested "settings" object with wifi_ssid
     * and wifi_password. For example, an agent gets
     * {"home_name":...,"unit_code":...,"address":...,...,"settings":{"wifi_ssid":...,"wifi_password":...}}.
     */
    public String formatUpdateHubDetails(Hub homeHub,String userType)
    {
        JSONObject objectHub = new JSONObject();
        JSONObject objectSettings = new JSONObject();
        String jsonString = "";

        try {
            // Only JSONException is caught, so a null userType ends in a NullPointerException that
            // reaches the caller.
            if(userType.equals("agent")) {
                objectHub.put("home_name", homeHub.getName());
                objectHub.put("unit_code", homeHub.getUnitCode());
            }
            else
            {
                objectHub.put("occupant_setting", homeHub.getOccupantSetting());
            }
            objectSettings.put("wifi_ssid", homeHub.getWifiId());
            objectSettings.put("wifi_password", homeHub.getWifiPassword());
            objectHub.put("address", homeHub.getAddress());
            objectHub.put("state", homeHub.getState());
            objectHub.put("city", homeHub.getCity());
            objectHub.put("zipcode", homeHub.getZipcode());
            objectHub.put("longitude", homeHub.getLongitude());
            objectHub.put("latitude", homeHub.getLatitude());
            objectHub.put("settings",  objectSettings);
            jsonString = objectHub.toString();
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        return jsonString;

    }


    /**
     * Each device adds one entry keyed by its own id rather than by the map key. The value is the
     * device name for agents and the occupant setting for anyone else. One agent device with id
     * "d1" named "Lamp" gives {"devices":{"d1":"Lamp"}}, and an empty map gives {"devices":{}}.
     * Devices that share an id overwrite one another.
     */
    public String formatUpdateDeviceDetails(Map<String, Device> myAllDevices,String userType) {

        JSONObject myParamJObj = new JSONObject();
        JSONObject myDeviceJobj = new JSONObject();
        Set<Map.Entry<String, Device>> set = myAllDevices.entrySet();
        Iterator<Map.Entry<String, Device>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Device> me = iterator.next();
            Device device = me.getValue();
            // The try sits inside the loop, so a JSONException for one device is logged and the
            // loop moves on to the remaining devices.
            try {
                if(userType.equals("agent"))
                {
                    myParamJObj.put(device.getId(), device.getName());
                }
                else
                {
                    myParamJObj.put(device.getId(), device.getOccupantSetting());
                }

            } catch (JSONException e) {
                Utility.printStackTrace(e);
            }
        }

        try {
            myDeviceJobj.put("devices", myParamJObj);
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
        return myDeviceJobj.toString();
    }

}
