// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services):
// location updates handed on to android.location.LocationManager, from the GPS provider (for
// PRIORITY_HIGH_ACCURACY) and the network provider, delivered on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                                     final LocationListener listener) {
        LocationManager lm = locationManager(client);
        android.location.LocationListener old = listeners.remove(listener);
        if (old != null) {
            lm.removeUpdates(old);
        }
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        listeners.put(listener, platformListener);
        for (String provider : lm.getAllProviders()) {
            if (LocationManager.NETWORK_PROVIDER.equals(provider)
                    || (LocationManager.GPS_PROVIDER.equals(provider)
                        && request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                // Only the fastest interval is used as the minimum time, with no distance filter,
                // and updates always go to the main looper, whereas the real API calls back on the
                // calling thread's looper.
                lm.requestLocationUpdates(provider, request.getFastestInterval(), 0f, platformListener,
                        Looper.getMainLooper());
            }
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            locationManager(client).removeUpdates(platformListener);
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
