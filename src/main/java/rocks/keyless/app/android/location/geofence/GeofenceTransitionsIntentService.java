/*
 * Turns geofence transition intents from Play services location into broadcasts to
 * GeofenceReceiver, one per triggering fence, with the fence's id and a name looked up from the
 * stored fence JSON. onHandleIntent reads the GeofencingEvent, keeps only enter, dwell and exit
 * transitions, and collects the request ids. It then routes them to the enter or exit handler.
 * Each handler resolves names through getGeofenceName and calls sendBroadcast. A failed event goes
 * to onError instead, which sends an error broadcast with no extras.
 */
package rocks.keyless.app.android.location.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

public class GeofenceTransitionsIntentService extends IntentService
{
    private static String TAG = "GeofenceUtility";
    private SharedPreferences prefs;
    private Gson gson;

    public GeofenceTransitionsIntentService() {
        super(GeofenceTransitionsIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // prefs and gson are reassigned at the start of every intent because getGeofenceName reads
        // both, so the helpers must only run after this point.
        prefs = GeofenceUtility.getSharedPreference(this);
        gson = new Gson();
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent != null && !geofencingEvent.hasError())
        {
            int transition = geofencingEvent.getGeofenceTransition();

            // Test that a valid transition was reported
            if ((transition == Geofence.GEOFENCE_TRANSITION_ENTER) ||
                    (transition == Geofence.GEOFENCE_TRANSITION_DWELL) ||
                    (transition == Geofence.GEOFENCE_TRANSITION_EXIT)) {
                List<Geofence> triggerList = geofencingEvent.getTriggeringGeofences();

                List<String> fenceIds = new ArrayList<>();
                for (Geofence g : triggerList) {
                    fenceIds.add(g.getRequestId());
                }
                // On an emulator both ENTER and DWELL count as entering. On a device only DWELL
                // does, so a plain ENTER is dropped and entry is reported only after the loitering
                // delay set in SimpleGeofence.toGeofence.
                if (Utility.isEmulator()) {
                    if ((transition == Geofence.GEOFENCE_TRANSITION_DWELL) ||
                            (transition == Geofence.GEOFENCE_TRANSITION_ENTER)) {
                        onEnteredGeofences(fenceIds);
                    } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        onExitGeofences(fenceIds);
                    }
                } else {
                    if (transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                        onEnteredGeofences(fenceIds);
                    } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        onExitGeofences(fenceIds);
                    }
                }
            }
        }
        else if (geofencingEvent != null && geofencingEvent.hasError())
        {
            onError(geofencingEvent.getErrorCode());
        }
    }

    private void onEnteredGeofences(List<String> geofenceList) {
        LogCat.i(TAG, "Entered fence :" + geofenceList);
        for (String id : geofenceList) {
            String name = getGeofenceName(id);
            LogCat.i(TAG, "Entered in " + name);
            // Sends one broadcast per fence, so an event with three triggering fences produces
            // three enter broadcasts.
            sendBroadcast(GeofenceReceiver.ACTION_ENTER, id, name);
        }
    }

    private void sendBroadcast(String action, String fenceId, String fenceName)
    {
        // The explicit component means only GeofenceReceiver gets these. A null id or name is left
        // out of the extras, as in the error broadcast from onError.
        Intent intent = new Intent(this, GeofenceReceiver.class);
        intent.setAction(action);
        if (fenceId != null)
            intent.putExtra("geofence_id", fenceId);
        if (fenceName != null)
            intent.putExtra("geofence_name", fenceName);
        sendBroadcast(intent);
    }
    private void onExitGeofences(List<String> geofenceList) {
        LogCat.i(TAG, "Exit fence :" + geofenceList);
        for (String id : geofenceList) {
            String name = getGeofenceName(id);
            LogCat.i(TAG, "Exit from " + name);
            sendBroadcast(GeofenceReceiver.ACTION_EXIT, id, name);
        }
    }

    /**
     * Scans every stored entry, parses it as SimpleGeofence JSON and compares its id with the
     * requested one, stopping at the first match. If nothing matches, it returns an empty name
     * rather than null, so the name extra is still sent.
     */
    private String getGeofenceName(String id) {
        String fenceName = "";
        Map<String, ?> keys = prefs.getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet()) {
            String json = prefs.getString(entry.getKey(), null);
            if (json == null)
                continue;

            SimpleGeofence namedGeofence = gson.fromJson(json, SimpleGeofence.class);
            if (namedGeofence.getId().equals(id)) {
                fenceName = namedGeofence.getGeofenceName();
                break;
            }
        }

        return fenceName;
    }
    /**
     * Handles Geofence error
     * @param errorCode error code
     */
    private void onError(int errorCode) {
        LogCat.e(TAG, "Geofencing Error: " + errorCode);
        // The error code goes only to the log; the receiver gets just the error action.
        sendBroadcast(GeofenceReceiver.ACTION_ERROR, null, null);
    }
}
