/*
 * Provides static getters and setters for named values in the app's private "RentlyPrefs"
 * preference file. Callers first get the file from getInstance and then pass it to each accessor.
 * Every setter commits synchronously, so the value can be read back as soon as the call returns.
 * Some setters also copy the value into static fields of other classes: SimpleGeofence.RADIUS,
 * LogInActivity.accessToken and LoginPresenterImpl.staging. getAccessToken refreshes its field on
 * each read. Getters give a default when a key is missing, for example an empty string, false, 0
 * or "occupant".
 */
package rocks.keyless.app.android.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import rocks.keyless.app.android.Networking.NetworkingUrls;
import rocks.keyless.app.android.location.geofence.SimpleGeofence;
import rocks.keyless.app.android.mainView.LogInActivity;
import rocks.keyless.app.android.presenter.login.LoginPresenterImpl;

/**
 * shared preference.
 */

public class RentlySharedPreference {

    public static SharedPreferences getInstance(Context context) {
        // Every call with the same name returns the same shared file, so all callers see one
        // store.
        SharedPreferences myPreferences = context.getSharedPreferences(
                "RentlyPrefs", Context.MODE_PRIVATE);
        return myPreferences;
    }

    /**
     * Clears a separate preference file, the one named in the call, not RentlyPrefs; any error is
     * printed and ignored.
     */
    public static void restoreAwsPreference(Context context) {
        try {
            SharedPreferences sharedpreferences = context.getSharedPreferences("com.amazonaws.android.auth", Context.MODE_PRIVATE);
            sharedpreferences.edit().clear().commit();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    public static void setGeofenceRadius(SharedPreferences myPreferences, int radius) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putInt("geofence_radius", radius);
        editor.commit();
        // The radius is copied into SimpleGeofence.RADIUS only here; getGeofenceRadius reads the
        // stored value without touching that field.
        SimpleGeofence.RADIUS = radius;
    }

    public static int getGeofenceRadius(SharedPreferences myPreferences) {
        int radius = myPreferences.getInt("geofence_radius", SimpleGeofence.DEFAULT_RADIUS);
        return radius;
    }

    /**
     * @param myPreferences
     * @param accesToken
     * @param tokenType
     * @param expiresIn
     */
    public static void restoreAccessToken(SharedPreferences myPreferences, String accesToken, String tokenType, String expiresIn) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putString("access_token", accesToken);
        editor.putString("token_type", tokenType);
        editor.putString("expires_in", expiresIn);
        editor.commit();
        LogInActivity.accessToken = accesToken;
    }

    public static void setEnv(SharedPreferences mspe, String environment_flag) {
        SharedPreferences.Editor editor = mspe.edit();
        editor.putString("environment_flag", environment_flag);
        editor.commit();
        // The raw flag string is copied into LoginPresenterImpl.staging as well as stored.
        LoginPresenterImpl.staging = environment_flag;
    }

    public static String getEnv(SharedPreferences mspe) {
        // Stored as a string, not a boolean; if it was never set, the result is the text "false".
        String env = mspe.getString("environment_flag", "false");
        return env;
    }

    public static boolean isStaging(SharedPreferences mspe) {
        String env = getEnv(mspe);
        // Any value other than "false", in any case, counts as staging: "true" or "stage" give
        // true, "FALSE" gives false.
        boolean flag = !env.equalsIgnoreCase("false");
        return flag;
    }

    public static void setAgentLogin(SharedPreferences mspe) {
        setUserType(mspe, "agent");
        // Called only after the new user type has been committed; the returned URL is not kept
        // here.
        NetworkingUrls.getBaseUrl();

    }

    public static void setOccupantLogin(SharedPreferences mspe) {
        setUserType(mspe, "occupant");
        NetworkingUrls.getBaseUrl();
    }

    public static void setVacationRentalGuestLogin(SharedPreferences mspe) {
        setUserType(mspe, "vacation_rental_guest");
        NetworkingUrls.getBaseUrl();

    }

    public static void setInstallerLogin(SharedPreferences mspe) {
        setUserType(mspe, "installer");
        NetworkingUrls.getBaseUrl();

    }

    private static void setUserType(SharedPreferences mspe, String type) {
        SharedPreferences.Editor editor = mspe.edit();
        editor.putString("user_login_type", type);
        editor.commit();

    }

