/*
 * Wraps a Google or a Baidu marker and dispatches each call by type, treating anything that is not
 * a Google Marker as a Baidu one.
 */
package com.bririrex.app.sdk.bz.map.modle;

/**
 * A marker on the map (a Google or a Baidu marker).
 */
public class OverlayMarker {
    private final Object marker;

    public OverlayMarker(Object marker) {
        this.marker = marker;
    }

    public VLatLng getPosition() {
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            // Google positions come back tagged GCJ02 and Baidu ones BD09, so after setPosition(p)
            // the position read back is p converted into the map's system, not p itself.
            return new VLatLng(((com.google.android.gms.maps.model.Marker) marker).getPosition());
        }
        return new VLatLng(((com.baidu.mapapi.map.Marker) marker).getPosition());
    }

    public void setPosition(VLatLng p) {
        // p is first converted from its own system.
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            ((com.google.android.gms.maps.model.Marker) marker).setPosition(p.getGoogle());
        } else {
            ((com.baidu.mapapi.map.Marker) marker).setPosition(p.getBaidu());
        }
    }

    public void remove() {
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            ((com.google.android.gms.maps.model.Marker) marker).remove();
        } else {
            ((com.baidu.mapapi.map.Marker) marker).remove();
        }
    }
}
