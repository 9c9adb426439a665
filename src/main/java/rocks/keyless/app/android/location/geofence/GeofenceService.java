/*
 * Starts, stops or restarts geofencing in the background. The static start, stop and restart
 * helpers each send this service an intent with the matching action. Every intent gets a fresh
 * GoogleApiClient connected with blockingConnect, which works here because IntentService runs
 * onHandleIntent on a worker thread, one intent at a time. When the connection succeeds, a
 * GeofenceUtility carries out the action and reports back through the listener methods, which
 * store the geofence status, broadcast a message and may disconnect the client. A failed
 * connection is dropped with no log and no callback.
 */
package rocks.keyless.app.android.location.geofence;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.mainView.MessageReceiver;
import rocks.keyless.app.android.service.RadiusCheckService;

public class GeofenceService extends IntentService implements
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            GeofenceUtility.GeofenceListener {

    private static String START_ACTION = "rocks.keyless.app.android.location.geofence.GeofenceService.Start";
    private static String STOP_ACTION = "rocks.keyless.app.android.location.geofence.GeofenceService.Stop";
    private static String RESTART_ACTION = "rocks.keyless.app.android.location.geofence.GeofenceService.Restart";
    private String TAG = "GeofenceUtility";

    public GeofenceService() {
        super("GeofenceService");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, GeofenceService.class);
        intent.setAction(START_ACTION);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, GeofenceService.class);
        intent.setAction(STOP_ACTION);
        context.startService(intent);
    }

    public static void restart(Context context) {
        Intent intent = new Intent(context, GeofenceService.class);
        intent.setAction(RESTART_ACTION);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without an action, or with an action other than the three constants, is
        // ignored.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            if (action.equals(START_ACTION)) {
                GoogleApiClient apiClient = GeofenceUtility.getGoogleApiClient(this, this, this);
                // blockingConnect waits until the connection succeeds or fails, and only a
                // successful result goes on to GeofenceUtility.
                ConnectionResult connResult = apiClient.blockingConnect();
                if (connResult.isSuccess()) {
                    LogCat.i(TAG, "GeofenceService api client connected");
                    GeofenceUtility geofenceUtility = new GeofenceUtility(this, apiClient, this);
                    geofenceUtility.startGeofence();
                }
            } else if (action.equals(STOP_ACTION)) {
                GoogleApiClient apiClient = GeofenceUtility.getGoogleApiClient(this, this, this);
                ConnectionResult connResult = apiClient.blockingConnect();
                if (connResult.isSuccess()) {
                    LogCat.i(TAG, "GeofenceService api client disconnect");
                    GeofenceUtility geofenceUtility = new GeofenceUtility(this, apiClient, this);
                    geofenceUtility.stopGeofence();
                }
            } else if (action.equals(RESTART_ACTION)) {
                GoogleApiClient apiClient = GeofenceUtility.getGoogleApiClient(this, this, this);
                ConnectionResult connResult = apiClient.blockingConnect();
                if (connResult.isSuccess()) {
                    LogCat.i(TAG, "GeofenceService api client disconnect");
                    GeofenceUtility geofenceUtility = new GeofenceUtility(this, apiClient, this);
                    // Restart stops and then starts geofencing on the same connected client, with
                    // a 2000 ms sleep on this worker thread in between. The next queued intent
                    // waits for the whole sequence to finish.
                    geofenceUtility.stopGeofence(false);
                    wait(2000);
                    geofenceUtility.startGeofence();
                }
            }
        }
    }

    /**
     * Sleeps the worker thread; if the sleep is interrupted, the exception is printed and the
     * method returns early.
     */
    private void wait(int milliSec) {
        try {
            Thread.sleep(milliSec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connection outcomes are read from the value blockingConnect returns, so these callbacks have
     * nothing to do.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Disconnects only a client that is connected; a null or already disconnected client is left
     * alone.
     */
    private void disconnectApiClient(GoogleApiClient apiClient) {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onGeofenceAdded(GoogleApiClient apiClient,
                                boolean bRemoveClient) {
        // After the added status is stored and broadcast, the client is disconnected only when
        // bRemoveClient is true, and RadiusCheckService is then started with a plain intent.
        RentlySharedPreference.setGeofenceStatus(RentlySharedPreference.getInstance(getApplicationContext()), true);
        MessageReceiver.sendBroadcast(this, getString(R.string.geofence_added));
        if (bRemoveClient) {
            disconnectApiClient(apiClient);
        }
        startService(new Intent(this, RadiusCheckService.class));
    }

    @Override
    public void onGeofenceRemoved(GoogleApiClient apiClient,
                                  boolean bRemoveClient) {
        // Removal clears the stored status but, unlike onGeofenceAdded, does not start
        // RadiusCheckService.
        RentlySharedPreference.setGeofenceStatus(RentlySharedPreference.getInstance(getApplicationContext()), false);
        MessageReceiver.sendBroadcast(this, getString(R.string.geofence_removed));
        if (bRemoveClient) {
            disconnectApiClient(apiClient);
        }
    }

    @Override
    public void onError(String errMsg, Status status) {
        // This callback receives no client, so the connection is left as it is; only the stored
        // status is cleared and the message broadcast.
        RentlySharedPreference.setGeofenceStatus(RentlySharedPreference.getInstance(getApplicationContext()), false);
        MessageReceiver.sendBroadcast(this, errMsg, true);
    }
}
