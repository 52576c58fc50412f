/*
 * Frame layout that hosts the map view of a GoogleMapAdapter created in the constructor and
 * exposes the adapter through getAdapter. When a scrolling parent is set, each touch passing
 * through tells that parent not to intercept for the rest of the gesture, so dragging moves the
 * map instead of the parent.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.view.GoogleMapAdapter;

/**
 * 地图容器：创建地图适配器并承载其地图视图；在地图上拖动时不让外层滚动控件拦截
 */
public class VMapView extends FrameLayout {
    private final AbsMapAdapter adapter;
    private View parentView;

    public VMapView(Context context) {
        this(context, null);
    }

    public VMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new GoogleMapAdapter(context);
        addView(adapter.getMapView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AbsMapAdapter getAdapter() {
        return adapter;
    }

    /** 外层可滚动的父控件 */
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (parentView != null) {
            int action = ev.getActionMasked();
            // Lets the container above the scrolling parent intercept again; only the scrolling
            // parent itself is blocked.
            parentView.getParent().requestDisallowInterceptTouchEvent(false);
            // Interception stays blocked for every event until ACTION_UP or ACTION_CANCEL, which
            // release it for the next gesture.
            if (parentView instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) parentView).requestDisallowInterceptTouchEvent(
                        action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
