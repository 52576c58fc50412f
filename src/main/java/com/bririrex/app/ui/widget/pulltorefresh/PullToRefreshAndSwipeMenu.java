package com.bririrex.app.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuCreator;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuListView;

/**
 * 可下拉刷新、行可左滑出菜单的列表；首行是刷新头占位
 */
public class PullToRefreshAndSwipeMenu extends PullToRefreshBase<ListView> {

    public PullToRefreshAndSwipeMenu(Context context) {
        super(context);
    }

    public PullToRefreshAndSwipeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeMenuListView listView = new SwipeMenuListView(context);
        View placeholder = new View(context);
        placeholder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        listView.addHeaderView(placeholder, null, false);
        return listView;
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

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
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
