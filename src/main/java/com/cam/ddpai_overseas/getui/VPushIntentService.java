/*
 * An IntentService that hands a push payload string to VPushMsgHandler on the service's worker
 * thread, one intent at a time.
 */
package com.cam.ddpai_overseas.getui;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.ui.util.VPushMsgHandler;

/**
 * 接收推送：intent中"payload"为推送的json({"extend":...})，交给VPushMsgHandler处理
 */
public class VPushIntentService extends IntentService {
    public static final String EXTRA_PAYLOAD = "payload";

    public VPushIntentService() {
        super("VPushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or one without the payload extra, does nothing. The application context
        // is used so the handler does not hold on to the service.
        String payload = intent == null ? null : intent.getStringExtra(EXTRA_PAYLOAD);
        if (payload != null) {
            VPushMsgHandler.handlerPushMessage(getApplicationContext(), payload);
        }
    }

    /**
     * A static pass-through, so callers can reach VPushMsgHandler's handleSwitchMsgShow through
     * this class.
     */
    public static void handleSwitchMsgShow(Context context, UserMsg msg, boolean isAppInit, boolean isJumpMainActivity) {
        VPushMsgHandler.handleSwitchMsgShow(context, msg, isAppInit, isJumpMainActivity);
    }
}
