/*
 * A ListView that hosts the Puller's indicators as its own non-selectable header and footer rows
 * and routes touches through the Puller.
 */
package com.bririrex.app.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView；列表首行是刷新头（点击位置从1开始对应数据），末行是上拉加载的刷新尾
 */
public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {

    private final Puller<ListView> puller;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        puller = new Puller<>(context, this);
        // List rows need AbsListView params, and height 0 keeps both rows collapsed until a pull.
        puller.header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        puller.footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(puller.header, null, false);
        addFooterView(puller.footer, null, false);
    }

    @Override
    public ListView getRefreshableView() {
        return this;
    }

    @Override
    public Puller<ListView> getPuller() {
        return puller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the gesture from the child rows as soon as the Puller claims it.
        return puller.onTouch(ev) || super.onInterceptTouchEvent(ev);
    }

    /** 拉动的事件不给列表，列表自己的点按和滚动以取消收尾；上拉时列表停在末行，露出刷新尾 */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!puller.onTouch(ev)) {
            return super.onTouchEvent(ev);
        }
        // A copy is used so the caller's event is left unchanged.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (puller.footer.getLayoutParams().height > 0) {
            // The footer is the last row, so selecting it keeps the growing footer in view.
            setSelection(getCount() - 1);
        }
        return true;
    }
}
