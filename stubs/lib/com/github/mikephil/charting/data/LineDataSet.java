// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one line with its look. Each segment i (entry i to i+1) takes colors[i % size].
 * In the IPS view the chart pops the marker up over the selected point, or the newest one.
 */
public class LineDataSet implements ILineDataSet {
    /**
     * This stub has only two of the library's four modes, so STEPPED and CUBIC_BEZIER are absent.
     */
    public enum Mode {
        LINEAR,
        HORIZONTAL_BEZIER
    }

    private final String label;
    private List<Entry> values;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;
    private List<Integer> colors = new ArrayList<>();
    private Mode mode = Mode.LINEAR;
    private float lineWidth = 1f;
    private boolean drawIcons = true;
    private boolean drawValues = true;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private boolean drawFilled;
    private int circleColor = Color.rgb(140, 234, 255);
    private float circleRadius = 4f;
    private float formLineWidth = 1f;
    private DashPathEffect formLineDashEffect;
    private float formSize = 8f;
    private float valueTextSize = 9f;
    private IFillFormatter fillFormatter;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(140, 234, 255);
    private int highLightColor = Color.rgb(255, 187, 115);
    private float highlightLineWidth = 0.5f;
    private boolean drawHorizontalHighlightIndicator = true;
    private boolean ipsView;
    private boolean popVisible = true;
    private boolean lastIconVisible = true;

    public LineDataSet(List<Entry> values, String label) {
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
        setValues(values);
    }

    public void setValues(List<Entry> values) {
        this.values = values == null ? new ArrayList<Entry>() : values;
        notifyDataSetChanged();
    }

