/*
 * Groups integer status codes for a ware: 1 to 3 form one set and 10 to 13 another; the values are
 * plain constants.
 */
package com.bririrex.app.sdk.bz.ware.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 商品状态
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface WareStatus {
    //已锁定
    int TYPE_HAS_LOCK = 1;
    //已充值
    int TYPE_HAS_RECHARGE = 2;
    //已失效
    int TYPE_HAS_INVALID = 3;

    //待发货
    int TYPE_WAIT_DELIVERY = 10;
    //已出货
    int TYPE_HAS_SHIP = 11;

    int TYPE_HAS_DELIVERY = 12;
    //退货
    int TYPE_RETURN_GOODS = 13;
}
