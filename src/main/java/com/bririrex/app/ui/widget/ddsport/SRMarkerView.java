/*
 * Draws a ringed dot at the latest location, using the linked SRVTrackView's projection so the dot
 * lands on that view's track. Nothing is drawn until both setTrackView and updateLocation have run
 * and the track view holds a fitted track.
 */
package com.bririrex.app.ui.widget.ddsport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;

/**
 * Marks the current position over an SRVTrackView that lies in the same parent.
 */
public class SRMarkerView extends View {
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SRVTrackView trackView;
    private GpsRmcInfo location;
    private float maxWScale = 1;

    public SRMarkerView(Context context) {
        this(context, null);
    }

    public SRMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setColor(Color.parseColor("#00f6ff"));
        ringPaint.setColor(Color.WHITE);
    }

    public void setTrackView(SRVTrackView trackView) {
        this.trackView = trackView;
    }

    public void setMaxWScale(float maxWScale) {
        this.maxWScale = maxWScale;
        postInvalidate();
    }

    public void updateLocation(GpsRmcInfo info) {
        location = info;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (trackView == null || location == null) {
            return;
        }
        PointF p = trackView.project(location);
        if (p == null) {
            return;
        }
        // project returns coordinates inside the track view, so the difference between the two
        // views' positions in their parent moves the point into this view; this holds only while
        // both views share that parent.
        float x = p.x + trackView.getX() - getX();
        float y = p.y + trackView.getY() - getY();
        // The radius is 4 dp times maxWScale; at density 2.0 and a scale of 1 the dot is 8 px and
        // the ring 12 px.
        float radius = 4 * getResources().getDisplayMetrics().density * maxWScale;
        canvas.drawCircle(x, y, radius * 1.5f, ringPaint);
        canvas.drawCircle(x, y, radius, markerPaint);
    }
}
