/*
 * Implements the map-adapter calls on a Google MapView whose GoogleMap arrives asynchronously
 * through initData. Until then, whenReady and addWhenReady queue work in the pending list, and the
 * map callback runs the queue in order before telling the caller. Calls that add overlays return
 * null while queued, except line options, which get an OverlayLine that is attached later.
 * Positions are converted with VLatLng.getGoogle, and lifecycle and saved-state calls are
 * forwarded to the MapView.
 */
package com.bririrex.app.sdk.bz.map.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.OptionCircle;
import com.bririrex.app.sdk.bz.map.modle.OptionLine;
import com.bririrex.app.sdk.bz.map.modle.OptionMarker;
import com.bririrex.app.sdk.bz.map.modle.OverlayLine;
import com.bririrex.app.sdk.bz.map.modle.OverlayMarker;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The map screens over Google Maps.
 */
public class GoogleMapAdapter extends AbsMapAdapter {
    private final MapView mapView;
    /**
     * Null until the getMapAsync callback; every use goes through whenReady or addWhenReady, or
     * checks for null.
     */
    private GoogleMap map;
    /** What the screens set before the map is ready (it comes asynchronously), applied when it is. */
    private final List<Runnable> pending = new ArrayList<>();

    public GoogleMapAdapter(Context context) {
        mapView = new MapView(context);
        // A Google MapView must get onCreate before use; null means no saved state is restored.
        mapView.onCreate(null);
    }

    @Override
    public View getMapView() {
        return mapView;
    }

    @Override
    public void initData(OnVMapInitedCallback callback) {
        mapView.getMapAsync(googleMap -> {
            map = googleMap;
            // Queued work runs in the order it was requested, before the caller is told the map is
            // ready.
            for (Runnable r : pending) {
                r.run();
            }
            pending.clear();
            if (callback != null) {
                callback.onMapInited();
            }
        });
    }

    /**
     * Runs at once when the map exists, otherwise queues the work for the initData callback.
     */
    private void whenReady(Runnable r) {
        if (map != null) {
            r.run();
        } else {
            pending.add(r);
        }
    }

    /** Adds an overlay now, or once the map is ready; until then there is nothing to give back (null). */
    private <T> T addWhenReady(Supplier<T> add) {
        if (map == null) {
            // The overlay made later is dropped, so a caller that adds before the map is ready has
            // no handle to remove it.
            pending.add(add::get);
            return null;
        }
        return add.get();
    }

