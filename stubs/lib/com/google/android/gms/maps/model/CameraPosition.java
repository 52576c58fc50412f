// Stand-in for the Google Maps SDK (host not rebuilt): a plain map canvas without tiles.
package com.google.android.gms.maps.model;

/** Where the map looks: its centre and zoom level. */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
