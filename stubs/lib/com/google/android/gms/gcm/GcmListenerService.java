// Stand-in for com.google.android.gms.gcm.GcmListenerService (Google Cloud Messaging): a Service
// that, when started with a push intent, hands the intent's extras to onMessageReceived(from,
// data): "from" is the sender extra, data the other extras. There is no GCM connection; the
// device stand-in starts the service with the push. It stops itself after each message.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Bundle data = new Bundle(intent.getExtras());
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
