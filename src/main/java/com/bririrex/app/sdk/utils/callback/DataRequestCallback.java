/*
 * A single method that returns one value of type T.
 */
package com.bririrex.app.sdk.utils.callback;

/**
 * 在后台线程取数据
 */
public interface DataRequestCallback<T> {
    T onDataRequest();
}
