// Stand-in for the MPAndroidChart library (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

/** A value axis; min and max fall back to the data's range until set. */
public class YAxis extends AxisBase {
    private Float axisMinimum;
    private Float axisMaximum;
    private float dataMin;
    private float dataMax = 1f;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum != null ? axisMinimum : dataMin;
    }

    public float getAxisMaximum() {
        return axisMaximum != null ? axisMaximum : dataMax;
    }

    public void setDataRange(float min, float max) {
        dataMin = min;
        dataMax = max > min ? max : min + 1f;
    }
}
