/*
 * Response wrapper holding the claimable coupons in couponList.
 */
package com.bririrex.app.ui.pistore.coupon.bean;

import java.util.List;

/**
 * 可领取的优惠券
 */
public class AvailableCouponResponse {

    public List<CouponEntity> couponList;
}
