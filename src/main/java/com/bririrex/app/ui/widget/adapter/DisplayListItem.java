package com.bririrex.app.ui.widget.adapter;

import android.content.Context;

/**
 * An item of AbsListAdapter: names its holder class and draws itself into that holder.
 */
public interface DisplayListItem {

    String getDisplayItemId();

    Class<? extends AbsViewHolder> getViewHolderClazz();

    void onShow(Context context, AbsViewHolder viewHolder, int position, int count);
}
