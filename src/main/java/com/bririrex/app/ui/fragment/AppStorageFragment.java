/*
 * Storage overview for the app: it shows the storage cap, the space used, the share of the total
 * that this use takes, a pie chart and a clear-cache button with the cache size. updateViews
 * recomputes every figure from a shared DetailAppSdCardInfo in a background step, then writes the
 * results into the views on completion. It is called after the cache is cleared, and by
 * AppSettingParamFragment after a new cap is saved. Tapping the cap row opens
 * AppSettingParamFragment in storage mode inside AppSettingActivity. That fragment calls
 * updateTitle when its view is destroyed.
 */
package com.bririrex.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.phone.model.DetailAppSdCardInfo;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.AppSettingActivity;
import com.bririrex.app.ui.activity.LocalAlbumActivity;
import com.bririrex.app.ui.widget.AppStoragePieChartView;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.DecimalFormat;
import java.text.MessageFormat;

/**
 * App存储空间设置
 **/
public class   AppStorageFragment extends AbsTabFragment implements View.OnClickListener {

	/**
	 * AppSettingParamFragment finds this fragment with findFragmentByTag using this value.
	 */
	public static final String TAG = "AppStorageFragment";
	private TextView              mTvAvailableSpace;
	private TextView              mTvUsedSpace;
	private TextView              mTvOccupyRatio;
	private AppStoragePieChartView mPieChartView;
	private TextView mBtnClearCache;
	private TextView mBtnClearFile;
	private ConfigMgr               mConfigMgr;

