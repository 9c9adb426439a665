/*
 * execute starts a worker that runs run, which asks NetworkCallingMethods for the hub's credential
 * JSON, builds a CognitoCredential from it and reports through the listener. The caller's thread
 * and the worker share thread, isCancelled and isCompleted. run's finally block compares the
 * current thread with the thread field, so only the most recent run can report. execute cancels
 * any earlier run before starting a new one, which lets one task object be reused.
 */
package rocks.keyless.app.android.mqtt;

import org.json.JSONObject;

import rocks.keyless.app.android.Networking.NetworkCallingMethods;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.AccessTokenUpdateListener;

/**
 * Fetches Cognito credentials for one hub on its own thread. Each run that is not cancelled ends in
 * exactly one listener callback, either success or error.
 */
public class CognitoCredentialTask implements Runnable {
    /**
     * Doubles as the log tag and the worker thread's name.
     */
    private String TAG = "CognitoCredentialTask";

    /**
     * Set once a run reaches its finally block; cancel skips a completed run, and execute resets
     * it.
     */
    private boolean isCompleted = false;
    private Thread thread = null;
    /**
     * Volatile because cancel and execute write it on the caller's thread while the worker reads
     * it in finally.
     */
    private volatile boolean isCancelled = false;
    private CognitoCredentialListener listener;
    private AccessTokenUpdateListener accessTokenUpdateListener;
    private String hubId;

    public CognitoCredentialTask(AccessTokenUpdateListener accessTokenUpdateListener, String hubId, CognitoCredentialListener listener) {
        this.hubId = hubId;
        this.accessTokenUpdateListener = accessTokenUpdateListener;
        this.listener = listener;
    }

    public void execute() {
        try {
            isCompleted = false;
            // isCancelled is one shared field, so an old run that is still going may see it reset
            // to false by the next lines; the Thread.currentThread() != thread check in run is
            // what keeps that old run silent.
            cancel(false);
            thread = new Thread(this, TAG);
            isCancelled = false;
            thread.start();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Interrupting only affects calls that respond to interrupts. A run that is already in
     * progress still reaches its finally block, but no longer calls the listener.
     */
    public void cancel(boolean bWait) {
        if (thread != null && !isCompleted) {
            isCancelled = true;
            try {
                thread.interrupt();
                if (bWait) {
                    thread.join();
                }
                // With thread null, a run still in progress fails the current-thread check and
                // stays silent, and a repeated cancel does nothing.
                thread = null;
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
    }

    @Override
    public void run() {
        LogCat.i(TAG, "Entering cognito credential task..");
        boolean bSuccess = false;
        CognitoCredential credential = null;
        try {
            NetworkCallingMethods methods = new NetworkCallingMethods();
            String response = methods.getCognitoCredentials(hubId);
            // A null response leaves bSuccess false, so the error callback fires.
            if (response != null) {
                JSONObject json = new JSONObject(response);
                // token and identity_id are required: getString throws when either is missing, the
                // catch logs it, and the error callback follows.
                String token = json.getString("token");
                String identityId = json.getString("identity_id");
                credential = new CognitoCredential(identityId, token);
                // The remaining keys are optional; a missing one leaves the credential's default
                // for that field.
                if (json.has("identity_pool_id")) {
                    String identitypoolId = json.getString("identity_pool_id");
                    credential.setCognitoPoolID(identitypoolId);
                }
                if (json.has("aws_endpoint")) {
                    String awsendpoint = json.getString("aws_endpoint");
                    credential.setCustomerSpecificEndpoint(awsendpoint);
                }
                if (json.has("region")) {
                    String region = json.getString("region");
                    credential.setMyRegion(region);
                }
                if (json.has("account_id")) {
                    String accountid = json.getString("account_id");
                    credential.setAccountID(accountid);
                }
                if (json.has("provider_name")) {
                    String providername = json.getString("provider_name");
                    credential.setProviderName(providername);
                }
                bSuccess = true;
            } else {
                LogCat.e(TAG, "Can not get cognito token from server");
            }
        } catch (Exception ex) {
            LogCat.e(TAG, "Error in getting cognito token from server", ex);
        } finally {
            // Runs on every path, so the listener is called once unless the task was cancelled. The
            // callback runs on this worker thread, not on the caller's thread.
            isCompleted = true;
            LogCat.i(TAG, "Exit from cognito credential task..");
            if (isCancelled || Thread.currentThread() != thread) {
                LogCat.i(TAG, "Cancelled: a newer task connects");
            } else if(bSuccess){
                if (listener != null) {
                    listener.onReceivedCognitoCredential(credential);
                }
            } else {
                if (listener != null) {
                    listener.onCognitoCredentialError();
                }
            }
        }
    }

    public interface CognitoCredentialListener {
        void onReceivedCognitoCredential(CognitoCredential id);

        void onCognitoCredentialError();
    }

}
