/*
 * Sends a forgot-password request for the given user type and copies the reply's success flag and
 * message into an APIResponse.
 */
package rocks.keyless.app.android.model;

import org.json.JSONObject;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;

public class ForgotPasswordModel extends BaseModel {

    /**
     * method to call user forgot password api
     */
    public APIResponse forgotPassword(String userType, String parameter) {
        APIResponse apiResponse = new APIResponse();
        try {
            String jsonString = networkCallingMethods.postForgotPassword(userType, parameter);
            if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                boolean success = jsonObject.getBoolean("success");
                String message = jsonObject.getString("message");
                apiResponse.setStatus(success);
                apiResponse.setMessage(message);
            }
        } catch (Exception e) {
            // Any exception, including a missing success or message key, is only logged. No error
            // message is set, so the caller gets a response with nothing set.
            Utility.printStackTrace(e);

        }
        return apiResponse;
    }
}
