/*
 * A settings list screen with two modes, chosen by setParameter before the fragment's activity is
 * created: picking a time format, or picking how much storage the app may use. onCreateView binds
 * the views. onActivityCreated then builds the adapter over the shared mAppParamList, fills that
 * list for the current mode and attaches a click handler that also branches on the mode. The
 * adapter keeps the checked state in its own map and moves the check only when the fragment tells
 * it to. In storage mode, a chosen cap is saved to the config, downloads are started, and a
 * sibling AppStorageFragment found by tag is refreshed; when this view is destroyed, that
 * fragment's title is restored.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.phone.model.DetailAppSdCardInfo;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.framework.language.VTimeFormat;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.QuickClickUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.listview.recyclerview.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class AppSettingParamFragment extends AbsTabFragment {
	
	private static final String TAG = "AppSettingParamFragment";
	/**
	 * Mode codes for setParameter. Any other value leaves the list empty, adds no click action and
	 * makes getTitle return null.
	 */
	public static final int TIME_FORMAT = 2;
	public static final int AVAILABLE_SPACE = 4;
	
	private TextView mTvAppParamDes;
	private RecyclerView mRecyclerView;
	private ConfigMgr mConfigMgr;
	private AppParamAdapter mAdapter;
	/**
	 * The adapter is given this same list object, so rows added here appear once the adapter is
	 * notified.
	 */
	private List<AbstractParam> mAppParamList = new ArrayList<>();
	/**
	 * Read by initViews, initData, the click handler, getTitle and onDestroyView, so it must be
	 * set through setParameter before onActivityCreated runs; the default 0 matches no mode.
	 */
	private int mActionCode;
	/**
	 * Assigned only in the background step of initAvailableSpace; the storage click handler reads
	 * its free size.
	 */
	private DetailAppSdCardInfo mSdCardInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mConfigMgr = AppLib.getInstance().configMgr;
		View view = inflater.inflate(R.layout.fragment_app_setting_param, container, false);
		mTvAppParamDes = view.findViewById(R.id.tv_app_param_des);
		mRecyclerView = view.findViewById(R.id.app_setting_recycler_view);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first: initData calls mAdapter.selectPosition, and mAdapter is
		// created in initViews.
		initViews();
		initData();
		
		mAdapter.setOnItemClickListener(new AppParamAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				
				switch (mActionCode){
					case TIME_FORMAT:
						// Tapping the row that is already checked does nothing; rows never put in
						// the map read as false.
						if (mAdapter.itemSelectedMap.get(position)) {
							return;
						}
						TimeFormatParam param  = (TimeFormatParam) mAdapter.getItem(position);
						// Row 0 is the automatic entry and passes null instead of a pattern; every
						// other row passes its own pattern string.
						boolean b = VTimeFormat.setDefault(position == 0 ? null : param.format);
						if (b) {
							// On success, listeners get the new current format and the check moves
							// to the tapped row; on failure, every row is rebound from the
							// unchanged selection map.
							LanguageMgr.getInstance().notifyMessage(65538, VTimeFormat.getCurrent());
							mAdapter.updateSelection(position);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						// This runs after every tap on an unchecked row, whether or not setDefault
						// succeeded.
						AppLib.getInstance().devMgr.deviceDisconnected(AppLib.getInstance().devMgr.getCurConnectDev());
						break;
					case AVAILABLE_SPACE:
						// The storage branch runs only when QuickClickUtils.isClickable() returns
						// true.
						if (QuickClickUtils.isClickable()) {
							AbstractParam abstractParam = mAdapter.getItem(position);
							if (abstractParam instanceof  AvailableParam) {
								AvailableParam availableParam = (AvailableParam) abstractParam;
								//获取SD卡可用空间
								long traffic = mSdCardInfo.getFreeSize();
								VLog.v(TAG, "sdcard free size = " + Formatter.formatFileSize(getContext(), traffic));
								//若SD卡可用空间可以满足设置
								if (traffic > availableParam.size * 1024L * 1024L) {
									// The new cap is saved before the downloader restarts, then
									// the check moves and the storage overview, if found,
									// recomputes its figures.
									mConfigMgr.config.appStorageSize = availableParam.size;
									mConfigMgr.configDao.update(mConfigMgr.config);
									//通知下载
									AppLib.getInstance().localResMgr.downMgr.start(null);
									mAdapter.updateSelection(position);
									Fragment appStorageFragment = getActivity().getSupportFragmentManager().findFragmentByTag(AppStorageFragment.TAG);
									if (appStorageFragment != null && appStorageFragment instanceof AppStorageFragment) {
										VLog.v(TAG, "find the AppStorageFragment to updateViews");
										((AppStorageFragment) appStorageFragment).updateViews();
									}
								} else {
									//SD卡空间不足
									VToast.makeShort(R.string.strorage_not_enough_download_forbid);
								}
							}
						}
						break;
					default:
						break;
				}
			}
		});
	}
	
	private void initViews() {
		// The adapter starts over the still-empty list; initData fills it afterwards.
		mAdapter = new AppParamAdapter(activity, mAppParamList, mActionCode);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
		mRecyclerView.addItemDecoration(new DividerItemDecoration(activity, R.drawable.list_view_divider_padding_line));
		mRecyclerView.setAdapter(mAdapter);
		// The description text is set and shown only in storage mode; otherwise the layout's own
		// visibility stays.
		if (mActionCode == AVAILABLE_SPACE) {
			mTvAppParamDes.setVisibility(View.VISIBLE);
			mTvAppParamDes.setText(getStrings(R.string.available_space_des));
		}
	}
	
	private void initData() {
		switch (mActionCode){
			case TIME_FORMAT:
				initTimeFormat();
				break;
			case AVAILABLE_SPACE:
				//选择可用存储空间
				initAvailableSpace();
				break;
			default:
				break;
		}
	}
	
	private void initAvailableSpace() {
		// doPre shows a waiting dialog, doBackground builds the rows and reads the storage
		// figures, and doPost publishes the rows and dismisses the dialog. The anonymous class's
		// fields carry the results from one step to the next.
		new VTask<Object, Object>() {
			// Stays 0 if no entry equals the stored cap, so the first row is checked.
			int selectedIndex = 0;
			List<AbstractParam> rows = new ArrayList<>();
			@Override
			protected Object doBackground(Object obj) {
				String[] spaceArr = getRes().getStringArray(R.array.app_storage_available_space);
				// Each array entry must parse as an integer, because both branches call
				// Integer.valueOf on the whole string.
				for(int i = 0; i < spaceArr.length; i++) {
					String s = spaceArr[i];
					AvailableParam availableParam = new AvailableParam();
					//分别赋值单位MB和GB
					if (i <= 3 ) {
						availableParam.text = s + " MB";
						availableParam.size = Integer.valueOf(s);
					} else {
						String str = s.substring(0, 1);
						availableParam.text = str + " GB";
						availableParam.size = Integer.valueOf(s);
					}

					// Rows are collected here and added to the shared list in doPost, on the
					// main thread.
					rows.add(availableParam);
					
					//获取设置的存储空间大小
					if (mConfigMgr.config.appStorageSize == Integer.valueOf(s)) {
						// The loop keeps going after a match, so if several entries equal the cap,
						// the last one is selected.
						selectedIndex = i;
					}
				}
				
				// A new info object is filled against the current cap, and its remainSize is set
				// to that cap in bytes. This is the same sequence AppStorageFragment.updateViews
				// uses.
				mSdCardInfo = new DetailAppSdCardInfo();
				mSdCardInfo.isArriveDoorsill(mConfigMgr.config.appStorageSize);
				mSdCardInfo.updateResSize();
				mSdCardInfo.remainSize = mConfigMgr.config.appStorageSize*1024L*1024L;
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
				// The rows join the shared list here, and the selection is marked before
				// notifyDataSetChanged, so the first bind already shows the check.
				mAppParamList.addAll(rows);
				mAdapter.selectPosition(selectedIndex);
				mAdapter.notifyDataSetChanged();
			}
		};
		
	}
	
	/**
	 * Runs on the calling thread: it fills the list, marks the current choice and refreshes the
	 * adapter immediately.
	 */
	private void initTimeFormat() {
		List<String> formatList;
		if (!LanguageMgr.getAppLanStr().equals("ru_RU")) {
			formatList = VTimeFormat.getFulls();
		} else {
			formatList = VTimeFormat.getFullsRu();
		}
		// The automatic entry's label goes in at index 0, which shifts every pattern down by one.
		// This is why the click handler treats position 0 as automatic.
		formatList.add(0, getStrings(R.string.setting_other_auto_time_format));
		for (int i = 0; i < formatList.size(); i++) {
			TimeFormatParam param = new TimeFormatParam();
			// Row 0 shows its label. Every other row shows the current time formatted with that
			// row's pattern, which is also stored as its format.
			param.text = (i==0 ? formatList.get(0) :
					TimeUtils.format(System.currentTimeMillis(), formatList.get(i), true));
			param.format = formatList.get(i);
			mAppParamList.add(param);
		}
		
		// indexOf returns -1 when the user's pattern is not in the list, and 0 only for the label;
		// both cases select the automatic row.
		int pos = formatList.indexOf(VTimeFormat.getUserFull());
		if(pos <= 0){
			pos = 0;
		}
		mAdapter.selectPosition(pos);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public String getTitle() {
		String title = null;
		switch (mActionCode){
			case TIME_FORMAT:
				title = getStrings(R.string.setting_lable_time_format);
				break;
			case AVAILABLE_SPACE:
				title = getStrings(R.string.app_setting_available_space);
				break;
			default:
				break;
		}
		return title;
	}



	@Override
	protected boolean isAutoRestoreAPDeviceWifi() {
		return false;
	} 
	
	@Override
	public void tabFragmentAppear(boolean isUserVisible) {
		
	}
	
	/**
	 * Must be called before the fragment reaches onActivityCreated, as the mode is read there.
	 */
	public void setParameter(int actionCode) {
		mActionCode = actionCode;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// When the storage picker closes, the storage overview's action bar title is set again
		// through its updateTitle.
		if (mActionCode == AVAILABLE_SPACE) {
			Fragment appStorageFragment = getActivity().getSupportFragmentManager().findFragmentByTag(AppStorageFragment.TAG);
			if (appStorageFragment != null && appStorageFragment instanceof AppStorageFragment) {
				((AppStorageFragment) appStorageFragment).updateTitle();
			}
		} 
	}
	
	/**
	 * text is the label bound into each row's title view.
	 */
	private static class AbstractParam {
		String text;
	}
	
	private static class TimeFormatParam extends AbstractParam {
		/**时间格式 */
		String format;
	}
	
	private static class AvailableParam extends AbstractParam {
		/**存储空间大小，单位为MB */
		int size;
	}

	/**
	 * Shows each param's text beside a checkbox whose state comes only from itemSelectedMap. One
	 * row at a time is meant to be checked, and lastSelectedPosition records which one.
	 */
	private final static class AppParamAdapter extends RecyclerView.Adapter<AppParamAdapter.BaseAppParamViewHolder> {
		
		private List<AbstractParam> appParamList;
		
		private LayoutInflater inflater;
		
		private OnItemClickListener onItemClickListener;
		
		private int actionCode;
		/** 用于标记item选中状态 */
		private SparseBooleanArray itemSelectedMap = new SparseBooleanArray();
		/**
		 * Must point at the row currently marked true, because updateSelection clears the map
		 * entry at this index.
		 */
		private int lastSelectedPosition = 0;
		
		AppParamAdapter(Context context, List<AbstractParam> appParamList, int actionCode) {
			this.appParamList = appParamList;
			this.actionCode = actionCode;
			inflater = LayoutInflater.from(context);
		}
		
		private AbstractParam getItem(int position) {
			return appParamList.get(position);
		}
		
		/**
		 * Marks the initial choice without clearing any old entry or redrawing, so the caller must
		 * notify the adapter afterwards.
		 */
		void selectPosition(int position){
			itemSelectedMap.put(position, true);
			lastSelectedPosition = position;
		}
		
		/**
		 * Checks the new row, unchecks the previous one, redraws just those two rows, then records
		 * the new row as selected.
		 */
		void updateSelection(int position){
			itemSelectedMap.put(position, true);
			itemSelectedMap.put(lastSelectedPosition, false);
			notifyItemChanged(position);
			notifyItemChanged(lastSelectedPosition);
			lastSelectedPosition = position;
		}
		
		@Override
		public int getItemCount() {
			return appParamList.size();
		}
		
		/**
		 * A non-static inner class, so its click handler can read the adapter's current listener.
		 * Tapping anywhere on the row view triggers it.
		 */
		abstract class BaseAppParamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			
			TextView titleView;
			
			CheckBox checkBox;
			
			BaseAppParamViewHolder(View view) {
				super(view);
				titleView = view.findViewById(R.id.tv_param_title);
				checkBox = view.findViewById(R.id.cb_change_param);
				view.setOnClickListener(this);
			}
			
			@Override
			public void onClick(View v) {
				if(onItemClickListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
					// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list
					// updates; such taps are ignored.
					onItemClickListener.onItemClick(v,getAdapterPosition());
				}
			}
		}
		
		private class AppParamViewHolder extends BaseAppParamViewHolder {
			
			AppParamViewHolder(View view) {
				super(view);
			}
			
		}
		
		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}
		
		@Override
		public BaseAppParamViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// There is one view type; every row uses the same item layout and holder.
			return new AppParamViewHolder(inflater.inflate(R.layout.app_setting_param_list_item, viewGroup, false));
		}
		
		@Override
		public void onBindViewHolder(final BaseAppParamViewHolder viewHolder, int i) {
			AbstractParam item = getItem(i);
			viewHolder.titleView.setText(item.text);
			// SparseBooleanArray.get returns false for indexes never stored, so rows default to
			// unchecked.
			viewHolder.checkBox.setChecked(itemSelectedMap.get(i));
		}



		interface OnItemClickListener {
			void onItemClick(View view,int position);
		}
	}
	
}
