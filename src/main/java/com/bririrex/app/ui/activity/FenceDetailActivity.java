/*
 * Shows one fence alarm message on a map with its details. The UserMsg passed in the intent
 * carries a JSON detail that is parsed into DeviceFenceDriveOutMsgDetail; initParams draws the
 * fence circle and markers through the map adapter, fills the labels, starts an address lookup and
 * zooms the map to fit the fence. The omitTask turns the fence coordinate into location info and
 * writes a POI or address into the address views. Lifecycle callbacks are forwarded to the map
 * adapter, which initView must create before initParams uses it.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.OptionCircle;
import com.bririrex.app.sdk.bz.map.modle.OptionMarker;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VOmitTask;
import com.bririrex.app.ui.usermsg.msgdetail.detailnotice.DeviceFenceDriveOutMsgDetail;
import com.bririrex.app.ui.widget.VMapView;

import java.util.List;

public class FenceDetailActivity extends AbsActionbarActivity{
	private static final String TAG = "FenceDetailActivity";
	/**
	 * Read once in onCreate from the "extra_UserMsg" serializable extra.
	 */
	private UserMsg userMsg;
	private DeviceFenceDriveOutMsgDetail baseMsgDetail;
	private TextView tvAddressDetail;
	private TextView tvAddressRange;

	private AbsMapAdapter mapAdapter;
	/**
	 * Ensures the circle and markers are added only on the first initParams call, so repeat calls
	 * do not stack overlays.
	 */
	private boolean isFirst = true;

	@Override
	protected boolean isAutoRestoreAPDeviceWifi() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.fence_title_notify_detail);
		setContentView(R.layout.activity_fence_detail);
		userMsg = (UserMsg) getIntent().getExtras().getSerializable("extra_UserMsg");
		initView();
		initParams(userMsg);
	}

	private void initParams(UserMsg userMsg) {
		// If the detail JSON cannot be parsed the activity closes without drawing anything.
		baseMsgDetail = JsonUtils.toObject(DeviceFenceDriveOutMsgDetail.class, userMsg.getDetail());
		if(null == baseMsgDetail){
			VLog.i(TAG, "initParams error "+userMsg);
			finish();
			return;
		}
		VLatLng latLng = new VLatLng(baseMsgDetail.latitude, baseMsgDetail.longitude, 0);
		if(isFirst){
			OptionCircle circle = new OptionCircle();
			circle.color(getResources().getColor(R.color.orange_f59da1_alpha30));
			circle.radius(baseMsgDetail.radius);
			circle.center(latLng);
			mapAdapter.addOption(circle);

			OptionMarker optionMarker = new OptionMarker();
			optionMarker.iconDrawable(R.drawable.map_icon_fence_anchor);
			optionMarker.position(latLng);
			mapAdapter.addOption(optionMarker);

			OptionMarker anchorMarker = new OptionMarker();
			// Marker icon uses alarmType 2 or -2 for the entering image; every other value gets the
			// leaving image.
			if(Math.abs(baseMsgDetail.alarmType) == 2){
				anchorMarker.iconDrawable(R.drawable.fence_icon_in_maker);
			} else {
				anchorMarker.iconDrawable(R.drawable.fence_icon_out_maker);
			}
			anchorMarker.position(latLng);
			anchorMarker.anchor(0.5f, 1);
			mapAdapter.addOption(anchorMarker);
		}
		isFirst = false;

		TextView tvLableType = (TextView) findViewById(R.id.tv_lable_type);
		TextView tvValueType = (TextView) findViewById(R.id.tv_value_type);
		TextView tvValueDevice = (TextView) findViewById(R.id.tv_value_device);
		TextView tvLableAddress = (TextView) findViewById(R.id.tv_lable_address);
		TextView tvLableTime = (TextView) findViewById(R.id.tv_lable_time);
		TextView tvValueTime = (TextView) findViewById(R.id.tv_value_time);

		// Uses the absolute value, so both 2 and -2 select the entering labels.
		if(Math.abs(baseMsgDetail.alarmType) ==2){
			tvLableType.setText(R.string.fence_lable_car_in);
			tvLableAddress.setText(R.string.fence_lable_address_in);
			tvLableTime.setText(R.string.fence_lable_time_in);
		} else {
			tvLableType.setText(R.string.fence_lable_car_out);
			tvLableAddress.setText(R.string.fence_lable_address_out);
			tvLableTime.setText(R.string.fence_lable_time_out);
		}
		tvValueType.setText(baseMsgDetail.fenceName);
		tvValueTime.setText(TimeUtils.formatFull(baseMsgDetail.fenceTime, true));
		
		// Device name falls back from the message's own name to the locally known device with that
		// UUID, then to a fixed literal.
		if(!TextUtils.isEmpty(baseMsgDetail.deviceName)){
			tvValueDevice.setText(baseMsgDetail.deviceName);
		} else {
			Device dev = AppLib.getInstance().devMgr.getDevByUuid(baseMsgDetail.deviceUuid);
			if(dev == null) {
				tvValueDevice.setText("DDpai");
			}else {
				tvValueDevice.setText(dev.getName());
			}
		}

		omitTask.start(latLng);

		LatLng oriLatLng = latLng.getBaidu();
		LatLng myLatlng = latLng.getBaidu();

		double minLong, maxLong, minLat, maxLat;
		// Both points come from the same coordinate, so these equal the fence center itself.
		minLat = 2 * oriLatLng.latitude - myLatlng.latitude;
		minLong = 2 * oriLatLng.longitude - myLatlng.longitude;
		
		// Offset is the radius divided by 111111.0; a radius of 500 gives about 0.0045, and the
		// box spans center ± offset on both axes.
		double offset = baseMsgDetail.radius / 111111.0;
		maxLat = oriLatLng.latitude + offset;
		maxLong = oriLatLng.longitude + offset;

		float defalutLevel = 16;
		VLatLngBounds vLatLngBounds = new VLatLngBounds();
		vLatLngBounds.putLagLng(new VLatLng(oriLatLng));
		vLatLngBounds.putLagLng(new VLatLng(myLatlng));
		vLatLngBounds.putLagLng(new VLatLng(minLat, minLong, 1));
		vLatLngBounds.putLagLng(new VLatLng(maxLat, maxLong, 1));
		vLatLngBounds.putLagLng(new VLatLng(oriLatLng.latitude - offset , oriLatLng.longitude - offset , 1));
		// The move waits 250 ms, then animates to the fence center over 250 ms.
		runOnUiDelayed(new Runnable() {
			@Override
			public void run() {
				float level = VLatLngBounds.zoomLevel(mapAdapter.getMapView().getWidth(), mapAdapter.getMapView().getHeight(), vLatLngBounds);
				// Caps the fitted level at 16: a computed 14.2 is kept, a computed 18 becomes 16.
				float zoomL = 16>level?level:defalutLevel;
				mapAdapter.animateMapStatus(latLng, zoomL, 250);
			}
		},250);
	}

	private void initView() {
		mapAdapter = ((VMapView)findViewById(R.id.vmapview)).getAdapter();
		// Controls and rotate and overlook gestures are turned off inside the map's init callback.
		mapAdapter.initData(() -> {
			mapAdapter.showScaleControl(false);
			mapAdapter.showZoomControls(false);
			mapAdapter.setRotateGesturesEnabled(false);
			mapAdapter.setOverlookingGesturesEnabled(false);
		});
		tvAddressDetail = (TextView) findViewById(R.id.tv_address_detail);
		tvAddressRange = (TextView) findViewById(R.id.tv_address_range);
	}
	
	private VOmitTask<VLatLng, VLocationInfo> omitTask = new VOmitTask<VLatLng, VLocationInfo>(1) {
		
		@Override
		protected VLocationInfo doInBackground(VLatLng data) {
			VLocationInfo locationInfo = GpsUtils.transLocation(data);
			return locationInfo;
		}
		
		@Override
		protected void onPostExecute(VLocationInfo result) {
			// The range line starts hidden and is shown again only when a POI name is found.
			tvAddressRange.setVisibility(View.GONE);
			if(result != null){
				List<String> poinames = result.poiname;
				String poi = null;
				if(poinames!=null){
					// The loop keeps overwriting, so the last non-empty name in the list wins.
					for(String poiname : poinames){
						if(!StringUtils.isEmpty(poiname)){
							poi = poiname;
						}
					}
				}
				// Without a POI the address fills the main line; with one, the POI goes on the
				// main line and the address on the range line.
				if(poi==null){//没有poi则使用地址
					tvAddressDetail.setText(result.getAddress());
				} else {
					tvAddressRange.setVisibility(View.VISIBLE);
					tvAddressDetail.setText(poi);
					tvAddressRange.setText(result.getAddress());
				}
			} else {//没有获取结果
				tvAddressDetail.setText(R.string.comm_unknown);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		omitTask.destroy();
		mapAdapter.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onPause() {
		super.onPause();
		mapAdapter.onPause();
	}

	protected void onResume() {
		super.onResume();
		mapAdapter.onResume();
	}

	public void onZoomIn(View view) {
		VMapStatus mapStatus = mapAdapter.getMapStatus();
		float zoom = mapStatus.getZoom();
		// Truncates the current zoom and then subtracts one, so 15.7 becomes 14.
		int zoomL = (int)zoom-1;
		mapAdapter.animateMapStatus(new VMapStatus(mapStatus.getLatlng(), zoomL),300);
	}

	public void onZoomOut(View view) {
		VMapStatus mapStatus = mapAdapter.getMapStatus();
		float zoom = mapStatus.getZoom();
		// Truncates the current zoom and then adds one, so 15.7 becomes 16.
		int zoomL = (int)zoom+1;
		mapAdapter.animateMapStatus(new VMapStatus(mapStatus.getLatlng(), zoomL),300);
	}

}
