// Part of the stand-in for com.google.android.gms.location (Google Play services): watches the
// added geofences through android.location.LocationManager location updates (every provider the
// device has) and, when a fix crosses a fence, fires the app's PendingIntent with a fill-in intent
// that GeofencingEvent.fromIntent reads: LocationManager.KEY_PROXIMITY_ENTERING, the transition
// and the fence ids. DWELL follows after the fence's loitering delay inside it. When every provider
// is turned off the fences are dropped and the PendingIntent gets GEOFENCE_NOT_AVAILABLE. LocationManager's
// own proximity alerts are not used: Robolectric's LocationManager accepts them but never fires
// them, while its location updates do reach listeners.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GeofenceMonitor {
    private static final Map<String, Entry> fences = new LinkedHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context appContext;
    private static LocationListener listener;

    private static final class Entry {
        final CircularGeofence fence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final long expiresAt;
        Boolean inside;
        Runnable dwell;

        Entry(CircularGeofence fence, PendingIntent pendingIntent, int initialTrigger) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            this.expiresAt = fence.expirationDuration < 0
                    ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + fence.expirationDuration;
        }
    }

    private GeofenceMonitor() {
    }

    static synchronized void add(Context context, GeofencingRequest request, PendingIntent pendingIntent) {
        if (appContext != context.getApplicationContext()) {
            // the app runs anew (a new process or device): the old one's fences and listener are gone
            for (Entry e : fences.values()) {
                if (e.dwell != null) {
                    mainHandler.removeCallbacks(e.dwell);
                }
            }
            fences.clear();
            listener = null;
        }
        appContext = context.getApplicationContext();
        for (Geofence g : request.geofences) {
            Entry old = fences.remove(g.getRequestId());
            if (old != null && old.dwell != null) {
                mainHandler.removeCallbacks(old.dwell);
            }
            fences.put(g.getRequestId(), new Entry((CircularGeofence) g, pendingIntent, request.initialTrigger));
        }
        LocationManager lm = locationManager();
        if (listener == null) {
            LocationListener l = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    check(location);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    locationOff();
                }
            };
            for (String provider : lm.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    lm.requestLocationUpdates(provider, 0L, 0f, l, Looper.getMainLooper());
                }
            }
            listener = l;
        }
        Location last = null;
        for (String provider : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime())) {
                last = l;
            }
        }
        if (last != null) {
            final Location initial = last;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    check(initial);
                }
            });
        }
    }

    static synchronized void remove(PendingIntent pendingIntent, List<String> ids) {
        Iterator<Entry> it = fences.values().iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            if ((pendingIntent != null && pendingIntent.equals(e.pendingIntent))
                    || (ids != null && ids.contains(e.fence.requestId))) {
                if (e.dwell != null) {
                    mainHandler.removeCallbacks(e.dwell);
                }
                it.remove();
            }
        }
        if (fences.isEmpty() && listener != null) {
            locationManager().removeUpdates(listener);
            listener = null;
        }
    }

    private static LocationManager locationManager() {
        return (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private static synchronized void check(Location location) {
        long now = SystemClock.elapsedRealtime();
        for (Entry e : new ArrayList<>(fences.values())) {
            // An expired fence is dropped only when a fix arrives, whereas Play services removes a
            // geofence as soon as its expiration duration has passed.
            if (now > e.expiresAt) {
                remove(null, Collections.singletonList(e.fence.requestId));
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    e.fence.latitude, e.fence.longitude, distance);
            boolean nowInside = distance[0] <= e.fence.radius;
            Boolean before = e.inside;
            e.inside = nowInside;
            if (before != null && before == nowInside) {
                continue;
            }
            if (nowInside) {
                if (before != null || (e.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                    fire(e, Geofence.GEOFENCE_TRANSITION_ENTER);
                }
                // Dwell is scheduled even when the first fix finds the device inside and
                // INITIAL_TRIGGER_DWELL is not set, whereas Play services sends an initial DWELL
                // only when that flag is given.
                scheduleDwell(e);
            } else {
                if (e.dwell != null) {
                    mainHandler.removeCallbacks(e.dwell);
                    e.dwell = null;
                }
                if (before != null || (e.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                    fire(e, Geofence.GEOFENCE_TRANSITION_EXIT);
                }
            }
        }
    }

    /**
     * With every location provider off, Play services drops the fences and tells each PendingIntent
     * GEOFENCE_NOT_AVAILABLE (1000).
     */
    private static synchronized void locationOff() {
        LocationManager lm = locationManager();
        for (String provider : lm.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider) && lm.isProviderEnabled(provider)) {
                return;
            }
        }
        List<PendingIntent> told = new ArrayList<>();
        for (Entry e : new ArrayList<>(fences.values())) {
            if (told.contains(e.pendingIntent)) {
                continue;
            }
            told.add(e.pendingIntent);
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_ERROR_CODE, GeofencingEvent.GEOFENCE_NOT_AVAILABLE);
            try {
                e.pendingIntent.send(appContext, 0, fillIn);
            } catch (PendingIntent.CanceledException ex) {
                // nobody to tell
            }
        }
        for (PendingIntent pendingIntent : told) {
            remove(pendingIntent, null);
        }
    }

    private static void scheduleDwell(final Entry e) {
        if ((e.fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_DWELL) == 0) {
            return;
        }
        e.dwell = new Runnable() {
            @Override
            public void run() {
                synchronized (GeofenceMonitor.class) {
                    if (e.dwell == this && fences.get(e.fence.requestId) == e) {
                        e.dwell = null;
                        fire(e, Geofence.GEOFENCE_TRANSITION_DWELL);
                    }
                }
            }
        };
        mainHandler.postDelayed(e.dwell, e.fence.loiteringDelay);
    }

    private static void fire(Entry e, int transition) {
        if ((e.fence.transitionTypes & transition) == 0) {
            return;
        }
        Intent fillIn = new Intent();
        fillIn.putExtra(LocationManager.KEY_PROXIMITY_ENTERING, transition != Geofence.GEOFENCE_TRANSITION_EXIT);
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        fillIn.putExtra(GeofencingEvent.EXTRA_FENCE_IDS, new String[] { e.fence.requestId });
        try {
            e.pendingIntent.send(appContext, 0, fillIn);
        } catch (PendingIntent.CanceledException ex) {
            remove(e.pendingIntent, null);
        }
    }
}
