/*
 * Listener for a background camera Wi-Fi reconnect whose single isCancel flag means both cancelled
 * and finished. It is set by cancelTask, by a connection that already exists, and by any result.
 */
package com.bririrex.app.sdk.bz.phone.model;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.utils.VLog;

/**
 * Background reconnection to the camera Wi-Fi; a task without a device counts as cancelled.
 */
public class BgConnApCameraTask extends NetworkConnectListener {
    private static final String TAG = "BgConnApCameraTask";
    private final Device device;
    private volatile boolean isCancel;

    public BgConnApCameraTask(Device device) {
        this.device = device;
        isCancel = device == null;
    }

    public void cancelTask() {
        isCancel = true;
    }

    public boolean isTaskCancel() {
        return isCancel;
    }

    @Override
    public boolean onPreConn(boolean isConnected, boolean isWifiConnected) {
        if (isConnected) {
            isCancel = true;
        }
        // Ends the request before it starts when the phone is already connected or the task was
        // cancelled, including a task created without a device.
        return isConnected || isCancel;
    }

    @Override
    public boolean onConnecting() {
        // Lets a cancelTask call from another thread stop the attempt; volatile makes that write
        // visible here.
        return isCancel;
    }

    @Override
    public void onException(int errorCode) {
        VLog.e(TAG, "reconnect " + device.ssid + " error " + errorCode);
    }

    @Override
    public void onConnectResult(boolean isConnected, boolean isSwitch) {
        VLog.i(TAG, "reconnect " + device.ssid + " result " + isConnected);
        isCancel = true;
    }
}
