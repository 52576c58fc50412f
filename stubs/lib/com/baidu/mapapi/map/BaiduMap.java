// Stand-in for the Baidu map SDK (host not rebuilt): a plain map canvas without tiles.
package com.baidu.mapapi.map;

import android.animation.ValueAnimator;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** The state of a MapView: centre and zoom, overlays and listeners. */
public class BaiduMap {
    private final MapView view;
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private final List<Overlay> overlays = new ArrayList<>();
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap(MapView view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
        }
        status = update.applyTo(status);
        changed();
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        animateMapStatus(update, 300);
    }

    /** Moves linearly from the current status to the updated one in durationMs. */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        MapStatus from = status;
        MapStatus to = update.applyTo(status);
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(from);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(1, durationMs));
        animator.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            // Only centre and zoom are interpolated and kept, whereas the Baidu SDK's MapStatus
            // also carries rotation and overlook, which this stub has no field for.
            status = new MapStatus(new LatLng(from.target.latitude + (to.target.latitude - from.target.latitude) * f,
                    from.target.longitude + (to.target.longitude - from.target.longitude) * f), from.zoom + (to.zoom - from.zoom) * f);
            changed();
            if (statusListener != null) {
                if (f < 1f) {
                    statusListener.onMapStatusChange(status);
                } else {
                    statusListener.onMapStatusChangeFinish(status);
                }
            }
        });
        animator.start();
    }

    /** Moves the centre by a screen offset, as a drag does. */
    void scrollBy(float dx, float dy) {
        double[] centre = MapView.project(status.target, status.zoom);
        status = new MapStatus(MapView.unproject(centre[0] + dx, centre[1] + dy, status.zoom), status.zoom);
        changed();
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void scrollEnd() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        overlays.add(overlay);
        changed();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        changed();
    }

    List<Overlay> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
        changed();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    void changed() {
        view.invalidate();
    }
}
