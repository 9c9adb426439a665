/*
 * Signs a user in and registers the device's registration id with the server, turning each JSON
 * reply into a LoginResponse. login checks the email and password locally, sends the client and
 * user credential fields, and passes the reply to parseJson. parseJson fills the private fields,
 * which login then copies into the response. Those fields are instance state reset at the start of
 * login and of parseJson, so a model object holds only the last call's results.
 */
package rocks.keyless.app.android.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rocks.keyless.app.android.Networking.NetworkingUrls;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.LoginResponse;

public class LogInModel extends BaseModel {
    public static String INVALID_EMAIL = "Invalid email address";
    public static String INVALID_PASSWORD = "Invalid password";

    private boolean bSuccess;
    private String message;
    private String access_token;
    private String expires_in;
    private String token_type;
    private String errorType;
    private int minutes;

    public LogInModel() {
        resetField();
    }

    private void resetField() {
        bSuccess = false;
        message = "";
        access_token = "";
        expires_in = "";
        token_type = "";
        errorType = "";
        minutes = 0;
    }

    /**
     * Validation runs in order: empty email, email not matching Utility.EMAIL_PATTERN, then empty
     * password. The first failure returns at once with no network call, and a null reply returns
     * the response with nothing set.
     */
    public LoginResponse login(String userType, String email, String password) {
        resetField();
        LoginResponse apiResponse = new LoginResponse();
        try {
            if (email == null || email.length() == 0) {
                apiResponse.setErrorMessage(INVALID_EMAIL);
                return apiResponse;
            }
            if (!email.matches(Utility.EMAIL_PATTERN)) {
                apiResponse.setErrorMessage(INVALID_EMAIL);
                return apiResponse;
            }

            if (password == null || password.length() == 0) {
                apiResponse.setErrorMessage(INVALID_PASSWORD);
                return apiResponse;
            }

            String urlParameters = Utility.getUrlContent(Utility.concatOnKeyValueFormat("client_id", NetworkingUrls.CLIENT_ID),
                    Utility.concatOnKeyValueFormat("client_secret", NetworkingUrls.CLIENT_SECRET),
                    Utility.concatOnKeyValueFormat("grant_type", NetworkingUrls.GRANT_TYPE),
                    Utility.concatOnKeyValueFormat("password", password), Utility.concatOnKeyValueFormat("username", email));

            // The joined key/value pairs are wrapped in braces to form the body passed to logIn
            // along with userType.
            urlParameters = "{" + urlParameters + "}";
            String response = networkCallingMethods.logIn(userType, urlParameters);
            if (response != null) {
                try {
                     JSONObject object = new JSONObject(response);
                    parseJson(object);
                    apiResponse.setStatus(bSuccess);
                    apiResponse.setMessage(message);
                    apiResponse.setAccessToken(access_token);
                    apiResponse.setTokenType(token_type);
                    apiResponse.setExpiresIn(expires_in);
                    apiResponse.setErrorType(errorType);
                    apiResponse.setSessionTimeout(minutes);
                } catch (Exception e) {
                    Utility.printStackTrace(e);
                    apiResponse.setErrorMessage(e.getMessage());
                }
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return apiResponse;
    }

    /**
     * Success is decided in three steps, each able to override the one before. Having
     * access_token, token_type and expires_in makes it true, an explicit success flag replaces
     * that, and any error key forces false. For example
     * {"access_token":"a","token_type":"b","expires_in":3600} gives true with expires_in "3600",
     * but adding "error" turns it false and takes the message from error_description.
     */
    private boolean parseJson(JSONObject object) {
        resetField();
        try {
            if (object.has("access_token")) {
                access_token = object.getString("access_token");
            }

            if (object.has("token_type")) {
                token_type = object.getString("token_type");
            }

            if (object.has("expires_in")) {
                int expire = object.getInt("expires_in");
                expires_in = Integer.toString(expire);
            }

            if (object.has("minutes")) {
                minutes = object.getInt("minutes");
            }

            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(token_type) && !TextUtils.isEmpty(expires_in)) {
                bSuccess = true;
            }

            if (object.has("success")) {
                bSuccess = object.getBoolean("success");
                if (object.has("message")) {
                    message = object.getString("message");
                }
            }

            if (object.has("error")) {
                bSuccess = false;
                if (object.has("error_description")) {
                    message = object.getString("error_description");
                }

                errorType = Utility.getParsedJsonString(object, "error_type");
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

        return bSuccess;
    }

    /**
     * Only bSuccess and message are cleared here, unlike login. An empty registration id is
     * rejected before the request, and an empty reply returns the response untouched.
     */
    public LoginResponse updateDeviceId(String registrationId) {
        bSuccess = false;
        message = "";
        LoginResponse response = new LoginResponse();
        if (TextUtils.isEmpty(registrationId)) {
            response.setErrorMessage("Registration ID is empty");
            return response;
        }

        String returnVal = networkCallingMethods.updateDeviceId(Utility.getUpdateDeviceUUIDJson(registrationId));
        if (!TextUtils.isEmpty(returnVal)) {
            try {
                JSONObject jsonObject = new JSONObject(returnVal);
                // invitation_count defaults to 0, url to null and min_app_version to an empty
                // string.
                int invitation_count = 0;
                if (jsonObject.has("invitation_count")) {
                    invitation_count = jsonObject.getInt("invitation_count");
                }
                String url = null;
                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }

                String min_app_version = "";
                if (jsonObject.has("min_app_version")) {
                    // A separate try, so a bad min_app_version value leaves the empty default
                    // without aborting the rest of the parse.
                    try {
                        min_app_version = jsonObject.getString("min_app_version");
                    } catch (Exception e) {
                        Utility.printStackTrace(e);
                    }
                }
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                }

                if (jsonObject.has("success")) {
                    bSuccess = jsonObject.getBoolean("success");
                }

                response.setMessage(message);
                response.setStatus(bSuccess);
                response.setUrl(url);
                response.setMinAppVersion(min_app_version);
                response.setInvitationCount(invitation_count);
                response.setCompanyName(Utility.getParsedJsonString(jsonObject, "company_name"));
            } catch (JSONException exp) {
                response.setErrorMessage(exp.getMessage());
            }
        }
        return response;
    }
}
