/*
 * Callbacks a download reports through: start with total size, progress, then finish, stop or
 * error.
 */
package com.bririrex.app.sdk.transport.listener;

import com.bririrex.app.sdk.transport.exception.TransportException;

public interface DownloadProgressListener {
    void onStart(long fileSize);

    /** 累计已下载的字节数 */
    void onDownloadSize(long downSize);

    void onFinish(String savePath);

    void onStopped(String savePath);

    void onDownError(TransportException e);

    /** 返回true时下载中止 */
    boolean isInterrupt();
}
