/*
 * Enforces a session timeout for agent and installer users by watching the lifecycle of every
 * activity. On each resume it compares the stored login time with the stored timeout. When the
 * session has expired on a screen that is not exempt, installers are sent to a fresh
 * ReactMainActivity task and agents are asked for their password. A confirmed password refreshes
 * the login time, and a rejected one starts a logout. sharedPreferences is only assigned in
 * onActivityCreated, so that callback must run before the others read it.
 */
package rocks.keyless.app.android.mainView;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Calendar;

import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.react.ReactMainActivity;
import rocks.keyless.app.android.task.LogOutTask;
import rocks.keyless.app.android.view.ImageSlider.ImageSliderActivity;

public class BackgroundForegroundManager implements Application.ActivityLifecycleCallbacks, PasswordDialogFragment.OnFragmentInteractionListener {
    SharedPreferences sharedPreferences;
    private final String TAG = "BackForegroundManager";
    private long homeTimeStampInMLS = 0;
    private String pausedActivityName = null;

    /**
     * Returns true once at least sessionTimeout minutes have passed since lastLoginTimeStamp. For
     * example, a 15-minute timeout becomes 900000 ms, and 900000 ms elapsed gives div = 1.0, which
     * counts as expired. A login time at or after now never expires. A zero timeout divides to
     * infinity, so any elapsed time counts as expired.
     */
    public static boolean isSessionExpired(double sessionTimeout, long lastLoginTimeStamp) {
        long currentTimeInMLS = Calendar.getInstance().getTimeInMillis();
        long SESSION_TIMEOUT;
        SESSION_TIMEOUT = (long) ((sessionTimeout * 60) * 1000);

        boolean status = false;

        if (currentTimeInMLS > lastLoginTimeStamp) {
            float elapsedTime = currentTimeInMLS - lastLoginTimeStamp;

            float div = elapsedTime / SESSION_TIMEOUT;

            if (div >= 1)
                status = true;
        }
        return status;
    }

    /**
     * Only agent or installer accounts are subject to the timeout.
     */
    private boolean shouldCheckTimeout() {
        return RentlySharedPreference.isAgent(sharedPreferences) ||
                RentlySharedPreference.isInstaller(sharedPreferences);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        sharedPreferences = RentlySharedPreference.getInstance(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Splash, login, forgot-password, image-slider and React screens are exempt from the check.
     */
    private boolean isForegroundCheckingRequired(Activity activity) {
        boolean status = false;

        if (!(activity instanceof SplashActivity) &&
                !(activity instanceof LogInActivity) &&
                !(activity instanceof ForgotPassword) &&
                !(activity instanceof ImageSliderActivity) &&
                !(activity instanceof ReactMainActivity)) {
            status = true;
        }

        return status;

    }

    @Override
    public void onActivityResumed(Activity activity) {

        try {
            homeTimeStampInMLS = RentlySharedPreference.getLoginTimeStamp(sharedPreferences);

            //session timeout in minutes
            long sessionTimeout = RentlySharedPreference.getSessionTimeout(sharedPreferences);

            if (shouldCheckTimeout() && isSessionExpired(sessionTimeout, homeTimeStampInMLS) &&
                    isForegroundCheckingRequired(activity)) {

                String activityName = activity.getLocalClassName();

                // The installer check reads preferences through the application Controller rather
                // than the cached field.
                if (RentlySharedPreference.isInstaller(RentlySharedPreference.getInstance(Controller.getInstance()))) {

                    Intent i = new Intent(activity, ReactMainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(i);
                } else {

                    // When moving from screen A to screen B, A is recorded as paused and B does
                    // not match it, so no dialog appears. Returning to A from the background
                    // matches the record and shows the dialog.
                    if (pausedActivityName == null || pausedActivityName.equals(activityName))
                        showPasswordDialog(activity);

                }

            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

    }

    private void showPasswordDialog(Activity activity) {

        PasswordDialogFragment passwdDialogFragment = PasswordDialogFragment.newInstance(this);
        passwdDialogFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "Validate Password");
    }

    @Override
    public void onActivityPaused(Activity activity) {

        // Records the last non-exempt screen an agent paused; onActivityResumed compares the
        // resumed screen against it.
        if (RentlySharedPreference.isAgent(sharedPreferences) && isForegroundCheckingRequired(activity)) {
            //record the activity name

            pausedActivityName = activity.getLocalClassName();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        if (RentlySharedPreference.isAgent(sharedPreferences) && isForegroundCheckingRequired(activity)) {

            String activityName = activity.getLocalClassName();

            // Clears the record when that screen is destroyed, so the next resumed screen is
            // checked without the same-screen condition.
            if (pausedActivityName != null && pausedActivityName.equals(activityName)) {
                //reset
                pausedActivityName = null;
            }

        }
    }

    @Override
    public void passwordOK(boolean status) {
        // A confirmed password restarts the session clock by storing the current time as the login
        // time.
        if (status) {
            RentlySharedPreference.setLoginTimeStamp(sharedPreferences, Calendar.getInstance().getTimeInMillis());
        } else {
            //log out if the password was not confirmed
            new LogOutTask().execute();
        }
    }
}
