package com.bririrex.app.sdk.bz.map.modle;

/**
 * The smallest box around the points put in.
 */
public class VLatLngBounds {
    private double north = -90, south = 90, east = -180, west = 180;
    private int gpsType;
    private boolean empty = true;

    public void putLagLng(VLatLng p) {
        if (p == null || !p.isValid()) {
            return;
        }
        north = Math.max(north, p.latitude);
        south = Math.min(south, p.latitude);
        east = Math.max(east, p.longitude);
        west = Math.min(west, p.longitude);
        gpsType = p.gpsType;
        empty = false;
    }

    public VLatLng getCenter() {
        return empty ? null : new VLatLng((north + south) / 2, (east + west) / 2, gpsType);
    }

    public double getLatitudeSpan() {
        return empty ? 0 : north - south;
    }

    public double getLongitudeSpan() {
        return empty ? 0 : east - west;
    }

    /** The map zoom (web mercator levels, a 256 dp world at zoom 0) that shows the box in a view of width x height pixels. */
    public static float zoomLevel(int width, int height, VLatLngBounds bounds) {
        float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        width /= density;
        height /= density;
        double lngSpan = Math.max(bounds.getLongitudeSpan(), 0.0005);
        double latSpan = Math.max(bounds.getLatitudeSpan(), 0.0005);
        double zoomW = Math.log(width * 360.0 / 256.0 / lngSpan) / Math.log(2);
        double zoomH = Math.log(height * 180.0 / 256.0 / latSpan) / Math.log(2);
        return (float) Math.max(3, Math.min(19, Math.min(zoomW, zoomH) - 0.5));
    }
}
