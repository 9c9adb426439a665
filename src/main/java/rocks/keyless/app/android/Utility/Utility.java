package rocks.keyless.app.android.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.location.gps.GPSUtility;
import rocks.keyless.app.android.mqtt.iot.DimmableSwitch;
import rocks.keyless.app.android.mqtt.iot.GarageDoor;
import rocks.keyless.app.android.mqtt.iot.LeakageSensor;
import rocks.keyless.app.android.mqtt.iot.LightBulb;
import rocks.keyless.app.android.mqtt.iot.Lock;
import rocks.keyless.app.android.mqtt.iot.Security;
import rocks.keyless.app.android.mqtt.iot.SmokeAlarm;
import rocks.keyless.app.android.mqtt.iot.Switch;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.ValveController;

/**
 * Common helpers: JSON reading, request bodies, time conversion, toasts and popups, list sizing
 * and the state icon and text of each device type.
 */

public class Utility {

    private static final String TAG = "Utility";

    public static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * 12-hour time as shown by the pickers and stored in schedules, e.g. "07:30 PM".
     */
    private static final String TIME_12_FORMAT = "hh:mm a";
    /**
     * 24-hour time as sent to and received from the server, e.g. "19:30".
     */
    private static final String TIME_24_FORMAT = "HH:mm";
    /**
     * Date and time as shown on screen, e.g. "12-Mar-2020 10:30 AM". The lock code screen splits
     * it on spaces into date, time and AM/PM.
     */
    private static final String DISPLAY_DATE_TIME_FORMAT = "dd-MMM-yyyy hh:mm a";
    private static final String LAST_ACTIVITY_FORMAT = "MMM dd, yyyy hh:mm a";
    private static final String INVITATION_DATE_FORMAT = "MM/dd/yyyy";

    private static Handler mainHandler;

