/*
 * Extends the base adapter so header views come before the data rows and footer views after them,
 * all in one position range. Each position is classed by range into header, item or footer;
 * headers and footers are shown inside a FrameLayout holder and data rows go to the base binding,
 * shifted by the header count. setLayoutManager must be given the RecyclerView's manager for grid
 * headers and footers to span a whole row; staggered grids get full span when they are bound.
 */
package com.bririrex.app.ui.widget.listview.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  包括header和footer的recyclerview基本适配器
 */
public abstract class HeaderAndFooterRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    /**
     * The stored manager type is read only in bindHeaderFooter, to detect a staggered grid.
     */
    private static final int TYPE_MANAGER_OTHER = 0;
    private static final int TYPE_MANAGER_LINEAR = 1;
    private static final int TYPE_MANAGER_GRID = 2;
    private static final int TYPE_MANAGER_STAGGERED_GRID = 3;

    /**
     * Values returned by getItemViewType; only TYPE_ITEM gets the inflated row layout.
     */
    private static final int TYPE_HEADER = 11;
    private static final int TYPE_FOOTER = 12;
    private static final int TYPE_ITEM = 13;

    private List<View> mHeaders = new ArrayList<>();
    private List<View> mFooters = new ArrayList<>();

    private RecyclerView.LayoutManager mLayoutManager;
    private int mManagerType;

    class HeaderFooterViewHolder extends BaseRecyclerViewHolder {
        FrameLayout layout;

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            // The cast is valid because onCreateViewHolder creates a FrameLayout for every header
            // and footer holder.
            layout = (FrameLayout) itemView;
        }
    }

    public HeaderAndFooterRecyclerAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    // centerItem
    public T getValidItem(int position) {
        // For example, with 2 headers, adapter position 5 maps to data index 3.
        return super.getItem(position - getHeaderCount());
    }
    
    /**
     * The adapter position of the first footer, just past the last data row.
     */
    public int getValidStart(){
    	return mHeaders.size() + mData.size();
    }

    // header type
    public boolean validHeader(int position) {
        return position < mHeaders.size();
    }

    // footer type
    public boolean validFooter(int position) {
        return position >= mHeaders.size() + mData.size();
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mLayoutManager = manager;
        if (manager instanceof GridLayoutManager) {
            // GridLayoutManager is checked before LinearLayoutManager because it is a subclass of
            // it.
            mManagerType = TYPE_MANAGER_GRID;
            ((GridLayoutManager) manager).setSpanSizeLookup(mSpanSizeLookup);
        } else if (manager instanceof LinearLayoutManager) {
            mManagerType = TYPE_MANAGER_LINEAR;
        } else if (manager instanceof StaggeredGridLayoutManager) {
            mManagerType = TYPE_MANAGER_STAGGERED_GRID;
            ((StaggeredGridLayoutManager) manager).setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        } else {
            mManagerType = TYPE_MANAGER_OTHER;
        }
    }

    private GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            boolean isWholeLine = HeaderAndFooterRecyclerAdapter.this.validHeader(position)
                    || HeaderAndFooterRecyclerAdapter.this.validFooter(position);
            // For example, on a 3-column grid a header or footer takes all 3 spans and a data row
            // takes 1.
            return isWholeLine ? getSpanCount() : 1;
        }
    };

    private int getSpanCount() {
        if (mLayoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) mLayoutManager).getSpanCount();
        } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) mLayoutManager).getSpanCount();
        } else {
            return 1;
        }
    }


    @Override
    public int getItemCount() {
        return mHeaders.size() + mData.size() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (validHeader(position)) {
            return TYPE_HEADER;
        } else if (validFooter(position)) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }
    
    /**
     * 如果footer、header使用ui为列表视图风格。需要重写该方法使用合适的方法填充。
     * 默认采用填充整个列表不留边距
     */
    protected void bindHeaderFooter(HeaderFooterViewHolder holder, View headerView) {
        if (mManagerType == TYPE_MANAGER_STAGGERED_GRID) {
            //瀑布流中header、footer占满整行
            StaggeredGridLayoutManager.LayoutParams lps 
                    = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.setFullSpan(true);
            holder.itemView.setLayoutParams(lps);
        }
        // A View can have only one parent, so it is detached from any earlier holder before it is
        // added here.
        if (headerView.getParent() != null) {
			((ViewGroup) headerView.getParent()).removeView(headerView);
        }
        holder.layout.removeAllViews();
        holder.layout.addView(headerView);
    };

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        if (validHeader(position)) {
            View headerView = mHeaders.get(position);
            bindHeaderFooter((HeaderFooterViewHolder) holder, headerView);
        } else if (validFooter(position)) {
            // For example, with 1 header and 4 data rows, position 6 maps to footer index 1.
            View footerView = mFooters.get(position - mData.size() - mHeaders.size());
            bindHeaderFooter((HeaderFooterViewHolder) holder, footerView);
        } else {
            // The base class then treats the shifted value as the data index, for getItem and
            // convert.
            super.onBindViewHolder(holder, position - getHeaderCount());
        }
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers and footers share one holder kind, so either can fill a recycled holder of the
        // other.
        if (viewType == TYPE_ITEM) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            FrameLayout layout = new FrameLayout(parent.getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            );
            return new HeaderFooterViewHolder(layout);
        }
    }

    public void addHeaderView(View header) {
        if (!mHeaders.contains(header)) {
            mHeaders.add(header);
            // The new header takes the last header slot, which pushes every data row and footer
            // down by one.
            notifyItemInserted(mHeaders.size() - 1);
        }
    }

    public void removeHeaderView(View header) {
        if (mHeaders.contains(header)) {
            // The index is read while the header is still in the list.
            notifyItemRemoved(mHeaders.indexOf(header));
            mHeaders.remove(header);
        }
    }

    public void addFooterView(View header) {
        if (!mFooters.contains(header)) {
            mFooters.add(header);
            // The new footer's position is the last one in the whole list.
            notifyItemInserted(mHeaders.size() + mData.size() + mFooters.size() - 1);
        }
    }

    public void removeFooterView(View header) {
        if (mFooters.contains(header)) {
            notifyItemRemoved(mHeaders.size() + mData.size() + mFooters.indexOf(header));
            mFooters.remove(header);
        }
    }

    public void onItemChanged(T t) {
        int pos = mData.indexOf(t);
        if(pos != -1) {
        	// Turns a data index into an adapter position by adding the header count, e.g. index 0
        	// with 2 headers is position 2.
        	notifyItemChanged(mHeaders.size() + pos);
        }
    }
    
    public void onItemChanged(int pos) {
        if (pos >= 0) {
            notifyItemChanged(mHeaders.size() + pos);
        }
    }
    
    public int getHeaderCount() {
        return mHeaders.size();
    }
    
    public int getFooterCount() {
        return mFooters.size();
    }
}
