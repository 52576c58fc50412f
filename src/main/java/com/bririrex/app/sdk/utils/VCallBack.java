/*
 * Single-method callback that takes a value of type T and returns an Object.
 */
package com.bririrex.app.sdk.utils;

public interface VCallBack<T> {
    Object callBack(T obj);
}
