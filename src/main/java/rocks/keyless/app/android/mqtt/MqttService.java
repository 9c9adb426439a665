/*
 * Runs a started Android service that keeps an MQTT link to one hub. Static start, stop and
 * restart send intents that differ only in their action string. onStartCommand handles STOP at
 * once on the thread that delivers it: it disconnects, shuts down the worker thread and calls
 * stopSelf. Any other action is posted to a background HandlerThread, where START reads the saved
 * hub id and calls connect. connect then picks connect, reconnect or nothing, based on the shared
 * MqttConnector's state and the requested hub id.
 */
package rocks.keyless.app.android.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.Utility.WakeLocker;
import rocks.keyless.app.android.mainView.Controller;

public class MqttService extends Service implements MqttConnectionListener {

    /**
     * Both actions reach the service through startService, so these strings are the only thing
     * onStartCommand uses to tell a start request from a stop request.
     */
    private static String START_ACTION = "rocks.keyless.app.android.mqtt.MqttService.Start";
    private static String STOP_ACTION = "rocks.keyless.app.android.mqtt.MqttService.Stop";
    private MqttConnector mqttConnector;
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    private HandlerThread handlerThread;
    private String TAG = "MqttService";


    public MqttService() {
    }

    /**
     * The sleep runs on a new thread, so the caller returns at once; the stop and start intents
     * are sent about 3000 ms apart.
     */
    public static void restart(final Context context) {
        new Thread() {
            @Override
            public void run() {
                MqttService.stop(context);
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    Utility.printStackTrace(e);
                }
                MqttService.start(context);
            }
        }.start();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MqttService.class);
        intent.setAction(START_ACTION);
        context.startService(intent);
        // startService only queues the intent, so this release runs before the service has handled
        // the start.
        WakeLocker.releaseIfAquired();
    }

    /**
     * Uses startService rather than stopService so the request goes through onStartCommand, which
     * disconnects before calling stopSelf.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, MqttService.class);
        intent.setAction(STOP_ACTION);
        context.startService(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        LogCat.e("ServiCallback", "onCreate()");
        super.onCreate();
        mqttConnector = MqttConnector.getInstance();
        // The Handler is built on this thread's Looper, so connection work runs at background
        // priority off the main thread.
        handlerThread = new HandlerThread("MqttThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = handlerThread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onDestroy() {
        LogCat.e("ServiCallback", "onCreate()");
        super.onDestroy();
        // handlerThread may already be null here, because the STOP branch clears it before
        // stopSelf.
        if (mqttConnector != null && mqttConnector.isConnectingOrConnected()) {
            mqttConnector.disconnect(this);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogCat.e("ServiCallback", "onStartCommand()");
        // A sticky restart by the system can deliver a null intent; it is ignored.
        if (intent != null) {
            try {
                String action = intent.getAction();
                if (action != null) {
                    LogCat.e("ServiCallback", action);
                    // mServiceHandler is null after a STOP has been handled, so every later action
                    // to this instance is dropped.
                    if (mServiceHandler != null) {
                        if (action.equals(STOP_ACTION)) {
                            MqttConnector.getInstance().disconnect(this);
                            // Clearing both fields after quit makes later intents skip all work
                            // until a fresh onCreate builds new ones.
                            handlerThread.quit();
                            handlerThread = null;
                            mServiceHandler = null;
                            stopSelf();
                        } else {
                            Message msg = mServiceHandler.obtainMessage();
                            msg.arg1 = startId;
                            Bundle bundle = new Bundle();
                            bundle.putString("action", action);
                            msg.setData(bundle);
                            mServiceHandler.sendMessage(msg);
                        }
                    }
                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent case above.
        return START_STICKY;
    }

    @Override
    public void onConnecting() {
        LogCat.i(TAG, "onConnecting...");
    }

    @Override
    public void onConnected() {
        LogCat.i(TAG, "onConnected...");
    }

    @Override
    public void onDisconnected() {
        LogCat.i(TAG, "onDisconnected...");
    }

    /**
     * Without network it only logs and does not retry. If the link is up to a different hub
     * (compared case-insensitively), it reconnects; if it is the same hub, it calls onConnected,
     * which only logs. If a connection is in progress, it always reconnects with the new id;
     * otherwise it connects. The service is passed both as the Context and as the listener.
     */
    public void connect(String id) {
        try {
            if (NetworkUtility.isNetworkAvailable(this)) {
                if (mqttConnector.isConnected()) {
                    // A null id gives false here, because equalsIgnoreCase(null) is false, so the
                    // connector reconnects with a null id.
                    if (!mqttConnector.getConnectedHubId().equalsIgnoreCase(id)) {
                        LogCat.i(TAG, "Reconnecting hub...");
                        mqttConnector.reconnect(this, id, this);
                    } else {
                        LogCat.i(TAG, "Hub is already connected...");
                        onConnected();
                    }
                } else if (mqttConnector.isConnecting()) {
                    LogCat.i(TAG, "Hub is already connecting or is connected...");
                    mqttConnector.reconnect(this, id, this);
                } else {
                    LogCat.i(TAG, "Connecting hub...");
                    mqttConnector.connect(this, id, this);
                }
            } else {
                LogCat.e(TAG, "Network is not available... Can not connect to mqtt");
            }
        } catch (Exception e) {
            LogCat.e(TAG, "Problem in connect()", e);
        }
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle data = msg.getData();
                String action = data.getString("action");
                // Only START_ACTION does anything; other actions are dropped, and a missing action
                // throws an exception that the catch below logs.
                if (action.equals(START_ACTION)) {
                    // The hub id comes from the "id" preference and defaults to null when it is
                    // not set.
                    String hubId = RentlySharedPreference.getInstance(Controller.getInstance()).getString("id", null);
                    connect(hubId);
                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
    }
}
