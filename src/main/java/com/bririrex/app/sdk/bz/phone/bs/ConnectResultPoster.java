/*
 * Forwards a NetworkConnectTask's stored resultCode to its onConnectFinished when the posted
 * runnable runs.
 */
package com.bririrex.app.sdk.bz.phone.bs;

/**
 * 通过globalHandler回调连接结果
 */
class ConnectResultPoster implements Runnable {
    final NetworkConnectTask task;
    ConnectResultPoster(NetworkConnectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.onConnectFinished(task.resultCode);
    }
}
