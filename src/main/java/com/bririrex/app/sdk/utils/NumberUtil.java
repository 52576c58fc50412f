package com.bririrex.app.sdk.utils;

public class NumberUtil {
    /** 解析失败时为0 */
    public static double str2Double(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int str2Integer(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
