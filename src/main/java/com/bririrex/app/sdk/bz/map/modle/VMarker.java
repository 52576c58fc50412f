package com.bririrex.app.sdk.bz.map.modle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A point of interest of a track (picture, event) to show as a marker; near ones are merged.
 */
public class VMarker {
    public static final int MARKER_TYPE_CAPTURE = 0;
    public static final int MARKER_TYPE_SPEED_UP = 1;
    public static final int MARKER_TYPE_BRAKE = 2;
    public static final int MARKER_TYPE_TURN_CORNER = 3;
    public static final int MARKER_TYPE_CAPABILITY = 4;

    public int markerType = MARKER_TYPE_CAPTURE;
    public VLatLng lg;
    public int width;
    public int height;
    public Object obj;

    public VMarker(VLatLng lg, int width, int height) {
        this.lg = lg;
        this.width = width;
        this.height = height;
    }

    public VMarker(int markerType, VLatLng lg, int width, int height) {
        this(lg, width, height);
        this.markerType = markerType;
    }

    public VMarker bind(Object obj) {
        this.obj = obj;
        return this;
    }

    /** The markers merged into one: how many and their objects. */
    public static class MergeInfo {
        public int num;
        public final List<Object> objs = new ArrayList<>();

        public Object firstObj() {
            return objs.isEmpty() ? null : objs.get(0);
        }
    }

    /**
     * Merges markers of one type that would overlap: zoomBound is the map's degrees per pixel.
     */
    public static Map<VMarker, MergeInfo> mergeMarkers(double zoomBound, List<VMarker> markers) {
        Map<VMarker, MergeInfo> result = new LinkedHashMap<>();
        for (VMarker m : markers) {
            VMarker host = null;
            for (VMarker k : result.keySet()) {
                if (k.markerType == m.markerType
                        && Math.abs(k.lg.longitude - m.lg.longitude) < zoomBound * m.width
                        && Math.abs(k.lg.latitude - m.lg.latitude) < zoomBound * m.height) {
                    host = k;
                    break;
                }
            }
            if (host == null) {
                host = m;
                result.put(m, new MergeInfo());
            }
            MergeInfo info = result.get(host);
            info.num++;
            info.objs.add(m.obj);
        }
        return result;
    }
}
