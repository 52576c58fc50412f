/*
 * Read-only pair of a spec code and its unlock flag. It has no setters or constructor arguments,
 * so nothing in this class assigns them.
 */
package com.bririrex.app.sdk.bz.ware.bean.unlock;

/**
 * 一个商品规格的解锁状态
 */
public class WareDetailBean {
    private String wareDetailCode;
    private boolean unlock;

    public String getWareDetailCode() {
        return wareDetailCode;
    }

    public boolean isUnlock() {
        return unlock;
    }
}
