package com.bririrex.app.ui.util;

import android.content.Context;
import android.os.DropBoxManager;

import com.bririrex.app.sdk.utils.VLog;

/**
 * 读取系统DropBox中本应用的ANR和崩溃记录写入日志（调试用）
 */
public class DropBoxCollector {
    private static final String TAG = "DropBoxCollector";
    private static final String[] TAGS = {"data_app_anr", "data_app_crash"};
    private static final int MAX_CHARS = 16 * 1024;

    public void read(Context context) {
        DropBoxManager dbm = (DropBoxManager) context.getSystemService(Context.DROPBOX_SERVICE);
        if (dbm == null) return;
        String pkg = context.getPackageName();
        long since = System.currentTimeMillis() - 24 * 3600 * 1000L;
        for (String tag : TAGS) {
            try {
                DropBoxManager.Entry entry = dbm.getNextEntry(tag, since);
                while (entry != null) {
                    String text = entry.getText(MAX_CHARS);
                    long time = entry.getTimeMillis();
                    entry.close();
                    if (text != null && text.contains(pkg)) {
                        VLog.v(TAG, tag + " " + time + "\n" + text);
                    }
                    entry = dbm.getNextEntry(tag, time);
                }
            } catch (SecurityException e) {
                VLog.v(TAG, "no permission to read dropbox: " + e.getMessage());
                return;
            }
        }
    }
}
