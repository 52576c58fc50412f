/*
 * Base class for server API objects, giving them a shared Jackson mapper, the session cookie, the
 * current user and the server-corrected time from the app's account service. postJson sends a JSON
 * POST carrying that cookie and turns the reply into a ServerRst, throwing a network exception on
 * any failure instead of returning null.
 */
package com.bririrex.app.sdk.bz.usermgr.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * 服务器接口dao基类：提供json解析器、会话cookie、当前用户与服务器时间
 */
public abstract class AbsSrvDao {
    protected ObjectMapper omapper = JsonUtils.getObjectMapper();

    protected String getCookie() {
        AccountService userMgr = AppLib.getInstance().userMgr;
        // Sends an empty cookie rather than null when the account service or its cookie is not
        // ready yet.
        return userMgr == null || userMgr.cookie == null ? "" : userMgr.cookie;
    }

    protected User getUser() {
        // Unlike getCookie, this and getServerTime reach into the account service directly and
        // assume it exists.
        return AppLib.getInstance().userMgr.getUser();
    }

    protected long getServerTime() {
        return AppLib.getInstance().userMgr.getServerTime();
    }

    /** 以json提交并按{error_code,error_info}解析；连接失败时抛出CommNetworkException */
    protected ServerRst<JSONObject> postJson(String url, JSONObject body) throws CommNetworkException {
        try {
            HttpRequest request = HttpRequest.post(url);
            request.contentType("application/json");
            request.header("Cookie", getCookie());
            request.send(body.toString());
            int code = request.code();
            String rbody = request.body();
            // Logs the request body and the raw reply at verbose level.
            VLog.v(getClass().getSimpleName(), String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, body, code, rbody));
            // Unlike the account service's own post, this does not update the server time offset.
            return ServerRst.makeJson(code, rbody);
        } catch (Exception e) {
            // Any failure, including a malformed reply, is wrapped with the URL so callers can
            // tell which request failed.
            throw new CommNetworkException("url:" + url, e);
        }
    }
}
