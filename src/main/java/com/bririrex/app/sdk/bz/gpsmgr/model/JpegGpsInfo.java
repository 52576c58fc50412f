package com.bririrex.app.sdk.bz.gpsmgr.model;

/**
 * The GPS values kept in a picture's EXIF: degrees, metres, km/h and ms.
 */
public class JpegGpsInfo {
    public double latitude;
    public double longitude;
    public double altitude;
    public float speed;
    public float direction;
    public long time;
}
