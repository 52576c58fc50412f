/*
 * Overlays live speed and altitude from RMC fixes, plus the track's peak and average speed,
 * stacked and right-aligned. A located flag links the updates: each shown fix sets it, and a GPS
 * state other than 2 clears it and puts back the dash placeholders. When a Callback is set, it
 * filters fixes so that only those it reports as preview are shown.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;

import java.util.Locale;

/**
 * 实时画面上的运动数据：当前车速、海拔、本段最高/平均车速；无GPS定位时显示“--”
 */
public class DDSportView extends LinearLayout {

    public interface Callback {
        /** 当前是否为实时预览（非回放） */
        boolean isPreview(Object obj);
    }

    private final TextView tvSpeed;
    private final TextView tvAltitude;
    private final TextView tvTrack;
    private Callback callback;
    /**
     * True once a fix has been shown; while it is set, showNoData leaves the text unchanged.
     */
    private boolean located;

    public DDSportView(Context context) {
        this(context, null);
    }

    public DDSportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        tvSpeed = newText(28);
        tvAltitude = newText(12);
        tvTrack = newText(12);
        addView(tvSpeed);
        addView(tvAltitude);
        addView(tvTrack);
        showNoData();
    }

    private TextView newText(int sp) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setShadowLayer(2, 1, 1, Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return tv;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** 显示比例（竖屏缩小、横屏放大），以右上角为基点 */
    public void setMaxWScale(float scale) {
        // The pivot is the top-right corner, taken from the current width; before layout the width
        // is 0, so the pivot falls on the left edge.
        setPivotX(getWidth());
        setPivotY(0);
        setScaleX(scale);
        setScaleY(scale);
    }

    public void updateRmc(GpsRmcInfo rmc) {
        // With no callback, including after onDestroy, every non-null fix is shown.
        if (rmc == null || (callback != null && !callback.isPreview(rmc))) return;
        located = true;
        tvSpeed.setText(String.format(Locale.US, "%s km/h", String.valueOf(rmc.floorSpeed)));
        tvAltitude.setText(String.format(Locale.US, "%s m", String.valueOf(rmc.elevation)));
    }

    public void updateGpsTrack(GpsTrack track) {
        if (track == null) return;
        // The track line is not touched by showNoData and keeps its last values.
        tvTrack.setText(String.format(Locale.US, "max %d / avg %d km/h", track.peakSpeed, track.avgSpeed));
    }

    /** 定位状态2为已定位 */
    public void updateGPSStateChange(GpsStateInfo info) {
        if (info == null || info.state != 2) {
            // Cleared before showNoData so the placeholders actually replace the old values; a
            // null state counts as not located.
            located = false;
            showNoData();
        }
    }

    private void showNoData() {
        if (located) return;
        tvSpeed.setText("-- km/h");
        tvAltitude.setText("-- m");
    }

    public void onDestroy() {
        callback = null;
    }
}
