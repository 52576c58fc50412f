// Stand-in for the Google Maps SDK (host not rebuilt): a plain map canvas without tiles.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line through points. */
public class Polyline extends Shape {
    private List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(PolylineOptions options, List<Object> shapes, Runnable changed) {
        super(shapes, changed);
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        changed();
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
