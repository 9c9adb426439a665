/*
 * Wraps each backend endpoint the app calls in one blocking method that builds a URL, chooses the
 * HTTP method and body, and returns whatever NetworkRequests.networkRequest returns as a String.
 * Almost every method stores a new NetworkRequests in the shared field just before its single
 * call, so no request state passes from one call to the next through that instance. URLs are made
 * in one of two ways: BASEURL plus a path, or a NetworkingUrls helper whose result is used as the
 * whole URL. Request bodies are strings supplied by callers, and calls without a body pass "".
 */
package rocks.keyless.app.android.Networking;

/**
 * This class is to group all Network calls to be available to be called anywhere from the activities.
 */
public class NetworkCallingMethods {

    /**
     * Reassigned at the start of nearly every method and read only inside that same method, so
     * between calls it simply holds the instance used most recently; no method relies on its
     * earlier value.
     */
    NetworkRequests networkRequests;

    public String logIn(String occupantString, String params) {
        networkRequests = new NetworkRequests();
        // The login URL comes whole from getLoginUrl with no BASEURL prepended. The fourth
        // argument is false here, as it is in register and postForgotPassword; every other method
        // passes true. The last argument is 2 in every method of the class.
        return networkRequests.networkRequest(NetworkingUrls.getLoginUrl(occupantString), "POST", params, false, 2);
    }

    /**
     * Register Network Call.
     */

    public String register(String params) {
        networkRequests = new NetworkRequests();
        // Same POST shape as logIn, sent to a fixed occupants path under BASEURL.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + "/api/occupants", "POST", params, false, 2);
    }

    /**
     * Device Detail
     */

    public String deviceDetails(String id) {
        networkRequests = new NetworkRequests();
        // This GET sends an empty string as its body, as most GETs here do, so the device id
        // travels only in the path built by getDeviceDetails.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getDeviceDetails(id), "GET", "", true, 2);
    }

    /**
     * Update Device
     */

    public String updateDeviceDetails(String id, String params) {
        networkRequests = new NetworkRequests();
        // updateSecurityDetailsAPIRequest sends a PUT to this same URL, so both methods reach one
        // endpoint and differ only in the body their callers build.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getDeviceDetails(id), "PUT", params, true, 2);
    }

    /**
     * Device Activities
     */

    public String activityCall(String id, String page_number) {
        networkRequests = new NetworkRequests();
        // The page number arrives as a String and is handed straight to getDeviceActivity for the
        // path; this class does no parsing or range check on it.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getDeviceActivity(id, page_number), "GET", "", true, 2);
    }

    /**
     * Create new Schedule.
     */

    public String newDeviceSchedules(String device_id, String params) {
        networkRequests = new NetworkRequests();
        // getDeviceSchedules has a one-argument form, used here to create a schedule, and a
        // two-argument form taking the schedule id, used by the get and update calls below.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getDeviceSchedules(device_id), "POST", params, true, 2);
    }

    /**
     * Get Schedules details.
     */

