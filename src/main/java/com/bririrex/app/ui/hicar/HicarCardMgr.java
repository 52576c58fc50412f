/*
 * Keeps one broadcast receiver for the car-display cards, reached through a lazily created
 * singleton. Callers set mContext, then call updateCarIntent once the car service is running, and
 * it registers the receiver on the application context. unregisterHicarBroadcastReceiver removes
 * it and clears the field, so a later call can register again. vAdasCallBack holds the page in
 * front and is dropped by onDestroy; the state-listener callbacks only log.
 */
package com.bririrex.app.ui.hicar;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.bririrex.app.sdk.bz.hicar.HicarBroadcastReceiver;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.hicar.IHicarStateListener;
import com.bririrex.app.sdk.bz.hicar.model.HicarWifiInfo;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;

/**
 * 车机卡片：监听车机卡片广播，并把 ADAS 提示交给当前页面（vAdasCallBack）
 */
public class HicarCardMgr implements IHicarStateListener {
    private static final String TAG = HicarCardMgr.class.getSimpleName();

    /**
     * Volatile so that the double-checked creation in getInstance never hands another thread a
     * half-built object.
     */
    private static volatile HicarCardMgr instance;

    /**
     * Must be set before updateCarIntent; while it is null, nothing is registered.
     */
    public Context mContext;
    public VCallBack vAdasCallBack;
    private HicarBroadcastReceiver receiver;

    private HicarCardMgr() {
    }

    public static HicarCardMgr getInstance() {
        if (instance == null) {
            synchronized (HicarCardMgr.class) {
                if (instance == null) {
                    instance = new HicarCardMgr();
                }
            }
        }
        return instance;
    }

    /**
     * 车机服务运行时注册卡片广播（只注册一次）
     */
    public void updateCarIntent() {
        // Because of the receiver != null test, repeat calls do nothing until the receiver is
        // unregistered.
        if (!HicarServiceMgr.isHicarRunning || mContext == null || receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(HicarBroadcastReceiver.ACTION_START);
        filter.addAction(HicarBroadcastReceiver.ACTION_STOP);
        filter.addAction(HicarBroadcastReceiver.ACTION_PAUSE);
        filter.addAction(HicarBroadcastReceiver.ACTION_RESUME);
        filter.addAction(HicarBroadcastReceiver.ACTION_UPDATE);
        filter.addAction(HicarBroadcastReceiver.ACTION_REMOVE);
        receiver = new HicarBroadcastReceiver();
        // The application context is used here and in unregisterHicarBroadcastReceiver, so both
        // calls name the same Context.
        Context app = mContext.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 33) {
            // the card broadcasts come from the car system, another app
            app.registerReceiver(receiver, filter, HicarBroadcastReceiver.HICAR_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter, HicarBroadcastReceiver.HICAR_PERMISSION, null);
        }
    }

    public void unregisterHicarBroadcastReceiver(Context context) {
        if (receiver == null) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            VLog.e(TAG, e);
        }
        receiver = null;
    }

    public void onDestroy() {
        vAdasCallBack = null;
    }

    @Override
    public void connected(HicarWifiInfo info) {
        VLog.i(TAG, "connected " + info);
    }

    @Override
    public void disconnected(HicarWifiInfo info) {
        VLog.i(TAG, "disconnected " + info);
    }
}
