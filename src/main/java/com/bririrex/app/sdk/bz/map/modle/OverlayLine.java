package com.bririrex.app.sdk.bz.map.modle;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on the map (a Google or a Baidu polyline).
 */
public class OverlayLine {
    private final Object line;

    public OverlayLine(Object line) {
        this.line = line;
    }

    public void addPoint(VLatLng p) {
        if (line instanceof com.google.android.gms.maps.model.Polyline) {
            com.google.android.gms.maps.model.Polyline l = (com.google.android.gms.maps.model.Polyline) line;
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
        if (line instanceof com.google.android.gms.maps.model.Polyline) {
            ((com.google.android.gms.maps.model.Polyline) line).setVisible(visible);
        } else {
            ((com.baidu.mapapi.map.Polyline) line).setVisible(visible);
        }
    }

    public void remove() {
        if (line instanceof com.google.android.gms.maps.model.Polyline) {
            ((com.google.android.gms.maps.model.Polyline) line).remove();
        } else {
            ((com.baidu.mapapi.map.Polyline) line).remove();
        }
    }

    public void setPoints(List<VLatLng> list) {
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