	/**
	 * A single instance reused by both clearCache and updateViews.
	 */
	private final DetailAppSdCardInfo mSdCardInfo = new DetailAppSdCardInfo();
	/**
	 * The "#" pattern prints a whole number with no grouping or fraction, so Long.parseLong can
	 * read it back; for example, 1536 prints as "1536".
	 */
	private final DecimalFormat    mFormat   = new DecimalFormat("#");
	private       ViewGroup        mAvailableSpaceLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mConfigMgr = AppLib.getInstance().configMgr;
		View view = inflater.inflate(R.layout.fragment_app_storage, container, false);
		mAvailableSpaceLayout = view.findViewById(R.id.available_space_layout);
		mTvAvailableSpace = view.findViewById(R.id.tv_available_space);
		mTvUsedSpace = view.findViewById(R.id.tv_used_space);
		mTvOccupyRatio = view.findViewById(R.id.tv_occupy_ratio);
		mPieChartView = view.findViewById(R.id.app_storage_pie_chart_view);
		mBtnClearCache = view.findViewById(R.id.btn_clear_cache);
		mBtnClearFile = view.findViewById(R.id.btn_clear_file);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initListener();

	}
	
	private void initListener() {
		mAvailableSpaceLayout.setOnClickListener(this);
		mBtnClearCache.setOnClickListener(this);
		mBtnClearFile.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.available_space_layout:
					// A new picker is built for each tap, with its mode set before the switch. The
					// switch happens only when the host is an AppSettingActivity.
					AppSettingParamFragment  appSettingParamFragment = new AppSettingParamFragment();
					appSettingParamFragment.setParameter(AppSettingParamFragment.AVAILABLE_SPACE);
					if (activity instanceof AppSettingActivity) {
						((AppSettingActivity) activity).switchFragmentInFragment(appSettingParamFragment);
					}
				break;
			case R.id.btn_clear_cache:
				clearCache();
				break;
			case R.id.btn_clear_file:
				Intent intent = new Intent(activity,LocalAlbumActivity.class);
				// Tells LocalAlbumActivity that this screen opened it.
				intent.putExtra("is_from_app_storage", true);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	private void clearCache() {
		// 计算当前缓存大小
		long cacheTrafficCount = mSdCardInfo.getCacheSize();
		// With no cache, nothing is cleared and the figures are not refreshed.
		if (cacheTrafficCount == 0) {
			return;
		}
		AppLib.getInstance().phoneMgr.storeMgr.clearCache();
		// Recomputes the figures so the pie chart and the cache button show the cleared cache.
		updateViews();
	}

	@Override
	public String getTitle() {
		return getStrings(R.string.app_storage_manage);
	}

	@Override
	protected boolean isAutoRestoreAPDeviceWifi() {
		return false;
	}
	
	@Override
	public void tabFragmentAppear(boolean isUserVisible) {
	}
	
	public void updateViews() {

		// doPre shows a waiting dialog, doBackground computes the sizes into this task's fields,
		// and doPost formats them, fills the views and dismisses the dialog.
		new VTask<Object, Object>() {

			long      imgSize;
			long      videoSize;
			long      cacheSize;
			long      otherSize;
			long      totalSize;
			long      usedSize;
			int       occupyRatio;
			String    unitValue;
			int       unitResId;

			
			@Override
			protected Object doBackground(Object obj) {
				// Refreshes the shared info against the current cap and sets remainSize to the cap
				// in bytes; the long multiplication keeps large caps from overflowing.
				mSdCardInfo.isArriveDoorsill(mConfigMgr.config.appStorageSize);
				mSdCardInfo.updateResSize();
				mSdCardInfo.remainSize = mConfigMgr.config.appStorageSize*1024L*1024L;

				//1.返回App存储空间下各项资源使用状态，单位为byte
				// 获取图片大小
				imgSize = mSdCardInfo.imgSize;
				// 获取原始视频大小
				videoSize = mSdCardInfo.videoSize;
				// 获取缓存大小;
				cacheSize = mSdCardInfo.getCacheSize();
				// 获取其他应用占用大小
				otherSize = mSdCardInfo.getOtherSpace();

				// 计算总大小
				totalSize = imgSize + videoSize + cacheSize + otherSize
						+ mSdCardInfo.getRealAvalibeSize();
				// Used space counts only images, video and cache. The total also adds other apps'
				// space and the real free space.
				usedSize = imgSize + videoSize + cacheSize;
				//占用比
				occupyRatio = (int) ((usedSize * 100) / totalSize);
				
				// Caps above 1000 MB are shown in GB, converted from the MB value, so 2048 shows as 2.
				if (mConfigMgr.config.appStorageSize > 1000) {
					// Caps above 1000 MB switch to GB with at most one decimal; for example, 1536
					// / 1024.0 = 1.5 shows as "1.5", and 1024 shows as "1".
					unitResId = R.string.storage_available_unit_GB;
					unitValue = new DecimalFormat("#.#").format(mConfigMgr.config.appStorageSize / 1024.0);
				} else {
					//2.可用空间,单位为MB
					unitResId = R.string.storage_available_unit_MB;
					// A cap of 1000 MB or less is shown as its raw MB number.
					unitValue = String.valueOf(mConfigMgr.config.appStorageSize);
				}
				return null;
			}

			@Override
			protected void doPre() {
				super.doPre();
				WaitingDialog.createGeneralDialog(activity, getString(R.string.comm_waiting)).show();
			}

			@Override
			protected void doPost(Object result) {
				WaitingDialog.dismissGeneralDialog();
				String img = getSize(imgSize);
				String video = getSize(videoSize);
				String cache = getSize(cacheSize);
				String other = getSize(otherSize);
				String available = getSize(mSdCardInfo.getRealAvalibeSize());
				String total = getSize(totalSize);
				VLog.v(TAG, "imageSize = " + img + ", videoSize = " + video
						+ ", cacheSize = " + cache + ", otherSize = " + other
						+ ", availableSize = " + available + ", totalSize = " + total);
				//设置可用空间
				mTvAvailableSpace.setText(MessageFormat.format(getStrings(unitResId), unitValue));
				//设置已使用
				mTvUsedSpace.setText(Formatter.formatFileSize(getActivity(), Long.parseLong(mFormat.format(imgSize + videoSize + cacheSize))));
				//设置占用比
				if (occupyRatio == 0) {
					mTvOccupyRatio.setVisibility(View.GONE);
				} else {
					mTvOccupyRatio.setVisibility(View.VISIBLE);
					mTvOccupyRatio.setText(MessageFormat.format(getStrings(R.string.storage_occupy_ratio), occupyRatio));
				}
				//饼图
				mPieChartView.setMax(totalSize);
				mPieChartView.setAppSpaceSize(imgSize + videoSize);
				mPieChartView.setAppCacheSpaceSize(cacheSize);
				mPieChartView.setOtherSpaceSize(otherSize);
				//清除缓存
				mBtnClearCache.setText(MessageFormat.format(getStrings(R.string.storage_clear_cache), Formatter.formatFileSize(getActivity(), Long.parseLong(mFormat.format(cacheSize)))));
				
			}
		};
	}

	private String getSize(long mSize) {
		return Formatter.formatFileSize(getActivity(), mSize);
	}

	/**
	 * Resets the action bar title to this screen's own title.
	 */
	public void updateTitle() {
		actionBar.setTitle(getStrings(R.string.app_storage_manage));
	}
}
