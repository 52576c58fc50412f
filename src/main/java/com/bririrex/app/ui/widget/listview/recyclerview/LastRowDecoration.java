/*
 * A RecyclerView item decoration that adds spacing below each item in the last row. It counts the
 * rows from the adapter's item count, rounded up for a partly filled row, and compares the item's
 * own row with the last one.
 */
package com.bririrex.app.ui.widget.listview.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 在最下方space出部分空白
 */
public class LastRowDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private int spanCount = 1;

    /**
     * @param spacing 底部大小
     */
    public LastRowDecoration(int spacing) {
        this(1, spacing);
    }

    /**
     * @param spanCount 列数
     * @param spacing 底部大小
     */
    public LastRowDecoration(int spanCount, int spacing) {

        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {

        int pos = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int childCount = adapter == null ? 0 : adapter.getItemCount();

        // A ceiling division, e.g. 7 items in 3 columns gives 3 rows, so positions 6 and up count
        // as the last row.
        int lastRow = childCount % spanCount > 0 ? ((childCount / spanCount) + 1) : ((childCount / spanCount ));
        int currentRow = pos / spanCount;
        // Header and footer views count as items here when the adapter includes them.
        if (currentRow == lastRow - 1) {
            outRect.bottom = spacing;
        }
    }
}
