package rocks.keyless.app.android.mainView;

import android.os.Bundle;

import rocks.keyless.app.android.Utility.Utility;

/**
 * Launcher screen. It hands straight on to LogInActivity, whose presenter decides between the
 * login form, home selection, the dashboard and the installer screen. BaseActivity reports the
 * screen to analytics.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.openNewComponentAndFinish(this, LogInActivity.class);
    }
}
