/*
 * Receives each payload for its subscribed topic, decoded to a string by MqttConnector.
 */
package rocks.keyless.app.android.mqtt;

public interface MqttMessageListener {
    void onMessageReceived(String message);
}
