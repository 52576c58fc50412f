package com.bririrex.app.sdk.bz.gpsmgr.model;

/**
 * A span of time (ms) whose track the camera is asked to pack.
 */
public class TimeSpanInfo {
    public long start;
    public long end;

    public TimeSpanInfo(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
