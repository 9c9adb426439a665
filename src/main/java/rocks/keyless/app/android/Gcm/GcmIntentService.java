/*
 * Runs GCM token registration and removal on the IntentService worker thread. register and
 * unregister start the service with a "key" extra of "subscribe" or "unsubscribe", and
 * onHandleIntent dispatches on that value. A successful registration stores the token in the
 * static registrationId, which GenerateAccessToken later sends as the device id. Both paths record
 * the outcome under the "sentTokenToServer" preference and then broadcast "registrationComplete"
 * locally, whether or not the call succeeded.
 */
package rocks.keyless.app.android.Gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

public class GcmIntentService extends IntentService {
    private static final String TAG = GcmIntentService.class.getSimpleName();
    /**
     * Null until a token request succeeds in this process; unregisterGCM does not reset it, so it
     * keeps the last token obtained.
     */
    public static String registrationId=null;

    public GcmIntentService() {
        super(TAG);
    }

    public static void register(Context context) {
        Intent intent = new Intent(context, GcmIntentService.class);
        intent.putExtra("key", "subscribe");
        context.startService(intent);
    }

    public static void unregister(Context context) {
        Intent intent = new Intent(context, GcmIntentService.class);
        intent.putExtra("key", "unsubscribe");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String key = intent.getStringExtra("key");
            // A missing extra makes key null, and the resulting exception is caught and logged
            // below; any other value is silently ignored.
            if (key.equals("subscribe"))
                registerGCM();
            else if (key.equals("unsubscribe"))
                unregisterGCM();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    private void registerGCM() {
        String token = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on a network call, which is why it runs inside the IntentService and
            // not on the caller's thread.
            token = instanceID.getToken(Config.PROJECT_ID,
                    "GCM", null);
            registrationId = token;
            LogCat.i("Reg", "GCM Registration Token received");
            // The flag becomes true only when a token was obtained; any failure in the try block
            // sets it to false instead.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();

        } catch (Exception e) {
            LogCat.e(TAG, "Failed to complete GCM token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Notify listeners that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent on success and failure alike, so listeners must read "sentTokenToServer" to learn
        // the result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void unregisterGCM() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            instanceID.deleteToken(Config.PROJECT_ID,
                    "GCM");

            LogCat.i("Reg", "GCM unregistration");
            // Success and failure both leave the flag false, since no token is registered after
            // either outcome.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();

        } catch (Exception e) {
            LogCat.e(TAG, "Failed to complete GCM unregistration", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Notify listeners that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

}
