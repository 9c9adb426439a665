/*
 * Keeps one process-wide AWS IoT MQTT connection to a hub. connect records the context and hub id
 * and starts a CognitoCredentialTask. When its credentials arrive, onReceivedCognitoCredential
 * replaces any earlier AWSIotMqttManager with one built from them and connects with this object as
 * the status callback. onStatusChanged turns SDK statuses into the bConnected and bConnecting
 * flags and notifies every connection listener, rebuilding the whole connection after five
 * reconnecting reports. subscribe registers a topic with the manager and stores one listener per
 * topic, which onMessageArrived looks up for each payload; before credentials arrive there is no
 * manager and subscribe returns false.
 */
package rocks.keyless.app.android.mqtt;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.AccessTokenUpdateListener;

/**
 * Singleton that manages the AWS IoT MQTT connection to a hub and dispatches
 * messages of subscribed topics to their listeners.
 */

public class MqttConnector implements AWSIotMqttClientStatusCallback, AWSIotMqttNewMessageCallback, AccessTokenUpdateListener, CognitoCredentialTask.CognitoCredentialListener {

    private static String TAG = "MqttConnector";
    private static MqttConnector ourInstance = new MqttConnector();
    private static String COGNITO_POOL_ID;
    /**
     * Counts Reconnecting statuses; connect resets it, and so does reaching five in
     * onStatusChanged.
     */
    public static int reconnectionCount = 0;

    /**
     * Represents the Cognito customer specific Endpoint
     */
    private static String CUSTOMER_SPECIFIC_ENDPOINT;

    /**
     * Represents your accounts AWS staging account ID
     */
    public static String ACCOUNT_ID_STAGING ;

    /**
     * Represents your Amazon Cognito Region Enum Example .AP_NORTHEAST_1(Asia Pacific (Tokyo)),.CN_NORTH_1(AWS China (Beijing)),
     */
    private static Regions MY_REGION ;

    /**
     * connect sets bConnecting, onStatusChanged moves both flags with each status, and disconnect
     * clears both.
     */
    private boolean bConnected = false;
    private boolean bConnecting = false;
    /**
     * Notification loops iterate a snapshot of this set, so a listener may add or remove listeners
     * inside its callback; adding the same listener twice keeps one entry.
     */
    private Set<MqttConnectionListener> connectionListeners = new CopyOnWriteArraySet<>();
    /**
     * One listener per topic: adding one for a topic already present replaces the earlier
     * listener.
     */
    private Map<String, MqttMessageListener> messageListenerMap = new ConcurrentHashMap<>();
    CognitoCachingCredentialsProvider credentialsProvider;
    AWSIotMqttManager mqttManager;
    String clientId;
    CognitoCredentialTask cognitoCredentialTask;
    private Context context;
    private String hubId;

    public static MqttConnector getInstance() {
        return ourInstance;
    }

    private MqttConnector() {
    }

