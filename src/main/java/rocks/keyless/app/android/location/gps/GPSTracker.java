/*
 * Wraps the platform LocationManager. On construction it checks which of the GPS and network
 * providers are usable, registers itself for updates on them and seeds its stored fix from their
 * last known locations. Incoming fixes are merged with the stored one through
 * GPSUtility.determineBetterLocation and reported to a LocationChangeListener as (location, true),
 * while an unusable setup is reported as (null, false). Provider-enabled and status-change
 * callbacks run the whole registration again through resetLocationProvider, and stopUsingGPS
 * removes it. Every update request, removal and last-known lookup first checks that fine or coarse
 * location permission is granted.
 */
package rocks.keyless.app.android.location.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import rocks.keyless.app.android.Utility.LogCat;

public class GPSTracker implements LocationListener {
    private String TAG = this.getClass().getSimpleName();

    private final Context mContext;

    // flag for GPS status
    boolean isGPSEnabled = false;

    /**
     * Results of the latest provider checks in initializeLocationProvider; canGetLocation becomes
     * true once any provider was usable and is never set back to false.
     */
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;

    /**
     * Best fix so far: seeded from last known locations and replaced by the better of itself and
     * each new fix; resetting the provider does not clear it.
     */
    Location location; // location
    /**
     * latitude and longitude are copied from location only in requestNetUpdate and
     * requestGpsUpdate, not when onLocationChanged replaces the fix.
     */
    double latitude; // latitude
    double longitude; // longitude

    /**
     * Both defaults are replaced in the 5-argument constructor, which the other two chain to; the
     * 2-argument constructor sets both to 0.
     */
    private long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;
    private long MIN_TIME_BW_UPDATES = 1000;

    // Declaring a Location Manager
    protected LocationManager locationManager;
    private String currentProvider;
    private LocationChangeListener locationChangeListener;
    /**
     * When true only the GPS provider is considered; the shorter constructors pass false.
     */
    private boolean bUseGPSOnly;

    /**
     * The form used by GPSActivity and the service: zero minimum time and distance, both
     * providers.
     */
    public GPSTracker(Context context, LocationChangeListener _changeListener) {
        this(context, 0, 0, _changeListener);
    }

    public GPSTracker(Context context, int _MIN_TIME_BW_UPDATES, int _MIN_DISTANCE_CHANGE_FOR_UPDATES, LocationChangeListener _changeListener) {
        this(context, _MIN_TIME_BW_UPDATES, _MIN_DISTANCE_CHANGE_FOR_UPDATES, false, _changeListener);
    }

    /**
     * Time arrives in seconds and is stored in milliseconds, e.g. 5 becomes 5000, while distance
     * is stored as given. Registration runs inside the constructor, so the listener can already be
     * called, for example with (null, false), before it returns.
     */
    public GPSTracker(Context context, int _MIN_TIME_BW_UPDATES, int _MIN_DISTANCE_CHANGE_FOR_UPDATES, boolean _bUseGPSOnly, LocationChangeListener _changeListener) {
        this.mContext = context;
        this.locationChangeListener = _changeListener;
        this.MIN_DISTANCE_CHANGE_FOR_UPDATES = _MIN_DISTANCE_CHANGE_FOR_UPDATES;
        this.MIN_TIME_BW_UPDATES = _MIN_TIME_BW_UPDATES * 1000;
        this.locationManager = null;
        this.location = null;
        this.bUseGPSOnly = _bUseGPSOnly;
        initializeLocationManager();
        initializeLocationProvider();
    }

