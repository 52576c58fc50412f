/*
 * Keeps a pool of SRCarDataView children that only grows. setFrameNumber looks up the frame's
 * vehicles in carDataMap, shows one child per vehicle with the stored style settings, and hides
 * the rest. onMeasure sizes each child to the size it reports, and onLayout places the visible
 * children in equal-width slots at a height taken from each child's measured size. The setters
 * only store values, which take effect at the next setFrameNumber.
 */
package com.bririrex.app.ui.widget.ddsport.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bririrex.app.sdk.bz.ddsport.model.SRCarData;
import com.bririrex.app.ui.util.DisplayUtils;

import java.util.List;
import java.util.Map;

/**
 * Holds one SRCarDataView per vehicle of the current frame. Vehicles are spread across the width
 * in list order; nearer ones sit lower, as on the road ahead.
 */
public class SRCarDataViewGroup extends ViewGroup {
    private Map<Integer, List<SRCarData>> carDataMap;
    private int[] carDataTypeArrays;
    private float maxWScale = 1;
    private int srInfo = -200;
    private boolean speedVisibility;

    public SRCarDataViewGroup(Context context) {
        this(context, null);
    }

    public SRCarDataViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCarDataMap(Map<Integer, List<SRCarData>> carDataMap) {
        this.carDataMap = carDataMap;
    }

    public void setCarDataTypeArrays(int[] carDataTypeArrays) {
        this.carDataTypeArrays = carDataTypeArrays;
    }

    public void setMaxWScale(float maxWScale) {
        this.maxWScale = maxWScale;
    }

    public void setSRInfo(int srInfo) {
        this.srInfo = srInfo;
    }

    public void setSpeedVisibility(boolean speedVisibility) {
        this.speedVisibility = speedVisibility;
    }

    /**
     * Shows the vehicles of the given frame.
     */
    public void setFrameNumber(int frame, float speed) {
        // A missing map or frame counts as zero vehicles and hides every child.
        List<SRCarData> cars = carDataMap == null ? null : carDataMap.get(frame);
        int count = cars == null ? 0 : cars.size();
        // Children are never removed, only hidden, so their views are reused across frames.
        while (getChildCount() < count) {
            addView(new SRCarDataView(getContext()));
        }
        for (int i = 0; i < getChildCount(); i++) {
            SRCarDataView child = (SRCarDataView) getChildAt(i);
            if (i >= count) {
                child.setVisibility(GONE);
                continue;
            }
            child.setVisibility(VISIBLE);
            child.setCarData(cars.get(i));
            if (carDataTypeArrays != null && carDataTypeArrays.length > 0) {
                // Types repeat over the array: with 3 types, the fifth vehicle (index 4) uses
                // index 1.
                child.setCarDataType(carDataTypeArrays[i % carDataTypeArrays.length]);
            }
            child.setSRInfo(srInfo);
            child.setSpeedVisibility(speedVisibility);
            child.rotateAngleIncrease();
            child.setMaxWScale(maxWScale);
        }
        // Needed because changes in visibility and in vehicle count change the slots in onLayout.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            SRCarDataView child = (SRCarDataView) getChildAt(i);
            // Each child's size comes from the child itself, not from the group's own measure
            // spec.
            child.measure(MeasureSpec.makeMeasureSpec(child.getCarDataViewWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(child.getCarDataViewHeight(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                visible++;
            }
        }
        int slot = 0;
        for (int i = 0; i < getChildCount(); i++) {
            SRCarDataView child = (SRCarDataView) getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Slot centers are evenly spaced; with 2 visible children on a 400 px width they fall
            // at 100 and 300.
            int cx = width * (slot * 2 + 1) / (visible * 2);
            // taller marker = nearer vehicle = lower on screen
            float minPx = DisplayUtils.dip2px(getContext(), child.minHeight);
            float maxPx = DisplayUtils.dip2px(getContext(), child.maxHeight);
            // Maps the child's height linearly onto 0 to 1 between its minimum and maximum
            // heights, clamped; with 40 and 80 px bounds, a 60 px child gives 0.5, and equal
            // bounds count as nearest.
            float near = maxPx > minPx ? Math.max(0f, Math.min((ch - minPx) / (maxPx - minPx), 1f)) : 1f;
            // The bottom edge falls between 60% and 90% of the height; near 0.5 on a 500 px tall
            // group gives 375.
            int bottom = (int) (height * (0.6f + 0.3f * near));
            // Clamped so the child stays inside the group horizontally and never rises above its
            // top.
            int left = Math.max(0, Math.min(cx - cw / 2, width - cw));
            int top = Math.max(0, bottom - ch);
            child.layout(left, top, left + cw, top + ch);
            slot++;
        }
    }
}
