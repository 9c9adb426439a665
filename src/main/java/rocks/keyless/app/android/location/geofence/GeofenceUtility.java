/*
 * Registers and unregisters a set of geofences with Play services location and reports each
 * outcome through GeofenceListener. Fence definitions are stored as SimpleGeofence JSON in a
 * private preference file keyed by fence id; the constructor loads them into mGeofenceList once.
 * startGeofence turns that map into a GeofencingRequest tied to a PendingIntent for
 * GeofenceTransitionsIntentService. stopGeofence removes the fences through the same
 * PendingIntent. Both calls need a connected GoogleApiClient, passed in by the caller and possibly
 * built with getGoogleApiClient. Results arrive asynchronously in ResultCallbacks. A second
 * preference file holds pending update requests used by PendingGeoFenceUpdateReq.
 */
package rocks.keyless.app.android.location.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;

public class GeofenceUtility
{
    public static String TAG = "GeofenceUtility";
    /**
     * Keyed by fence request id. It is filled only by loadGeofences at construction, so preference
     * writes made later are not seen until a new instance is created.
     */
    Map<String, SimpleGeofence> mGeofenceList;

    public interface GeofenceListener {
        void onGeofenceAdded(GoogleApiClient client, boolean removeClient);
        void onGeofenceRemoved(GoogleApiClient client, boolean removeClient);
        void onError(String errorMessage, Status status);
    };

    private static String preferenceName = "geofence_preference";
    private static String preferenceNamePending = "geofence_preference_pending";
    private Context context;
    private GeofenceListener listener;
    private GoogleApiClient mApiClient;

    private SharedPreferences prefs;
    private Gson gson;
    /**
     * Passed unchanged to the listener on add and remove. It starts true and changes only through
     * stopGeofence(boolean), and the new value stays for later calls.
     */
    private boolean bRemoveClient;

