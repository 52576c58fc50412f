/*
 * A SwipeMenuListView subclass that adds only constructors and a method to jump to the last row.
 */
package com.bririrex.app.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuListView;

/**
 * 可下拉刷新、行可左滑出菜单的列表；首行是刷新头
 */
public class PullToRefreshAndSwipeMenu extends SwipeMenuListView {

    public PullToRefreshAndSwipeMenu(Context context) {
        super(context);
    }

    public PullToRefreshAndSwipeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToEnd() {
        // Does nothing on an empty list; otherwise it selects the final position.
        if (getCount() > 0) {
            setSelection(getCount() - 1);
        }
    }
}
