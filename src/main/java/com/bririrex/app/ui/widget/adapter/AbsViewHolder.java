package com.bririrex.app.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of a list row: inflates its layout once, finds its views, then binds data on each show.
 */
public abstract class AbsViewHolder<T> {
    /** id of the item this holder currently shows */
    public String tag;

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    public abstract void bindData(Context context, T data, T extData, int position);

    public View inflate(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        initViews(view);
        return view;
    }
}
