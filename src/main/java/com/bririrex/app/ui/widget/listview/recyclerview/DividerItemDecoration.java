/*
 * Draws a drawable as a divider below each item of a vertical RecyclerView except the last adapter
 * item. getItemOffsets reserves a gap of the drawable's intrinsic height under those same items
 * and onDraw paints into that gap, so both methods must agree on which items get a divider.
 */
package com.bririrex.app.ui.widget.listview.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 竖直列表行间的分隔图（最后一行下面不画）
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Null when the resource cannot be loaded; both callbacks then add no gap and draw nothing.
     */
    private final Drawable divider;

    public DividerItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Goes by adapter position against the item count: with 5 items, positions 0 to 3 get
            // a divider and the child at position 4 is skipped.
            if (parent.getChildAdapterPosition(child) >= state.getItemCount() - 1) continue;
            // Starts below the child's bottom margin, where the gap reserved by getItemOffsets
            // begins.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider != null && parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }
}
