// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Draws line data sets over an x axis and a left/right y axis, with limit lines, a touch-selected
 * point (highlight and marker) and an entry animation. Touching or dragging selects the nearest point.
 */
public class LineChart extends View implements LineDataProvider {
    private LineData data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private String noDataText = "No chart data available.";
    private MarkerView marker;
    private OnChartValueSelectedListener selectedListener;
    private Entry highlighted;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private float xMin;
    private float xMax;
    private float contentLeft;
    private float contentTop;
    private float contentRight;
    private float contentBottom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    /** The data, or null before setData. */
    public LineData getData_2() {
        return data;
    }

    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (ILineDataSet s : data.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            if (set.getEntries().isEmpty()) {
                continue;
            }
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
        if (xMin > xMax) {
            xMin = 0;
            xMax = 1;
            yMin = 0;
            yMax = 1;
        }
        // Both y axes get the combined range of every data set, whereas MPAndroidChart sizes each
        // axis only from the data sets that depend on it.
        axisLeft.setDataRange(yMin, yMax);
        axisRight.setDataRange(yMin, yMax);
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(a -> {
            float t = a.getCurrentPlayTime();
            phaseX = durationMillisX <= 0 ? 1f : Math.min(1f, t / durationMillisX);
            phaseY = durationMillisY <= 0 ? 1f : Math.min(1f, t / durationMillisY);
            invalidate();
        });
        animator.start();
    }

    public float getContentLeft() {
        return contentLeft;
    }

    public float getContentTop() {
        return contentTop;
    }

    public float getContentRight() {
        return contentRight;
    }

    public float getContentBottom() {
        return contentBottom;
    }

    public float getPixelX(float x) {
        return contentLeft + (x - xMin) / (xMax - xMin == 0 ? 1 : xMax - xMin) * (contentRight - contentLeft);
    }

    /**
     * Values are always placed by the left axis's range, even for a data set bound to the right
     * axis, unlike MPAndroidChart.
     */
    public float getPixelY(float y) {
        float min = axisLeft.getAxisMinimum();
        float max = axisLeft.getAxisMaximum();
        return contentBottom - (y - min) / (max - min == 0 ? 1 : max - min) * (contentBottom - contentTop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getDataSetCount() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && dragEnabled)) {
            // Multi-finger gestures are only swallowed when pinch zoom is on and nothing zooms
            // here, whereas MPAndroidChart scales the chart.
            if (event.getPointerCount() > 1 && scaleEnabled && pinchZoom) {
                return true;
            }
            getParent().requestDisallowInterceptTouchEvent(true);
            float range = xMax - xMin == 0 ? 1 : xMax - xMin;
            float x = xMin + (event.getX() - contentLeft) / (contentRight - contentLeft) * range;
            // Only the first data set is searched here, while MPAndroidChart picks the closest
            // entry among all data sets.
            Entry e = ((LineDataSet) data.getDataSetByIndex(0)).getEntryNearestX(x);
            if (e == null) {
                highlighted = null;
                if (selectedListener != null) {
                    selectedListener.onNothingSelected();
                }
            } else if (e != highlighted) {
                highlighted = e;
                if (selectedListener != null) {
                    selectedListener.onValueSelected(e, new Highlight(e.getX(), e.getY()));
                }
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * density);
        if (data == null || data.getDataSetCount() == 0) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float labelWidth = 0;
        for (Float v : axisLeft.labelValues(axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum())) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(axisLeft.getLabel(v)));
        }
        float line = textPaint.getTextSize() + 4 * density;
        contentLeft = getPaddingLeft() + (axisLeft.isEnabled() ? labelWidth + 6 * density : 8 * density);
        contentRight = getWidth() - getPaddingRight() - 12 * density;
        contentTop = getPaddingTop() + line;
        contentBottom = getHeight() - getPaddingBottom() - line * (legend.isEnabled() ? 2 : 1)
                - (description.isEnabled() ? line : 0);
        // Any position but TOP draws the x labels under the plot here, while MPAndroidChart also
        // places them on both sides or inside for its other positions.
        boolean xAtTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        if (drawGridBackground) {
            Paint bg = new Paint();
            bg.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(contentLeft, contentTop, contentRight, contentBottom, bg);
        }
        Paint grid = new Paint();
        grid.setColor(Color.LTGRAY);
        // The right axis is never drawn here, even when enabled, unlike MPAndroidChart, where it
        // shows by default.
        if (axisLeft.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(axisLeft.getTextColor());
            for (Float v : axisLeft.labelValues(axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum())) {
                float y = getPixelY(v);
                canvas.drawText(axisLeft.getLabel(v), contentLeft - 4 * density, y + textPaint.getTextSize() / 3, textPaint);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(contentLeft, y, contentRight, y, grid);
                }
            }
        }
        if (xAxis.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(xAxis.getTextColor());
            float labelY = xAtTop ? contentTop - 4 * density : contentBottom + textPaint.getTextSize() + 2 * density;
            for (Float v : xAxis.labelValues(xMin, xMax)) {
                float x = getPixelX(v);
                canvas.drawText(xAxis.getLabel(v), x, labelY, textPaint);
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(x, contentTop, x, contentBottom, grid);
                }
            }
        }
        drawLimitLines(canvas, true);
        for (ILineDataSet set : data.getDataSets()) {
            ((LineDataSet) set).draw(canvas, this, phaseX, phaseY);
        }
        drawLimitLines(canvas, false);
        LineDataSet first = (LineDataSet) data.getDataSetByIndex(0);
        if (highlighted != null) {
            first.drawHighlight(canvas, this, highlighted);
        }
        Entry pop = highlighted;
        if (pop == null && first.isIpsView() && !first.getEntries().isEmpty()) {
            pop = first.getEntries().get(first.getEntries().size() - 1);
        }
        if (marker != null && pop != null && first.isPopVisible() && phaseX >= 1f) {
            marker.refreshContent(pop, new Highlight(pop.getX(), pop.getY()));
            marker.draw(canvas, getPixelX(pop.getX()), getPixelY(pop.getY()));
        }
        float bottom = getHeight() - getPaddingBottom() - 4 * density;
        if (legend.isEnabled()) {
            float x = contentLeft;
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.BLACK);
            for (ILineDataSet s : data.getDataSets()) {
                LineDataSet set = (LineDataSet) s;
                x += set.drawForm(canvas, x, bottom - textPaint.getTextSize() / 3, density) + 4 * density;
                canvas.drawText(set.getLabel(), x, bottom, textPaint);
                x += textPaint.measureText(set.getLabel()) + 10 * density;
            }
        }
        if (description.isEnabled() && description.getText() != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(description.getTextColor());
            textPaint.setTextSize(description.getTextSize() * density);
            canvas.drawText(description.getText(), contentRight, legend.isEnabled() ? bottom - line : bottom, textPaint);
        }
    }

    private void drawLimitLines(Canvas canvas, boolean behindData) {
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (axis.isDrawLimitLinesBehindDataEnabled() == behindData) {
                for (LimitLine limitLine : axis.getLimitLines()) {
                    limitLine.draw(canvas, this);
                }
            }
        }
    }
}
