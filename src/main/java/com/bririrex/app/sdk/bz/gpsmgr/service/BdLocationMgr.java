/*
 * Wraps a location SDK client so callers can either block for a fresh fix up to a bounded timeout
 * or read the most recent fix at once. init restores the last saved fix, then creates and
 * configures the client on the global handler, then starts one background request once setup is
 * done. Each getLocation call adds a LocStatus to locs and polls it. onReceiveLocation, called by
 * the client, fills waiting statuses, drops finished ones and stops the client once none remain.
 * locs is shared between these threads and guarded by its own monitor.
 */
package com.bririrex.app.sdk.bz.gpsmgr.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 百度定位sdk管理器
 */
public class BdLocationMgr extends BDAbstractLocationListener {
	private static final String TAG = "BdLocationMgr";
	private Context mContext;
	private LocationClient client;
	/**
	 * Latest accepted fix. init sets it from the saved JSON and each valid callback replaces it;
	 * getLastLocation asks the client only while this is null.
	 */
	private VLocationInfo lastLocation;
	private static final int TIME_SPAN = 1000;
	public static final String COOR_BD09 = "bd09";
	public static final String COOR_BD09LL = "bd09ll";
	public static final String COOR_GCJ02 = "gcj02";

	/**
	 * 错误位置
	 */
	private final BDLocation errorLoc = new BDLocation();

	private volatile boolean isInited = false;
	/**
	 * 当前在用的位置状态，有可能存在多次同时请求位置的情况
	 */
	private ArrayList<LocStatus> locs = new ArrayList<BdLocationMgr.LocStatus>();
	/**
	 * Scratch set that onReceiveLocation refills on each call with statuses to drop after the
	 * loop, since removing inside the for-each would throw ConcurrentModificationException.
	 */
	private HashSet<LocStatus> oldLocs = new HashSet<BdLocationMgr.LocStatus>();

	/**
	 * One waiting request: the callback fills location, and the polling loop in getLocation
	 * advances elapsedMs.
	 */
	private static class LocStatus {
		VLocationInfo location;
		int timeoutMs;
		int elapsedMs;

		public LocStatus(int timeoutS) {
			// The timeout is capped at 20 s before converting to ms, e.g. 30 gives 20000 and 5
			// gives 5000; getLocation never builds one for values of zero or less.
			this.timeoutMs = (timeoutS > 20 ? 20 : timeoutS) * 1000;// 限制在20秒以内
		}

		boolean isFinished() {
			// Done once a fix has arrived or polling has reached the timeout.
			return elapsedMs >= timeoutMs || location != null;
		}
	};

	public BdLocationMgr(Context context) {
		mContext = context;
	}

