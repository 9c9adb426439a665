// Stand-in for the AWS IoT broker: the MQTT server the hubs publish their reported state to and the
// app subscribes at. A Moquette broker on loopback, plain TCP, anonymous, nothing persisted.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

public class Broker {

    /** "CONNECT clientId" and "SUBSCRIBE clientId topic", as the clients sent them since the last reset. */
    static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());

    private final Server server = new Server();

    public void start(String host, int port) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("host", host);
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        properties.setProperty("netty.mqtt.message_size", "65536");
        server.startServer(new MemoryConfig(properties));
        server.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "log";
            }

            @Override
            public void onConnect(InterceptConnectMessage message) {
                LOG.add("CONNECT " + message.getClientID());
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                LOG.add("SUBSCRIBE " + message.getClientID() + " " + message.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        });
    }

    public void stop() {
        server.stopServer();
    }

    /**
     * Publishes a message at QoS 0 to every subscriber of the topic, as a hub would.
     */
    public void publish(String topic, String payload, boolean retained) {
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(retained)
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8))
                .build(), "backend");
    }
}
