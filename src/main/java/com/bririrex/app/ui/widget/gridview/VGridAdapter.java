/*
 * Base adapter for VGridView drag sorting. Subclasses supply the views and decide which positions
 * may move. They swap their own data in onItemSwap, and the grid then calls notifyDataSetChanged.
 * onDragStart and onDragFinish bracket each drag.
 */
package com.bririrex.app.ui.widget.gridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * VGridView的适配器：支持长按拖动交换位置
 */
public abstract class VGridAdapter extends BaseAdapter {

    public abstract View getView(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id changes when an item is swapped.
        return position;
    }

    /** 该位置能否拖动或被交换 */
    public boolean isAllowMove(int position) {
        return true;
    }

    /** 拖动时两个位置交换，子类同步交换数据 */
    public void onItemSwap(int moveIndex, View moveView, int aimIndex, View aimView) {
    }

    public void onDragStart() {
    }

    public void onDragFinish() {
    }
}
