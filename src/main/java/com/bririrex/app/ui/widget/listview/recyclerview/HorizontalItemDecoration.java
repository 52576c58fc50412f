/*
 * Gives a horizontal list a leading edge before the first item, spacing before every other item
 * and a trailing edge after the last one.
 */
package com.bririrex.app.ui.widget.listview.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向列表：项之间的间距，以及首项左侧、末项右侧的边距
 */
public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int edge;

    public HorizontalItemDecoration(int spacing, int edge) {
        this.spacing = spacing;
        this.edge = edge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A single item gets edge on both sides, since it is both the first and the last.
        outRect.left = position == 0 ? edge : spacing;
        if (position == state.getItemCount() - 1) {
            outRect.right = edge;
        }
    }
}
