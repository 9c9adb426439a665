/*
 * Models one hub and everything attached to it: its devices keyed by id, its scenes, its lock
 * schedules, and its address, network and status settings. Inbound MQTT messages arrive through
 * onMessageReceived, which lets the inherited parseResponseMessage run first and then reads the
 * inherited settingsObj, statusObj and notificationObj. It copies non-empty values into fields,
 * forwards alarm and monitoring data to the first Security device, and broadcasts Intents through
 * notifyUI. It then reconciles deviceMap against the hub's reported device ids: unknown ids are
 * loaded by a parallel AddDeviceTask, and vanished non-Security devices are unregistered from the
 * MqttConnector singleton. saveHubDetails, getSavedHubObject and clearHubData share one set of
 * preference keys.
 */
package rocks.keyless.app.android.mqtt.iot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.location.geofence.SimpleGeofence;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.mqtt.MqttConnector;
import rocks.keyless.app.android.mqtt.MqttService;
import rocks.keyless.app.android.task.AddDeviceTask;

public class Hub extends Thing {
	/**
	 * Action strings for the Intents passed to notifyUI; receivers must filter on these exact
	 * values.
	 */
	public static String SECURITY_DEVICE_UPDATE = "SECURITY_DEVICE_UPDATE";
	public static String NEW_DEVICE_ADDITION = "NEW_DEVICE_ADDITION";
	public static String OLD_DEVICE_REMOVED = "OLD_DEVICE_REMOVED";
	public static String WIFI_SSID_LIST = "WIFI_SSID_LIST";

	private String address, state, city, zipcode, email, company_id;
	private String wifi_id, wifi_password, time_zone, apn;
	private int _3G_signal, wifi_signal;
	private String sensorStatus;

	/**
	 * Keyed by device id; LinkedHashMap keeps insertion order, so getSecuriDevice returns the
	 * earliest-added Security device and every list built from this map follows the order devices
	 * were added.
	 */
	private Map<String, Device> deviceMap;
	private boolean active;
	private String activeFrom, activeTo;
	private String status;
	private boolean autocorrect;
	private double latitude, longitude;
	private String unitCode;
	private boolean bVacationStatus;
	private Map<String, Scene> sceneList;
	private Map<String, Schedule> lockScheduleList;
	private boolean primaryResidentOccupied;
	private int allowedLockCode;
	/**
	 * Kept equal to lockScheduleList.size() by every add and remove schedule method, and clamped
	 * to zero or more by its setter.
	 */
	private int currentLockCodeCount;
	private String userType;

	private Scene dummyScene;

	public Hub(String id, String name) {
		super(id, name);
		this.address = "";
		this.state = "";
		this.city = "";
		this.zipcode = "";
		this.email = "";
		this.company_id = "";

		this.wifi_id = "";
		this.wifi_password = "";
		this.time_zone = "";
		this.apn = "";
		this._3G_signal = 0;
		this.wifi_signal = 0;
		this.sensorStatus = "";
		this.deviceMap = new LinkedHashMap<String, Device>();
		this.active = false;
		this.activeFrom = "";
		this.activeTo = "";
		this.status = "";
		this.autocorrect = false;
		// -1 marks an unknown coordinate; saveGeofence refuses to save while either value is still
		// exactly -1.
		this.latitude = -1;
		this.longitude = -1;
		this.unitCode = "";
		this.bVacationStatus = false;
		this.sceneList = new LinkedHashMap<String, Scene>();
		this.lockScheduleList = new LinkedHashMap<String, Schedule>();
		this.primaryResidentOccupied = false;
		allowedLockCode = 0;
		currentLockCodeCount = 0;
		userType = "";

	}

