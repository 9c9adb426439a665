/*
 * Drives the login screen. On creation it sets the geofence radius, registers for push messages
 * when Play Services is usable, and sends a user with a stored access token to the update prompt,
 * installer screen, home picker or dashboard. A login runs LogInTask; on success it stores the
 * token and starts UpdateDeviceUUIDTask, which sends the push registration id before opening home
 * selection. onDestroy cancels both tasks. The environment flag lives both in shared preferences
 * and in the static staging field: checkEnvironment fills the field, and checkLogin writes it back
 * when there is no token.
 */
package rocks.keyless.app.android.presenter.login;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Calendar;

import rocks.keyless.app.android.Gcm.GcmIntentService;
import rocks.keyless.app.android.Networking.NetworkingUrls;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.location.geofence.SimpleGeofence;
import rocks.keyless.app.android.mainView.BackgroundForegroundManager;
import rocks.keyless.app.android.model.LogInModel;
import rocks.keyless.app.android.model.response.LoginResponse;
import rocks.keyless.app.android.presenter.BasePresenterImpl;

public class LoginPresenterImpl<V extends LoginViewOps> extends BasePresenterImpl<LoginViewOps> {
    private LogInTask logInTask;
    private UpdateDeviceUUIDTask updateDeviceUUIDTask;
    /**
     * Time in milliseconds of the last counted icon tap; 0 means no tap sequence is running.
     */
    private long tapDuration = 0;
    private int tapCount = 0;
    /**
     * Number of taps that completes the sequence, each tap less than tapFrequency (500 ms) after
     * the previous one.
     */
    private int maxTapCount = 10;
    private long tapFrequency = 500;
    /**
     * Static, so every presenter instance shares it; it holds the environment string last read by
     * checkEnvironment.
     */
    public static String staging = "false";
    private SharedPreferences sharedPreferences;

    public LoginPresenterImpl(V view) {
        super(view);
        // Every preference read and write below uses this handle, fetched once from the view's
        // application context.
        sharedPreferences = RentlySharedPreference.getInstance(view.getAppContext());
    }

    private void setEnvironment(String env) {
        // The flag is saved first; when no view is attached, only the button recolor is skipped.
        RentlySharedPreference.setEnv(sharedPreferences,env);
        if (getView() != null) {
            getView().resetEnvironmentButtonColor();
        }
        NetworkingUrls.getBaseUrl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (sharedPreferences != null) {
            // Uses a radius of 100 when no preferences handle exists.
            SimpleGeofence.RADIUS = RentlySharedPreference.getGeofenceRadius(sharedPreferences);
        } else {
            SimpleGeofence.RADIUS = 100;
        }
        // Order matters: the Play Services check and push registration run first, then the
        // environment is loaded and an existing session is routed.
        registerGcm();
        checkLogin();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button is refreshed on resume only when the stored flag says staging.
        if (sharedPreferences != null && RentlySharedPreference.isStaging(sharedPreferences)) {
            getView().resetEnvironmentButtonColor();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) stops the task's onPostExecute from running, so a late result cannot reach
        // a destroyed view or start the follow-up task.
        if (logInTask != null) {
            logInTask.cancel(true);
        }
        logInTask = null;
        if (updateDeviceUUIDTask != null) {
            updateDeviceUUIDTask.cancel(true);
        }
        updateDeviceUUIDTask = null;
    }

    public void onClickLogin(String userType, String userName, String password) {
        // A repeated tap cancels any running login before the network check, so only one login
        // runs at a time.
        if (logInTask != null) {
            logInTask.cancel(true);
            logInTask = null;
        }
        if (NetworkUtility.isNetworkAvailable(getView().getAppContext())) {
            logInTask = new LogInTask();
            logInTask.execute(userType, userName, password);
        } else {
            getView().showToastMessage("Please check internet conncetion");
        }
    }

    public void onLongClickLogin(String userName, String password) {
        // Both fields must match the same literal, ignoring case; any other input does nothing.
        if (userName.equalsIgnoreCase("golive") && password.equalsIgnoreCase("golive")) {
            getView().resetEnvironmentButtonColor();
        }
    }

    public void onClickForgotPassword() {
        getView().openForgotPassword();
    }

