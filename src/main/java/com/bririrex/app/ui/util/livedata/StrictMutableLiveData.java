/*
 * Drops a setValue whose value is the same reference as, or equals, the current one, so observers
 * are not notified.
 */
package com.bririrex.app.ui.util.livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * 值未变化时不通知观察者
 */
public class StrictMutableLiveData<T> extends MutableLiveData<T> {

    @Override
    public void setValue(T value) {
        T old = getValue();
        if (old == value || (old != null && old.equals(value))) {
            return;
        }
        super.setValue(value);
    }
}
