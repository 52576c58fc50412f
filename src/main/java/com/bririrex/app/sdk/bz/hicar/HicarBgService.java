/*
 * Background service that keeps a TCP link to the device over its Wi-Fi for ADAS data, and drives
 * repeated Wi-Fi scans and auto-connect attempts. A 3 s timer adds elapsed time to static
 * counters. With no associated network it rescans every 20 s; with one that is associated but not
 * connected it retries connecting every 20 s, each up to 30 times. Once connected, the timer or
 * the connected callback starts the static quickTransport, whose data goes to HicarAdasMgr. Unbind
 * or destroy stops both transport and timer. All of this state is static, so the static setEnable
 * and every service instance share it.
 */
package com.bririrex.app.sdk.bz.hicar;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bririrex.app.sdk.bz.hicar.model.HicarWifiInfo;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.impl.tcp.TcpTransport;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VTimer;

import java.util.TimerTask;

public class HicarBgService extends Service implements IHicarStateListener {
	private static final String TAG = HicarBgService.class.getSimpleName();
	/**
	 * With TIMER_PERIOD 3000, a 20000 ms threshold is reached on the seventh tick, at 21000 ms.
	 */
	public static final int AUTO_CONNECTTIMEOUT = 20000;
	public static final int SCAN_WIFILISTTIMEOUT = 20000;
	private static final int TIMER_PERIOD = 3000;

	private static int scanWifiListTimeOut = 0;
	private static int autoConnectTimeOut = 0;
	private static int scanWifiListTimes = 0;
	public static int autoConnectTimes = 0;
	private static int SCAN_WIFI_TIMES = 30;
	public static int CONNECT_TIMES = 30;
	private static VTimer vTimer;
	private static TcpTransport quickTransport;

	private ServiceConnection conn;

