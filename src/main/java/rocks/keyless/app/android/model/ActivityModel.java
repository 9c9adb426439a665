/*
 * Fetches a device's or hub's activity log over the network and turns the JSON reply into a
 * DeviceActivityResponse. Both public fetchers pass the raw reply to parseActivityData, which
 * reads the paging fields and hands the activity array to parseActivityLogData. That method builds
 * one DeviceActivity per array element. Parse failures are reported through the response's error
 * message rather than thrown.
 */
package rocks.keyless.app.android.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.DeviceActivityResponse;
import rocks.keyless.app.android.mqtt.iot.DeviceActivity;

public class ActivityModel extends BaseModel {
	public DeviceActivityResponse getDeviceActivityDetails(String lockId,String pageNumber) {
		DeviceActivityResponse response = new DeviceActivityResponse();
		try {
			// A null or empty lock id skips the network call, and the returned response carries
			// only this error message.
			if (TextUtils.isEmpty(lockId)) {
				response.setErrorMessage("DeviceId Not found");
			}else{
				String resp = networkCallingMethods.activityCall(lockId,pageNumber);
				// parseActivityData returns a new object, which replaces the one created above.
				response = parseActivityData(resp);
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
			// If the call or parsing throws, the response is still the initial object, now
			// carrying the exception's message.
			response.setErrorMessage(e.getMessage());
		}
		return response;
	}

	public DeviceActivityResponse getHubActivityDetails(String hubId,String pageNumber) {
		// No empty-id check here: the hub id and page number go straight to the network call.
		String response = networkCallingMethods.getHubDetails(hubId,pageNumber);
		return parseActivityData(response);
	}
	private DeviceActivityResponse parseActivityData(String response){
		DeviceActivityResponse apiResponse = new DeviceActivityResponse();
		// A null reply yields a response that is never marked successful here and has no error
		// message set.
		if (response != null) {
			JSONObject responseObject;
			try {
				responseObject = new JSONObject(response);
				JSONArray jsonArray =  Utility.getParsedJsonArray(responseObject, "activites");
				String nextPage = Utility.getParsedJsonString(responseObject, "next_page");
				// per_page is read as an int and stored as text, so 20 becomes "20".
				String perPage = Integer.toString(Utility.getParsedJsonInt(responseObject, "per_page"));
				// If the reply is not valid JSON, the constructor above throws and this line is
				// never reached.
				apiResponse.setStatus(true);
				apiResponse.setPerPage(perPage);
				apiResponse.setNextPage(nextPage);
				apiResponse.setDeviceActivityList(parseActivityLogData(jsonArray));
			} catch (JSONException e) {
				Utility.printStackTrace(e);
				apiResponse.setErrorMessage(e.getMessage());
			}
		}
		return apiResponse;
	}
	public static List<DeviceActivity> parseActivityLogData(org.json.JSONArray jsonArray) {
		List<DeviceActivity> deviceActivityList = new ArrayList<DeviceActivity>();
		if (jsonArray != null) {
			try {

				// Elements are read in order. An exception at any index stops the loop but keeps
				// the activities already added, so a partial list is returned.
				int index = 0;
				while (index < jsonArray.length()) {
					// getJSONObject throws if the element is not an object, which ends parsing at
					// that element.
					JSONObject activityObject = (JSONObject) jsonArray
							.getJSONObject(index);
					String device_name = Utility.getParsedJsonString(
							activityObject, "device_name");
					String created_at = Utility.getParsedJsonString(activityObject, 
							"created_at");
					String activity_text = Utility.getParsedJsonString(
							activityObject, "activity_text");
					String activity_type = Utility.getParsedJsonString(
							activityObject, "activity_type");
					String thing_name = Utility.getParsedJsonString(
							activityObject, "thing_name");
					String sub_info_type = Utility.getParsedJsonString(
							activityObject, "sub_info_type");
					DeviceActivity activity = new DeviceActivity();
					activity.setActivityText(activity_text);
					activity.setDeviceName(device_name);
					activity.setCreatedAt(created_at);
					activity.setActivityType(activity_type);
					activity.setThingName(thing_name);
					activity.setSubInfoType(sub_info_type);
					deviceActivityList.add(activity);

					index++;
				}
			} catch (Exception e) {
				Utility.printStackTrace(e);
			}

		}
		return deviceActivityList;
	}
}
