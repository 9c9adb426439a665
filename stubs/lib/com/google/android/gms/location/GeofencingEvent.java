// Stand-in for com.google.android.gms.location.GeofencingEvent (Google Play services): reads the
// intent that GeofencingApi fires into the app's PendingIntent. The transition comes from the
// transition extra, or else from LocationManager.KEY_PROXIMITY_ENTERING (enter/exit); the fence
// ids come from the fence-id extra; an error code from the error extra (GEOFENCE_NOT_AVAILABLE when
// location is turned off).
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.TRANSITION";
    static final String EXTRA_FENCE_IDS = "com.google.android.gms.location.extra.FENCE_IDS";
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.extra.ERROR_CODE";
    static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int transition = -1;
        if (intent.hasExtra(EXTRA_TRANSITION)) {
            transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        } else if (intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) {
            transition = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
                    ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
        }
        List<Geofence> fences = new ArrayList<>();
        String[] ids = intent.getStringArrayExtra(EXTRA_FENCE_IDS);
        if (ids != null) {
            for (String id : ids) {
                fences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), transition, fences);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
