/*
 * Retry runnable posted after the first post fails; it likewise passes resultCode to
 * onConnectFinished.
 */
package com.bririrex.app.sdk.bz.phone.bs;

class ConnectResultRetryPoster implements Runnable {
    final NetworkConnectTask task;
    ConnectResultRetryPoster(NetworkConnectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.onConnectFinished(task.resultCode);
    }
}
