/*
 * Draws an altitude profile of a whole GPS track and marks the current point with a dot and its
 * rounded altitude in metres. updateGpsData copies each point's elevation into a float array and
 * records the minimum and maximum. updateView moves the marker and setMaxWScale limits the
 * horizontal span. Each of these calls invalidate, so onDraw rebuilds the curve from the stored
 * array. A track with fewer than two points draws nothing.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;

import java.util.List;
import java.util.Locale;

/**
 * 海拔曲线：整段轨迹的海拔剖面，当前点处标出位置与海拔值
 */
public class AltitudeView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float[] altitudes = new float[0];
    private float minAlt;
    private float maxAlt;
    private int curIndex;
    /**
     * Fraction of the view width the curve spans; onDraw caps it at 1, so larger values use the
     * full width.
     */
    private float maxWScale = 1f;

    public AltitudeView(Context context) {
        this(context, null);
    }

    public AltitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        linePaint.setColor(Color.WHITE);
        fillPaint.setColor(0x55FFFFFF);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** 曲线占控件宽度的比例 */
    public void setMaxWScale(float scale) {
        this.maxWScale = scale;
        invalidate();
    }

    public void updateGpsData(List<GpsRmcInfo> rmcList) {
        if (rmcList == null) {
            altitudes = new float[0];
        } else {
            altitudes = new float[rmcList.size()];
            // Start from the extreme opposite values so the first elevation sets both bounds; an
            // empty list leaves them there, which does no harm because onDraw needs two points.
            minAlt = Float.MAX_VALUE;
            maxAlt = -Float.MAX_VALUE;
            for (int i = 0; i < altitudes.length; i++) {
                altitudes[i] = (float) rmcList.get(i).elevation;
                minAlt = Math.min(minAlt, altitudes[i]);
                maxAlt = Math.max(maxAlt, altitudes[i]);
            }
        }
        invalidate();
    }

    /** 当前播放到的轨迹点 */
    public void updateView(int index) {
        this.curIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (altitudes.length < 2) return;
        float width = getWidth() * Math.min(1f, maxWScale);
        // Headroom of 1.5 text heights above the highest point keeps the value label inside the
        // view.
        float top = textPaint.getTextSize() * 1.5f;
        float h = getHeight() - top;
        // At least 1 so a flat track does not divide by zero; with min 100 and max 300 the range
        // is 200, and an altitude of 200 lands at top + h/2.
        float range = Math.max(1f, maxAlt - minAlt);
        path.reset();
        for (int i = 0; i < altitudes.length; i++) {
            float x = width * i / (altitudes.length - 1);
            float y = top + h - h * (altitudes[i] - minAlt) / range;
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        canvas.drawPath(path, linePaint);
        // After stroking, the same path is extended down to the bottom corners and closed, so the
        // area under the curve can be filled.
        path.lineTo(width, getHeight());
        path.lineTo(0, getHeight());
        path.close();
        canvas.drawPath(path, fillPaint);
        // The index is clamped into the array, so an index past the end of a shorter track marks
        // the last point.
        int i = Math.max(0, Math.min(curIndex, altitudes.length - 1));
        float x = width * i / (altitudes.length - 1);
        float y = top + h - h * (altitudes[i] - minAlt) / range;
        canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 2, textPaint);
        String text = String.format(Locale.US, "%.0fm", altitudes[i]);
        // Centre the label on the marker but keep it between the left and right edges; the y below
        // keeps the label at least one text height from the top.
        float tx = Math.min(Math.max(0, x - textPaint.measureText(text) / 2), getWidth() - textPaint.measureText(text));
        canvas.drawText(text, tx, Math.max(textPaint.getTextSize(), y - linePaint.getStrokeWidth() * 3), textPaint);
    }
}
