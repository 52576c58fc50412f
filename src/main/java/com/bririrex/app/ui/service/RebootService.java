package com.bririrex.app.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.Process;

import com.bririrex.app.ui.activity.SplashActivity;

import java.io.Serializable;
import java.util.Map;

/**
 * Restarts the app from its splash screen. It runs in a process of its own: reboot hands it
 * the extras for the splash screen and ends the app's process; the service then opens the
 * splash screen in a fresh one.
 */
public class RebootService extends Service {

    /** params become extras of the splash screen (ints, strings, Serializable or Parcelable values). */
    public static void reboot(Context context, Map<String, Object> params) {
        Intent intent = new Intent(context, RebootService.class);
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                Object value = param.getValue();
                if (value instanceof Integer) {
                    intent.putExtra(param.getKey(), (int) (Integer) value);
                } else if (value instanceof String) {
                    intent.putExtra(param.getKey(), (String) value);
                } else if (value instanceof Parcelable) {
                    intent.putExtra(param.getKey(), (Parcelable) value);
                } else if (value instanceof Serializable) {
                    intent.putExtra(param.getKey(), (Serializable) value);
                }
            }
        }
        context.startService(intent);
        Process.killProcess(Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent splash = new Intent(this, SplashActivity.class);
        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            splash.putExtras(extras);
        }
        startActivity(splash);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
