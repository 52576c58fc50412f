// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** What the x and y axes share: labels, grid, limit lines. */
public abstract class AxisBase {
    private boolean enabled = true;
    private boolean drawGridLines = true;
    private boolean drawLimitLinesBehindData;
    private int textColor = Color.BLACK;
    private float granularity;
    private int labelCount = 6;
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };
    private final List<LimitLine> limitLines = new ArrayList<>();
    /** The label values of the last pass, as labelValues worked them out. */
    public float[] mEntries = new float[]{};
    public int mEntryCount;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int labelCount) {
        // Counts below 1 become 1 here and there is no upper limit, while the library clamps the
        // label count to between 2 and 25.
        this.labelCount = Math.max(1, labelCount);
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public String getLabel(float value) {
        return valueFormatter.getAxisLabel(value, this);
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
        drawLimitLinesBehindData = behind;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return drawLimitLinesBehindData;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    /** Label values between min and max: about labelCount steps, each a multiple of the granularity. */
    public List<Float> labelValues(float min, float max) {
        // The library has no such method; its axis renderers fill mEntries and mEntryCount from
        // the axis range while drawing.
        List<Float> result = new ArrayList<>();
        float range = max - min;
        if (range <= 0) {
            result.add(min);
            return entries(result);
        }
        float step = range / labelCount;
        if (granularity > 0) {
            step = Math.max(granularity, (float) Math.ceil(step / granularity) * granularity);
        }
        double first = Math.ceil(min / step) * step;
        for (int i = 0; i <= labelCount + 1; i++) {
            double v = first + i * (double) step;
            if (v > max + step / 1000f) {
                break;
            }
            result.add((float) v);
        }
        return entries(result);
    }

    private List<Float> entries(List<Float> values) {
        mEntryCount = values.size();
        mEntries = new float[mEntryCount];
        for (int i = 0; i < mEntryCount; i++) {
            mEntries[i] = values.get(i);
        }
        return values;
    }
}
