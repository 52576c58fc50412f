/*
 * Runs on the main looper and checks the owner at dispatch time. Each message is dropped if the
 * owner has been collected, and because dispatchMessage also carries posted runnables, those are
 * skipped too.
 */
package com.bririrex.app.sdk.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler, 只弱引用其宿主; 宿主被回收后不再分发消息. destroy只清除未处理的消息,
 * 宿主仍在时(如单例VideoOperateMgr)之后的消息照常分发
 */
public class WeakHandler<T> extends Handler {
    private WeakReference<T> ref;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        ref = new WeakReference<>(owner);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (ref.get() != null) {
            super.dispatchMessage(msg);
        }
    }

    public void destroy() {
        // A null token removes every pending callback and message.
        removeCallbacksAndMessages(null);
    }
}
