/*
 * A RecyclerView item decoration that splits the row spacing into half above and half below each
 * item. The first row gets only the bottom half and the last row only the top half, so rows next
 * to each other are a full spacing apart and the outer edges get none.
 */
package com.bririrex.app.ui.widget.listview.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * recycle view 行间间距
 */
public class MiddleRowDecoration extends RecyclerView.ItemDecoration {
    private int spanCount = 1;
    private int halfSpacing = 0;

    public MiddleRowDecoration(){
        this(1,10);
    }

    public MiddleRowDecoration(int spacing){
        this(1,spacing);
    }

    public MiddleRowDecoration(int spanCount, int spacing){
        this.spanCount = spanCount;
        // Halved with integer division, e.g. 10 gives 5 per side, and 7 gives 3, so an odd spacing
        // leaves a gap of 6.
        this.halfSpacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int childCount = adapter == null ? 0 : adapter.getItemCount();

        int lastRow = childCount % spanCount > 0 ? ((childCount / spanCount) + 1) : ((childCount / spanCount ));
        int currentRow = pos / spanCount;
        // The first row is checked first, so a list with a single row gets only bottom spacing.
        if (currentRow == 0) {
            outRect.bottom = halfSpacing;
        } else if (currentRow == lastRow - 1) {
            outRect.top = halfSpacing;
        } else {
            outRect.top = halfSpacing;
            outRect.bottom = halfSpacing;
        }
    }
}
