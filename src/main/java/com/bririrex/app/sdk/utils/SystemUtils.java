package com.bririrex.app.sdk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;

import java.util.Locale;

public class SystemUtils {

    /** 在线程池上并行执行AsyncTask */
    @SuppressWarnings("unchecked")
    public static void asyncTaskExec(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isScreenOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && !pm.isInteractive();
    }

    public static void removeAllChilds(ViewGroup group) {
        if (group != null) {
            group.removeAllViews();
        }
    }

    /** 字节数 -> "12.3KB" / "1.2MB" / "1.02GB" */
    public static String storageSize2Kb(long size) {
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
    }
}
