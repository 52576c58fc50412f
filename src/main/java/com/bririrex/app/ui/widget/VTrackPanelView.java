/*
 * Shows a trip dashboard: average and peak speed, mileage, elevation, a speed dial with elapsed
 * time, a compass, a g-sensor dial and a GPS state icon. Data comes in through refreshGpsRmcInfo,
 * refreshGpsTrack, setGpsTrack and setDevice, and all of these end in refreshData. When
 * refreshData is called off the main thread, it posts itself to the UI thread through uiHandler.
 * The latest fix and track are kept in fields, so every refresh redraws from both. In preview
 * mode, sensor and time updates come from the track manager through msgArrival, and destroy must
 * be called to drop that registration.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.widget.ddsport.view2.DDSportGsensorView;
import com.bririrex.app.ui.widget.dial.CompassDialView;
import com.bririrex.app.ui.widget.dial.DriveSpeedDialView;

/**
 * 轨迹面板
 */
public class VTrackPanelView extends RelativeLayout implements IMsgObserver {

	private static final String TAG = "VTrackPanelView";
	/** 平均速度 */
	private TextView tvAverageSpeedValue;
	/** 海拔 */
	private TextView elevationValue;
	/** 最高速度 */
	private TextView tvMaxSpeedValue;
	/** 里程 */
	private TextView tvMileageValue;
	/**指南针*/
	private CompassDialView compassdialView;
	/***数字时间仪表盘*/
	private DriveSpeedDialView driveSpeeddialView;
	/***重力感应返回盘*/
	private DDSportGsensorView sportGsensorView;
	/**
	 * gps状态
	 */
	private ImageView ivGpsStatus;
	/**
	 * Latest position fix. It is stored here so a later track refresh can redraw elevation, speed,
	 * compass and sensor values without a new fix.
	 */
	private GpsRmcInfo gpsRmcInfo;
	/**
	 * Current track. It is read both by the stats labels and by updateTime, which uses it to
	 * choose how elapsed time is worked out.
	 */
	private GpsTrack gpsTrack;
	/**
	 * Stays null until setDevice runs, and while it is null isPreview reports preview mode.
	 */
	private PanelCallback callback;
	/**
	 * Copied from the device in setDevice. While it is zero, the preview fallback for elapsed time
	 * in updateTime is skipped.
	 */
	private long devBootTime;
	private Context context;

	/**
	 * Every off-thread update is re-posted through this handler so views are only touched on the
	 * UI thread.
	 */
	public WeakHandler<VTrackPanelView> uiHandler = new WeakHandler<VTrackPanelView>(this) {
	};

	public void destroy() {
		// Stops queued UI runnables first, then removes the observer registration added in init.
		uiHandler.destroy();
		AppLib.getInstance().trackMgr.unRegister(this);
	}

	public VTrackPanelView(Context context) {
		super(context);
		init(context);
	}

	public VTrackPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Runs from both constructors, so each panel registers with the track manager as soon as it is
	 * built.
	 */
	private void init(Context context) {
		this.context = context;
		inflate(context, R.layout.fragment_player_sport_detail_layout, this);
		// Centres the inflated content inside this RelativeLayout.
		RelativeLayout contentView = (RelativeLayout) findViewById(R.id.root_content_view);
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.addRule(CENTER_IN_PARENT);
		contentView.setLayoutParams(lp);
		initView();
		// Subscribes this view to message 721156, which msgArrival handles.
		AppLib.getInstance().trackMgr.register(721156, this);
	}

