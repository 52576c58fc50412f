/*
 * initSdk only writes one info log line with the package name and starts nothing. The service
 * holds no other state or behaviour.
 */
package com.bririrex.app.sdk.bz.push.service;

import android.content.Context;

import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.VLog;

/**
 * 消息推送。应用未集成第三方推送SDK，推送由VPushIntentService接收
 */
public class VPushService extends AbsService {
    private static final String TAG = "VPushService";

    public VPushService(Context context) {
        super(context);
    }

    public void initSdk(Context context) {
        VLog.i(TAG, "no push sdk linked, pushes arrive through VPushIntentService: " + context.getPackageName());
    }
}
