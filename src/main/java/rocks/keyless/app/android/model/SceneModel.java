/*
 * Lists, reads, creates, updates, deletes and triggers scenes on a hub through the inherited
 * networkCallingMethods. Reading a scene turns each device_list entry into a new device object of
 * the same type as the matching hub device, filled from the scene's stored targets by
 * DashboardModel parsers. Writing goes the other way: getUpdateSceneJson serializes the name, the
 * icon and each device's target settings, keyed by device id. Create, update, delete and trigger
 * share APIResponse.parseUpdateResponse, and every public method prints exceptions instead of
 * throwing them.
 */
package rocks.keyless.app.android.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.DimmableSwitch;
import rocks.keyless.app.android.mqtt.iot.GarageDoor;
import rocks.keyless.app.android.mqtt.iot.LightBulb;
import rocks.keyless.app.android.mqtt.iot.Lock;
import rocks.keyless.app.android.mqtt.iot.Scene;
import rocks.keyless.app.android.mqtt.iot.Security;
import rocks.keyless.app.android.mqtt.iot.Switch;
import rocks.keyless.app.android.mqtt.iot.Thermostat;
import rocks.keyless.app.android.mqtt.iot.ValveController;

public class SceneModel extends BaseModel {

	/**
	 * An empty hubId skips the request and returns an empty list, as do a null reply and a parse
	 * error.
	 */
	public List<Scene> getScenes(String hubId) {
		List<Scene> sceneList = new ArrayList<Scene>();
		try {

			if (!Utility.isEmpty(hubId)) {
				String response = networkCallingMethods.getScenes(hubId);
				if (response != null) {
					JSONObject jsonResponse = new JSONObject(response);
					JSONArray sceneArray = Utility.getParsedJsonArray(
							jsonResponse, "scenes");

					sceneList = parseSceneList(sceneArray);
				}
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}

		return sceneList;
	}

	/**
	 * Each entry has its own try, so a malformed scene is printed and skipped while the rest are
	 * still returned. A null array gives an empty list.
	 */
	public static List<Scene> parseSceneList(JSONArray sceneArray) {
		List<Scene> sceneList = new ArrayList<Scene>();

		if (sceneArray != null) {
			for (int i = 0; i < sceneArray.length(); i++) {
				try {

					JSONObject sceneObject = sceneArray.getJSONObject(i);
					String id = Utility.getParsedJsonString(sceneObject, "id");
					String name = Utility.getParsedJsonString(sceneObject,
							"name");
					String icon_name = Utility.getParsedJsonString(sceneObject,
							"icon_name");

					Scene scene = new Scene(id, name);
					scene.setIcon(icon_name);

					sceneList.add(scene);

				} catch (Exception e) {
					Utility.printStackTrace(e);
				}
			}
		}

		return sceneList;
	}

	/**
	 * Returns null when either id is empty or the reply is null. Once a reply arrives a Scene
	 * exists, so a failure partway still returns it with whatever name, icon and devices were read
	 * before the failure.
	 */
	public Scene getSceneDetails(String hubId, String sceneId) {
		Scene scene = null;

		if (!Utility.isEmpty(hubId) && !Utility.isEmpty(sceneId)) {
			String response = networkCallingMethods.getSceneDetails(hubId,
					sceneId);

			if (response != null) {
				scene = new Scene(sceneId, "");

				try {

					JSONObject sceneObject = new JSONObject(response);

					scene.setName(Utility.getParsedJsonString(sceneObject,
							"name"));
					scene.setIcon(Utility.getParsedJsonString(sceneObject,
							"icon_name"));

					JSONObject deviceListObject = Utility.getParsedJsonObject(
							sceneObject, "device_list");

					// Keys of device_list are device ids, and each value holds that device's
					// target settings in the scene.
					Iterator<String> iterator = deviceListObject.keys();

					while (iterator.hasNext()) {
						String deviceId = iterator.next();
						JSONObject object = Utility.getParsedJsonObject(
								deviceListObject, deviceId);

						if (object != null) {
							scene.addDevice(getDevice(object, deviceId));
						}
					}
				} catch (Exception e) {
					Utility.printStackTrace(e);
				}
			}
		}

		return scene;
	}

	/**
	 * Uses the hub's current device only to learn its type, then builds a new object of that type
	 * from the scene entry, leaving the hub's device untouched. Types without a branch here return
	 * the hub's own device, and an id unknown to the hub returns null.
	 */
	private Device getDevice(JSONObject deviceObject, String deviceId) {
		Device device = Controller.getInstance().getHub().getDevice(deviceId);
		if (device != null) {
			if (device.getDeviceType() == DeviceType.LOCK) {
				// A lock's scene entry carries only a mode.
				device = new Lock(deviceId, "");
				String mode = Utility.getParsedJsonString(deviceObject, "mode");
				device.setTargetMode(mode);
			} else if (device.getDeviceType() == DeviceType.SWITCH) {
				device = new Switch(deviceId, "");
				DashboardModel.parseJsonForSwitch(device, deviceObject, null);
			} else if (device.getDeviceType() == DeviceType.DIMMABLE_SWITCH) {
				device = new DimmableSwitch(deviceId, "");
				DashboardModel.parseJsonForDimmableSwitch(device, deviceObject,
						null);
			} else if (device.getDeviceType() == DeviceType.LIGHTBULB) {
				device = new LightBulb(deviceId, "");
				DashboardModel
						.parseJsonForLightBulb(device, deviceObject, null);
			} else if (device.getDeviceType() == DeviceType.GARAGE_DOOR) {
				device = new GarageDoor(deviceId, "");
				DashboardModel.parseJsonForGarageDoor(device, deviceObject);
			} else if (device.getDeviceType() == DeviceType.THERMOSTAT) {
				device = new Thermostat(deviceId, "");
				DashboardModel.parseJsonForThermostatScene(device, deviceObject);
			} else if (device.getDeviceType() == DeviceType.VALVE_CONTROLLER){
				device = new ValveController(deviceId, "");
				DashboardModel.parseJsonForValveController(device, deviceObject);
			}
		}

		return device;
	}

	/**
	 * Shared by locks and switches, which both send only a mode.
	 */
	private JSONObject getDeviceModeJson(Device device) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("mode", device.getTargetMode());
		return jsonObject;
	}