	private void initView() {
		ivGpsStatus = (ImageView)findViewById(R.id.iv_gps_status);
		tvAverageSpeedValue = (TextView) findViewById(R.id.tv_average_speed_value);
		sportGsensorView = (DDSportGsensorView) findViewById(R.id.sensorDial_view);
		elevationValue = (TextView) findViewById(R.id.elevation_value);

		driveSpeeddialView = (DriveSpeedDialView) findViewById(R.id.driveSpeeddial_view);
		tvMaxSpeedValue = (TextView) findViewById(R.id.tv_max_speed_value);
		compassdialView = (CompassDialView) findViewById(R.id.compassdial_view);
		tvMileageValue = (TextView) findViewById(R.id.tv_mileage_value);

		// Unit labels are filled once here from LengthUtils; the numbers are converted on each
		// update.
		TextView tv = (TextView) findViewById(R.id.tv_average_speed_value_unit);
		tv.setText(LengthUtils.getKmhOrMilehUnit());
		tv = (TextView) findViewById(R.id.elevation_value_unit);
		tv.setText(LengthUtils.getMeterOrFootUnit());
		tv = (TextView) findViewById(R.id.tv_max_speed_valu_unit);
		tv.setText(LengthUtils.getKmhOrMilehUnit());
		tv = (TextView) findViewById(R.id.tv_mileage_value_unit);
		tv.setText(LengthUtils.getKmOrMileUnit());
		
		findViewById(R.id.iv_close_detail).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClickCloseBtn(v);

			}
		});
	}

	/**
	 * Before any callback is set, the panel counts as preview.
	 */
	private boolean isPreview() {
		return callback == null || callback.isPreview();
	}

	private boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * Synchronized entry point for all redraws. The track is stored before the thread check, so
	 * the posted runnable re-reads the field and draws the newest track, not the one passed in.
	 * Nothing happens until the views are bound.
	 */
	private synchronized void refreshData(final GpsTrack track) {
		this.gpsTrack = track;
		if (tvAverageSpeedValue == null) {
			return;
		}
		if (!SystemUtils.isInMainThread()) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					refreshData(gpsTrack);
				}
			});
			return;
		}
		// Fixed order: stats, then fix data, then sensor, then time. The sensor is drawn here only
		// outside preview, because in preview msgArrival supplies sensor data. Time uses the wall
		// clock in preview and the fix time otherwise.
		updateStati();
		updateRmc(gpsRmcInfo);
		if(gpsRmcInfo != null && !isPreview()){
			updateSensor(gpsRmcInfo.sensorDatas);
		}
		if(isPreview()){
			updateTime(System.currentTimeMillis());
		}else if(gpsRmcInfo != null){
			updateTime(gpsRmcInfo.time);
		}
	}

	/**
	 * All three labels are written only when a track exists; with a null track they keep their old
	 * text.
	 */
	private void updateStati() {
		if (elevationValue == null) {
			return;
		}
		if (gpsTrack != null) {
			// Speeds are already km/h; mileage is in metres and is divided by 1000 to km. Each is
			// converted to the display unit, then one decimal is shown.
			tvAverageSpeedValue.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(gpsTrack.avgSpeed)));
		}
		if (gpsTrack != null) {
			tvMaxSpeedValue.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(gpsTrack.peakSpeed)));
		}
		if (gpsTrack != null) {
			// Example: totalMileage 12345 becomes 12.345 before unit conversion, which shows as
			// "12.3" in km.
			tvMileageValue.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(gpsTrack.totalMileage/1000.0)));
		}
	}

	/**
	 * Invalid or missing sensor samples are dropped. Valid ones are re-posted to the UI thread
	 * when needed, then x and y move the g-sensor dial.
	 */
	private void updateSensor(final SensorDatas sensorDatas) {
		if (sensorDatas == null || !sensorDatas.isValid || sportGsensorView == null) {
			return;
		}
		if (!SystemUtils.isInMainThread()) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					updateSensor(sensorDatas);
				}
			});
			return;
		}
		sportGsensorView.setProgress(sensorDatas.x, sensorDatas.y);
	}

	/**
	 * The dial shows an elapsed time, and the time argument is only used in the last fallback. A
	 * live track shows now minus start, a finished track shows its stored duration, and with no
	 * track in preview mode it shows time minus devBootTime, for example 61000 − 1000 = 60000.
	 */
	public void updateTime(final long time) {
		if (driveSpeeddialView == null) {
			return;
		}

		if (!SystemUtils.isInMainThread()) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					updateTime(time);
				}
			});
			return;
		}

		if (gpsTrack != null) {
			long start = gpsTrack.start;
			long duration = gpsTrack.duration;
			// 如果是在录像就以当前的系统时间显示结束时间.
			if (gpsTrack.isLive()) {
				driveSpeeddialView.setCurrentTime(System.currentTimeMillis() - start);
			}else{
				driveSpeeddialView.setCurrentTime(duration);
			}
		} else if(isPreview() && devBootTime != 0){
			driveSpeeddialView.setCurrentTime(time - devBootTime);
		}
	}

	/**
	 * Each part of the fix updates only when its own validity flag allows it, so a partial fix
	 * leaves the other dials as they were.
	 */
	private void updateRmc(final GpsRmcInfo gpsRmcInfo) {
		if (gpsRmcInfo == null || elevationValue == null) {
			return;
		}
		if (!SystemUtils.isInMainThread()) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					updateRmc(gpsRmcInfo);
				}
			});
			return;
		}
		double elevation = gpsRmcInfo.elevation;
		// 海拔
		if (elevation != 10000) {
			elevationValue.setText(StringUtils.getOnePointNum(LengthUtils.getMeterOrFoot(elevation)));
		}
		// 速度
		if (gpsRmcInfo.isValidSpeed) {
			driveSpeeddialView.setSpeed(gpsRmcInfo.floorSpeed);

			// The peak-speed label is refreshed together with live speed, so it follows the
			// track's current peak.
			if (gpsTrack != null && null != tvMaxSpeedValue) {
				tvMaxSpeedValue.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(gpsTrack.peakSpeed)));
			}
		}
		// 方向
		if (gpsRmcInfo.isValidDirec) {
			compassdialView.setRotate(gpsRmcInfo.floorDirec);
		}
	}

	/**
	 * Stores the fix, then redraws using the track already held.
	 */
	public void refreshGpsRmcInfo(GpsRmcInfo gpsRmcInfo) {
		this.gpsRmcInfo = gpsRmcInfo;
		refreshData(gpsTrack);
	}

	/**
	 * The given track replaces the stored one inside refreshData.
	 */
	public void refreshGpsTrack(GpsTrack gpsTrack) {
		refreshData(gpsTrack);
	}

	/**
	 * A null device is ignored completely, and the previous callback and boot time stay in place.
	 * The close button and the GPS icon share one visibility flag.
	 */
	public void setDevice(final Device dev, PanelCallback callback, boolean isShowCloseBtn, boolean isUndoMode) {
		if(dev == null){
			return;
		}
		this.callback = callback;
		// 获取开机时间
		devBootTime = dev.params.devBootTime;

		findViewById(R.id.iv_close_detail).setVisibility(isShowCloseBtn ? View.VISIBLE : View.GONE);
		ivGpsStatus.setVisibility(isShowCloseBtn ? View.VISIBLE:View.GONE);

        refreshData(gpsTrack);
	}

	/** 设置轨迹时，是否自动刷新 */
	public void setGpsTrack(GpsTrack gpsTrack, boolean refresh) {
		this.gpsTrack = gpsTrack;
		if (refresh) {
			refreshData(gpsTrack);
		}
	}

	/**
	 * A null state, state 0 or state 3 hides the icon. State 1 shows the disabled image, and every
	 * other state shows the normal one.
	 */
	public void updateGpsInfo(GpsStateInfo gpsStateInfo) {
		if (gpsStateInfo != null && (gpsStateInfo.state != 0 && gpsStateInfo.state != 3)) {
			if (gpsStateInfo.state == 1) {
				ivGpsStatus.setVisibility(View.VISIBLE);
				ivGpsStatus.setImageResource(R.drawable.gps_status_disable);
			} else {
				ivGpsStatus.setVisibility(View.VISIBLE);
				ivGpsStatus.setImageResource(R.drawable.gps_status_nor);
			}
		} else {
			ivGpsStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Only acts in preview while the panel is visible. The payload is cast to SensorDatas, and the
	 * sensor and wall-clock time are drawn together on the UI thread. It always returns false.
	 */
	@Override
	public boolean msgArrival(int msg, Object obj) {
		switch (msg) {
		case 721156:
			if (isPreview() && isVisible()) {
				final SensorDatas sensorDatas = (SensorDatas) obj;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						updateSensor(sensorDatas);
						updateTime(System.currentTimeMillis());
					}
				});
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * The host decides preview mode. The close handler does nothing unless it is overridden.
	 */
	public static abstract class PanelCallback {
		public abstract boolean isPreview();

		public void onClickCloseBtn(View v) {
        }
	}
}