    public Utility() {
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Logs an exception with its stack trace.
     */
    public static void printStackTrace(Throwable t) {
        if (t != null) {
            Log.e(TAG, String.valueOf(t.getMessage()), t);
        }
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    //////////////////////////////////////////////////////////////
    // JSON

    /**
     * The value as text, or null when the object is null or the key is missing. A JSON null
     * comes back as the text "null".
     */
    public static String getParsedJsonString(JSONObject o, String key) {
        String value = null;
        try {
            if (o != null && o.has(key)) {
                value = o.getString(key);
            }
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return value;
    }

    /**
     * The value as an int, or -1 when the object is null, the key is missing or the value is not
     * a number.
     */
    public static int getParsedJsonInt(JSONObject o, String key) {
        int value = -1;
        try {
            if (o != null && o.has(key)) {
                value = o.getInt(key);
            }
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return value;
    }

    /**
     * The value as a double, or 0 when the object is null, the key is missing or the value is
     * not a number.
     */
    public static double getParsedJsonDouble(JSONObject o, String key) {
        double value = 0;
        try {
            if (o != null && o.has(key)) {
                value = o.getDouble(key);
            }
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return value;
    }

    /**
     * The value as a boolean ("true"/"false" text is accepted), or false when it is missing.
     */
    public static boolean getParsedJsonBool(JSONObject o, String key) {
        boolean value = false;
        try {
            if (o != null && o.has(key)) {
                value = o.getBoolean(key);
            }
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return value;
    }

    /**
     * The nested object, or null when it is missing or not an object.
     */
    public static JSONObject getParsedJsonObject(JSONObject o, String key) {
        JSONObject value = null;
        try {
            if (o != null && o.has(key)) {
                value = o.getJSONObject(key);
            }
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return value;
    }

    /**
     * Parses a whole JSON body, or returns null when it is not a JSON object.
     */
    public static JSONObject getParsedJsonObject(String json) {
        JSONObject value = null;
        try {
            if (json != null) {
                value = new JSONObject(json);
            }
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return value;
    }

    /**
     * The array, or null when it is missing or not an array.
     */
    public static JSONArray getParsedJsonArray(JSONObject o, String key) {
        JSONArray value = null;
        try {
            if (o != null && o.has(key)) {
                value = o.getJSONArray(key);
            }
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return value;
    }

    //////////////////////////////////////////////////////////////
    // Request bodies

    /**
     * One JSON member, e.g. "email":"a@b.com". The value is escaped as a JSON string.
     */
    public static String concatOnKeyValueFormat(String key, String value) {
        return JSONObject.quote(key) + ":" + JSONObject.quote(value == null ? "" : value);
    }

    /**
     * Joins members made by concatOnKeyValueFormat with commas. The caller wraps the result in
     * braces.
     */
    public static String getUrlContent(String... keyValuePairs) {
        return TextUtils.join(",", keyValuePairs);
    }

    /**
     * Body of the logout call: {"device_id":"<push registration id>"}.
     */
    public static String getLogOutJson(String deviceId) {
        return getDeviceIdJson(deviceId);
    }

    /**
     * Body of the push registration update: {"device_id":"<push registration id>"}.
     */
    public static String getUpdateDeviceUUIDJson(String registrationId) {
        return getDeviceIdJson(registrationId);
    }

    private static String getDeviceIdJson(String deviceId) {
        JSONObject object = new JSONObject();
        try {
            object.put("device_id", deviceId == null ? "" : deviceId);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return object.toString();
    }

    /**
     * Produces {"invitation_status":"<status>"}, the same body as
     * InvitationModel.getUpdateInvitationJson.
     */
    public static String updateInvitationJson(String status) {
        JSONObject object = new JSONObject();
        try {
            object.put("invitation_status", status);
        } catch (JSONException e) {
            printStackTrace(e);
        }
        return object.toString();
    }

    /**
     * The forgot-password input with surrounding blanks removed; null gives "".
     */
    public static String getEmailId(String input) {
        return input == null ? "" : input.trim();
    }

    //////////////////////////////////////////////////////////////
    // Text

    /**
     * First letter upper case, the rest unchanged, e.g. "opened" gives "Opened".
     */
    public static String capitalizeWord(String s) {
        if (isEmpty(s)) {
            return s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * True for a whole number that fits a long, such as "1500000000".
     */
    public static boolean isInteger(String s) {
        if (isEmpty(s)) {
            return false;
        }
        try {
            Long.parseLong(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Display name of a hub or device: agents see the name from the server, other users their own
     * label (occupant setting) when they have set one.
     */
    public static String getThingName(Context c, Thing thing) {
        if (thing == null) {
            return null;
        }
        boolean isAgent = false;
        if (c != null) {
            isAgent = RentlySharedPreference.isAgent(RentlySharedPreference.getInstance(c));
        }
        if (!isAgent && !isEmpty(thing.getOccupantSetting()) && !thing.getOccupantSetting().equalsIgnoreCase("null")) {
            return thing.getOccupantSetting();
        }
        return thing.getName();
    }

    /**
     * Target mode of a security schedule entry that arms the system with the occupants inside.
     */
    public static String getArmInsideString(Context c) {
        return "arm";
    }

    /**
     * One activity row as HTML: the activity text with its time below in small grey letters.
     */
    public String getActivityString(String activityText, String createdAt) {
        return activityText + "<br/><small><font color=\"#808080\">" + getProperTime(createdAt, 1) + "</font></small>";
    }

    //////////////////////////////////////////////////////////////
    // Time

    /**
     * "HH:mm" (or "H:m") to "hh:mm a", e.g. "19:30" gives "07:30 PM". Text that is not a 24-hour
     * time is returned unchanged.
     */
    public static String convertFrom24to12hour(String hhmm24) {
        if (isEmpty(hhmm24)) {
            return hhmm24;
        }
        Date date = parseFirst(hhmm24.trim(), new String[]{TIME_24_FORMAT}, null);
        if (date == null) {
            return hhmm24;
        }
        return new SimpleDateFormat(TIME_12_FORMAT).format(date);
    }

    /**
     * "hh:mm a" to "HH:mm", e.g. "07:30 PM" gives "19:30". A time already in 24-hour form is
     * normalised to "HH:mm"; any other text is returned unchanged.
     */
    public static String convertTo24Hour(String time12) {
        if (isEmpty(time12)) {
            return time12;
        }
        Date date = parseFirst(time12.trim(), new String[]{TIME_12_FORMAT, TIME_24_FORMAT}, null);
        if (date == null) {
            return time12;
        }
        return new SimpleDateFormat(TIME_24_FORMAT).format(date);
    }

    /**
     * Default start of a time range, the start of the day: "12:00 AM".
     */
    public static String getDefaultTime() {
        return getTime(0, 0);
    }

    /**
     * Default end of a time range, the end of the day: "11:59 PM".
     */
    public static String getDefaultToTime() {
        return getTime(23, 59);
    }

    /**
     * The given hour (0-23) and minute in 12-hour form, e.g. (23, 59) gives "11:59 PM".
     */
    public static String getTime(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat(TIME_12_FORMAT).format(calendar.getTime());
    }

    /**
     * Joins a picker time ("hh:mm a") and a picker date ("dd-MMM-yyyy") into
     * "dd-MMM-yyyy hh:mm a".
     */
    public static String concatDateTime(String time, String date) {
        return date + " " + time;
    }

    /**
     * True when toDateTime is after fromDateTime, both "dd-MMM-yyyy hh:mm a". False when either
     * does not parse.
     */
    public static boolean getDateTimeDifference(String fromDateTime, String toDateTime) {
        return isAfter(DISPLAY_DATE_TIME_FORMAT, fromDateTime, toDateTime);
    }

    /**
     * True when toTime is after fromTime, both "hh:mm a". False when either does not parse.
     */
    public static boolean getTimeDifference(String fromTime, String toTime) {
        return isAfter(TIME_12_FORMAT, fromTime, toTime);
    }

    private static boolean isAfter(String format, String from, String to) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            Date fromDate = dateFormat.parse(from);
            Date toDate = dateFormat.parse(to);
            return toDate.after(fromDate);
        } catch (Exception e) {
            printStackTrace(e);
            return false;
        }
    }

    /**
     * Formats a server time for display as "dd-MMM-yyyy hh:mm a". Accepted inputs are Unix
     * seconds, ISO 8601 ("yyyy-MM-dd'T'HH:mm:ss" with or without fraction and zone),
     * "yyyy-MM-dd HH:mm:ss" and the display form itself.
     * Mode 0 (lock code validity) reads a time without zone as local wall-clock time; mode 1
     * (alarm, hold and activity times) reads it as UTC. A time with a zone is always converted
     * to the device's zone. Text that does not parse is returned unchanged.
     */
    public static String getProperTime(String serverTime, int mode) {
        if (isEmpty(serverTime)) {
            return serverTime;
        }
        String value = serverTime.trim();
        Date date = null;
        if (isInteger(value)) {
            date = new Date(Long.parseLong(value) * 1000L);
        } else {
            TimeZone zoneless = mode == 0 ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC");
            String[] zonedFormats = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"};
            String[] zonelessFormats = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
                    "yyyy-MM-dd HH:mm:ss", DISPLAY_DATE_TIME_FORMAT};
            date = parseFirst(value, zonedFormats, null);
            if (date == null) {
                date = parseFirst(value, zonelessFormats, zoneless);
            }
        }
        if (date == null) {
            return serverTime;
        }
        return new SimpleDateFormat(DISPLAY_DATE_TIME_FORMAT).format(date);
    }

    // The first format that parses the whole value wins; null when none does.
    private static Date parseFirst(String value, String[] formats, TimeZone timeZone) {
        for (String format : formats) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            dateFormat.setLenient(false);
            if (timeZone != null) {
                dateFormat.setTimeZone(timeZone);
            }
            ParsePosition position = new ParsePosition(0);
            Date date = dateFormat.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * True when a time formatted by getProperTime lies in the future. False when it does not
     * parse.
     */
    public static boolean isFutureTime(String displayTime) {
        try {
            Date date = new SimpleDateFormat(DISPLAY_DATE_TIME_FORMAT).parse(displayTime);
            return date.after(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Formats epoch milliseconds in the hub's time zone, e.g. "Jul 14, 2017 02:40 AM". An empty
     * zone uses the device's zone.
     */
    public static String getDisplayDateFormat(long millis, String timeZone) {
        return getFormattedTimeFromUtcMillisec(millis, LAST_ACTIVITY_FORMAT, timeZone);
    }

    /**
     * The current time in epoch milliseconds.
     */
    public static long getUtcMillisec() {
        return System.currentTimeMillis();
    }

    /**
     * Parses dateTime with the given format in the given time zone (empty: the device's zone) to
     * epoch milliseconds. 0 when it does not parse.
     */
    public static long getUtcMillisec(String format, String dateTime, String timeZone) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            dateFormat.setTimeZone(getTimeZone(timeZone));
            return dateFormat.parse(dateTime).getTime();
        } catch (Exception e) {
            printStackTrace(e);
            return 0;
        }
    }

    /**
     * Formats epoch milliseconds with the given format in the given time zone (empty: the
     * device's zone). Inverse of getUtcMillisec(format, dateTime, timeZone).
     */
    public static String getFormattedTimeFromUtcMillisec(long utcMillis, String format, String timeZone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(getTimeZone(timeZone));
        return dateFormat.format(new Date(utcMillis));
    }

    private static TimeZone getTimeZone(String timeZone) {
        return isEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
    }

    /**
     * Default start of an invitation: today, "MM/dd/yyyy".
     */
    public static String getDefaultFromDate() {
        return new SimpleDateFormat(INVITATION_DATE_FORMAT).format(Calendar.getInstance().getTime());
    }

    /**
     * Default end of an invitation: tomorrow, "MM/dd/yyyy".
     */
    public static String getDefaultToDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat(INVITATION_DATE_FORMAT).format(calendar.getTime());
    }

    //////////////////////////////////////////////////////////////
    // App and device

    /**
     * True when the installed version is lower than the minimum version the server sent
     * (stored by RentlySharedPreference.putUpdateVersion). Versions are compared part by part,
     * e.g. "2.7.3" is lower than "2.10". No stored minimum means not outdated.
     */
    public static boolean isOutdatedVersion(Context c) {
        try {
            String minVersion = RentlySharedPreference.getVersionCode(RentlySharedPreference.getInstance(c));
            if (isEmpty(minVersion)) {
                return false;
            }
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            String installed = packageInfo.versionName;
            if (isEmpty(installed)) {
                return false;
            }
            return compareVersions(installed, minVersion) < 0;
        } catch (Exception e) {
            printStackTrace(e);
            return false;
        }
    }

    private static int compareVersions(String v1, String v2) {
        String[] parts1 = v1.trim().split("\\.");
        String[] parts2 = v2.trim().split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int p1 = i < parts1.length ? versionPart(parts1[i]) : 0;
            int p2 = i < parts2.length ? versionPart(parts2[i]) : 0;
            if (p1 != p2) {
                return p1 < p2 ? -1 : 1;
            }
        }
        return 0;
    }

    // Only the leading digits of a part count, so "3-beta" reads as 3.
    private static int versionPart(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True on an Android emulator.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isGpsEnabled(Context c) {
        return GPSUtility.isGpsEnabled(c);
    }

    /**
     * The listener a recreated dialog finds again: its parent fragment, else its activity, when
     * that implements listenerType; null when neither does.
     */
    public static <T> T findDialogListener(Fragment dialog, Class<T> listenerType) {
        if (listenerType.isInstance(dialog.getParentFragment())) {
            return listenerType.cast(dialog.getParentFragment());
        }
        return listenerType.isInstance(dialog.getActivity()) ? listenerType.cast(dialog.getActivity()) : null;
    }

    /**
     * Cancels a task that may be null.
     */
    public static void cancelAsyncTask(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Runs r on the main thread after delayMillis.
     */
    public static void setTimeout(long delayMillis, Runnable r) {
        getMainHandler().postDelayed(r, delayMillis);
    }

    /**
     * Drops a runnable posted by setTimeout that has not run yet.
     */
    public static void clearTimeout(Runnable r) {
        getMainHandler().removeCallbacks(r);
    }

    public static void openNewComponent(Activity from, Class<?> target) {
        from.startActivity(new Intent(from, target));
    }

    /**
     * Starts the target and finishes the caller, so the target replaces it.
     */
    public static void openNewComponentAndFinish(Activity from, Class<?> target) {
        openNewComponent(from, target);
        from.finish();
    }

    //////////////////////////////////////////////////////////////
    // Messages and popups

    /**
     * Short toast. May be called from any thread.
     */
    public static void showMessage(final String msg, final Context c) {
        if (c == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            getMainHandler().post(show);
        }
    }

    public static void showMessage(int stringRes, Context c) {
        if (c != null) {
            showMessage(c.getString(stringRes), c);
        }
    }

    public static void showMsgOnUiThread(final Activity a, final String msg) {
        if (a == null) {
            return;
        }
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(a, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Toast on a green background.
     */
    public static void showSuccessMessage(Activity a, String msg) {
        showColoredMessage(a, msg, R.color.green);
    }

    /**
     * Toast on a red background.
     */
    public static void showErrorMessage(Activity a, String msg) {
        showColoredMessage(a, msg, R.color.red);
    }

    private static void showColoredMessage(final Activity a, final String msg, final int colorRes) {
        if (a == null) {
            return;
        }
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(a, msg, Toast.LENGTH_SHORT);
                View view = toast.getView();
                if (view != null) {
                    view.setBackgroundColor(ContextCompat.getColor(a, colorRes));
                    TextView textView = (TextView) view.findViewById(android.R.id.message);
                    if (textView != null) {
                        textView.setTextColor(Color.WHITE);
                    }
                }
                toast.show();
            }
        });
    }

    /**
     * Shows a centred popup with the message and two buttons (ids btn_yes and btn_no) and returns
     * it. The listeners are called as they are; they dismiss the popup themselves.
     */
    public static PopupWindow showPopupWindow(Context c, String msg, String positiveText, String negativeText,
                                              View.OnClickListener onPositive, View.OnClickListener onNegative) {
        LinearLayout layout = createPopupLayout(c, msg);
        LinearLayout buttons = (LinearLayout) layout.getChildAt(1);
        buttons.addView(createPopupButton(c, R.id.btn_no, negativeText, onNegative));
        buttons.addView(createPopupButton(c, R.id.btn_yes, positiveText, onPositive));
        return showPopup(c, layout);
    }

    /**
     * Information popup with one OK button (id btn_yes) that closes it.
     */
    public static void showPopupWindow(Context c, String msg) {
        LinearLayout layout = createPopupLayout(c, msg);
        LinearLayout buttons = (LinearLayout) layout.getChildAt(1);
        Button ok = createPopupButton(c, R.id.btn_yes, "OK", null);
        buttons.addView(ok);
        final PopupWindow popupWindow = showPopup(c, layout);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Confirmation popup with OK and Cancel buttons.
     */
    public static PopupWindow showOkCancelPopupWindow(Context c, String msg, View.OnClickListener onOk, View.OnClickListener onCancel) {
        return showPopupWindow(c, msg, "OK", "Cancel", onOk, onCancel);
    }

    private static LinearLayout createPopupLayout(Context c, String msg) {
        int padding = convertDpToPixel(16, c);
        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding / 2);

        TextView message = new TextView(c);
        message.setId(R.id.textViewMessage);
        message.setText(msg);
        message.setTextColor(Color.BLACK);
        message.setTextSize(16);
        layout.addView(message, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(c);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        layout.addView(buttons, params);
        return layout;
    }

    private static Button createPopupButton(Context c, int id, String text, View.OnClickListener listener) {
        Button button = new Button(c);
        button.setId(id);
        button.setText(text);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        return button;
    }

    private static PopupWindow showPopup(Context c, View content) {
        int width = (int) (c.getResources().getDisplayMetrics().widthPixels * 0.85);
        PopupWindow popupWindow = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(false);
        // The popup needs an activity window; a wrapped context is unwrapped to reach it.
        Context context = c;
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        try {
            if (context instanceof Activity) {
                View parent = ((Activity) context).getWindow().getDecorView();
                popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            printStackTrace(e);
        }
        return popupWindow;
    }

    //////////////////////////////////////////////////////////////
    // Views

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Sets the height of a list inside a scroll view to the total height of its rows, so it shows
     * every row without scrolling itself. Call after setAdapter.
     */
    public static void getListViewSize(ListView list) {
        if (list == null || list.getAdapter() == null) {
            return;
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        if (params != null) {
            params.height = getListViewHeight(list);
            list.setLayoutParams(params);
            list.requestLayout();
        }
    }

    /**
     * Same as getListViewSize, with the given layout params replacing the list's own.
     */
    public static void setListViewSize(ListView list, ViewGroup.LayoutParams params) {
        if (list == null || list.getAdapter() == null || params == null) {
            return;
        }
        params.height = getListViewHeight(list);
        list.setLayoutParams(params);
        list.requestLayout();
    }

    private static int getListViewHeight(ListView list) {
        ListAdapter adapter = list.getAdapter();
        int widthSpec = list.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, list);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (item.getVisibility() != View.GONE) {
                totalHeight += item.getMeasuredHeight();
            }
        }
        if (adapter.getCount() > 1) {
            totalHeight += list.getDividerHeight() * (adapter.getCount() - 1);
        }
        return totalHeight + list.getPaddingTop() + list.getPaddingBottom();
    }

    /**
     * Every descendant of root that is an instance of type, depth first.
     */
    public static <T extends View> ArrayList<T> getAllChildView(ViewGroup root, Class<T> type) {
        ArrayList<T> result = new ArrayList<>();
        if (root == null) {
            return result;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof ViewGroup) {
                result.addAll(getAllChildView((ViewGroup) child, type));
            }
        }
        return result;
    }

    public static int convertDpToPixel(float dp, Context c) {
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes a bitmap resource scaled down by a power of two so it is not much larger than the
     * requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    //////////////////////////////////////////////////////////////
    // Device state display
    //
    // Each displayXxxStatus sets the state icon and, when label is not null, the state text.
    // On the dashboard (detailScreen false) the text is coloured green for the normal or secure
    // state and red for the other; a detail screen keeps its layout's text colour. The label is
    // shown again, because a recycled dashboard row may have hidden it.

    public static void displayStatus(ImageView icon, TextView label, int drawableRes, String text, int color) {
        try {
            icon.setImageResource(drawableRes);
            if (label != null) {
                label.setVisibility(View.VISIBLE);
                label.setText(text);
                label.setTextColor(color);
            }
        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    /**
     * Error icon. The text is blank for an empty mode, red "Error" for the mode "error" in any
     * case, otherwise "Unknown".
     */
    public static void displayError(ImageView icon, TextView label, String mode) {
        if (TextUtils.isEmpty(mode)) {
            displayStatus(icon, label, R.drawable.error, "", Color.BLACK);
        } else if (mode.equalsIgnoreCase("error")) {
            displayStatus(icon, label, R.drawable.error, "Error", Color.RED);
        } else {
            displayStatus(icon, label, R.drawable.error, "Unknown", Color.BLACK);
        }
    }

    private static void displayState(Context c, ImageView icon, TextView label, int drawableRes, String text,
                                     int colorRes, boolean detailScreen) {
        if (detailScreen || c == null) {
            try {
                icon.setImageResource(drawableRes);
                if (label != null) {
                    label.setText(text);
                }
            } catch (Exception e) {
                printStackTrace(e);
            }
        } else {
            displayStatus(icon, label, drawableRes, text, ContextCompat.getColor(c, colorRes));
        }
    }

    public static void displayLockStatus(Context c, ImageView icon, TextView label, Lock d) {
        displayLockStatus(c, icon, label, d, false);
    }

    public static void displayLockStatus(Context c, ImageView icon, TextView label, Lock d, boolean detailScreen) {
        if (d.isLocked()) {
            displayState(c, icon, label, R.drawable.lock_mdpi, "Locked", R.color.green, detailScreen);
        } else if (d.isUnlocked()) {
            displayState(c, icon, label, R.drawable.unlock_mdpi, "Unlocked", R.color.red, detailScreen);
        } else {
            displayError(icon, label, d.getTargetMode());
        }
    }

    public static void displaySecurityStatus(Context c, ImageView icon, TextView label, Security d) {
        displaySecurityStatus(c, icon, label, d, false);
    }

    public static void displaySecurityStatus(Context c, ImageView icon, TextView label, Security d, boolean detailScreen) {
        if (d.isArmed()) {
            displayState(c, icon, label, R.drawable.security_armed, "Armed", R.color.green, detailScreen);
        } else if (d.isDisarmed()) {
            displayState(c, icon, label, R.drawable.security_disarmed, "Disarmed", R.color.red, detailScreen);
        } else {
            displayError(icon, label, d.getTargetMode());
        }
    }

    /**
     * Plain and dimmable switches. A dimmer shows its own on/off icons.
     */
    public static void displaySwitchStatus(Context c, ImageView icon, TextView label, Switch d) {
        displaySwitchStatus(c, icon, label, d, false);
    }

    public static void displaySwitchStatus(Context c, ImageView icon, TextView label, Switch d, boolean detailScreen) {
        boolean dimmable = d instanceof DimmableSwitch;
        if (d.isOn()) {
            displayState(c, icon, label, dimmable ? R.drawable.dimmable_switch_on : R.drawable.switch_on,
                    "On", R.color.green, detailScreen);
        } else if (d.isOff()) {
            displayState(c, icon, label, dimmable ? R.drawable.dimmable_switch_off : R.drawable.switch_off,
                    "Off", R.color.red, detailScreen);
        } else {
            displayError(icon, label, d.getTargetMode());
        }
    }

    public static void displayLightbulbStatus(Context c, ImageView icon, TextView label, LightBulb d) {
        if (d.isOn()) {
            displayState(c, icon, label, R.drawable.light_on, "On", R.color.green, false);
        } else if (d.isOff()) {
            displayState(c, icon, label, R.drawable.light_off, "Off", R.color.red, false);
        } else {
            displayError(icon, label, d.getTargetMode());
        }
    }

    public static void displayGarageDoorStatus(Context c, ImageView icon, TextView label, GarageDoor d) {
        displayGarageDoorStatus(c, icon, label, d, false);
    }

    /**
     * Closed is the secure state (green). Open, opening, closing and stopped show the open door
     * in red.
     */
    public static void displayGarageDoorStatus(Context c, ImageView icon, TextView label, GarageDoor d, boolean detailScreen) {
        if (d.isClosed()) {
            displayState(c, icon, label, R.drawable.garage_door_close, "Closed", R.color.green, detailScreen);
        } else if (d.isOpened()) {
            displayState(c, icon, label, R.drawable.garage_door_open, "Open", R.color.red, detailScreen);
        } else if (d.isOpening()) {
            displayState(c, icon, label, R.drawable.garage_door_open, "Opening", R.color.red, detailScreen);
        } else if (d.isClosing()) {
            displayState(c, icon, label, R.drawable.garage_door_open, "Closing", R.color.red, detailScreen);
        } else if (d.isStopped()) {
            displayState(c, icon, label, R.drawable.garage_door_open, "Stopped", R.color.red, detailScreen);
        } else {
            displayError(icon, label, d.getTargetMode());
        }
    }

    public static void displayValveControllerStatus(Context c, ImageView icon, TextView label, ValveController d) {
        displayValveControllerStatus(c, icon, label, d, false);
    }

    public static void displayValveControllerStatus(Context c, ImageView icon, TextView label, ValveController d, boolean detailScreen) {
        if (d.isOn()) {
            displayState(c, icon, label, R.drawable.valve_on, "On", R.color.green, detailScreen);
        } else if (d.isOff()) {
            displayState(c, icon, label, R.drawable.valve_off, "Off", R.color.red, detailScreen);
        } else {
            displayError(icon, label, d.getTargetMode());
        }
    }

    /**
     * The leakage reading is shown as it comes, capitalised.
     */
    public static void displayLeakageSensorStatus(Context c, ImageView icon, TextView label, LeakageSensor d) {
        String mode = d.getTargetMode();
        if (TextUtils.isEmpty(mode)) {
            displayError(icon, label, mode);
        } else {
            displayStatus(icon, label, R.drawable.flood_protection, capitalizeWord(mode), Color.BLACK);
        }
    }

    /**
     * An alarm message is shown in red; without one the alarm reads "Normal" in green.
     */
    public static void displaySmokeAlarmStatus(Context c, ImageView icon, TextView label, SmokeAlarm d) {
        String alarm = d.getAlarmMessage();
        if (TextUtils.isEmpty(alarm) || alarm.equalsIgnoreCase("null")) {
            displayState(c, icon, label, R.drawable.fire_protection, "Normal", R.color.green, false);
        } else {
            displayState(c, icon, label, R.drawable.fire_protection, capitalizeWord(alarm), R.color.red, false);
        }
    }
}
