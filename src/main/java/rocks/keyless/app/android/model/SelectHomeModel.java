/*
 * Fetches the hub list from the server and turns its JSON into Hub objects, refreshes one Hub in
 * place from its detail response, and registers a new home by token. getAllHomes parses each entry
 * of the "hubs" array with parseHomeJson and returns active hubs ahead of inactive ones.
 * updateHomeDetails requests one hub's details and hands the JSON to the static
 * parseHomeDetailsJson, which can also be called directly with JSON obtained elsewhere. All
 * network calls go through the inherited networkCallingMethods, and each public method catches its
 * failures, logging or reporting them rather than throwing.
 */
package rocks.keyless.app.android.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Hub;

public class SelectHomeModel extends BaseModel {

	/**
	 * Returns an empty list when the request yields null, the body has no "hubs" array, or parsing
	 * fails at once. If an entry fails midway, the loop stops, but hubs already parsed are still
	 * returned. Entries without an id or home name are dropped because parseHomeJson returns null
	 * for them.
	 */
	public ArrayList<Hub> getAllHomes() {

		ArrayList<Hub> homeMaps = new ArrayList<Hub>();

		// Active and inactive hubs go into separate lists so that server order is kept within each
		// group when the two are joined below.
		ArrayList<Hub> activeHomeList = new ArrayList<Hub>();
		ArrayList<Hub> inactiveHomeList = new ArrayList<Hub>();

		try {
			String returnJson = networkCallingMethods.getAllHomeAPIRequest();

			if (returnJson != null) {
				JSONObject jsonResponse = new JSONObject(returnJson);
				JSONArray jsonArray = jsonResponse.getJSONArray("hubs");

				for (int index = 0; index < jsonArray.length(); index++) {
					// The cast throws for an element that is not an object, and the catch turns
					// that into an early end of the loop.
					JSONObject object = (JSONObject) jsonArray.get(index);
					Hub home = parseHomeJson(object);

					if (home != null) {
						if (home.isActive()) {
							activeHomeList.add(home);
						} else {
							inactiveHomeList.add(home);
						}
					}
				}
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}

		// Add active devices on top and inactive to bottom of list.
		// Don't switch the order below.
		homeMaps.addAll(activeHomeList);
		homeMaps.addAll(inactiveHomeList);

		return homeMaps;
	}

	/**
	 * Builds a Hub only when both id and home_name parse to non-null; otherwise it returns null so
	 * the caller skips the entry. The remaining fields are copied one by one from the same object,
	 * and how missing values are handled is left to the Utility parsers.
	 */
	private Hub parseHomeJson(JSONObject jsonObject) {
		Hub home = null;
		String id = Utility.getParsedJsonString(jsonObject, "id");
		String homeName = Utility.getParsedJsonString(jsonObject, "home_name");
		if (id != null && homeName != null) {
			home = new Hub(id, homeName);
			if (home != null) {
				home.setOccupantSetting(Utility.getParsedJsonString(jsonObject, "occupant_setting"));
				home.setAddress(Utility.getParsedJsonString(jsonObject, "address"));
				home.setState(Utility.getParsedJsonString(jsonObject, "state"));
				home.setCity(Utility.getParsedJsonString(jsonObject, "city"));
				home.setZipcode(Utility.getParsedJsonString(jsonObject, "zipcode"));
				home.setEmail(Utility.getParsedJsonString(jsonObject, "email"));
				home.setCompanyId(Utility.getParsedJsonString(jsonObject, "company_id"));

				home.setWifiId(Utility.getParsedJsonString(jsonObject, "wifi_id"));
				home.setWifiPassword(Utility.getParsedJsonString(jsonObject, "wifi_password"));
				home.setTopic(Utility.getParsedJsonString(jsonObject, "topic_name"));
				home.setActiveFrom(Utility.getParsedJsonString(jsonObject, "active_from"));
				home.setActiveTo(Utility.getParsedJsonString(jsonObject, "active_to"));
				home.setActive(Utility.getParsedJsonBool(jsonObject, "is_active"));
				home.setStatus(Utility.getParsedJsonString(jsonObject, "status"));
				home.setAutocorrect(Utility.getParsedJsonBool(jsonObject, "autocorrect"));

				home.setLatitude(Utility.getParsedJsonDouble(jsonObject, "latitude"));
				home.setLongitude(Utility.getParsedJsonDouble(jsonObject, "longitude"));
				home.setUnitCode(Utility.getParsedJsonString(jsonObject, "unit_code"));
				home.setAllowedLockCode(Utility.getParsedJsonInt(jsonObject, "allowed_hub_codes"));

				home.setUserType(Utility.getParsedJsonString(jsonObject, "user_type"));
			}
		}

		return home;
	}

	/**
	 * Refreshes the given hub from its details endpoint. If the request or the JSON construction
	 * fails, the error is logged and the hub is left untouched; failures while reading fields are
	 * handled inside parseHomeDetailsJson.
	 */
	public void updateHomeDetails(Hub hub) {
		try
		{
			String returnJson = networkCallingMethods.getHubDetailsAPIRequest(hub.getId());
			JSONObject jsonObject = new JSONObject(returnJson);
			parseHomeDetailsJson(hub, jsonObject);
		}
		catch(Exception e) {
			Utility.printStackTrace(e);
		}
	}

	/**
	 * Copies detail JSON onto an existing Hub. Unlike parseHomeJson, absent keys fall back to
	 * defaults that still overwrite the hub: a missing home_name sets the name to an empty string,
	 * and a missing primary_resident_occupied sets false. Any exception stops the method where it
	 * occurs, and setters already called stay applied, so the hub can end up partly updated.
	 */
	public static void parseHomeDetailsJson(Hub hub, JSONObject jsonObject) {
		try {
			JSONObject settingsObj = Utility.getParsedJsonObject(jsonObject, "settings");
			JSONObject statusObj = Utility.getParsedJsonObject(jsonObject, "status");

			String name = "";
			if (jsonObject.has("home_name")) {
				name = jsonObject.getString("home_name");
			}

			String occupantSetting = "";
			if (jsonObject.has("occupant_setting")) {
				occupantSetting = jsonObject.getString("occupant_setting");
			}

			// Only a non-empty occupant setting replaces the current one, so an absent or blank
			// value keeps what the hub already had.
			if (!TextUtils.isEmpty(occupantSetting)) {
				hub.setOccupantSetting(occupantSetting);
			}

            // getJSONObject throws when "settings" or "status" is present but is not an object,
            // which aborts the rest of the update.
            if (jsonObject.has("settings")) {
                settingsObj = jsonObject.getJSONObject("settings");
            }
            if (jsonObject.has("status")) {
                statusObj = jsonObject.getJSONObject("status");
            }

            String email = "";
            if (jsonObject.has("email")) {
                email = jsonObject.getString("email");
            }

            String address = "";
            if (jsonObject.has("address")) {
                address = jsonObject.getString("address");
            }

            boolean isPrimaryOccupied = false;
            if (jsonObject.has("primary_resident_occupied")) {
                isPrimaryOccupied = jsonObject.getBoolean("primary_resident_occupied");
            }

            hub.setName(name);
            hub.setCity(Utility.getParsedJsonString(jsonObject, "city"));
            hub.setState(Utility.getParsedJsonString(jsonObject, "state"));
            hub.setZipcode(Utility.getParsedJsonString(jsonObject, "zipcode"));
            hub.setAutocorrect(Utility.getParsedJsonBool(jsonObject, "autocorrect"));
            hub.setUnitCode(Utility.getParsedJsonString(jsonObject, "unit_code"));
            hub.setVacationStatus(Utility.getParsedJsonBool(jsonObject, "vacation_status"));
            hub.setLatitude(Utility.getParsedJsonDouble(jsonObject, "latitude"));
            hub.setLongitude(Utility.getParsedJsonDouble(jsonObject, "longitude"));
            hub.setPrimaryResidentOccupied(isPrimaryOccupied);
            int lockCodes = Utility.getParsedJsonInt(jsonObject, "allowed_hub_codes");
            hub.setAllowedLockCode(lockCodes);

            if (settingsObj != null) {
                String wifiSsid = "";
                if (settingsObj.has("wifi_ssid")) {
                    wifiSsid = settingsObj.getString("wifi_ssid");
                }
                String wifiPassword = "";
                if (settingsObj.has("wifi_password")) {
                    wifiPassword = settingsObj.getString("wifi_password");
                }
                String apn = "";
                if (settingsObj.has("apn")) {
                    apn = settingsObj.getString("apn");
                }
                String timeZone = "";
                if (settingsObj.has("time_zone")) {
                    timeZone = settingsObj.getString("time_zone");
                }
                String sensors = "";
                if (settingsObj.has("sensors")) {
                    sensors = settingsObj.getString("sensors");
                }

                // Email and address are read from the top-level object but applied only inside
                // this block, so they change only when a settings object exists.
                hub.setEmail(email);
                hub.setAddress(address);
                hub.setWifiId(wifiSsid);
                hub.setWifiPassword(wifiPassword);
                hub.setApn(apn);
                hub.setTimeZone(timeZone);
                hub.setSensorStatus(sensors);
            }

            if (statusObj != null) {
				// Signal strengths default to 0 and battery to an empty string when the status
				// object omits them.
				int _3G_signal = 0;
				if (statusObj.has("3G_signal")) {
					_3G_signal = statusObj.getInt("3G_signal");
				}

				int _wifi_signal = 0;
				if (statusObj.has("wifi_signal")) {
					_wifi_signal = statusObj.getInt("wifi_signal");
				}

				String battery = "";
				if (statusObj.has("battery")) {
					battery = statusObj.getString("battery");
				}

                hub.set3GSignal(_3G_signal);
                hub.setWifiSignal(_wifi_signal);
                hub.setBattery(battery);
            }

		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
	}

	/**
	 * Sends {"token": token} and maps the reply's success and message onto the response. A null
	 * reply returns the response with nothing set. Any failure, including a reply without
	 * "success" or "message", stores the exception text as the error message; status is already
	 * set if only "message" is missing.
	 */
	public APIResponse addHome(String token) {

		APIResponse response = new APIResponse();
		try{
			JSONObject requestObject = new JSONObject();
			requestObject.put("token", token);

			String returnString = networkCallingMethods.addHome(requestObject.toString());
			if(returnString != null) {
				JSONObject responseObject = new JSONObject(returnString);
				response.setStatus(responseObject.getBoolean("success"));
				response.setMessage(responseObject.getString("message"));
			}

		} catch(Exception e) {
			response.setErrorMessage(e.getMessage());
		}

		return response;
	}
}
