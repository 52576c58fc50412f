/*
 * Gives the map screens one set of map operations. Each map library's subclass supplies primitives
 * such as getMapStatus, animateMapStatus with a zoom, and removeOverlay, and the convenience
 * methods here are built only from those. When getMapStatus returns null, the helpers fall back to
 * zoom 15 or, in zoomTo, do nothing. Subclasses fill infoMarker and myLocation; hideInfoWindow and
 * setMyLocationEnabled(false) remove them through removeOverlay and reset them to null, so a
 * repeated call does nothing.
 */
package com.bririrex.app.sdk.bz.map;

import android.os.Bundle;
import android.view.View;

import com.bririrex.app.sdk.bz.map.modle.OptionCircle;
import com.bririrex.app.sdk.bz.map.modle.OptionLine;
import com.bririrex.app.sdk.bz.map.modle.OptionMarker;
import com.bririrex.app.sdk.bz.map.modle.OverlayLine;
import com.bririrex.app.sdk.bz.map.modle.OverlayMarker;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;

/**
 * One map view (Google or Baidu) behind one interface. Overlays given to addOverlay are the map
 * library's own option objects.
 */
public abstract class AbsMapAdapter implements IMapAdapter {
    /** The map library's markers for the info window and the phone's own location. */
    protected Object infoMarker;
    protected Object myLocation;

    public abstract View getMapView();

    /** Runs callback once the map can be used. */
    public abstract void initData(OnVMapInitedCallback callback);

    public abstract OverlayMarker addOption(OptionMarker option);

    public abstract OverlayLine addOption(OptionLine option);

    public abstract Object addOption(OptionCircle option);

    public abstract Object addOverlay(Object options);

    public abstract void removeOverlay(Object overlay);

    public abstract void clearOverlay();

    public abstract VMapStatus getMapStatus();

    public abstract void animateMapStatus(VLatLng center, float zoom, int durationMs);

    public void animateMapStatus(VLatLng center, int durationMs) {
        VMapStatus status = getMapStatus();
        // Keeps the current zoom so only the centre moves; 15 is used before the map reports a
        // status.
        animateMapStatus(center, status == null ? 15f : status.getZoom(), durationMs);
    }

    public void animateMapStatus(VMapStatus status, int durationMs) {
        // status must be non-null.
        animateMapStatus(status.getLatlng(), status.getZoom(), durationMs);
    }

    public void zoomTo(float zoom, int durationMs) {
        VMapStatus status = getMapStatus();
        if (status != null) {
            // Keeps the current centre; with no status yet the call is dropped.
            animateMapStatus(status.getLatlng(), zoom, durationMs);
        }
    }

    /** Degrees of longitude per screen pixel at the current zoom. */
    public double getZoomBound() {
        VMapStatus status = getMapStatus();
        float zoom = status == null ? 15f : status.getZoom();
        // At zoom z the world is 256 * 2^z pixels wide for 360 degrees: zoom 15 gives 360 /
        // 8388608 ≈ 4.29e-5, and a density of 2 halves it to about 2.15e-5.
        return 360.0 / (256.0 * Math.pow(2, zoom)) / getMapView().getResources().getDisplayMetrics().density;
    }

    public abstract void setMapZoomMaxAndMin(float max, float min);

    public abstract void showZoomControls(boolean show);

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void showScaleControl(boolean show) {
    }

    public abstract void setCompassEnabled(boolean enabled);

    public abstract void setRotateGesturesEnabled(boolean enabled);

    public abstract void setOverlookingGesturesEnabled(boolean enabled);

    public void setMyLocationEnabled(boolean enabled) {
        // Enabling does nothing here; only disabling removes the location overlay.
        if (!enabled && myLocation != null) {
            removeOverlay(myLocation);
            myLocation = null;
        }
    }

    public abstract void setMyLocationButtonEnabled(boolean enabled);

    /**
     * Empty unless a subclass overrides it.
     */
    public void setMyLocationConfigeration(MapConsts.VlocationMode mode, boolean enableDirection, Object icon) {
    }

    /** Shows the phone at latLng, with accuracy (m) and direction (degrees). */
    public abstract void setMyLocationData(float accuracy, VLatLng latLng, int direction);

    public abstract void showInfoWindow(View view, VLatLng position, int yOffset);

    public void hideInfoWindow() {
        if (infoMarker != null) {
            removeOverlay(infoMarker);
            infoMarker = null;
        }
    }

    public abstract void setOnMarkerClickListener(VMarkerClickListener listener);

    public abstract void setOnMapClickListener(VMapClickListener listener);

    public abstract void setOnMapStatusChangeListener(VMapStatusChangeListener listener);

    public abstract void snapshot(VSnapshotReadyCallback callback);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void onLowMemory();

    public abstract void onSaveInstanceState(Bundle outState);
}
