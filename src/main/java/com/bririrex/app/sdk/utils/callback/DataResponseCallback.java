/*
 * A single method that receives one value of type T.
 */
package com.bririrex.app.sdk.utils.callback;

/**
 * 在主线程收数据
 */
public interface DataResponseCallback<T> {
    void onDataResponse(T data);
}
