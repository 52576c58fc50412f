/*
 * Horizontal scroll view that can stop reacting to drags and that reports scroll changes and
 * clamped over-scrolls to one listener. A touch listener set through setOnTouchListener is only
 * notified from onTouchEvent and cannot consume events. onLayout raises a flag while it runs, so a
 * listener can use isLayouting() to tell layout-driven scrolls from user scrolls.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 可禁用滑动并回调滚动位置的横向滚动控件
 */
public class VHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScrollChange(VHorizontalScrollView scrollView, int scrollX, int scrollY);

        void onOverScrolled(VHorizontalScrollView scrollView, int scrollX, boolean clampedX);
    }

    private OnScrollListener onScrollListener;
    private OnTouchListener onTouchListener;
    private boolean scrollEnable = true;
    private boolean layouting;

    public VHorizontalScrollView(Context context) {
        super(context);
    }

    public VHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setScrollEnable(boolean enable) {
        this.scrollEnable = enable;
    }

    /** 布局过程中的滚动不是用户操作 */
    public boolean isLayouting() {
        return layouting;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The flag is true only while super.onLayout runs, which may itself move the scroll
        // position.
        layouting = true;
        super.onLayout(changed, l, t, r, b);
        layouting = false;
    }

    /** 触摸监听只旁听触摸，滑动仍由本控件处理 */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // Stored instead of passed to super, so the framework's normal listener dispatch never
        // runs and the listener's return value is ignored.
        this.onTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the view neither intercepts its children's touches nor scrolls on its
        // own.
        return scrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onTouchListener != null) {
            // Called for every event that reaches this method, even while scrolling is disabled.
            onTouchListener.onTouch(this, ev);
        }
        return scrollEnable && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChange(this, l, t);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Only horizontal clamping is reported, so the flag passed to the callback is always true.
        if (onScrollListener != null && clampedX) {
            onScrollListener.onOverScrolled(this, scrollX, true);
        }
    }
}
