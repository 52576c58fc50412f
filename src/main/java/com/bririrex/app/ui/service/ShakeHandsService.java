/*
 * While the service exists, shakeTask reposts itself on the main thread every INTERVAL
 * milliseconds, and from Android O on the service runs in the foreground with a minimal-importance
 * notification. On each tick where enable is set, one synchronous base-info request to the current
 * connected device is queued on a single background thread, which keeps the blocking call off the
 * main thread. A non-zero faultNo is only logged. The timer keeps running while asking is
 * disabled, so requests resume at the first tick after setEnable(true).
 */
package com.bririrex.app.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.VLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the Wi-Fi session with the connected camera alive while it is connected: every
 * INTERVAL it asks the camera for its base info. setEnable(false) pauses the asking, for
 * instance while the camera's password is being changed.
 */
public class ShakeHandsService extends Service {
    private static final String TAG = "ShakeHandsService";
    private static final String CHANNEL_ID = "shake_hands";
    private static final long INTERVAL = 10000;
    /**
     * The flag is static and volatile because it is set from any caller and read on the main
     * thread at each tick. It outlives any one service instance for as long as the process lives.
     */
    private static volatile boolean enable = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * There is a single thread, so requests run one at a time in order, and a slow request delays
     * later ones instead of overlapping with them.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void setEnable(boolean isEnable) {
        enable = isEnable;
    }

    private final Runnable shakeTask = new Runnable() {
        @Override
        public void run() {
            if (enable) {
                worker.execute(() -> {
                    // The device is looked up again on every tick, so a device that disconnects or
                    // changes is picked up at the next request.
                    Device device = AppLib.getInstance().devMgr.getCurConnectDev();
                    if (device != null && device.isConnected) {
                        int faultNo = RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_GetBaseInfo, null).faultNo;
                        if (faultNo != 0) {
                            VLog.v(TAG, "shake hands failed: " + faultNo);
                        }
                    }
                });
            }
            // The task is rescheduled whether or not enable is set, so the loop only stops when
            // onDestroy removes it.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels and the channel-based Notification.Builder exist only from API 26.
        // Below that level the service stays a plain background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_MIN));
            startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                    .build());
        }
        // The first request is sent one INTERVAL after creation, not immediately.
        handler.postDelayed(shakeTask, INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(shakeTask);
        // shutdownNow attempts to interrupt a request in flight and drops any that are still
        // queued.
        worker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
