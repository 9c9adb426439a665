/*
 * Reads and updates a user's notification preferences through the inherited networkCallingMethods.
 * Email preferences come back as a raw JSON object, while the lock unlock alert and the monitoring
 * notification are single booleans. General preference updates are sent as caller-built JSON
 * strings, and the static helpers build those strings, each pairing email_alert with one category
 * flag. Replies are read the same way across methods: a present preference key marks success, then
 * an explicit success field and message override it. Exceptions are printed and folded into a
 * failed or default APIResponse rather than thrown.
 */
package rocks.keyless.app.android.model;

import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;

public class NotificationPreferenceModel extends BaseModel{

	/**
	 * The whole parsed reply is stored as response data. Status is set true only when a non-null
	 * reply parses; otherwise the response comes back as constructed.
	 */
	public APIResponse getEmailPreference()
	{
		APIResponse EmailNotifyState = new APIResponse();
		try
		{
			JSONObject jsonObject;
			String returnValue = networkCallingMethods.getEmailNoficationPrefs();
			if(returnValue!=null)
			{
				jsonObject = new JSONObject(returnValue);
				EmailNotifyState.setResponseData(jsonObject);
				EmailNotifyState.setStatus(true);
			}
		}catch(Exception e)
		{
			Utility.printStackTrace(e);
		}
		
		return EmailNotifyState;
	}
	
	
	/**
	 * prefString is sent as is, usually from one of the static builders below. Status defaults to
	 * false and the message to "Error", and both remain when the reply is null, lacks those keys
	 * or fails to parse.
	 */
	public APIResponse updateNotifyPreference(String prefString)
	{
		APIResponse response = new APIResponse();
		boolean status = false;
		String msg     = "Error";
		
		try {
			
		String data = networkCallingMethods.updateNotificationPrefs(prefString);
		if(data!=null)
		{
			JSONObject object = new JSONObject(data);
			if(object.has("success"))
				status = object.getBoolean("success");
			if(object.has("message"))
				msg = object.getString("message");
			
		}
			
		}catch(Exception e)
		{
			Utility.printStackTrace(e);
		}finally
		{
			response.setMessage(msg);
			response.setStatus(status);
		}
		
		
		
		
		return response;
	}
	
	
	
	
	
	
	public static String getEmailPrefsJSon(boolean val)
	{
		JSONObject jsonObject = new JSONObject();
		putNotifyPrefsJson(jsonObject,"email_alert",val);
		return jsonObject.toString();
	}
	
	
	/**
	 * For example, getBatteryPrefsJSon(true, false) yields an object with email_alert true and
	 * battery false. The other category builders differ only in their second key.
	 */
	public static String getBatteryPrefsJSon(boolean emailAlert,boolean val)
	{
		JSONObject jsonObject = new JSONObject();
		putNotifyPrefsJson(jsonObject,"email_alert",emailAlert);
		putNotifyPrefsJson(jsonObject,"battery",val);
		return jsonObject.toString();
	}
	
	
	
	public static String getReservationCodesPrefsJSon(boolean emailAlert,boolean val)
	{
		JSONObject jsonObject = new JSONObject();
		putNotifyPrefsJson(jsonObject,"email_alert",emailAlert);
		putNotifyPrefsJson(jsonObject,"reservation_codes",val);
		return jsonObject.toString();
	}
	
	
	public static String getOnlineOfflinePrefsJSon(boolean emailAlert,boolean val)
	{
		JSONObject jsonObject = new JSONObject();
		putNotifyPrefsJson(jsonObject,"email_alert",emailAlert);
		putNotifyPrefsJson(jsonObject,"online_offline",val);
		return jsonObject.toString();
	}
	
	
	
	public static String getStaffUnlocksPrefsJSon(boolean emailAlert,boolean val)
	{
		JSONObject jsonObject = new JSONObject();
		putNotifyPrefsJson(jsonObject,"email_alert",emailAlert);
		putNotifyPrefsJson(jsonObject,"staff_unlocks",val);
		return jsonObject.toString();
	}
	
	
	public static String getLeakageSensorPrefsJSon(boolean emailAlert,boolean val)
	{
		JSONObject jsonObject = new JSONObject();
		putNotifyPrefsJson(jsonObject,"email_alert",emailAlert);
		putNotifyPrefsJson(jsonObject,"leakage_sensors",val);
		return jsonObject.toString();
	}
	
	
	public static String getSmokeDetectorPrefsJSon(boolean emailAlert,boolean val)
	{
		JSONObject jsonObject = new JSONObject();
		putNotifyPrefsJson(jsonObject,"email_alert",emailAlert);
		putNotifyPrefsJson(jsonObject,"smoke_detectors",val);
		return jsonObject.toString();
	}
	
	
	public static String getMonitoringAlarmPrefsJSon(boolean emailAlert,boolean val)
	{
		JSONObject jsonObject = new JSONObject();
		putNotifyPrefsJson(jsonObject,"email_alert",emailAlert);
		putNotifyPrefsJson(jsonObject,"monitoring_alarm",val);
		return jsonObject.toString();
	}
	
	
	/**
	 * A put failure is printed and the key is left out, so the returned JSON may lack it rather
	 * than the builder failing.
	 */
	private static void putNotifyPrefsJson(JSONObject jsonObject,String key,boolean val)
	{
		try {
			jsonObject.put(key, val);
		} catch (JSONException e) {
			Utility.printStackTrace(e);
		}
	}
	
	
	
