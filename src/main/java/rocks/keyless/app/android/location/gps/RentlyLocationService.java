/*
 * Background service that runs the same GPSTracker and FuseTracker pair as GPSActivity from
 * onCreate to onDestroy and passes non-null fixes to a subclass.
 */
package rocks.keyless.app.android.location.gps;

import android.content.Intent;
import android.location.Location;

public abstract class RentlyLocationService extends android.app.Service
        implements LocationChangeListener {
    private GPSTracker gpsTracker;
    private FuseTracker fuseTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        startLocationUpdates();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationUpdate();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent is not
     * read, and tracking starts in onCreate rather than here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return android.app.Service.START_STICKY;
    }

    /**
     * Stops any existing pair first, so calling it again replaces the trackers instead of adding
     * more.
     */
    public void startLocationUpdates() {
        stopLocationUpdate();
        gpsTracker = new GPSTracker(this, this);
        fuseTracker = new FuseTracker(this, this);
    }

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
     * Unlike GPSActivity this filters on a non-null fix rather than on status, so (null, false)
     * reports are dropped and any non-null fix passes whatever its status.
     */
    @Override
    public void onLocationChange(Location loc, boolean status) {
        if (loc != null)
            onLocationChange(loc);
    }

    abstract public void onLocationChange(Location loc);
}
