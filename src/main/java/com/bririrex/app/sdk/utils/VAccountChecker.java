/*
 * Checks account strings (phone numbers by digit count, emails through StringUtils) and formats
 * the fixed country code.
 */
package com.bririrex.app.sdk.utils;

import java.util.regex.Pattern;

/**
 * 账号格式检查. 手机号默认国家码86, 显示为 "+86-号码"
 */
public class VAccountChecker {
    private static final String COUNTRY_CODE = "86";

    public static String getCodeStr(boolean withPlus) {
        return withPlus ? "+" + COUNTRY_CODE : COUNTRY_CODE;
    }

    public static boolean checkIsPhoneNumber(String s) {
        // Trims the input, then allows an optional leading plus and 6 to 15 digits, so a dashed
        // form such as "+86-138..." is rejected.
        return s != null && Pattern.matches("^\\+?[0-9]{6,15}$", s.trim());
    }

    public static boolean isEmail(String s) {
        return StringUtils.simpleCheckEmail(s);
    }

    /** "+86-13812345678" -> "13812345678" */
    public static String getPhoneNoPlus(String s) {
        if (s != null && s.startsWith("+") && s.contains("-")) {
            // Input without both a plus and a dash, such as "86-13812345678", comes back
            // unchanged.
            return s.substring(s.indexOf('-') + 1);
        }
        return s;
    }
}
