/*
 * Keeps the valid fixes given to updateTrack, computes their bounding box once, and fits that box
 * into the view with equal scale on both axes, centered, inside a margin of twice the stroke
 * width. project turns any fix into view coordinates with this fit, so subclasses and sibling
 * views can place marks on the same track, and buildPath joins projected fixes up to an index. The
 * fit is computed from the view size at each call, so projections follow a resize.
 */
package com.bririrex.app.ui.widget.ddsport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS track of a clip, fitted into the view: longitude to x (shrunk by the cosine of the latitude),
 * latitude to y (north up). Invalid fixes are skipped.
 */
public class SRVTrackView extends View {
    protected final List<GpsRmcInfo> trackList = new ArrayList<>();
    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Bounding box in scaled units: x is longitude times lngScale, y is latitude.
     */
    private double minX, maxX, minY, maxY, lngScale = 1;
    private boolean fitted;

    public SRVTrackView(Context context) {
        this(context, null);
    }

    public SRVTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeJoin(Paint.Join.ROUND);
        trackPaint.setColor(Color.WHITE);
    }

    /**
     * @param refresh redraw at once
     */
    public void updateTrack(List<GpsRmcInfo> list, boolean refresh) {
        trackList.clear();
        if (list != null) {
            for (GpsRmcInfo info : list) {
                if (info != null && info.isValid) {
                    trackList.add(info);
                }
            }
        }
        fitted = false;
        if (trackList.isEmpty()) {
            if (refresh) {
                postInvalidate();
            }
            return;
        }
        minX = minY = Double.MAX_VALUE;
        maxX = maxY = -Double.MAX_VALUE;
        // One cosine, taken from the first fix, serves the whole track; at latitude 60 lngScale is
        // 0.5, so a degree of longitude counts half as much as a degree of latitude.
        lngScale = Math.cos(Math.toRadians(trackList.get(0).getLatitude()));
        for (GpsRmcInfo info : trackList) {
            double x = info.getLongitude() * lngScale;
            double y = info.getLatitude();
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        fitted = true;
        if (refresh) {
            postInvalidate();
        }
    }

    /**
     * Position of a fix in this view's coordinates, or null before a track is set.
     */
    public PointF project(GpsRmcInfo info) {
        if (!fitted || info == null || !info.isValid) {
            return null;
        }
        float pad = trackPaint.getStrokeWidth() * 2;
        float w = getWidth() - 2 * pad;
        float h = getHeight() - 2 * pad;
        // The floor on the span prevents a division by zero when all fixes share a coordinate, as
        // with a single fix.
        double spanX = Math.max(maxX - minX, 1e-9);
        double spanY = Math.max(maxY - minY, 1e-9);
        // The smaller ratio makes the whole box fit while keeping its aspect ratio; the offsets
        // then split the unused space equally on both sides.
        double scale = Math.min(w / spanX, h / spanY);
        float offX = (float) (pad + (w - spanX * scale) / 2);
        float offY = (float) (pad + (h - spanY * scale) / 2);
        // y is measured down from maxY, so north ends up at the top.
        return new PointF((float) (offX + (info.getLongitude() * lngScale - minX) * scale),
                (float) (offY + (maxY - info.getLatitude()) * scale));
    }

    protected Path buildPath(int endIndex) {
        path.reset();
        // An endIndex past the list is clamped; a negative one leaves the path empty.
        for (int i = 0; i <= endIndex && i < trackList.size(); i++) {
            PointF p = project(trackList.get(i));
            if (i == 0) {
                // project cannot return null here, because every stored fix is valid and a
                // non-empty trackList means the track is fitted.
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fitted) {
            canvas.drawPath(buildPath(trackList.size() - 1), trackPaint);
        }
    }
}
