package com.bririrex.app.sdk.bz.map;

import com.bririrex.app.sdk.bz.map.modle.VLatLng;

/**
 * Map settings shared by the map screens.
 */
public class MapConsts {
    public static final float MAP_ZOOM_17 = 17f;
    /** Where the map starts when the phone's location is unknown (Baidu coordinates). */
    public static final VLatLng VYOU_BD_LOCATION = new VLatLng(39.915, 116.404, VLatLng.GPS_BD09);

    /** How the map follows the phone's location. */
    public enum VlocationMode {
        NORMAL, FOLLOWING, COMPASS
    }
}
