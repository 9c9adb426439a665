// Stand-in for the AWS IoT client's com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback:
// hears the messages of a subscribed topic.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttNewMessageCallback {

    void onMessageArrived(String topic, byte[] data);
}
