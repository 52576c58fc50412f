/*
 * Drop-down popup that shows a vertical RecyclerView of CommonPopupData rows under an anchor view.
 * setData loads the rows and sizes the list. setOnClickItemListener passes the tap callback
 * through to the DropDownAdapter. toggleDownView opens the popup at the anchor's width, or closes
 * it if it is already open.
 */
package com.bririrex.app.ui.widget.popwindow.dropdown;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class DropDownPopup extends PopupWindow {
	/**
	 * 列表视图
	 */
	private RecyclerView mRecyclerView;
	/**
	 * 适配器
	 */
	private DropDownAdapter mAdapter;
	/**
	 * 数据源
	 */
	private List<CommonPopupData> mData;

	public DropDownPopup(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		final View popView = LayoutInflater.from(context).inflate(getResourceId(), null);
		setContentView(popView);

		mData = new ArrayList<>();

		mRecyclerView = popView.findViewById(R.id.rv_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mAdapter = new DropDownAdapter();
		mRecyclerView.setAdapter(mAdapter);

		// Focusable and outside-touchable with a fully transparent background, so a tap outside
		// closes the popup without drawing a visible frame.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x0000000));
	}

	public void setData(List<CommonPopupData> tempData) {
		// mData holds a copy that is used only to count rows; the adapter is handed the caller's
		// own list.
		mData.clear();
		if (tempData != null) {
			mData.addAll(tempData);
		}

		// RecycleView显示算法
		if (mData.size() > 4) {
			ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
			layoutParams.height = DisplayUtils.dip2px(mRecyclerView.getContext(), 144.0f);
			mRecyclerView.setLayoutParams(layoutParams);
		} else {
			ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mRecyclerView.setLayoutParams(layoutParams);
		}

		// Null becomes an empty list because DropDownAdapter.update ignores null and would keep
		// showing the old rows.
		mAdapter.update(tempData != null ? tempData : new ArrayList<CommonPopupData>());
	}

	public void setOnClickItemListener(DropDownAdapter.onClickItemListener onClickItemListener) {
		this.mAdapter.setOnClickItemListener(onClickItemListener);
	}

	public void toggleDownView(
			View anchor,
			int xOff,
			int yOff
	) {
		// Rebinds all rows whether the popup is about to open or close.
		mAdapter.notifyDataSetChanged();
		if (isShowing()) {
			dismiss();
		} else {
			// 设置宽度为提示文本框(若不设置,则PopupWindow直接是content.width)
			setWidth(anchor.getWidth());
			// 设置高度为自适应
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			// Opens below the anchor, shifted by xOff and yOff.
			showAsDropDown(anchor, xOff, yOff);
		}
	}

	private int getResourceId() {
		return R.layout.layout_measure_type_list;
	}
}
