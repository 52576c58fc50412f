package com.bririrex.app.sdk.bz.devnet.mqttlib;

/**
 * The MQTT broker and account. The system property "mqtt.broker" (e.g. "tcp://10.0.2.2:1883")
 * replaces the broker the server names.
 */
public class MqttConfig {
    public String host;
    public int port = 1883;
    public String username = "";
    public String password = "";

    public String tcp() {
        String broker = System.getProperty("mqtt.broker");
        if (broker != null && !broker.isEmpty()) {
            return broker;
        }
        return "tcp://" + host + ":" + port;
    }
}
