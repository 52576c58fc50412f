/*
 * A RecyclerView item decoration that adds topSpacing above each item in the first row only. The
 * row is the adapter position divided by spanCount; the one-argument constructor assumes a single
 * column.
 */
package com.bririrex.app.ui.widget.listview.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 使第一行数据和顶部留有一定间隙，从0开始
 */
public class FirstRowDecoration extends RecyclerView.ItemDecoration{

    private int spanCount = 1;
    private final int topSpacing;

    /**
     * @param topSpacing     顶部间隙
     */
    public FirstRowDecoration(int topSpacing) {
        this(1, topSpacing);
    }

    /**
     * @param spanCount      列数
     * @param topSpacing     顶部间隙
     */
    public FirstRowDecoration(int spanCount, int topSpacing) {

        this.spanCount = spanCount;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               RecyclerView parent, @NonNull RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        // For example, with 3 columns, positions 0 to 2 give row 0; integer division also turns
        // the -1 no-position value into 0.
        if ((position / spanCount) == 0) {
            outRect.top = topSpacing;
        }
    }
}