	/**
	 * Scalar fields are copied, but sceneList and lockScheduleList become the very same map
	 * objects as the source's, so adding or removing a scene or schedule on either hub shows on
	 * both. Devices, by contrast, are cloned one by one and re-pointed at this hub; they are not
	 * registered with MqttConnector here as addDevice would do.
	 */
	public Hub(Hub newHub) {
		super(newHub.getId(), newHub.getName());

		this.address = newHub.getAddress();
		this.state = newHub.getState();
		this.city = newHub.getCity();
		this.zipcode = newHub.getZipcode();
		this.email = newHub.getEmail();
		this.company_id = newHub.getCompanyId();

		this.wifi_id = newHub.getWifiId();
		this.wifi_password = newHub.getWifiPassword();
		this.time_zone = newHub.getTimeZone();
		this.apn = newHub.getApn();
		this._3G_signal = newHub.get3GSignal();
		this.wifi_signal = newHub.getWifiSignal();
		this.sensorStatus = newHub.getSensorStatus();

		this.active = newHub.isActive();
		this.activeFrom = newHub.getActiveFrom();
		this.activeTo = newHub.getActiveTo();
		this.status = newHub.getStatus();
		this.autocorrect = newHub.getAutocorrect();
		this.latitude = newHub.getLatitude();
		this.longitude = newHub.getLongitude();
		this.setOccupantSetting(newHub.getOccupantSetting());

		this.unitCode = newHub.getUnitCode();
		this.bVacationStatus = newHub.isOnVacation();

		sceneList = newHub.getSceneMap();
		lockScheduleList = newHub.getLockScheduleMap();

		this.primaryResidentOccupied = newHub.isPrimaryResidentOccupied();
		this.allowedLockCode = newHub.getAllowedLockCode();
		this.currentLockCodeCount = newHub.getCurrentLockCodeCount();
		this.userType = newHub.getUserType();

		deviceMap = new LinkedHashMap<String, Device>();
		Set<Entry<String, Device>> set = newHub.getAllDevices().entrySet();
		for (Iterator<Entry<String, Device>> iterator = set.iterator(); iterator
				.hasNext();) {
			Device device = null;
			Map.Entry<java.lang.String, Device> entry = (Map.Entry<java.lang.String, Device>) iterator
					.next();
			device = entry.getValue();

			// Each device is cloned so that setHub below makes the copy point at this hub while
			// the source hub's devices still point at the source.
			Device newDev = device.clone();
			newDev.setHub(this);
			deviceMap.put(newDev.getId(), newDev);
		}
	}

	/**
	 * Produces "name[id]", or "[id]" when name is null; for example name "Home" and id "42" give
	 * "Home[42]".
	 */
	public String toString() {
		String str = "";
		if (name != null) {
			str = str + name + "[" + id + "]";
		} else {
			str = str + "[" + id + "]";
		}
		return str;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String _userType) {
		userType = _userType;
	}

	public int getCurrentLockCodeCount() {
		return currentLockCodeCount;
	}

	/**
	 * Negative input is stored as zero, so -3 becomes 0; any non-negative value is kept as given.
	 */
	public void setCurrentLockCodeCount(int currentLockCodeCount) {
		if (currentLockCodeCount < 0) {
			this.currentLockCodeCount = 0;
		} else {
			this.currentLockCodeCount = currentLockCodeCount;
		}
	}

	public int getAllowedLockCode() {
		return allowedLockCode;
	}

	public void setAllowedLockCode(int allowedLockCode) {
		if (allowedLockCode < 0) {
			this.allowedLockCode = 0;
		} else {
			this.allowedLockCode = allowedLockCode;
		}
	}

	/**
	 * A null schedule is ignored. The schedule is stamped with this hub's id as its device id, and
	 * a schedule whose id is already present replaces the old entry, leaving the count unchanged
	 * after the resync to the map size.
	 */
	public void addLockSchedule(Schedule schedule) {
		if (null != schedule) {
			schedule.setDeviceId(this.getId());
			lockScheduleList.put(schedule.getId(), schedule);
			setCurrentLockCodeCount(lockScheduleList.size());
		}
	}

	public void removeLockSchedule(String id) {
		lockScheduleList.remove(id);
		setCurrentLockCodeCount(lockScheduleList.size());
	}

	public void removeAllLockSchedules() {
		lockScheduleList.clear();
		setCurrentLockCodeCount(lockScheduleList.size());
	}

	/**
	 * Each entry goes through the single-schedule overload, so null entries are skipped; a null
	 * list itself throws NullPointerException at the for-each.
	 */
	public void addLockSchedule(List<Schedule> scheduleList) {
		for (Schedule schedule : scheduleList) {
			addLockSchedule(schedule);
		}
	}

	public Schedule getLockSchedule(String id) {
		return (id == null) ? null : (lockScheduleList.get(id));
	}

