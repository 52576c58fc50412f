/*
 * Each setter stores one field and returns this, so a circle is built in one chained expression;
 * unset numbers stay 0 and center stays null.
 */
package com.bririrex.app.sdk.bz.map.modle;

/**
 * A filled circle to add: centre, radius in metres.
 */
public class OptionCircle {
    public VLatLng center;
    public double radius;
    public int color;

    public OptionCircle center(VLatLng center) {
        this.center = center;
        return this;
    }

    public OptionCircle radius(double radius) {
        this.radius = radius;
        return this;
    }

    public OptionCircle color(int color) {
        this.color = color;
        return this;
    }
}
