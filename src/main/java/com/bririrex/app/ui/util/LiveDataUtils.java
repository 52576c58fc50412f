package com.bririrex.app.ui.util;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

public class LiveDataUtils {

    /**
     * 用当前值重新通知观察者
     */
    public static <T> void refreshSelf(MutableLiveData<T> liveData) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(liveData.getValue());
        } else {
            liveData.postValue(liveData.getValue());
        }
    }
}
