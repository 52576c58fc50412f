// Stand-in for the Google Maps SDK (host not rebuilt): a plain map canvas without tiles.
package com.google.android.gms.maps.model;

import java.util.List;

/** A filled circle of a radius in metres on the ground. */
public class Circle extends Shape {
    private final LatLng center;
    private final double radius;
    private final int fillColor;
    private final float strokeWidth;

    public Circle(CircleOptions options, List<Object> shapes, Runnable changed) {
        super(shapes, changed);
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
