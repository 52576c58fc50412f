// Stand-in for the Google Maps SDK (host not rebuilt): a plain map canvas without tiles.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of a MapView: camera (centre and zoom within the zoom preferences), the shapes drawn in
 * the order they were added, and the listeners. Camera listeners hear of a change on the main
 * looper after it is made.
 */
public class GoogleMap {
    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings;
    final List<Object> shapes = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private float minZoom = 2f;
    private float maxZoom = 21f;
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;

    public interface OnMarkerClickListener {
        /** True when the click is handled. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnPoiClickListener {
        void onPoiClick(PointOfInterest poi);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    GoogleMap(MapView view) {
        this.view = view;
        uiSettings = new UiSettings(view);
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(options, shapes, view::invalidate));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options, shapes, view::invalidate));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options, shapes, view::invalidate));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options, shapes, view::invalidate));
    }

    private <T> T add(T shape) {
        shapes.add(shape);
        view.invalidate();
        return shape;
    }

    public void clear() {
        shapes.clear();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once (this map draws no frames in between), then tells the listeners and callback. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        moveTo(update.target, update.zoom);
        moveEnded();
        if (callback != null) {
            handler.post(callback::onFinish);
        }
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        moveTo(camera.target, camera.zoom);
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        moveTo(camera.target, camera.zoom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** This map shows no places of interest, so the listener is never called. */
    public void setOnPoiClickListener(OnPoiClickListener listener) {
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    /** The map as it is drawn now. */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        handler.post(() -> callback.onSnapshotReady(bitmap));
    }

    void moveTo(LatLng target, float zoom) {
        camera = new CameraPosition(target, Math.max(minZoom, Math.min(maxZoom, zoom)));
        view.invalidate();
    }

    void moveStarted(int reason) {
        handler.post(() -> {
            if (moveStartedListener != null) {
                moveStartedListener.onCameraMoveStarted(reason);
            }
        });
    }

    /** A move in steps (a drag) tells the move listener of each step. */
    void moved() {
        handler.post(() -> {
            if (moveListener != null) {
                moveListener.onCameraMove();
            }
        });
    }

    void moveEnded() {
        moved();
        handler.post(() -> {
            if (idleListener != null) {
                idleListener.onCameraIdle();
            }
        });
    }
}
