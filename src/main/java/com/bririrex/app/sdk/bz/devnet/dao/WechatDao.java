/*
 * Asks the server, sending the session cookie, for the token that links the account to
 * notifications, and maps the reply to WechatToken.
 */
package com.bririrex.app.sdk.bz.devnet.dao;

import com.bririrex.app.sdk.bz.devnet.api.ServerApi;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.devnet.model.WechatToken;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

/**
 * The token to bind the account to the messaging service's notifications.
 */
public class WechatDao extends AbsSrvDao {
    private static final String TAG = "WechatDao";

    /** Null when the server fails. */
    public WechatToken queryBindToken() {
        try {
            HttpRequest request = HttpRequest.get(ServerApi.WECHAT_BINDED_TOKEN);
            request.header("Cookie", getCookie());
            ServerRst rst = ServerRst.makeObj(request.code(), request.body(), WechatToken.class);
            // A failed reply and a thrown exception (which is logged) both yield null, so callers
            // cannot tell the two apart.
            return rst.isSuccess() ? (WechatToken) rst.result : null;
        } catch (Exception e) {
            VLog.e(TAG, "queryBindToken", e);
            return null;
        }
    }
}