	/**
	 * Valve controllers send their target under state instead of mode.
	 */
	private JSONObject getDeviceStateJson(Device device) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("state", device.getTargetMode());
		return jsonObject;
	}

	private JSONObject getSecurityJson(Security device) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("monitoring", device.getTargetMode());
		return jsonObject;
	}

	private JSONObject getDimmableSwitchJson(DimmableSwitch device)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("mode", device.getTargetMode());
		jsonObject.put("power", device.getValue());
		return jsonObject;
	}

	/**
	 * A door that is neither opened nor closed yields an empty object, which still goes into
	 * device_list.
	 */
	private JSONObject getGarageDoorJson(GarageDoor device)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();
		if (device.isOpened()) {
			jsonObject.put("state", "open");
		} else if (device.isClosed()) {
			jsonObject.put("state", "close");
		}
		return jsonObject;
	}

	/**
	 * In default mode the object stays empty. Otherwise auto sends both setpoints, heat sends the
	 * heating setpoint as setpoint, and cool sends the cooling one. For example, heat with a
	 * heating setpoint of 20 gives setpoint 20 and mode heat. Any other mode sends only the mode.
	 */
	private JSONObject getThermostatJson(Thermostat device)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();

		if (!device.isInDefaultMode()) {
			String targetMode = device.getTargetMode();
			if(targetMode.equals(Thermostat.MODE_AUTO)){
				jsonObject.put("heating_setpoint", device.getHeatingSetpoint());
				jsonObject.put("cooling_setpoint", device.getCoolingSetpoint());
			}
			else if(targetMode.equals(Thermostat.MODE_HEAT)){
				jsonObject.put("setpoint", device.getHeatingSetpoint());
			}
			else if(targetMode.equals(Thermostat.MODE_COOL)){
				jsonObject.put("setpoint", device.getCoolingSetpoint());
			}
			jsonObject.put("mode", targetMode);
		}

		return jsonObject;
	}

	private JSONObject getLightBulbJson(LightBulb device) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("mode", device.getTargetMode());
		jsonObject.put("power", device.getValue());
		jsonObject.put("color_value", device.getColorValue());
		return jsonObject;
	}

	/**
	 * Returns "{}" if building fails, so the request still has a body. Device types without a
	 * branch are left out of device_list.
	 */
	private String getUpdateSceneJson(Scene scene) {
		String ret = "{}";

		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("name", scene.getName());
			jsonObject.put("icon_name", scene.getIcon());

			JSONObject deviceListObject = new JSONObject();

			for (Device device : scene.getDeviceList().values()) {
				// Branch order matters where types overlap: if LightBulb or DimmableSwitch extend
				// Switch, testing Switch first would send them only a mode and drop power and
				// color.
				if (device instanceof Lock) {
					deviceListObject.put(device.getId(),
							getDeviceModeJson(device));
				} else if (device instanceof Security) {
					deviceListObject.put(device.getId(),
							getSecurityJson((Security) device));
				} else if (device instanceof LightBulb) {
					deviceListObject.put(device.getId(),
							getLightBulbJson((LightBulb) device));
				} else if (device instanceof DimmableSwitch) {
					deviceListObject.put(device.getId(),
							getDimmableSwitchJson((DimmableSwitch) device));
				} else if (device instanceof Switch) {
					deviceListObject.put(device.getId(),
							getDeviceModeJson(device));
				} else if (device instanceof GarageDoor) {
					deviceListObject.put(device.getId(),
							getGarageDoorJson((GarageDoor) device));
				} else if (device instanceof Thermostat) {
					deviceListObject.put(device.getId(),
							getThermostatJson((Thermostat) device));
				} else if (device instanceof ValveController) {
					deviceListObject.put(device.getId(),
							getDeviceStateJson(device));
				}
			}

			jsonObject.put("device_list", deviceListObject);
			ret = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * A null reply returns the default APIResponse; otherwise parseUpdateResponse reads the reply.
	 * updateScene, deleteScene and triggerScene follow the same pattern.
	 */
	public APIResponse createScene(String hubId, Scene scene) {
		APIResponse apiResponse = new APIResponse();

		try {
			String response = networkCallingMethods.createScene(hubId,
					getUpdateSceneJson(scene));

			if (response != null) {
				apiResponse = APIResponse.parseUpdateResponse(response);
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}

		return apiResponse;
	}

	/**
	 * The scene id is passed separately from the body, which carries the name, icon and devices
	 * from getUpdateSceneJson.
	 */
	public APIResponse updateScene(String hubId, Scene scene) {
		APIResponse apiResponse = new APIResponse();

		try {
			String response = networkCallingMethods.updateScene(hubId,
					scene.getId(), getUpdateSceneJson(scene));

			if (response != null) {
				apiResponse = APIResponse.parseUpdateResponse(response);
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}

		return apiResponse;
	}

	public APIResponse deleteScene(String hubId, String sceneId) {
		APIResponse apiResponse = new APIResponse();

		try {
			String response = networkCallingMethods
					.deleteScene(hubId, sceneId);

			if (response != null) {
				apiResponse = APIResponse.parseUpdateResponse(response);
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}

		return apiResponse;
	}

	public APIResponse triggerScene(String hubId, String sceneId) {
		APIResponse apiResponse = new APIResponse();

		try {
			String response = networkCallingMethods.triggerScene(hubId, sceneId);

			if (response != null) {
				apiResponse = APIResponse.parseUpdateResponse(response);
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}

		return apiResponse;
	}

}
