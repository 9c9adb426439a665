package rocks.keyless.app.android.location.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import rocks.keyless.app.android.Utility.LogCat;

/**
 * Fused-provider (Play services) counterpart of GPSTracker: reports each fix to a
 * LocationChangeListener with status true. Registration starts in the constructor, so a new
 * instance is already listening once the client connects; stopUsingGPS ends it.
 */
public class FuseTracker implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private String TAG = this.getClass().getSimpleName();

    private long UPDATE_INTERVAL = 1000;
    private long FASTEST_UPDATE_INTERVAL = 1000;

    private final Context mContext;
    private LocationChangeListener locationChangeListener;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    public FuseTracker(Context context, LocationChangeListener _changeListener) {
        this.mContext = context;
        this.locationChangeListener = _changeListener;

        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Without Play services no client is made, and GPSTracker alone reports fixes.
        if (GPSUtility.checkPlayServices(context)) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            googleApiClient.connect();
        } else {
            LogCat.d(TAG, "Play services not available");
        }
    }

    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Updates are requested only once the client is connected; without permission nothing is
     * requested.
     */
    @Override
    public void onConnected(Bundle bundle) {
        LogCat.d(TAG, "onConnected");
        if (googleApiClient != null && googleApiClient.isConnected() && hasLocationPermission()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogCat.d(TAG, "onConnectionSuspended " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogCat.d(TAG, "onConnectionFailed");
        if (this.locationChangeListener != null)
            this.locationChangeListener.onLocationChange(null, false);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null && this.locationChangeListener != null)
            this.locationChangeListener.onLocationChange(location, true);
    }

    /**
     * Stops the updates and disconnects the client. A connection still pending is dropped, so no
     * update is requested afterwards.
     */
    public void stopUsingGPS() {
        LogCat.d(TAG, "stopUsingGPS");
        if (googleApiClient != null) {
            if (googleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }
}
