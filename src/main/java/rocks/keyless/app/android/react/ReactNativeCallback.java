/*
 * Receives the Bluetooth and connection events that RentlyBleModule forwards from JavaScript to
 * each registered listener.
 */
package rocks.keyless.app.android.react;

public interface ReactNativeCallback {
    public void onReactError(String msg);
    public void onBluetoothStateChanged(String state);
    public void onRssiUpdate(String rssi);
    public void onReceiveConnectionType(String type);
    public void onReceiveDeviceInfo(String info);
    public void onConnectionStatusChanged(int status);
}
