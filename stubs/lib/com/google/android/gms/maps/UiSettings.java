// Stand-in for the Google Maps SDK (host not rebuilt): a plain map canvas without tiles.
package com.google.android.gms.maps;

/**
 * The map's controls. Zoom buttons (+ and -) show at the bottom right while enabled. This map never
 * rotates or tilts and shows no location layer, so it never shows a compass or a my-location
 * button, and the rotate and tilt gestures do nothing either way.
 */
public class UiSettings {
    private final MapView view;
    boolean zoomControls = true;

    UiSettings(MapView view) {
        this.view = view;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
        view.invalidate();
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
