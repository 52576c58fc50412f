/*
 * Base adapter whose notifyDataSetChanged also informs one registered listener. It can measure the
 * total height of its rows plus a header, capped at a maximum, so a list can size itself to its
 * content.
 */
package com.bririrex.app.ui.widget.listview;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * HeaderListView的适配器：数据变化时通知列表重新计算高度
 */
public abstract class HeaderListAdapter extends BaseAdapter {
    /**
     * Package-private, so only classes in this package can register the listener.
     */
    OnDataChangedListener onDataChangedListener;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (onDataChangedListener != null) {
            onDataChangedListener.onDataChange(this);
        }
    }

    /**
     * 所有行加上头部的总高度，不超过maxHeight
     */
    public int getMeasuredHeight(int maxHeight, int headerHeight) {
        // Rows are created with a null parent and measured unconstrained, and counting stops once
        // the total reaches maxHeight. With header 50, rows of 40 and a maximum of 200: 90, 130,
        // 170, 210, then the loop stops and 200 is returned.
        int total = headerHeight;
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getCount() && total < maxHeight; i++) {
            View row = getView(i, null, null);
            row.measure(spec, spec);
            total += row.getMeasuredHeight();
        }
        return Math.min(total, maxHeight);
    }
}
