package com.bririrex.app.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuCreator;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuListView;

/**
 * 可下拉刷新、行可左滑出菜单的列表；首行是刷新头占位
 */
public class PullToRefreshAndSwipeMenu extends PullToRefreshListView {

    public PullToRefreshAndSwipeMenu(Context context) {
        super(context);
    }

    public PullToRefreshAndSwipeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView newListView(Context context) {
        return new SwipeMenuListView(context);
    }

    private SwipeMenuListView swipeList() {
        return (SwipeMenuListView) getRefreshableView();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        swipeList().setMenuCreator(creator);
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        swipeList().setOnMenuItemClickListener(listener);
    }

    public void smoothScrollToPosition(int position) {
        getRefreshableView().smoothScrollToPosition(position);
    }

    public void scrollToEnd() {
        ListView listView = getRefreshableView();
        if (listView.getCount() > 0) {
            listView.setSelection(listView.getCount() - 1);
        }
    }
}
