/*
 * Frame that, on every touch it receives, asks its ancestors not to intercept until the gesture
 * ends with an up or a cancel, which allows interception again; the event is then dispatched as
 * usual.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 包裹地图：手指在地图上时不让外层滚动控件拦截事件
 */
public class MapWrapFrame extends FrameLayout {

    public MapWrapFrame(Context context) {
        super(context);
    }

    public MapWrapFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
