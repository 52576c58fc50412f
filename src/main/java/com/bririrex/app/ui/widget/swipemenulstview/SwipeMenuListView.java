/*
 * A pull-to-refresh list whose rows can be dragged left to reveal a strip of icon buttons.
 * setAdapter wraps the caller's adapter in MenuAdapter, which passes every data and observer call
 * straight through and changes only getView. In getView each row becomes a RowLayout: a horizontal
 * scroller that holds the caller's view at full list width, followed by the menu buttons just past
 * the right edge. On each bind the row asks menuCreator for a fresh SwipeMenu and builds one
 * ImageView per item. When the finger lifts, the row snaps fully open or fully shut. Row and
 * button clicks are sent back through the list with header-adjusted positions.
 */
package com.bririrex.app.ui.widget.swipemenulstview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;

/**
 * 行可向左滑出菜单按钮的ListView（可下拉刷新）
 */
public class SwipeMenuListView extends PullToRefreshListView {

    public interface OnMenuItemClickListener {
        /** 返回false时点击后收起菜单 */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Read again at every row bind, so a creator set later only affects rows bound after that.
     * When it is null, no row gets a menu.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter passes through unwrapped, so the list can still be cleared.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** 把每行包进可横向滑动的容器：内容在左，菜单按钮在右 */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter wrapped;

        MenuAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrapped;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it is a RowLayout. Its single content child is
            // handed back to the wrapped adapter as that adapter's own convertView. Because
            // getItemViewType is forwarded, the list only recycles rows of the same wrapped type,
            // so that child has the type the wrapped adapter expects.
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(getContext());
            View content = wrapped.getView(position, row.content.getChildCount() > 0 ? row.content.getChildAt(0) : null, row.content);
            // The wrapped adapter may return the view it was given or a new one. Only a different
            // view replaces the old child, so a reused child is not removed and re-added.
            if (row.content.getChildCount() == 0 || row.content.getChildAt(0) != content) {
                row.content.removeAllViews();
                row.content.addView(content);
            }
            // The row stores its position in list terms, which is the form performItemClick and
            // getItemIdAtPosition take: with 2 headers, adapter position 0 becomes 2. Passing the
            // parent's width makes the content exactly as wide as the list, which keeps the menu
            // off screen to the right. The row gets no menu only when the wrapped adapter
            // implements ISwipeAdapter and disables that position.
            row.bind(position + getHeaderViewsCount(), parent.getWidth(),
                    wrapped instanceof ISwipeAdapter && ((ISwipeAdapter) wrapped).isDisableDelete(position));
            return row;
        }

        @Override public boolean areAllItemsEnabled() { return wrapped.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return wrapped.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { wrapped.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { wrapped.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return wrapped.getCount(); }
        @Override public Object getItem(int position) { return wrapped.getItem(position); }
        @Override public long getItemId(int position) { return wrapped.getItemId(position); }
        @Override public boolean hasStableIds() { return wrapped.hasStableIds(); }
        @Override public int getItemViewType(int position) { return wrapped.getItemViewType(position); }
        @Override public int getViewTypeCount() { return wrapped.getViewTypeCount(); }
        @Override public boolean isEmpty() { return wrapped.isEmpty(); }
    }

    /**
     * One list row, recycled across items. bind rewrites listPosition and menuWidth each time.
     * menuWidth is the scroll offset at which the menu is fully open.
     */
    private class RowLayout extends HorizontalScrollView {
        final FrameLayout content;
        final LinearLayout menuLayout;
        int listPosition;
        int menuWidth;

        RowLayout(Context context) {
            super(context);
            // Hides the scroll bar and turns off the edge glow, so dragging shows only the content
            // and the menu.
            setHorizontalScrollBarEnabled(false);
            setOverScrollMode(OVER_SCROLL_NEVER);
            LinearLayout inner = new LinearLayout(context);
            content = new FrameLayout(context);
            menuLayout = new LinearLayout(context);
            inner.addView(content);
            // A LinearLayout lays out horizontally by default, so the menu sits directly right of
            // the content and is stretched to the row's height.
            inner.addView(menuLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            addView(inner);
            // While the menu is even partly open, a tap on the content only closes it. The item
            // click fires only when the row is fully shut.
            content.setOnClickListener(v -> {
                if (getScrollX() > 0) {
                    smoothScrollTo(0, 0);
                } else {
                    performItemClick(this, listPosition, getItemIdAtPosition(listPosition));
                }
            });
        }

        /**
         * Everything is reset first, because the row may still hold another item's buttons and
         * scroll offset. scrollTo closes the row without animation.
         */
        void bind(int position, int width, boolean noMenu) {
            listPosition = position;
            content.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            menuLayout.removeAllViews();
            menuWidth = 0;
            scrollTo(0, 0);
            // In this case menuWidth stays 0, so onTouchEvent snaps back to 0 on every release and
            // the row can never stay open.
            if (menuCreator == null || noMenu) return;
            // A new menu is built at every bind. The buttons' listeners capture this menu object
            // and hand it back on click.
            final SwipeMenu menu = new SwipeMenu();
            menuCreator.create(menu);
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                ImageView button = new ImageView(getContext());
                button.setBackground(item.background);
                button.setImageResource(item.icon);
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setOnClickListener(v -> {
                    // The listener gets the adapter position, with the header count removed again,
                    // plus the menu and the button's index. If there is no listener, the menu
                    // closes just as it does when the listener returns false.
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(listPosition - getHeaderViewsCount(), menu, index);
                    if (!keepOpen) {
                        smoothScrollTo(0, 0);
                    }
                });
                // Each item's width is used in pixels, and the sum becomes the fully open offset.
                // An item left at width 0 gets an invisible button and adds nothing to the offset.
                menuLayout.addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean handled = super.onTouchEvent(ev);
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The snap runs after the scroll view has handled the drag. Example: items of 80
                // and 120 px give menuWidth 200. Released at scrollX 101, which is past 100, the
                // row scrolls to 200 (open). Released at 100, it scrolls to 0.
                smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
            }
            return handled;
        }
    }
}
