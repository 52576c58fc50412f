/*
 * Gives one lazily created instance. Its login call only shows a long toast saying the platform's
 * client is unavailable, and its result hook does nothing.
 */
package com.bririrex.app.ui.logonshare;

import android.content.Context;
import android.content.Intent;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.ui.util.VToast;

/**
 * 第三方登录：社交网络账号。此构建不带该平台的登录 SDK，登录入口按“客户端不可用”提示。
 */
public class VFacebookMgr {

    /**
     * Volatile so that the double-checked creation in getInstance hands out a fully built
     * instance.
     */
    private static volatile VFacebookMgr instance;

    private VFacebookMgr() {
    }

    public static VFacebookMgr getInstance() {
        if (instance == null) {
            synchronized (VFacebookMgr.class) {
                if (instance == null) {
                    instance = new VFacebookMgr();
                }
            }
        }
        return instance;
    }

    public void doLogin() {
        Context context = VApplication.getContext();
        // The platform's display name is formatted into the not-available message.
        VToast.makeLong(context.getString(R.string.share_no_platform_client, context.getString(R.string.onroad_share_facebook)));
    }

    /**
     * No login request is ever pending here, so results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
