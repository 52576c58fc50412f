package com.bririrex.app.sdk.bz.gpsmgr.model;

/**
 * A track file of the camera: type 0 .git, 1 .gpx, 2 .gst, 3 .gsx, 4 .gsn; start and duration in ms.
 */
public class TrackFile {
    public int type;
    public String name;
    public long start;
    public long duration;
    public boolean isDownladOK;
    public int downNum;

    public TrackFile(int type, String name, long start, long duration) {
        this.type = type;
        this.name = name;
        this.start = start;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "TrackFile [type=" + type + ", name=" + name + ", start=" + start + ", duration=" + duration
                + ", isDownladOK=" + isDownladOK + "]";
    }
}
