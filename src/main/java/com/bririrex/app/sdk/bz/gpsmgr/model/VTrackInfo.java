package com.bririrex.app.sdk.bz.gpsmgr.model;

/**
 * Filled when a track file is read: its first and last valid point.
 */
public class VTrackInfo {
    public GpsRmcInfo validStart;
    public GpsRmcInfo validEnd;
}
