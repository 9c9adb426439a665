/*
 * Reaches the group-controller endpoints: it lists a controller's groups, reads a group's member
 * and available devices, changes a group's mode and sends a group device update. The update
 * methods take a Group and address it by its controller's id and its own id. They read status and
 * message from the raw reply through BaseModel's getStatus and getMessage.
 * getUpdateGroupDeviceJson builds a device_list body from an id array, while updateGroupDevice
 * sends whatever string it is given. Errors are logged, and callers get an empty list or a
 * response carrying the error message.
 */
package rocks.keyless.app.android.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.model.response.GroupControllerResponse;
import rocks.keyless.app.android.mqtt.iot.Group;

public class GroupControllerModel extends BaseModel {

    public List<Group> getAllGroups(String groupControllerId) {
        List<Group> groups = new ArrayList<Group>();
        try {
            JSONObject jsonObject;
            String response = networkCallingMethods.getGroups(groupControllerId);
            if (response != null) {
                jsonObject = new JSONObject(response);
                JSONArray jsonArray = Utility.getParsedJsonArray(jsonObject, "groups");
                // A null or empty groups array returns an empty list.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject groupObject = jsonArray.getJSONObject(i);
                        String name = Utility.getParsedJsonString(groupObject, "name");
                        String id = Utility.getParsedJsonString(groupObject, "group_id");
                        int max = Utility.getParsedJsonInt(groupObject, "max");
                        int current = Utility.getParsedJsonInt(groupObject, "current");
                        // Entries without a name or a group_id are skipped; max and current come
                        // through Utility.getParsedJsonInt.
                        if (!Utility.isEmpty(name) && !Utility.isEmpty(id)) {
                            Group group = new Group(id, name, max, current);
                            groups.add(group);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, and the groups collected before it are still returned.
            Utility.printStackTrace(e);
        }
        return groups;
    }

    public APIResponse updateGroupStatus(Group group, String mode) {
        String response;
        APIResponse apiResponse = new APIResponse();
        try {
            JSONObject jsonObject = new JSONObject();
            // The body is a single mode field, for example {"mode":"on"} when mode is "on".
            jsonObject.put("mode", mode);
            // group.getController() must not be null, because its id is part of the request. Any
            // exception is caught below and copied into the error message.
            response = networkCallingMethods.updateGroupStatus(group.getController().getId(), group.getId(), jsonObject.toString());
            apiResponse.setStatus(getStatus(response));
            apiResponse.setMessage(getMessage(response));
        } catch (Exception e) {
            Utility.printStackTrace(e);
            apiResponse.setErrorMessage(e.getMessage());
        }
        return apiResponse;
    }

    public GroupControllerResponse getGroupDetails(String gendId, String groupId) {
        String response;
        GroupControllerResponse apiResponse = new GroupControllerResponse();
        try {
            response = networkCallingMethods.getGroupDetails(gendId, groupId);
            // There is no null check on the reply here; a malformed reply ends in the catch with
            // only the error message set.
            JSONObject jsonObject = new JSONObject(response);
            apiResponse.setGroupName(Utility.getParsedJsonString(jsonObject, "group_name"));

            JSONArray groupArray = Utility.getParsedJsonArray(jsonObject, "group_devices");
            JSONArray deviceArray = Utility.getParsedJsonArray(jsonObject, "available_devices");

            // Each array is copied element by element into a String[] in reply order. An absent
            // key leaves that setter uncalled.
            if (groupArray != null) {
                String[] grpDevice = new String[groupArray.length()];
                for (int i = 0; i < groupArray.length(); i++) {
                    grpDevice[i] = groupArray.getString(i);
                }
                apiResponse.setGroupDevices(grpDevice);
            }
            if (deviceArray != null) {
                String[] avlDevice = new String[deviceArray.length()];
                for (int i = 0; i < deviceArray.length(); i++) {
                    avlDevice[i] = deviceArray.getString(i);
                }
                apiResponse.setAvailableDevices(avlDevice);
            }

        } catch (Exception e) {
            Utility.printStackTrace(e);
            apiResponse.setErrorMessage(e.getMessage());
        }
        return apiResponse;
    }

    public APIResponse updateGroupDevice(Group group, String update) {
        String response;
        APIResponse apiResponse = new APIResponse();
        try {
            // The update string is passed through unchanged, and the status and message are read
            // from the raw reply as in updateGroupStatus.
            response = networkCallingMethods.updateGroupDetails(group.getController().getId(), group.getId(), update);
            apiResponse.setStatus(getStatus(response));
            apiResponse.setMessage(getMessage(response));
        } catch (Exception e) {
            Utility.printStackTrace(e);
            apiResponse.setErrorMessage(e.getMessage());
        }
        return apiResponse;
    }

    /**
     * The ids are appended in array order, for example {"a","b"} gives {"device_list":["a","b"]},
     * and an empty array gives an empty list. Any exception, such as a null array, is logged and
     * returns an empty string.
     */
    public static String getUpdateGroupDeviceJson(String[] groupDeviceList) {
        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            for (String deviceId : groupDeviceList) {
                array.put(deviceId);
            }
            jsonObject.put("device_list", array);
            ret = jsonObject.toString();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return ret;
    }
}
