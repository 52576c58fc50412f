/*
 * Ware detail response that nests the ware info and its combinations in a static Data class, with
 * the coupon fields kept at the top level.
 */
package com.bririrex.app.ui.pistore.bean;

import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.ui.pistore.coupon.bean.CouponEntity;

import java.util.List;

/**
 * 商品详情：商品信息、组合列表，以及可领优惠券与已有优惠券汇总
 */
public class WareDetailResponse {

    public Data data;

    public CouponEntity coupon;

    public double sumAmount;

    public long minExpireTime;

    public static class Data {
        public WareInfoBean wareInfo;
        public List<WareDetailInfoBean> wareDetailInfos;
    }
}
