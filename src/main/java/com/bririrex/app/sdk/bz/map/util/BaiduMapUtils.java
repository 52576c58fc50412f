package com.bririrex.app.sdk.bz.map.util;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.bririrex.app.sdk.GlobalConfig;

/**
 * Starts the Baidu map library (only used when the app shows Baidu maps).
 */
public class BaiduMapUtils {
    public static void init(Context context) {
        if (GlobalConfig.IS_GOOGLE_MAP) {
            return;
        }
        SDKInitializer.setAgreePrivacy(context, true);
        SDKInitializer.initialize(context);
    }
}
