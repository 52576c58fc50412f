/*
 * Implements every ISvrUploadListener callback as an empty method, so subclasses override only the
 * events they need.
 */
package com.bririrex.app.sdk.bz.usermgr.listener;

/**
 * 只关心部分回调时使用的空实现
 */
public abstract class AbsSvrUploadListener<T> implements ISvrUploadListener<T> {
    @Override
    public void onStart(T obj) {
    }

    @Override
    public void onUploadSize(T obj) {
    }

    @Override
    public void onFinish(T obj) {
    }

    @Override
    public void onUpError(T obj, Exception e) {
    }
}
