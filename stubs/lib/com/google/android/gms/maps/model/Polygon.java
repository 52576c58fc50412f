// Stand-in for the Google Maps SDK (host not rebuilt): a plain map canvas without tiles.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A filled area inside its points. */
public class Polygon extends Shape {
    private final List<LatLng> points;
    private final int fillColor;
    private final float strokeWidth;

    public Polygon(PolygonOptions options, List<Object> shapes, Runnable changed) {
        super(shapes, changed);
        points = new ArrayList<>(options.points);
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
