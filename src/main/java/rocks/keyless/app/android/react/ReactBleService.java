/*
 * Runs the shared React Native instance in a background service. onCreate starts the
 * "ReactAndroid" component inside a ReactRootView and then shows that view as a small overlay
 * window, so the JavaScript side runs without an activity on screen. The service registers itself
 * for React context events, keeps the latest context and passes it to each ReactContextListener in
 * its set. onDestroy removes the overlay and drops the event registration. Binding returns an
 * empty LocalBinder.
 */
package rocks.keyless.app.android.react;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import java.util.HashSet;
import java.util.Set;

import rocks.keyless.app.android.mainView.Controller;

public class ReactBleService extends Service implements ReactInstanceManager.ReactInstanceEventListener {

    private static int OVERLAY_PERMISSION_REQ_CODE = 2341;

    private final IBinder mBinder = new LocalBinder();
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    private WindowManager mWindowManager;
    private static String TAG = "RentlyBleService";
    private ReactContext reactContext;
    private Set<ReactContextListener> listeners = new HashSet<>();

    public interface ReactContextListener {
        void onReactContextInitialized(ReactContext context);
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.e(TAG,"onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG,"onCreate");
        // The order matters: addFloatingView attaches the mReactRootView created in
        // setupReactInstance.
        setupReactInstance();
        addFloatingView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG,"onDestroy");
        removeFloatingView();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.removeReactInstanceEventListener(this);
        }
    }

    public class LocalBinder extends Binder {
    }

    void setupReactInstance(){
        mReactRootView = new ReactRootView(this);

        // Reuses the manager held by the Controller's React Native host instead of building a new
        // one in this service.
        mReactInstanceManager = Controller.getInstance().getReactNativeHost().getReactInstanceManager();
        mReactInstanceManager.addReactInstanceEventListener(this);

        // "ReactAndroid" is the same component name that ReactMainActivity returns from
        // getMainComponentName.
        mReactRootView.startReactApplication(mReactInstanceManager, "ReactAndroid", null);
        Log.i(TAG,"startReactApplication");

    }

    void addFloatingView(){
        try{
            // A TYPE_PHONE overlay needs the draw-over-other-apps permission, which
            // ReactMainActivity requests. FLAG_NOT_FOCUSABLE leaves key input to the windows
            // behind it. If adding the view fails, the exception is printed and the service keeps
            // running without an overlay.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // Options for the overlay window
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // The explicit width and height replace the WRAP_CONTENT passed above. The result is a
            // fixed 100 by 200 pixel window, 100 pixels down from the top-left corner.
            params.x = 0;
            params.y = 100;
            params.width = 100;
            params.height = 200;

            // Add the view to the window.
            mWindowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
            mWindowManager.addView(mReactRootView, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void removeFloatingView(){
        try{
            // Removal is attempted only when a root view exists. Any exception, such as the view
            // never having been added, is caught and printed.
            if (mReactRootView != null) {
                mWindowManager.removeView(mReactRootView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReactContextInitialized(ReactContext context) {
        Log.i(TAG, "onReactContextInitialized");
        // The context is stored before listeners are notified. Listeners are called in HashSet
        // order, which is unspecified.
        this.reactContext = context;
        for (ReactContextListener listener : listeners) {
            listener.onReactContextInitialized(context);
        }
    }

}