    private BitmapDescriptor icon(OptionMarker option) {
        if (option.iconView != null) {
            // An icon view is rendered to a bitmap; otherwise the resource is used, and iconResId
            // 0 means the default pin.
            return BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(option.iconView));
        }
        return option.iconResId != 0 ? BitmapDescriptorFactory.fromResource(option.iconResId) : BitmapDescriptorFactory.defaultMarker();
    }

    @Override
    public OverlayMarker addOption(OptionMarker option) {
        return addWhenReady(() -> new OverlayMarker(map.addMarker(new MarkerOptions().position(option.position.getGoogle())
                .icon(icon(option)).anchor(option.anchorX, option.anchorY))));
    }

    @Override
    public OverlayLine addOption(OptionLine option) {
        List<LatLng> points = new ArrayList<>();
        for (VLatLng p : option.getPoints()) {
            points.add(p.getGoogle());
        }
        // Unlike addWhenReady, the caller gets a handle at once, and the polyline is passed to
        // line.attach when the map can add it.
        OverlayLine line = new OverlayLine(null);
        // Points are converted when the call is made, not when the queued work runs.
        whenReady(() -> line.attach(map.addPolyline(new PolylineOptions().addAll(points).color(option.color).width(option.width))));
        return line;
    }

    @Override
    public Object addOption(OptionCircle option) {
        // CircleOptions radius is in metres; a stroke width of 0 leaves a fill with no outline.
        return addWhenReady(() -> map.addCircle(new CircleOptions().center(option.center.getGoogle()).radius(option.radius)
                .fillColor(option.color).strokeWidth(0)));
    }

    @Override
    public Object addOverlay(Object options) {
        // Option types other than these four add nothing and give null.
        return addWhenReady(() -> {
            if (options instanceof MarkerOptions) {
                return map.addMarker((MarkerOptions) options);
            } else if (options instanceof PolylineOptions) {
                return map.addPolyline((PolylineOptions) options);
            } else if (options instanceof PolygonOptions) {
                return map.addPolygon((PolygonOptions) options);
            } else if (options instanceof CircleOptions) {
                return map.addCircle((CircleOptions) options);
            }
            return null;
        });
    }

    @Override
    public void removeOverlay(Object overlay) {
        // Objects of other types, and null, are ignored.
        if (overlay instanceof Marker) {
            ((Marker) overlay).remove();
        } else if (overlay instanceof com.google.android.gms.maps.model.Polyline) {
            ((com.google.android.gms.maps.model.Polyline) overlay).remove();
        } else if (overlay instanceof com.google.android.gms.maps.model.Polygon) {
            ((com.google.android.gms.maps.model.Polygon) overlay).remove();
        } else if (overlay instanceof com.google.android.gms.maps.model.Circle) {
            ((com.google.android.gms.maps.model.Circle) overlay).remove();
        }
    }

    @Override
    public void clearOverlay() {
        // Queued in order, so a clear requested before the map is ready still removes the overlays
        // queued ahead of it.
        whenReady(() -> {
            map.clear();
            myLocation = null;
            infoMarker = null;
        });
    }

    @Override
    public VMapStatus getMapStatus() {
        // Null before the map is ready.
        if (map == null) {
            return null;
        }
        CameraPosition p = map.getCameraPosition();
        return new VMapStatus(new VLatLng(p.target), p.zoom);
    }

    @Override
    public void animateMapStatus(VLatLng center, float zoom, int durationMs) {
        // Unlike most calls here, this one is dropped rather than queued before the map is ready.
        // Zoom limits come from the preferences set in setMapZoomMaxAndMin, not from clamping
        // here.
        if (map != null && center != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(center.getGoogle(), zoom), Math.max(1, durationMs), null);
        }
    }

    @Override
    public void setMapZoomMaxAndMin(float max, float min) {
        whenReady(() -> {
            map.setMaxZoomPreference(max);
            map.setMinZoomPreference(min);
        });
    }

    @Override
    public void showZoomControls(boolean show) {
        whenReady(() -> {
            map.getUiSettings().setZoomControlsEnabled(show);
        });
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        whenReady(() -> {
            map.getUiSettings().setCompassEnabled(enabled);
        });
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
        whenReady(() -> {
            map.getUiSettings().setRotateGesturesEnabled(enabled);
        });
    }

    @Override
    public void setOverlookingGesturesEnabled(boolean enabled) {
        whenReady(() -> {
            // Google's tilt gestures are the overlooking gestures of the shared interface.
            map.getUiSettings().setTiltGesturesEnabled(enabled);
        });
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
        whenReady(() -> {
            map.getUiSettings().setMyLocationButtonEnabled(enabled);
        });
    }

    @Override
    public void setMyLocationData(float accuracy, VLatLng latLng, int direction) {
        whenReady(() -> {
            if (myLocation == null) {
                // direction is applied as the marker rotation in degrees, both on creation and on
                // each update.
                myLocation = map.addMarker(new MarkerOptions().position(latLng.getGoogle()).rotation(direction)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            } else {
                ((Marker) myLocation).setPosition(latLng.getGoogle());
                ((Marker) myLocation).setRotation(direction);
            }
        });
    }

    @Override
    public void showInfoWindow(View view, VLatLng position, int yOffset) {
        whenReady(() -> {
            hideInfoWindow();
            // makeBitmapFromView runs before the anchor argument, so the view is measured by then.
            // Example: height 100 and yOffset 20 give a vertical anchor of 0.8, so the window's
            // bottom sits 20 px below the position. The max(1, ...) avoids dividing by zero.
            infoMarker = map.addMarker(new MarkerOptions().position(position.getGoogle())
                    .icon(BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(view)))
                    .anchor(0.5f, 1f + (float) -yOffset / Math.max(1, view.getMeasuredHeight())));
        });
    }

    @Override
    public void setOnMarkerClickListener(VMarkerClickListener listener) {
        whenReady(() -> {
            map.setOnMarkerClickListener(marker -> listener.onMarkerClick(new VMapMarker(marker)));
        });
    }

    @Override
    public void setOnMapClickListener(VMapClickListener listener) {
        whenReady(() -> {
            map.setOnMapClickListener(latLng -> listener.onMapClick(new VLatLng(latLng)));
            // Point-of-interest clicks pass Google's own object to the listener without
            // conversion.
            map.setOnPoiClickListener(listener::onMapPoiClick);
        });
    }

    @Override
    public void setOnMapStatusChangeListener(VMapStatusChangeListener listener) {
        whenReady(() -> {
            // The move reason is ignored; each callback reads the current camera through
            // getMapStatus.
            map.setOnCameraMoveStartedListener(reason -> listener.onMapStatusChangeStart(getMapStatus()));
            map.setOnCameraMoveListener(() -> listener.onMapStatusChange(getMapStatus()));
            map.setOnCameraIdleListener(() -> listener.onMapStatusChangeFinish(getMapStatus()));
        });
    }

    @Override
    public void snapshot(VSnapshotReadyCallback callback) {
        whenReady(() -> {
            // The bitmap arrives later from the map's own snapshot callback; before the map is
            // ready, even onSnapshotPre waits in the queue.
            callback.onSnapshotPre();
            map.snapshot(callback::onSnapshotReady);
        });
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Unlike the Baidu adapter, low memory and saved state are forwarded to the MapView.
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }
}
