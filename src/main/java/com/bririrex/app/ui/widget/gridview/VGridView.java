/*
 * GridView that reorders items by long-press drag. The long-click listener records the dragged
 * position and dims its view. While that position is set, onTouchEvent handles every touch itself:
 * each move over another movable cell swaps the two through the adapter, and lifting or cancelling
 * ends the drag.
 */
package com.bririrex.app.ui.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 可长按拖动排序的GridView
 */
public class VGridView extends GridView {
    private VGridAdapter vAdapter;
    private int dragPosition = INVALID_POSITION;

    public VGridView(Context context) {
        super(context);
    }

    public VGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param dragEnable 是否允许长按拖动排序
     */
    public void setAdapter(VGridAdapter adapter, boolean dragEnable) {
        this.vAdapter = adapter;
        super.setAdapter(adapter);
        if (dragEnable) {
            // Without dragEnable no long-click listener is set, so dragPosition never leaves
            // INVALID_POSITION and touches behave as normal.
            setOnItemLongClickListener((parent, view, position, id) -> {
                // Returning false leaves an immovable position to normal long-click handling.
                if (!adapter.isAllowMove(position)) return false;
                dragPosition = position;
                view.setAlpha(0.6f);
                adapter.onDragStart();
                return true;
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While no drag is active, touches are handled by GridView as usual.
        if (dragPosition == INVALID_POSITION || vAdapter == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int aim = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (aim != INVALID_POSITION && aim != dragPosition && vAdapter.isAllowMove(aim)) {
                    // Grid positions are turned into child indexes by subtracting the first
                    // visible position.
                    View moveView = getChildAt(dragPosition - getFirstVisiblePosition());
                    View aimView = getChildAt(aim - getFirstVisiblePosition());
                    vAdapter.onItemSwap(dragPosition, moveView, aim, aimView);
                    // The dragged item now sits at the target, so later moves compare against the
                    // new position.
                    dragPosition = aim;
                    vAdapter.notifyDataSetChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Every visible child's alpha is reset, since refreshed and recycled views may no
                // longer be the one dimmed at drag start.
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setAlpha(1f);
                }
                dragPosition = INVALID_POSITION;
                vAdapter.onDragFinish();
                return true;
            default:
                // Events are consumed during a drag, so the grid does not scroll.
                return true;
        }
    }
}
