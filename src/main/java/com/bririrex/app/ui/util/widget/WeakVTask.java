/*
 * Base for background work tied weakly to a host. startVTask runs doBackground on this task's own
 * executor thread. It then posts the result to the main thread, where onPostResult runs only if
 * the host still exists.
 */
package com.bririrex.app.ui.util.widget;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.VLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 弱引用持有宿主的后台任务：doBackground在子线程执行，宿主仍在时onPostResult在主线程回调
 */
public abstract class WeakVTask<T, P, R> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final WeakReference<T> weakRef;
    // One thread per task at most (it ends when idle): the starts of one task run, and post, in the order they came.
    private final Executor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, getClass().getSimpleName()));

    public WeakVTask(T t) {
        this.weakRef = new WeakReference<>(t);
    }

    public void startVTask() {
        executor.execute(() -> {
            // A host collected before the job starts skips the work entirely.
            if (weakRef.get() == null) return;
            final R result;
            try {
                // The parameter is null on this path.
                result = doBackground(null);
            } catch (Exception e) {
                VLog.e("WeakVTask", e);
                // A failure is logged and no callback follows.
                return;
            }
            mainHandler.post(() -> {
                // Checked again because the host may be collected while the work ran.
                if (weakRef.get() != null) {
                    onPostResult(result);
                }
            });
        });
    }

    protected abstract R doBackground(P param);

    protected void onPostResult(R result) {
    }
}
