/*
 * RecyclerView adapter that draws CommonPopupData rows from item_measure_speed_type and reports
 * taps through onClickItemListener. update swaps in the caller's list and redraws everything. Each
 * view holder remembers the row it was last bound to, so its click handler can hand that row back.
 * Locked rows are masked and never reported.
 */
package com.bririrex.app.ui.widget.popwindow.dropdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;

import java.util.List;
import java.util.Objects;

public class DropDownAdapter extends RecyclerView.Adapter<DropDownAdapter.PopupViewHolder> {
	private List<CommonPopupData> mData;
	private onClickItemListener   mListener;

	@Override
	public int getItemCount() {
		// Before any list is set, the count is 0 instead of a null dereference.
		return mData == null ? 0 : mData.size();
	}

	public void setOnClickItemListener(onClickItemListener listener) {
		mListener = listener;
	}

	public void update(List<CommonPopupData> data) {
		// A null list is ignored and the previous rows stay on screen. The list is kept by
		// reference, so later changes by the caller show on the next redraw.
		if (data != null) {
			mData = data;
			notifyDataSetChanged();
		}
	}

	@Override
	public void onBindViewHolder(@NonNull PopupViewHolder holder, int position) {
		holder.bindData(mData.get(position));
	}

	@NonNull
	@Override
	public PopupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final Context context = Objects.requireNonNull(parent.getContext(), "Null context");
		// attachToRoot is false because RecyclerView adds the item view itself.
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_measure_speed_type, parent, false);
		return new PopupViewHolder(itemView);
	}

	public interface onClickItemListener {
		void onSelectItem(CommonPopupData data);
	}

	class PopupViewHolder extends RecyclerView.ViewHolder {
		ImageView ivLeftTag;
		ImageView ivRightTag;
		TextView tvContentDesc;
		View vMask;
		private CommonPopupData data;

		PopupViewHolder(View itemView) {
			super(itemView);
			ivLeftTag = itemView.findViewById(R.id.iv_left_tag);
			ivRightTag = itemView.findViewById(R.id.tv_right_tag);
			tvContentDesc = itemView.findViewById(R.id.tv_content_desc);
			vMask = itemView.findViewById(R.id.v_mask);

			// Uses the row from the last bindData, so a recycled holder reports its current row.
			// Clicks before any binding, or on a locked row, are dropped.
			itemView.findViewById(R.id.ll_item_view).setOnClickListener(v -> {
				if (mListener != null && data != null && !data.isLock()) {
					mListener.onSelectItem(data);
				}
			});
		}

		void bindData(CommonPopupData data) {
			// 设置Data并同步数据
			this.data = data;
			// 左边图标设置
			if (0 != this.data.getLeftDrawableResultId()) {
				ivLeftTag.setVisibility(View.VISIBLE);
				ivLeftTag.setImageResource(this.data.getLeftDrawableResultId());
			} else {
				ivLeftTag.setVisibility(View.GONE);
			}

			// 右边图标显示
			if (!this.data.isLock() || 0 == this.data.getRightDrawableResultId()) {
				ivRightTag.setVisibility(View.GONE);
			} else {
				ivRightTag.setVisibility(View.VISIBLE);
				ivRightTag.setImageResource(this.data.getRightDrawableResultId());
			}

			// 内容显示和设置
			tvContentDesc.setText(this.data.getContent());

			// 蒙版显示
			vMask.setVisibility(this.data.isLock() ? View.VISIBLE : View.GONE);
		}
	}
}
