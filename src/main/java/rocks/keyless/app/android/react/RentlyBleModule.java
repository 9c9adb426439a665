/*
 * Native module exposed to JavaScript as "RentlyModule", carrying traffic in both directions.
 * JavaScript calls its @ReactMethod methods to report Bluetooth and connection events, which go
 * out to every ReactNativeCallback added through addListener. It also calls them to read and write
 * hub and preference data, and to close the React screen or return to login. Native code sends
 * events to JavaScript through the static sendEvent: a local broadcast that
 * LocalBroadcastReceiver, registered in initialize, re-emits through RCTDeviceEventEmitter. Wi-Fi
 * scans and Bluetooth enabling answer later, through WifiReceiver and onActivityResult, using the
 * pending wifiScanCallback and enablePromise.
 */
package rocks.keyless.app.android.react;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.mainView.Dashboard;
import rocks.keyless.app.android.mainView.LogInActivity;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.task.LogOutTask;

public class RentlyBleModule extends ReactContextBaseJavaModule implements ActivityEventListener,
        LifecycleEventListener,ReactNativeCallback{

    /**
     * Connection status codes are exported through getConstants, so JavaScript passes these same
     * ints to onConnectionStatusChanged.
     */
    public static int CONNECTED = 0;
    public static int CONNECTING = 1;
    public static int DISCONNECTED = 2;
    private static String TAG = "ReactNative";
    private static final int ENABLE_REQUEST = 539;
    /**
     * One action string is shared by sendEvent, which broadcasts it, and registerReceiver, which
     * filters on it.
     */
    private static String EVENT_ACTION = "event_action";

    private ReactContext reactContext;
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and the notification order is
     * unspecified.
     */
    private Set<ReactNativeCallback> rentlyCallback;
    /**
     * Holds a single pending enable request. A newer enableBluetooth call replaces it, and only
     * the stored promise is settled in onActivityResult.
     */
    private Promise enablePromise;
    private LocalBroadcastReceiver localBroadcastReceiver;
    private WifiReceiver wifiReceiver;
    /**
     * One-shot callback: it is cleared before being invoked, so each startWifiScan yields at most
     * one result array.
     */
    private Callback wifiScanCallback;

    class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            try{
                if (intent == null){
                    throw new Exception("Intent is null");
                }
                String action = intent.getAction();
                if (action == null){
                    throw new Exception("Action is null");
                }
                WifiManager wifiManager = (WifiManager) reactContext.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                // When Wi-Fi reaches the enabled state, for example after startWifiScan switched
                // it on, the scan is started here.
                if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN);
                    if(wifiState == WifiManager.WIFI_STATE_ENABLED){
                        wifiManager.startScan();
                    }
                } else if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
                    // Scan results that arrive with no pending callback, such as after
                    // stopWifiScan or after the callback was already used, are logged and dropped.
                    if (wifiScanCallback == null){
                        throw new Exception("scan callback is null");
                    }
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    WritableArray wifiArray = Arguments.createArray();
                    for (ScanResult result:scanResults){
                        // Networks with an empty SSID are skipped, but repeats are kept. Two
                        // access points named "Home" push "Home" twice.
                        if (!result.SSID.equals("")){
                            wifiArray.pushString(result.SSID);
                        }
                    }
                    if (wifiScanCallback != null) {
                        // The field is cleared before invoking because a React Native Callback may
                        // be invoked only once.
                        Callback callback = wifiScanCallback;
                        wifiScanCallback = null;
                        callback.invoke(wifiArray);
                    }
                }
            }catch (Exception e){
                Log.e(TAG,"WifiReceiver onReceive",e);
            }
        }
    }

    public RentlyBleModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

        // Activity-result events are needed so that onActivityResult can settle enableBluetooth's
        // promise.
        this.reactContext.addLifecycleEventListener(this);
        this.reactContext.addActivityEventListener(this);

        localBroadcastReceiver = new LocalBroadcastReceiver();
        rentlyCallback = new HashSet<>();
        wifiReceiver = new WifiReceiver();
        Log.i(TAG,"RentlyBleModule constructor");
    }

    public void addListener(ReactNativeCallback callback){
        if (rentlyCallback != null){
            rentlyCallback.add(callback);
        }
    }

    public void removeListener(ReactNativeCallback callback){
        if (rentlyCallback != null){
            rentlyCallback.remove(callback);
        }
    }

    @Override
    public void initialize () {
        super.initialize();
        Log.i(TAG,"RentlyBleModule initialize");
        // The event receiver exists only from here until onCatalystInstanceDestroy. Events sent by
        // sendEvent outside that span reach no one.
        registerReceiver();
    }

    @Override
    public void onCatalystInstanceDestroy () {
        super.onCatalystInstanceDestroy();
        unregisterReceiver();
        unregisterForWifi();
        // A scan result arriving after teardown then finds no callback and is dropped.
        wifiScanCallback = null;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constantMap = new HashMap<>();
        constantMap.put("CONNECTED", CONNECTED);
        constantMap.put("CONNECTING", CONNECTING);
        constantMap.put("DISCONNECTED", DISCONNECTED);
        // Toast durations are exported as SHORT and LONG for the duration argument of showToast.
        constantMap.put("SHORT", Toast.LENGTH_SHORT);
        constantMap.put("LONG", Toast.LENGTH_LONG);
        return constantMap;
    }

    @Override
    public String getName() {
        return "RentlyModule";
    }

    @Override
    public void onHostResume() {
        Log.i(TAG,"RentlyBleModule onHostResume");
    }

    @Override
    public void onHostPause() {
        Log.i(TAG,"RentlyBleModule onHostPause");
    }

    @Override
    public void onHostDestroy() {
        Log.i(TAG,"onHostDestroy");
    }

    private void registerReceiver(){
        try {
            if (reactContext != null){
                IntentFilter intentFilter = new IntentFilter(EVENT_ACTION);
                LocalBroadcastManager.getInstance(reactContext).registerReceiver(localBroadcastReceiver,intentFilter);
                Log.i(TAG,"LocalBroadcastReceiver registered");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void unregisterReceiver(){
        try {
            if(reactContext != null && localBroadcastReceiver != null){
                LocalBroadcastManager.getInstance(reactContext).unregisterReceiver(localBroadcastReceiver);
                Log.i(TAG,"LocalBroadcastReceiver unregistered");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void registerForWifi(){
        try {
            if (wifiReceiver != null && reactContext != null){
                IntentFilter intentFilterWifi = new IntentFilter();
                intentFilterWifi.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                intentFilterWifi.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                // Registered on the React application context, and only when startWifiScan runs,
                // not at initialize.
                reactContext.registerReceiver(wifiReceiver, new IntentFilter(intentFilterWifi));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void unregisterForWifi(){
        try {
            if (wifiReceiver != null && reactContext != null){
                // Context.unregisterReceiver throws IllegalArgumentException for a receiver that
                // is not registered, for example at teardown when no scan was ever started. The
                // catch absorbs it.
                reactContext.unregisterReceiver(wifiReceiver);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @ReactMethod
    @Override
    public void onReactError(String msg) {
        // Each reporting method passes the value from JavaScript unchanged to every registered
        // listener. With no listeners, only its own side effects remain.
        for (ReactNativeCallback callback:rentlyCallback){
            callback.onReactError(msg);
        }
    }

    @ReactMethod
    @Override
    public void onBluetoothStateChanged(String state) {
        for (ReactNativeCallback callback:rentlyCallback){
            callback.onBluetoothStateChanged(state);
        }
    }

    @ReactMethod
    @Override
    public void onRssiUpdate(String rssi) {
        for (ReactNativeCallback callback:rentlyCallback){
            callback.onRssiUpdate(rssi);
        }
        // The value is also shown as a message; an rssi of "-60" appears as "Rssi Update :-60".
        Utility.showMessage("Rssi Update :" + rssi,reactContext);
    }

    @ReactMethod
    @Override
    public void onReceiveConnectionType(String data) {
        for (ReactNativeCallback callback:rentlyCallback){
            callback.onReceiveConnectionType(data);
        }
    }

    @ReactMethod
    @Override
    public void onReceiveDeviceInfo(String data) {
        for (ReactNativeCallback callback:rentlyCallback){
            callback.onReceiveDeviceInfo(data);
        }
    }

    @ReactMethod
    @Override
    public void onConnectionStatusChanged(int type) {
        for (ReactNativeCallback callback:rentlyCallback){
            callback.onConnectionStatusChanged(type);
        }
        // The bare status number is shown, for example "0" for CONNECTED.
        Utility.showMessage(""+type,reactContext);
    }


    @ReactMethod
    public void showToast(String message, int duration) {
        Context context = getReactApplicationContext();
        Toast.makeText(context, message,duration).show();
    }

    @ReactMethod
    public void helloWorld(){
        Utility.showMessage("Hello World",reactContext);
    }

    @ReactMethod
    public void exitApp(){
        // Closes ReactMainActivity through its "finish_action" local broadcast.
        ReactMainActivity.stop(reactContext);
    }

    @ReactMethod
    public void logout(){
        new LogOutTask().execute();
    }

    @ReactMethod
    public void setHubInfo(String id,String name,String token){
        // Any stored hub is cleared and removed from Controller before the new id and name are
        // saved. The token is then stored, with empty strings for the other two arguments.
        Hub hub = Controller.getInstance().getHub();
        if (hub != null){
            hub.clearHubData(Controller.getInstance());
            Controller.getInstance().removeHub();
        }
        hub = new Hub(id,name);
        hub.saveHubDetails(Controller.getInstance());
        RentlySharedPreference.restoreAccessToken(RentlySharedPreference
                .getInstance(reactContext.getApplicationContext()),token,"","");
        Log.i(TAG,"Saved hub details "+hub);
    }

    @ReactMethod
    public void openDashboard(String id,String name,String token){
        // Records an installer login, with the current time in milliseconds as the login time and
        // a session timeout of 30. It then closes the React screen and restarts LogInActivity.
        Dashboard.loadDeviceFlag = false;
        SharedPreferences sharedPreferences = RentlySharedPreference
                .getInstance(reactContext.getApplicationContext());
        RentlySharedPreference.setInstallerLogin(sharedPreferences);
        RentlySharedPreference.setLoginTimeStamp(sharedPreferences,
                Calendar.getInstance().getTimeInMillis());
        RentlySharedPreference.setSessionTimeout(sharedPreferences,30L);

        ReactMainActivity.stop(reactContext);
        Intent intent = new Intent(reactContext.getApplicationContext(),LogInActivity.class);
        // NEW_TASK is required when starting from an application context. CLEAR_TASK removes the
        // task's existing activities first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        reactContext.getApplicationContext().startActivity(intent);
    }

    @ReactMethod
    public void startWifiScan(Callback callback){
        try {
            // The receiver is registered before the scan or enable request, so neither broadcast
            // is missed. When Wi-Fi is off, this call only asks to enable it, and WifiReceiver
            // starts the scan once the enabled state arrives.
            registerForWifi();
            this.wifiScanCallback = callback;
            WifiManager wifiManager = (WifiManager)reactContext.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if(!wifiManager.isWifiEnabled()){
                wifiManager.setWifiEnabled(true);
            }
            else {
                wifiManager.startScan();
            }
            Log.i(TAG,"Starting wifi scan");
        }catch(Exception e){
            Log.e(TAG,"startWifiScan",e);
        }
    }

    @ReactMethod
    public void stopWifiScan(){
        try {
            unregisterForWifi();
            if (wifiReceiver != null && reactContext != null){
                // Dropping the callback means any later scan result is logged and discarded.
                this.wifiScanCallback = null;
            }
            Log.i(TAG,"Stopping wifi scan");
        }catch (Exception e){
            Log.e(TAG,"stopWifiScan",e);
        }
    }

    @ReactMethod
    public void enableBluetooth(Promise promise){
        // There are three outcomes. With no adapter, the promise is rejected. If Bluetooth is
        // disabled, the system enable dialog opens and the promise waits for onActivityResult. If
        // it is already enabled, the promise resolves at once.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null) {
            promise.reject(new Exception("Bluetooth adapter is null"));
        } else if(!bluetoothAdapter.isEnabled()) {
            final Intent intentEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The system dialog can be started only from a foreground activity, so with none the
            // promise is rejected at once.
            if(getCurrentActivity() == null) {
                promise.reject(new Exception("Current activity not available"));
            } else {
                enablePromise = promise;
                getCurrentActivity().startActivityForResult(intentEnable, ENABLE_REQUEST);
            }
        } else {
            promise.resolve("Bluetooth is already enabled");
        }
    }

    @ReactMethod
    public void getHubInfo(Callback callback) {
        WritableMap map = Arguments.createMap();
        SharedPreferences sharedPreferences = RentlySharedPreference
                .getInstance(reactContext.getApplicationContext());
        // Returns the stored token, hub id and current home under the same key names that
        // setHubInfo takes as parameters.
        map.putString("token",RentlySharedPreference.getAccessToken(sharedPreferences));
        map.putString("id",RentlySharedPreference.getHubId(sharedPreferences));
        map.putString("name",RentlySharedPreference.getCurrentHome(sharedPreferences));
        callback.invoke(map);
    }

    @ReactMethod
    public void setInfoDialogStatus(boolean status) {
        SharedPreferences sharedPreferences = RentlySharedPreference
                .getInstance(reactContext.getApplicationContext());
        RentlySharedPreference.setInfoDialogFlag(sharedPreferences,status);
    }

    @ReactMethod
    public void getInfoDialogStatus(Callback callback) {
        SharedPreferences sharedPreferences = RentlySharedPreference
                .getInstance(reactContext.getApplicationContext());
        callback.invoke(RentlySharedPreference.getInfoDialogFlag(sharedPreferences));
    }

    @ReactMethod
    public void showAuthorizationHintPopup(){
        ReactMainActivity.showHintPopup(reactContext);
    }

    @ReactMethod
    public void isStaging(Callback callback){
        SharedPreferences sharedPreferences = RentlySharedPreference
                .getInstance(reactContext.getApplicationContext());
        callback.invoke(RentlySharedPreference.isStaging(sharedPreferences));
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"onActivityResult");
        // Every activity result passes through here, so other request codes are ignored. The
        // promise is cleared after settling, so a second result cannot settle it again.
        if(requestCode == ENABLE_REQUEST) {
            if (enablePromise != null){
                if(resultCode == Activity.RESULT_OK) {
                    enablePromise.resolve("Bluetooth is enabled");
                } else {
                    enablePromise.reject(new Exception("User refused to enable bluetooth"));
                }
                enablePromise = null;
            }
        }
    }

    /**
     * Sends the event with no data; JavaScript receives an empty map.
     */
    public static void sendEvent(Context context, String eventName){
        sendEvent(context, eventName, null);
    }

    /**
     * Static, so any native code with a Context can reach JavaScript. Delivery depends on this
     * module's receiver being registered at that moment.
     */
    public static void sendEvent(Context context,String eventName,String data){
        Intent customEvent = new Intent(EVENT_ACTION);
        customEvent.putExtra("event",eventName);
        // When data is null the extra is left out, so the emitted map has no "data" key.
        if (data != null) {
            customEvent.putExtra("data",data);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(customEvent);
        Log.i(TAG,"LocalBroadcast sent["+eventName+"]");
    }

    public class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG,"LocalBroadcast received");
            String data = intent.getStringExtra("data");
            String eventName = intent.getStringExtra("event");
            WritableMap event = Arguments.createMap();
            // For example, sendEvent(ctx, "scan", "ok") emits "scan" with the map {data: "ok"}.
            if (data != null) {
                event.putString("data",data);
            }
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, event);
        }
    }


}
