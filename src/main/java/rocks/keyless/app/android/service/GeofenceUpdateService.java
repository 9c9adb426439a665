/*
 * Keeps the locally saved geofences in step with the homes returned by SelectHomeModel, on an
 * IntentService worker thread. updateGeofenceList queues the GETGEOFENCELIST action, and
 * onHandleIntent routes it to handleUpdateHublist, which compares the home list with the saved
 * geofences in both directions. Only when some hub is new, or some saved geofence has no matching
 * hub, are all saved entries wiped and rewritten and GeofenceService restarted or started.
 */
package rocks.keyless.app.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.location.geofence.GeofenceService;
import rocks.keyless.app.android.location.geofence.GeofenceUtility;
import rocks.keyless.app.android.location.geofence.SimpleGeofence;
import rocks.keyless.app.android.model.SelectHomeModel;
import rocks.keyless.app.android.mqtt.iot.Hub;

public class GeofenceUpdateService extends IntentService {


    /**
     * Assigned at the start of each handleUpdateHublist run, before the comparison; while it is
     * null, both compare helpers return empty lists and nothing is rewritten.
     */
    GeofenceUtility localGeofenceUtility;

    public GeofenceUpdateService() {
        super("GeofenceUpdateService");
    }


    /**
     * Any Context can queue a refresh this way; the action string must match the one tested in
     * onHandleIntent, or the intent is ignored.
     */
    public static void updateGeofenceList(Context cont) {
        Intent intent = new Intent(cont, GeofenceUpdateService.class);
        intent.setAction("rocks.keyless.app.android.service.action.GETGEOFENCELIST");
        cont.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("rocks.keyless.app.android.service.action.GETGEOFENCELIST".equals(action)) {
                handleUpdateHublist();
            }
        }
    }

    /**
     * Handle action updating geofence list from DB.
     */
    private void handleUpdateHublist() {
        localGeofenceUtility = new GeofenceUtility(this, null);
        SelectHomeModel selectHomeModel = new SelectHomeModel();
        ArrayList<Hub> homeList = selectHomeModel.getAllHomes();

        // Check for added or removed geofences in the home list
        if (isHomeLocationUpdated(homeList)) {

            // Replace saved geofences with the current home list
            updateGeofence(homeList);

            // Check if geofence service is running
            if (RentlySharedPreference.isGeofenceEnabled(RentlySharedPreference.getInstance(this))) {
                // Restarts when the shared preference reports geofencing enabled, otherwise
                // starts; either way this happens only after the saved list was rewritten.
                GeofenceService.restart(this);
            } else {
                GeofenceService.start(this);
            }
        }

    }

    /**
     * Remove prev saved geofences and replace with new list
     */
    private void updateGeofence(ArrayList<Hub> homeList) {
        // Clearing first means a hub dropped from homeList leaves no old entry behind, since the
        // loop saves only hubs still in the list.
        GeofenceUtility.removePreferences(this);
        for (Hub hub : homeList) {
            hub.saveGeofence(this);
        }
    }

    private boolean isHomeLocationUpdated(ArrayList<Hub> homeList) {
        boolean ret = false;
        // new added & remove geo fence
        List<String> newAddedList = getNewGeofenceList(homeList);
        List<String> removedList = getRemovedGeofenceList(homeList);
        LogCat.i(GeofenceUtility.TAG, "Added count " + newAddedList.size() + "\nRemoved count " + removedList.size());
        // Example: one hub with no matching saved geofence, and no saved geofence missing from the
        // list, gives counts 1 and 0, so this returns true.
        if (newAddedList.size() > 0 || removedList.size() > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Return new geofence list
     */
    private List<String> getNewGeofenceList(ArrayList<Hub> homeList) {
        List<String> geofenceList = new ArrayList<>();
        if (localGeofenceUtility != null) {
            for (Hub hub : homeList) {
                // Each hub that isGeofenceAdded does not report for its id and both coordinates is
                // listed by id.
                if (!localGeofenceUtility.isGeofenceAdded(hub.getId(), hub.getLatitude(), hub.getLongitude())) {
                    // new added geofence - there is no entry like this
                    geofenceList.add(hub.getId());
                }
            }
        }
        return geofenceList;
    }

    /**
     * Linear scan comparing ids with equals; true if any hub matches, false for an empty list.
     */
    private boolean contains(ArrayList<Hub> homeList, String id) {
        boolean ret = false;
        for (Hub hub : homeList) {
            if (hub.getId().equals(id)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Return removed hub from list
     */
    private List<String> getRemovedGeofenceList(ArrayList<Hub> homeList) {
        List<String> geofenceList = new ArrayList<>();
        if (localGeofenceUtility != null) {
            // The opposite direction to getNewGeofenceList: a saved geofence counts as removed
            // when its id matches no hub id, and coordinates are not compared here.
            for (SimpleGeofence geofence : localGeofenceUtility.getGeofenceList().values()) {
                if (!contains(homeList, geofence.getId())) {
                    geofenceList.add(geofence.getId());
                }

            }
        }
        return geofenceList;
    }

}
