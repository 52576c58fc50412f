/*
 * Tries in the background to get an internet-capable wifi connection and reports a result code to
 * the callback's listener. doBackground enables wifi, waits 3 s, asks NetworkMgr to restore the
 * recorded original network, then polls. doPost records the code with setUCode, raises onException
 * for any code other than 65792 and reports the current connection state.
 */
package com.bririrex.app.sdk.bz.phone.bs;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;

class InternetConnectTask extends VTask<Void, Integer>{
    final InternetConnectCallback callback;
    InternetConnectTask(InternetConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doBackground(Void v) {
        try {
            if (!callback.networkMgr.wifiHandler.openWifi(10 * 1000)) {
                return 65799;// 监控wifi控制失败
            }

            Thread.sleep(3 * 1000);
            if (callback.networkMgr.isInternetWifiConnected()) {
                return 65792;
            }
            // A true return from listener.onConnecting() stops the attempt with 65801, both here
            // and inside the polling loop.
            if (callback.listener != null && callback.listener.onConnecting()) {
                return 65801;
            }
            callback.networkMgr.restoreOriginalNetwork(true);
            int totalTime = 0;// 20秒内每300毫秒检测一次网络连接
            while (true) {
                totalTime+= 300;
                // totalTime rises by 300 before this test, so the 67th pass (20100 ms against the
                // 20000 ms limit) returns, after at most 66 connection checks and 300 ms sleeps.
                if (totalTime >= NetworkMgr.CONNECT_TIME_OUT) {
                    return 65796;
                }
                if(callback.networkMgr.isInternetWifiConnected()){
                    return 65792;
                }
                Thread.sleep(300);
                if(callback.listener != null && callback.listener.onConnecting()){
                    return 65801;
                }
            }
        } catch (Exception e) {
            VLog.e("NetworkMgr", "connect wifi exception.", e);
            return 65808;
        }
    }

    @Override
    protected void doPost(Integer errCode) {
        VLog.i("NetworkMgr",
                "[startInternetConnectTask] onConnectResult  ipv4:"+callback.networkMgr.getLocalIp(false) +" errCode: "+errCode);
        if (callback.listener == null) {
            return;
        }
        callback.listener.setUCode(errCode);
        if (65792 != errCode) {
            callback.listener.onException(errCode);
        }
        // The reported state is read again from NetworkMgr rather than taken from errCode, so a
        // non-success code can still come with isSucc true, for example when mobile data carries
        // internet.
        boolean isSucc = callback.networkMgr.isInternetConnected();
        callback.listener.onConnectResult(isSucc, isSucc && callback.networkMgr.isInternetWifiConnected());
    }
}
