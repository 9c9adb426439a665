package rocks.keyless.app.android.location.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

import rocks.keyless.app.android.Utility.LogCat;

public class GPSUtility {
    private static String TAG = "Location Utility";

    /**
     * getAllProviders lists disabled providers too, so this tells whether GPS hardware exists, not
     * whether it is on.
     */
    public static boolean hasGPSProvider(LocationManager locationManager) {
        boolean ret = false;
        List<String> _allProviders = locationManager.getAllProviders();
        for (String _p : _allProviders)
            if (_p.equals(LocationManager.GPS_PROVIDER)) {
                ret = true;
                break;
            }
        return ret;
    }

    public static Location determineBetterLocation(Location location1, Location location2) {
        Location result;
        if (isBetterLocation(location1, location2)) {
            result = location1;
        } else
            result = location2;
        return result;
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     * @return true if the new Location is the better one
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean ret = false;
        // With no current fix, any location wins.
        if (currentBestLocation == null) // A new location is always better than no currentLocation
            ret = true;
        else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // 120000 ms is two minutes. Outside that window, time alone decides: newer wins, older
            // loses.
            boolean isSignificantlyNewer = timeDelta > 120000L;
            boolean isSignificantlyOlder = timeDelta < -120000L;
            boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) // If it's been more than two minutes since the current Location, use the new Location, because the user has likely moved
                ret = true;
            else if (isSignificantlyOlder) // If the new location is more than two minutes older, it must be worse
                ret = false;
            else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // More than 200 m worse is accepted only from the same provider, and then never;
                // within that range a newer fix from the same provider still wins.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    ret = true;
                } else if (isNewer && !isLessAccurate) {
                    ret = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /** Checks whether two providers are the same */
    public static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    static public boolean checkPlayServices(Context mContext) {
        boolean ret = false;
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(mContext);
            if (result != ConnectionResult.SUCCESS)
                ret = false;
            else
                ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Like the Context overload, but it also shows a resolution dialog for errors the user can
     * fix. Any exception yields false.
     */
    static public boolean checkPlayServices(final Activity mContext) {
        boolean ret = false;
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(mContext);
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result))
                    googleAPI.getErrorDialog(mContext, result, 9567).show();
                ret = false;
            } else
                ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static boolean isGpsEnabled(Context context) {
        boolean status = false;
        try {
            LocationManager _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isNetwork = _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPS = _locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            LogCat.e(TAG, "IsNetwork = " + (isNetwork ? "true" : "false"));
            LogCat.e(TAG, "IsGPS = " + (isGPS ? "true" : "false"));
            // True if either provider is on, so this is not a GPS-only check. It is false when the
            // lookup throws.
            status = isNetwork | isGPS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }
}