    /**
     * A missing user type reads as "occupant", so before any login isOccupant returns true and the
     * other three checks return false.
     */
    public static boolean isAgent(SharedPreferences mspe) {
        return getUserType(mspe).equals("agent");

    }

    public static boolean isOccupant(SharedPreferences mspe) {
        return getUserType(mspe).equals("occupant");
    }

    public static boolean isVacationRentalGuest(SharedPreferences mspe) {
        return getUserType(mspe).equals("vacation_rental_guest");

    }

    public static boolean isInstaller(SharedPreferences mspe) {
        return getUserType(mspe).equals("installer");

    }

    public static String getUserType(SharedPreferences mspe) {
        String userType = mspe.getString("user_login_type", "occupant");
        return userType;
    }


    public static String getHubId(SharedPreferences myPreferences) {
        // Reads the same "id" key as getCurrentHomeId, so the two always return the same value.
        String hubId = myPreferences.getString("id", "");
        return hubId;
    }


    /**
     * @param myPreferences
     * @param access_token
     * @param token_type
     * @param expires_in
     * @param username
     * @param password
     */


    public static void storeAccessToken(SharedPreferences myPreferences, String access_token,
                                        String token_type, String expires_in, String username, String password) {
        // Unlike restoreAccessToken, this also saves the credentials and resets home_name to "",
        // so getCurrentHome returns "" until a home is stored again.
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putString("access_token", access_token);
        editor.putString("token_type", token_type);
        editor.putString("expires_in", expires_in);
        editor.putString("userName", username);
        editor.putString("password", password);
        editor.putString("home_name", "");
        editor.commit();
        LogInActivity.accessToken = access_token;
    }


