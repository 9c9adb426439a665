// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services): the
// connection to the Play services app. Here there is nothing to connect to, so connect() always
// succeeds: it calls the registered ConnectionCallbacks.onConnected on the main looper, after
// which isConnected() is true. blockingConnect() connects at once. enableAutoManage connects in
// the activity's onStart and disconnects in its onStop.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services, where connecting can fail and reach the OnConnectionFailedListener, this
 * stub never fails: those listeners are stored but never called, and onConnectionSuspended is
 * never called either.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;
    private Runnable pendingConnect;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    public Context getContext() {
        return context;
    }

    public synchronized void connect() {
        if (connected || pendingConnect != null) {
            return;
        }
        pendingConnect = new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    if (pendingConnect != this) {
                        return;
                    }
                    pendingConnect = null;
                    connected = true;
                }
                notifyConnected();
            }
        };
        mainHandler.post(pendingConnect);
    }

    /**
     * Play services forbids blockingConnect on the main thread and throws there; this stub runs on
     * any thread, returns SUCCESS at once and posts onConnected.
     */
    public ConnectionResult blockingConnect() {
        synchronized (this) {
            if (pendingConnect != null) {
                mainHandler.removeCallbacks(pendingConnect);
                pendingConnect = null;
            }
            if (connected) {
                return new ConnectionResult(ConnectionResult.SUCCESS);
            }
            connected = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyConnected();
            }
        });
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public synchronized void disconnect() {
        if (pendingConnect != null) {
            mainHandler.removeCallbacks(pendingConnect);
            pendingConnect = null;
        }
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    private void notifyConnected() {
        for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
            callbacks.onConnected(null);
        }
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The API token is ignored here, so every client behaves the same whatever APIs are added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The clientId is ignored here, whereas Play services throws for a second auto-managed
         * client with the same id in one activity.
         */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            if (listener != null) {
                failedListeners.add(listener);
            }
            return this;
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(context, connectionCallbacks);
            if (autoManageActivity != null) {
                autoManage(client, autoManageActivity);
            }
            return client;
        }

        private static void autoManage(final GoogleApiClient client, final Activity activity) {
            final Application application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                    if (a == activity) {
                        client.connect();
                    }
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                    if (a == activity) {
                        client.disconnect();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    if (a == activity) {
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
    }
}
