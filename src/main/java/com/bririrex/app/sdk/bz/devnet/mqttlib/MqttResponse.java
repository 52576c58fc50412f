package com.bririrex.app.sdk.bz.devnet.mqttlib;

import com.bririrex.app.sdk.bz.devnet.api.MqttMail;

import org.json.JSONObject;

/**
 * The answer to a request, or a message the camera sent by itself (mail). code -188000 means
 * answered, -188001 still waiting, -188002 not sent; the camera's own result is msg.code.
 */
public class MqttResponse {
    public final MqttRequest request;
    public volatile int code;
    public String topic;
    public String payload;
    public JSONObject msg;
    public MqttMail mail;
    /** What the answer holds, parsed by MqttApiHandlerMgr. */
    public Object myData;

    public MqttResponse(MqttRequest request, int code) {
        this.request = request;
        this.code = code;
    }

    /** Answered with the camera's code 0 (MqttOptor turns a camera's refusal into its code). */
    public boolean isSuccess() {
        return code == -188000;
    }

    /** The "data" of the message as an object (empty when none). */
    public JSONObject data() {
        if (msg == null) {
            return new JSONObject();
        }
        JSONObject obj = msg.optJSONObject("data");
        if (obj == null) {
            try {
                obj = new JSONObject(msg.optString("data", "{}"));
            } catch (Exception e) {
                obj = new JSONObject();
            }
        }
        return obj;
    }
}
