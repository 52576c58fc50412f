/*
 * Plots a pitch curve across the full view width. setPointList supplies the points: their x is
 * scaled so the last point's x reaches the right edge, and their y is clamped to ±45 degrees
 * around a mid line. setProgress sets the bend and pitch shown as text in the top strip, plus the
 * index where a vertical marker and dot are drawn. resetPicth clears the curve, and with it the
 * marker, while the angle text keeps its last values.
 */
package com.bririrex.app.ui.widget.ddsport.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pitch curve of the clip (x frame index, y pitch in degrees) with the current frame marked, and
 * the current bend (roll) and pitch angles as text.
 */
public class SportPicthAngleView extends View {
    /**
     * Pitch in degrees that reaches the top or bottom of the chart; larger values are clamped to
     * it.
     */
    private static final float MAX_ANGLE = 45f;
    private final List<PointF> pointList = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float bend;
    private float pitch;
    private int index;
    private float maxWScale = 1;

    public SportPicthAngleView(Context context) {
        this(context, null);
    }

    public SportPicthAngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        markPaint.setColor(Color.parseColor("#00f6ff"));
        textPaint.setColor(Color.WHITE);
    }

    public void setMaxWScale(float maxWScale) {
        this.maxWScale = maxWScale;
        postInvalidate();
    }

    /**
     * The points are copied into the view's own list, so later changes to the caller's list
     * (though not to its PointF objects) are not drawn; null just clears the list.
     */
    public void setPointList(List<PointF> list) {
        pointList.clear();
        if (list != null) {
            pointList.addAll(list);
        }
        postInvalidate();
    }

    public void setProgress(float bend, float pitch, int index) {
        this.bend = bend;
        this.pitch = pitch;
        this.index = index;
        postInvalidate();
    }

    public void resetPicth() {
        pointList.clear();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density * maxWScale;
        float w = getWidth();
        float h = getHeight();
        textPaint.setTextSize(10 * density);
        // The top strip, 1.5 text heights tall, holds the angle text; the chart fills the rest of
        // the height, with midY as the 0 degree line.
        float chartTop = textPaint.getTextSize() * 1.5f;
        float midY = chartTop + (h - chartTop) / 2;
        float half = (h - chartTop) / 2;
        linePaint.setStrokeWidth(density);
        linePaint.setColor(Color.parseColor("#66FFFFFF"));
        canvas.drawLine(0, midY, w, midY, linePaint);
        canvas.drawText(Math.round(bend) + "° / " + Math.round(pitch) + "°", 0, textPaint.getTextSize(), textPaint);
        int count = pointList.size();
        // A curve needs at least two points; with fewer, only the mid line and the text are drawn,
        // and there is no marker.
        if (count < 2) {
            return;
        }
        float lastX = pointList.get(count - 1).x;
        // Scales x so the last point lands at x = w, taking the last point's x as the largest; for
        // example, w = 400 and a last x of 200 give stepX = 2. The max with 1 avoids dividing by
        // zero.
        float stepX = w / Math.max(lastX, 1);
        path.reset();
        for (int i = 0; i < count; i++) {
            PointF p = pointList.get(i);
            // Clamps to ±45 and maps onto the half height: with half = 90, a pitch of 30 sits 60
            // px above midY, and a pitch of 60 sits 90 px above it, on the top edge.
            float py = midY - Math.max(-MAX_ANGLE, Math.min(p.y, MAX_ANGLE)) / MAX_ANGLE * half;
            if (i == 0) {
                path.moveTo(p.x * stepX, py);
            } else {
                path.lineTo(p.x * stepX, py);
            }
        }
        linePaint.setColor(Color.WHITE);
        canvas.drawPath(path, linePaint);
        // The marker uses the curve's x scale, so index is read in the units of the points' x;
        // index 50 with stepX = 2 lands at 100 px.
        float cx = index * stepX;
        float cy = midY - Math.max(-MAX_ANGLE, Math.min(pitch, MAX_ANGLE)) / MAX_ANGLE * half;
        canvas.drawLine(cx, chartTop, cx, h, markPaint);
        canvas.drawCircle(cx, cy, 3 * density, markPaint);
    }
}
