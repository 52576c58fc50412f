/*
 * Wraps a raw Google or Baidu marker object and stores or reads extra text on it. Baidu markers
 * keep a Bundle that new entries are merged into, while Google markers keep one "key=value" pair
 * in the snippet, which getExtraInfoString splits back apart.
 */
package com.bririrex.app.sdk.bz.map.modle;

import android.os.Bundle;

/**
 * A clicked or added marker with its extra texts (Baidu keeps them in a Bundle, Google in the
 * snippet as "key=value").
 */
public class VMapMarker {
    private final Object marker;

    public VMapMarker(Object marker) {
        this.marker = marker;
    }

    public static String extraInfoGoogle(String key, String value) {
        return key + "=" + value;
    }

    public void setMarkerExtraInfo(Bundle extraInfo) {
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            // Only the first key the Bundle iterates is written, because the snippet holds a
            // single pair and each call replaces it.
            String key = extraInfo.keySet().isEmpty() ? "" : extraInfo.keySet().iterator().next();
            ((com.google.android.gms.maps.model.Marker) marker).setSnippet(extraInfoGoogle(key, extraInfo.getString(key)));
        } else if (marker instanceof com.baidu.mapapi.map.Marker) {
            Bundle extra = ((com.baidu.mapapi.map.Marker) marker).getExtraInfo();
            if (extra != null) {
                extra.putAll(extraInfo);
            } else {
                ((com.baidu.mapapi.map.Marker) marker).setExtraInfo(new Bundle(extraInfo));
            }
        }
    }

    public String getExtraInfoString(String key) {
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            String snippet = ((com.google.android.gms.maps.model.Marker) marker).getSnippet();
            // Example: snippet "id=42" with key "id" matches the prefix "id=" and returns "42";
            // any other key gives null.
            return snippet != null && snippet.startsWith(key + "=") ? snippet.substring(key.length() + 1) : null;
        }
        // Any marker that is not a Google one is cast as Baidu here and in isHaveExtraInfoString.
        Bundle extra = ((com.baidu.mapapi.map.Marker) marker).getExtraInfo();
        return extra == null ? null : extra.getString(key);
    }

    public boolean isHaveExtraInfoString() {
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            return ((com.google.android.gms.maps.model.Marker) marker).getSnippet() != null;
        }
        Bundle extra = ((com.baidu.mapapi.map.Marker) marker).getExtraInfo();
        return extra != null && !extra.isEmpty();
    }

    public VLatLng getPosition() {
        return new OverlayMarker(marker).getPosition();
    }
}
