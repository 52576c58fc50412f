/*
 * Wraps either map library's polyline behind one set of calls and lets a line be used before its
 * polyline exists. While line is null, each call is queued as a lambda, and attach stores the
 * polyline and replays the queue in call order. Every method tests for a Google Polyline and
 * treats anything else as a Baidu one, converting points with getGoogle or getBaidu to match.
 */
package com.bririrex.app.sdk.bz.map.modle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A line on the map (a Google or a Baidu polyline).
 */
public class OverlayLine {
    /**
     * Null until attach when the line was made before the map was ready.
     */
    private Object line;
    /** What is done to a line whose polyline is not there yet (the map is not ready): done when it comes. */
    private final List<Consumer<OverlayLine>> later = new ArrayList<>();

    public OverlayLine(Object line) {
        this.line = line;
    }

    /** The polyline of a line made before the map was ready. */
    public void attach(Object line) {
        this.line = line;
        // Replayed in the order the calls were made, so a setPoints queued before a remove still
        // runs first; the queue is then emptied so nothing runs twice.
        for (Consumer<OverlayLine> c : later) {
            c.accept(this);
        }
        later.clear();
    }

    private boolean waiting(Consumer<OverlayLine> c) {
        if (line == null) {
            later.add(c);
        }
        // True means the call was queued and the caller must return without touching line.
        return line == null;
    }

    public void addPoint(VLatLng p) {
        if (waiting(o -> o.addPoint(p))) {
            return;
        }
        if (line instanceof com.google.android.gms.maps.model.Polyline) {
            com.google.android.gms.maps.model.Polyline l = (com.google.android.gms.maps.model.Polyline) line;
            // The library's point list is copied, extended and set back whole, so each added point
            // costs a copy of all current points.
            List<com.google.android.gms.maps.model.LatLng> points = new ArrayList<>(l.getPoints());
            points.add(p.getGoogle());
            l.setPoints(points);
        } else {
            com.baidu.mapapi.map.Polyline l = (com.baidu.mapapi.map.Polyline) line;
            List<com.baidu.mapapi.model.LatLng> points = new ArrayList<>(l.getPoints());
            points.add(p.getBaidu());
            l.setPoints(points);
        }
    }

    public void setVisible(boolean visible) {
        if (waiting(o -> o.setVisible(visible))) {
            return;
        }
        if (line instanceof com.google.android.gms.maps.model.Polyline) {
            ((com.google.android.gms.maps.model.Polyline) line).setVisible(visible);
        } else {
            ((com.baidu.mapapi.map.Polyline) line).setVisible(visible);
        }
    }

    public void remove() {
        // An early remove is kept, so the polyline is removed as soon as it is attached.
        if (waiting(OverlayLine::remove)) {
            return;
        }
        if (line instanceof com.google.android.gms.maps.model.Polyline) {
            ((com.google.android.gms.maps.model.Polyline) line).remove();
        } else {
            ((com.baidu.mapapi.map.Polyline) line).remove();
        }
    }

    public void setPoints(List<VLatLng> list) {
        if (waiting(o -> o.setPoints(list))) {
            return;
        }
        // Replaces all points, converting each one into the map's coordinate system.
        if (line instanceof com.google.android.gms.maps.model.Polyline) {
            List<com.google.android.gms.maps.model.LatLng> points = new ArrayList<>();
            for (VLatLng p : list) {
                points.add(p.getGoogle());
            }
            ((com.google.android.gms.maps.model.Polyline) line).setPoints(points);
        } else {
            List<com.baidu.mapapi.model.LatLng> points = new ArrayList<>();
            for (VLatLng p : list) {
                points.add(p.getBaidu());
            }
            ((com.baidu.mapapi.map.Polyline) line).setPoints(points);
        }
    }
}
