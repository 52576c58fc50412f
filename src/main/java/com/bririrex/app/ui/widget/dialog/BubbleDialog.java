/*
 * Builds and shows a popup next to an anchor view. Builder inflates the content layout and, when
 * given a list, an item layout and a layout with an ll_bubble_content container, adds one
 * clickable item per entry. build() returns the dialog, and showBubble measures it and places it
 * above or below the anchor, aligned to the anchor's start or end. The popup is focusable and
 * closes on outside touches; picking an item closes it and passes that item's position to the
 * click action.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.cam.ddpai_overseas.R;

import java.util.List;

/**
 * 依附在锚点控件旁的气泡弹窗，可带一列文字选项
 */
public class BubbleDialog extends PopupWindow {

    public enum Direction {
        TOP, BOTTOM
    }

    public enum BubbleGravity {
        START, END
    }

    private final View anchorView;

    /**
     * Private, so instances come only from Builder.build().
     */
    private BubbleDialog(View contentView, View anchorView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.anchorView = anchorView;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 在锚点的上方或下方显示，左对齐或右对齐
     */
    public void showBubble(Direction direction, BubbleGravity gravity) {
        View content = getContentView();
        // Measures with no limits because the popup is not laid out yet, and its size is needed
        // for the offsets.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(spec, spec);
        // END aligns the right edges: an anchor 100 wide and content 150 wide give xOff = -50.
        int xOff = gravity == BubbleGravity.END ? anchorView.getWidth() - content.getMeasuredWidth() : 0;
        // showAsDropDown places the popup below the anchor, so TOP moves it up by both heights: an
        // anchor 40 tall and content 80 tall give yOff = -120.
        int yOff = direction == Direction.TOP ? -(anchorView.getHeight() + content.getMeasuredHeight()) : 0;
        showAsDropDown(anchorView, xOff, yOff, Gravity.START);
    }

    public static class Builder {
        private final Context context;
        private int contentLayoutId;
        private int itemId;
        private View anchorView;
        private List<?> strList;
        /**
         * -1 marks no item as selected.
         */
        private int selectPosition = -1;
        private ResultAction<Integer> clickAction;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentLayoutId(int contentLayoutId) {
            this.contentLayoutId = contentLayoutId;
            return this;
        }

        public Builder setItemId(int itemId) {
            this.itemId = itemId;
            return this;
        }

        public Builder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder setStrList(List<?> strList) {
            this.strList = strList;
            return this;
        }

        public Builder setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
            return this;
        }

        public Builder setClickAction(ResultAction<Integer> clickAction) {
            this.clickAction = clickAction;
            return this;
        }

        public BubbleDialog build() {
            // contentLayoutId must be set before build(); the anchor is kept only for showBubble.
            View content = View.inflate(context, contentLayoutId, null);
            final BubbleDialog dialog = new BubbleDialog(content, anchorView);
            LinearLayout container = content.findViewById(R.id.ll_bubble_content);
            // Items are added only when the layout has the container, a list is given and itemId
            // is set; otherwise the popup shows the bare layout.
            if (container != null && strList != null && itemId != 0) {
                for (int i = 0; i < strList.size(); i++) {
                    // Final copy of i for the click listener, which runs later.
                    final int position = i;
                    View item = View.inflate(context, itemId, null);
                    // Each item layout needs a tv_bubble_item view; entries of any type are shown
                    // through String.valueOf.
                    TextView tv = item.findViewById(R.id.tv_bubble_item);
                    tv.setText(String.valueOf(strList.get(i)));
                    // The selected state lets the item layout style the current choice.
                    item.setSelected(i == selectPosition);
                    item.setOnClickListener(v -> {
                        // Dismisses before the callback, so the action runs with the popup already
                        // closing.
                        dialog.dismiss();
                        if (clickAction != null) {
                            clickAction.invoke(position);
                        }
                    });
                    container.addView(item);
                }
            }
            return dialog;
        }
    }
}