    public static SharedPreferences getSharedPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        return prefs;
    }

    public static SharedPreferences getPendingPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceNamePending,
                Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Both files are cleared with commit, so the clear is written before this returns.
     */
    public static void removePreferences(Context context) {
        SharedPreferences prefs = getSharedPreference(context);
        prefs.edit().clear().commit();

        SharedPreferences prefsPending = getPendingPreference(context);
        prefsPending.edit().clear().commit();
    }

    public static GoogleApiClient getGoogleApiClient(Context context, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                              GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        //Google API service
        GoogleApiClient mApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();

        return mApiClient;
    }

    public GeofenceUtility(Context context, GoogleApiClient googleApiClient, GeofenceListener listener) {
        this.context = context;
        this.listener = listener;

        mGeofenceList = new HashMap<String, SimpleGeofence>();
        mApiClient = googleApiClient;

        prefs = getSharedPreference(context);
        gson = new Gson();
        bRemoveClient = true;

        loadGeofences();
    }

    /**
     * With no client, startGeofence always stops at the connection check and reports an error.
     */
    public GeofenceUtility(Context context, GeofenceListener listener) {
        this(context, null, listener);
    }

    public void startGeofence()  {
        try {
            // The gates run in a fixed order and each returns after one onError: permission and
            // GPS, then agent or disabled setting, then already started, then client connection,
            // then an empty fence list.
            if (!isLocationPermissionGranted(context) || !Utility.isGpsEnabled(context)) {
                LogCat.i(TAG, "GeofenceUtility Location is not enabled...");
                sendGeofenceErrorEvent("Location is not enabled...", null);
                return;
            }
            SharedPreferences preferences = RentlySharedPreference.getInstance(context);
            if (RentlySharedPreference.isAgent(preferences) || !RentlySharedPreference.isGeofenceSettingEnabled(preferences)) {
                LogCat.i(TAG, "GeofenceUtility Geofence settings is not enabled...");
                sendGeofenceErrorEvent("Geofence settings is not enabled...", null);
                return;
            }
            if (RentlySharedPreference.isGeofenceEnabled(preferences)) {
                LogCat.i(TAG, "GeofenceUtility Geofence already started...");
                // "Already started" is reported as onError with both a null message and a null
                // status.
                sendGeofenceErrorEvent(null, null);
                return;
            }
            if (mApiClient == null || !mApiClient.isConnected()) {
                LogCat.i(TAG, "GeofenceUtility API client is not connected ...");
                sendGeofenceErrorEvent("API client is not connected", null);
                return;
            }
            List<Geofence> geoFenceList = createGeofenceList();
            if (geoFenceList == null || geoFenceList.size() <= 0)
            {
                LogCat.i(TAG, "GeofenceUtility Empty geofence list");
                sendGeofenceErrorEvent("Empty geofence list", null);
                return;
            }

            LogCat.i(TAG, "GeofenceUtility calling GeofencingApi.addGeofences...");
            // Only the request is sent here; success or failure arrives later in the callback
            // below.
            PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(
                    mApiClient,
                    createGeofenceRequest(geoFenceList),
                    getGeofenceTransitionPendingIntent());

            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        LogCat.i(TAG, "geofence successfully added");
                        sendGeofenceAddEvent();
                    } else {
                        sendGeofenceErrorEvent(status.getStatusMessage(), status);
                    }
                }
            });
        } catch (SecurityException e) {
            Utility.printStackTrace(e);
            sendGeofenceErrorEvent(e.getMessage(), null);
        }
    }

    private void sendGeofenceAddEvent() {
        if (listener != null)
            listener.onGeofenceAdded(mApiClient, bRemoveClient);
    }

    private void sendGeofenceRemoveEvent() {
        if (listener != null)
            listener.onGeofenceRemoved(mApiClient, bRemoveClient);
    }

    private void sendGeofenceErrorEvent(String errorMessage, Status status) {
        if (listener != null)
            listener.onError(errorMessage, status);
    }

    /**
     * Returns the internal map itself, so changes made by a caller alter what startGeofence
     * registers.
     */
    public Map<String, SimpleGeofence> getGeofenceList() {
        return mGeofenceList;
    }

    public SimpleGeofence getGeofence(String id) {
        return mGeofenceList.get(id);
    }

    /**
     * An id of null, or a latitude or longitude of -1, counts as already added. Otherwise a fence
     * is added only if its stored coordinates match exactly. For example, stored (12.5, 80.2)
     * matches (12.5, 80.2), but 12.50001 does not, because the doubles are compared with ==.
     */
    public boolean isGeofenceAdded(String id, double latitude, double longitude) {
        boolean bAdded = false;
        if (id == null || latitude == -1 || longitude == -1) {
            bAdded = true;
        } else  if (mGeofenceList.containsKey(id)) {
            SimpleGeofence fence = mGeofenceList.get(id);
            if (fence.getLatitude() == latitude && fence.getLongitude() == longitude)
                bAdded = true;
        }
        return bAdded;
    }

    private List<Geofence> createGeofenceList()
    {
        List<Geofence> geofences = new ArrayList<>();
        for (SimpleGeofence g : mGeofenceList.values())
        {
            geofences.add(g.toGeofence());
        }
        return geofences;
    }

    private void loadGeofences()
    {
        Map<String, ?> keys = prefs.getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet())
        {
            // Each entry has its own try, so a missing or malformed JSON value is logged and
            // skipped while the rest still load.
            try {
                String json = prefs.getString(entry.getKey(), null);
                SimpleGeofence namedGeofence = gson.fromJson(json, SimpleGeofence.class);
                mGeofenceList.put(namedGeofence.getId(), namedGeofence);
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
    }

    private PendingIntent getGeofenceTransitionPendingIntent() {
        Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call,
        // which is what lets stopGeofence remove the fences that startGeofence registered.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private GeofencingRequest createGeofenceRequest(List<Geofence> list)
    {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With ENTER and DWELL as initial triggers, fences the device is already inside fire as
        // soon as they are registered, not only on a later crossing.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER
                | GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(list);
        return builder.build();
    }

    public static boolean isLocationPermissionGranted(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The flag is stored before removal, so it also applies to every later add or remove event
     * from this instance.
     */
    public void stopGeofence(boolean bRemoveClient) {
        this.bRemoveClient = bRemoveClient;
        stopGeofence();
    }

    private void handlePendingResultForRemoveGeofence(PendingResult<Status> result)
    {
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    LogCat.i(TAG, "geofence successfully removed");
                    sendGeofenceRemoveEvent();
                } else {
                    sendGeofenceErrorEvent(status.getStatusMessage(), status);
                }
            }
        });
    }

    public void stopGeofence()
    {
        try {
            PendingIntent mGeofenceRequestIntent = getGeofenceTransitionPendingIntent();
            // Removal by PendingIntent drops every fence registered with it. The id-list branch is
            // taken only when no PendingIntent is returned.
            if (mGeofenceRequestIntent != null) {
                PendingResult<Status> result = LocationServices.GeofencingApi.removeGeofences(
                        mApiClient,
                        mGeofenceRequestIntent);
                handlePendingResultForRemoveGeofence(result);
            } else if (mGeofenceList != null && mGeofenceList.size() > 0) {
                List<String> geofenceIdList = new ArrayList<>();
                for (SimpleGeofence g : mGeofenceList.values()) {
                    geofenceIdList.add(g.getId());
                }

                PendingResult<Status> result = LocationServices.GeofencingApi.removeGeofences(
                        mApiClient,
                        geofenceIdList);

                handlePendingResultForRemoveGeofence(result);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

}
