package com.bririrex.app.sdk.bz.map.modle;

import android.graphics.Color;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.map.util.MapUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Overlays shared by the track screens.
 */
public class OverlayFactory {
    private static final int TRACK_COLOR = Color.parseColor("#1BC550");

    public static int getTrackColor() {
        return TRACK_COLOR;
    }

    public static OptionLine getOptionLine(List<GpsRmcInfo> infos) {
        return new OptionLine().color(TRACK_COLOR).width(6).points(MapUtils.getLatlngs(infos));
    }

    /** The track's line, or null while the track holds no point (its callers centre on the first). */
    public static OptionLine getOptionLine(GpsTrack track) {
        String path = track.getTrackFilePath();
        List<GpsRmcInfo> infos = path == null ? null : MapUtils.getRoutesByFlie(null, new File(path));
        return infos == null || infos.isEmpty() ? null : getOptionLine(infos);
    }

    /**
     * A veil over the whole map (with the given alpha level 1-3) that hides the exact place; the
     * Baidu map library draws no polygons, so there is none there.
     */
    public static Object getFuzzyBoundsPolygonOverlay(int level) {
        if (!GlobalConfig.IS_GOOGLE_MAP) {
            return null;
        }
        int alpha = Math.min(255, 60 * Math.max(1, level));
        return new com.google.android.gms.maps.model.PolygonOptions()
                .addAll(Arrays.asList(new com.google.android.gms.maps.model.LatLng(85, -180),
                        new com.google.android.gms.maps.model.LatLng(85, 0),
                        new com.google.android.gms.maps.model.LatLng(85, 179.9),
                        new com.google.android.gms.maps.model.LatLng(-85, 179.9),
                        new com.google.android.gms.maps.model.LatLng(-85, 0),
                        new com.google.android.gms.maps.model.LatLng(-85, -180)))
                .fillColor(Color.argb(alpha, 255, 255, 255)).strokeWidth(0);
    }
}
