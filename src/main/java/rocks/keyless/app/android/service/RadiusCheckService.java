/*
 * On the first location fix, decides for each saved geofence whether the device is inside its
 * radius, queues one radius update per hub with RadiusUpdateIntentService, then stops.
 * getRadiusStatus is static, so PendingGeofenceUpdateService reuses the same distance test.
 */
package rocks.keyless.app.android.service;

import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import java.util.Map;

import rocks.keyless.app.android.location.geofence.GeofenceUtility;
import rocks.keyless.app.android.location.geofence.SimpleGeofence;
import rocks.keyless.app.android.location.gps.RentlyLocationService;
import rocks.keyless.app.android.mainView.MessageReceiver;

public class RadiusCheckService extends RentlyLocationService {
    private boolean bAlreadyFoundLocation;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        bAlreadyFoundLocation = false;
    }


    @Override
    public void onLocationChange(Location loc) {

        if (!bAlreadyFoundLocation && loc != null) {
            // Set before the work starts, so fixes delivered before updates stop are ignored.
            bAlreadyFoundLocation = true;
            stopLocationUpdate();

            MessageReceiver.sendBroadcast(this, "Rently RadiusCheck found location", true);
            GeofenceUtility geofenceUtility = new GeofenceUtility(this, null);
            Map<String, SimpleGeofence> geofenceMap = geofenceUtility.getGeofenceList();

            for (SimpleGeofence simpleGeofence : geofenceMap.values()) {
                boolean bInRadius = getRadiusStatus(loc, simpleGeofence);
                // Each geofence gets its own intent, and the IntentService handles them one at a
                // time in order.
                RadiusUpdateIntentService.startActionRadiusUpdate(this, bInRadius, simpleGeofence.getId());
            }

            stopSelf();
        }


    }

    public static boolean getRadiusStatus(Location currentLoc, SimpleGeofence simpleGeofence) {
        Location gfLocation = new Location("");
        gfLocation.setLatitude(simpleGeofence.getLatitude());
        gfLocation.setLongitude(simpleGeofence.getLongitude());
        float distance = currentLoc.distanceTo(gfLocation);
        // Strict comparison: a distance that equals SimpleGeofence.RADIUS exactly counts as
        // outside; distanceTo returns metres.
        boolean bInRadius = distance < SimpleGeofence.RADIUS;
        return bInRadius;
    }
}
