/*
 * Shows the firmware update failure help as a ListView of sections, each with a title and one row
 * per reason string from a string array. onCreate reads two intent extras: the section to scroll
 * to, and whether the update is BLE. It stores the BLE flag in a static field that the adapter
 * reads. In BLE mode only the first two sections appear, and the camera link section uses a
 * BLE-specific reason list.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.VLog;

/**
 * title : 固件升级帮助界面
 */

public class UpdateHelpActivity extends AbsActionbarActivity {
	/**
	 * Section positions in the list; each index selects a title and a reason array in getView.
	 */
	public static final int HELP_INDEX_DOWNLOAD = 0;
	public static final int HELP_INDEX_CONN_CAMERA = 1;
	public static final int HELP_INDEX_UPLOAD = 2;
	public static final int HELP_INDEX_REBOOT = 3;
	/**
	 * Section count for a normal update; BLE mode shows MAX_BLE_NUM instead, which is the download
	 * and camera link sections.
	 */
	public static final int MAX_NUM = 4;
	public static final int MAX_BLE_NUM = 2;
	public static final String EXTRA_HELP_INDEX = "extra_help_index";
	public static final String EXTRA_IS_BLE = "extra_is_ble";
	private int curHelpIndex = 0;
	private ListView helpDetaiLv;
	private HelpDetailAdapter detailAdapter;
	/**
	 * Static so the static adapter can read it; onCreate sets it again from the intent on every
	 * launch.
	 */
	private static boolean isBleUpdate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_help_layout);
		getSupportActionBar().setTitle(getString(R.string.sliderbar_lab_onlinehelp));
		// A missing extra starts at the download section; setSelection then scrolls to the given
		// position.
		curHelpIndex = getIntent().getIntExtra(EXTRA_HELP_INDEX, HELP_INDEX_DOWNLOAD);
		isBleUpdate = getIntent().getBooleanExtra(EXTRA_IS_BLE,false);
		helpDetaiLv = (ListView)findViewById(R.id.update_help_pull_refresh_list);
		detailAdapter = new HelpDetailAdapter(this);
		helpDetaiLv.setAdapter(detailAdapter);
		helpDetaiLv.setSelection(curHelpIndex);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item; only home acts, by closing the screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				;
		}
		return true;
	}

	@Override
	protected boolean isAutoRestoreAPDeviceWifi() {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	static class ViewHolder{
		TextView titleView;
		LinearLayout detailContainer;
	}
	
	private static class HelpDetailAdapter extends BaseAdapter {
		private Context mContext;
		public HelpDetailAdapter(Context context) {
			this.mContext = context;
		}
		
		@Override
		public int getCount() {
			// With BLE, positions 0 and 1 exist; without BLE, positions 0 through 3.
			return isBleUpdate?MAX_BLE_NUM:MAX_NUM;
		}


		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag, and inflates a new one only when
		 * convertView is null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			VLog.v("getView", "position"+position);
			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.udpate_help_item_layout, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.help_item_title);
				holder.detailContainer = (LinearLayout) convertView.findViewById(R.id.help_detail_description);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


			String title = "";
			Resources res = mContext.getResources();
			// The download reasons are the fallback list in case no position branch matches.
			String[] detailMsg = res.getStringArray(R.array.update_failed_for_downed);
			if(isBleUpdate){
				if (position == HELP_INDEX_DOWNLOAD) {
					title = res.getString(R.string.update_help_down_failed_reason);
					detailMsg = res.getStringArray(R.array.update_failed_for_downed);
				} else if (position == HELP_INDEX_CONN_CAMERA) {
					title = res.getString(R.string.update_help_cam_link_failed_reason);
					// In BLE mode, position 1 (HELP_INDEX_CONN_CAMERA) shows update_failed_for_ble
					// instead of update_failed_for_conn.
					detailMsg = res.getStringArray(R.array.update_failed_for_ble);
				}
			}else{

				if(position == HELP_INDEX_DOWNLOAD){
					title = res.getString(R.string.update_help_down_failed_reason);
					detailMsg = res.getStringArray(R.array.update_failed_for_downed);
				}else if(position == HELP_INDEX_CONN_CAMERA){
					title = res.getString(R.string.update_help_cam_link_failed_reason);
					detailMsg = res.getStringArray(R.array.update_failed_for_conn);
				}else if(position == HELP_INDEX_UPLOAD){
					title = res.getString(R.string.update_help_upload_failed_reason);
					detailMsg = res.getStringArray(R.array.update_failed_for_upload);
				}else if(position == HELP_INDEX_REBOOT){
					
					title = res.getString(R.string.update_help_cam_reboot_failed_reason);
					detailMsg = res.getStringArray(R.array.update_failed_for_reboot);
				}
			}
			

			
			holder.titleView.setText(title);
			// A recycled row still holds the previous section's reasons, so they are cleared
			// before one detail view is inflated per string.
			holder.detailContainer.removeAllViews();
			for(int detailIndex = 0; detailIndex < detailMsg.length; detailIndex++){
				RelativeLayout detailContainView = (RelativeLayout)View.inflate(mContext, R.layout.update_help_item_detail_layout, null);
				TextView detailTV = (TextView)detailContainView.findViewById(R.id.detail_item);
				detailTV.setText(detailMsg[detailIndex]);
				holder.detailContainer.addView(detailContainView);
			}
		
			return convertView;
		}
	}
}
