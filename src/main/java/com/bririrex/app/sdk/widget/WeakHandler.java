package com.bririrex.app.sdk.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler, 只弱引用其宿主; 宿主被回收或destroy后不再分发消息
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
        removeCallbacksAndMessages(null);
        ref.clear();
    }
}
