package com.bririrex.app.sdk.bz.gpsmgr.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kinds of speed test: 1 and 2 are distance tests (100 m, 400 m), the others speed tests
 * (0-100 km/h, 100-0 km/h braking, 0-200 km/h).
 */
@IntDef({MeasureSpeedType.DISTANCE_100M, MeasureSpeedType.DISTANCE_400M, MeasureSpeedType.SPEED_0_100,
        MeasureSpeedType.BRAKE_100_0, MeasureSpeedType.SPEED_0_200})
@Retention(RetentionPolicy.SOURCE)
public @interface MeasureSpeedType {
    int DISTANCE_100M = 1;
    int DISTANCE_400M = 2;
    int SPEED_0_100 = 3;
    int BRAKE_100_0 = 4;
    int SPEED_0_200 = 5;
}
