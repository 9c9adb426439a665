/*
 * Base for the app's activities. It reports each created screen's class to Controller for
 * analytics, maps the Up button to back navigation, and on every resume sets the action bar title
 * to the current hub's name.
 */
package rocks.keyless.app.android.mainView;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Hub;

public class BaseActivity extends AppCompatActivity implements AccessTokenUpdateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendAnalyticsData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setWindowTitle();
    }

    /**
     * Does nothing when no hub is set. Exceptions, such as those from an activity without a
     * support action bar, are logged instead of thrown.
     */
    protected void setWindowTitle() {
        try {
            // Set window title to hub name
            Hub myHub = Controller.getInstance().getHub();
            if (myHub != null) {
                String title = Utility.getThingName(this, myHub);
                getSupportActionBar().setTitle(title);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * A null title leaves the current title unchanged; errors setting it are logged.
     */
    protected void setWindowTitle(String title) {
        if (title != null) {
            try {
                getSupportActionBar().setTitle(title);
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
    }

    public void sendAnalyticsData() {
        Controller.getInstance().sendAnalyticsData(this.getClass());
    }

}
