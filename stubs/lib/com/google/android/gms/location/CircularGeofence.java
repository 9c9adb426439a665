// Part of the stand-in for com.google.android.gms.location (Google Play services): the Geofence
// that Geofence.Builder builds, holding the values GeofencingApi hands on to LocationManager.
package com.google.android.gms.location;

class CircularGeofence implements Geofence {
    final String requestId;
    final int transitionTypes;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationDuration;
    final int loiteringDelay;

    CircularGeofence(String requestId, int transitionTypes, double latitude, double longitude,
                     float radius, long expirationDuration, int loiteringDelay) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.loiteringDelay = loiteringDelay;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + "]";
    }
}
