/*
 * Application subclass that sets up process-wide services at start-up: log-only StrictMode, a
 * Google Analytics tracker, Crashlytics tagged with the stored user name, foreground/background
 * lifecycle tracking, and native library loading for React Native. One static instance is
 * published through getInstance so other code can reach this shared state. It holds at most one
 * Hub, which is kept registered as an MqttConnector connection listener. addHub always goes
 * through removeHub first, so replacing a hub detaches the old one, clears its devices and stops
 * MqttService. Screen views are reported by mapping a fragment or activity class to analytics data
 * and sending a hit with custom dimensions.
 */
package rocks.keyless.app.android.mainView;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.geniem.rnble.RNBLEPackage;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import it.innove.BleManagerPackage;

import java.util.Arrays;
import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.MqttConnector;
import rocks.keyless.app.android.mqtt.MqttService;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.react.RentlyReactPackage;

/**
 * Application class. Sets up StrictMode, Google Analytics, Crashlytics,
 * foreground/background tracking and React Native, and holds the current hub.
 */
public class Controller extends Application implements ReactApplication {
    public static final String TAG = Controller.class.getSimpleName();

    /**
     * Assigned in onCreate, so getInstance returns null to any caller that runs before the
     * application's onCreate.
     */
    public static Controller mInstance;

    /**
     * While non-null, this hub is also registered as an MqttConnector connection listener; addHub
     * and removeHub keep the two in step.
     */
    private Hub hub;

    /**
     * Static and shared by every call; set by createDefaultTracker during onCreate and read by
     * getDefaultTracker.
     */
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    private static final StrictMode.ThreadPolicy FATAL_THREAD_POLICY =
            new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .penaltyDeath()
                    .build();

    private static final StrictMode.VmPolicy FATAL_VM_POLICY =
            new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .penaltyDeath()
                    .build();

    /**
     * Log-only policies installed by configureStrictMode: violations are written to the log
     * without ending the process.
     */
    private static final StrictMode.ThreadPolicy NONFATAL_THREAD_POLICY =
            new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build();

    private static final StrictMode.VmPolicy NONFATAL_VM_POLICY =
            new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build();

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        // Runs before the remaining start-up steps, so violations during analytics, Crashlytics
        // and SoLoader set-up are logged.
        configureStrictMode();

        // Set before the following steps so any of them that call getInstance receive this object.
        mInstance = this;
        createDefaultTracker();

        // Crashlytics has to be started here because logUser, called next, sets the user email and
        // a key on it.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        logUser();
        // Keep track of whether we're in the background or foreground.
        registerActivityLifecycleCallbacks(new BackgroundForegroundManager());
        
        // Prepares native library loading before mReactNativeHost is used.
        SoLoader.init(this, false);
    }

    private void logUser() {
        // Falls back to "unknown" when no user name is stored, so Crashlytics always receives a
        // value.
        String username =
                RentlySharedPreference.getInstance(this).getString("userName", "unknown");
        Crashlytics.setUserEmail(username);
        Crashlytics.setString("Build Type", "release");
    }

    public static synchronized Controller getInstance() {
        return mInstance;
    }

    public void addHub(Hub hub) {
        // Clearing first stops the previous hub's connection events and the MQTT service. Passing
        // the hub that is already held clears its devices and then registers it again.
        removeHub();
        this.hub = hub;
        MqttConnector.getInstance().addConnectionListener(hub);
    }

    public void removeHub() {
        // Does nothing when no hub is held, so a second call in a row has no effect and
        // MqttService is only stopped when a hub was present.
        if (hub != null) {
            MqttConnector.getInstance().removeConnectionListener(hub);
            hub.removeAllDevices();
            hub = null;
            MqttService.stop(this);
        }
    }

    public Hub getHub() { return hub; }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must follow super.attachBaseContext and runs before onCreate, so classes held in
        // secondary dex files can be loaded during start-up.
        MultiDex.install(this);
    }

    /**
     * Always installs the log-only policies.
     */
    public void configureStrictMode(){
        disableStrictModeFatality();
    }

    public static void disableStrictModeFatality() {
        StrictMode.setThreadPolicy(NONFATAL_THREAD_POLICY);
        StrictMode.setVmPolicy(NONFATAL_VM_POLICY);
    }


    synchronized public Tracker getDefaultTracker() {
        // Creates a tracker only when none exists. This depends on sAnalytics having been set by
        // createDefaultTracker in onCreate, and synchronization keeps concurrent first calls from
        // creating two trackers.
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.app_tracker);
            sTracker.enableExceptionReporting(true);
        }
        return sTracker;
    }

    private void createDefaultTracker() {
        // The tracker is built eagerly here and given the app name and version, which the lazy
        // path in getDefaultTracker does not set.
        sAnalytics = GoogleAnalytics.getInstance(this);
        sTracker = sAnalytics.newTracker(R.xml.app_tracker);
        sTracker.enableExceptionReporting(true);
        sTracker.setAppName(getPackageName());
        sTracker.setAppVersion("2.7.3");
    }

    /**
     * Sends a screen view hit with the occupant, page and section custom dimensions.
     * @param analyticData     Custom analytic data to track
     */

    public void sendAnalyticsData(RentlyAnalytics.AnalyticData analyticData) {
        try {
            // The stored user name becomes the occupant dimension and is skipped when empty.
            String occupant = RentlySharedPreference.getUsername(RentlySharedPreference.getInstance(this));
            Tracker tracker = getDefaultTracker();
            HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();

            if (!Utility.isEmpty(occupant)) {
                hitBuilder.setCustomDimension(RentlyAnalytics.CUSTOM_DIMENSION_OCCUPANT,
                        occupant);
            }
            if (!Utility.isEmpty(analyticData.page)) {
                hitBuilder.setCustomDimension(RentlyAnalytics.CUSTOM_DIMENSION_PAGE, analyticData.page);
            }
            if (!Utility.isEmpty(analyticData.section)) {
                // The section dimension joins page and section, for example page "home" and
                // section "lights" give "home-lights".
                hitBuilder.setCustomDimension(RentlyAnalytics.CUSTOM_DIMENSION_SECTION,
                        analyticData.page + "-" + analyticData.section);
            }

            // The screen name is set on the shared tracker, so it stays on it for later hits sent
            // through that tracker.
            tracker.setScreenName(analyticData.screenName);
            tracker.send(hitBuilder.build());

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    public void sendAnalyticsData(Class fragmentOrActivityClass){
        RentlyAnalytics.AnalyticData analyticsData =
                RentlyAnalytics.getAnalyticsData(fragmentOrActivityClass);
        // A class with no analytics mapping yields null and no hit is sent.
        if(analyticsData!=null){
            sendAnalyticsData(analyticsData);
        }
    }

    /**
     * React Native host with developer support turned off; getPackages lists the native modules
     * exposed to JavaScript, including both BLE packages and the app's own package.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new RNBLEPackage(),
                    new RentlyReactPackage(),
                    new BleManagerPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
