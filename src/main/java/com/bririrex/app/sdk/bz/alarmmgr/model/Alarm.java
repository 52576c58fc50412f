package com.bririrex.app.sdk.bz.alarmmgr.model;

/**
 * A camera alarm notice: state 1 raised, 2 cleared.
 */
public class Alarm {
    public static final int STATE_RAISE = 1;
    public static final int STATE_CLEAR = 2;
    public final int state;
    public final long time = System.currentTimeMillis();

    public Alarm(int state) {
        this.state = state;
    }
}
