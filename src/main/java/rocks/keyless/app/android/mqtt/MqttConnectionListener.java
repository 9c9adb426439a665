/*
 * Callbacks MqttConnector sends to every registered listener as connection state changes.
 */
package rocks.keyless.app.android.mqtt;

public interface MqttConnectionListener {
    void onConnected();
    void onDisconnected();
    void onConnecting();
}
