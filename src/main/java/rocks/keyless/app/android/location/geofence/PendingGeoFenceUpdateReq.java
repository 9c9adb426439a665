/*
 * Stores per-hub pending geofence update requests as Gson JSON in the pending preference file from
 * GeofenceUtility, keyed by the hub id. An instance is built with a hub id and two flags and
 * stamped with its creation time, then saved with savePreference. The static helpers list the
 * stored hub ids, read one request back, or delete one. Because the key is the hub id, each hub
 * holds at most one request, and a later save replaces the earlier one.
 */
package rocks.keyless.app.android.location.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

public class PendingGeoFenceUpdateReq
{
    String hub = "";
    boolean radious = false;
    boolean status = false;
    long timestamp = 0;
    boolean locationRequired = false;

    public PendingGeoFenceUpdateReq(String id, boolean rad, boolean st)
    {
        hub =  id;
        radious = rad;
        status = st;
        // Creation time in epoch milliseconds, kept in the JSON so a request read back still
        // carries the time it was made.
        timestamp = Calendar.getInstance().getTimeInMillis();
        locationRequired = false;
    }

    public PendingGeoFenceUpdateReq(String id, boolean rad)
    {
        // The status flag defaults to false in this form.
        this(id, rad, false);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isLocationRequired() {
        return locationRequired;
    }

    public void setLocationRequired(boolean locationRequired) {
        this.locationRequired = locationRequired;
    }

    public String getHub() {
        return  hub;
    }

    public boolean getRadious() {
        return radious;
    }
    public void setRadious(boolean radious) {
        this.radious = radious;
    }

    public boolean getStatus(){
        return status;
    }

    public void savePreference(Context context)
    {
        SharedPreferences prefs = GeofenceUtility.getPendingPreference(context);
        Gson gson = new Gson();
        String json = gson.toJson(this);
        SharedPreferences.Editor editor = prefs.edit();
        // The hub id is the key, so saving again for the same hub overwrites the previous request.
        // commit writes synchronously.
        editor.putString(getHub(), json);
        editor.commit();
        LogCat.i(GeofenceUtility.TAG, "Entering local geofence " + hub
                + " status " + status);
    }

    public static Set<String> getPendingPrefList(Context context)
    {
        Set<String> returnGFList = new HashSet<>();
        try
        {
            SharedPreferences prefs = GeofenceUtility.getPendingPreference(context);
            Map<String, ?> keys = prefs.getAll();
            for(Map.Entry<String, ?> entry : keys.entrySet())
            {
                String hubId = entry.getKey();
                returnGFList.add(hubId);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

        return returnGFList;
    }

    public static PendingGeoFenceUpdateReq getPendingPref(Context context, String id)
    {
        // Stays null when the hub has no entry or its JSON cannot be parsed, so callers must check
        // for null.
        PendingGeoFenceUpdateReq namedGeofence = null;
        try {
            Gson gson = new Gson();

            String json = GeofenceUtility.getPendingPreference(context).getString(id, null);
            if (json != null) {
                namedGeofence = gson.fromJson(json, PendingGeoFenceUpdateReq.class);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return  namedGeofence;
    }

    public static void removeGFRHub(Context context, String hubid)
    {
        SharedPreferences prefs = GeofenceUtility.getPendingPreference(context);
        // apply removes the key from memory at once and writes it to disk in the background,
        // unlike the commit in savePreference.
        prefs.edit().remove(hubid).apply();
        LogCat.i(GeofenceUtility.TAG, "Deleting local geofence " + hubid);
    }
}