    private void initializeLocationManager() {
        LogCat.d(TAG, "Initialize Location Manager");
        if (this.locationManager == null)
            this.locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True only if a Wi-Fi network entry exists and reports available; being connected is not
     * required.
     */
    boolean confirmWiFiAvailable(Context p_context) {
        // First, look for network type using ConnectivityManager
        ConnectivityManager _connMgr = (ConnectivityManager) p_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo _netInfo = _connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return _netInfo != null && _netInfo.isAvailable();
    }

    /**
     * Reads the airplane-mode flag from system settings, treating a missing value as 0, meaning
     * off.
     */
    boolean confirmAirplaneModeOff(Context p_context) {
        // Next, check the airplane mode setting
        int _permission = Settings.System.getInt(p_context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0);
        return (_permission == 0);
    }

    boolean isNetLocEnabled(Context context, LocationManager p_mgr) {
        // See if the Network Location Provider is available
        return p_mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    boolean isGpsLocUsable(Context context) {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Network location counts as usable when its provider is enabled and either airplane mode is
     * off or Wi-Fi is available; e.g. airplane mode on with Wi-Fi available still gives true.
     */
    boolean isNetLocUsable(Context context) {
        return isNetLocEnabled(context, locationManager)
                && (confirmAirplaneModeOff(context)
                || confirmWiFiAvailable(context));
    }

    /**
     * Removes this listener's registrations, then runs the full provider check again; the stored
     * location is kept.
     */
    public void resetLocationProvider() {
        stopUsingGPS();
        initializeLocationManager();
        initializeLocationProvider();
    }

    /**
     * Returns true when GPS or network updates were requested for a provider found usable; an
     * exception is printed and the value reached so far is returned.
     */
    public boolean initializeLocationProvider() {
        LogCat.d(TAG, "initializeLocationProvider");
        boolean ret = false;
        try {
            // GPS-only mode registers for GPS updates whether or not the provider is usable; the
            // listener hears (location, true) when it is usable, with location possibly still
            // null, or (null, false) when it is not.
            if (bUseGPSOnly) {
                this.isGPSEnabled = isGpsLocUsable(this.mContext);
                //getting GPS status
                if (this.isGPSEnabled) {
                    this.canGetLocation = true;
                    // Updates are requested again even with an existing fix, which is kept.
                    LogCat.d(TAG, "GPS Provider Enabled");
                    this.requestGpsUpdate();
                    ret = true;
                    if (this.locationChangeListener != null)
                        this.locationChangeListener.onLocationChange(location, true);
                } else {
                    LogCat.d(TAG, "GPS Provider is not Enabled");
                    if (this.locationChangeListener != null)
                        this.locationChangeListener.onLocationChange(null, false);
                    this.requestGpsUpdate();
                }
            } else {
                //getting GPS status
                this.isGPSEnabled = isGpsLocUsable(mContext);
                //getting network status
                this.isNetworkEnabled = isNetLocUsable(mContext);
                // With neither provider usable the tracker still registers on the network
                // provider, so it can receive provider callbacks such as onProviderEnabled, and
                // reports (null, false).
                if (!this.isGPSEnabled && !this.isNetworkEnabled) {
                    ret = false;
                    if (this.locationManager != null) {
                        this.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (this.locationChangeListener != null)
                            this.locationChangeListener.onLocationChange(null, false);
                    }
                } else {
                    this.canGetLocation = true;
                    // Network is requested before GPS, so requestGpsUpdate merges GPS's last fix
                    // with the network's and keeps the better; currentProvider ends as GPS when
                    // GPS is usable.
                    if (this.isNetworkEnabled) {
                        LogCat.d(TAG, "Network Provider Enabled");
                        this.requestNetUpdate();
                        ret = true;
                    }

                    // GPS hardware that exists but is switched off is still registered with zero
                    // time and distance and without a last-known lookup, so turning it on later
                    // reaches onProviderEnabled.
                    if (this.isGPSEnabled) {
                        LogCat.d(TAG, "GPS Provider Enabled");
                        this.requestGpsUpdate();
                        ret = true;
                    } else if (GPSUtility.hasGPSProvider(locationManager))
                        this.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Without fine or coarse location permission the request is skipped silently.
     */
    private void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    private void removeUpdates(LocationListener listener) {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationManager.removeUpdates(listener);
    }

    /**
     * Returns null when neither permission is granted, the same as when the provider has no fix.
     */
    private Location getLastKnownLocation(String provider) {
        Location location = null;
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = locationManager.getLastKnownLocation(provider);
        }
        return location;
    }

    private void requestNetUpdate() {
        LogCat.d(TAG, "requestNetUpdate");
        if (locationManager != null) {
            requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            // Overwrites the stored fix with the network's last known one, which may be null,
            // instead of merging it.
            location = getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            currentProvider = LocationManager.NETWORK_PROVIDER;
        }
    }

    public void requestGpsUpdate() {
        LogCat.d(TAG, "requestGpsUpdate");
        if (locationManager != null) {
            requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            Location _gpsLocation = getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A GPS last-known fix is merged with any stored fix through determineBetterLocation;
            // with no GPS fix the stored one stays.
            if (_gpsLocation != null)
                location = (location == null) ? _gpsLocation : GPSUtility.determineBetterLocation(location, _gpsLocation);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
        currentProvider = LocationManager.GPS_PROVIDER;
    }

    /**
     * Stop using GPS listener
     * Calling this function will stop using GPS in your app
     */
    public void stopUsingGPS() {
        LogCat.d(TAG, "stopUsingGPS");
        // Only unregisters; the stored fix and the flags are left as they were.
        if (locationManager != null)
            removeUpdates(GPSTracker.this);
    }

    public Location getLocation() {
        return this.location;
    }

    /**
     * The first fix is stored without notifying the listener; later fixes are compared with the
     * stored one and the winner is reported. Example: a stored fix 30 s older than the new one but
     * accurate to 10 m against 50 m gives a time delta of -30000 ms, inside two minutes, and an
     * accuracy delta of -40, so the stored fix stays and is reported again.
     */
    @Override
    public void onLocationChanged(Location loc) {
        Location _lastLocation = this.getLocation();
        if (_lastLocation == null)
            location = loc;
        else {
            location = GPSUtility.determineBetterLocation(_lastLocation, loc);
            if (this.locationChangeListener != null)
                this.locationChangeListener.onLocationChange(location, true);
        }
    }

    /**
     * Disabling a provider only logs; registrations stay in place.
     */
    @Override
    public void onProviderDisabled(String provider) {
        if (provider.equals(LocationManager.NETWORK_PROVIDER))
            ;
        else if (provider.equals(LocationManager.GPS_PROVIDER))
            ;
        LogCat.d(TAG, provider + " disabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Enabling any provider reruns the full registration, which can now pick up the newly
        // enabled one.
        this.resetLocationProvider();
        LogCat.d(TAG, provider + " enabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        LogCat.d(TAG, provider + " status changed");
        // Both unavailable states trigger a full reset; any other status only logs.
        if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
            this.resetLocationProvider();
        else if (status == LocationProvider.OUT_OF_SERVICE)
            this.resetLocationProvider();
    }
}