	@Override
	public IBinder onBind(Intent intent) {
		VLog.v(TAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		VLog.v(TAG, "HicarBgService onCreate");
		if(conn == null){
			conn = new KeepLiveConnection();
		}
		scanWifiListTimeOut = 0;
		autoConnectTimeOut = 0;
		// With auto-connect on, the first scan is made here as attempt 1, so the timer allows up
		// to 29 more.
		if (HicarServiceMgr.getInstance().hicarConfig.isAutoConnect) {
			scanWifiListTimes = 1;
			autoConnectTimes = 1;
			HicarServiceMgr.getInstance().scanWifiList(SCAN_WIFILISTTIMEOUT, scanWifiListTimes);
		}
		startTimer();
		HicarWifiMgr.getInstance().unRegisterDeviceStateListener();
		HicarWifiMgr.getInstance().registerDeviceStateListener(this);

		setQuickTransportEnable(true);
	}

	/**
	 * Runs every TIMER_PERIOD on the timer thread. It does nothing unless auto-connect is on and
	 * the scanned list is not empty.
	 */
	static class mTimerTask extends TimerTask {

		mTimerTask(String tag) {
			VLog.v(HicarBgService.getTag(), tag);
		}

		@Override
		public void run() {
			if (HicarServiceMgr.getInstance().hicarConfig.isAutoConnect && !HicarWifiMgr.getInstance().getDataHicarWifiList().isEmpty()) {
				HicarWifiInfo currentWifi = HicarServiceMgr.getInstance().curHicarWifiInfo;
				//如果没有关联WIFI，并且搜索次数没有达到最大值，累计搜索超时时间
				if (currentWifi == null && scanWifiListTimes < SCAN_WIFI_TIMES) {
					// Time stops adding up once the scan limit is reached.
					scanWifiListTimeOut += TIMER_PERIOD;
					VLog.v(HicarBgService.getTag(), "scanWifiListTimeOut:" + scanWifiListTimeOut);
				}

				//达到自主连接最大时间，重新搜索
				if(currentWifi == null && scanWifiListTimeOut >= AUTO_CONNECTTIMEOUT && scanWifiListTimes < SCAN_WIFI_TIMES){
					scanWifiListTimes += 1;
					//累计超时时间重置
					scanWifiListTimeOut = 0;
					HicarServiceMgr.getInstance().scanWifiList(SCAN_WIFILISTTIMEOUT, scanWifiListTimes);
				}

				//没有关联WIFI，最大搜索次数已用完
				if (currentWifi == null && scanWifiListTimes >= SCAN_WIFI_TIMES) {
					return;
				}

				// While associated but not connected, each 20 s of ticks triggers another connect,
				// up to CONNECT_TIMES. The return skips the transport check on this tick.
				if(currentWifi != null && !currentWifi.isConnected && autoConnectTimes < CONNECT_TIMES){
					autoConnectTimeOut += TIMER_PERIOD;
					if(autoConnectTimeOut >= AUTO_CONNECTTIMEOUT){
						autoConnectTimes += 1;
						autoConnectTimeOut = 0;
						HicarServiceMgr.getInstance().autoConnectHicarWifi();
					}
					return;
				}
				if(currentWifi == null ||!currentWifi.isConnected){
					return;
				}
				// Restarts the transport if it dropped while Wi-Fi stays connected.
				if(quickTransport == null || !quickTransport.isRunning()) {
					setQuickTransportEnable(true);
				}
			}
		}
	}

	/**
	 * Creates the transport once; later calls reuse it.
	 */
	private static void initDeviceQuickTransport() {
		if (quickTransport != null) {
			return;
		}
		quickTransport = new TcpTransport();
		quickTransport.setDataHandler(HicarAdasMgr.getInstance());
		quickTransport.enblaeUio(false);
	}

	public static void setEnable(boolean enable) {
		VLog.v(TAG, "setEnable:" + enable);
		setQuickTransportEnable(enable);
	}

	public static void setQuickTransportEnable(final boolean enable) {
		// Disabling before any transport exists does nothing.
		if (quickTransport == null && !enable) {
			return;
		}
		//设置Adas状态时,在子线程中执行
		if (enable && SystemUtils.isInMainThread()) {
			new VRunnable("setQuickTransportEnable_hicar") {
				@Override
				public void vrun() {
					setQuickTransportEnable(enable);
				}
			}.start();
			return;
		}
		synchronized (HicarBgService.class) {
		try {
			if (enable) {
				// Without an associated Wi-Fi there is nothing to connect to.
				if (HicarServiceMgr.getInstance().curHicarWifiInfo == null) {
					return;
				}
				initDeviceQuickTransport();
				// A running transport is stopped and re-initialized, so each enable opens a fresh
				// link to the default device address and control port.
				if (quickTransport.isRunning()) {
					quickTransport.stop(true);
				}
				ConnInfo cinfo = new ConnInfo();
				cinfo.ipAddr = NetworkContast.VYOU_DFT_IPADDR;
				cinfo.port = NetworkContast.ctrlPort;
				quickTransport.init(cinfo);
				quickTransport.start();
				VLog.v(TAG, "setQuickTransportEnable start");
			} else {
				if (quickTransport.isRunning()) {
					quickTransport.stop(true);
				}
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		}
	}

	private void startTimer() {
		vTimer = new VTimer("startTimer");
		// First run after 1 s, then every 3 s.
		vTimer.schedule(new mTimerTask("startTimer"), 1 * 1000, TIMER_PERIOD);
	}

	public static void stopTimer() {
		if (vTimer != null) {
			vTimer.cancel();
			vTimer = null;
		}
	}

	@Override
	public void connected(HicarWifiInfo info) {
		VLog.v(TAG, "connected");
		setQuickTransportEnable(true);
	}

	@Override
	public void disconnected(HicarWifiInfo info) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		VLog.v(TAG, "onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		VLog.v(TAG, "onUnbind");
		setQuickTransportEnable(false);
		stopTimer();
        return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		VLog.v(TAG, "onDestroy");
		super.onDestroy();
		setQuickTransportEnable(false);
		stopTimer();
	}

	static String getTag() {
		return TAG;
	}

	class KeepLiveConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			VLog.i(HicarBgService.getTag(), "KeepLiveConnection live service connect success");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			VLog.i(HicarBgService.getTag(), "KeepLiveConnection live service was killed");
		}

	}
}
