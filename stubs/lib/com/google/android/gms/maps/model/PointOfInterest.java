// Stand-in for the Google Maps SDK (host not rebuilt): a plain map canvas without tiles.
package com.google.android.gms.maps.model;

/** A named place shown by the map's tiles; this map has no tiles, so it never reports one. */
public final class PointOfInterest {
    private PointOfInterest() {
    }
}
