package com.bririrex.app.sdk.bz.ware.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 服务商品模块类型
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({1, 2, 3})
public @interface WareModuleType {
}
