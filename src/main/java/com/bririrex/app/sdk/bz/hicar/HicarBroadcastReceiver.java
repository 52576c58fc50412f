/*
 * Broadcast receiver that defines the action names and permission string for car card events, and
 * logs each broadcast it gets. onReceive checks the action against ACTION_START.
 */
package com.bririrex.app.sdk.bz.hicar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririrex.app.sdk.utils.VLog;

/**
 * 监听广播
 */
public class HicarBroadcastReceiver extends BroadcastReceiver {
    /**
     * Intent filters must match these action strings exactly: started, stopped, and card pause,
     * resume, update and remove.
     */
    public static final String ACTION_START = "com.huawei.hicar.ACTION_HICAR_STARTED";
    public static final String ACTION_STOP = "com.huawei.hicar.ACTION_HICAR_STOPPED";
    public static final String ACTION_PAUSE = "com.huawei.hicar.ACTION_CARD_PAUSE";
    public static final String ACTION_RESUME = "com.huawei.hicar.ACTION_CARD_RESUME";
    public static final String ACTION_UPDATE = "com.huawei.hicar.ACTION_CARD_UPDATE";
    public static final String ACTION_REMOVE = "com.huawei.hicar.ACTION_CARD_REMOVE";
    public static final String HICAR_PERMISSION = "com.huawei.hicar.HICAR_PERMISSION";
    private static final String TAG = HicarBroadcastReceiver.class.getSimpleName();

    public HicarBroadcastReceiver() {
        VLog.v(TAG, "HicarBroadcastReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        VLog.i(TAG, "onReceive(), Do thing!" + ACTION_START);
        intent.getAction().equals(ACTION_START);
    }

}
