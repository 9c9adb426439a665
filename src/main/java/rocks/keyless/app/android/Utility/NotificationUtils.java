/*
 * Wraps a Context to post the app's single-line notifications and play a matching sound. The
 * constructor registers the notification channel on Android O and later. showNotificationMessage
 * builds a tap intent that opens NotificationActivity and posts the notification under a random
 * id, then plays the sound chosen from the sound argument. The NotificationManager is fetched once
 * and cached. clearNotifications is static and uses the application context from Controller, so it
 * needs no instance.
 */
package rocks.keyless.app.android.Utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.Random;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.mainView.NotificationActivity;

/**
 * notification utils.
 */

public class NotificationUtils extends ContextWrapper {

    private static String TAG = NotificationUtils.class.getSimpleName();

    //Channel
    private static String CHANNEL_ID = "rently-01";
    /**
     * Channel name and description shown to the user in the system notification settings.
     */
    private static String CHANNEL_NAME = "Hub Notification";
    private static String CHANNEL_DESCRIPTION = "Acme smarthome hub notification";

    /**
     * Filled in lazily by getManager(); the constructor's channel setup is its first use.
     */
    private NotificationManager mManager;
    private Uri soundUri;

    /**
     * Wraps the given context and creates the notification channel.
     *
     * @param context
     */
    public NotificationUtils(Context context) {
        super(context);
        // Runs on every new instance; recreating a channel with the same id and values does
        // nothing on the platform.
        createNotificationChannel();
    }

    /**
     * get system notification service.
     *
     * @return notification manager
     */
    private NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * Showing the notification
     *
     * @param title
     * @param message
     */

    public void showNotificationMessage(String title, String message, String sound) {

        // A null or empty message posts nothing and plays no sound.
        if (TextUtils.isEmpty(message))
            return;

        String notificationTitle = "";
        // A null or empty title falls back to the app's default notification title.
        if (TextUtils.isEmpty(title)) {
            notificationTitle = "Acme Home";
        } else {
            notificationTitle = title;
        }

        final Intent intent = new Intent(this, NotificationActivity.class);

        // Request code 0 with FLAG_CANCEL_CURRENT means each call cancels the previous
        // PendingIntent of the same code and makes a new one.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        int smallNotificationImage = R.mipmap.app_icon;
        showSmallNotification(mBuilder, smallNotificationImage, notificationTitle, message, resultPendingIntent);
        // The sound is played separately from the notification, after it has been posted.
        playNotificationSound(sound);
    }

    /**
     * Debug notifications are not shown.
     *
     * @param title
     * @param message
     */
    public void showDebugNotificationMessage(String title, String message, String sound) {
    }

    /**
     * create the notification channel if the current android version is
     * greater or equal to oreo.
     */
    private void createNotificationChannel() {
        // Channels exist only from API 26 (O), so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription(CHANNEL_DESCRIPTION);
            getManager().createNotificationChannel(channel);

        }
    }

    /**
     * Showing small image notification
     *
     * @param mBuilder
     * @param icon
     * @param title
     * @param message
     */
    private void showSmallNotification(NotificationCompat.Builder mBuilder,
                                       int icon, String title, String message,
                                       PendingIntent resultPendingIntent) {

        // InboxStyle with one line so the full message is visible when the notification is
        // expanded.
        NotificationCompat.Style style = new NotificationCompat.InboxStyle()
                .addLine(message);
        Notification notification;
        // setSmallIcon and setTicker are each called twice, and the later call wins: the small
        // icon becomes R.drawable.notification_icon and the ticker becomes the message. The icon
        // argument is still used as the large icon.
        notification = mBuilder.setSmallIcon(icon)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setStyle(style)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), icon))
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message)
                .build();
        Random randomNumberGenerator = new Random();
        // The id is in 10000..909998 (nextInt(899999) gives 0..899998). Each notification usually
        // gets its own slot, but two equal draws would replace the earlier one.
        final int m = randomNumberGenerator.nextInt(899999) + 10000;
        getManager().notify(m, notification);
    }

    /**
     * play the sound for notification
     *
     * @param sound
     */
    public void playNotificationSound(String sound) {
        final Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/raw/siren");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A null, empty or "default" sound (any case) gives the system notification sound; any
        // other value plays the app's raw "siren" resource.
        if (TextUtils.isEmpty(sound)) {
            soundUri = defaultSoundUri;
        } else if (sound.equalsIgnoreCase("default")) {
            soundUri = defaultSoundUri;
        } else {
            soundUri = alarmSound;
        }
        // Ringtone lookup or playback failures are caught and printed, so the notification still
        // stands without sound.
        try {
            Uri notification = soundUri;
            Ringtone r = RingtoneManager.getRingtone(this, notification);
            r.play();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * clears all notifications of the app.
     */
    public static void clearNotifications() {
        // Cancels every notification this app has posted, including all the randomly numbered ones
        // from showSmallNotification.
        final NotificationManager mNotificationManager = (NotificationManager)
                Controller.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }
}
