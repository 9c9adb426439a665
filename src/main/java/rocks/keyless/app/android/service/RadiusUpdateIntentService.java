/*
 * Sends hub in-radius states to the server through NetworkCallingMethods.updateRadius, on an
 * IntentService worker thread that handles queued intents one at a time. One action sends a single
 * state carried in the intent; the local action walks the pending requests stored by
 * PendingGeoFenceUpdateReq. Stored requests younger than GEOFENCE_TIMEOUT are sent and removed on
 * success. Any older one is flagged instead, and PendingGeofenceUpdateService is started to get a
 * fix, after which it runs the local action again.
 */
package rocks.keyless.app.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Set;

import org.json.JSONObject;

import rocks.keyless.app.android.Networking.NetworkCallingMethods;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.Utility.WakeLocker;
import rocks.keyless.app.android.location.geofence.PendingGeoFenceUpdateReq;

public class RadiusUpdateIntentService extends IntentService {

    private static final String ACTION_RADIUS_UPDATE = "rocks.keyless.app.android.action.ACTION_RADIUS_UPDATE";
    private static final String ACTION_RADIUS_UPDATE_FROM_LOCAL = "rocks.keyless.app.android.action.ACTION_RADIUS_UPDATE_FROM_LOCAL";
    private static final String EXTRA_RADIUS = "rocks.keyless.app.android.extra.RADIUS";
    private static final String EXTRA_HUB = "rocks.keyless.app.android.extra.HUB_ID";

    public RadiusUpdateIntentService() {
        super("RadiusUpdateService");
    }

    /**
     * Starts this service to perform action Radius Update with the given
     * parameters. If the service is already performing a task this action will
     * be queued.
     *
     * @see IntentService
     */
    public static void startActionRadiusUpdate(Context context, boolean bInRadious, String hubId) {
        Intent intent = new Intent(context, RadiusUpdateIntentService.class);
        intent.setAction(ACTION_RADIUS_UPDATE);
        intent.putExtra(EXTRA_RADIUS, bInRadious);
        intent.putExtra(EXTRA_HUB, hubId);
        context.startService(intent);
    }

    /**
     * Takes no extras, because the local pass reads everything it needs from stored preferences.
     */
    public static void startActionRadiusUpdate(Context context) {
        Intent intent = new Intent(context, RadiusUpdateIntentService.class);
        intent.setAction(ACTION_RADIUS_UPDATE_FROM_LOCAL);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_RADIUS_UPDATE.equals(action)) {
                // A missing radius extra reads as false.
                final boolean bInRadius = intent.getBooleanExtra(EXTRA_RADIUS, false);
                final String hubId = intent.getStringExtra(EXTRA_HUB);
                handleActionRadiusUpdate(bInRadius, hubId);
            } else if (ACTION_RADIUS_UPDATE_FROM_LOCAL.equals(action)) {
                handleActionRadiusUpdate();
            }
        }
    }

    /**
     * Handle action Radius Update in the provided background thread with the
     * provided parameters.
     */
    private void handleActionRadiusUpdate(boolean bInRadius, String hubId) {
        // The if governs the whole try block, so a null hub id sends nothing; exceptions from the
        // request are only printed.
        if(hubId != null) // hub null check
        try {
            String params = getRadiusUpdateParam(bInRadius, hubId);
            if (params != null) {
                NetworkCallingMethods networkCallingMethods = new NetworkCallingMethods();
                networkCallingMethods.updateRadius(params);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Builds a body such as {"radius":true,"hub_id":"h1"}; it returns null if building fails, and
     * callers then skip the request.
     */
    private String getRadiusUpdateParam(boolean status, String hubId) {
        String params = null;
        try {
            JSONObject jStatus = new JSONObject();
            jStatus.put("radius", status);
            jStatus.put("hub_id", hubId);
            params = jStatus.toString();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return params;
    }

    /**
     * Sends pending radius updates stored locally; entries older than the
     * timeout are flagged for a new location check instead.
     */
    private void handleActionRadiusUpdate() {
        boolean bNeedLocationChecking = false;

        try {
            Set<String> listGFReq = PendingGeoFenceUpdateReq.getPendingPrefList(this);
            for (String id : listGFReq) {
                PendingGeoFenceUpdateReq mPGU = PendingGeoFenceUpdateReq.getPendingPref(this, id);
                if (mPGU != null) {
                    long currentMilli = Calendar.getInstance().getTimeInMillis();

                    // Example: with GEOFENCE_TIMEOUT at 300000 ms, an entry saved 240000 ms ago is
                    // sent, while one saved 360000 ms ago is flagged for a location check and not
                    // sent in this pass.
                    if ((currentMilli - mPGU.getTimestamp() >= PendingGeofenceUpdateService.GEOFENCE_TIMEOUT)) {
                        // atleast one entry is there  > time out and req location
                        bNeedLocationChecking = true;
                        mPGU.setLocationRequired(true);
                        mPGU.savePreference(this);
                    } else {

                        // request to update to server
                        String params = getRadiusUpdateParam(mPGU.getRadious(), mPGU.getHub());
                        // Entries whose getStatus returns true are kept but not sent.
                        if (params != null && !mPGU.getStatus()) {
                            NetworkCallingMethods networkCallingMethods = new NetworkCallingMethods();
                            String str = networkCallingMethods.updateRadius(params);

                            // The reply is parsed as JSON. Any exception here or elsewhere in the
                            // loop ends the pass and skips the remaining entries, and control goes
                            // on to the hand-off below.
                            JSONObject jsonStatusObject = new JSONObject(str);
                            boolean success = Utility.getParsedJsonBool(jsonStatusObject, "success");

                            if (success) {

                                // keep the entry if its radius changed while the request was running
                                boolean bDeleteThisHubEntry = true;
                                // Example: the entry was sent with radius true, and a write during
                                // the request stored false; the values differ, so the entry is
                                // kept and the newer false is sent on a later pass.
                                PendingGeoFenceUpdateReq mPGU1 = PendingGeoFenceUpdateReq.getPendingPref(this, id);
                                if (mPGU1 != null && mPGU.getRadious() != mPGU1.getRadious()) // if any other update radius call changed radius
                                {
                                    bDeleteThisHubEntry = false; // this id not need to remove
                                }

                                if (bDeleteThisHubEntry)
                                    PendingGeoFenceUpdateReq.removeGFRHub(this, mPGU.getHub());
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

        // One stale entry is enough to start a location check; WakeLocker.releaseIfAquired is
        // called only when no check is started.
        if (bNeedLocationChecking) {
            PendingGeofenceUpdateService.start(this);
        } else {
            WakeLocker.releaseIfAquired();
        }


    }
}
