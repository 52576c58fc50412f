package com.bririrex.app.ui.hicar;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bririrex.app.sdk.bz.hicar.HicarBgService;

/**
 * The service the car system binds to when the app runs on the car display. While it is
 * bound the car connection is on (isHicarConnectService) and the background service that
 * finds and keeps the camera's Wi-Fi runs.
 */
public class HicarConnectService extends Service {
    public static boolean isHicarConnectService;
    private final IBinder binder = new Binder();

    public static void startBgService(Context context) {
        context.startService(new Intent(context, HicarBgService.class));
    }

    public static void stopBgService(Context context) {
        context.stopService(new Intent(context, HicarBgService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        isHicarConnectService = true;
        startBgService(this);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isHicarConnectService = false;
        stopBgService(this);
        return super.onUnbind(intent);
    }
}
