/*
 * Carries one page of coupons in data, plus a total count.
 */
package com.bririrex.app.ui.pistore.coupon.bean;

import com.bririrex.app.sdk.common.bean.BaseListResponse;

import java.util.List;

public class CouponListResponse extends BaseListResponse {

    public List<CouponEntity> data;

    public int total;
}
