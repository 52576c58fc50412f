package com.bririrex.app.sdk.bz.usermgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * 服务器错误应答处理：取出error_code，会话过期时置为未登录
 */
public class ServerUtils {
    private static final String TAG = "ServerUtils";

    public static int handleErrRsp(String rbody) {
        try {
            return handleErrRsp(new JSONObject(rbody));
        } catch (Exception e) {
            VLog.e(TAG, "handleErrRsp:" + rbody);
            return SErrCode.UNKNOWN_ERR;
        }
    }

    public static int handleErrRsp(JSONObject rsp) {
        int code = rsp.optInt("error_code", SErrCode.UNKNOWN_ERR);
        if (code == SErrCode.SESSION_OUT_ERR || code == SErrCode.ACCOUNT_SESSION_FAILED) {
            AccountService userMgr = AppLib.getInstance().userMgr;
            if (userMgr != null) {
                userMgr.onSessionOut();
            }
        }
        return code;
    }
}
