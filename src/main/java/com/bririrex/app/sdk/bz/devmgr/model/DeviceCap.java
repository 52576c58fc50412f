package com.bririrex.app.sdk.bz.devmgr.model;

/**
 * What the camera can do.
 */
public class DeviceCap {
    /** 2 for a 2G module. */
    public int networkType;
    /** 0 none, 1 station, 2 access point and station. */
    public int wifiMode;
    public boolean isSupportThumb;
    public boolean isSuportSmallStream;

    @Override
    public String toString() {
        return "DeviceCap [networkType=" + networkType + ", wifiMode=" + wifiMode + ", isSupportThumb="
                + isSupportThumb + ", isSuportSmallStream=" + isSuportSmallStream + "]";
    }
}
