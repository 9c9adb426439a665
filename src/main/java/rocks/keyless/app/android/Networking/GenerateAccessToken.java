/*
 * Logs in again with stored credentials to obtain a fresh access token on a dedicated thread,
 * blocking the caller until it finishes. execute starts the thread and joins it. run calls
 * LogInModel.login with the saved user type, then onLoginSuccess stores the token and reports the
 * GCM registrationId as the device id. onLoginFailure starts a logout when the password or
 * credentials are rejected. After a successful device-id update, the minimum version, url and
 * company name are saved, and an update broadcast is sent if the installed version is outdated.
 * onPostExecute runs from run's finally block and resets the regeneration flag and counter in
 * NetworkRequests.
 */
package rocks.keyless.app.android.Networking;

import android.content.Intent;
import android.content.SharedPreferences;

import rocks.keyless.app.android.Gcm.GcmIntentService;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.ApplicationUpdateReceiver;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.model.LogInModel;
import rocks.keyless.app.android.model.response.LoginResponse;
import rocks.keyless.app.android.task.LogOutTask;

public class GenerateAccessToken implements Runnable {

    private static String TAG = "GenerateAccessToken";
    private Thread thread;
    private String userName;
    private String password;
    SharedPreferences sharedPreferences;

    public GenerateAccessToken(String userName, String password) {
        LogCat.i(TAG, "GenerateAccesstoken()");
        try {
            this.userName = userName;
            this.password = password;
            // Any exception here is logged and leaves sharedPreferences null.
            sharedPreferences = RentlySharedPreference.getInstance(Controller.getInstance());
        }
        catch (Exception e)
        {
            Utility.printStackTrace(e);
        }
    }

    public void execute() {
        try {
            LogCat.i(TAG, "GenerateAccesstoken execute()");
            thread = new Thread(this, "GenerateAccessTokenTask");
            thread.start();
            // join makes execute synchronous, so the calling thread waits through the whole login
            // round trip. An interrupt during join is caught and logged while the worker keeps
            // running.
            thread.join();
        }
        catch (Exception e)
        {
            Utility.printStackTrace(e);
        }
    }

    @Override
    public void run() {
        try {

            LogCat.i(TAG, "GenerateAccesstoken run()");
            LogInModel logInModel = new LogInModel();
            LoginResponse loginResponse = logInModel.login(RentlySharedPreference.getUserType(sharedPreferences), userName, password);

            // A null response throws here; the exception is caught below and onPostExecute still
            // runs.
            if (loginResponse.getStatus())
                onLoginSuccess(loginResponse.getAccessToken(), loginResponse.getTokenType(), loginResponse.getExpiresIn());
            else
                onLoginFailure(loginResponse);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        } finally {
            // Clears the regeneration state whether the login succeeded, failed or threw.
            onPostExecute();
        }
    }

    protected void onPostExecute() {
        LogCat.i(TAG, "GenerateAccesstoken onPostExecute()");
        NetworkRequests.regenerateAccessTokenFlag = false;
        NetworkRequests.regenerationCount = 0;
    }

    public void onLoginSuccess(String accessToken, String tokenType, String expiresIn) {

        LogCat.i(TAG, "onLoginSuccess()");
        // All three values must be present; otherwise nothing is stored and the device id is not
        // updated.
        if (accessToken != null && tokenType != null && expiresIn != null) {
            LogCat.i(TAG, "onLoginSuccess(): Access token successfully generated..");
            RentlySharedPreference.restoreAccessToken(sharedPreferences, accessToken, tokenType, expiresIn);
            LogInModel logInModel = new LogInModel();
            // registrationId is null if GCM registration has not succeeded in this process, and it
            // is passed on unchanged in that case.
            LoginResponse loginResponse = logInModel.updateDeviceId(GcmIntentService.registrationId);
            if (loginResponse.getStatus()) {
                //Device Id successfully updated
                onDeviceIdUpdateSuccess(loginResponse.getInvitationCount(), loginResponse.getUrl(), loginResponse.getMinAppVersion(), loginResponse.getCompanyName());
            }

        } else {
            LogCat.e(TAG, "onLoginSuccess(): Can not get access token from server");
        }
    }

    public void onLoginFailure(LoginResponse loginResponse) {

        String errorType = loginResponse.getErrorType();
        String msg = loginResponse.getMessage();

        // The error type is checked before the message. A "password_invalid" error uses the
        // no-argument LogOutTask, while the invalid email or password case passes the installer
        // flag.
        if (errorType != null && errorType.equals("password_invalid")) {
            LogCat.e(TAG, "onLoginFailure(): Access token generation failed...Password is changed...Calling Logout task");
            new LogOutTask().execute();

        } else if (msg != null && (msg.equals(LogInModel.INVALID_EMAIL) || msg.equals(LogInModel.INVALID_PASSWORD))) {
            LogCat.e(TAG, "onLoginFailure(): Access token generation failed...Invalid Email/Password...Calling Logout task");
            boolean bIsInstaller = RentlySharedPreference.isInstaller(sharedPreferences);
            new LogOutTask(bIsInstaller).execute();

        } else {
            // Any other failure only logs, so the stored token and session are left as they were.
            LogCat.e(TAG, "onLoginFailure(): Access token generation failed...");
        }
    }

    public void onDeviceIdUpdateSuccess(int invitation_count, String url, String min_app_version, String companyName) {
        //Put update information in shared preference
        try {
            RentlySharedPreference.putUpdateVersion(sharedPreferences, min_app_version, url, companyName);
            // The broadcast is sent only when the installed version is outdated; exceptions in
            // this block are discarded without logging.
            if (Utility.isOutdatedVersion(Controller.getInstance()))
                sendBroadcast(url);
        } catch (Exception e) {
        }
    }

    public void sendBroadcast(String url) {
        try {
            // Explicit intent addressed to ApplicationUpdateReceiver, carrying the update url as
            // the "url" extra.
            Controller.getInstance().sendBroadcast(new Intent(Controller.getInstance(), ApplicationUpdateReceiver.class).putExtra("url", url));
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

}
