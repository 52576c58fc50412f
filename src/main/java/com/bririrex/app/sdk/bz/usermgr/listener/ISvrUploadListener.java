/*
 * Callbacks for an upload's start, size updates, finish and error, each receiving the uploaded
 * object.
 */
package com.bririrex.app.sdk.bz.usermgr.listener;

/**
 * 上传到服务器的进度回调
 */
public interface ISvrUploadListener<T> {
    void onStart(T obj);

    void onUploadSize(T obj);

    void onFinish(T obj);

    void onUpError(T obj, Exception e);
}