    public List<Entry> getEntries() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void notifyDataSetChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (Entry e : values) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    private int colorAt(int index) {
        return colors == null || colors.isEmpty() ? Color.BLACK : colors.get(index % colors.size());
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setLineWidth(float lineWidth) {
        // The width is stored unclamped in dp, while the library keeps line width between 0 and 10
        // dp and converts it to pixels when set.
        this.lineWidth = lineWidth;
    }

    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setDrawCircleHole(boolean drawCircleHole) {
        this.drawCircleHole = drawCircleHole;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setCircleRadius(float circleRadius) {
        // Any radius is kept, while the library ignores radii below 1 dp.
        this.circleRadius = circleRadius;
    }

    public void setFormLineWidth(float formLineWidth) {
        this.formLineWidth = formLineWidth;
    }

    public void setFormLineDashEffect(DashPathEffect formLineDashEffect) {
        this.formLineDashEffect = formLineDashEffect;
    }

    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void setFillFormatter(IFillFormatter fillFormatter) {
        this.fillFormatter = fillFormatter;
    }

    public void setFillDrawable(Drawable fillDrawable) {
        this.fillDrawable = fillDrawable;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillDrawable = null;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    public void setHighlightLineWidth(float highlightLineWidth) {
        this.highlightLineWidth = highlightLineWidth;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlightIndicator = enabled;
    }

    public void setIpsView(boolean ipsView) {
        this.ipsView = ipsView;
    }

    public boolean isIpsView() {
        return ipsView;
    }

    public void setPopVisible(boolean popVisible) {
        this.popVisible = popVisible;
    }

    public boolean isPopVisible() {
        return popVisible;
    }

    /** Hides the icon of the newest entry. */
    public void setLastIconVisible(boolean lastIconVisible) {
        this.lastIconVisible = lastIconVisible;
    }

    public Entry getEntryNearestX(float x) {
        Entry nearest = null;
        for (Entry e : values) {
            if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                nearest = e;
            }
        }
        return nearest;
    }

    /** Draws the fill, the line, circles, values and icons; phaseX and phaseY animate it in. */
    public void draw(Canvas c, LineChart chart, float phaseX, float phaseY) {
        int count = (int) Math.ceil(values.size() * phaseX);
        if (count == 0) {
            return;
        }
        float density = chart.getResources().getDisplayMetrics().density;
        float[] px = new float[count];
        float[] py = new float[count];
        float base = chart.getAxisLeft().getAxisMinimum();
        for (int i = 0; i < count; i++) {
            Entry e = values.get(i);
            px[i] = chart.getPixelX(e.getX());
            // The animation scales y up from the left axis minimum, while the library multiplies
            // the raw y by phaseY, so its lines grow from zero.
            py[i] = chart.getPixelY(base + (e.getY() - base) * phaseY);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (drawFilled && count > 1) {
            float fillY = chart.getPixelY(fillFormatter != null ? fillFormatter.getFillLinePosition(this, chart) : base);
            Path fill = new Path();
            fill.moveTo(px[0], fillY);
            fill.lineTo(px[0], py[0]);
            for (int i = 1; i < count; i++) {
                segment(fill, px[i - 1], py[i - 1], px[i], py[i]);
            }
            fill.lineTo(px[count - 1], fillY);
            fill.close();
            if (fillDrawable != null) {
                c.save();
                c.clipPath(fill);
                fillDrawable.setBounds((int) px[0], (int) chart.getContentTop(), (int) px[count - 1], (int) fillY);
                fillDrawable.draw(c);
                c.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor);
                paint.setAlpha(85);
                c.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        paint.setStrokeWidth(lineWidth * density);
        for (int i = 1; i < count; i++) {
            Path line = new Path();
            line.moveTo(px[i - 1], py[i - 1]);
            segment(line, px[i - 1], py[i - 1], px[i], py[i]);
            // Each segment takes its own color in bezier mode as well, while the library's bezier
            // path draws the whole line in one color.
            paint.setColor(colorAt(i - 1));
            c.drawPath(line, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(valueTextSize * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            if (drawCircles) {
                paint.setColor(circleColor);
                c.drawCircle(px[i], py[i], circleRadius * density, paint);
                if (drawCircleHole) {
                    paint.setColor(Color.WHITE);
                    // The hole is always white and half the circle radius, while the library lets
                    // both the hole color and the hole radius be set.
                    c.drawCircle(px[i], py[i], circleRadius * density / 2, paint);
                }
            }
            if (drawValues) {
                paint.setColor(colorAt(i));
                // The raw float is printed, while the library formats drawn values through the
                // set's value formatter.
                c.drawText(String.valueOf(values.get(i).getY()), px[i], py[i] - 5 * density, paint);
            }
            Drawable icon = values.get(i).getIcon();
            boolean last = i == values.size() - 1;
            if (drawIcons && icon != null && (lastIconVisible || !last)) {
                int w = icon.getIntrinsicWidth() / 2;
                int h = icon.getIntrinsicHeight();
                icon.setBounds((int) px[i] - w, (int) py[i] - h, (int) px[i] + w, (int) py[i]);
                icon.draw(c);
            }
        }
    }

    private void segment(Path path, float x0, float y0, float x1, float y1) {
        if (mode == Mode.HORIZONTAL_BEZIER) {
            float mid = (x0 + x1) / 2;
            path.cubicTo(mid, y0, mid, y1, x1, y1);
        } else {
            path.lineTo(x1, y1);
        }
    }

    /** Draws the cross lines through a selected entry. */
    public void drawHighlight(Canvas c, LineChart chart, Entry e) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(highLightColor);
        paint.setStrokeWidth(highlightLineWidth * chart.getResources().getDisplayMetrics().density);
        float x = chart.getPixelX(e.getX());
        float y = chart.getPixelY(e.getY());
        c.drawLine(x, chart.getContentTop(), x, chart.getContentBottom(), paint);
        if (drawHorizontalHighlightIndicator) {
            c.drawLine(chart.getContentLeft(), y, chart.getContentRight(), y, paint);
        }
    }

    /** Draws this set's legend form at (x, y) and returns its width. */
    public float drawForm(Canvas c, float x, float y, float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorAt(0));
        paint.setStrokeWidth(formLineWidth * density);
        paint.setPathEffect(formLineDashEffect);
        c.drawLine(x, y, x + formSize * density, y, paint);
        return formSize * density;
    }
}
