package com.bririrex.app.ui.util.widget;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.VLog;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有宿主的后台任务：doBackground在子线程执行，宿主仍在时onPostResult在主线程回调
 */
public abstract class WeakVTask<T, P, R> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final WeakReference<T> weakRef;

    public WeakVTask(T t) {
        this.weakRef = new WeakReference<>(t);
    }

    public void startVTask() {
        new Thread(() -> {
            if (weakRef.get() == null) return;
            final R result;
            try {
                result = doBackground(null);
            } catch (Exception e) {
                VLog.e("WeakVTask", e);
                return;
            }
            mainHandler.post(() -> {
                if (weakRef.get() != null) {
                    onPostResult(result);
                }
            });
        }, getClass().getSimpleName()).start();
    }

    protected abstract R doBackground(P param);

    protected void onPostResult(R result) {
    }
}