    public String getSchedulesDetails(String device_id, String schedule_id) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getDeviceSchedules(device_id, schedule_id), "GET", "", true, 2);
    }

    /**
     * Update Schedule details.
     */

    public String updateScheduleDetails(String device_id, String schedule_id, String params) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getDeviceSchedules(device_id, schedule_id), "PUT", params, true, 2);
    }

    /**
     * Update Schedules STatus.
     */

    public String updateScheduleStatus(String device_id, String params) {
        networkRequests = new NetworkRequests();
        // "active" is appended directly to the string returned by getAllDeviceSchedules, with no
        // separator added in this method.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getAllDeviceSchedules(device_id) + "active", "PUT", params, true, 2);
    }

    public String getLockCodeStatus(String hub_id) {
        networkRequests = new NetworkRequests();
        // Adds "/status" after the hub's lock-schedule path, so this reads a sub-path of the same
        // resource that getlockSchedules fetches.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getLockSchedules(hub_id) + "/status", "GET", "", true, 2);
    }

    /**
     * Lock Schedules..
     */

    public String getlockSchedules(String hub_id) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getLockSchedules(hub_id), "GET", "", true, 2);
    }

    /**
     * Create new Lock Schedule..
     */

    public String createLockSchedules(String hub_id, String params) {
        networkRequests = new NetworkRequests();
        // Builds the lock-code collection path inline instead of through getLockSchedules, then
        // POSTs the new code's body to it.
        String url = NetworkingUrls.BASEURL + "/api/hubs/" + hub_id + "/lock_codes";
        return networkRequests.networkRequest(url, "POST", params, true, 2);
    }

    /**
     * Update new Lock Schedule..
     */
    public String updateLockSchedules(String hub_id, String param, String schedule_id) {
        networkRequests = new NetworkRequests();
        // Parameter order differs from the neighbouring lock methods: the body comes second and
        // the schedule id third, so callers must pass them in that order.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getLockSchedulesDetails(hub_id, schedule_id), "PUT", param, true, 2);
    }

    /**
     * GEt Lock Schedule..
     */
    public String getLockScheduleDetails(String hub_id, String schedule_id) {
        networkRequests = new NetworkRequests();
        // Get, update and delete of a lock code all use the URL from getLockSchedulesDetails and
        // differ only by HTTP method and body.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getLockSchedulesDetails(hub_id, schedule_id), "GET", "", true, 2);
    }
    /**
     * Delete Lock Code..
     */
    public String deleteLockCode(String hub_id, String schedule_id) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getLockSchedulesDetails(hub_id, schedule_id), "DELETE", "", true, 2);

    }

    public String retryLockCode(String device_id, String schedule_id) {
        networkRequests = new NetworkRequests();
        // Unlike the other lock-code calls, which are addressed under a hub, retry is addressed
        // under a device id, and the POST carries no body.
        String url = NetworkingUrls.BASEURL + "/api/devices/" + device_id + "/lock_codes/" + schedule_id + "/retry";
        return networkRequests.networkRequest(url, "POST", "", true, 2);

    }

    /**
     * Network Call all invitations
     */

    public String getInvitationAPIRequest() {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + "/api/invitations", "GET", "", true, 2);
    }

    /**
     * Hub Activities
     */

    public String getHubDetails(String id, String page_number) {
        networkRequests = new NetworkRequests();
        // Requests the paged hub activity path from getHubActivity, not the hub record itself;
        // getHubDetailsAPIRequest is the method that fetches the hub.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getHubActivity(id, page_number), "GET", "", true, 2);
    }

    /**
     * Forgot Password
     */

    public String postForgotPassword(String forgotPassword_Usertype, String params) {

        networkRequests = new NetworkRequests();
        String url;
        // The comparison is case-sensitive: "agent" selects the agent path, while "Agent",
        // "occupant" or any other text falls through to the occupant path. A null user type throws
        // NullPointerException here, before any request is made.
        if (forgotPassword_Usertype.equals("agent")) {
            url = NetworkingUrls.getForgotPasswordForAgent();
        } else {
            url = NetworkingUrls.getForgotPasswordForOccupant();
        }
        // Both branches yield only a path, so BASEURL is prepended once at this point.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + url, "POST", params, false, 2);
    }

    public String sentChangePassword(String param) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + "/api/occupants/change_password", "POST", param, true, 2);
    }

    public String updateDeviceId(String param) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + "/api/notifications/update_code", "PUT", param, true, 2);
    }

    public String getEmailNoficationPrefs() {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + "/api/notifications/notification_status", "GET", "", true, 2);
    }

    public String updateNotificationPrefs(String param) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + "/api/notifications/update_notification_status", "PUT", param, true, 2);

    }

    public String getNotification(int pageNo) {
        networkRequests = new NetworkRequests();
        // getNotificationUrl receives the int page number, and its result is used as the full URL
        // without BASEURL.
        String urlString = NetworkingUrls.getNotificationUrl(pageNo);
        return networkRequests.networkRequest(urlString, "GET", "", true, 2);
    }

    public String getHubStatus(String params) {
        networkRequests = new NetworkRequests();
        // The parameter is used only to build the path through getHubStatusDetails; the GET itself
        // sends an empty body.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getHubStatusDetails(params), "GET", "", true, 2);
    }

    public String getCognitoCredentials(String hub_id) {
        // The URL is built before the NetworkRequests instance is created; the order has no
        // effect, since neither step depends on the other.
        String url = NetworkingUrls.BASEURL + "/api/hubs/" + hub_id + "/get_cognito_credentials";
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(url, "GET", "", true, 2);
    }


    /**
     * sent invitations
     */
    public String getSentInvitationsAPIRequest(String hubID) {
        networkRequests = new NetworkRequests();
        // The hub id goes only into the getInvitation helper, whose result is the complete URL.
        String url = NetworkingUrls.getInvitation(hubID);
        return networkRequests.networkRequest(url, "GET", "", true, 2);
    }


    /**
     * Post Invitation
     */
    public String postInvitationAPIRequest(String ReqJson) {
        networkRequests = new NetworkRequests();
        String url = NetworkingUrls.postInvitation();

        return networkRequests.networkRequest(url, "POST", ReqJson, true, 2);

    }

    /**
     * Update Invitation
     */

    public String updateInvitationsAPIRequest(String id, String status) {
        networkRequests = new NetworkRequests();
        // The status string is sent as the PUT body, while the invitation id goes into the URL
        // through putInvitationUpdate.
        return networkRequests.networkRequest(NetworkingUrls.putInvitationUpdate(id), "PUT", status, true, 2);

    }

    /**
     * Network call all home
     */
    public String getAllHomeAPIRequest() {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + "/api/hubs", "GET", "", true, 2);
    }

    public String getHubDetailsAPIRequest(String hubID) {
        networkRequests = new NetworkRequests();
        // Addresses a single hub by appending its id to the same "/api/hubs" path that
        // getAllHomeAPIRequest lists.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + "/api/hubs/" + hubID, "GET", "", true, 2);
    }

    /**
     * Update Hub
     */
    public String updateHubDetailsAPIRequest(String hubId, String parameter) {
        networkRequests = new NetworkRequests();
        String hubUpdateURl = NetworkingUrls.BASEURL + NetworkingUrls.updateHubDetailsUrl(hubId);
        return networkRequests.networkRequest(hubUpdateURl, "PUT", parameter, true, 2);
    }


    /**
     * Update Device Details
     */
    public String UpdateDevicesAPIRequest(String hubId, String parameter) {
        networkRequests = new NetworkRequests();
        String devupdateURL = NetworkingUrls.BASEURL + NetworkingUrls.updateDeviceDetails(hubId);
        // Uses POST, not PUT, against the path from updateDeviceDetails(hubId), so a hub id rather
        // than a device id selects the target.
        return networkRequests.networkRequest(devupdateURL, "POST", parameter, true, 2);
    }

    /**
     * Update lock details
     */

    public String updateSecurityDetailsAPIRequest(String id, String param) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getDeviceDetails(id), "PUT", param, true, 2);
    }

    /**
     * Clear all notifications
     */

    public String clearAllNotofication() {
        networkRequests = new NetworkRequests();
        // A PUT with an empty body; the path alone names the action.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + "/api/notifications/clear_all_notifications", "PUT", "", true, 2);
    }

    public String addHome(String parms) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + "/api/hubs/add_hub", "POST", parms, true, 2);
    }

    /**
     * Group Network Calls
     */
    public String getGroups(String deviceId) {
        networkRequests = new NetworkRequests();
        // The group list hangs off the device path under BASEURL, while the single-group calls
        // below take their URL whole from getGroupUrl.
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + NetworkingUrls.getDeviceDetails(deviceId) + "/groups", "GET", "", true, 2);
    }

    public String updateGroupStatus(String deviceId, String groupId, String param) {
        networkRequests = new NetworkRequests();
        // Appends "/group_on_off" to the single-group URL and POSTs the caller's body to it.
        String url = NetworkingUrls.getGroupUrl(deviceId, groupId) + "/group_on_off";
        return networkRequests.networkRequest(url, "POST", param, true, 2);
    }

    public String getGroupDetails(String deviceId, String groupId) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.getGroupUrl(deviceId, groupId), "GET", "", true, 2);
    }

    public String updateGroupDetails(String deviceId, String groupId, String parms) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.getGroupUrl(deviceId, groupId), "PUT", parms, true, 2);

    }

    /**
     * Update Radius details
     */
    public String updateRadius(String params) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.BASEURL + "/api/occupants/radius", "PUT", params, true, 2);
    }

    /**
     * Update Vacation details
     */

    public String updateVacationDetails(String id, String Parameter) {
        networkRequests = new NetworkRequests();
        // Update and get of vacation details use two separate URL helpers, each returning the
        // complete URL.
        return networkRequests.networkRequest(NetworkingUrls.putVacationDetailsURL(id), "PUT", Parameter, true, 2);
    }


    /**
     * Get Vacation details
     */

    public String getVacationDetails(String id) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.getVacationDetailsURL(id), "GET", "", true, 2);
    }

    public String getScenes(String hubId) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.getSceneUrl(hubId), "GET", "", true, 2);
    }

    public String getSceneDetails(String hubId, String sceneId) {
        networkRequests = new NetworkRequests();
        // Scene methods share getSceneUrl(hubId) as the collection URL and address one scene by
        // appending "/" and its id. For example, hub "h1" and scene "s2" give getSceneUrl("h1") +
        // "/s2".
        return networkRequests.networkRequest(NetworkingUrls.getSceneUrl(hubId) + "/" + sceneId, "GET", "", true, 2);

    }

    public String createScene(String hubId, String param) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.getSceneUrl(hubId), "POST", param, true, 2);

    }

    public String updateScene(String hubId, String sceneId, String param) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.getSceneUrl(hubId) + "/" + sceneId, "PUT", param, true, 2);
    }

    public String deleteScene(String hubId, String sceneId) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.getSceneUrl(hubId) + "/" + sceneId, "DELETE", "", true, 2);
    }

    public String triggerScene(String hubId, String sceneId) {
        networkRequests = new NetworkRequests();
        // Triggering POSTs to the scene URL plus "/trigger" with an empty body.
        return networkRequests.networkRequest(NetworkingUrls.getSceneUrl(hubId) + "/" + sceneId + "/trigger", "POST", "", true, 2);
    }

    /**
     * Lock notification preferences
     */

    public String getLockNotifyPrefs() {
        networkRequests = new NetworkRequests();
        // The lock-setting URLs take no arguments, so there are no per-hub or per-device
        // preferences here.
        return networkRequests.networkRequest(NetworkingUrls.getLockSettingURL(), "GET", "", true, 2);
    }

    public String updategetLockNotifyPrefs(String parames) {
        networkRequests = new NetworkRequests();
        return networkRequests.networkRequest(NetworkingUrls.putLockSettingURL(), "PUT", parames, true, 2);
    }

    public String getHubDeviceDetails(String hub_id) {
        String url = NetworkingUrls.BASEURL + "/api/hubs/" + hub_id + "/hub_device_details";
        // Uses a local NetworkRequests instead of the field, as the next two methods also do, so
        // the field keeps the instance an earlier method stored.
        return new NetworkRequests().networkRequest(url, "GET", "", true, 2);
    }

    public String getNotifyMonitoringStatus() {
        String url = NetworkingUrls.BASEURL + "/api/occupants/get_notify_monitoring";
        return new NetworkRequests().networkRequest(url, "GET", "", true, 2);
    }

    public String updateNotifyMonitoringStatus(String params) {
        String url = NetworkingUrls.BASEURL + "/api/occupants/update_notify_monitoring";
        return new NetworkRequests().networkRequest(url, "PUT", params, true, 2);
    }

    public String getLockGraph(String id, String param) {
        networkRequests = new NetworkRequests();
        // Unlike the other GET methods here, which send "", this passes the caller's param as the
        // body of the GET, and uses the result of getGraphURL as the whole URL.
        return networkRequests.networkRequest(NetworkingUrls.getGraphURL(id), "GET", param, true, 2);
    }
}
