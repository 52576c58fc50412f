/*
 * A ListView that keeps a one-pixel placeholder header and footer around its real headers, footers
 * and rows, sets its own height from its content, and can swallow touches so it does not scroll.
 * addAdapter registers the view as the adapter's data listener, so each data change calls resize
 * again with the last width and height. resize adds up the natural heights of the added headers
 * and footers, asks the adapter for a height when they do not fill the space, and records in full
 * whether the content reaches the given height. dispatchTouchEvent reads full, the last visible
 * position, scrollDistance and pullCount to decide whether touches reach the list.
 */
package com.bririrex.app.ui.widget.listview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cam.ddpai_overseas.R;

import java.util.ArrayList;

/**
 * 
 * 支持header和footer的listview，header不在listView上面新增，而是包含在listView内
 * header和footer有动态大小限制，内容较少时按内容大小整个view从上排列
 */
public class HeaderListView extends ListView implements OnDataChangedListener{
    
    /**
     * Set only through addAdapter; while it is null, resize gives the list a height of 0 unless
     * the headers alone fill it.
     */
    HeaderListAdapter adapter;
    /**
     * The width and height last passed to resize; onDataChange reuses them, so they stay 0 until
     * resize has been called once.
     */
    int width;
    int height;
    /**
     * Only its sign matters: 0 never blocks touches, and negative and positive values take
     * different branches in isDisEnableScroll.
     */
    float scrollDistance;
    //内容是否足够多，没剩余空间显示，以致listview可滚动
    boolean full;
    //拖拽次数
    int pullCount;
    //header和footer实际是占位的view
    View headerView;
    View footerView;
    /**
     * Holds both added headers and added footers, and is used only to add up their heights in
     * resize; the two placeholders are never in it.
     */
    ArrayList<View> headerViews = new ArrayList<>();
    
    public HeaderListView(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context) {
        footerView = new ImageView(context);
        // -1 is MATCH_PARENT, so the placeholder spans the full width and is 1 pixel tall.
        footerView.setLayoutParams(new AbsListView.LayoutParams(-1, 1));
        super.addFooterView(footerView);
        headerView = new ImageView(context);
        headerView.setLayoutParams(new AbsListView.LayoutParams(-1, 1));
        super.addHeaderView(headerView);
        super.setHeaderDividersEnabled(false);
        super.setCacheColorHint(0);//解决listView上下滑动、快速拖动时背景变黑色的问题
        this.setSelector(R.drawable.comm_empty_inexist);//点击时不显示选中背景
    }
    
    /**
     * 是否已到列表底部，内容不满时也视为到底
     * 
     * @return
     */
    boolean isAtEnd() {
        // getCount includes headers and footers, e.g. 10 rows plus 2 placeholders gives 12, so a
        // last visible position of 11 counts as the end.
        return !full || getLastVisiblePosition() + 1 == getCount();
    }
    
    public void addAdapter(HeaderListAdapter adapter) {
        this.adapter = adapter;
        this.adapter.onDataChangedListener = this;
        // Goes through super because this class's own setAdapter does nothing.
        super.setAdapter(adapter);
    }
    
    /**
     * 也加入到headerViews，参与高度计算
     */
    @Override
    public void addFooterView(View footerView) {
        headerViews.add(footerView);
        // The placeholder is taken out and added back after the new footer, so it always stays the
        // last footer.
        super.removeFooterView(this.footerView);
        super.addFooterView(footerView);
        super.addFooterView(this.footerView);
    }
    
    /**
     * 放在占位header之后
     */
    @Override
    public void addHeaderView(View headerView) {
        headerViews.add(headerView);
        super.addHeaderView(headerView);
    }
    
    boolean isContentShort() {
        return !full;
    }
    
    void resize(int w, int h) {
        this.width = w;
        this.height = h;
        // The cast requires the parent to be a LinearLayout; any other layout params type throws
        // ClassCastException.
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) getLayoutParams();
        lps.width = width;
        int headerH = 0;
        for (View header : headerViews) {
            // UNSPECIFIED in both directions lets each view report its natural height, not a
            // height cut to the list.
            header.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            headerH += header.getMeasuredHeight();
        }
        //header及children的大小超过listView
        if (headerH >= height) {
            lps.height = height;
        }else {
            // The adapter gets the full height and the space the headers already use, e.g. 800 and
            // 300, and returns the height to use.
            lps.height = adapter == null ? 0 : adapter.getMeasuredHeight(height, headerH);
        }
        // For example, height 800 and a returned 650 gives full false, so the list counts as short
        // and as already at its end.
        this.full = lps.height >= height;
        setLayoutParams(lps);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(isDisEnableScroll()) {
            // Returning true consumes the whole gesture, so the list never sees it and cannot
            // scroll.
            return true;//不把事件传递给listview
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
    
    /**
     * @return 不能滚动返回true
     */
    public boolean isDisEnableScroll() {
        if(scrollDistance == 0f) {
            return false;
        }
        // A short list always blocks movement; a full list at its end blocks negative distances,
        // and blocks positive ones only after more than one pull.
        if (isAtEnd() && isContentShort()) {
            return true;
        } else if(isAtEnd() && !isContentShort()) {
            if(scrollDistance < 0) {
                return true;
            }else if(pullCount > 1 && scrollDistance > 0) {
                return true;
            }else {
                return false;
            }
        } else if(!isAtEnd() && isContentShort()) {
            return scrollDistance > 0;
        }
        return false;
    }
    
    @Override
    public void onDataChange(HeaderListAdapter adapter) {
        resize(width, height);
    }

    /**
     * 不使用，请调用addAdapter
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
    }
}
