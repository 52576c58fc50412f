/*
 * Converts metric lengths for display and picks the matching unit string resource. Only a
 * lengthUnit of exactly 1 selects imperial, and any other value is treated as metric.
 */
package com.bririrex.app.sdk.utils;

import com.bririrex.app.sdk.GlobalConfig;
import com.cam.ddpai_overseas.R;

/**
 * 按用户选择的长度单位(GlobalConfig.lengthUnit: 0 公制, 1 英制)换算与取单位文字
 */
public class LengthUtils {
    private static final double KM_PER_MILE = 1.609344;
    private static final double M_PER_FOOT = 0.3048;

    private static boolean imperial() {
        return GlobalConfig.lengthUnit == 1;
    }

    public static double getKmOrMile(double km) {
        // e.g. 10 km shows as about 6.21 miles.
        return imperial() ? km / KM_PER_MILE : km;
    }

    public static double getMeterOrFoot(double meter) {
        // e.g. 100 m shows as about 328.08 feet.
        return imperial() ? meter / M_PER_FOOT : meter;
    }

    public static int getKmOrMileUnit() {
        return imperial() ? R.string.unit_mile : R.string.unit_km;
    }

    public static int getKmhOrMilehUnit() {
        return imperial() ? R.string.unit_mph : R.string.unit_kmh;
    }

    public static int getMeterOrFootUnit() {
        return imperial() ? R.string.unit_foot : R.string.unit_meter;
    }
}