	/**
	 * Builds the body for updateLockNotifyPreference, a single unlock_alert entry.
	 */
	private String getLockPrefsJSon(Boolean emailStatus)
	{
		JSONObject object = new JSONObject();
		try {
			object.put("unlock_alert", emailStatus);
		} catch (JSONException e) {
			Utility.printStackTrace(e);
		}
		return object.toString();
	}
	
	private String getNotifyMonitoringPrefsJSon(Boolean status)
	{
		JSONObject object = new JSONObject();
		try {
			object.put("notify_monitoring", status);
		} catch (JSONException e) {
			Utility.printStackTrace(e);
		}
		return object.toString();
	}
	
	/**
	 * If unlock_alert is present, the data takes its value, status becomes true and the message
	 * "Success"; a success or message field then overrides those. A reply holding only
	 * unlock_alert false therefore still reports status true with data false. A null reply leaves
	 * the response as constructed.
	 */
	public APIResponse getLockNotifyPreference()
	{
		APIResponse lockNotifyState = new APIResponse();
		boolean status = false;
		boolean lockNotification=false;
		String msg = "";
		String key = "unlock_alert";
		try
		{
			String returnValue = networkCallingMethods.getLockNotifyPrefs();
			if(returnValue!=null)
			{
				JSONObject jsonObject = new JSONObject(returnValue);
				if(jsonObject.has(key)){
					lockNotification = jsonObject.getBoolean(key);
					status = true;
					msg	= "Success";
				}
				if(jsonObject.has("success")){
					status = jsonObject.getBoolean("success");
				}
				if(jsonObject.has("message"))
					msg = jsonObject.getString("message");
				
				lockNotifyState.setResponseData(lockNotification);
				lockNotifyState.setStatus(status);
				lockNotifyState.setMessage(msg);
			}
		}catch(Exception e)
		{
			Utility.printStackTrace(e);
		}
		
		return lockNotifyState;
	}
	
	
	/**
	 * Mirrors the read path, but the finally block always sets message, status and data. A null or
	 * unparsable reply therefore reports "Error", false and false.
	 */
	public APIResponse updateLockNotifyPreference(Boolean lockPref)
	{
		APIResponse response = new APIResponse();
		boolean status = false;
		String msg     = "Error";
		String key = "unlock_alert";
		boolean lockNotification = false;
		
		try{	
			String data = networkCallingMethods.updategetLockNotifyPrefs(getLockPrefsJSon(lockPref));
			if(data!=null)
			{
				JSONObject object = new JSONObject(data);
				if(object.has(key)){
					lockNotification = object.getBoolean(key);
					status = true;
				}
				if(object.has("success")){
					status = object.getBoolean("success");
				}
				if(object.has("message"))
					msg = object.getString("message");
			}
				
		}catch(Exception e)
		{
			Utility.printStackTrace(e);
		}finally
		{
			response.setMessage(msg);
			response.setStatus(status);
			response.setResponseData(lockNotification);
		}
		
		return response;
	}
	
	
	/**
	 * Shared reply parser. A null key skips the preference lookup, so the data stays false and
	 * status depends only on the success field. A null reply or a parse error returns an
	 * APIResponse with none of these set.
	 */
	private APIResponse parseAPIResponse(String data,String key){
		
		APIResponse response = new APIResponse();
				
		if(data!=null)
		{
			try{
				
				JSONObject object = new JSONObject(data);
				boolean status = false;
				boolean keyVal = false;
				String msg = null;
				
				if(key!=null && object.has(key)){
					keyVal = object.getBoolean(key);
					status = true;
				}
				
				if(object.has("success"))
					status = object.getBoolean("success");
				if(object.has("message"))
					msg = object.getString("message");
				
				response.setStatus(status);
				response.setMessage(msg);
				response.setResponseData(keyVal);
				
			}catch(Exception e){
				Utility.printStackTrace(e);
			}
		}
		
		
		return response;
	}
	
	public APIResponse getNotifyMonitoringPreference()
	{
		APIResponse response = new APIResponse();
		try{
			
			String data = networkCallingMethods.getNotifyMonitoringStatus();
			response = parseAPIResponse(data,"notify_monitoring");
			
		}catch(Exception e){
			Utility.printStackTrace(e);
		}
		return response;
	}
	
	public APIResponse updateNotifyMonitoringPreference(boolean status)
	{
		APIResponse response = new APIResponse();
		try{
			
			String data = networkCallingMethods.updateNotifyMonitoringStatus(getNotifyMonitoringPrefsJSon(status));
			// No key is passed, so only success and message from the reply are used and the data
			// is always false.
			response = parseAPIResponse(data,null);
			
		}catch(Exception e){
			Utility.printStackTrace(e);
		}
		
		return response;
	}
	
	
	
}
