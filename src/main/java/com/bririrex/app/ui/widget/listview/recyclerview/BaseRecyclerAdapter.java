/*
 * A RecyclerView adapter that inflates one layout for every row, holds its items in mData and
 * leaves filling each row to convert in subclasses. Binding looks the item up by position, calls
 * convert for non-null items, and attaches click and long-click handlers when a listener is set
 * and clickable allows it. The add, update and remove methods change mData and then send the
 * matching notify call, so the list and the view stay in step; positions past the end are clamped
 * or ignored, depending on the method.
 */
package com.bririrex.app.ui.widget.listview.recyclerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 带item点击事件的基础适配器
 */
public abstract class BaseRecyclerAdapter<T> extends
		RecyclerView.Adapter<BaseRecyclerViewHolder> {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mData; // 数据集合
	protected final int mLayoutResId; // 布局文件

	public BaseRecyclerAdapter(Context context, int layoutResId) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mLayoutResId = layoutResId;
		// mData is always null at this point, so this constructor always starts with a new empty
		// list.
		if (mData == null) {
			mData = new ArrayList<>();
		}
	}

	public BaseRecyclerAdapter(Context context, int layoutResId, List<T> data) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mLayoutResId = layoutResId;
		// The caller's list is used as the backing list, so changes made through this adapter and
		// through the caller's reference are shared.
		this.mData = data;
		if (mData == null) {
			this.mData = new ArrayList<>();
		}
	}

	/**
	 * 获取数据集合长度
	 */
	private int getDataSize() {
		return mData.size();
	}

	/**
	 * 填充数据
	 */
	public abstract void convert(BaseRecyclerViewHolder holder, int position,
			T item);

    /**
     * 如果返回true，则可以点击
     */
    public boolean clickable(T item){
        return true;
    }
	@Override
	public void onBindViewHolder(final BaseRecyclerViewHolder holder,
			int position) {
		// getItem returns null past the end; convert is skipped for null, but clickable may still
		// be called with null.
		final T item = getItem(position);
		if (item != null) {
			convert(holder, position, item);
		}
		if (mOnItemClickListener != null && clickable(item)) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read when the click happens, so it reflects items moved
					// after this bind.
					mOnItemClickListener.onItemClick(holder,
							holder.getAdapterPosition());
				}
			});
		}
        if (mOnItemLongClickListener != null && clickable(item)) {
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mOnItemLongClickListener.OnItemLongClick(holder,
							holder.getAdapterPosition());
					// Returning true marks the long click as handled, so no ordinary click follows
					// it.
					return true;
				}
			});
		}
	}

	@Override
	public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// attachToRoot is false because the RecyclerView adds the item view to itself.
		return new BaseRecyclerViewHolder(mInflater.inflate(mLayoutResId,
				parent, false));
	}

	@SuppressLint("NotifyDataSetChanged")
	public void setData(@Nullable List<T> data) {
		// A null list keeps the current data but still triggers a full refresh.
		if (data != null) {
			mData.clear();
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * 添加元素
	 */
	public void addData(T item) {
		addData(getDataSize(), item);
	}

	/**
	 * 添加元素
	 */
	public void addData(int position, T item) {
		int size = getDataSize();
		// A position past the end is clamped, e.g. size 3 and position 10 inserts at index 3.
		int index = position > size ? size : position;
		mData.add(index, item);
		notifyItemInserted(index);
	}

	/**
	 * 更新元素
	 */
	public void updateData(int position, T item) {
		if (position >= mData.size()) {
			return;
		}
		mData.set(position, item);
		notifyItemChanged(position);
	}

	/**
	 * 删除最后一个数据
	 */
	public void removeData() {
		// On an empty list this passes -1, which removeData ignores.
		removeData(getDataSize() - 1);
	}

	/**
	 * 删除数据
	 */
	public void removeData(int position) {
		if (position >= getDataSize() || position < 0) {
			return;
		}
		mData.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * 在末尾批量插入多条
	 */
	public void addListData(List<T> listData) {
		addListData(getDataSize(), listData);
	}

	/**
	 * 从指定位置开始，插入指定数据
	 */
	public void addListData(int position, List<T> listData) {
		// 判断插入位置
		int startPosition = position > getDataSize() ? getDataSize() : position;
		// The start is clamped as in addData, so every new item lands inside the list, at most at
		// its end.
		mData.addAll(startPosition, listData);
		// 更新插入范围
		notifyItemRangeInserted(startPosition, listData.size());
	}

	/**
	 * 在指定位置，删除指定范围的item
	 */
	public void removeListData(int startItem, int itemCounts) {
		if (startItem > getDataSize() || startItem < 0) {
			return;
		}
		for (int i = 0; i < itemCounts; i++) {
			// Each removal shifts the later items down, so removing at the same index takes a run,
			// e.g. start 2 and count 3 removes the items that were at 2, 3 and 4.
			mData.remove(startItem);
		}
		notifyItemRangeRemoved(startItem, itemCounts);
	}

	/**
	 *刷新指定范围的item
	 */
	public void itemRangeChanged(int startItem, int itemCounts) {
		if (startItem > getDataSize() || startItem < 0) {
			return;
		}
		notifyItemRangeChanged(startItem, itemCounts);
	}

	/**
	 * 更新一个item
	 */
	public void itemChanged(T t) {
		int pos = mData.indexOf(t);
		if(pos != -1)
			notifyItemChanged(pos);
	}
	
	public void itemChanged(int pos) {
		if (pos >= 0) {
			notifyItemChanged(pos);
		}
	}

	/**
	 * 移除所有
	 */
	public void removeAll() {
		mData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return getDataSize();
	}

	/**
	 * 根据position 获取数据集合里面的元素
	 */
	public T getItem(int position) {
		// For example, with 5 items position 5 returns null instead of throwing.
		return getDataSize() > position ? mData.get(position) : null;
	}

	public List<T> getData() {
		// Returns the backing list itself, so edits to it bypass the notify calls.
		return mData;
	}

	/**
	 * 点击事件
	 */
	public interface OnItemClickListener {
		void onItemClick(BaseRecyclerViewHolder holder, int position);
	}

    public interface OnItemLongClickListener {
		void OnItemLongClick(BaseRecyclerViewHolder holder, int position);
	}

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }
}
