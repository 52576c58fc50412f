/*
 * Spaces staggered-grid items by the column the layout actually placed them in. It uses the same
 * left/right split as an edge-including grid, with spacing below every item and none on top.
 */
package com.bririrex.app.ui.widget.listview.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 瀑布流等间距：按项实际所在的列分配左右间距
 */
public class PiStoreStaggeredDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;

    public PiStoreStaggeredDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int column = 0;
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // Full-span items keep zero offsets, including no bottom spacing.
            if (lp.isFullSpan()) return;
            // The span index is the column assigned by StaggeredGridLayoutManager, which can
            // differ from position modulo spanCount. Views without these layout params count as
            // column 0.
            column = lp.getSpanIndex();
        }
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        outRect.bottom = spacing;
    }
}
