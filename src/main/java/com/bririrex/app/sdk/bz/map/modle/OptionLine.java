/*
 * Holds a line's points, colour and width for addOption; setters return this for chaining, and
 * width defaults to 6.
 */
package com.bririrex.app.sdk.bz.map.modle;

import java.util.ArrayList;
import java.util.List;

/**
 * A line to add.
 */
public class OptionLine {
    private final List<VLatLng> points = new ArrayList<>();
    public int color;
    public int width = 6;

    public OptionLine color(int color) {
        this.color = color;
        return this;
    }

    public OptionLine width(int width) {
        this.width = width;
        return this;
    }

    /**
     * Appends rather than replaces, so two calls join both lists; the elements go into this line's
     * own list.
     */
    public OptionLine points(List<VLatLng> list) {
        points.addAll(list);
        return this;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<VLatLng> getPoints() {
        return points;
    }
}
