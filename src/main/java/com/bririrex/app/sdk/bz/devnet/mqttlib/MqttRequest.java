/*
 * Builds one command message for a camera over MQTT. The constructor picks the topic and a msgid,
 * and getPayload turns the request into the text that is published. The msg object is written as a
 * JSON string inside an outer object, so the camera reads the JSON twice.
 */
package com.bririrex.app.sdk.bz.devnet.mqttlib;

import com.bririrex.app.sdk.bz.devnet.api.MqttCmd;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A command to a camera: published to the camera's topic (its uuid) as
 * {"msg":"{\"msgid\",\"action\",\"from\",\"data\"}"}; the answer carries the same msgid.
 */
public class MqttRequest {
    /**
     * Starts at the clock time when the class loads and grows by one per request, so ids from
     * separate runs are unlikely to repeat.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());
    public final String topic;
    public final MqttCmd cmd;
    public final String msgid;
    private final String from;
    private final Object data;

    public MqttRequest(String from, String target, MqttCmd cmd, Object data) {
        this.from = from;
        // A command that has a broadcast topic is published there, and target is ignored.
        this.topic = cmd.broadcastTopic != null ? cmd.broadcastTopic : target;
        this.cmd = cmd;
        this.data = data;
        // Example: from "c1" and a counter of 1700000000001 give "c1_1700000000001".
        this.msgid = from + "_" + SEQ.incrementAndGet();
    }

    public String getPayload() {
        try {
            JSONObject msg = new JSONObject();
            msg.put("msgid", msgid);
            msg.put("action", cmd.action);
            msg.put("from", from);
            if (data instanceof Map) {
                msg.put("data", new JSONObject((Map<?, ?>) data));
            } else if (data != null) {
                msg.put("data", data);
            }
            // Any JSON error gives "{}" instead of throwing.
            return new JSONObject().put("msg", msg.toString()).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
