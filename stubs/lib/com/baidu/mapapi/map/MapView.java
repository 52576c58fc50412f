// Stand-in for the Baidu map SDK (host not rebuilt): a plain map canvas without tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the overlays of its BaiduMap on a plain background in Web Mercator, centred on the map
 * status. Dragging moves the map; a tap on a marker goes to the marker click listener.
 */
public class MapView extends View {
    private static final double TILE = 256;
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Pausing and resuming here only hide and show the view, whereas the Baidu map view pauses and
     * resumes its map rendering and leaves the view's visibility as it is.
     */
    public void onResume() {
        setVisibility(VISIBLE);
    }

    public void onPause() {
        setVisibility(INVISIBLE);
    }

    /**
     * Only the overlays are cleared, whereas the Baidu view releases its map resources here.
     */
    public void onDestroy() {
        map.clear();
    }

    /** World pixel position of latLng at zoom, in dp. */
    static double[] project(LatLng latLng, float zoom) {
        double size = TILE * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latLng.latitude))));
        return new double[]{(latLng.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    static LatLng unproject(double x, double y, float zoom) {
        double size = TILE * Math.pow(2, zoom);
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }

    private float[] toScreen(LatLng latLng) {
        float density = getResources().getDisplayMetrics().density;
        double[] centre = project(map.getMapStatus().target, map.getMapStatus().zoom);
        double[] p = project(latLng, map.getMapStatus().zoom);
        return new float[]{(float) (getWidth() / 2f + (p[0] - centre[0]) * density),
                (float) (getHeight() / 2f + (p[1] - centre[1]) * density)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a flat colour is painted, with Polyline and Marker overlays on it; the Baidu view
        // also draws map tiles and its other kinds of overlay.
        canvas.drawColor(Color.rgb(245, 243, 240));
        List<Overlay> overlays = new ArrayList<>(map.getOverlays());
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline && overlay.isVisible()) {
                Polyline line = (Polyline) overlay;
                Path path = new Path();
                List<LatLng> points = line.getPoints();
                for (int i = 0; i < points.size(); i++) {
                    float[] s = toScreen(points.get(i));
                    if (i == 0) {
                        path.moveTo(s[0], s[1]);
                    } else {
                        path.lineTo(s[0], s[1]);
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.width);
                paint.setColor(line.color);
                canvas.drawPath(path, paint);
            }
        }
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && overlay.isVisible()) {
                Marker marker = (Marker) overlay;
                if (marker.getPosition() == null || marker.getIcon() == null) {
                    continue;
                }
                Bitmap icon = marker.getIcon().getBitmap();
                float[] s = toScreen(marker.getPosition());
                canvas.drawBitmap(icon, s[0] - icon.getWidth() * marker.anchorX, s[1] - icon.getHeight() * marker.anchorY, null);
            }
        }
    }

    /**
     * Only one-finger drags and taps are handled. There is no pinch, double-tap or rotate gesture,
     * all of which the Baidu map view supports by default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float density = getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = event.getX();
                lastY = downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                map.scrollBy((lastX - event.getX()) / density, (lastY - event.getY()) / density);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < 10 * density && Math.abs(event.getY() - downY) < 10 * density) {
                    Marker hit = markerAt(event.getX(), event.getY());
                    if (hit != null) {
                        map.clickMarker(hit);
                    }
                } else {
                    map.scrollEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private Marker markerAt(float x, float y) {
        List<Overlay> overlays = map.getOverlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && overlay.isVisible() && ((Marker) overlay).getIcon() != null) {
                Marker marker = (Marker) overlay;
                Bitmap icon = marker.getIcon().getBitmap();
                float[] s = toScreen(marker.getPosition());
                float left = s[0] - icon.getWidth() * marker.anchorX;
                float top = s[1] - icon.getHeight() * marker.anchorY;
                if (x >= left && x <= left + icon.getWidth() && y >= top && y <= top + icon.getHeight()) {
                    return marker;
                }
            }
        }
        return null;
    }
}
