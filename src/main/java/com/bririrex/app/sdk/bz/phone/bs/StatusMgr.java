/*
 * Reports the phone's run state: whether this app's process is in the foreground, taken from the
 * running-process list, and the battery level and charging state, taken from the sticky battery
 * broadcast. init takes the first foreground reading, and later readings come only from
 * updateRunSceneStatus calls.
 */
package com.bririrex.app.sdk.bz.phone.bs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Process;

import java.util.List;

/**
 * Phone run state: whether the app runs in the background, this process and the battery.
 */
public class StatusMgr extends AbsMgr {
    private final Context context;
    private boolean isBgRunning;

    public StatusMgr(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        updateRunSceneStatus();
    }

    @Override
    public void destroy() {
    }

    /**
     * Finds the running-process entry whose pid is this process's pid. It returns null when the
     * service, its list or a matching entry is missing.
     */
    public ActivityManager.RunningAppProcessInfo getProcessInfo() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == Process.myPid()) {
                    return info;
                }
            }
        }
        return null;
    }

    /** Re-reads whether the app is in the foreground; called when an activity starts or stops. */
    public void updateRunSceneStatus() {
        ActivityManager.RunningAppProcessInfo info = getProcessInfo();
        // A failed lookup counts as foreground. Any importance other than foreground, such as
        // cached, counts as background.
        isBgRunning = info != null
                && info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public boolean isBgRunning() {
        return isBgRunning;
    }

    public PatteryInfo getPatteryInfo() {
        PatteryInfo info = new PatteryInfo();
        // With a null receiver this only returns the last sticky battery broadcast and registers
        // nothing. If no broadcast comes back, the defaults of 100 percent and not charging stay.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Level 45 of scale 50 gives 90, and level 1 of scale 3 truncates to 33. A missing
            // level, or a scale of 0 or less, gives 100.
            info.percent = level < 0 || scale <= 0 ? 100 : level * 100 / scale;
            info.charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
        }
        return info;
    }

    public static class PatteryInfo {
        private int percent = 100;
        private boolean charging;

        public int getPercent() {
            return percent;
        }

        public boolean isCharging() {
            return charging;
        }
    }
}
