/*
 * Pairs a result object with a fault number; the one-argument constructor passes faultNo 0,
 * meaning success.
 */
package com.bririrex.app.sdk.bz.usermgr;

/**
 * 服务器请求结果包装：faultNo为0表示成功，obj为结果
 */
public class SvrRstWrapper<T> {
    public T obj;
    public int faultNo;

    public SvrRstWrapper(T obj) {
        this(obj, 0);
    }

    public SvrRstWrapper(T obj, int faultNo) {
        this.obj = obj;
        this.faultNo = faultNo;
    }
}