    public static void putUpdateVersion(SharedPreferences myPreferences, String versionCode, String url, String company_name) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putString("version_code", versionCode);
        editor.putString("url", url);
        // A null company name is stored as "", so getCompanyName never returns null for a value
        // written here.
        if (company_name == null)
            editor.putString("company_name", "");
        else
            editor.putString("company_name", company_name);
        editor.commit();
    }

    public static String getCompanyName(SharedPreferences myPreferences) {
        String companyName = myPreferences.getString("company_name", "");
        return companyName;
    }


    public static String getVersionCode(SharedPreferences myPreferences) {
        String updateVersion = myPreferences.getString("version_code", "");
        return updateVersion;
    }

    public static String getUrl(SharedPreferences myPreferences) {
        String downloadUrl = myPreferences.getString("url", "");
        return downloadUrl;
    }

    /**
     * fetch the push notification flag.
     *
     * @param myPreferences
     * @return
     */
    public static boolean getPushNotificationStatus(SharedPreferences myPreferences) {

        // Push notifications count as on until they are explicitly turned off.
        boolean val = myPreferences.getBoolean("notification_flag", true);
        return val;
    }

    public static void setPushNotificationStatus(SharedPreferences myPreferences, boolean val) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putBoolean("notification_flag", val);
        editor.commit();
    }

    /**
     * check geofence.
     *
     * @return
     */
    public static boolean isGeofenceEnabled(SharedPreferences myPreferences) {
        // Geofencing counts as off until setGeofenceStatus(..., true) is called.
        boolean val = myPreferences.getBoolean("geofence_flag", false);
        return val;
    }

    public static void setGeofenceStatus(SharedPreferences myPreferences, boolean status) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putBoolean("geofence_flag", status);
        editor.commit();

    }

    /////////////////////////////////////////
    ////GEOFENCE

    public static boolean getGeofenceSettingStatus(SharedPreferences myPreferences) {
        boolean val = myPreferences.getBoolean("geofence_setting_flag", false);
        return val;
    }

    public static boolean getGeofenceAlertStatus(SharedPreferences myPreferences) {
        boolean val = myPreferences.getBoolean("geofence_alert_flag", false);
        return val;
    }

    public static void setGeofenceAlertStatus(SharedPreferences myPreferences, boolean val) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putBoolean("geofence_alert_flag", val);
        editor.commit();
    }

    public static void setGeofenceSettingStatus(SharedPreferences myPreferences, boolean val) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putBoolean("geofence_setting_flag", val);
        editor.commit();
    }

    public static boolean isGeofenceSettingEnabled(SharedPreferences myPreferences) {
        // Same value as getGeofenceSettingStatus, read from "geofence_setting_flag".
        boolean val = getGeofenceSettingStatus(myPreferences);
        return val;
    }

    ////////////////////////////////////////////END


    public static void setSceneEnableStatus(SharedPreferences myPreferences, boolean val) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putBoolean("scene_setting_flag", val);
        editor.commit();
    }

    public static boolean isSceneEnabled(SharedPreferences myPreferences) {
        boolean val = myPreferences.getBoolean("scene_setting_flag", false);
        return val;
    }

    public static String getAccessToken(SharedPreferences myPreferences) {
        String newAccess_token = myPreferences.getString("access_token", "");
        // Each read also overwrites LogInActivity.accessToken, with "" when no token is stored.
        LogInActivity.accessToken = newAccess_token;
        return newAccess_token;
    }

    public static String getCurrentHome(SharedPreferences myPreferences) {
        // home_name is the value that LogCat writes into the "hub" column of each stored log row.
        String newAccess_token = myPreferences.getString("home_name", "");
        return newAccess_token;
    }

    public static String getCurrentHomeId(SharedPreferences myPreferences) {
        String newAccess_token = myPreferences.getString("id", "");
        return newAccess_token;
    }


    public static int getInvitationCount(SharedPreferences myPreferences) {
        int invitationCount = myPreferences.getInt("invitation_count", 0);
        return invitationCount;
    }

    public static void setInvitationCount(SharedPreferences myPreferences, int val) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putInt("invitation_count", val);
        editor.commit();

    }

    public static void decreaseInvitationCount(SharedPreferences myPreferences) {
        int invitationCount = getInvitationCount(myPreferences);
        // The count never goes below 0: 3 becomes 2, 0 stays 0, and a stored negative value is
        // reset to 0.
        if (invitationCount > 0)
            invitationCount = invitationCount - 1;
        else
            invitationCount = 0;

        setInvitationCount(myPreferences, invitationCount);
    }


    /////Username

    /**
     * @param myPreferences
     * @param username
     * @param password
     */
    public static void storeUserCredentials(SharedPreferences myPreferences, String username, String password) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putString("userName", username);
        editor.putString("password", password);
        editor.commit();
    }

    public static void clearUserCredentials(SharedPreferences myPreferences) {
        // Writes empty strings instead of removing the keys; getUsername and getPassword return ""
        // in both cases.
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putString("userName", "");
        editor.putString("password", "");
        editor.commit();
    }

    public static String getUsername(SharedPreferences myPreferences) {
        String username = myPreferences.getString("userName", "");
        return username;
    }

    public static String getPassword(SharedPreferences myPreferences) {
        String password = myPreferences.getString("password", "");
        return password;
    }

    public static long getLoginTimeStamp(SharedPreferences myPreferences) {
        // Returns 0 if no login time has been stored.
        long timestamp = myPreferences.getLong("__login_timestamp__", 0);
        return timestamp;
    }

    public static void setLoginTimeStamp(SharedPreferences myPreferences, long value) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putLong("__login_timestamp__", value);
        editor.commit();
    }

    public static long getSessionTimeout(SharedPreferences myPreferences) {
        // Returns 0 if no session timeout has been stored.
        long timestamp = myPreferences.getLong("__login_session_timeout__", 0);
        return timestamp;
    }

    public static void setSessionTimeout(SharedPreferences myPreferences, long value) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putLong("__login_session_timeout__", value);
        editor.commit();
    }

    public static void setActivityLogStatus(SharedPreferences myPreferences, boolean value) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putBoolean("activity_log", value);
        editor.commit();
    }

    public static boolean getActivityLogStatus(SharedPreferences myPreferences) {
        // Defaults to false; LogCat stores rows only when this returns true.
        boolean timestamp = myPreferences.getBoolean("activity_log", false);
        return timestamp;
    }

    public static void setInfoDialogFlag(SharedPreferences myPreferences, boolean value) {
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putBoolean("ble_info_dialog_display_flag", value);
        editor.commit();
    }

    public static boolean getInfoDialogFlag(SharedPreferences myPreferences) {
        // Defaults to false until setInfoDialogFlag stores a value.
        boolean timestamp = myPreferences.getBoolean("ble_info_dialog_display_flag", false);
        return timestamp;
    }

}
