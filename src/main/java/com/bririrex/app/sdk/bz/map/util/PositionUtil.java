package com.bririrex.app.sdk.bz.map.util;

import com.bririrex.app.sdk.bz.map.modle.VLatLng;

/**
 * Turns a GPS position (texts "lat", "lng" in degrees) into Baidu coordinates.
 */
public class PositionUtil {

    /** Fills out with {latitude, longitude} in BD09 and returns it; zeros when unreadable. */
    public static double[] format(String[] latLng, double[] out) {
        try {
            com.baidu.mapapi.model.LatLng bd = new VLatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]),
                    VLatLng.GPS_WGS84).getBaidu();
            out[0] = bd.latitude;
            out[1] = bd.longitude;
        } catch (Exception e) {
            out[0] = 0;
            out[1] = 0;
        }
        return out;
    }
}
