/*
 * Adds spacing before every item except the first. It goes on the left in a horizontal
 * LinearLayoutManager and on top otherwise.
 */
package com.bririrex.app.ui.widget.listview.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 线性列表相邻项之间的间距（按列表方向）
 */
public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public LinearSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Covers the first item and any view that has no adapter position.
        if (parent.getChildAdapterPosition(view) <= 0) return;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // A vertical manager, or one that is not a LinearLayoutManager, falls through to top
        // spacing.
        if (lm instanceof LinearLayoutManager && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.left = spacing;
        } else {
            outRect.top = spacing;
        }
    }
}
