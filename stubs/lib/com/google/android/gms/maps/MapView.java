// Stand-in for the Google Maps SDK (host not rebuilt): a plain map canvas without tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the shapes of its GoogleMap on a plain background with a grid of meridians and parallels,
 * in Web Mercator (256 dp world at zoom 0) centred on the camera, with the centre and zoom written
 * at the top left. Dragging moves the map; a tap goes to the zoom buttons, the topmost marker
 * under it, or else the map click listener.
 */
public class MapView extends View {
    private static final double TILE = 256;
    private static final double EARTH_RADIUS = 6378137;
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
    }

    /** Takes the camera saved by onSaveInstanceState, if the state holds one. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("map_zoom")) {
            map.moveTo(new LatLng(savedInstanceState.getDouble("map_lat"), savedInstanceState.getDouble("map_lng")),
                    savedInstanceState.getFloat("map_zoom"));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDouble("map_lat", camera.target.latitude);
        outState.putDouble("map_lng", camera.target.longitude);
        outState.putFloat("map_zoom", camera.zoom);
    }

    /** Hands the map to the callback on the main looper. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** Nothing runs between frames, so resume, pause and low memory have nothing to do. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        map.clear();
    }

    /** World position of latLng at zoom, in dp. */
    private static double[] project(LatLng latLng, float zoom) {
        double size = TILE * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latLng.latitude))));
        return new double[]{(latLng.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private static LatLng unproject(double x, double y, float zoom) {
        double size = TILE * Math.pow(2, zoom);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    private float[] toScreen(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double[] centre = project(camera.target, camera.zoom);
        double[] p = project(latLng, camera.zoom);
        return new float[]{(float) (getWidth() / 2f + (p[0] - centre[0]) * density()),
                (float) (getHeight() / 2f + (p[1] - centre[1]) * density())};
    }

    private LatLng fromScreen(float x, float y) {
        CameraPosition camera = map.getCameraPosition();
        double[] centre = project(camera.target, camera.zoom);
        return unproject(centre[0] + (x - getWidth() / 2f) / density(), centre[1] + (y - getHeight() / 2f) / density(), camera.zoom);
    }

    private Path path(List<LatLng> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float[] s = toScreen(points.get(i));
            if (i == 0) {
                path.moveTo(s[0], s[1]);
            } else {
                path.lineTo(s[0], s[1]);
            }
        }
        return path;
    }

    private void fillAndStroke(Path path, int fillColor, float strokeWidth, Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.BLACK);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(238, 236, 230));
        drawGrid(canvas);
        List<Object> shapes = new ArrayList<>(map.shapes);
        for (Object shape : shapes) {
            if (shape instanceof Polygon && ((Polygon) shape).isVisible()) {
                Polygon polygon = (Polygon) shape;
                Path path = path(polygon.getPoints());
                path.close();
                fillAndStroke(path, polygon.getFillColor(), polygon.getStrokeWidth(), canvas);
            } else if (shape instanceof Circle && ((Circle) shape).isVisible()) {
                Circle circle = (Circle) shape;
                LatLng c = circle.getCenter();
                float[] s = toScreen(c);
                float[] north = toScreen(new LatLng(c.latitude + Math.toDegrees(circle.getRadius() / EARTH_RADIUS), c.longitude));
                Path path = new Path();
                path.addCircle(s[0], s[1], Math.abs(s[1] - north[1]), Path.Direction.CW);
                fillAndStroke(path, circle.getFillColor(), circle.getStrokeWidth(), canvas);
            } else if (shape instanceof Polyline && ((Polyline) shape).isVisible()) {
                Polyline line = (Polyline) shape;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.getWidth());
                paint.setColor(line.getColor());
                canvas.drawPath(path(line.getPoints()), paint);
            }
        }
        for (Object shape : shapes) {
            if (shape instanceof Marker && ((Marker) shape).isVisible() && ((Marker) shape).getPosition() != null) {
                Marker marker = (Marker) shape;
                Bitmap icon = marker.getIcon().getBitmap(getResources());
                float[] s = toScreen(marker.getPosition());
                canvas.save();
                canvas.rotate(marker.getRotation(), s[0], s[1]);
                canvas.drawBitmap(icon, s[0] - icon.getWidth() * marker.getAnchorU(), s[1] - icon.getHeight() * marker.getAnchorV(), null);
                canvas.restore();
            }
        }
        drawControls(canvas);
    }

    /** Grid lines about 100 dp apart, on round fractions of a degree. */
    private void drawGrid(Canvas canvas) {
        float zoom = map.getCameraPosition().zoom;
        double step = 180 / Math.pow(2, Math.floor(zoom));
        LatLng topLeft = fromScreen(0, 0);
        LatLng bottomRight = fromScreen(getWidth(), getHeight());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density());
        paint.setColor(Color.rgb(214, 210, 200));
        for (double lng = Math.ceil(topLeft.longitude / step) * step; lng <= bottomRight.longitude; lng += step) {
            float x = toScreen(new LatLng(0, lng))[0];
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (double lat = Math.ceil(bottomRight.latitude / step) * step; lat <= topLeft.latitude; lat += step) {
            float y = toScreen(new LatLng(lat, 0))[1];
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }

    private void drawControls(Canvas canvas) {
        CameraPosition camera = map.getCameraPosition();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * density());
        paint.setColor(Color.DKGRAY);
        canvas.drawText(String.format(java.util.Locale.US, "%.5f, %.5f  z%.1f", camera.target.latitude,
                camera.target.longitude, camera.zoom), 8 * density(), 18 * density(), paint);
        if (!map.getUiSettings().zoomControls) {
            return;
        }
        paint.setTextSize(22 * density());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 2; i++) {
            float[] b = zoomButton(i);
            paint.setColor(Color.WHITE);
            canvas.drawRect(b[0], b[1], b[2], b[3], paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(i == 0 ? "+" : "-", (b[0] + b[2]) / 2, b[3] - 11 * density(), paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** Bounds of the zoom-in (0) and zoom-out (1) buttons: 40 dp squares at the bottom right. */
    private float[] zoomButton(int which) {
        float d = density();
        float right = getWidth() - 8 * d;
        float bottom = getHeight() - 8 * d - (1 - which) * 41 * d;
        return new float[]{right - 40 * d, bottom - 40 * d, right, bottom};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float d = density();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = event.getX();
                lastY = downY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) >= 10 * d) {
                    dragging = true;
                    map.moveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                }
                if (dragging) {
                    CameraPosition camera = map.getCameraPosition();
                    map.moveTo(fromScreen(getWidth() / 2f + lastX - event.getX(), getHeight() / 2f + lastY - event.getY()), camera.zoom);
                    map.moved();
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.moveEnded();
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void tap(float x, float y) {
        CameraPosition camera = map.getCameraPosition();
        for (int i = 0; i < 2 && map.getUiSettings().zoomControls; i++) {
            float[] b = zoomButton(i);
            if (x >= b[0] && x <= b[2] && y >= b[1] && y <= b[3]) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(camera.target, camera.zoom + (i == 0 ? 1 : -1)), 300, null);
                return;
            }
        }
        for (int i = map.shapes.size() - 1; i >= 0; i--) {
            Object shape = map.shapes.get(i);
            if (shape instanceof Marker && ((Marker) shape).isVisible() && ((Marker) shape).getPosition() != null) {
                Marker marker = (Marker) shape;
                Bitmap icon = marker.getIcon().getBitmap(getResources());
                float[] s = toScreen(marker.getPosition());
                float left = s[0] - icon.getWidth() * marker.getAnchorU();
                float top = s[1] - icon.getHeight() * marker.getAnchorV();
                if (x >= left && x <= left + icon.getWidth() && y >= top && y <= top + icon.getHeight()) {
                    if (map.markerClickListener != null) {
                        map.markerClickListener.onMarkerClick(marker);
                    }
                    return;
                }
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(fromScreen(x, y));
        }
    }
}
