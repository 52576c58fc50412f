/*
 * Immutable pair of a coupon total amount and an earliest expiry, both set once in the constructor
 * and only read after that.
 */
package com.bririrex.app.ui.pistore.coupon.bean;

/**
 * 优惠券汇总：总金额与最早到期时间（毫秒）
 */
public class CouponShowEntity {

    private double sumAmount;

    private long minExpireTime;

    public CouponShowEntity(double sumAmount, long minExpireTime) {
        this.sumAmount = sumAmount;
        this.minExpireTime = minExpireTime;
    }

    public double getSumAmount() {
        return sumAmount;
    }

    public long getMinExpireTime() {
        return minExpireTime;
    }
}
