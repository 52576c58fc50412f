/*
 * An immutable pair of map centre and zoom, built by the map adapters' getMapStatus and handed to
 * status-change listeners.
 */
package com.bririrex.app.sdk.bz.map.modle;

/**
 * Where the map looks: centre and zoom.
 */
public class VMapStatus {
    private final VLatLng latlng;
    private final float zoom;

    public VMapStatus(VLatLng latlng, float zoom) {
        this.latlng = latlng;
        this.zoom = zoom;
    }

    public VLatLng getLatlng() {
        return latlng;
    }

    public float getZoom() {
        return zoom;
    }
}
