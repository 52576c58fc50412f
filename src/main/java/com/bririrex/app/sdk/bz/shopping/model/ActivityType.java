package com.bririrex.app.sdk.bz.shopping.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 商品活动类型：1 折扣，2 满减
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({1, 2})
public @interface ActivityType {
}
