/*
 * Handles incoming GCM messages when push notifications are enabled in the app's preferences. It
 * reads the payload, sets the badge count, refreshes the geofence list for home-list updates and
 * shows a notification. The static badgeCount is shared state written through updateBadge and
 * updateBadgeFromLogin. updateBadge also broadcasts the count locally as "pushNotification", while
 * the login variant only sets the launcher icon badge.
 */
package rocks.keyless.app.android.Gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;

import me.leolin.shortcutbadger.ShortcutBadger;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.NotificationUtils;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.MessageReceiver;
import rocks.keyless.app.android.service.GeofenceUpdateService;

public class MyGcmPushReceiver extends GcmListenerService {

    private static final String TAG = MyGcmPushReceiver.class.getSimpleName();
    public static int badgeCount=0;
    private NotificationUtils notificationUtils;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        try {
            SharedPreferences sharedPreferences = RentlySharedPreference.getInstance(this);
            boolean isEnabled = RentlySharedPreference.getPushNotificationStatus(sharedPreferences);

            // With notifications disabled the stored count is reset to 0, but the icon badge is
            // not changed and no notification or broadcast is made.
            if (!isEnabled) {
                badgeCount = 0;
            } else {

                String title = data.getString("title");
                data.getString("flag");
                String message = data.getString("message");
                String sound = data.getString("sound");
                String caragory = data.getString("category");

                LogCat.i(TAG, data.toString());

                String badge = data.getString("badge");
                // A message without a "badge" value is dropped entirely: no badge update, geofence
                // refresh or notification follows.
                if (badge == null)
                    return;

                // This local shadows the static field, which is set inside updateBadge instead.
                // For example, "3" gives 3; a non-numeric value throws NumberFormatException,
                // caught below, so nothing further happens.
                int badgeCount = Integer.valueOf(badge);
                updateBadge(getApplication(), badgeCount);

                // Only the "hublistupdate" category triggers a geofence refresh and an in-app
                // message; a null category skips this without error.
                if (caragory != null && caragory.equals("hublistupdate")) {
                    GeofenceUpdateService.updateGeofenceList(this);
                    MessageReceiver.sendBroadcast(this, "Home list updated...", true);
                }
                // Shown for every message that reaches here, including home-list updates.
                showNotificationMessage(getApplicationContext(), title, message, sound);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

    }

    public static void updateBadge(Context context, int badgeCount) {
        try {
            MyGcmPushReceiver.badgeCount = badgeCount;
            // notify listeners of the new badge count
            Intent pushNotification = new Intent("pushNotification");
            // The count travels as a string extra named "message", so 5 is sent as "5".
            pushNotification.putExtra("message", String.valueOf(MyGcmPushReceiver.badgeCount));
            LocalBroadcastManager.getInstance(context).sendBroadcast(pushNotification);

            // set app icon badge
            ShortcutBadger.applyCount(context, MyGcmPushReceiver.badgeCount);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    public static void updateBadgeFromLogin(Context context, int badgeCount) {
        try {
            MyGcmPushReceiver.badgeCount = badgeCount;
            // set app icon badge
            ShortcutBadger.applyCount(context, MyGcmPushReceiver.badgeCount);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    private void showNotificationMessage(Context context, String title, String message, String sound) {
        notificationUtils = new NotificationUtils(context);
        notificationUtils.showNotificationMessage(title, message, sound);
    }

}
