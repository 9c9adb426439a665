/*
 * Validates a new password and its confirmation locally. Only if every check passes are both sent
 * to the server, and its message and success flag are returned in an APIResponse.
 */
package rocks.keyless.app.android.model;

import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;

public class ChangePasswordModel extends BaseModel{

	public APIResponse change(String new_pass, String confirm_pass) {
			APIResponse response = new APIResponse();
			// Checks run in order and stop at the first failure, so "abc" fails the length rule
			// before the confirmation is examined.
			if (Utility.isEmpty(new_pass)) {
				response.setErrorMessage("Please enter password(Atleast 8 characters)");
			} else if (new_pass.length() < 8) {
				response.setErrorMessage("Password length is less than 8 characters");
			} else if(Utility.isEmpty(confirm_pass)){
				response.setErrorMessage("Please enter confirm password");
				 
			} else if (!new_pass.equals(confirm_pass)) {
				response.setErrorMessage("Confirm password does not match");

			} else {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("new_password", new_pass);
					jsonObject.put("new_password_confirmation", confirm_pass);
				} catch (JSONException e) {
					Utility.printStackTrace(e);
				}
				String returnVal = networkCallingMethods
						.sentChangePassword(jsonObject.toString());
				String message  = null;boolean success = false;
				try {
					// A null reply becomes "", which throws, leaving success false and message
					// null. A missing "message" also throws before "success" is read.
					JSONObject object = new JSONObject(returnVal == null ? "" : returnVal);
					message = object.getString("message");
					success = object.getBoolean("success");
				} catch (JSONException e) {
					Utility.printStackTrace(e);
				}
				response.setStatus(success);
				response.setMessage(message);
			}
			return response;
		}

}
