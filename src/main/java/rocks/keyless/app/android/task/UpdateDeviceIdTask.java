/*
 * Sends the registration id held in GcmIntentService to the server through LogInModel, but only
 * when the stored preferences say the user is not an installer. The preferences are fetched in the
 * constructor on the calling thread and checked later in doInBackground. The listener hears back
 * only for a non-null response, so installer users and failed calls produce no callback.
 */
package rocks.keyless.app.android.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import rocks.keyless.app.android.Gcm.GcmIntentService;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.model.LogInModel;
import rocks.keyless.app.android.model.response.LoginResponse;

public class UpdateDeviceIdTask extends AsyncTask<Void, Void, LoginResponse> {

    /** TAG for this task **/
    private static String TAG = "UpdateDeviceIdTask";

    private SharedPreferences sharedPreferences;
    private UpdateDeviceIdListener listener;

    /**
     * Constructor of a class
     *
     * @param context: Context of an activity
     * @param listener: notified when the device id has been updated
     */
    public UpdateDeviceIdTask(Context context, UpdateDeviceIdListener listener) {
        this.sharedPreferences = RentlySharedPreference.getInstance(context);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected LoginResponse doInBackground(Void... params) {
        LogInModel logInModel = new LogInModel();
        // For an installer, null is returned without any request, and onPostExecute treats it like
        // a failed call.
        return RentlySharedPreference.isInstaller(sharedPreferences) ? null
                : logInModel.updateDeviceId(GcmIntentService.registrationId);
    }

    @Override
    protected void onPostExecute(LoginResponse returnValue) {
        super.onPostExecute(returnValue);
        // AsyncTask instances can execute only once, so the preferences reference is no longer
        // needed after this point.
        sharedPreferences = null;
        if(returnValue != null && listener != null)
            listener.onDeviceIdUpdated(returnValue);
    }

    public interface UpdateDeviceIdListener {
        public void onDeviceIdUpdated(LoginResponse response);
    }
}
