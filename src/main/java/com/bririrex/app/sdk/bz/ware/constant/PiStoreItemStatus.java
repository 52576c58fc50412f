package com.bririrex.app.sdk.bz.ware.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 商品状态：0 可启用，1 已启用，2 未解锁(显示购买)
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({0, 1, 2})
public @interface PiStoreItemStatus {
}
