// Stand-in for the AWS IoT client's com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback:
// hears the connection status. The status enum is nested, as the app names it through this
// interface.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttClientStatusCallback {

    enum AWSIotMqttClientStatus {
        Connecting,
        Connected,
        ConnectionLost,
        Reconnecting
    }

    void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable);
}