    /**
     * Does nothing for a null or empty hub id. Connection listeners are told onConnecting right
     * away, before credentials exist, and any old manager stays up until the new credentials
     * replace it.
     */
    public void connect(Context context, String hubId, MqttConnectionListener listener) {
        LogCat.i(TAG, "Connecting to amazon mqtt");
        try {
            if(hubId != null && hubId.length() > 0) {
                RentlySharedPreference.restoreAwsPreference(context);
                this.context = context;
                this.hubId = hubId;
                bConnecting = true;
                bConnected = false;
                reconnectionCount = 0;
                // Cancelling the old task keeps a slower earlier fetch from reporting after this
                // one starts.
                if (this.cognitoCredentialTask != null) {
                    this.cognitoCredentialTask.cancel(false);
                    this.cognitoCredentialTask = null;
                }
                addConnectionListener(listener);
                cognitoCredentialTask = new CognitoCredentialTask(this, hubId, this);
                cognitoCredentialTask.execute();
                connecting();
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    public void disconnect(MqttConnectionListener listener) {
        try {
            LogCat.i(TAG, "Disconnecting amazon mqtt");
            bConnected = false;
            bConnecting = false;
            if (cognitoCredentialTask != null) {
                cognitoCredentialTask.cancel(false);
                cognitoCredentialTask = null;
            }
            // Errors from the SDK disconnect are ignored, so the manager reference is dropped
            // either way; no listener callback is sent from here.
            if (mqttManager != null) {
                removeConnectionListener(listener);
                try {
                    mqttManager.disconnect();
                } catch (Exception ex) {}
                mqttManager = null;
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }

    public void addConnectionListener(MqttConnectionListener listener) {
        if(listener != null) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(MqttConnectionListener listener) {
        if(listener != null) {
            connectionListeners.remove(listener);
        }
    }

    public void addMessageListener(String topic, MqttMessageListener listener) {
        if (listener != null && !Utility.isEmpty(topic)) {
            messageListenerMap.put(topic, listener);
        }
    }

    public void removeMessageListener(String topic) {
        if (!Utility.isEmpty(topic)) {
            messageListenerMap.remove(topic);
        }
    }

    public void reconnect(Context context, String hubId, MqttConnectionListener listener) {
        disconnect(listener);
        connect(context, hubId, listener);
    }

    @Override
    public void onReceivedCognitoCredential(CognitoCredential credential) {
        try {
            // disconnect clears this reference, so credentials that arrive after a disconnect are
            // ignored.
            if (cognitoCredentialTask == null) {
                return;
            }
            LogCat.i(TAG, "Creating new Mqtt connection.............");
            // A fresh random client id for every new manager.
            clientId = UUID.randomUUID().toString();
            CUSTOMER_SPECIFIC_ENDPOINT = credential.getCustomerSpecificEndpoint();
            ACCOUNT_ID_STAGING = credential.getAccountID();
            COGNITO_POOL_ID = credential.getCognitoPoolID();
            // An unknown region name makes Regions.fromName throw IllegalArgumentException; the
            // generic catch logs it and no connection is attempted.
            MY_REGION = Regions.fromName(credential.getMyRegion());
            if (mqttManager != null) {
                // hubId is copied before the old manager disconnects and written back after, so
                // any clearing of it during that call, as onStatusChanged does on ConnectionLost,
                // does not carry over.
                String currentHubId = hubId;
                try {
                    mqttManager.disconnect();
                } catch (Exception e) {}
                hubId = currentHubId;
            }
            mqttManager = new AWSIotMqttManager(clientId, CUSTOMER_SPECIFIC_ENDPOINT);
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(
                    ACCOUNT_ID_STAGING, COGNITO_POOL_ID, MY_REGION,credential);

            credentialsProvider = new CognitoCachingCredentialsProvider(
                    context, developerProvider, MY_REGION);
            // Keep-alive of 120 seconds; -1 lets the SDK retry without limit, so the count in
            // onStatusChanged is what forces a full rebuild.
            mqttManager.setKeepAlive(120);
            mqttManager.setMaxAutoReconnectAttepts(-1);
            mqttManager.connect(credentialsProvider, this);
        } catch (AmazonClientException ex) {
            LogCat.e(TAG, "Error on connection", ex);
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
    }

    @Override
    public void onCognitoCredentialError() {
        LogCat.i(TAG, "onCognitoCredentialError()...Disconnecting previous Mqtt connection.............");
        // Listeners get no callback here; the last they heard was onConnecting from connect.
        disconnect(null);
    }

    public void connectionEstablished() {
        for (MqttConnectionListener listener : connectionListeners) {
            if (listener != null) {
                listener.onConnected();
            }
        }
    }

    public void connectionFailed() {
        for (MqttConnectionListener listener : connectionListeners) {
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }

    public void connecting() {
        for (MqttConnectionListener listener : connectionListeners) {
            if (listener != null) {
                listener.onConnecting();
            }
        }
    }

    /**
     * Example: after connect, four Reconnecting statuses raise reconnectionCount to 4 and each one
     * calls connecting(); the fifth sets it to 0 and calls reconnectToExistingHub, which
     * disconnects and starts a new credential fetch.
     */
    @Override
    public void onStatusChanged(final AWSIotMqttClientStatus status,
                                final Throwable throwable) {
        LogCat.i(TAG, "Status = " + String.valueOf(status));
        if (status == AWSIotMqttClientStatus.Connecting) {
            bConnected = false;
            bConnecting = true;
            connecting();
        } else if (status == AWSIotMqttClientStatus.Connected) {
            bConnected = true;
            bConnecting = false;
            connectionEstablished();
        } else if (status == AWSIotMqttClientStatus.Reconnecting) {
            bConnected = false;
            bConnecting = true;
            if (throwable != null) {
                LogCat.e(TAG, "Connection error.", throwable);
            }
            reconnectionCount++;
            if (reconnectionCount == 5) {
                reconnectionCount = 0;
                LogCat.e(TAG, "Reconnection attempted more than 5 times... So recreating connection...");
                reconnectToExistingHub();
            } else {
                connecting();
            }
        } else if (status == AWSIotMqttClientStatus.ConnectionLost) {
            bConnected = false;
            bConnecting = false;
            // With hubId now empty, reconnectToExistingHub passes its null check but connect
            // ignores an empty id, so only a later connect with a hub id reopens the link.
            hubId = "";
            if (throwable != null) {
                LogCat.e(TAG, "Connection error.", throwable);
                throwable.printStackTrace();
            }
            connectionFailed();
        } else {
            bConnected = false;
            bConnecting = false;
            connectionFailed();
        }
    }

    /**
     * True from connect until a failure status or disconnect.
     */
    public boolean isConnectingOrConnected() {
        return bConnecting || bConnected;
    }

    public boolean isConnected() {
        LogCat.d(TAG, "Mqtt Connected " + bConnected);
        return bConnected;

    }

    public boolean isConnecting() {
        LogCat.d(TAG, "Mqtt Connecting " + bConnecting);
        return bConnecting;
    }

    /**
     * Empty after ConnectionLost.
     */
    public String getConnectedHubId() {
        return hubId;
    }

    /**
     * Synchronized with unsubscribe. Returns false when no manager exists yet. The listener is
     * stored only after the SDK call returns, so a subscribe that throws leaves none behind.
     */
    public synchronized boolean subscribe(String topic, MqttMessageListener listener) {
        boolean ret = false;
        try {
            if (mqttManager != null) {
                mqttManager.subscribeToTopic(topic, AWSIotMqttQos.QOS0, this);
                addMessageListener(topic, listener);
                ret = true;
            }
        } catch (AmazonClientException ex) {
            ret = false;
            Utility.printStackTrace(ex);
            if(ex.getMessage().equalsIgnoreCase("Client error when subscribing")) {
            }
        }

        return ret;
    }

    public synchronized boolean unsubscribe(String topic) {
        boolean ret = false;
        try {
            if (mqttManager != null) {
                // The listener is removed before the SDK call, so even if unsubscribing throws and
                // false is returned, no further messages are dispatched for this topic.
                removeMessageListener(topic);
                mqttManager.unsubscribeTopic(topic);
                ret = true;
            }
        } catch (AmazonClientException ex) {
            ret = false;
            Utility.printStackTrace(ex);
        }
        return ret;
    }

    @Override
    public void onMessageArrived(final String topic, final byte[] data) {
        // Lookup is by the exact topic string, so a message reaches a listener only when its topic
        // equals a key given to subscribe; bytes are decoded with the platform default charset.
        MqttMessageListener listener = messageListenerMap.get(topic);
        if(listener != null) {
            listener.onMessageReceived(new String(data));
        }
    }

    /**
     * Reuses the stored context and hub id and passes null listeners, so registered connection
     * listeners stay in place. Without network it only disconnects, and listeners are not told.
     */
    public void reconnectToExistingHub() {
        if(context == null) {
            LogCat.e(TAG, "reconnectToExistingHub(): context is null");
        } else if(hubId == null) {
            LogCat.e(TAG, "reconnectToExistingHub(): hubid is null");
        } else if(NetworkUtility.isNetworkAvailable(context)) {
            LogCat.e(TAG, "reconnectToExistingHub(): reconnecting....");
            disconnect(null);
            connect(context, hubId, null);
        } else {
            LogCat.e(TAG, "reconnectToExistingHub(): can not reconnect... Network is not available.");
            disconnect(null);
        }
    }
}
