package rocks.keyless.app.android.Networking;

import android.content.Context;
import android.content.SharedPreferences;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.mainView.Controller;

/**
 * Holds the base URL of the backend and builds the URLs of the REST calls.
 * Helpers marked "path" return only the part after the host, so the caller prepends BASEURL.
 * Helpers marked "full URL" already start with BASEURL and are used as they are.
 */
public class NetworkingUrls {

    /**
     * Scheme and host of the backend, without a trailing slash. Null until getBaseUrl() has run.
     */
    public static String BASEURL = null;

    /**
     * OAuth client values sent in the login and registration bodies.
     */
    public static String CLIENT_ID = "android_app";
    public static String CLIENT_SECRET = "android_app_secret";
    public static String GRANT_TYPE = "password";

    /**
     * Recomputes BASEURL from the stored environment flag: "false" is production, anything else
     * staging. The hosts themselves are string resources.
     */
    public static String getBaseUrl() {
        Context context = Controller.getInstance();
        if (context != null) {
            SharedPreferences sharedPreferences = RentlySharedPreference.getInstance(context);
            String url;
            if (RentlySharedPreference.isStaging(sharedPreferences)) {
                url = context.getString(R.string.base_url_staging);
            } else {
                url = context.getString(R.string.base_url_production);
            }
            // The callers append "/api/...", so a trailing slash is dropped.
            while (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            BASEURL = url;
        }
        return BASEURL;
    }

    /**
     * Full URL. Agents log in at /api/agents, every other user type at /oauth/token.
     */
    public static String getLoginUrl(String userType) {
        if ("agent".equals(userType)) {
            return BASEURL + "/api/agents";
        }
        return BASEURL + "/oauth/token";
    }

    /**
     * Path of one device.
     */
    public static String getDeviceDetails(String deviceId) {
        return "/api/devices/" + deviceId;
    }

    /**
     * Path of a device's activity page. The page token is the "next_page" of the previous reply,
     * empty for the first page.
     */
    public static String getDeviceActivity(String deviceId, String pageNumber) {
        return "/api/devices/" + deviceId + "/activities?page=" + pageNumber;
    }

    /**
     * Path of a device's schedule collection.
     */
    public static String getDeviceSchedules(String deviceId) {
        return "/api/devices/" + deviceId + "/schedules";
    }

    /**
     * Path of one schedule of a device.
     */
    public static String getDeviceSchedules(String deviceId, String scheduleId) {
        return "/api/devices/" + deviceId + "/schedules/" + scheduleId;
    }

    /**
     * Path of a device's schedule collection ending in "/", so a sub resource can be appended
     * directly.
     */
    public static String getAllDeviceSchedules(String deviceId) {
        return "/api/devices/" + deviceId + "/schedules/";
    }

    /**
     * Path of a hub's lock code collection.
     */
    public static String getLockSchedules(String hubId) {
        return "/api/hubs/" + hubId + "/lock_codes";
    }

    /**
     * Path of one lock code of a hub.
     */
    public static String getLockSchedulesDetails(String hubId, String scheduleId) {
        return "/api/hubs/" + hubId + "/lock_codes/" + scheduleId;
    }

    /**
     * Path of a hub's activity page.
     */
    public static String getHubActivity(String hubId, String pageNumber) {
        return "/api/hubs/" + hubId + "/activities?page=" + pageNumber;
    }

    /**
     * Path.
     */
    public static String getForgotPasswordForAgent() {
        return "/api/agents/forgot_password";
    }

    /**
     * Path.
     */
    public static String getForgotPasswordForOccupant() {
        return "/api/occupants/forgot_password";
    }

    /**
     * Full URL of one page of notifications.
     */
    public static String getNotificationUrl(int pageNo) {
        return BASEURL + "/api/notifications?page=" + pageNo;
    }

    /**
     * Path of a hub's online status.
     */
    public static String getHubStatusDetails(String hubId) {
        return "/api/hubs/" + hubId + "/status";
    }

    /**
     * Full URL of the invitations sent for one hub.
     */
    public static String getInvitation(String hubId) {
        return BASEURL + "/api/hubs/" + hubId + "/invitations";
    }

    /**
     * Full URL a new invitation is posted to.
     */
    public static String postInvitation() {
        return BASEURL + "/api/invitations";
    }

    /**
     * Full URL of one invitation.
     */
    public static String putInvitationUpdate(String invitationId) {
        return BASEURL + "/api/invitations/" + invitationId;
    }

    /**
     * Path of one hub.
     */
    public static String updateHubDetailsUrl(String hubId) {
        return "/api/hubs/" + hubId;
    }

    /**
     * Path the devices of a hub are updated at in one request.
     */
    public static String updateDeviceDetails(String hubId) {
        return "/api/hubs/" + hubId + "/update_devices";
    }

    /**
     * Full URL of one group of a group controller.
     */
    public static String getGroupUrl(String deviceId, String groupId) {
        return BASEURL + "/api/devices/" + deviceId + "/groups/" + groupId;
    }

    /**
     * Full URL of a hub's vacation settings, written with PUT.
     */
    public static String putVacationDetailsURL(String hubId) {
        return BASEURL + "/api/hubs/" + hubId + "/vacation";
    }

    /**
     * Full URL of a hub's vacation settings, read with GET.
     */
    public static String getVacationDetailsURL(String hubId) {
        return BASEURL + "/api/hubs/" + hubId + "/vacation";
    }

    /**
     * Full URL of a hub's scene collection.
     */
    public static String getSceneUrl(String hubId) {
        return BASEURL + "/api/hubs/" + hubId + "/scenes";
    }

    /**
     * Full URL the user's lock notification setting is read from.
     */
    public static String getLockSettingURL() {
        return BASEURL + "/api/occupants/get_lock_setting";
    }

    /**
     * Full URL the user's lock notification setting is written to.
     */
    public static String putLockSettingURL() {
        return BASEURL + "/api/occupants/update_lock_setting";
    }

    /**
     * Full URL of a device's graph. The request adds the date as its query.
     */
    public static String getGraphURL(String deviceId) {
        return BASEURL + "/api/devices/" + deviceId + "/graph";
    }
}
