/*
 * Turns a server error reply into its error_code, and on a session-out or session-failed code ends
 * the login held by AppLib's AccountService when the reply belongs to the current session.
 */
package com.bririrex.app.sdk.bz.usermgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * 服务器错误应答处理：取出error_code，当前会话过期时置为未登录
 */
public class ServerUtils {
    private static final String TAG = "ServerUtils";

    /**
     * A body that is not valid JSON is logged and gives SErrCode.UNKNOWN_ERR, with no session
     * check.
     */
    public static int handleErrRsp(String rbody) {
        try {
            return handleErrRsp(new JSONObject(rbody));
        } catch (Exception e) {
            VLog.e(TAG, "handleErrRsp:" + rbody);
            return SErrCode.UNKNOWN_ERR;
        }
    }

    public static int handleErrRsp(JSONObject rsp) {
        // A missing or non-numeric error_code also counts as SErrCode.UNKNOWN_ERR.
        int code = rsp.optInt("error_code", SErrCode.UNKNOWN_ERR);
        if (code == SErrCode.SESSION_OUT_ERR || code == SErrCode.ACCOUNT_SESSION_FAILED) {
            AccountService userMgr = AppLib.getInstance().userMgr;
            // 只有带着当前会话的请求的应答让它失效，没带会话或带着旧会话的不算(不知道请求带了什么时照样失效)
            String sent = HttpRequest.SENT_COOKIE.get();
            // && binds tighter than ||, so with userMgr present a null sent cookie always passes
            // and an empty one never does.
            if (userMgr != null && (sent == null || !sent.isEmpty() && sent.equals(userMgr.cookie))) {
                userMgr.onSessionOut();
            }
        }
        return code;
    }
}
