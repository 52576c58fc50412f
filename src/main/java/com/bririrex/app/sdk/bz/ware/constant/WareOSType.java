package com.bririrex.app.sdk.bz.ware.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 配置文件适用的系统：0 通用，1 Android，2 iOS
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({0, 1, 2})
public @interface WareOSType {
}
