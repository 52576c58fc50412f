/*
 * Lists files held in the phone's local storage by setting flags on the AlbumListDisplay base
 * before the base init runs, then setting the empty-list text. It reloads the data without a flag
 * when message 197892 arrives. On destroy it unregisters from the local resource manager before
 * the base cleanup runs.
 */
package com.bririrex.app.ui.handlerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;

/**
 * 手机本地存储文件
 */
public class DeviceStorageFileView extends AlbumListDisplay {

	public DeviceStorageFileView(Context context) {
		super(context);
	}

	public DeviceStorageFileView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public DeviceStorageFileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init(Intent intent) {
		// These flags are set before super.init so that the base already sees them while it
		// initialises.
		setStorageFileMove(true);
		setDefaultSelectStatus(true);
		super.init(intent);
		// 设置无数据时展示的文本
		this.setEmptyText(getContext().getResources().getString(R.string.title_ips_no_data));
	}

	@SuppressLint("StaticFieldLeak")
	@Override
	public boolean msgArrival(int msgId, Object data) {
		switch (msgId) {
			case 197892:
				initData(false);
				break;
        }
		// Returns false for every message, including the one it handles.
		return false;
	}
	
	@Override
	public void onDestroy() {
		AppLib.getInstance().localResMgr.unRegister(this);
		super.onDestroy();
	}
}
