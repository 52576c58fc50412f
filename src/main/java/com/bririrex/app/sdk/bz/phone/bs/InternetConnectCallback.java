/*
 * Receives the internet probe result from NetworkMgr.isNetWorkAvailable through compareTo, which
 * serves as a one-argument callback and always returns 0. When the probe succeeded it resets
 * wifiHandler.camNetid to -1 and tells the listener, if there is one, whether wifi carries
 * internet. Otherwise it creates an InternetConnectTask to try to get wifi internet back.
 */
package com.bririrex.app.sdk.bz.phone.bs;

import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.utils.VLog;

class InternetConnectCallback implements Comparable<Boolean> {
    final NetworkConnectListener listener;
    final NetworkMgr networkMgr;
    InternetConnectCallback(NetworkMgr networkMgr, NetworkConnectListener listener) {
        this.networkMgr = networkMgr;
        this.listener = listener;
    }

    @Override
    public int compareTo(Boolean isNetWorkAvailable) {
        VLog.i("NetworkMgr",
                "[startInternetConnectTask] isNetWorkAvailable  ipv4:"+networkMgr.getLocalIp(false)+" available: " + isNetWorkAvailable);
        if (isNetWorkAvailable) {
            networkMgr.wifiHandler.camNetid = -1;
            if (listener != null) {
                listener.onConnectResult(isNetWorkAvailable, isNetWorkAvailable && networkMgr.isInternetWifiConnected());
            }
            return 0;
        }
        // 尝试wifi连接网络
        new InternetConnectTask(this);
        return 0;
    }
}
