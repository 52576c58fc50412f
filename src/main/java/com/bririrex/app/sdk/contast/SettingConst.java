/*
 * Key strings for device settings, plus the integer codes some settings take. Nothing here reads
 * or writes the keys, so each string must match exactly wherever the setting is stored or
 * exchanged, whatever the constant is called. Status, BrightnessLevel and AdasSensitiveStatus give
 * the value codes.
 */
package com.bririrex.app.sdk.contast;

public class SettingConst {
    public final static String RECORD_RESOLUTION = "record_resolution";
    public final static String DELAY_POWEROFF_TIME = "delay_poweroff_time";
    public final static String EVENT_BEFORE_TIME = "event_before_time";
    public final static String EVENT_AFTER_TIME = "event_after_time";
    public final static String VERTICAL_MIRROR = "vertical_mirror";
    public final static String HORIZONTAL_MIRROR = "horizontal_mirror";
    public final static String SCAM_VERTICAL_MIRROR = "scam_vertical_mirror";
    public final static String SCAM_HORIZONTAL_MIRROR = "scam_horizontal_mirror";
    public final static String PARKING_MODE_SWITCH = "parking_mode_switch";
    public final static String DISPLAY_MODE = "display_mode";
    public final static String FORMAT_PERIODICALLY = "format_periodically";
    public final static String OSD_SWITCH = "osd_switch";
    public final static String SUPPORT_NEW_PARKING = "support_new_parking";
    public final static String PARKING_STATUS = "parking_status";
    public final static String GSENSOR_MODE = "gsensor_mode";
    public final static String GSENSOR_MODE_PARKING_100LEVEL = "gsensor_mode_parking_100level";
    public final static String GSENSOR_MODE_100LEVEL = "gsensor_mode_100level";
    /**
     * The key is auto_flip_switch rather than a form of the constant's name, so any code that
     * matches on the raw string must use that value.
     */
    public final static String ROTATE_BY_GRAVITY = "auto_flip_switch";
    public final static String POWER_GUARD_VALUE = "power_guard_value";
    public final static String PARKING_POWER_MGR = "parking_power_mgr";
    public final static String FORMAT_PERIODICALLY_OPT = "format_periodically_opt";
    public final static String BLUE_TOOTH_BUTTON_STATE = "btbutton_state";
    public final static String SCREEN_BRIGHTNESS_LEVEL = "screen_brightness_level";
    /**
     * Unlike the snake_case keys around it, this key is camelCase and must be matched with that
     * exact case.
     */
    public final static String AUTO_STATIC_SHUTDOWN = "autoStaticShutdown";
    public static final String START_SOUND_SWITCH = "start_sound_switch";
    public static final String PARKING_DURATION_OPT = "parking_duratin_opt";
    public static final String PARKING_OPT = "parking_opt";
    public static final String BUTTON_MATCH = "button_match";
    public static final String AI_ALGORITHM_SWITCH = "ai_algorithm_switch";
    public static final String AI_ALGORITHM_SENSITIVITY = "ai_algorithm_sensitivity";

    /**
     * 档位设置状态
     */
    public static class Status {
        //已开启
        public final static int ON = 1;

        //已关闭
        public final static int OFF = 2;

        //不支持
        public final static int UN_SUPPORT = 0;
    }

    /**
     * 亮度等级
     */
    public static class BrightnessLevel {
        /**
         * HIGH is 0 and LOW is 2, so a larger code means dimmer; AUTO is 3 and is not a step on
         * that scale.
         */
        public final static int HIGH = 0;
        public final static int MID = 1;
        public final static int LOW = 2;
        public final static int AUTO = 3;
    }

    /**
     * Unsupported is -1 here but 0 in Status, and 0 here means HIGH, so values from Status and
     * from this class cannot be read with the same checks.
     */
    public static class AdasSensitiveStatus {
        public final static int UN_SUPPORT = -1;
        public final static int HIGH = 0;
        public final static int LOW = 1;
        public final static int CLOSE = 2;
    }

}
