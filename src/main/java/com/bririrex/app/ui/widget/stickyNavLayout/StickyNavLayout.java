/*
 * Scrolls itself vertically between 0 and the top view's height. onInterceptTouchEvent decides
 * whether a vertical drag moves this layout or goes to the current page's list. onFinishInflate
 * finds the three children by id. onMeasure sizes the pager and records topViewHeight, which
 * scrollTo uses as its clamp and the intercept test uses as the collapsed point.
 */
package com.bririrex.app.ui.widget.stickyNavLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.cam.ddpai_overseas.R;

/**
 * 顶部视图 + 吸顶导航 + ViewPager：上滑先收起顶部视图，导航吸顶后内容再滚动；
 * 内容回到顶部后下拉再展开顶部视图。
 */
public class StickyNavLayout extends LinearLayout {
    private View topView;
    private View navView;
    private View pagerView;
    private int topViewHeight;
    private final int touchSlop;
    private float lastY;
    private boolean dragging;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.id_stickynavlayout_topview);
        navView = findViewById(R.id.id_stickynavlayout_indicator);
        pagerView = findViewById(R.id.id_stickynavlayout_viewpager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pagerView != null) {
            int navHeight = navView == null ? 0 : navView.getMeasuredHeight();
            // 父布局按 wrap_content 量（AT_MOST）时，量得的高度只是内容高度，ViewPager 取给定的整个高度
            pagerView.getLayoutParams().height = MeasureSpec.getSize(heightMeasureSpec) - navHeight;
            // Measures again so the new pager height takes effect.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // Read after measuring, so the scroll clamp follows size changes, including those from
        // setCloudColsHeight.
        topViewHeight = topView == null ? 0 : topView.getMeasuredHeight();
    }

    /** 设置顶部视图高度（px：调用方的 559/181 是像素，按 dp 算顶部视图比整屏还高） */
    public void setCloudColsHeight(int heightPx) {
        // Does nothing until onFinishInflate has found the top view.
        if (topView == null) return;
        topView.getLayoutParams().height = heightPx;
        topView.requestLayout();
    }

    private boolean isInnerAtTop() {
        View inner = findCurrentInner();
        if (inner instanceof PullToRefreshBase) { // 下拉刷新外壳不滚动，看里面的列表
            inner = ((PullToRefreshBase<?>) inner).getRefreshableView();
        }
        // Having no inner list counts as being at the top, so a downward drag can still expand the
        // top view.
        return inner == null || !inner.canScrollVertically(-1);
    }

    /** 取当前显示页里的内层列表；找不到时按原方式在整个 ViewPager 里查找 */
    private View findCurrentInner() {
        if (pagerView instanceof ViewGroup) {
            ViewGroup pager = (ViewGroup) pagerView;
            // The current page is the one whose bounds hold the centre of the pager's visible
            // area. A pager 1080 wide scrolled to 1080 checks x 1620, which is the second of
            // 1080-wide pages.
            int x = pager.getScrollX() + pager.getWidth() / 2;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (child.getVisibility() == VISIBLE && child.getLeft() <= x && x < child.getRight()) {
                    View inner = child.findViewById(R.id.id_stickynavlayout_innerscrollview);
                    if (inner != null) return inner;
                }
            }
        }
        return pagerView == null ? null : pagerView.findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // dy is measured from ACTION_DOWN, because lastY is not updated until the drag is
                // taken.
                if (Math.abs(dy) > touchSlop) {
                    boolean topShown = getScrollY() < topViewHeight;
                    // Takes upward drags while the top view is not fully hidden, and downward
                    // drags once scrolled if the inner list cannot scroll further up.
                    if ((dy < 0 && topShown) || (dy > 0 && getScrollY() > 0 && isInnerAtTop())) {
                        dragging = true;
                        // Resetting lastY makes the first scroll step start from here, so the slop
                        // distance causes no jump.
                        lastY = ev.getY();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Returning true keeps delivering the gesture here when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // A finger moving up (negative dy) scrolls the content up. scrollBy goes through
                // scrollTo, so the clamp applies.
                scrollBy(0, (int) -dy);
                return true;
            default:
                dragging = false;
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // With a 600 px top view, 750 becomes 600 and -20 becomes 0.
        super.scrollTo(x, Math.max(0, Math.min(y, topViewHeight)));
    }
}
