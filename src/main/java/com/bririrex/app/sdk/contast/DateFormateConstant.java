/*
 * Derives date-only and no-seconds patterns from the current full pattern, rereading VTimeFormat
 * on every call.
 */
package com.bririrex.app.sdk.contast;

import com.bririrex.app.sdk.framework.language.VTimeFormat;

/**
 * 由当前日期时间格式(VTimeFormat)派生的各种格式
 */
public class DateFormateConstant {

    /** 完整格式, 如 "yyyy-MM-dd HH:mm:ss" */
    public static String getFull() {
        return VTimeFormat.getCurrent();
    }

    /** 日期部分 */
    public static String getDate() {
        // Takes the text before the first space. A pattern with no space comes back whole.
        return getFull().split(" ")[0];
    }

    /** 不含秒 */
    public static String getLessSecond() {
        // Example: "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm". A pattern without ":ss" is
        // returned unchanged.
        return getFull().replace(":ss", "");
    }
}
