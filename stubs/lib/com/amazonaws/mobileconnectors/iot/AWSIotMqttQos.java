// Stand-in for the AWS IoT client's com.amazonaws.mobileconnectors.iot.AWSIotMqttQos: the MQTT
// quality of service of a subscription.
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    QOS0(0);

    private final int value;

    AWSIotMqttQos(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }
}