    public void onClickTakeATour() {
        getView().openTakeATour();
    }

    public void changeLoginType(String currentLoginTypeText) {
        String agent = getView().getAgentLoginText();
        // This is an exact comparison with the view's agent label: equal stores an agent login,
        // and anything else stores an occupant login.
        if (currentLoginTypeText.equals(agent)) {
            RentlySharedPreference.setAgentLogin(sharedPreferences);
            getView().setAgentLoginType();
        } else {
            RentlySharedPreference.setOccupantLogin(sharedPreferences);
            getView().setOccupantLoginType();
        }
    }

    public void setStagingEnvironment() {
        setEnvironment("true");
    }

    public void setProductionEnvironment() {

        setEnvironment("false");
    }

    public void onRegisterClicked() {
        getView().openRegistration();
    }

    // Counts rapid consecutive taps on the login icon; a slow tap resets the count.
    public void onLoginIconClicked() {
        // Example: with taps 300 ms apart, counts go 1 to 6 and the sixth tap shows "4 step
        // ahead". Later taps show 3, 2 and 1, and the tenth tap clears the state and recolors the
        // environment button. A gap of 500 ms or more zeroes both fields, and that tap is not
        // counted.
        long millisec = Calendar.getInstance().getTimeInMillis();
        if (tapDuration == 0) {
            tapDuration = millisec;
            tapCount++;
        } else if ((millisec - tapDuration) < tapFrequency) {
            tapDuration = millisec;
            tapCount++;
        } else {
            tapDuration = 0;
            tapCount = 0;
        }
        if (tapCount == maxTapCount) {
            tapDuration = 0;
            tapCount = 0;
            getView().resetEnvironmentButtonColor();
        } else if (tapCount > (maxTapCount - 5)) {
            String msg = String.format("You are %d step ahead to become a developer", (maxTapCount - tapCount));
            getView().showSnackBarMessage(msg);
        }
    }

    public void onBLEOptionClicked() {
        // Marks the session as an installer login and sets the info-dialog flag before opening the
        // React component.
        RentlySharedPreference.setInstallerLogin(sharedPreferences);
        RentlySharedPreference.setInfoDialogFlag(sharedPreferences, true);
        getView().openReactComponent();
    }

    private class LogInTask extends AsyncTask<String, Void, LoginResponse> {
        /**
         * The credentials are kept on the task so onPostExecute can pass them to storeAccessToken.
         */
        String userType;
        String userName;
        String password;

        @Override
        protected LoginResponse doInBackground(String... params) {
            // Parameters arrive in the order given to execute: user type, user name, password.
            userType = params[0];
            userName = params[1];
            password = params[2];

            LogInModel logInModel = new LogInModel();
            LoginResponse response = logInModel.login(userType, userName, password);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; the hideProgress call in onPostExecute
            // pairs with it.
            getView().showProgress();
        }

        @Override
        protected void onPostExecute(LoginResponse response) {
            super.onPostExecute(response);
            getView().hideProgress();
            if (response.getStatus()) {

                // The token, its type, its expiry and the credentials are stored before
                // UpdateDeviceUUIDTask starts; navigation waits for that second task's result.
                RentlySharedPreference.storeAccessToken(sharedPreferences, response.getAccessToken(), response.getTokenType(), response.getExpiresIn(), userName, password);
                RentlySharedPreference.setSessionTimeout(sharedPreferences, response.getSessionTimeout());
                updateDeviceUUIDTask = new UpdateDeviceUUIDTask();
                updateDeviceUUIDTask.execute();
            } else {
                getView().showToastMessage(response.getMessage());
            }
        }
    }

    private class UpdateDeviceUUIDTask extends AsyncTask<String, Void, LoginResponse> {
        /**
         * Decides whether onPostExecute opens home selection; it is reset to false before each run
         * and set by onDeviceIdUpdate.
         */
        private boolean callNextActivity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getView().showProgress();
            callNextActivity = false;
        }

        @Override
        protected void onPostExecute(LoginResponse response) {
            super.onPostExecute(response);
            getView().hideProgress();
            // This must run before the check below, because it sets callNextActivity.
            onDeviceIdUpdate(response);
            if (callNextActivity) {
                getView().openSelectHome();
            }
        }

