// Stands in for the device (screen, touch, GPS, pushes) with Robolectric as host: it launches the
// app from the launcher activity its manifest names, then follows the app as the system would
// (activities it starts are created and stacked, finished ones dropped, results handed back,
// services it starts are run, permission requests are allowed), and works the views by their id
// names as a finger would. Used by Console and by JUnit tests under RobolectricTestRunner.
package device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.location.Location;
import android.location.LocationManager;
import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.RecordingCallback;
import com.facebook.react.bridge.RecordingPromise;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import server.Backend;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    /** How long the app must have nothing to do before an action counts as done. */
    private static final long QUIET_MS = 300;
    /** Longest wait for the app to settle after an action. */
    private static final long TIMEOUT_MS = 20000;
    /** How far the clock jumps once the app is quiet, so that animations end. */
    private static final long ANIMATION_MS = 1000;
    private static final long FRAME_MS = 16;
    private static final String PERMISSIONS_WHO = "@android:requestPermissions:";

    /** An activity on the back stack, and who is waiting for its result. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        boolean resumed = true;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** What the device has to tell besides the views, until the next look at the screen. */
    private final List<String> notes = new ArrayList<>();
    private int startId;
    private long clock = System.nanoTime();
    private boolean busy;
    /** How the user answers the system's permission dialog: Allow (the default) or Deny. */
    private boolean allowPermissions = true;
    /** Whether Wi-Fi was on at the last look, to tell the app when it changes (null before the first look). */
    private Boolean wifiOn;
    private int toasts;
    private int notifications;
    private int shots;
    private int events;

    /**
     * Starts the app as the launcher would: the manifest's MAIN/LAUNCHER activity in a new task.
     * The device has GPS and network location on, lets the app draw over other apps and trusts
     * the stand-in backend's certificate as an installed CA.
     */
    public Device launch() {
        trustBackend();
        ShadowSettings.setCanDrawOverlays(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("The manifest names no launcher activity");
        }
        intent.setClassName(pkg, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(intent, null, -1);
        waitIdle();
        return this;
    }

    /**
     * The device trusts the certificate of stubs/server/backend.p12 as a CA the user installed:
     * HTTPS connections that bring no socket factory of their own (HttpsURLConnection's default)
     * accept the stand-in backend.
     */
    private static void trustBackend() {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Device.class.getResourceAsStream("/backend.p12")) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            for (String alias : java.util.Collections.list(keys.aliases())) {
                Certificate certificate = keys.getCertificate(alias);
                if (certificate != null) {
                    trusted.setCertificateEntry(alias, certificate);
                }
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, factory.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("backend.p12 not on the class path", e);
        }
    }

    /** The activity on top of the stack, or null when the app has no activity left. */
    public Activity activity() {
        return stack.isEmpty() ? null : top().activity();
    }

    public void click(String idName) {
        View view = view(idName);
        if (!view.isEnabled()) {
            throw new IllegalStateException(idName + " is disabled");
        }
        view.performClick();
        waitIdle();
    }

    /** Taps the view times in quick succession (as fast as a finger can), then lets the app settle. */
    public void click(String idName, int times) {
        View view = view(idName);
        if (!view.isEnabled()) {
            throw new IllegalStateException(idName + " is disabled");
        }
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
        waitIdle();
    }

    /** A long press; as on a touch screen, the click follows when the long press was not consumed. */
    public void longClick(String idName) {
        View view = view(idName);
        if (!view.isEnabled()) {
            throw new IllegalStateException(idName + " is disabled");
        }
        if (!view.performLongClick()) {
            view.performClick();
        }
        waitIdle();
    }

    public void type(String idName, String text) {
        View view = view(idName);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException(idName + " is a " + view.getClass().getSimpleName() + ", not a text field");
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        waitIdle();
    }

    /**
     * Picks an item of the top activity's options menu (the menu the activity built, so the item
     * it gets is its own, action view and all); android:home taps the toolbar's navigation button
     * (drawer icon or up arrow) when there is one.
     */
    public void menu(String idName) {
        Activity activity = requireActivity();
        int id = id(idName);
        View navigation = id == android.R.id.home ? navigationButton(activity.getWindow().getDecorView()) : null;
        if (navigation != null) {
            navigation.performClick();
        } else if (shadowOf(activity).getOptionsMenu() != null && shadowOf(activity).getOptionsMenu().findItem(id) != null) {
            shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
        } else {
            shadowOf(activity).clickMenuItem(id);
        }
        waitIdle();
    }

    /** The toolbar's navigation button (up arrow or drawer icon), if the screen has one. */
    private static View navigationButton(View v) {
        if (v instanceof Toolbar && v.isShown()) {
            Toolbar toolbar = (Toolbar) v;
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof ImageButton && toolbar.getNavigationIcon() != null
                        && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                    return child;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = navigationButton(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps row position of a list, grid or recycler view, or selects it in a spinner or page of a pager (a swipe),
     * scrolls a number picker to that row or drags a seek bar to that progress.
     */
    public void item(String idName, int position) {
        View view = view(idName);
        if (view instanceof AbsSpinner) {
            ((AbsSpinner) view).setSelection(position);
        } else if (view instanceof android.widget.AutoCompleteTextView) {
            // a row of the suggestions dropped down under the field (filtered on a worker thread)
            android.widget.AutoCompleteTextView field = (android.widget.AutoCompleteTextView) view;
            for (long end = System.currentTimeMillis() + TIMEOUT_MS; field.getAdapter() == null
                    || field.getAdapter().getCount() <= position; ) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalArgumentException(idName + " suggests " + (field.getAdapter() == null ? 0 : field.getAdapter().getCount()) + " rows");
                }
                waitIdle();
            }
            field.showDropDown();
            waitIdle();
            List<View> windows = windows();
            List<View> lists = new ArrayList<>();
            collectLists(windows.get(windows.size() - 1), lists);
            if (lists.isEmpty()) {
                throw new IllegalStateException(idName + " shows no suggestions");
            }
            AbsListView list = (AbsListView) lists.get(0);
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            if (pager.getAdapter() == null || position < 0 || position >= pager.getAdapter().getCount()) {
                throw new IllegalArgumentException(idName + " has " + (pager.getAdapter() == null ? 0 : pager.getAdapter().getCount()) + " pages");
            }
            pager.setCurrentItem(position);
        } else if (view instanceof NumberPicker) {
            // a scroll of the wheel to its row position (value min + position); the picker tells its listener
            NumberPicker picker = (NumberPicker) view;
            if (position < 0 || position > picker.getMaxValue() - picker.getMinValue()) {
                throw new IllegalArgumentException(idName + " has " + (picker.getMaxValue() - picker.getMinValue() + 1) + " rows");
            }
            try {
                Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
                set.setAccessible(true);
                set.invoke(picker, picker.getMinValue() + position, true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else if (view instanceof SeekBar) {
            // a drag of the thumb to progress position, released there
            SeekBar bar = (SeekBar) view;
            SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
            if (listener != null) {
                listener.onStartTrackingTouch(bar);
            }
            bar.setProgress(position);
            if (listener != null) {
                listener.onStopTrackingTouch(bar);
            }
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            if (position < 0 || position >= list.getCount()) {
                throw new IllegalArgumentException(idName + " has " + list.getCount() + " rows");
            }
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row == null) {
                list.setSelection(position);
                waitIdle();
                row = list.getChildAt(position - list.getFirstVisiblePosition());
            }
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (view instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) view;
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                recycler.scrollToPosition(position);
                waitIdle();
                holder = recycler.findViewHolderForAdapterPosition(position);
            }
            if (holder == null) {
                throw new IllegalArgumentException(idName + " has no row " + position);
            }
            holder.itemView.performClick();
        } else if (view instanceof ViewGroup) {
            // a strip of tappable items built in code (no ids), e.g. the dashboard's scene strip
            List<View> items = new ArrayList<>();
            for (View child : children((ViewGroup) view)) {
                tappables(child, items);
            }
            if (position < 0 || position >= items.size()) {
                throw new IllegalArgumentException(idName + " has " + items.size() + " items");
            }
            items.get(position).performClick();
        } else {
            throw new IllegalArgumentException(idName + " is a " + view.getClass().getSimpleName() + ", not a list");
        }
        waitIdle();
    }

    /** The clickable views under v (not inside one another), in layout order. */
    private static void tappables(View v, List<View> out) {
        if (v.isShown() && v.isClickable()) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (View child : children((ViewGroup) v)) {
                tappables(child, out);
            }
        }
    }

    /**
     * Scrolls a list to its last row with a fling, as a finger would; the list comes to rest
     * there (its scroll listener hears the fling and the rest).
     */
    public void scroll(String idName) {
        View view = view(idName);
        if (!(view instanceof AbsListView)) {
            throw new IllegalArgumentException(idName + " is a " + view.getClass().getSimpleName() + ", not a list");
        }
        AbsListView list = (AbsListView) view;
        try {
            Method report = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
            report.setAccessible(true);
            report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            list.setSelection(Math.max(0, list.getCount() - 1));
            waitIdle();
            report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        waitIdle();
    }

    /**
     * A finger on the top screen's map: "click" or "longclick" at a point, or "drag" of its
     * (first) marker to a point.
     */
    public void map(String gesture, double latitude, double longitude) {
        Activity activity = requireActivity();
        SupportMapFragment fragment = null;
        if (activity instanceof android.support.v4.app.FragmentActivity) {
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) activity)
                    .getSupportFragmentManager().getFragments()) {
                if (f instanceof SupportMapFragment && f.isAdded()) {
                    fragment = (SupportMapFragment) f;
                }
            }
        }
        if (fragment == null) {
            throw new IllegalStateException("No map on the screen");
        }
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        LatLng point = new LatLng(latitude, longitude);
        if (gesture.equals("click")) {
            map[0].click(point);
        } else if (gesture.equals("longclick")) {
            map[0].longClick(point);
        } else if (gesture.equals("drag")) {
            if (map[0].getMarkers().isEmpty()) {
                throw new IllegalStateException("The map has no marker");
            }
            map[0].dragMarker(map[0].getMarkers().get(0), point);
        } else {
            throw new IllegalArgumentException("Not a map gesture: " + gesture);
        }
        waitIdle();
    }

    /** Swipes a list, grid or recycler view until row position is shown (no tap). */
    public void scroll(String idName, int position) {
        View view = view(idName);
        if (view instanceof AdapterView) {
            ((AdapterView<?>) view).setSelection(position);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).scrollToPosition(position);
        } else {
            throw new IllegalArgumentException(idName + " is a " + view.getClass().getSimpleName() + ", not a list");
        }
        waitIdle();
    }

    /** Pulls a swipe-to-refresh layout down: its spinner shows and its refresh listener is told. */
    public void refresh(String idName) {
        View view = view(idName);
        if (!(view instanceof SwipeRefreshLayout)) {
            throw new IllegalArgumentException(idName + " is a " + view.getClass().getSimpleName() + ", not a pull-to-refresh layout");
        }
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view;
        layout.setRefreshing(true);
        try {
            Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            SwipeRefreshLayout.OnRefreshListener listener = (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
            if (listener != null) {
                listener.onRefresh();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        waitIdle();
    }

    /**
     * The user leaves the app with the home key and comes back to it: the top activity is paused
     * and stopped, then restarted and resumed.
     */
    public void away() {
        requireActivity();
        Entry top = top();
        if (top.resumed) {
            top.controller.pause();
            top.resumed = false;
        }
        if (!top.stopped) {
            top.controller.stop();
            top.stopped = true;
        }
        if (!top.activity().isFinishing()) {
            top.controller.restart();
            top.stopped = false;
            top.controller.resume();
            top.resumed = true;
        }
        waitIdle();
    }

    /** The screen turns: the top activity is rebuilt from its saved state, as the system does. */
    public void rotate() {
        requireActivity();
        top().controller.recreate();
        waitIdle();
    }

    /** The back key: it goes to the topmost window, a dialog or popup before the activity. */
    public void back() {
        Activity activity = requireActivity();
        List<View> windows = windows();
        View window = windows.get(windows.size() - 1);
        Dialog dialog = dialogOf(window);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (popup != null && popup.isShowing() && popup.getContentView() != null
                && popup.getContentView().getRootView() == window) {
            popup.dismiss();
        } else {
            activity.onBackPressed();
        }
        waitIdle();
    }

    /** The device has started up: the system tells the app (BOOT_COMPLETED). */
    public void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(pkg));
        waitIdle();
    }

    /** Turns the device's location (GPS and network providers) on or off; the system tells the app (PROVIDERS_CHANGED). */
    public void gps(boolean on) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        waitIdle();
    }

    /** Sets where the device is: a fix from both the GPS and the network provider. */
    public void location(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).simulateLocation(location);
        }
        waitIdle();
    }

    /**
     * Turns the device's network on (Wi-Fi) or off, and tells the app as the system would
     * (CONNECTIVITY_ACTION broadcast); while it is off the servers can't be reached.
     */
    public void network(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        try {
            Backend.network(on);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        waitIdle();
    }

    /**
     * Delivers a push message with these data keys to the app's GCM listener service, the one the
     * manifest registers for com.google.android.c2dm.intent.RECEIVE ("from" is the sender).
     */
    public void push(Map<String, String> data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg);
        Class<? extends Service> listener = null;
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
            Class<?> cls = load(info.serviceInfo.name);
            if (cls != null && GcmListenerService.class.isAssignableFrom(cls)) {
                listener = cls.asSubclass(Service.class);
                intent.setClassName(pkg, info.serviceInfo.name);
            }
        }
        if (listener == null) {
            throw new IllegalStateException("The manifest names no GcmListenerService for c2dm RECEIVE");
        }
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        ServiceController<? extends Service> controller = Robolectric.buildService(listener, intent).create();
        controller.startCommand(0, ++startId);
        waitIdle();
        controller.destroy();
    }

    /**
     * Calls a @ReactMethod as the JS side would. Callback and Promise parameters are filled in by
     * the device; args are the other parameters, in order. Returns the callbacks' and promises'
     * results and the events the native side emitted since the last call.
     */
    public List<String> js(String module, String method, String... args) {
        ReactInstanceManager manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        ReactContext context = manager.getCurrentReactContext();
        if (context == null) {
            throw new IllegalStateException("React Native is not running (open the installer screen first)");
        }
        NativeModule nativeModule = manager.getNativeModule(module);
        if (nativeModule == null) {
            throw new IllegalArgumentException("No native module " + module);
        }
        Method target = null;
        for (Method m : nativeModule.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)
                    && plainParameters(m) == args.length) {
                target = m;
            }
        }
        if (target == null) {
            throw new IllegalArgumentException("No @ReactMethod " + method + " with " + args.length + " arguments in " + module);
        }
        Class<?>[] types = target.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0, k = 0; i < types.length; i++) {
            if (types[i] == Callback.class) {
                values[i] = new RecordingCallback();
            } else if (types[i] == Promise.class) {
                values[i] = new RecordingPromise();
            } else {
                values[i] = args[k++];
            }
        }
        manager.callMethod(module, method, values);
        waitIdle();
        List<String> out = new ArrayList<>();
        for (Object value : values) {
            if (value instanceof RecordingCallback) {
                List<Object[]> calls = ((RecordingCallback) value).getInvocations();
                if (calls.isEmpty()) {
                    out.add("callback: not called");
                }
                for (Object[] call : calls) {
                    out.add("callback: " + Arrays.deepToString(call));
                }
            } else if (value instanceof RecordingPromise) {
                RecordingPromise promise = (RecordingPromise) value;
                out.add(!promise.isSettled() ? "promise: pending"
                        : promise.getError() != null ? "promise rejected: " + promise.getError()
                        : "promise resolved: " + promise.getValue());
            }
        }
        List<DeviceEventManagerModule.RCTDeviceEventEmitter.Event> emitted =
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).getEmittedEvents();
        for (int i = events; i < emitted.size(); i++) {
            out.add("event: " + emitted.get(i));
        }
        events = emitted.size();
        return out;
    }

    private static int plainParameters(Method m) {
        int n = 0;
        for (Class<?> type : m.getParameterTypes()) {
            if (type != Callback.class && type != Promise.class) {
                n++;
            }
        }
        return n;
    }

    /**
     * Lets the app run until it has nothing left to do: the main looper's clock follows real
     * time, background AsyncTasks are waited for, started activities and services are followed,
     * for at most TIMEOUT_MS.
     */
    public void waitIdle() {
        waitIdle(0);
    }

    /** Lets seconds of device time pass at once (the app's delayed work falls due), then lets the app settle. */
    public void sleep(long seconds) {
        waitIdle(seconds);
    }

    private void waitIdle(long seconds) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        runTo(main, SystemClock.uptimeMillis() + seconds * 1000);
        long start = System.nanoTime();
        long quietSince = start;
        boolean animated = false;
        while (true) {
            long now = System.nanoTime();
            long ms = Math.max(0, (now - clock) / 1000000);
            clock += ms * 1000000;
            boolean moved = runTo(main, SystemClock.uptimeMillis() + ms);
            now = System.nanoTime();
            if (moved || !main.isIdle() || !backgroundIdle() || servicesBusy()) {
                quietSince = now;
                animated &= !moved;
            } else if (now - quietSince >= QUIET_MS * 1000000) {
                if (animated) {
                    busy = false;
                    return;
                }
                animated = true;
                animate(main);
                quietSince = now - QUIET_MS * 1000000;
                continue;
            }
            if (now - start >= TIMEOUT_MS * 1000000) {
                busy = true;
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Runs the main looper's tasks due by the uptime one at a time, each at its time, and follows
     * the app after each, as a device would: an activity a finished one uncovers resumes before
     * the next task (such as a broadcast the finished one posted for it) falls due.
     */
    private boolean runTo(ShadowLooper main, long uptimeMs) {
        boolean moved = follow();
        while (!main.isIdle() || (!main.getNextScheduledTaskTime().isZero()
                && main.getNextScheduledTaskTime().toMillis() <= uptimeMs)) {
            main.runOneTask();
            moved |= follow();
        }
        if (uptimeMs > SystemClock.uptimeMillis()) {
            SystemClock.setCurrentTimeMillis(uptimeMs);
        }
        return moved;
    }

    /**
     * Runs ANIMATION_MS of frames ahead of real time, drawing the windows that want it after each
     * as the screen would (drawers and scrollers move on when drawn), so that animations and
     * short delays end. Real time catches up before the clock moves on again.
     */
    private void animate(ShadowLooper main) {
        for (long t = 0; t < ANIMATION_MS; t += FRAME_MS) {
            main.idleFor(Duration.ofMillis(FRAME_MS));
            if (stack.isEmpty()) {
                continue;
            }
            for (View window : windows()) {
                if (window.isDirty() && window.getWidth() > 0 && window.getHeight() > 0) {
                    Picture picture = new Picture();
                    window.draw(picture.beginRecording(window.getWidth(), window.getHeight()));
                    picture.endRecording();
                }
            }
        }
        clock += ANIMATION_MS * 1000000;
    }

    private static boolean backgroundIdle() {
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        if (executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        }
        return true;
    }

    /** True while a started IntentService still works on its intents (it stops itself when done). */
    private boolean servicesBusy() {
        for (ServiceController<? extends Service> controller : services.values()) {
            if (controller.get() instanceof IntentService && !shadowOf(controller.get()).isStoppedBySelf()) {
                return true;
            }
        }
        return false;
    }

    // ---- following the app ----

    /** Handles what the app asked of the system since the last look; true if anything changed. */
    private boolean follow() {
        boolean moved = false;
        ShadowApplication shadowApp = shadowOf(app);
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult s; (s = shadowApp.getNextStartedActivityForResult()) != null; ) {
            started.add(0, s);
        }
        for (ShadowActivity.IntentForResult s : started) {
            open(s.intent, activity(), s.requestCode);
            moved = true;
        }
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            startService(intent);
            moved = true;
        }
        for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> controller = services.remove(serviceName(intent));
            if (controller != null) {
                controller.destroy();
            }
            moved = true;
        }
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                services.remove(e.getKey());
                e.getValue().destroy();
                moved = true;
            }
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        if (wifiOn != null && wifiOn != wifi.isWifiEnabled()) {
            // Wi-Fi was switched (by the app or the user): the system tells every app
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                    wifi.isWifiEnabled() ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
            moved = true;
        }
        wifiOn = wifi.isWifiEnabled();
        return settle() || moved;
    }

    /** Starts the activity the intent names, as the system would; outside activities answer "cancelled". */
    private void open(Intent intent, Activity caller, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            allow(intent, caller, requestCode);
            return;
        }
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction()) && BluetoothAdapter.getDefaultAdapter() != null) {
            // the system's "turn Bluetooth on?" dialog, answered as the permission dialog is
            notes.add("(the system asked to turn Bluetooth on: " + (allowPermissions ? "Allow)" : "Deny)"));
            if (allowPermissions) {
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            }
            if (caller != null && requestCode >= 0) {
                shadowOf(caller).internalCallDispatchActivityResult(null, requestCode,
                        allowPermissions ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
            return;
        }
        Class<?> cls = null;
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && pkg.equals(info.activityInfo.packageName)) {
                cls = load(info.activityInfo.name);
            }
        } else if (pkg.equals(component.getPackageName())) {
            cls = load(component.getClassName());
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            notes.add("(the app opened " + intent + " outside itself)");
            if (caller != null && requestCode >= 0) {
                shadowOf(caller).internalCallDispatchActivityResult(null, requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            for (Entry e : stack) {
                e.activity().finish();
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int at = -1;
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).activity().getClass() == cls && !stack.get(i).activity().isFinishing()) {
                    at = i;
                }
            }
            for (int i = at + 1; at >= 0 && i < stack.size(); i++) {
                stack.get(i).activity().finish();
            }
            if (at >= 0 && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                stack.get(at).activity().finish();
            }
        }
        settle();
        Entry top = stack.isEmpty() ? null : top();
        if (top != null && top.activity().getClass() == cls && !top.activity().isFinishing()
                && (flags & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
            top.controller.newIntent(intent);
            return;
        }
        if (top != null && top.resumed) {
            top.controller.pause();
            top.resumed = false;
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
        stack.add(new Entry(controller, requestCode >= 0 ? caller : null, requestCode));
        if (top != null && !top.stopped) {
            top.controller.stop();
            top.stopped = true;
        }
    }

    /** Turns the device's Bluetooth "on" or "off", or takes its adapter away ("none": a device without Bluetooth). */
    public void bluetooth(String state) {
        ShadowBluetoothAdapter.setIsBluetoothSupported(!"none".equals(state));
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled("on".equals(state));
        }
        waitIdle();
    }

    /** Turns the device's Wi-Fi radio on or off (the system tells the app). */
    public void wifi(boolean on) {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        waitIdle();
    }

    /** The Wi-Fi networks around the device, as a scan finds them ("" is a hidden network). */
    public void ssids(String... names) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            results.add(ShadowScanResult.newInstance(names[i], String.format("02:00:00:00:00:%02x", i), "[WPA2-PSK]", -50, 2437));
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    /** From now on the user answers the system's permission dialog with Allow (true) or Deny (false). */
    public void permissions(boolean allow) {
        allowPermissions = allow;
    }

    /**
     * The user taps "Allow" (or "Deny", see permissions) on the system's permission dialog; after
     * a denial the system lets the app explain why it asks before it asks again.
     */
    private void allow(Intent intent, Activity caller, int requestCode) {
        String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (names == null) {
            names = new String[0];
        }
        if (allowPermissions) {
            shadowOf(app).grantPermissions(names);
        } else {
            shadowOf(app).denyPermissions(names);
            for (String name : names) {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(name, true);
            }
        }
        int[] results = new int[names.length];
        Arrays.fill(results, allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        if (caller != null) {
            shadowOf(caller).internalCallDispatchActivityResult(PERMISSIONS_WHO, requestCode, Activity.RESULT_OK, data);
        }
    }

    /** Drops finished activities (handing their results back) and resumes the one that comes on top. */
    private boolean settle() {
        boolean moved = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.activity().isFinishing()) {
                continue;
            }
            if (e.resumed) {
                e.controller.pause();
                e.resumed = false;
            }
            stack.remove(i);
            if (e.caller != null && entryOf(e.caller) != null) {
                ShadowActivity shadow = shadowOf(e.activity());
                shadowOf(e.caller).internalCallDispatchActivityResult(null, e.requestCode,
                        shadow.getResultCode(), shadow.getResultIntent());
            }
            if (!e.stopped) {
                e.controller.stop();
            }
            e.controller.destroy();
            moved = true;
        }
        if (!stack.isEmpty() && !top().resumed && !top().activity().isFinishing()) {
            Entry top = top();
            if (top.stopped) {
                top.controller.restart();
                top.stopped = false;
            }
            top.controller.resume();
            top.resumed = true;
            moved = true;
        }
        return moved;
    }

    private Entry entryOf(Activity activity) {
        for (Entry e : stack) {
            if (e.activity() == activity) {
                return e;
            }
        }
        return null;
    }

    private void startService(Intent intent) {
        String name = serviceName(intent);
        Class<?> cls = name == null ? null : load(name);
        if (cls == null || !Service.class.isAssignableFrom(cls)) {
            notes.add("(the app started service " + intent + " outside itself)");
            return;
        }
        ServiceController<? extends Service> controller = services.get(name);
        if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
            // it stopped itself: the system has destroyed it, and a new start creates it again
            services.remove(name);
            controller.destroy();
            controller = null;
        }
        if (controller == null) {
            controller = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private String serviceName(Intent intent) {
        if (intent.getComponent() != null) {
            return pkg.equals(intent.getComponent().getPackageName()) ? intent.getComponent().getClassName() : null;
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info != null && pkg.equals(info.serviceInfo.packageName) ? info.serviceInfo.name : null;
    }

    private Class<?> load(String name) {
        try {
            return Class.forName(name, false, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    private Activity requireActivity() {
        Activity activity = activity();
        if (activity == null) {
            throw new IllegalStateException("The app has no activity open");
        }
        return activity;
    }

    // ---- windows and views ----

    /**
     * The windows the user sees, bottom first: the top activity's, then the dialogs and popups
     * over it (and any window that belongs to no activity).
     */
    private List<View> windows() {
        Activity activity = requireActivity();
        List<View> out = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (root == activity.getWindow().peekDecorView()) {
                out.add(root);
                continue;
            }
            ViewGroup.LayoutParams params = root.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                continue;
            }
            Activity owner = owner(root.getContext());
            if (owner == null || owner == activity) {
                out.add(root);
            }
        }
        if (out.isEmpty() || out.get(0) != activity.getWindow().peekDecorView()) {
            // A dialog shown in onCreate is added before the activity's own window.
            out.remove(activity.getWindow().peekDecorView());
            out.add(0, activity.getWindow().getDecorView());
        }
        return out;
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static Dialog dialogOf(View window) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null && dialog.getWindow().peekDecorView() == window) {
                return dialog;
            }
        }
        return null;
    }

    /** The view with this id name, looked for in the topmost window first; it must be shown. */
    public View view(String idName) {
        int id = id(idName);
        List<View> windows = windows();
        View hidden = null;
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(windows.get(i), id, found);
            for (View v : found) {
                if (v.isShown()) {
                    return v;
                }
                hidden = v;
            }
        }
        throw new IllegalArgumentException(hidden != null ? idName + " is not visible" : "No " + idName + " on the screen");
    }

    private static void collectLists(View v, List<View> found) {
        if (v instanceof AbsListView) {
            found.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectLists(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (View child : children((ViewGroup) v)) {
                collect(child, id, found);
            }
        }
    }

    /** The children of a group a user can see: of a ViewPager, only the current page. */
    private static List<View> children(ViewGroup group) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (group instanceof ViewPager && !((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) {
                int left = child.getLeft() - group.getScrollX();
                if (left < 0 || left >= Math.max(1, group.getWidth())) {
                    continue;
                }
            }
            out.add(child);
        }
        return out;
    }

    private int id(String idName) {
        Resources res = app.getResources();
        int id = idName.startsWith("android:")
                ? res.getIdentifier(idName.substring("android:".length()), "id", "android")
                : res.getIdentifier(idName, "id", pkg);
        if (id == 0) {
            id = res.getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("No id named " + idName);
        }
        return id;
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            Resources res = v.getResources();
            String name = res.getResourceEntryName(v.getId());
            return "android".equals(res.getResourcePackageName(v.getId())) ? "android:" + name : name;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    // ---- what the screen shows ----

    /**
     * What the screen shows, one line a view: the top activity's views, then any dialog or popup
     * over it, a toast and the notifications posted since the last look, and the PNG written under target/screens/.
     */
    public List<String> screen() {
        List<String> out = new ArrayList<>();
        Activity activity = activity();
        if (activity == null) {
            out.add("(the app has no activity open)");
            out.addAll(notes);
            notes.clear();
            return out;
        }
        List<View> windows = windows();
        for (View window : windows) {
            Dialog dialog = dialogOf(window);
            out.add(window == windows.get(0) ? "[" + activity.getClass().getSimpleName() + "]"
                    : dialog != null ? "[dialog " + dialog.getClass().getSimpleName() + "]" : "[popup]");
            describe(window, "  ", out);
        }
        out.addAll(notes);
        notes.clear();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (int i = notifications; i < posted.size(); i++) {
            Bundle extras = posted.get(i).extras;
            out.add("notification: " + extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        notifications = posted.size();
        if (shadowOf(activity).isTaskMovedToBack()) {
            out.add("(the app moved its task to the back)");
        }
        if (busy) {
            out.add("(the app was still busy after " + TIMEOUT_MS / 1000 + " s)");
        }
        String png = png(windows, activity.getClass().getSimpleName());
        if (png != null) {
            out.add("png: " + png);
        }
        return out;
    }

    private void describe(View v, String indent, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String type = v.getClass().getSimpleName().replace("AppCompat", "");
        if ((v instanceof AdapterView && !(v instanceof AbsSpinner)) || v instanceof RecyclerView) {
            ViewGroup list = (ViewGroup) v;
            int count = v instanceof AdapterView ? ((AdapterView<?>) v).getCount()
                    : ((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount();
            out.add(indent + (id == null ? "-" : id) + " " + type + " (" + count + " rows)");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                int position = v instanceof AdapterView ? ((AdapterView<?>) v).getFirstVisiblePosition() + i
                        : ((RecyclerView) v).getChildAdapterPosition(row);
                List<String> texts = new ArrayList<>();
                rowTexts(row, texts);
                out.add(indent + "  [" + position + "] " + String.join(" | ", texts));
            }
            return;
        }
        if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
            out.add(indent + (id == null ? "-" : id) + " ViewPager (page " + ((ViewPager) v).getCurrentItem() + " of "
                    + ((ViewPager) v).getAdapter().getCount() + ")");
        }
        if (v instanceof TextView) {
            TextView text = (TextView) v;
            String line = type + " \"" + oneLine(text.getText()) + "\"";
            if (text.getText().length() == 0 && text.getHint() != null) {
                line += " hint \"" + text.getHint() + "\"";
            }
            if (v instanceof Checkable) {
                line += ((Checkable) v).isChecked() ? " [x]" : " [ ]";
            }
            if (!v.isEnabled()) {
                line += " (disabled)";
            }
            if (id != null || text.getText().length() > 0) {
                out.add(indent + (id == null ? "-" : id) + " " + line);
            }
        } else if ((id != null || v instanceof ProgressBar) && (v instanceof ImageView || v instanceof ProgressBar
                || v instanceof AbsSpinner || v instanceof Checkable || v.isClickable())) {
            String line = indent + (id == null ? "-" : id) + " " + type;
            if (v instanceof Checkable) {
                line += ((Checkable) v).isChecked() ? " [x]" : " [ ]";
            }
            if (v.getContentDescription() != null) {
                line += " \"" + v.getContentDescription() + "\"";
            }
            if (v instanceof AbsSpinner) {
                line += " selected " + ((AbsSpinner) v).getSelectedItemPosition() + " of " + ((AbsSpinner) v).getCount();
            }
            out.add(line);
        }
        if (v instanceof ViewGroup) {
            for (View child : children((ViewGroup) v)) {
                describe(child, indent, out);
            }
        }
    }

    private static void rowTexts(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(oneLine(((TextView) v).getText())
                    + (v instanceof Checkable ? ((Checkable) v).isChecked() ? " [x]" : " [ ]" : ""));
        } else if (v instanceof Checkable) {
            texts.add(((Checkable) v).isChecked() ? "[x]" : "[ ]");
        }
        if (v instanceof ViewGroup) {
            for (View child : children((ViewGroup) v)) {
                rowTexts(child, texts);
            }
        }
    }

    private static String oneLine(CharSequence text) {
        return text.toString().replace("\n", "\\n");
    }

    /** Draws the windows, dialogs centred over the activity, into target/screens/NNN-Name.png. */
    private String png(List<View> windows, String name) {
        try {
            View decor = windows.get(0);
            if (decor.getWidth() == 0 || decor.getHeight() == 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            for (View window : windows.subList(1, windows.size())) {
                canvas.save();
                canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, String.format("%03d-%s.png", ++shots, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getPath();
        } catch (Throwable t) {
            return null;
        }
    }

    /** "key=value key2=value with spaces" as a map: a value runs up to the next key=. */
    public static Map<String, String> pairs(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.trim().split("\\s+(?=[\\w.-]+=)")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("Not KEY=VALUE: " + pair);
            }
            map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }
}
