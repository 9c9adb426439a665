/*
 * Fetches a page of notifications from the server and parses them into read-only NotificationItem
 * records. It can also ask the server to clear all notifications, turning the reply's success flag
 * and message into an APIResponse. Both methods use the inherited networkCallingMethods. Both
 * print errors instead of throwing them, so callers get an empty or partial list, or a failed
 * response, rather than an exception.
 */
package rocks.keyless.app.android.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;

public class NotificationModel extends BaseModel{

	
	/**
	 * Holds one notification as strings. is_read arrives as a JSON boolean and is kept as "true"
	 * or "false", and id is a JSON integer turned into its decimal text. Only the read flag and
	 * the message have getters.
	 */
	public static class NotificationItem
	{
		private String createdAt;
		private String id;
		private String isRead;
		private String message;
		private String occupantId;
		private String updatedAt;
		
		public NotificationItem(String createdAt, String id, String isRead,
				String message, String occupantId, String updatedAt) {
		
			this.createdAt = createdAt;
			this.id = id;
			this.isRead = isRead;
			this.message = message;
			this.occupantId = occupantId;
			this.updatedAt = updatedAt;
		}
		
		
		
		public String getIsRead() {
			return isRead;
		}

		public String getMessage() {
			return message;
		}
		
	}
	
	
	/**
	 * A null reply, or one without a notifications array, yields an empty list. The try wraps the
	 * whole loop, so a bad field in one entry stops parsing and returns only the entries before
	 * it.
	 */
	public List<NotificationItem> getNotification(int pageNumber)
	{
		String id = "";
		String occupantId = null;
		String message = null;
		String isRead = null;
		String createdAt = null;
		String updatedAt = null;
		ArrayList<NotificationItem> notification = new ArrayList<NotificationItem>();
		String returnJson = networkCallingMethods.getNotification(pageNumber);
		try
		{
			if(returnJson!=null)
			{
				JSONObject object = new JSONObject(returnJson);
				if(object.has("notifications"))	{
					JSONArray notificationArray = object.getJSONArray("notifications");
					for(int index=0;index<notificationArray.length();index++)
					{
						JSONObject notificationItem = notificationArray.getJSONObject(index);
						// Reset for each entry so a missing key leaves null (or "" for id) instead
						// of the previous entry's value.
						id = ""; occupantId = null; message = null; isRead = null; createdAt = null; updatedAt = null;
						if(notificationItem.has("id"))
						{
							int nId = notificationItem.getInt("id");
							
							id = Integer.toString(nId);
						}
						
							if(notificationItem.has("occupant_id"))
								occupantId = notificationItem.getString("occupant_id");
							if(notificationItem.has("message"))
								message = notificationItem.getString("message");
							if(notificationItem.has("is_read"))
								isRead = String.valueOf(notificationItem.getBoolean("is_read"));
							if(notificationItem.has("created_at"))
								createdAt = notificationItem.getString("created_at");
							if(notificationItem.has("updated_at"))
								updatedAt = notificationItem.getString("updated_at");
							
							NotificationItem model = new NotificationItem(createdAt, id, isRead, message, occupantId, updatedAt);
							
							notification.add(model);
						
					}
					
				}
			}
		}catch(Exception e)
		{
			Utility.printStackTrace(e);
		}
		
		
		
		return notification;
		
	}
	
	/**
	 * success stays false and message stays "" when the reply is null. On a parse failure the
	 * exception's own message is reported instead. The finally block writes whatever was gathered.
	 */
	public APIResponse ClearAllNotifications()
	{
		APIResponse response = new APIResponse();
		String message = "";
		boolean success = false;
		try
		{
			String returnJson = networkCallingMethods.clearAllNotofication();
			if(returnJson!=null)
			{
				JSONObject object = new JSONObject(returnJson);
				if(object.has("success"))
					success = object.getBoolean("success");
				if(object.has("message"))
					message = object.getString("message");
			}
		}catch(Exception e)
		{
			Utility.printStackTrace(e);
			message = e.getMessage();
			
		}finally
		{
			response.setStatus(success);
			response.setMessage(message);
		}
		
		return response;
	}
}
