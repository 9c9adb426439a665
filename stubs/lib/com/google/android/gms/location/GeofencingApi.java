// Stand-in for com.google.android.gms.location.GeofencingApi (Google Play services): adds and
// removes geofences; GeofenceMonitor watches them through android.location.LocationManager and
// fires the given PendingIntent on each transition.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class GeofencingApi {

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        // This always reports success, whereas Play services fails the call when location is off
        // or the app would have more than 100 geofences.
        GeofenceMonitor.add(client.getContext(), request, pendingIntent);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        GeofenceMonitor.remove(pendingIntent, null);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        GeofenceMonitor.remove(null, geofenceRequestIds);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
