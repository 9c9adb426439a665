/*
 * Base for models: it holds the network helper that subclasses call, and reads the "message" and
 * "success" fields from a JSON reply.
 */
package rocks.keyless.app.android.model;

import org.json.JSONObject;

import rocks.keyless.app.android.Networking.NetworkCallingMethods;
import rocks.keyless.app.android.Utility.Utility;

public abstract class BaseModel {
	/**
	 * Subclasses use this instance unless the setter below replaces it.
	 */
	protected NetworkCallingMethods networkCallingMethods = new NetworkCallingMethods();
	public void setNetworkCallingMethods(
			NetworkCallingMethods networkCallingMethods) {
		this.networkCallingMethods = networkCallingMethods;
	}
	protected String getMessage(String response){
		// A null reply or one that is not JSON returns this empty string, since exceptions are
		// swallowed.
		String retStr = "";
		if(response != null){
			try {
				JSONObject object = new JSONObject(response);
				retStr = Utility.getParsedJsonString(object, "message");
			} catch (Exception e) {
				
			}
		}
		return retStr;
	}
	protected boolean getStatus(String response){
		// A null reply or one that is not JSON yields false.
		boolean ret = false;
		if(response != null){
			try {
				JSONObject object = new JSONObject(response);
				ret = Utility.getParsedJsonBool(object, "success");
			} catch (Exception e) {
				
			}
		}
		return ret;
	}
}
