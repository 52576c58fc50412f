/*
 * List response whose data field carries ware wrappers, plus a coupon and the coupon totals as
 * extra top-level fields.
 */
package com.bririrex.app.ui.pistore.bean;

import com.bririrex.app.sdk.bz.ware.bean.WareWrapperBean;
import com.bririrex.app.sdk.common.bean.BaseListResponse;
import com.bririrex.app.ui.pistore.coupon.bean.CouponEntity;

import java.util.List;

/**
 * 按类型查询的商品列表，附带可领优惠券与已有优惠券汇总
 */
public class WareListResponse extends BaseListResponse {

    public List<WareWrapperBean> data;

    public CouponEntity coupon;

    public double sumAmount;

    public long minExpireTime;
}
