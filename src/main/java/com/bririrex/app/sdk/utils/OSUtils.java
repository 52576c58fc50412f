package com.bririrex.app.sdk.utils;

import java.lang.reflect.Method;

/**
 * 手机系统(厂商定制版)的识别
 */
public class OSUtils {

    private static String prop(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** 定制系统版本号, 如 "EmotionUI_11.0.0" */
    private static String emuiVersion() {
        return prop("ro.build.version.emui");
    }

    public static boolean isEMUI() {
        return !StringUtils.isEmpty(emuiVersion());
    }

    /** 定制系统主版本号不低于version */
    public static boolean isEMUIHigherThan(int version) {
        String v = emuiVersion().replaceAll("^[^0-9]*", "");
        if (v.isEmpty()) {
            return false;
        }
        try {
            return Integer.parseInt(v.split("\\.")[0]) >= version;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 是否有WLAN+(自动切换移动网络)功能 */
    public static boolean isSupportWLANPlus() {
        return isEMUI();
    }
}
