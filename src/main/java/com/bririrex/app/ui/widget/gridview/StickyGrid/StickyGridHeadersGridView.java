/*
 * Maps a sectioned adapter onto grid positions. WrapperAdapter expands the adapter into slots: a
 * header, then invisible fillers that complete the header's row, then the section's items, then
 * fillers that complete its last row. Clicks, view types and item ids are translated through those
 * slots. dispatchDraw reads the same slots to draw a copy of the top section's header over the
 * list. The slots must be rebuilt whenever the data or the column count changes; the data observer
 * and setNumColumns do this.
 */
package com.bririrex.app.ui.widget.gridview.StickyGrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with a full-width header row above each section of a StickyGridHeadersSimpleAdapter;
 * the header of the section at the top stays pinned while the section scrolls under it. Header
 * rows and the gaps that fill up a section's last row are extra grid positions (fillers are
 * invisible and not clickable). A click on a header reports the section index to the
 * OnHeaderClickListener; item clicks reach the OnItemClickListener with the adapter's position.
 */
public class StickyGridHeadersGridView extends GridView {

    public interface OnHeaderClickListener {
        void onHeaderClick(AdapterView<?> parent, View view, long id);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FILLER = -2;

    private int numColumns; // set by GridView's constructor (numColumns attribute), not reset after it
    private WrapperAdapter wrapper;
    private OnHeaderClickListener onHeaderClickListener;
    private OnItemClickListener onItemClickListener;
    private View stickyHeader;
    private int stickySection = -1;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The superclass listener is set once here and converts grid positions. A header reports
        // its section index, an item reports its adapter position and the adapter's id, and
        // fillers report nothing.
        super.setOnItemClickListener((parent, view, position, id) -> {
            if (wrapper == null) {
                return;
            }
            int[] slot = wrapper.slotAt(position);
            if (slot[0] == TYPE_HEADER && onHeaderClickListener != null) {
                onHeaderClickListener.onHeaderClick(parent, view, slot[1]);
            } else if (slot[0] == TYPE_ITEM && onItemClickListener != null) {
                onItemClickListener.onItemClick(parent, view, slot[1], wrapper.delegate.getItemId(slot[1]));
            }
        });
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        onHeaderClickListener = listener;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // AUTO_FIT (-1) and 0 both count as one column here, so fillers never divide by zero.
        boolean changed = Math.max(1, numColumns) != this.numColumns; // the same count leaves the rows as they are
        this.numColumns = Math.max(1, numColumns);
        if (wrapper != null && changed) {
            // Fillers depend on the column count, so the slots are rebuilt.
            wrapper.rebuild();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrapper != null) {
            // Unregistering stops the previous adapter from rebuilding this grid's slots.
            wrapper.delegate.unregisterDataSetObserver(wrapper.observer);
        }
        // A pinned view from the old adapter must not be reused by the new one.
        stickyHeader = null;
        stickySection = -1;
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            wrapper = new WrapperAdapter((StickyGridHeadersSimpleAdapter) adapter);
            super.setAdapter(wrapper);
        } else {
            wrapper = null;
            super.setAdapter(adapter);
        }
    }

    private int innerWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (wrapper == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int section = wrapper.slotAt(first)[2];
        // Nothing is pinned when no section is showing, or when the top header is still at or
        // below the top padding, where it already shows itself.
        if (section < 0 || (wrapper.slotAt(first)[0] == TYPE_HEADER && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        int firstItem = wrapper.firstItemOfSection(section);
        // The previous pinned view is passed back as convertView only when the section changes.
        if (stickySection != section || stickyHeader == null) {
            stickyHeader = wrapper.delegate.getHeaderView(firstItem, stickyHeader, this);
            stickySection = section;
        }
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(innerWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight());
        int offset = 0;
        // the next header pushes the pinned one up
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] slot = wrapper.slotAt(first + i);
            if (slot[0] == TYPE_HEADER && slot[2] != section) {
                // With a header height of 40 and the next section's header 25 px below the top
                // padding, the offset is 25 - 40 = -15, so the pinned header is drawn 15 px
                // higher.
                offset = Math.min(0, child.getTop() - getPaddingTop() - stickyHeader.getMeasuredHeight());
                break;
            }
        }
        int save = canvas.save();
        // Drawn after the children, so it covers the rows scrolling under it.
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        stickyHeader.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** The header cell: as wide as the grid, so it covers its row. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The header is measured to the grid's inner width, not the column width, so it spans
            // the whole row. The invisible fillers beside it keep the rest of the row free.
            int width = innerWidth();
            View child = getChildAt(0);
            // Before the grid has a width, the normal frame measurement is used.
            if (child == null || width <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(width, child.getMeasuredHeight());
        }
    }

    /** An empty cell, as tall as the first cell of its row. */
    private static class FillerCell extends View {
        View anchor;

        FillerCell(Context context) {
            super(context);
            // Invisible keeps the cell's space but draws nothing.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // With no anchor the filler has zero height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), anchor == null ? 0 : anchor.getMeasuredHeight());
        }
    }

    private class WrapperAdapter extends BaseAdapter {
        final StickyGridHeadersSimpleAdapter delegate;
        /** per grid position: type, item position (or section index for headers), section */
        final List<int[]> slots = new ArrayList<>();
        /**
         * Adapter position of each section's first item, indexed by section. It is passed to
         * getHeaderView for the header view.
         */
        final List<Integer> sectionFirstItems = new ArrayList<>();
        /**
         * Last view handed out for a column-zero position; fillers copy its height so their row
         * lines up.
         */
        View rowAnchor;
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }

            @Override
            public void onInvalidated() {
                // The wrapper is rebuilt before it passes the invalidation on, so the grid never
                // sees stale slots.
                rebuild();
                notifyDataSetInvalidated();
            }
        };

        WrapperAdapter(StickyGridHeadersSimpleAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(observer);
            buildSlots();
        }

        void rebuild() {
            buildSlots();
            // Dropping the pinned view makes the next draw ask the adapter for it again.
            stickyHeader = null;
            notifyDataSetChanged();
            requestLayout(); // a grid off the window does not hear the notify; this lays the new rows out when it is back
        }

        private void pad(int section) {
            // Fills with fillers until the next slot starts a new row; an empty or already
            // complete row adds nothing.
            while (slots.size() % numColumns != 0) {
                slots.add(new int[]{TYPE_FILLER, -1, section});
            }
        }

        private void buildSlots() {
            slots.clear();
            sectionFirstItems.clear();
            int section = -1;
            long lastId = 0;
            for (int i = 0; i < delegate.getCount(); i++) {
                long id = delegate.getHeaderId(i);
                // A new section starts at the first item and at each change of header id. With 3
                // columns and ids A, A, B: header 0, fillers 1-2, items 3-4, filler 5, header 6,
                // fillers 7-8, item 9, fillers 10-11.
                if (section < 0 || id != lastId) {
                    pad(section);
                    section++;
                    lastId = id;
                    sectionFirstItems.add(i);
                    slots.add(new int[]{TYPE_HEADER, section, section});
                    pad(section);
                }
                slots.add(new int[]{TYPE_ITEM, i, section});
            }
            pad(section);
        }

        int[] slotAt(int position) {
            // Out-of-range positions read as a filler of section -1, which dispatchDraw treats as
            // nothing to pin.
            return position >= 0 && position < slots.size() ? slots.get(position) : new int[]{TYPE_FILLER, -1, -1};
        }

        int firstItemOfSection(int section) {
            return sectionFirstItems.get(section);
        }

        @Override
        public int getCount() {
            return slots.size();
        }

        @Override
        public Object getItem(int position) {
            int[] slot = slotAt(position);
            return slot[0] == TYPE_ITEM ? delegate.getItem(slot[1]) : null;
        }

        @Override
        public long getItemId(int position) {
            int[] slot = slotAt(position);
            return slot[0] == TYPE_ITEM ? delegate.getItemId(slot[1]) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False makes the grid ask isEnabled for each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int[] slot = slotAt(position);
            // Headers stay enabled so their clicks reach the listener; fillers are disabled.
            return slot[0] == TYPE_HEADER || (slot[0] == TYPE_ITEM && delegate.isEnabled(slot[1]));
        }

        @Override
        public int getViewTypeCount() {
            // Headers and fillers get the two types after the adapter's own, so they are never
            // recycled as item views.
            return delegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int[] slot = slotAt(position);
            if (slot[0] == TYPE_HEADER) {
                return delegate.getViewTypeCount();
            }
            if (slot[0] == TYPE_FILLER) {
                return delegate.getViewTypeCount() + 1;
            }
            int type = delegate.getItemViewType(slot[1]);
            // Negative adapter types are passed on as IGNORE_ITEM_VIEW_TYPE, so those views are
            // not recycled.
            return type < 0 ? IGNORE_ITEM_VIEW_TYPE : type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] slot = slotAt(position);
            View view;
            if (slot[0] == TYPE_HEADER) {
                HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                View header = delegate.getHeaderView(sectionFirstItems.get(slot[1]), old, cell);
                // If the adapter returns a new view, it replaces the old one; a reused view is
                // left in place.
                if (header != old) {
                    cell.removeAllViews();
                    cell.addView(header);
                }
                view = cell;
            } else if (slot[0] == TYPE_FILLER) {
                FillerCell cell = convertView instanceof FillerCell ? (FillerCell) convertView : new FillerCell(parent.getContext());
                cell.anchor = rowAnchor;
                view = cell;
            } else {
                view = delegate.getView(slot[1], convertView, parent);
            }
            // A column-zero view becomes the height reference for any fillers later in its row.
            if (position % numColumns == 0) {
                rowAnchor = view;
            }
            return view;
        }
    }
}
