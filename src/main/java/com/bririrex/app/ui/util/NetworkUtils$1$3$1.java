package com.bririrex.app.ui.util;

import com.bririrex.app.sdk.utils.VLog;

/**
 * Result handling for the login task, posted to the UI handler once it ends.
 */
class NetworkUtils$1$3$1 implements Runnable {
    final NetworkUtils$1$3 connectTask;

    NetworkUtils$1$3$1(NetworkUtils$1$3 task) {
    	connectTask = task;
    }

    @Override
    public void run() {
        NetworkUtils.isConnecting = false;
        // Result 0x2003 restarts the activation with hasPreConn true instead of reporting to
        // callBack.
        if (connectTask.connectResult == 0x2003) {
        	NetworkUtils.doNetworkActivate(connectTask.listener.context, true, connectTask.listener.device, connectTask.listener.callBack, connectTask.listener.cancelable);
        } else if (connectTask.listener.callBack != null) {
            VLog.d("NetworkUtils", "onEnd -> device.uCode = " + connectTask.listener.device.uCode + ", isCancel()" + connectTask.listener.isCancel());
            // The second argument is false only when the user cancelled the wait dialog.
            connectTask.listener.callBack.numCallBack(connectTask.listener.device.uCode, !connectTask.listener.isCancel());
        }
        // 连接result之后回调不管是否成功都隐藏dialog
        connectTask.listener.dismissDlg();
    }
}
