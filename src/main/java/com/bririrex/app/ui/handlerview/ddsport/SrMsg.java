package com.bririrex.app.ui.handlerview.ddsport;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The driving events found in a recording's data: speeding up and down, turns, lane shifts
 * and U-turns.
 */
@IntDef({SrMsg.SPEED_UP, SrMsg.SPEED_DOWN, SrMsg.TURN_RIGHT, SrMsg.TURN_LEFT, SrMsg.SHIFT_RIGHT,
        SrMsg.SHIFT_LEFT, SrMsg.TURN_ROUND_RIGHT, SrMsg.TURN_ROUND_LEFT})
@Retention(RetentionPolicy.SOURCE)
public @interface SrMsg {
    int SPEED_UP = 1;
    int SPEED_DOWN = 2;
    int TURN_RIGHT = 3;
    int TURN_LEFT = 4;
    int SHIFT_RIGHT = 7;
    int SHIFT_LEFT = 8;
    int TURN_ROUND_RIGHT = 9;
    int TURN_ROUND_LEFT = 10;
}