	/**
	 * Rejects null, any fix where either coordinate equals the sentinel's, and any type other than
	 * GPS or network.
	 */
	private boolean isBDLocationOk(BDLocation bdLocation) {
		if (bdLocation == null)
			return false;
		// 错误的定位数据
		if (errorLoc.getLatitude() == bdLocation.getLatitude()
				|| errorLoc.getLongitude() == bdLocation.getLongitude())
			return false;

		int locType = bdLocation.getLocType();
		// GPS定位结果，GPS定位成功
		// 网络定位结果，网络定位成功
		if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation) {
			return true;
		}
		return false;
	}

	public VLocationInfo getLastLocation() {
		// The stored fix wins; the client's last known location is used only when nothing is
		// stored and the client exists.
		if (client != null && lastLocation == null) {
			BDLocation bdLocation = client.getLastKnownLocation();
			if (bdLocation == null)
				return null;
			// 错误的定位数据
			BDLocation errorLoc = new BDLocation();
			if (bdLocation.getLatitude() == errorLoc.getLatitude()
					&& bdLocation.getLongitude() == errorLoc.getLongitude()) {
				return null;
			}
			VLocationInfo loc = new VLocationInfo(bdLocation);
			// 判断是否是国内经纬度判断来设置定位类型
			if (!loc.getLatLng().outOfChina()) {
				loc.gpsType = 2;
			}
			VLog.i(TAG, "getLastLocation() = " + loc);
			return loc;
		}

		return lastLocation;
	}

	/**
	 * 
	 * getLocation:(在指定的时间内请求获取位置). <br/>
	 * 
	 * @param second
	 * @return
	 */
	public VLocationInfo getLocation(int second) {
		// 只需要最近的位置
		if (second <= 0) {
			VLog.i(TAG, "getLocation getLastLocation() = " + getLastLocation());
			return getLastLocation();
		}

		LocStatus status = new LocStatus(second);
		// 加入到等待列表中
		synchronized (locs) {
			locs.add(status);
			// 启动定位，并设置监听，回调onReceiveLocation
			if (client != null && !client.isStarted()) {
				client.start();
			}
		}
		// 检测定位状态
		while (!status.isFinished()) {
			TimeUtils.sleep(100L);
			status.elapsedMs += 100;
		}
		synchronized (locs) {
			// The callback usually removes finished statuses already. This covers timeouts found
			// by this loop, and removing an absent status changes nothing.
			locs.remove(status);
		}
		VLog.i(TAG, "getLocation second = " + second + ", status.location = " + status.location);
		if (status.location != null) {
			// Only a non-null result is cached.
			VCacheUtil.putLocationCache(status.location);
		}
		return status.location;
	}

	/**
	 * 
	 * init:(初始化). <br/>
	 */
	public void init() {
		// 取一遍最后的缓存的位置
		try {
			// Restoring the saved JSON lets getLastLocation answer before any new fix arrives.
			// Parse errors are swallowed and leave lastLocation null.
			String str = (String) VParams.getParam("app_last_location_tagstring", "");
			if (!StringUtils.isEmpty(str)) {
				lastLocation = JsonUtils.getObjectMapper().readValue(str, VLocationInfo.class);
			}
		} catch (Exception e) {
		}

		// The client is built on the global handler. isInited becomes true only after the options
		// are applied and stays false if construction throws.
		AppLib.getInstance().globalHandler
				.post(() -> {
					try {
						client = new LocationClient(mContext.getApplicationContext());
						client.registerLocationListener(BdLocationMgr.this);

						BdLocationMgr.this.initLocation();
						isInited = true;
					} catch (Exception e) {
						VLog.e(TAG, e);
					}
				});
		// Polls isInited every 2 s, then makes one 10-second request so a fix is fetched and saved
		// early.
		new VRunnable("text_location") {
			@Override
			public void vrun() {
				// 等待定位初始化完成
				TimeUtils.sleep(2000);
				while (!BdLocationMgr.this.isInited) {
					TimeUtils.sleep(2000);
				}
				// 触发一次定位
				BdLocationMgr.this.getLocation(10);
			}
		}.start();
	}

	/**
	 * 
	 * initLocation:默认是获取GPS经纬度，并获取地址信息 <br/>
	 * 
	 */
	public void initLocation() {
		LocationClientOption option = new LocationClientOption();
		// 可选，设置定位模式，默认高精度
		// LocationMode.Hight_Accuracy：高精度；
		// LocationMode. Battery_Saving：低功耗；
		// LocationMode. Device_Sensors：仅使用设备；
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// The client reports every TIME_SPAN (1000 ms) while running; onReceiveLocation stops it
		// when no request is waiting.
		option.setScanSpan(TIME_SPAN);
		// 可选，是否需要设备方向结果
		option.setNeedDeviceDirect(true);
		option.setTimeOut(2000);
		// 可选，设置定位坐标系
		option.setCoorType(COOR_GCJ02);
		if (GlobalConfig.IS_ABROAD_PHONE) {
			option.setIsNeedAddress(false);
		} else {
			// 可选，设置是否需要地址信息，默认不需要
			option.setIsNeedAddress(true);
		}
		// If the client is not yet created, the options are dropped, so init calls this only after
		// creating it.
		if (client != null) {
			client.setLocOption(option);
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Holding locs keeps this callback in step with getLocation's add and remove.
		synchronized (locs) {
			oldLocs.clear();
			for (LocStatus s : locs) {
				// One valid fix satisfies every waiting status in this pass, and all of them share
				// the same VLocationInfo instance.
				if (s.location == null && isBDLocationOk(location)) {
					lastLocation = new VLocationInfo(location);
					s.location = lastLocation;
					lastLocation.gpsType = 2;
				}
				if (s.isFinished()) {
					// A status that timed out without its own fix gets the previous lastLocation,
					// which may be a restored or older fix, or null.
					if (s.location == null) {
						s.location = lastLocation;
					}
					oldLocs.add(s);
				}
			}
			// 移除超时的请求
			locs.removeAll(oldLocs);
			// 停止GPS定位
			if (locs.isEmpty() && client != null) {
				if (lastLocation != null) {
					try {
						VParams.putParam("app_last_location_tagstring", JsonUtils.getObjectMapper()
								.writeValueAsString(lastLocation));
					} catch (Exception e) {
						VLog.e(TAG, "onReceiveLocation:" + e);
					}
				}

				client.stop();
			}
		}
	}

}
