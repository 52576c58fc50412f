package com.bririrex.app.ui.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * 隐私相关：进程判断
 */
public class PrivacyProxyUtil {
    private static Context appContext;

    /**
     * 在Application.attachBaseContext中调用，记录context供后续判断使用
     */
    public static void initHookPrivacyMethod(Context base) {
        appContext = base;
    }

    public static boolean isMainProcess(Context context) {
        Context c = context != null ? context : appContext;
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return c.getPackageName().equals(info.processName);
            }
        }
        return true;
    }
}
