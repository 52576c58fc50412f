// Stand-in for the car-display link SDK (host not rebuilt): the car is described by system properties.
package com.huawei.hicarsdk.eventmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

/** Tells a callback when the car link starts or stops, from the link's broadcasts. */
public class LifeCycleMonitorManager {
    public static final String ACTION_HICAR_STARTED = "com.huawei.hicar.ACTION_HICAR_STARTED";
    public static final String ACTION_HICAR_STOPPED = "com.huawei.hicar.ACTION_HICAR_STOPPED";
    private static final LifeCycleMonitorManager INSTANCE = new LifeCycleMonitorManager();
    private BroadcastReceiver receiver;

    public interface LifeCycleMonitorCallback {
        void onHicarStart(Intent intent);

        void onHicarStop(Intent intent);
    }

    public static LifeCycleMonitorManager getInstance() {
        return INSTANCE;
    }

    /** Replaces any earlier callback; events arrive on scheduler, or the main thread when null. */
    public synchronized void registerLifeCycleListener(LifeCycleMonitorCallback callback, Context context, Handler scheduler) {
        if (receiver != null) {
            unregisterLifeCycleListener(context);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (ACTION_HICAR_STARTED.equals(intent.getAction())) {
                    callback.onHicarStart(intent);
                } else if (ACTION_HICAR_STOPPED.equals(intent.getAction())) {
                    callback.onHicarStop(intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_HICAR_STARTED);
        filter.addAction(ACTION_HICAR_STOPPED);
        context.getApplicationContext().registerReceiver(receiver, filter, null, scheduler);
    }

    /** Throws IllegalArgumentException when nothing is registered. */
    public synchronized void unregisterLifeCycleListener(Context context) {
        BroadcastReceiver r = receiver;
        receiver = null;
        if (r == null) {
            throw new IllegalArgumentException("no lifecycle listener registered");
        }
        context.getApplicationContext().unregisterReceiver(r);
    }
}
