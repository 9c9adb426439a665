/*
 * Starts GeofenceService on any broadcast it receives, but only when the geofence setting is on,
 * GPS is enabled and geofencing is not already marked enabled in shared preferences.
 */
package rocks.keyless.app.android.mainView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.location.geofence.GeofenceService;
import rocks.keyless.app.android.location.geofence.GeofenceUtility;

public class LocationProviderChangeReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        LogCat.i(GeofenceUtility.TAG,"GPS"+Utility.isGpsEnabled(context));
        // The intent is not read. Every broadcast re-checks all three conditions, so a broadcast
        // that arrives while geofencing is already marked enabled starts nothing.
        if(RentlySharedPreference.isGeofenceSettingEnabled(RentlySharedPreference.getInstance(context)) && Utility.isGpsEnabled(context) && !RentlySharedPreference.isGeofenceEnabled(RentlySharedPreference.getInstance(context)))
        GeofenceService.start(context);
    }
}
