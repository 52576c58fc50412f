package com.bririrex.app.ui.util;

import android.app.Activity;
import android.content.Intent;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.ui.activity.LoginActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * 需要登录的操作：已登录直接执行，否则打开登录页，登录成功后再执行。
 */
public class ServerUiUtils {

    public interface OnLogonCallback {
        void onLogon(boolean logon);
    }

    private static class PendingCallback {
        final WeakReference<Activity> activity;
        final OnLogonCallback callback;

        PendingCallback(Activity activity, OnLogonCallback callback) {
            this.activity = new WeakReference<>(activity);
            this.callback = callback;
        }
    }

    private static final Map<String, PendingCallback> pendingCallbacks = new HashMap<>();

    /**
     * @return 已登录（回调已执行）时为true，需要先登录时为false
     */
    public static boolean checkLogonAndDoSomething(Activity activity, OnLogonCallback callback) {
        if (AppLib.getInstance().userMgr.isLogon()) {
            if (callback != null) {
                callback.onLogon(true);
            }
            return true;
        }
        if (activity == null) return false;
        String key = UUID.randomUUID().toString();
        synchronized (pendingCallbacks) {
            pendingCallbacks.put(key, new PendingCallback(activity, callback));
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRAS_LOGIN_CALL_BACK_KEY, key);
        activity.startActivity(intent);
        return false;
    }

    /**
     * 登录成功，执行等待中的操作
     */
    public static void onLogonDo(String key) {
        PendingCallback pending = remove(key);
        if (pending != null && pending.callback != null && pending.activity.get() != null) {
            pending.callback.onLogon(true);
        }
    }

    /**
     * 登录取消，丢弃等待中的操作
     */
    public static void onLogonCancel(String key) {
        remove(key);
    }

    /**
     * 页面销毁时移除其等待中的操作
     */
    public static void removeOnLogonCallback(Activity activity) {
        synchronized (pendingCallbacks) {
            Iterator<PendingCallback> it = pendingCallbacks.values().iterator();
            while (it.hasNext()) {
                Activity a = it.next().activity.get();
                if (a == null || a == activity) {
                    it.remove();
                }
            }
        }
    }

    private static PendingCallback remove(String key) {
        if (key == null) return null;
        synchronized (pendingCallbacks) {
            return pendingCallbacks.remove(key);
        }
    }
}
