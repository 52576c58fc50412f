/*
 * Static gateway for camera commands. init must run first, because every other method uses the
 * service and dao it stores. sendCmd builds the request and connects only when needed. It then
 * waits on the service for the answer, turns a camera's non-zero code into the response code, and
 * on success hands the response to the handler for the command's model.
 */
package com.bririrex.app.sdk.bz.devnet.service;

import com.bririrex.app.sdk.bz.devnet.api.MqttCmd;
import com.bririrex.app.sdk.bz.devnet.dao.MqttDao;
import com.bririrex.app.sdk.bz.devnet.handler.MqttApiHandlerMgr;
import com.bririrex.app.sdk.bz.devnet.mqttlib.MqttConfig;
import com.bririrex.app.sdk.bz.devnet.mqttlib.MqttRequest;
import com.bririrex.app.sdk.bz.devnet.mqttlib.MqttResponse;
import com.bririrex.app.sdk.bz.devnet.mqttlib.MqttService;
import com.bririrex.app.sdk.utils.VLog;

/**
 * Sends the 4G cameras' commands over MQTT; connects first with the account from the server.
 */
public class MqttOptor {
    private static final String TAG = "MqttOptor";
    private static MqttService service;
    private static MqttDao dao;

    public static void init(MqttService mqttService, MqttDao mqttDao) {
        service = mqttService;
        dao = mqttDao;
    }

    /**
     * Synchronized so that concurrent senders start the service once. Returns false when no config
     * is stored or when start fails; a start exception is only logged.
     */
    private static synchronized boolean connect() {
        if (service.isRunning()) {
            return true;
        }
        MqttConfig config = dao.getConfig();
        if (config == null) {
            return false;
        }
        try {
            service.start(config);
        } catch (Exception e) {
            VLog.e(TAG, "mqtt start", e);
        }
        return service.isRunning();
    }

    public static MqttResponse sendCmd(String target, MqttCmd cmd) {
        return sendCmd(target, cmd, null);
    }

    public static MqttResponse sendCmd(String target, MqttCmd cmd, Object data) {
        // The request is built before connecting, so a not-sent response still carries it.
        MqttRequest request = new MqttRequest(service.getClientId(), target, cmd, data);
        if (!connect()) {
            return new MqttResponse(request, -188002);
        }
        MqttResponse response = service.sendCmd(request);
        // The wait ends on any answer; an answer with the camera's non-zero code is a failure.
        if (response.isSuccess() && response.msg != null && response.msg.optInt("code", 0) != 0) {
            // Example: an answer whose msg code is 3 gets response code 3, so isSuccess turns
            // false and no handler runs.
            response.code = response.msg.optInt("code");
        }
        if (response.isSuccess()) {
            MqttApiHandlerMgr.getHandler(cmd.model).handleResult(cmd, response);
        }
        return response;
    }
}
