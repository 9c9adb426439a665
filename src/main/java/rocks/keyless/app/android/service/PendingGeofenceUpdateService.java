/*
 * Takes one location fix and uses it to refresh the pending geofence update requests that are
 * flagged as needing a location, then hands control back to RadiusUpdateIntentService. That
 * service starts this one when a stored request has reached GEOFENCE_TIMEOUT, and this one
 * restarts that service's local pass once the fix has been applied.
 */
package rocks.keyless.app.android.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Set;

import rocks.keyless.app.android.location.geofence.GeofenceUtility;
import rocks.keyless.app.android.location.geofence.PendingGeoFenceUpdateReq;
import rocks.keyless.app.android.location.geofence.SimpleGeofence;
import rocks.keyless.app.android.location.gps.RentlyLocationService;

public class PendingGeofenceUpdateService extends RentlyLocationService {


    /**
     * Lets only the first non-null fix be processed, even if more callbacks arrive after
     * stopLocationUpdate.
     */
    private boolean bAlreadyFoundLocation;
    /**
     * Age in milliseconds after which a pending request needs a fresh location: 1000 * 60 * 5 =
     * 300000, five minutes.
     */
    public static long GEOFENCE_TIMEOUT = 1000 * 60 * 5;

    public PendingGeofenceUpdateService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bAlreadyFoundLocation = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onLocationChange(Location loc) {
        if (!bAlreadyFoundLocation && loc != null) {
            bAlreadyFoundLocation = true;
            stopLocationUpdate();

            handlePendingUpdateRequest(loc);
            // The service handles a single fix and then stops itself.
            stopSelf();
        }
    }

    public static void start(Context cont)
    {
        Intent intent = new Intent(cont, PendingGeofenceUpdateService.class);
        cont.startService(intent);
    }


    private void handlePendingUpdateRequest(Location loc) {
        Set<String> listGFReq = PendingGeoFenceUpdateReq.getPendingPrefList(this);
        GeofenceUtility geofenceUtility = new GeofenceUtility(this, null);
        for (String id : listGFReq) {
            PendingGeoFenceUpdateReq mPGU = PendingGeoFenceUpdateReq.getPendingPref(this, id);
            if (mPGU != null) {
                long currentMilli = Calendar.getInstance().getTimeInMillis();
                // Unflagged requests are left untouched; flagged ones get a new in-radius result
                // for their hub's saved geofence, the flag cleared and the timestamp reset to now,
                // so the next local pass counts them as fresh and sends them.
                if ((mPGU.isLocationRequired())) {
                    SimpleGeofence simpleGeofence = geofenceUtility.getGeofence(id);
                    boolean bReqNeedToUpdate = RadiusCheckService.getRadiusStatus(loc, simpleGeofence);
                    mPGU.setLocationRequired(false);
                    mPGU.setRadious(bReqNeedToUpdate);
                    mPGU.setTimestamp(currentMilli);
                    mPGU.savePreference(this);
                }
            }
        }

        // Runs whether or not any request changed, so the local pass always resumes after a fix.
        RadiusUpdateIntentService.startActionRadiusUpdate(this);
    }
}
