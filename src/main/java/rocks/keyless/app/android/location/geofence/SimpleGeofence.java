package rocks.keyless.app.android.location.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;

/**
 * Stored as Gson JSON under its id in "geofence_preference". The instance field names are the
 * stored keys, so renaming one means older stored entries no longer fill it. Static fields are not
 * stored.
 */
public class SimpleGeofence implements Comparable {
    /**
     * -1 is Geofence.NEVER_EXPIRE.
     */
    private static long EXPIRATION = -1;
    /**
     * All three transitions are requested. GeofenceTransitionsIntentService decides which of them
     * count as entry.
     */
    private static int TRANSITION = Geofence.GEOFENCE_TRANSITION_DWELL
            | Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;
    public static int DEFAULT_RADIUS = 100;
    /**
     * The short constructor reads RADIUS when it runs, so changing RADIUS affects only fences
     * created afterwards. Stored fences keep their own radius.
     */
    public static int RADIUS = DEFAULT_RADIUS;
    /**
     * 2 × 60 × 1000 = 120000 ms, so DWELL fires after two minutes inside the fence.
     */
    private static int LOITERING_DELAY = 2 * 60 * 1000;
    private final String mId;
    private String mName;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private long mExpirationDuration;
    private int mTransitionType;
    public boolean active;
    /**
     * @param geofenceId The Geofence's request ID
     * @param latitude Latitude of the Geofence's center.
     * @param longitude Longitude of the Geofence's center.
     * @param radius Radius of the geofence circle.
     * @param expiration Geofence expiration duration
     * @param transition Type of Geofence transition.
     */
    public SimpleGeofence(String geofenceId, String geofenceName, double latitude, double longitude, float radius,
                             long expiration,
                             int transition) {
        // Set the instance fields from the constructor
        this.mId = geofenceId;
        this.mName = geofenceName;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mRadius = radius;
        this.mExpirationDuration = expiration;
        this.mTransitionType = transition;
        active = false;
    }

    public SimpleGeofence(String geofenceId, String geofenceName, double latitude, double longitude)
    {
        this(geofenceId, geofenceName, latitude, longitude, RADIUS, EXPIRATION, TRANSITION);
    }

    public String getId() {
        return mId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getGeofenceName() {
        return mName;
    }

    /**
     * Creates a Location Services Geofence object from a
     * SimpleGeofence.
     *
     * @return A Geofence object
     */
    public Geofence toGeofence() {
        // Build a new Geofence object
        return new Geofence.Builder()
                .setRequestId(mId)
                .setTransitionTypes(mTransitionType)
                .setCircularRegion(mLatitude, mLongitude, mRadius)
                .setExpirationDuration(mExpirationDuration)
                .setLoiteringDelay(LOITERING_DELAY)
                .build();
    }

    @Override
    public int compareTo(Object o) {
        SimpleGeofence other = (SimpleGeofence) o;
        return this.getGeofenceName().compareTo(other.getGeofenceName());
    }
    public void saveGeofence(Context context) {
        SharedPreferences prefs = GeofenceUtility.getSharedPreference(context);
        Gson gson = new Gson();
        String json = gson.toJson(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getId(), json);
        // apply writes in the background. The GeofenceUtility map is not updated by this call.
        editor.apply();
    }

    @Override
    public String toString() {
        return "[" + mLatitude + "," + mLongitude +  "] for hub " + mName;
    }
}
