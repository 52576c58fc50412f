package com.bririrex.app.sdk.bz.shopping.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 延保活动提示类型：0 不提示，-1 有待支付订单，-2 弹窗提醒，其余为活动规则
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({0, -1, -2, 1, 2, 3})
public @interface WareActivityRuleType {
}
