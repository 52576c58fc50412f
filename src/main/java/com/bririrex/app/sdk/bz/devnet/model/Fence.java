package com.bririrex.app.sdk.bz.devnet.model;

/**
 * An electronic fence of a 4G camera: a circle (radius in m) around a place; triggerMode 1 on
 * entering, 2 on leaving, 3 both (negative: switched off).
 */
public class Fence {
    public long id;
    public String uuid;
    public String name;
    public double latitude;
    public double longitude;
    public int gpsType;
    public String location;
    public int radius;
    public int triggerMode;

    public String getLocation() {
        return location;
    }

    public int getRadius() {
        return radius;
    }
}
