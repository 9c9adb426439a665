// Stand-in for com.google.android.gms.location.SettingsApi (Google Play services): checks the
// device's location settings through android.location.LocationManager. A high-accuracy request
// needs the GPS provider on, any other request any provider; when it is off the result asks for
// a resolution that opens the system location settings; a device with no such provider gets
// SETTINGS_CHANGE_UNAVAILABLE.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class SettingsApi {

    /**
     * The request's alwaysShow flag is never read here, and the resolution opens the system
     * settings screen; the real API instead shows its own dialog in the app, whose wording
     * alwaysShow changes.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        Context context = client.getContext();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean needGps = false;
        for (LocationRequest r : request.locationRequests) {
            if (r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                needGps = true;
            }
        }
        List<String> all = lm.getAllProviders();
        boolean satisfied;
        boolean available;
        if (needGps) {
            available = all.contains(LocationManager.GPS_PROVIDER);
            satisfied = available && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            available = all.contains(LocationManager.GPS_PROVIDER) || all.contains(LocationManager.NETWORK_PROVIDER);
            satisfied = (all.contains(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    || (all.contains(LocationManager.NETWORK_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        }
        Status status;
        if (satisfied) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        } else if (available) {
            PendingIntent resolution = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                    "Location settings are not satisfied", resolution);
        } else {
            status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                    "Location settings can't be changed to meet the requirements");
        }
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
