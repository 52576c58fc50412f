/*
 * Keeps the app's build flags and a little runtime state in statics. appMode picks the supported
 * language list and the default locale. curLocale and lengthUnit hold the user's current choice.
 * The is and isSupport queries derive each feature from appMode or IS_ABROAD_PHONE. curLocale is
 * null until init or another writer sets it, and isChinese returns false while it is null, so init
 * should run early.
 */
package com.bririrex.app.sdk;

import android.content.Context;

import java.util.Locale;

/**
 * 编译配置: 本工程为海外版(应用包名带overseas), 发行构建
 */
public class GlobalConfig {

    public enum APP_MODE {
        /**
         * Each mode lists its supported language tags as language_COUNTRY strings, and every mode
         * shown falls back to Locale.US.
         */
        DDPai(new String[]{"en_US", "zh_CN", "zh_TW", "ja_JP", "ko_KR", "de_DE", "fr_FR", "es_ES", "it_IT", "ru_RU",
                "pt_BR"}, Locale.US),
        DDPai_Car(new String[]{"en_US", "zh_CN"}, Locale.US),
        Custom_DOD(new String[]{"en_US", "zh_TW"}, Locale.US),
        Custom_roadeyes(new String[]{"en_US", "ru_RU"}, Locale.US);

        public final String[] languageList;
        public final Locale defaultLocale;
        /** 摄像头wifi名前缀(小写), "*" 表示不按前缀过滤 */
        public final String[] wifiHeads;

        APP_MODE(String[] languageList, Locale defaultLocale) {
            this.languageList = languageList;
            this.defaultLocale = defaultLocale;
            // Read once per constant when the enum loads: the property is lowercased and split on
            // commas, so "Cam,Dash" gives ["cam","dash"] and an unset property gives ["*"]; every
            // constant ends up with the same contents.
            this.wifiHeads = System.getProperty("app.wifi_heads", "*").toLowerCase().split(",");
        }
    }

    /**
     * Same parse as APP_MODE.wifiHeads, and it does not depend on appMode.
     */
    public static final String[] ALL_KNOW_WIFI_HEAD = System.getProperty("app.wifi_heads", "*").toLowerCase().split(",");

    public static APP_MODE appMode = APP_MODE.DDPai;
    public static boolean IS_ABROAD_PHONE = true;
    public static boolean IS_GOOGLE_MAP = true;
    public static boolean IS_DEV_MODE = false;
    public static boolean IS_DEBUG_MODE = false;
    public static boolean IS_BETA_VER = false;
    public static boolean IS_PRINTF_VLOG_MODE = false;

    public static Locale curLocale;
    /** 长度单位: 0 公制, 1 英制 */
    public static int lengthUnit;

    public static void init(Context context) {
        // Only fills in a missing locale, so a locale set before init is kept.
        if (curLocale == null) {
            curLocale = appMode.defaultLocale;
        }
    }

    public static int getLengthMetric() {
        return lengthUnit;
    }

    public static void setLengthMetric(int unit) {
        lengthUnit = unit;
    }

    public static boolean isChinese() {
        // Matches on the language alone, so zh_CN and zh_TW both count.
        return curLocale != null && "zh".equals(curLocale.getLanguage());
    }

    public static boolean isDdpaiCustom() {
        return appMode == APP_MODE.DDPai;
    }

    public static boolean isCarVersion() {
        return appMode == APP_MODE.DDPai_Car;
    }

    public static boolean isRoadEyesVersion() {
        return appMode == APP_MODE.Custom_roadeyes;
    }

    public static boolean isYoumeraCustom() {
        return false;
    }

    public static boolean isFanttikVersion() {
        return false;
    }

    public static boolean isVolvoVersion() {
        return false;
    }

    /**
     * This and isSupportMulticLengthUnit follow IS_ABROAD_PHONE directly.
     */
    public static boolean isDeviceListFirst() {
        return IS_ABROAD_PHONE;
    }

    public static boolean isSupportDdpaiCommunity() {
        return isDdpaiCustom();
    }

    public static boolean isSupportMulticLengthUnit() {
        return IS_ABROAD_PHONE;
    }

    public static boolean isSupportRepair() {
        return true;
    }

    public static boolean isSupportMsgPush() {
        return true;
    }

    public static boolean isSupportUpdateShowDlg() {
        return true;
    }

    public static boolean isSuportAutoResetNetwork() {
        return true;
    }

    /**
     * The inverse of IS_ABROAD_PHONE, as is isSupportInsuranceLink, so both are on only when
     * IS_ABROAD_PHONE is false.
     */
    public static boolean isSupportBankcard() {
        return !IS_ABROAD_PHONE;
    }

    public static boolean isSupportInsuranceLink() {
        return !IS_ABROAD_PHONE;
    }
}
