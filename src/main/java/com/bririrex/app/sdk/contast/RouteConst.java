/*
 * Key strings for on-road options, grouped under OnRoad: speed-measurement offset and id, the
 * keep-quality flag and the SR switch.
 */
package com.bririrex.app.sdk.contast;

public class RouteConst {

    public static class OnRoad {
        public static final String MEASURE_SPEED_OFFSET = "measure_speed_offset"; // 测速偏移位置
        public static final String MEASURE_SPEED_ID = "measure_speed_id"; // 测速ID
        public static final String IS_KEEP_QUALITY = "is_keep_quality"; // 是否保持画质
        public static final String SR_SWITCH_ENABLE = "sr_switch_enable"; // SR功能开关
    }
}
