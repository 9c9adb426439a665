// Stand-in for the AWS IoT client's com.amazonaws.mobileconnectors.iot.AWSIotMqttManager. The
// served client only dials *.amazonaws.com over signed TLS with Cognito credentials; this one
// hands on to Eclipse Paho and connects in plain MQTT over TCP to the endpoint it is given
// ("host:port"). The credentials provider is accepted and not used. Status goes to the status
// callback: Connecting then Connected (or ConnectionLost) from a worker thread after connect();
// on a dropped connection Reconnecting before each new attempt, up to the maximum number of
// attempts (-1: no limit), then ConnectionLost. disconnect() reports nothing: its caller clears
// its own state (MqttConnector.disconnect notifies no listener, and reconnectToExistingHub
// connects again to the hub it still holds).
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AWSIotMqttManager {

    private static final long MIN_RECONNECT_DELAY_MS = 1000;
    private static final long MAX_RECONNECT_DELAY_MS = 16000;

    private final String mqttClientId;
    private final String serverUri;
    private final Map<String, AWSIotMqttNewMessageCallback> topicCallbacks = new ConcurrentHashMap<>();
    private int keepAlive = 300;
    private int maxAutoReconnectAttempts = 10;
    private volatile MqttAsyncClient mqttClient;
    private AWSIotMqttClientStatusCallback statusCallback;
    private Thread worker;
    private volatile boolean userDisconnect;

    public AWSIotMqttManager(String mqttClientId, String endpoint) {
        if (mqttClientId == null || mqttClientId.isEmpty()) {
            throw new IllegalArgumentException("mqttClientId is null or empty");
        }
        if (endpoint == null || endpoint.isEmpty()) {
            throw new IllegalArgumentException("endpoint is null or empty");
        }
        this.mqttClientId = mqttClientId;
        this.serverUri = "tcp://" + endpoint;
    }

    /**
     * Keep-alive in seconds.
     */
    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Attempts after a dropped connection before ConnectionLost; -1 means no limit.
     */
    public void setMaxAutoReconnectAttepts(int maxAutoReconnectAttempts) {
        this.maxAutoReconnectAttempts = maxAutoReconnectAttempts;
    }

    public synchronized void connect(AWSCredentialsProvider credentialsProvider,
                                     AWSIotMqttClientStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
        userDisconnect = false;
        final MqttAsyncClient client;
        try {
            client = new MqttAsyncClient(serverUri, mqttClientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new AmazonClientException("Could not create MQTT client.", e);
        }
        mqttClient = client;
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                startWorker(() -> reconnect(client, cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                for (Map.Entry<String, AWSIotMqttNewMessageCallback> entry : topicCallbacks.entrySet()) {
                    if (MqttTopic.isMatched(entry.getKey(), topic)) {
                        entry.getValue().onMessageArrived(topic, message.getPayload());
                    }
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        startWorker(() -> {
            report(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
            try {
                client.connect(connectOptions()).waitForCompletion();
                report(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
            } catch (MqttException e) {
                report(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, e);
            }
        });
    }

    /**
     * Closes the connection; no status follows.
     */
    public boolean disconnect() {
        MqttAsyncClient client;
        Thread running;
        synchronized (this) {
            userDisconnect = true;
            client = mqttClient;
            mqttClient = null;
            running = worker;
        }
        if (running != null && running != Thread.currentThread()) {
            running.interrupt();
        }
        if (client != null) {
            try {
                client.disconnectForcibly(0, 1000, client.isConnected());
            } catch (MqttException e) {
                // Not connected: nothing to close on the wire.
            }
            try {
                client.close(true);
            } catch (MqttException e) {
                // Already closed.
            }
        }
        topicCallbacks.clear();
        return true;
    }

    /**
     * Before connect() or after disconnect() this does nothing. Messages of the topic then reach the callback with
     * their own topic.
     */
    public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        MqttAsyncClient client = mqttClient;
        if (client == null) {
            return;
        }
        try {
            topicCallbacks.put(topic, callback);
            client.subscribe(topic, qos.asInt());
        } catch (MqttException e) {
            topicCallbacks.remove(topic);
            throw new AmazonClientException("Client error when subscribing.", e);
        }
    }

    public void unsubscribeTopic(String topic) {
        MqttAsyncClient client = mqttClient;
        if (client == null) {
            return;
        }
        topicCallbacks.remove(topic);
        try {
            client.unsubscribe(topic);
        } catch (MqttException e) {
            throw new AmazonClientException("Client error while unsubscribing.", e);
        }
    }

    private MqttConnectOptions connectOptions() {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setKeepAliveInterval(keepAlive);
        return options;
    }

    private synchronized void startWorker(Runnable task) {
        if (userDisconnect) {
            return;
        }
        worker = new Thread(task, "AWSIotMqttManager-" + mqttClientId);
        worker.setDaemon(true);
        worker.start();
    }

    private void reconnect(MqttAsyncClient client, Throwable cause) {
        long delay = MIN_RECONNECT_DELAY_MS;
        for (int attempt = 0; maxAutoReconnectAttempts < 0 || attempt < maxAutoReconnectAttempts; attempt++) {
            report(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting, cause);
            // The status callback may itself have called disconnect().
            if (userDisconnect) {
                return;
            }
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                return;
            }
            delay = Math.min(delay * 2, MAX_RECONNECT_DELAY_MS);
            try {
                client.connect(connectOptions()).waitForCompletion();
                report(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
                return;
            } catch (MqttException e) {
                cause = e;
            }
        }
        report(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, cause);
    }

    /**
     * Status from the worker thread; nothing more after disconnect().
     */
    private void report(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, Throwable throwable) {
        if (!userDisconnect && statusCallback != null) {
            statusCallback.onStatusChanged(status, throwable);
        }
    }
}
