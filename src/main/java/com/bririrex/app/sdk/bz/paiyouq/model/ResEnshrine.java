/*
 * Records a favourited story id, with createTime set to the current millis when the object is
 * constructed.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

/**
 * 收藏记录
 */
public class ResEnshrine {
    public long fragId;
    public long createTime = System.currentTimeMillis();
}
