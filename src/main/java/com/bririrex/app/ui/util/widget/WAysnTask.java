/*
 * AsyncTask base keeping only a weak reference to its host; getT returns null once the host is
 * collected, so callers must check.
 */
package com.bririrex.app.ui.util.widget;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有页面的AsyncTask，页面通过getT()取得
 */
public abstract class WAysnTask<T> extends AsyncTask<Object, Object, Object> {
    private final WeakReference<T> weakRef;

    public WAysnTask(T t) {
        this.weakRef = new WeakReference<>(t);
    }

    public T getT() {
        return weakRef.get();
    }
}