        @Override
        protected LoginResponse doInBackground(String... params) {
            LogInModel model = new LogInModel();
            // Sends the push registration id that GcmIntentService holds in a static field.
            LoginResponse response = model.updateDeviceId(GcmIntentService.registrationId);
            return response;
        }

        public void onDeviceIdUpdate(LoginResponse response) {
            response.getInvitationCount();
            String url = response.getUrl();
            String min_app_version = response.getMinAppVersion();
            // Starts from the response status; the branches below may change it.
            callNextActivity = response.getStatus();
            try {
                if (callNextActivity) {
                    RentlySharedPreference.putUpdateVersion(sharedPreferences, min_app_version, url, response.getCompanyName());
                    RentlySharedPreference.setLoginTimeStamp(sharedPreferences, Calendar.getInstance().getTimeInMillis());
                    // Even after a successful response, an outdated installed version blocks
                    // navigation, and the view shows the update prompt instead.
                    if (Utility.isOutdatedVersion(getView().getAppContext())) {
                        callNextActivity = false;
                        getView().onApplicationUpdateReceived();
                    } else {
                        callNextActivity = true;
                    }
                } else { // update Playservices...
                    // The only failure that still proceeds: an empty registration id opens home
                    // selection with a toast about Play Services. Any other failure leaves
                    // callNextActivity false.
                    if (response.getMessage().equals("Registration ID is empty")) {
                        callNextActivity = true;
                        getView().showToastMessage("Please update PlayService to receive push notification...");
                    }
                }
            } catch (Exception e) {
                // An exception leaves callNextActivity at the value it held when the exception was
                // thrown.
                Utility.printStackTrace(e);
            }
        }
    }

    private boolean checkPlayServices() {
        boolean check = false;
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(getView().getAppContext());
            // Returns true only for SUCCESS. A user-resolvable error shows the Play Services
            // dialog with request code 9000; any other error finishes the activity. An exception
            // also yields false.
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    apiAvailability.getErrorDialog(getView().getAttachedActivity(),
                            resultCode, 9000).show();
                } else {
                    getView().showToastMessage("This device is not supported. Google Play Services not installed!");
                    getView().getAttachedActivity().finish();
                }
                check = false;
            } else {
                check = true;
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return check;
    }

    public void registerGcm() {
        if (checkPlayServices()) {
            GcmIntentService.register(getView().getAppContext());
        }
    }

    public void checkEnvironment(){
        try {
            // Copies the stored environment into the static staging field; if this throws, the
            // exception is printed and staging keeps its old value.
            staging = RentlySharedPreference.getEnv(sharedPreferences);
            NetworkingUrls.getBaseUrl();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }
    public void checkLogin() {
        checkEnvironment();
        try {
            String accessToken = RentlySharedPreference.getAccessToken(sharedPreferences);
            // A non-empty token skips the login form. The checks run in this order: an outdated
            // version shows the update prompt; an installer whose session has expired
            // (isSessionExpired with 0.05) opens the React component; no current home id opens
            // home selection; otherwise the dashboard opens.
            if (!TextUtils.isEmpty(accessToken)) {
                NetworkingUrls.getBaseUrl();
                try {
                    if (Utility.isOutdatedVersion(getView().getAppContext())) {
                        getView().onApplicationUpdateReceived();
                    } else {
                        long loginTimeStamp = RentlySharedPreference.getLoginTimeStamp(sharedPreferences);
                        if (RentlySharedPreference.isInstaller(sharedPreferences) && BackgroundForegroundManager.isSessionExpired(0.05d, loginTimeStamp)) {
                            getView().openReactComponent();
                        } else {
                            if (TextUtils.isEmpty(RentlySharedPreference.getCurrentHomeId(sharedPreferences))) {
                                getView().openSelectHome();
                            } else {
                                getView().openDashboard();
                            }
                        }
                    }
                } catch (Exception e) {
                    Utility.printStackTrace(e);
                }

            } else {
                // Without a token, the environment read above is written back and the login type
                // defaults to occupant.
                RentlySharedPreference.setEnv(sharedPreferences,staging);
                NetworkingUrls.getBaseUrl();
                RentlySharedPreference.setOccupantLogin(sharedPreferences);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }
}
