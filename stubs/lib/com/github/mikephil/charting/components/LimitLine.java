// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.charts.LineChart;

import java.util.Map;
import java.util.TreeMap;

/**
 * A line across the chart at a y value. When per-x limits are given, it runs through those
 * (x, limit) points instead, and the single value only applies where no point is given.
 */
public class LimitLine {
    private float limit;
    private Map<Float, Float> limits;
    private int lineColor = Color.rgb(237, 91, 91);
    private float lineWidth = 2f;
    private DashPathEffect dashPathEffect;
    private int textColor = Color.BLACK;
    private float textSize = 13f;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public void setmLimit(float limit) {
        this.limit = limit;
        limits = null;
    }

    public void setLimits(Map<Float, Float> limits) {
        this.limits = limits == null || limits.isEmpty() ? null : new TreeMap<>(limits);
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineWidth(float lineWidth) {
        // The width is kept as given in dp, while the library clamps it to between 0.2 and 12 dp
        // and converts it to pixels when set.
        this.lineWidth = lineWidth;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /** Draws the line and its value at the right end. */
    public void draw(Canvas c, LineChart chart) {
        float density = chart.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth * density);
        paint.setPathEffect(dashPathEffect);
        Path path = new Path();
        float endY;
        if (limits == null) {
            endY = chart.getPixelY(limit);
            path.moveTo(chart.getContentLeft(), endY);
            path.lineTo(chart.getContentRight(), endY);
        } else {
            boolean first = true;
            endY = 0;
            for (Map.Entry<Float, Float> point : limits.entrySet()) {
                float x = chart.getPixelX(point.getKey());
                endY = chart.getPixelY(point.getValue());
                if (first) {
                    path.moveTo(x, endY);
                    first = false;
                } else {
                    path.lineTo(x, endY);
                }
            }
        }
        c.drawPath(path, paint);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(textColor);
        text.setTextSize(textSize * density);
        text.setTextAlign(Paint.Align.RIGHT);
        float value = limits == null ? limit : ((TreeMap<Float, Float>) limits).lastEntry().getValue();
        // The library draws the line's label text here, while this stub writes a number: the
        // single limit, or the value at the highest x when per-x limits are set.
        c.drawText(String.valueOf(value), chart.getContentRight(), endY - 2 * density, text);
    }
}
