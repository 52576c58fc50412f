/*
 * Adapter with empty callbacks and no interruption, so subclasses override only the events they
 * need.
 */
package com.bririrex.app.sdk.transport.listener;

import com.bririrex.app.sdk.transport.exception.TransportException;

public abstract class AbsDownloadProgressListener implements DownloadProgressListener {
    /** 调用方附带的对象(如正在下载的升级信息) */
    public Object objTag;

    @Override
    public void onStart(long fileSize) {
    }

    @Override
    public void onDownloadSize(long downSize) {
    }

    @Override
    public void onFinish(String savePath) {
    }

    @Override
    public void onStopped(String savePath) {
    }

    @Override
    public void onDownError(TransportException e) {
    }

    /**
     * Returning false means the download is never stopped through this check unless a subclass
     * overrides it.
     */
    @Override
    public boolean isInterrupt() {
        return false;
    }
}
