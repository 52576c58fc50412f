package com.bririrex.app.ui.widget.adapter.base.recyclerAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Owns the views of one recycler row: inflates getLayoutId and looks its views up once.
 */
public abstract class AbsRecyclerViewHolderController {
    private View itemView;

    protected abstract int getLayoutId();

    protected void bindViews(View vItemView) {
        findViews(vItemView);
    }

    protected void findViews(View root) {
    }

    public View createItemView(Context context, ViewGroup parent) {
        itemView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        bindViews(itemView);
        return itemView;
    }

    public View getItemView() {
        return itemView;
    }
}
