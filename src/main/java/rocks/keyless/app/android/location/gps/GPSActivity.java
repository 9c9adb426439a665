/*
 * Base activity that keeps location updates running while it is in the foreground and hands
 * accepted fixes to a subclass through onLocationChange(Location). onCreate builds a Play services
 * client, a high-accuracy location request and the settings request that wraps it. onResume checks
 * the fine-location permission, then either starts a GPSTracker and FuseTracker pair or asks Play
 * services whether the location settings are satisfied. The settings result, the resolution
 * dialog's result and a provider-change broadcast receiver all lead back into starting trackers or
 * rechecking settings, and onPause unregisters the receiver and stops both trackers.
 */
package rocks.keyless.app.android.location.gps;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.mainView.PermissionActivity;

abstract public class GPSActivity extends PermissionActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>,
        LocationChangeListener {
    private static String TAG = GPSActivity.class.getSimpleName();

    /**
     * Shown as a long toast when the fine-location permission is denied, just before the activity
     * finishes; the settings paths build the same text inline.
     */
    public static String GPS_PERMISSION_ERROR_MESSAGE = "Location settings are not satisfied, upgrade location settings";
    private GPSTracker gpsTracker;
    private FuseTracker fuseTracker;
    private GoogleApiClient mLocationGoogleApiClient;

    /**
     * Built in onCreate from mLocationRequest; checkLocationSettings does nothing while it is
     * null.
     */
    protected LocationSettingsRequest mLocationSettingsRequest;
    /**
     * High-accuracy request set up in onCreate; in this class it is only the content of the
     * settings check, not a request for fixes.
     */
    LocationRequest mLocationRequest;

    /**
     * Order matters: the settings request adds mLocationRequest when it is built, so
     * createLocationRequest must run first. The client is only connected when the Play services
     * check in buildGoogleApiClient passed; otherwise it stays null and the settings check is
     * skipped.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();

        if (mLocationGoogleApiClient != null)
            mLocationGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is disconnected and cleared whether or not it has finished connecting.
        if (mLocationGoogleApiClient != null) {
            mLocationGoogleApiClient.disconnect();
            mLocationGoogleApiClient = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so provider on/off broadcasts are only watched
        // while the activity is resumed.
        registerReceiver(this.gpsStatusReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // With the permission already granted tracking starts at once; otherwise the outcome
        // arrives later through onPermissionGranted or onPermissionDenied.
        if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION))
            startLocationUpdateTask();
        else
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, "You need to enable GPS in order to work this app correctly");

    }

    /**
     * GPSUtility.isGpsEnabled is true when either the network or the GPS provider is on, so
     * trackers start in both cases; only with both off is Play services asked to check the
     * settings, which answers in onResult.
     */
    private void startLocationUpdateTask() {
        if (GPSUtility.isGpsEnabled(this))
            startLocationUpdates();
        else
            checkLocationSettings();
    }

    @Override
    public void onPermissionGranted(String permission) {
        startLocationUpdateTask();
    }

    /**
     * A refused permission ends the activity instead of running without location.
     */
    @Override
    public void onPermissionDenied(String permission) {
        closeActivity(GPS_PERMISSION_ERROR_MESSAGE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in onResume; because the trackers are stopped and dropped
        // here, onResume has to create them again.
        unregisterReceiver(this.gpsStatusReceiver);
        stopLocationUpdate();
    }

    private void closeActivity(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Stopping first means calls from onResume, onResult and onActivityResult never leave an
     * earlier pair of trackers registered. The GPSTracker constructor registers for updates
     * itself, so no separate start call follows.
     */
    public void startLocationUpdates() {
        stopLocationUpdate();
        gpsTracker = new GPSTracker(this, this);
        fuseTracker = new FuseTracker(this, this);
    }

    /**
     * Each field is nulled after stopping, so a second call in a row does nothing.
     */
    public void stopLocationUpdate() {
        if (gpsTracker != null) {
            gpsTracker.stopUsingGPS();
            gpsTracker = null;
        }

        if (fuseTracker != null) {
            fuseTracker.stopUsingGPS();
            fuseTracker = null;
        }
    }

    /**
     * Reports with status false are dropped; only status true reaches the subclass.
     */
    @Override
    public void onLocationChange(Location loc, boolean status) {
        if (status)
            onLocationChange(loc);
    }

    abstract protected void onLocationChange(Location loc);

    protected void createLocationRequest() {
        // Both intervals are 1 millisecond and the priority is high accuracy; these values decide
        // which settings checkLocationSettings requires.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1);
        mLocationRequest.setFastestInterval(1);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * With this activity as context, GPSUtility.checkPlayServices may also show Play services' own
     * error dialog when the problem is user-resolvable. When the check fails the client is left
     * null, which turns off the settings path.
     */
    protected synchronized void buildGoogleApiClient() {
        if (GPSUtility.checkPlayServices(this)) {
            mLocationGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } else
            mLocationGoogleApiClient = null;
    }

    protected void checkLocationSettings() {
        // Without a client or a settings request nothing happens, so when both providers are off
        // and Play services failed its check, no trackers start.
        if (mLocationGoogleApiClient != null && mLocationSettingsRequest != null) {
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mLocationGoogleApiClient, mLocationSettingsRequest);
            // The answer arrives asynchronously in onResult.
            result.setResultCallback(this);
        }
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // Status codes other than these three are ignored.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                LogCat.i(TAG, "All location settings are satisfied.");
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                LogCat.i(TAG, "Location settings are not satisfied. Show the user a dialog to" + "upgrade location settings ");
                Toast.makeText(this, "Location settings are not satisfied, upgrade location settings", Toast.LENGTH_LONG).show();
                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(this, 3);
                } catch (IntentSender.SendIntentException e) {
                    // If the dialog cannot be launched nothing else follows: no trackers start and
                    // the activity stays open.
                    LogCat.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // No resolution is possible here, so only a log is written and tracking stays off.
                LogCat.i(TAG, "Location settings are inadequate, and cannot be " + "fixed here. Dialog not created.");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 matches the one passed to startResolutionForResult in onResult; other
        // request codes are ignored.
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case 3:
                // Result codes other than OK and CANCELED are ignored.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        LogCat.i(TAG, "User agreed to make required location settings changes.");
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        LogCat.i(TAG, "User chose not to make required location settings changes.");
                        Toast.makeText(this, "Location settings are not satisfied, upgrade location settings", Toast.LENGTH_LONG).show();
                        // Declining the dialog closes the activity, just as a denied permission
                        // does.
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * The connection callbacks only log; nothing in this class waits for the client to connect
     * before using it.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LogCat.d(TAG, "onConnected(@Nullable Bundle bundle)");
    }

    @Override
    public void onConnectionSuspended(int i) {
        LogCat.d(TAG, "onConnectionSuspended(int i)");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogCat.d(TAG, "onConnectionFailed(@NonNull ConnectionResult connectionResult)");
    }


    /**
     * Reacts only when both providers have gone off, by running the settings check again; a
     * provider turning on triggers nothing here.
     */
    private BroadcastReceiver gpsStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                try {
                    // Any exception from the check is printed and swallowed, so onReceive never
                    // throws.
                    if (!GPSUtility.isGpsEnabled(GPSActivity.this))
                        checkLocationSettings();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
