/*
 * Implements the map-adapter calls on a Baidu MapView that is created and usable at construction.
 * Positions are converted with VLatLng.getBaidu before reaching the map, and map results are
 * wrapped back in VLatLng, VMapStatus and VMapMarker. The inherited myLocation and infoMarker
 * fields track the two markers this adapter owns. Lifecycle calls are forwarded to the MapView,
 * and snapshots are drawn from the view.
 */
package com.bririrex.app.sdk.bz.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The map screens over the Baidu map. Controls the map library does not offer are left alone.
 */
public class BaiduMapAdapter extends AbsMapAdapter {
    private final MapView mapView;
    private final BaiduMap map;
    /**
     * The zoom bounds are kept here and applied only when animateMapStatus clamps its zoom.
     */
    private float maxZoom = 21f;
    private float minZoom = 3f;

    public BaiduMapAdapter(Context context) {
        mapView = new MapView(context);
        map = mapView.getMap();
    }

    @Override
    public View getMapView() {
        return mapView;
    }

    @Override
    public void initData(OnVMapInitedCallback callback) {
        // Posting runs the callback after the current UI message, so it fires later just as the
        // Google adapter's does.
        mapView.post(() -> {
            if (callback != null) {
                callback.onMapInited();
            }
        });
    }

    /**
     * Without an icon view, an ImageView showing resId is built and rendered instead.
     */
    private BitmapDescriptor icon(View view, int resId) {
        if (view == null) {
            ImageView image = new ImageView(mapView.getContext());
            image.setImageResource(resId);
            view = image;
        }
        return BitmapDescriptorFactory.fromView(view);
    }

    @Override
    public OverlayMarker addOption(OptionMarker option) {
        return new OverlayMarker(map.addOverlay(new MarkerOptions().position(option.position.getBaidu())
                .icon(icon(option.iconView, option.iconResId)).anchor(option.anchorX, option.anchorY)));
    }

    @Override
    public OverlayLine addOption(OptionLine option) {
        List<LatLng> points = new ArrayList<>();
        for (VLatLng p : option.getPoints()) {
            points.add(p.getBaidu());
        }
        return new OverlayLine(map.addOverlay(new PolylineOptions().points(points).color(option.color).width(option.width)));
    }

    /** Drawn as its centre marker: the map library has no circles. */
    @Override
    public Object addOption(OptionCircle option) {
        return null;
    }

    @Override
    public Object addOverlay(Object options) {
        // Options that are not Baidu overlay options add nothing and return null.
        return options instanceof OverlayOptions ? map.addOverlay((OverlayOptions) options) : null;
    }

    @Override
    public void removeOverlay(Object overlay) {
        if (overlay instanceof Overlay) {
            ((Overlay) overlay).remove();
        }
    }

    @Override
    public void clearOverlay() {
        // map.clear removes every overlay, so the tracked markers are forgotten and the next calls
        // add new ones instead of moving removed overlays.
        map.clear();
        myLocation = null;
        infoMarker = null;
    }

    @Override
    public VMapStatus getMapStatus() {
        MapStatus s = map.getMapStatus();
        return s == null ? null : new VMapStatus(new VLatLng(s.target), s.zoom);
    }

    @Override
    public void animateMapStatus(VLatLng center, float zoom, int durationMs) {
        if (center != null) {
            // Example: with the defaults 21 and 3, a requested zoom of 25 becomes 21 and 1 becomes
            // 3.
            zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
            // Non-positive durations become 1 ms so the animation duration stays positive.
            map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(center.getBaidu(), zoom), Math.max(1, durationMs));
        }
    }

    @Override
    public void setMapZoomMaxAndMin(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    @Override
    public void showZoomControls(boolean show) {
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    @Override
    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    @Override
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    @Override
    public void setMyLocationData(float accuracy, VLatLng latLng, int direction) {
        // The first call adds the location marker; later calls only move it.
        if (myLocation == null) {
            myLocation = map.addOverlay(new MarkerOptions().position(latLng.getBaidu())
                    .icon(icon(null, android.R.drawable.presence_online)).anchor(0.5f, 0.5f));
        } else {
            ((Marker) myLocation).setPosition(latLng.getBaidu());
        }
    }

    @Override
    public void showInfoWindow(View view, VLatLng position, int yOffset) {
        // hideInfoWindow runs before infoMarker is reassigned, while it still refers to the
        // previous marker.
        hideInfoWindow();
        infoMarker = map.addOverlay(new MarkerOptions().position(position.getBaidu())
                .icon(BitmapDescriptorFactory.fromView(view)));
    }

    @Override
    public void setOnMarkerClickListener(VMarkerClickListener listener) {
        map.setOnMarkerClickListener(marker -> listener.onMarkerClick(new VMapMarker(marker)));
    }

    /** The map library reports no clicks on the map itself. */
    @Override
    public void setOnMapClickListener(VMapClickListener listener) {
    }

    @Override
    public void setOnMapStatusChangeListener(VMapStatusChangeListener listener) {
        // Each callback ignores the status passed in and reads the current one through
        // getMapStatus.
        map.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                listener.onMapStatusChangeStart(getMapStatus());
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
                listener.onMapStatusChange(getMapStatus());
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                listener.onMapStatusChangeFinish(getMapStatus());
            }
        });
    }

    @Override
    public void snapshot(VSnapshotReadyCallback callback) {
        // Unlike the Google adapter, the snapshot is drawn from the view synchronously, so
        // onSnapshotReady runs before this method returns.
        callback.onSnapshotPre();
        Bitmap bitmap = MapUtils.makeBitmapFromView(mapView);
        callback.onSnapshotReady(bitmap);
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
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
