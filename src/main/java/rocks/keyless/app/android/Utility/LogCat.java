/*
 * Sends log lines to Android's Log at debug, info or error level and, when enabled, also stores
 * each line as a row in the app's log table. d, i and e each write to Log, then call logData with
 * level code 3, 2 or 1. logData saves a row only if the activity_log preference is on. It adds the
 * current user, environment, user type, hub name, time zone and a UTC timestamp from the shared
 * preferences. Nothing is written to either target while bShowLog is false.
 */
package rocks.keyless.app.android.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import rocks.keyless.app.android.database.LogTable;
import rocks.keyless.app.android.mainView.Controller;

/**
 * log cat class.
 */

public class LogCat {

    /**
     * Master switch for both the Android log and the stored rows; it is true as written.
     */
    private static boolean bShowLog = true;

    /**
     * Handles all the logging of the app data
     *
     * @param logType logging type
     * @param tag     tag
     * @param msg     msg
     */
    private static void logData(int logType, String tag, String msg) {
        // Any failure while building or inserting the row is caught and printed, so a logging call
        // never throws to its caller.
        try {
            /*
            1 - error
            2 - info
            3 - verbose
             */
            Context context = Controller.getInstance();
            SharedPreferences sharedPreferences = RentlySharedPreference.getInstance(context);
            // activity_log defaults to false, so no rows are stored until
            // RentlySharedPreference.setActivityLogStatus(..., true) has been called.
            if (RentlySharedPreference.getActivityLogStatus(sharedPreferences)) {
                String username = RentlySharedPreference.getUsername(sharedPreferences);
                String env = RentlySharedPreference.getEnv(sharedPreferences);
                long timestamp = Utility.getUtcMillisec();
                String userType = RentlySharedPreference.getUserType(sharedPreferences);

                // time_zone is read by its raw key because RentlySharedPreference has no getter
                // for it; it is an empty string if never set.
                String timeZone = sharedPreferences.getString("time_zone", "");
                String hub = RentlySharedPreference.getCurrentHome(sharedPreferences);
                ContentValues values = new ContentValues();
                values.put("hub", hub);
                values.put("timezone", timeZone);
                values.put("log_type_id", logType);
                values.put("user_type", userType);
                values.put("tag", tag);
                values.put("message", msg);
                values.put("timestamp", timestamp);
                values.put("environment", env);
                values.put("user_id", username);

                // The row is written through the ContentResolver at LogTable.CONTENT_URI, so the
                // matching content provider handles the insert.
                context.getContentResolver().insert(LogTable.CONTENT_URI, values);
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }

    /**
     * @param tag type
     * @param msg message
     */
    public static void d(String tag, String msg) {
        if (bShowLog) {
            Log.d(tag, msg);
            logData(3, tag, msg);
        }
    }

    /**
     * @param tag type
     * @param msg message
     */
    public static void i(String tag, String msg) {
        if (bShowLog) {
            Log.i(tag, msg);
            logData(2, tag, msg);
        }
    }

    /**
     * @param tag type
     * @param msg message
     */
    public static void e(String tag, String msg) {
        if (bShowLog) {
            Log.e(tag, msg);
            logData(1, tag, msg);
        }
    }

    /**
     * @param tag type
     * @param msg message
     * @param tr  throwable whose message is stored
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (bShowLog) {
            Log.e(tag, msg, tr);
            // The stored message is tr.getMessage(), not msg, so msg reaches only the Android log.
            // tr must be non-null, because this call sits outside logData's try block.
            logData(1, tag, tr.getMessage());
        }
    }
}
