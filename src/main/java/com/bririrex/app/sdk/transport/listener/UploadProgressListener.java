/*
 * Callbacks for an upload's start, progress, completion with the server reply, and error.
 */
package com.bririrex.app.sdk.transport.listener;

public interface UploadProgressListener {
    void onStart(long fileSize);

    /** 累计已上传的字节数 */
    void onUploadSize(long uploadSize);

    /** result: 服务端的回复 */
    void onFinish(String result);

    void onUpError(Exception e);

    boolean isInterrupt();
}
