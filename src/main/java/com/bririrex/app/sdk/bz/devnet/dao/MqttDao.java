package com.bririrex.app.sdk.bz.devnet.dao;

import com.bririrex.app.sdk.bz.devnet.api.ServerApi;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.devnet.mqttlib.MqttConfig;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * The MQTT broker and account for this user, from the server.
 */
public class MqttDao extends AbsSrvDao {
    private static final String TAG = "MqttDao";

    /** Null when the server does not answer and no broker is set. */
    public MqttConfig getConfig() {
        try {
            HttpRequest request = HttpRequest.get(ServerApi.MQTT_TMP_ACCOUNT);
            request.header("Cookie", getCookie());
            ServerRst<JSONObject> rst = ServerRst.makeJson(request.code(), request.body());
            if (!rst.isSuccess()) {
                return localBroker();
            }
            JSONObject info = rst.result;
            MqttConfig config = new MqttConfig();
            config.host = info.optString("host");
            config.port = info.optInt("port", config.port);
            config.username = info.optString("username");
            config.password = info.optString("password");
            return config;
        } catch (Exception e) {
            VLog.e(TAG, "getConfig", e);
            return localBroker();
        }
    }

    /** The broker set by the "mqtt.broker" property, when the server gives none. */
    private static MqttConfig localBroker() {
        return System.getProperty("mqtt.broker") == null ? null : new MqttConfig();
    }
}
