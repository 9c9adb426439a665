/*
 * Reacts to geofence enter, exit and error intents, each identified by one of the three ACTION_
 * constants. Enter and exit show an optional alert, save a PendingGeoFenceUpdateReq holding the
 * geofence id and whether it was an entry, and then start RadiusUpdateIntentService. An error
 * clears the stored geofence status and tells the user to turn on location.
 */
package rocks.keyless.app.android.location.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import rocks.keyless.app.android.Utility.NotificationUtils;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.service.RadiusUpdateIntentService;

/**
 * A BroadcastReceiver that listens for Geofence transitions then displays a notification.
 */
public class GeofenceReceiver extends BroadcastReceiver {

	public static String ACTION_ENTER = "rocks.keyless.app.android.location.geofence.GeofenceReceiver.ENTER";
	public static String ACTION_EXIT = "rocks.keyless.app.android.location.geofence.GeofenceReceiver.EXIT";
	public static String ACTION_ERROR = "rocks.keyless.app.android.location.geofence.GeofenceReceiver.ERROR";

	public GeofenceReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action == null) {
				// A null action is logged with a stack trace and otherwise ignored; any other
				// unknown action falls through silently.
				Utility.printStackTrace(new Throwable("Intent action was null."));
			} else if (action.equals(ACTION_ENTER)) {
				String geofenceId = intent.getStringExtra("geofence_id");
				String geofenceName = intent.getStringExtra("geofence_name");
				// A missing geofence_name extra yields text such as "Enter in null", because
				// string concatenation prints null.
				showNotification(context, "Enter in " + geofenceName);
				// true marks an entry and false an exit; the request is written to preferences
				// before the radius update service is started.
				PendingGeoFenceUpdateReq pendGFObj = new PendingGeoFenceUpdateReq(geofenceId, true);
				pendGFObj.savePreference(context);
				RadiusUpdateIntentService.startActionRadiusUpdate(context);
			} else if (action.equals(ACTION_EXIT)) {
				String geofenceId = intent.getStringExtra("geofence_id");
				String geofenceName = intent.getStringExtra("geofence_name");
				showNotification(context, "Exit from " + geofenceName);
				PendingGeoFenceUpdateReq pendGFObj = new PendingGeoFenceUpdateReq(geofenceId, false);
				pendGFObj.savePreference(context);
				RadiusUpdateIntentService.startActionRadiusUpdate(context);
			} else if (action.equals(ACTION_ERROR)) {
				RentlySharedPreference.setGeofenceStatus(RentlySharedPreference.getInstance(context), false);
				Utility.showMessage("Please turn on the location to enable geofence", context);
			}
		}
	}

	private void showNotification(Context context, String message) {
		SharedPreferences sp = RentlySharedPreference.getInstance(context);
		// The on-screen message and the notification appear only when the geofence alert
		// preference is on; the pending update is saved either way.
		if (RentlySharedPreference.getGeofenceAlertStatus(sp)) {
			Utility.showMessage(message, context);
			new NotificationUtils(context).showNotificationMessage("Geofence", message, null);
		}
	}
}
