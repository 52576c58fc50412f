/*
 * Adds no behaviour of its own; both constructors pass straight to PullToRefreshGridView.
 */
package com.bririrex.app.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在StickyNavLayout中的可刷新网格
 */
public class PullToRefreshStickNavGridView extends PullToRefreshGridView {

    public PullToRefreshStickNavGridView(Context context) {
        super(context);
    }

    public PullToRefreshStickNavGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
