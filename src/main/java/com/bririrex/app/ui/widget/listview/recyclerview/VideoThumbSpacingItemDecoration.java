/*
 * Adds margin to the left of the first thumbnail and to the right of the item at thumbCount - 1,
 * and leaves every other item without offsets.
 */
package com.bririrex.app.ui.widget.listview.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 视频缩略图条：首项左边、末项右边留出margin，使首尾缩略图可滑到中间指示线
 */
public class VideoThumbSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int margin;
    private final int thumbCount;

    public VideoThumbSpacingItemDecoration(int margin, int thumbCount) {
        this.margin = margin;
        this.thumbCount = thumbCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = margin;
        }
        // The last item is judged by the constructor's thumbCount, not the adapter's count, so the
        // two must match for the end margin to land on the final thumbnail.
        if (position == thumbCount - 1) {
            outRect.right = margin;
        }
    }
}