	/**
	 * Returns a fresh snapshot in insertion order; changing the returned list does not touch the
	 * stored schedules.
	 */
	public List<Schedule> getLockScheduleList() {
		return new ArrayList<Schedule>(lockScheduleList.values());
	}

	/**
	 * Returns the live map so the copy constructor can share it with the new hub.
	 */
	private Map<String, Schedule> getLockScheduleMap() {
		return lockScheduleList;
	}

	public int getSceneCount() {
		return sceneList != null ? sceneList.size() : 0;
	}

	/**
	 * Returns the tracked counter rather than the map size; the two match as long as schedules
	 * change only through the add and remove methods above.
	 */
	public int getLockScheduleCount() {
		return currentLockCodeCount;
	}

	public Scene getDummyScene() {
		return dummyScene;
	}

	public void setDummyScene(Scene dummyScene) {
		this.dummyScene = dummyScene;
	}

	public void setVacationStatus(boolean status) {
		bVacationStatus = status;
	}

	public boolean isOnVacation() {
		return bVacationStatus;
	}

	public String getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	public boolean getAutocorrect() {
		return autocorrect;
	}

	public void setAutocorrect(boolean autocorrect) {
		this.autocorrect = autocorrect;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * True only for a non-empty status equal to "online" ignoring case, so "ONLINE" passes while
	 * "" and "offline" do not.
	 */
	public boolean isOnline() {
		return !Utility.isEmpty(status)
				&& status.equalsIgnoreCase("online");
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getActiveFrom() {
		return activeFrom;
	}

	public void setActiveFrom(String activeFrom) {
		this.activeFrom = activeFrom;
	}

	public String getActiveTo() {
		return activeTo;
	}

	public void setActiveTo(String activeTo) {
		this.activeTo = activeTo;
	}

	// settings
	public boolean isSensorsEnabled() {
		// Only the value "enable", ignoring case, counts as enabled; null, empty or any other text
		// gives false.
		boolean ret = false;
		if (sensorStatus != null && sensorStatus.equalsIgnoreCase("enable")) {
			ret = true;
		}
		return ret;
	}

	public void setSensorStatus(String status) {
		this.sensorStatus = status;
	}

	public String getSensorStatus() {
		return sensorStatus;
	}

	public int get3GSignal() {
		return _3G_signal;
	}

	public void set3GSignal(int _3G_signal) {
		this._3G_signal = _3G_signal;
	}

	public int getWifiSignal() {
		return wifi_signal;
	}

	public void setWifiSignal(int wifi_signal) {
		this.wifi_signal = wifi_signal;
	}

	public String getTimeZone() {
		return time_zone;
	}

	public void setTimeZone(String time_zone) {
		this.time_zone = time_zone;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompanyId() {
		return company_id;
	}

	public void setCompanyId(String companyId) {
		this.company_id = companyId;
	}

	public String getWifiId() {
		return wifi_id;
	}

	public void setWifiId(String wifiId) {
		this.wifi_id = wifiId;
	}

	public String getWifiPassword() {
		return wifi_password;
	}

	public void setWifiPassword(String wifiPassword) {
		this.wifi_password = wifiPassword;
	}

	public int getDeviceCount() {
		return deviceMap.size();
	}

	/**
	 * Sets the back-reference to this hub before storing, replaces any device already held under
	 * the same id, and registers the device as a connection listener on the MqttConnector
	 * singleton.
	 */
	public void addDevice(Device device) {
		device.setHub(this);
		deviceMap.put(device.getId(), device);
		MqttConnector.getInstance().addConnectionListener(device);
	}

	public Device getDevice(String deviceId) {
		return (deviceId != null) ? deviceMap.get(deviceId) : null;
	}

	/**
	 * A null device is ignored, which makes removeDevice(String) with an unknown id a no-op. When
	 * the device has a topic, its message listener is also removed and the topic unsubscribed;
	 * without a topic only the connection listener is dropped.
	 */
	public void removeDevice(Device device) {
		if (device != null) {
			deviceMap.remove(device.getId());
			MqttConnector.getInstance().removeConnectionListener(device);
			String topic = device.getTopic();
			if (!Utility.isEmpty(topic)) {
				MqttConnector.getInstance().removeMessageListener(
						device.getTopic());
				MqttConnector.getInstance().unsubscribe(device.getTopic());
			}
		}
	}

	public void removeDevice(String deviceId) {
		removeDevice(deviceMap.get(deviceId));
	}

	/**
	 * Returns the live map; changes made through it bypass the MqttConnector registration done in
	 * addDevice and removeDevice.
	 */
	public Map<String, Device> getAllDevices() {
		return deviceMap;
	}

	/**
	 * Only connection listeners are removed here, not message listeners or topic subscriptions as
	 * in removeDevice. The map is cleared after the loop because clearing it mid-iteration would
	 * invalidate the iterator.
	 */
	public void removeAllDevices() {
		Set<Entry<String, Device>> set = deviceMap.entrySet();
		MqttConnector mqttConnector = MqttConnector.getInstance();
		for (Iterator<Entry<String, Device>> iterator = set.iterator(); iterator
				.hasNext();) {
			Device device = null;
			Map.Entry<java.lang.String, Device> entry = (Map.Entry<java.lang.String, Device>) iterator
					.next();
			device = entry.getValue();
			mqttConnector.removeConnectionListener(device);
		}
		deviceMap.clear();
	}

	/**
	 * Calls onDeviceDetailsLoadCompleted on every device currently held, in insertion order.
	 */
	public void notifyAllDevices() {
		Set<Entry<String, Device>> set = deviceMap.entrySet();
		for (Iterator<Entry<String, Device>> iterator = set.iterator(); iterator
				.hasNext();) {
			Device device = null;
			Map.Entry<java.lang.String, Device> entry = (Map.Entry<java.lang.String, Device>) iterator
					.next();
			device = entry.getValue();
			device.onDeviceDetailsLoadCompleted();
		}
	}

	public void addScene(List<Scene> scenes) {

		for (Scene scene : scenes) {
			addScene(scene);
		}

	}

	/**
	 * Links the scene to this hub and stores it by id; a scene with an existing id replaces the
	 * earlier one.
	 */
	public void addScene(Scene scene) {
		scene.setHub(this);
		sceneList.put(scene.getId(), scene);
	}

	public Scene getScene(String sceneId) {
		return sceneList.get(sceneId);
	}

	/**
	 * Builds a new list each call, so callers can modify it without affecting sceneList.
	 */
	public List<Scene> getAllScene() {
		List<Scene> list = new ArrayList<Scene>();
		list.addAll(sceneList.values());
		return list;
	}

	public Map<String, Scene> getSceneMap() {
		return sceneList;
	}

	public void removeAllScene() {
		sceneList.clear();
	}

	@Override
	public void onMessageReceived(String message) {
		LogCat.d("Hub", "New Message(id=" + id + ")");
		try {
			parseResponseMessage(message);

			JSONObject setting = settingsObj;
			String wifi_ssid = null, wifi_password = null, apn = null, time_zone = null;
			String monitoring = null, schedule = null, sensors = null;
			// battery is read once here and read again below when statusObj is non-null.
			String battery = Utility.getParsedJsonString(statusObj, "battery");
			// -1 means "not reported", so the matching setter is skipped; a real reading of -1
			// therefore cannot be stored.
			int wifi_signal = -1, _3G_signal = -1;

			if (setting != null) {
				wifi_ssid = Utility.getParsedJsonString(setting, "wifi_ssid");
				wifi_password = Utility.getParsedJsonString(setting,
						"wifi_password");
				apn = Utility.getParsedJsonString(setting, "apn");
				time_zone = Utility.getParsedJsonString(setting, "time_zone");
				monitoring = Utility.getParsedJsonString(setting, "monitoring");
				schedule = Utility.getParsedJsonString(setting, "schedule");
				sensors = Utility.getParsedJsonString(setting, "sensors");
			}

			if (statusObj != null) {
				battery = Utility.getParsedJsonString(statusObj, "battery");
				wifi_signal = Utility.getParsedJsonInt(statusObj, "wifi_signal");
				_3G_signal = Utility.getParsedJsonInt(statusObj, "3G_signal");

				// The trigger is touched only when the key is present: an empty value clears it
				// through setTrigger(null), while a missing key leaves the Security device
				// unchanged.
				if (statusObj.has("alarm_triggered_at")) {
					String str = Utility.getParsedJsonString(statusObj,
							"alarm_triggered_at");
					if (Utility.isEmpty(str)) {
						setTrigger(null);
					} else {
						setTrigger(str);
					}
				}
			}

			// The SSID list is broadcast only when the array is present and non-empty, passed as
			// its JSON text under the "WIFI_LIST" extra.
			if (notificationObj != null) {
				Intent myWifiListIntent = new Intent(WIFI_SSID_LIST);

				JSONArray wifiSSID = Utility.getParsedJsonArray(
						notificationObj, "wifi_ssids");

				if (wifiSSID != null && wifiSSID.length() > 0) {
					myWifiListIntent.putExtra("WIFI_LIST", wifiSSID.toString());
					notifyUI(myWifiListIntent);
				}
			}

			// Empty or missing values never overwrite stored ones, so a message cannot blank out
			// these settings.
			if (!TextUtils.isEmpty(wifi_ssid)) {
				setWifiId(wifi_ssid);
			}

			if (!TextUtils.isEmpty(wifi_password)) {
				setWifiPassword(wifi_password);
			}

			if (!TextUtils.isEmpty(apn)) {
				setApn(apn);
			}

			if (!TextUtils.isEmpty(time_zone)) {
				setTimeZone(time_zone);
			}

			if (!TextUtils.isEmpty(battery)) {
				setBattery(battery);
			}

			if (wifi_signal != -1) {
				setWifiSignal(wifi_signal);
			}

			if (_3G_signal != -1) {
				set3GSignal(_3G_signal);
			}

			if (!TextUtils.isEmpty(sensors)) {
				setSensorStatus(sensors);
			}

			// Runs on every message even when monitoring and schedule are null; with a Security
			// device present it still refreshes last activity and broadcasts
			// SECURITY_DEVICE_UPDATE.
			processSecurityEvent(monitoring, schedule);

			JSONArray deviceArray = Utility.getParsedJsonArray(settingsObj,
					"devices");
			
			// A missing or empty device array skips reconciliation entirely, so a report with zero
			// devices removes nothing. Example: map holding A, B and Security S with array
			// ["A","C"] yields added [C] and removed [B].
			if (deviceArray!=null && deviceArray.length() > 0) {
				ArrayList<String> addedDeviceList = getAddedDeviceList(deviceArray);

				// Load devices the hub reports that are not known yet
				if (addedDeviceList.size() > 0) {
					LogCat.i("Added Device List",
							addedDeviceList.toString());
					// Loading runs on the parallel executor, so the new devices enter deviceMap
					// later, not before this method returns.
					AddDeviceTask addDeviceTask = new AddDeviceTask(this,
							addedDeviceList);
					AsyncTaskCompat.executeParallel(addDeviceTask);
				}
				// Drop devices the hub no longer reports
				ArrayList<String> removedDeviceList = getRemovedDeviceList(deviceArray);
				// The added check above uses containsKey and is case-sensitive, while removal
				// matching ignores case; for example, "a" in the array is treated as new but still
				// keeps device A from being removed.
				if (removedDeviceList.size() > 0) {
					LogCat.i("Removed Device List",
							removedDeviceList.toString());

					for (String deviceId : removedDeviceList) {
						removeDevice(deviceId);
					}

					// The broadcast and the MqttService restart happen once per message, after all
					// listed devices have been removed.
					notifyUI(new Intent(OLD_DEVICE_REMOVED));
					MqttService.restart(Controller.getInstance());
				}
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
	}

	/**
	 * Returns array entries absent from deviceMap, in array order. An entry whose getString fails
	 * is logged and skipped, and a duplicated new id appears twice in the result.
	 */
	public ArrayList<String> getAddedDeviceList(JSONArray deviceArray) {
		ArrayList<String> deviceList = new ArrayList<String>();
		if (deviceArray != null) {
			for (int i = 0; i < deviceArray.length(); i++) {
				try {
					String key = deviceArray.getString(i);
					if (!deviceMap.containsKey(key)) {
						deviceList.add(key);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return deviceList;
	}

	/**
	 * Returns ids of held devices not named in the array, compared ignoring case. Security devices
	 * are never reported, so they survive any report. Each device scans the whole array, giving
	 * devices times entries comparisons.
	 */
	public ArrayList<String> getRemovedDeviceList(JSONArray deviceArray) {
		ArrayList<String> deviceList = new ArrayList<String>();
		try {
			Set<Entry<String, Device>> set = deviceMap.entrySet();
			for (Iterator<Entry<String, Device>> iterator = set.iterator(); iterator
					.hasNext();) {
				Device device = null;
				Map.Entry<java.lang.String, Device> entry = (Map.Entry<java.lang.String, Device>) iterator
						.next();
				device = entry.getValue();

				if (!(device instanceof Security)) {
					boolean bDeviceRemoved = true;
					for (int i = 0; i < deviceArray.length(); i++) {
						try {
							String key = deviceArray.getString(i);
							if (device.getId().equalsIgnoreCase(key)) {
								bDeviceRemoved = false;
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (bDeviceRemoved) {
						deviceList.add(device.getId());
					}
				}
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
		return deviceList;
	}

	/**
	 * A no-op without a Security device. Otherwise it stores the timestamp, or null to clear it,
	 * stamps last activity with the inherited metadata timestamp, notifies the device's own
	 * listeners, and then broadcasts SECURITY_DEVICE_UPDATE.
	 */
	public void setTrigger(String alarm_triggered_at) {
		try {
			Security securityDevice = getSecuriDevice();
			if (securityDevice != null) {
				securityDevice.setAlarmTriggeredAt(alarm_triggered_at);
				securityDevice.setLastActivity(getMetadataTimestamp());
				securityDevice.notifyUI(null);

				notifyUI(new Intent(SECURITY_DEVICE_UPDATE));
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
	}

	/**
	 * A null monitoring value leaves the target mode unchanged. A non-empty schedule invalidates
	 * the device's current schedule and sends a notification whose "changed_keys" list contains
	 * "schedule". In that case the device's listeners are notified twice, once with that Intent
	 * and once with null below.
	 */
	public void processSecurityEvent(String monitoring, String schedule) {
		try {
			Security securityDevice = getSecuriDevice();
			if (securityDevice != null) {
				if (monitoring != null) {
					securityDevice.setTargetMode(monitoring);
				}
				if (!Utility.isEmpty(schedule)) {
					String s = schedule.split("\\|")[0];
					if (securityDevice.getSchedule() != null) {
						securityDevice.getSchedule().setInvalidate(true);
					}

					Intent intent = new Intent();
					ArrayList<String> changedKeys = new ArrayList<String>();
					changedKeys.add("schedule");
					intent.putStringArrayListExtra("changed_keys", changedKeys);

					securityDevice.notifyUI(intent);
				}

				securityDevice.setLastActivity(getMetadataTimestamp());
				securityDevice.notifyUI(null);
				notifyUI(new Intent(SECURITY_DEVICE_UPDATE));
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
	}

	/**
	 * Only devices held at call time receive the listener; devices added later do not get it
	 * automatically.
	 */
	public void addUIUpdateListenerForAllDevices(UIUpdateListener listener) {
		Set<Entry<String, Device>> set = deviceMap.entrySet();
		for (Iterator<Entry<String, Device>> iterator = set.iterator(); iterator
				.hasNext();) {
			Device device = null;
			Map.Entry<java.lang.String, Device> entry = (Map.Entry<java.lang.String,Device>) iterator
					.next();
			device = entry.getValue();
			device.addUIUpdateListener(listener);
		}
	}

	/**
	 * A null listener is ignored; otherwise it is removed from every device currently held.
	 */
	public void removeUIUpdateListenerForAllDevices(UIUpdateListener listener) {
		if (listener != null) {
			Set<Entry<String, Device>> set = deviceMap.entrySet();
			for (Iterator<Entry<String, Device>> iterator = set.iterator(); iterator
					.hasNext();) {
				Device device = null;
				Map.Entry<java.lang.String, Device> entry = (Map.Entry<java.lang.String,Device>) iterator
						.next();
				device = entry.getValue();
				device.removeUIUpdateListener(listener);
			}
		}
	}

	/**
	 * Writes under the same keys that getSavedHubObject reads. Latitude and longitude are narrowed
	 * to float, so stored coordinates lose precision. commit writes synchronously on the calling
	 * thread. Devices, scenes, schedules, status, active dates, sensor status and company id are
	 * not saved.
	 */
	public void saveHubDetails(Context context) {
		SharedPreferences sharedPreferences = RentlySharedPreference
				.getInstance(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor = sharedPreferences.edit();
		editor.putString("id", getId());
		editor.putString("home_name", getName());
		editor.putString("address", getAddress());
		editor.putString("state", getState());
		editor.putString("city", getCity());
		editor.putString("zipcode", getZipcode());
		editor.putString("email", getEmail());
		editor.putString("hub_topic", getTopic());
		editor.putString("wifi_ssid", getWifiId());
		editor.putString("wifi_password", getWifiPassword());
		editor.putString("wifi_apn", getApn());
		editor.putString("time_zone", getTimeZone());
		editor.putInt("3G_signal", get3GSignal());
		editor.putInt("wifi_signal", getWifiSignal());
		editor.putString("battery", getBattery());
		editor.putString("occupant_setting", getOccupantSetting());
		editor.putFloat("longitude", (float) getLongitude());
		editor.putFloat("latitude", (float) getLatitude());
		editor.putString("unit_code", getUnitCode());
		editor.putBoolean("vacation_status", bVacationStatus);
		editor.putBoolean("primary_resident_occupied", primaryResidentOccupied);
		editor.putInt("allowed_hub_codes", getAllowedLockCode());
		editor.putString("user_type", getUserType());
		editor.commit();
	}

	/**
	 * Missing keys fall back to "", 0, -1 or false, which are the same values clearHubData writes,
	 * so a cleared store yields a hub with an empty id. The returned hub has no devices, scenes or
	 * schedules. The float coordinates are widened back to double.
	 */
	public static Hub getSavedHubObject(Context context) {
		SharedPreferences sharedPreferences = RentlySharedPreference
				.getInstance(context);

		String hubId = sharedPreferences.getString("id", "");
		String homeName = sharedPreferences.getString("home_name", "");
		String address = sharedPreferences.getString("address", "");
		String state = sharedPreferences.getString("state", "");
		String city = sharedPreferences.getString("city", "");
		String zipcode = sharedPreferences.getString("zipcode", "");
		String email = sharedPreferences.getString("email", "");
		String topic = sharedPreferences.getString("hub_topic", "");

		String timeZone = sharedPreferences.getString("time_zone", "");
		String ssid = sharedPreferences.getString("wifi_ssid", "");
		String passwd = sharedPreferences.getString("wifi_password", "");
		String apn = sharedPreferences.getString("wifi_apn", "");
		int _3gSignal = sharedPreferences.getInt("3G_signal", 0);
		int wifiSignal = sharedPreferences.getInt("wifi_signal", 0);
		String battery = sharedPreferences.getString("battery", "");
		String occupant_setting = sharedPreferences.getString(
				"occupant_setting", "");

		float latitude = sharedPreferences.getFloat("latitude", -1);
		float longitude = sharedPreferences.getFloat("longitude", -1);
		String unitCode = sharedPreferences.getString("unit_code", "");
		boolean residentOccupied = sharedPreferences.getBoolean(
				"primary_resident_occupied", false);

		Hub hub = new Hub(hubId, homeName);
		hub.setTopic(topic);
		hub.setAddress(address);
		hub.setState(state);
		hub.setCity(city);
		hub.setZipcode(zipcode);
		hub.setEmail(email);

		hub.setTimeZone(timeZone);
		hub.setWifiId(ssid);
		hub.setWifiPassword(passwd);
		hub.setApn(apn);
		hub.set3GSignal(_3gSignal);
		hub.setWifiSignal(wifiSignal);
		hub.setBattery(battery);
		hub.setOccupantSetting(occupant_setting);
		hub.setLatitude(latitude);
		hub.setLongitude(longitude);
		hub.setUnitCode(unitCode);

		hub.setVacationStatus(sharedPreferences.getBoolean("vacation_status", false));
		hub.setPrimaryResidentOccupied(residentOccupied);
		hub.setAllowedLockCode(sharedPreferences.getInt("allowed_hub_codes", 0));
		hub.setUserType(sharedPreferences.getString("user_type", ""));

		return hub;
	}

	/**
	 * Linear scan that returns the first Security device in insertion order, or null when there is
	 * none.
	 */
	public Security getSecuriDevice() {
		Security securityDevice = null;

		Set<Entry<String, Device>> set = deviceMap.entrySet();
		for (Iterator<Entry<String, Device>> iterator = set.iterator(); iterator
				.hasNext();) {
			Device device = null;
			Map.Entry<java.lang.String, Device> entry = (Map.Entry<java.lang.String,Device>) iterator
					.next();
			device = entry.getValue();
			if (device instanceof Security) {
				securityDevice = (Security) device;
				break;
			}
		}

		return securityDevice;
	}

	/**
	 * Overwrites each key with its default instead of removing it, so later reads behave as if
	 * nothing had been saved.
	 */
	public void clearHubData(Context context) {
		SharedPreferences sharedPreferences = RentlySharedPreference
				.getInstance(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("id", "");
		editor.putString("home_name", "");
		editor.putString("address", "");
		editor.putString("state", "");
		editor.putString("city", "");
		editor.putString("zipcode", "");
		editor.putString("email", "");
		editor.putString("hub_topic", "");
		editor.putString("wifi_ssid", "");
		editor.putString("wifi_password", "");
		editor.putString("wifi_apn", "");
		editor.putString("time_zone", "");
		editor.putInt("3G_signal", 0);
		editor.putInt("wifi_signal", 0);
		editor.putString("battery", "");
		editor.putString("occupant_setting", "");
		editor.putFloat("longitude", -1);
		editor.putFloat("latitude", -1);
		editor.putString("unit_code", "");
		editor.putBoolean("vacation_status", false);
		editor.putBoolean("primary_resident_occupied", false);
		editor.putInt("allowed_hub_codes", 0);
		editor.putString("user_type", "");
		editor.commit();
	}

	/**
	 * Builds a new list of devices whose type is the same reference as deviceType, kept in
	 * insertion order.
	 */
	public ArrayList<Device> getAllDevices(DeviceType deviceType) {
		ArrayList<Device> DevicesList = new ArrayList<Device>();
		Set<Entry<String, Device>> set = deviceMap.entrySet();
		for (Iterator<Entry<String, Device>> iterator = set.iterator(); iterator
				.hasNext();) {
			Device device = null;
			Map.Entry<java.lang.String, Device> entry = (Map.Entry<java.lang.String,Device>) iterator
					.next();
			device = entry.getValue();
			if (device.getDeviceType() == deviceType) {
				DevicesList.add(device);
			}
		}
		return DevicesList;
	}

	/**
	 * Same filter as the DeviceType overload, but it matches on device group instead.
	 */
	public ArrayList<Device> getAllDevices(DeviceGroup deviceGroup) {
		ArrayList<Device> DevicesList = new ArrayList<Device>();
		Set<Entry<String, Device>> set = deviceMap.entrySet();
		for (Iterator<Entry<String, Device>> iterator = set.iterator(); iterator
				.hasNext();) {
			Device device = null;
			Map.Entry<java.lang.String, Device> entry = (Map.Entry<java.lang.String,Device>) iterator
					.next();
			device = entry.getValue();
			if (device.getDeviceGroup() == deviceGroup) {
				DevicesList.add(device);
			}
		}
		return DevicesList;
	}
	
	/**
	 * Saves nothing when context is null or either coordinate is exactly -1; for example latitude
	 * 12.5 with longitude -1 is skipped. Both the constructor default and the clearHubData value
	 * are -1.
	 */
	public void saveGeofence(Context context) {
		if (context == null || latitude == -1 || longitude == -1) {
			return;
		}

		SimpleGeofence geofence = new SimpleGeofence(getId(), getOccupantSetting(), latitude, longitude);
		geofence.saveGeofence(context);
	}

	public boolean isPrimaryResidentOccupied() {
		return primaryResidentOccupied;
	}

	public void setPrimaryResidentOccupied(boolean primaryResidentOccupied) {
		this.primaryResidentOccupied = primaryResidentOccupied;
	}
	
	/**
	 * Requires userType to be non-null; the constructor and getSavedHubObject both default it to
	 * "", but setUserType(null) would make this throw NullPointerException.
	 */
	public boolean isInGuestMode(){
		return getUserType().equalsIgnoreCase("guest");
	}
}
