package com.bririrex.app.ui.util;

import com.cam.ddpai_overseas.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.GlobalConfig;

/**
 * Wraps the WeChat open SDK for authorization login. Constructing an instance creates and
 * registers the API with the app id from resources, and questCode sends an authorization request
 * carrying the given request code as its state.
 */
public class WechatUtil {
    private static final String TAG = "WechatLogonUtil";
    private String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Both codes are prefixed with the app mode name; the no-argument questCode uses the logon
     * code.
     */
    public static final String REQUEST_CODE_LOGON = GlobalConfig.appMode.name() + "_weichat_logon";
    public static final String REQUEST_CODE_BIND = GlobalConfig.appMode.name() + "_weichat_bind";
    private IWXAPI api;
    public WechatUtil() {
        // Overwrites the field's initial value before the API is created, so the resource string
        // is always the id registered.
        APP_ID = VApplication.getContext().getString(R.string.vyou_wechat_app_id);
        api = WXAPIFactory.createWXAPI(VApplication.getContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public boolean isWxInstalled() {
        return api.isWXAppInstalled();
    }

    public Boolean questCode() {
        return questCode(REQUEST_CODE_LOGON);
    }

    public Boolean questCode(String requestCode) {
        // 发送授权登录请求，以获取到code
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        //请求码，用于校验该请求是否为本应用发出
        req.state = requestCode;
        // Returns whether the SDK accepted the request for sending.
        return api.sendReq(req);
    }
}
