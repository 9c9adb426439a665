package rocks.keyless.app.android.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import rocks.keyless.app.android.Gcm.GcmIntentService;
import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.Networking.NetworkingUrls;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.mainView.LogInActivity;
import rocks.keyless.app.android.mqtt.MqttService;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.react.ReactMainActivity;

/**
 * Logs the user out on the server, then clears the session on the device and opens the login
 * screen on a fresh task.
 *
 * The local clean-up runs whatever the server answers, so a user whose password was changed
 * elsewhere is still logged out.
 */
public class LogOutTask extends AsyncTask<Void, Void, String> {

    /** TAG for this task **/
    private static String TAG = "LogOutTask";

    private Context context;
    private SharedPreferences sharedPreferences;
    private boolean isInstaller;
    private Hub hub;

    /**
     * The user type is taken from the stored login type.
     */
    public LogOutTask() {
        this(false);
    }

    /**
     * @param isInstaller: true logs out through the hub's installer logout, whatever the stored
     *                   login type is
     */
    public LogOutTask(boolean isInstaller) {
        this.context = Controller.getInstance();
        this.sharedPreferences = RentlySharedPreference.getInstance(context);
        this.isInstaller = isInstaller || RentlySharedPreference.isInstaller(sharedPreferences);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The hub is read before the request, because the installer logout needs its id and the
        // hub is cleared afterwards.
        hub = Controller.getInstance().getHub();
        if (hub == null)
            hub = Hub.getSavedHubObject(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        String response = null;
        try {
            if (NetworkingUrls.BASEURL == null)
                NetworkingUrls.getBaseUrl();
            String userType = isInstaller ? "installer" : RentlySharedPreference.getUserType(sharedPreferences);
            NetworkRequests networkRequests = new NetworkRequests();
            response = networkRequests.logoutRequest(userType,
                    RentlySharedPreference.getEnv(sharedPreferences),
                    RentlySharedPreference.getAccessToken(sharedPreferences),
                    GcmIntentService.registrationId,
                    hub != null ? hub.getId() : null);
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        LogCat.i(TAG, "Logout response: " + response);
        try {
            GcmIntentService.unregister(context);

            // Session, stored credentials and current home are dropped, so the login screen asks
            // for credentials.
            RentlySharedPreference.restoreAccessToken(sharedPreferences, "", "", "");
            RentlySharedPreference.clearUserCredentials(sharedPreferences);
            if (hub != null)
                hub.clearHubData(context);
            Controller.getInstance().removeHub();
            MqttService.stop(context);

            if (isInstaller)
                ReactMainActivity.stop(context);

            Intent intent = new Intent(context, LogInActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }
}
