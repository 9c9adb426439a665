/*
 * Validates sign-up form input locally and, only if it passes, posts the registration together
 * with the app's client credentials. The server's message and success flag are copied into the
 * returned APIResponse.
 */
package rocks.keyless.app.android.model;

import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Networking.NetworkingUrls;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;

public class RegistrationModel extends BaseModel{

	public APIResponse register(String edt_name,String edt_ph_number,String email,
			String edt_password,String edt_confirm_password)
	{
		APIResponse response = new APIResponse();
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		// Checks run in order and only the first failing one is reported. A null password or
		// confirmation skips its own check.
		if(edt_name==null||edt_name.length()==0)
			response.setErrorMessage("Please enter your name");
		else if(email==null||email.length()==0)
			response.setErrorMessage("Please enter proper email");
		else if(!email.matches(EMAIL_PATTERN))
			response.setErrorMessage("Please enter proper email");
		else if(edt_password!=null&&edt_password.length()<8)
			response.setErrorMessage("Password must be atleast 8 characters");
		else if(edt_confirm_password!=null&&!edt_confirm_password.equals(edt_password))
			response.setErrorMessage("Password and confirm password do not match");
		else
		{
			
			String val = Utility.getUrlContent(Utility.concatOnKeyValueFormat("client_id", NetworkingUrls.CLIENT_ID),
					Utility.concatOnKeyValueFormat("client_secret", NetworkingUrls.CLIENT_SECRET),
					Utility.concatOnKeyValueFormat("grant_type", NetworkingUrls.GRANT_TYPE),
					Utility.concatOnKeyValueFormat("email", email),
					Utility.concatOnKeyValueFormat("password", edt_password),
					Utility.concatOnKeyValueFormat("phone_number", edt_ph_number),
					Utility.concatOnKeyValueFormat("name", edt_name)
					);
			
			// The key-value pairs are joined and wrapped in braces to form the request body.
			String returnJson = networkCallingMethods.register("{"+val+"}");
			if(returnJson!=null)
			{
				try
				{
					JSONObject object = new JSONObject(returnJson);
					// Both getString and getBoolean throw when their key is missing, so a reply
					// without message or success lands in the catch.
					String message = object.getString("message");
					boolean success = object.getBoolean("success");
					response.setMessage(message);
					response.setStatus(success);
				}catch(JSONException e)
				{
					response.setErrorMessage(response.getMessage());
				}	
				
			}
			
		}
		
		
		return response;
	}
	
	
}
