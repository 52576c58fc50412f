/*
 * Stacks a zero-height header, a GridView built from this view's own layout attributes and a
 * zero-height footer vertically. Touch events go to the Puller, which grows the header or footer
 * as the grid is pulled past its ends.
 */
package com.bririrex.app.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 可下拉刷新、上拉加载的GridView（列数等属性取自布局中GridView的属性），刷新指示在网格上下
 */
public class PullToRefreshGridView extends LinearLayout implements PullToRefreshBase<GridView> {

    private final Puller<GridView> puller;
    private final GridView gridView;

    public PullToRefreshGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        puller = new Puller<>(context, this);
        gridView = new GridView(context, attrs);
        // The copied attributes include this view's id, so the grid is given android.R.id.list
        // instead.
        gridView.setId(android.R.id.list);
        addView(puller.header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Weight 1 gives the grid all the height the indicators leave.
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(puller.footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    public GridView getRefreshableView() {
        return gridView;
    }

    @Override
    public Puller<GridView> getPuller() {
        return puller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lets events pass on to the grid until the Puller detects a pull, then claims the rest of
        // the gesture.
        return puller.onTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return puller.onTouch(ev) || super.onTouchEvent(ev);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
