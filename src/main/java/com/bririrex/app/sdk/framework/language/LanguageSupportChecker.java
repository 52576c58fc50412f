/*
 * Turns features on or off by the language code of the given locale, or of the global current
 * locale when it is null.
 */
package com.bririrex.app.sdk.framework.language;

import com.bririrex.app.sdk.GlobalConfig;

import java.util.Locale;

/**
 * 只在部分语言下提供的功能; locale为null时按当前语言
 */
public class LanguageSupportChecker {

    private static String lang(Locale locale) {
        Locale l = locale != null ? locale : GlobalConfig.curLocale;
        // When both locales are null the language is the empty string, so every check below
        // returns false.
        return l == null ? "" : l.getLanguage();
    }

    private static boolean isChinese(Locale locale) {
        return "zh".equals(lang(locale));
    }

    /** 新版本功能引导页: 中英文 */
    public static boolean isSupportFunctionWizard(Locale locale) {
        return isChinese(locale) || "en".equals(lang(locale));
    }

    /** 驾驶评分 */
    public static boolean isSupportMotorScore(Locale locale) {
        return isChinese(locale);
    }

    /** 国内精确地图(坐标纠偏) */
    public static boolean isSupportPrecisionMap(Locale locale) {
        return isChinese(locale);
    }

    /** 国内第三方账号登录 */
    public static boolean isSupportThirdAuth(Locale locale) {
        return isChinese(locale);
    }

    /** 违章曝光 */
    public static boolean isSupportExposure(Locale locale) {
        return isChinese(locale);
    }
}
