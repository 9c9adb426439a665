/*
 * Holds the sender identifier GcmIntentService uses to request and delete GCM tokens.
 */
package rocks.keyless.app.android.Gcm;

public class Config {

    public static String PROJECT_ID = "YOUR_GCM_SENDER_ID";

}
