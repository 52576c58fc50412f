/*
 * Plain public-field body for an order request. It names the ware, its spec, the trade and
 * activity, and a count, plus a bound device in Extend that stays null unless set.
 */
package com.bririrex.app.sdk.bz.ware.bean;

/**
 * 商品下单请求
 */
public class WareOrderCreateRequest {
    public String wareCode;
    public String wareDetailCode;
    public String tradeId;
    public long activityId;
    public int wareNum;
    public Extend extend;

    /** 与订单绑定的设备 */
    public static class Extend {
        public String uuid;
        public String sn;
        public String model;
    }
}
