/*
 * Forwards each message's what and obj on the main looper to the current activity, only if that
 * activity implements UiMsgId; otherwise the message is dropped.
 */
package com.bririrex.app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bririrex.app.VApplication;

/**
 * 应用级界面消息：在主线程把消息转给当前页面
 */
public class UiMsgHandler extends Handler {
    private final Context context;

    public UiMsgHandler(Context context) {
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        Object cur = VApplication.getApplication().curActivity;
        if (cur instanceof UiMsgId) {
            ((UiMsgId) cur).onMsg(msg.what, msg.obj);
        }
    }
}
