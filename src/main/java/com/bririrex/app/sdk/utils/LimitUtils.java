/*
 * Records each granted scan time in a shared queue. Each call drops entries older than the window
 * and then grants or refuses before the caller scans.
 */
package com.bririrex.app.sdk.utils;

import android.app.Activity;
import android.os.Build;

import com.bririrex.app.sdk.utils.callback.ResultCallback;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 系统对wifi扫描的限流(Android 9起前台应用2分钟内最多4次): 超限时不扫描
 */
public class LimitUtils {
    private static final int MAX_SCANS = 4;
    private static final long WINDOW_MS = 2 * 60 * 1000;
    private static final Deque<Long> scanTimes = new ArrayDeque<>();

    /** 允许时回调onSuccess(本窗口内第几次), 超限时onFailure(还需等待的秒数) */
    public static void executeWiFiScanEvent(Activity activity, ResultCallback<Integer, Integer> callback) {
        long now = System.currentTimeMillis();
        synchronized (scanTimes) {
            // An entry exactly two minutes old is still counted; only older ones are dropped.
            while (!scanTimes.isEmpty() && now - scanTimes.peekFirst() > WINDOW_MS) {
                scanTimes.pollFirst();
            }
            // Below Android 9 scans are always granted, but still recorded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && scanTimes.size() >= MAX_SCANS) {
                // The wait is counted from the oldest kept scan, e.g. a scan 30 s ago gives 90.
                // onFailure runs while holding the lock.
                callback.onFailure((int) ((WINDOW_MS - (now - scanTimes.peekFirst())) / 1000));
                return;
            }
            scanTimes.addLast(now);
        }
        callback.onSuccess(scanTimes.size());
    }
}
