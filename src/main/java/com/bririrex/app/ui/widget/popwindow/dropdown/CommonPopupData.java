/*
 * Row model for the measure speed type drop-down: a type code, label text, optional left and right
 * drawable ids and a lock flag. Each setter returns the instance, so a row can be built in one
 * chain. assemblyDropDownData builds rows this way for types 0 to 3, skipping the current one, and
 * DropDownAdapter reads the getters to bind each row.
 */
package com.bririrex.app.ui.widget.popwindow.dropdown;

import androidx.annotation.DrawableRes;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.MeasureSpeedUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonPopupData {
	/**
	 * 显示内容
	 */
	private String content;

	/**
	 * 类型
	 */
	private int type;

	/**
	 * 左图标
	 */
	@DrawableRes
	private int leftDrawableResultId;

	/**
	 * 右图标
	 */
	@DrawableRes
	private int rightDrawableResultId;

	/**
	 * 是否锁定
	 */
	private boolean isLock;

	public String getContent() {
		return content;
	}

	public int getLeftDrawableResultId() {
		return leftDrawableResultId;
	}

	public int getRightDrawableResultId() {
		return rightDrawableResultId;
	}

	public int getType() {
		return type;
	}

	public boolean isLock() {
		return isLock;
	}

	public CommonPopupData setContent(String content) {
		this.content = content;
		return this;
	}

	public CommonPopupData setLeftDrawableResultId(int leftDrawableResultId) {
		this.leftDrawableResultId = leftDrawableResultId;
		return this;
	}

	/**
	 * In DropDownAdapter a locked row is shown masked, shows its right icon and ignores taps.
	 */
	public CommonPopupData setLock(boolean lock) {
		isLock = lock;
		return this;
	}

	public CommonPopupData setRightDrawableResultId(int rightDrawableResultId) {
		this.rightDrawableResultId = rightDrawableResultId;
		return this;
	}

	public CommonPopupData setType(int type) {
		this.type = type;
		return this;
	}

	/**
	 * 测速类型
	 *
	 * @param currentType 当前测速类型，不加入列表
	 * @param hasLock     是否显示图标
	 */
	public static List<CommonPopupData> assemblyDropDownData(
			int currentType,
			boolean hasLock
	) {
		// Each block adds one type unless it equals currentType. For example, currentType 2 yields
		// types 0, 1 and 3 in that order, while a value outside 0 to 3 yields all four.
		List<CommonPopupData> data = new ArrayList<>();
		if (0 != currentType) {
			// With hasLock false both drawable ids are 0, which DropDownAdapter treats as hidden.
			// isLock keeps its default false here, so the adapter shows no lock icon or mask for
			// these rows. The label comes from MeasureSpeedUtils for the same type code.
			data.add(new CommonPopupData()
					.setType(0)
					.setLeftDrawableResultId(hasLock ? R.drawable.ic_measure_speed_1 : 0)
					.setContent(MeasureSpeedUtils.getMeasureSpeedString(0))
					.setRightDrawableResultId(hasLock ? R.drawable.ic_black_lock : 0)
			);
		}

		if (1 != currentType) {
			data.add(new CommonPopupData()
					.setType(1)
					.setLeftDrawableResultId(hasLock ? R.drawable.ic_measure_speed_2 : 0)
					.setContent(MeasureSpeedUtils.getMeasureSpeedString(1))
					.setRightDrawableResultId(hasLock ? R.drawable.ic_black_lock : 0)
			);
		}

		if (2 != currentType) {
			data.add(new CommonPopupData()
					.setType(2)
					.setLeftDrawableResultId(hasLock ? R.drawable.ic_measure_speed_3 : 0)
					.setContent(MeasureSpeedUtils.getMeasureSpeedString(2))
					.setRightDrawableResultId(hasLock ? R.drawable.ic_black_lock : 0)
			);
		}

		if (3 != currentType) {
			data.add(new CommonPopupData()
					.setType(3)
					.setLeftDrawableResultId(hasLock ? R.drawable.ic_measure_speed_4 : 0)
					.setContent(MeasureSpeedUtils.getMeasureSpeedString(3))
					.setRightDrawableResultId(hasLock ? R.drawable.ic_black_lock : 0)
			);
		}
		return data;
	}
}
