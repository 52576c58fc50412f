/*
 * TimerTask base that holds its target weakly and passes it to onTick on each run.
 */
package com.bririrex.app.ui.util.widget;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * 弱引用持有目标的定时任务，目标被回收后自动取消
 */
public abstract class WeakTimerTask<T> extends TimerTask {
    private final WeakReference<T> weakRef;

    public WeakTimerTask(T t) {
        this.weakRef = new WeakReference<>(t);
    }

    /** 目标, 已被回收时为null */
    public T get() {
        return weakRef.get();
    }

    @Override
    public void run() {
        // The target is held strongly for this run; once it is collected, the task cancels itself
        // so the Timer stops scheduling it.
        T t = weakRef.get();
        if (t == null) {
            cancel();
            return;
        }
        onTick(t);
    }

    protected abstract void onTick(T t);
}
