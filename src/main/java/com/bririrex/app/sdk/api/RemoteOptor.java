/*
 * Sends one command to a camera and returns the parsed reply. synSendCtrlCmd looks up the module's
 * IMsgHandler for the device's API type and lets it build the body and the command. It sends them
 * over the device's HTTP command transport with that type's HTTP method and parses the text
 * according to the API type. Finally it passes the reply to the handler's handleSynMsg. Send and
 * parse failures end up as error codes on the returned RspMsg instead of propagating.
 */
package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.impl.http.HttpTransport;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * 向设备同步发送命令.
 * 默认接口(类型0/3)回复为 {"errcode":N,"data":"<json字符串>"}, 其余类型回复原文放在 dataStr.
 */
public class RemoteOptor {
    private static final String TAG = "RemoteOptor";

    public static RspMsg synSendCtrlCmd(Device dev, AbsApi api, Object param) {
        DevApiTypeMgr typeMgr = DevApiTypeMgr.getInstance();
        IMsgHandler handler = typeMgr.getMsgHandler(api.module, dev.devApiType);
        RspMsg rsp;
        // A missing handler means this device type lacks the module, so the call returns at once
        // and no handler is called.
        if (handler == null) {
            rsp = new RspMsg();
            rsp.faultNo = ErrCode.CONN_DEV_NOT_SUPPORT;
            rsp.device = dev;
            return rsp;
        }
        SendMsg sendMsg = new SendMsg();
        sendMsg.device = dev;
        sendMsg.paramObj = param;
        try {
            // The body is built before the command is chosen because getSendCmdDetail may fill
            // sendMsg.sendCmdStr with a full command, which then takes the place of getRealCmd.
            String body = handler.getSendCmdDetail(api, sendMsg);
            String cmd = StringUtils.isEmpty(sendMsg.sendCmdStr) ? handler.getRealCmd(api) : sendMsg.sendCmdStr;
            if (cmd == null) {
                rsp = new RspMsg();
                rsp.faultNo = ErrCode.CONN_DEV_NOT_SUPPORT;
                rsp.device = dev;
                return rsp;
            }
            // A transport of any other class fails this cast and ends in the catch below, just
            // like a network error.
            HttpTransport transport = (HttpTransport) dev.getTransportLayer(Device.CMD_TP);
            String text = transport.sendCmd(cmd, body, typeMgr.getCmdHttpMethod(dev.devApiType));
            VLog.v(TAG, api + " " + cmd + " -> " + text);
            // Types 0 and 3 reply with the errcode/data JSON envelope; every other type keeps the
            // raw text.
            rsp = dev.devApiType == 0 || dev.devApiType == 3 ? parseJson(text) : parseText(text);
        } catch (Exception e) {
            // Every failure in the block, exceptions from getSendCmdDetail and getRealCmd
            // included, maps to COMN_NETWORK_ERR. parseJson catches its own errors, so JSON faults
            // keep their own code.
            VLog.e(TAG, "synSendCtrlCmd " + api, e);
            rsp = new RspMsg();
            rsp.faultNo = ErrCode.COMN_NETWORK_ERR;
        }
        // Set here for every path that got as far as sending, because the parse helpers and the
        // catch create fresh messages without the device.
        rsp.device = dev;
        try {
            handler.handleSynMsg(api, rsp);
        } catch (Exception e) {
            VLog.e(TAG, "handleSynMsg " + api, e);
        }
        return rsp;
    }

    private static RspMsg parseJson(String text) {
        JsonRspMsg rsp = new JsonRspMsg();
        try {
            JSONObject obj = new JSONObject(text);
            // A reply without errcode is treated as a JSON error: {"data":{}} gives
            // COMN_PHRASE_JSON_ERR.
            rsp.faultNo = obj.optInt("errcode", ErrCode.COMN_PHRASE_JSON_ERR);
            Object data = obj.opt("data");
            if (data instanceof JSONObject) {
                rsp.jsonRstData = (JSONObject) data;
                rsp.dataStr = data.toString();
            } else {
                // A data string holding {"a":1} gives dataStr {"a":1} and a jsonRstData parsed
                // from it; missing or JSON-null data gives a null dataStr and an empty
                // jsonRstData.
                rsp.dataStr = data == null || data == JSONObject.NULL ? null : data.toString();
                rsp.jsonRstData = parseObject(rsp.dataStr);
            }
        } catch (Exception e) {
            // Text that is not a JSON object still leaves a non-null, empty jsonRstData.
            rsp.faultNo = ErrCode.COMN_PHRASE_JSON_ERR;
            rsp.jsonRstData = new JSONObject();
        }
        return rsp;
    }

    private static JSONObject parseObject(String s) {
        try {
            // Only text that starts with { is parsed. Arrays, plain strings and bad JSON all give
            // an empty object, so this method never returns null.
            if (s != null && s.trim().startsWith("{")) {
                return new JSONObject(s);
            }
        } catch (Exception ignored) {
        }
        return new JSONObject();
    }

    private static RspMsg parseText(String text) {
        RspMsg rsp = new RspMsg();
        // Non-JSON replies are always marked success; judging dataStr is left to the handler.
        rsp.faultNo = ErrCode.COMN_OK;
        rsp.dataStr = text;
        return rsp;
    }
}
