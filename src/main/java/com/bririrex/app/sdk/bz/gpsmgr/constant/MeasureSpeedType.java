package com.bririrex.app.sdk.bz.gpsmgr.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kinds of speed test: 1 and 2 are distance tests (0-100 m, 0-200 m), 0 and 3 speed tests
 * (0-60 km/h, 0-100 km/h).
 */
@IntDef({MeasureSpeedType.SPEED_0_60, MeasureSpeedType.DISTANCE_100M, MeasureSpeedType.DISTANCE_200M,
        MeasureSpeedType.SPEED_0_100})
@Retention(RetentionPolicy.SOURCE)
public @interface MeasureSpeedType {
    int SPEED_0_60 = 0;
    int DISTANCE_100M = 1;
    int DISTANCE_200M = 2;
    int SPEED_0_100 = 3;
}
