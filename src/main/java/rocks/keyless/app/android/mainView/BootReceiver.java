/*
 * Posts a debug notification for each broadcast it receives. It then starts GeofenceService only
 * when a non-empty access token is stored, so geofencing resumes without the app being opened.
 */
package rocks.keyless.app.android.mainView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import rocks.keyless.app.android.Utility.NotificationUtils;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.location.geofence.GeofenceService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationUtils notificationUtils = new NotificationUtils(context);
        notificationUtils.showDebugNotificationMessage("RentlyKeyless",
                "Boot Completed",
                null);

        // start the geofence service only when an access token is stored
        String token = RentlySharedPreference.getAccessToken(RentlySharedPreference.getInstance(context));
        // TextUtils.isEmpty treats both null and "" as no token.
        if(!TextUtils.isEmpty(token)) {
            GeofenceService.start(context);
        }

    }
}
