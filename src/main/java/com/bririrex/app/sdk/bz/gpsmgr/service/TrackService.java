/*
 * Keeps the connected device's list of GPS tracks, built from file names the device reports, and
 * relays live sensor, GPS and point data as notifications. On connect, updateData runs in the
 * background. It points trackDevFolder at a per-device cache folder and rescans local tracks
 * through TrackDownMgr. For non-LiteOS devices it also sends state, split-time and file-list
 * queries. The resulting name lists arrive through updateTrackList, updateTrackFiles,
 * updateMeasureTrackList and updateTrackGsensorList, which match names with regexes, merge files
 * into GpsTrack entries, sync the database and start downloads. onRealTrackData stores the newest
 * values and resumes a step runnable that pushes them out. The shared tracks list is guarded by
 * locking on itself, and packing of finished tracks is serialized by packLock and isPacking.
 */
package com.bririrex.app.sdk.bz.gpsmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.gpsmgr.handler.TrackMsgHandlerHelper;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsLiveCacheTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.bz.gpsmgr.model.TimeSpanInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.TrackFile;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocTrackDao;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VStepRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 *
 * 轨迹服务
 */
public class TrackService extends AbsService implements IDeviceStateListener {
    public static final String TAG = "TrackService";
	public static final int MAX_TRACK_CONUT = 30;
	/**内存轨迹点读取方案：读取n个文件的轨迹点*/
	public static final int FILE_NUM_READ_MEMORY = 1;

	/**
	 * Cycles through 0 to 7 in testPointData to pick which canned payload is sent.
	 */
	int mockIndex;
    /**
     * Created lazily on the first testPointData call that has a payload.
     */
    TrackMsgHandlerHelper msgHandlerHelper;

	/**轨迹文件分割时间*/
	public static int TRACE_SPLIT_TIME = 15 * 60;

	/**直播轨迹缓存大小*/
	public static int LIVE_CACHE_COUNT = 3;

	/**
	 * Null until updateData sets it, so trackGsensor is first built with a null folder and is
	 * replaced in updateData.
	 */
	private String trackDevFolder;
	/**正在生成轨迹zip包，防止zip过程中同步踪迹信息*/
	private Object packLock;
	/**
	 * Set before the background packing runnable starts and cleared in its afterRun; a call made
	 * while it is set returns without packing.
	 */
	private boolean isPacking;
	/**
	 * Millisecond window of the track file currently indexed in backMap; findPointByTime serves
	 * lookups from backMap only for times inside it.
	 */
	private long backStart, backEnd;
	/**
	 * Point time to point, for the one track file read by the last findPointByTime load.
	 */
	private HashMap<Long, GpsRmcInfo> backMap;
	/**
	 * True while a background read rebuilds backMap; findPointByTime returns null for every call
	 * meanwhile.
	 */
	private boolean isReading = false;
	public TrackDownMgr trackDownMgr;
	/**底层设备持续返回信息缓存处理*/
	private GpsRmcInfo realGpsData, lastGpsData;
	private SensorDatas realSensorData, lastSensorData;
	private TrackPointData realPoint;
	/**
	 * Points not yet notified: onRealTrackData appends and notifyPointData drains, both locking
	 * the list instance they read, so replacing the field on disconnect leaves any in-flight drain
	 * on the old list.
	 */
	private LinkedList<TrackPointData> realPointDatas;
	/**
	 * Built once in doCurNotify and resumed after every accepted change; destroyed on disconnect.
	 */
	private VStepRunnable realDataNotity;
	public GpsStateInfo gpsStateInfo;
	/**
	 * False while updateData rebuilds the tracks and after disconnect, true once updateData
	 * finishes.
	 */
	public boolean isBaseTracksOk = false;
	public final ArrayList<GpsTrack> tracks = new ArrayList<>();
	/**gsensor轨迹*/
	public GpsTrack trackGsensor = new GpsTrack(trackDevFolder);
	/**
	 * Live-mode cache of valid fixes and points; its size drives the batched notification in
	 * notifyGps and its stats fill the live track in findTrackByTime.
	 */
	private GpsLiveCacheTrack liveCacheTrack;

	public TrackService(Context context) {
        super(context);
    }

	/**
	 * Must run before init, which calls init on the trackDownMgr and liveCacheTrack created here;
	 * the split time is read from VParams with the current value as the default.
	 */
	@Override
    public void preInit() {
		/*添加配置文件设置的轨迹时间分割时间*/
		TRACE_SPLIT_TIME = (Integer) VParams.getParam("track_split_time_tagint", TRACE_SPLIT_TIME);

		packLock = new Object();
        gpsStateInfo = new GpsStateInfo();
        backMap = new HashMap<Long, GpsRmcInfo>();
        realPointDatas = new LinkedList<>();
		trackDownMgr = new TrackDownMgr(mContext, this);
		liveCacheTrack = new GpsLiveCacheTrack();
    }

    @Override
    public void initData() {
    }

    /**
     * Registering as a state listener makes connected and disconnected fire for the device
     * manager's devices.
     */
    @Override
    public void init() {
        trackDownMgr.init();
		liveCacheTrack.init();
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
    }

    @Override
    public void destroy() {

    }

	/**
	 * Returns null until the first updateData.
	 */
	public String getRouteFileFolder(){
		return trackDevFolder;
    }

	/**
	 * Starting from 0, successive calls give mockIndex 1, 2, ..., 7, then 8 resets it to 0; only
	 * values 2 to 6 pick a canned JSON payload, the rest do nothing.
	 */
	public void testPointData() {
		String slog = null;
		mockIndex++;
		if(mockIndex > 7) mockIndex = 0;
		if(mockIndex == 2) {
			slog = "{\"sportdata\":\"$ABILITY,U,1487318006079,1487318140710,0,60,629\",\"gpsarr\":[\"$GPRMC,075326.00,A,2231.69054,N,11355.84546,E,2.703,243.38,170217,,,A*65\",\"$GPGGA,075326.00,2231.69054,N,11355.84546,E,1,07,1.91,11.5,M,-2.7,M,,*7E\",\"$GPRMC,075541.00,A,2232.01752,N,11355.57052,E,32.389,27.07,170217,,,A*69\",\"$GPGGA,075541.00,2232.01752,N,11355.57052,E,1,08,1.18,12.1,M,-2.7,M,,*72\"]}";
		} else if(mockIndex == 3) {
			slog = "{\"sportdata\":\"$GPSEVT,N,N_20170217160012_0007_L.jpg,1487318424055\",\"gpsarr\":[\"$GPRMC,080023.00,A,2233.92374,N,11355.74535,E,26.632,0.49,170217,,,A*53\",\"$GPGGA,080023.00,2233.92374,N,11355.74535,E,1,08,1.14,33.1,M,-2.8,M,,*77\"]}";
		} else if(mockIndex == 4) {
			slog = "{\"sportdata\":\"$SENSOR,T,1487319451003\",\"gpsarr\":[\"$GPRMC,081730.00,A,2236.68562,N,11349.06491,E,14.051,143.29,170217,,,A*53\",\"$GPGGA,081730.00,2236.68562,N,11349.06491,E,1,10,0.76,2.0,M,-3.2,M,,*41\"]}";
		} else if(mockIndex == 5) {
			slog = "{\"sportdata\":\"$SENSOR,U,1487319695999\",\"gpsarr\":[\"$GPRMC,082135.00,A,2236.34996,N,11349.62354,E,48.463,158.28,170217,,,A*56\",\"$GPGGA,082135.00,2236.34996,N,11349.62354,E,1,10,0.76,3.0,M,-3.2,M,,*42\"]}";
		} else if(mockIndex == 6) {
			slog = "{\"sportdata\":\"$SENSOR,D,1487320843546\",\"gpsarr\":[\"$GPRMC,084042.00,A,2234.44213,N,11350.42115,E,54.643,134.24,170217,,,D*51\",\"$GPGGA,084042.00,2234.44213,N,11350.42115,E,2,12,0.68,-4.1,M,-3.1,M,,0000*6D\"]}";
		}


		if(slog != null) {
			try {
				if (msgHandlerHelper == null) {
					msgHandlerHelper = new TrackMsgHandlerHelper();
				}
				Device dev = AppLib.getInstance().devMgr.getCurConnectDev();
				JSONObject obj = new JSONObject(slog);

				// The payload goes through the same handler as device messages, with the currently
				// connected device; parse or handling errors are only printed.
				msgHandlerHelper.mailSportPointData(dev, obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The runnable is created once and kept, so later calls only resume it on the thread pool.
	 */
	public void doCurNotify(){
		if(realDataNotity == null){
			realDataNotity = new VStepRunnable("TrackService.updateCurLocation") {
				Device curDevice;
				DeviceService devService;
				{
					devService = AppLib.getInstance().devMgr;
					curDevice = devService.getCurConnectDev();
				}

				@Override
				public void onStep(){
					// The device cached at creation is refetched when it is gone or disconnected;
					// with no device the step does nothing.
					if(curDevice == null || !curDevice.isConnected) {
						curDevice = devService.getCurConnectDev();
					}

					if(curDevice == null) return;

					// Sensor, then GPS, then queued points are pushed out on each step.
					notifySensor();
					notifyGps(devService, curDevice);
					notifyPointData();
				}

			};
			realDataNotity.setExecutor(VThreadPool.getInstance().getThreadPool());
		}

		realDataNotity.resume();
	}

	/**
	 * 通知变化点数据
	 */
	private void notifyPointData() {
		// Reading the field into a local keeps the lock and the drain on the same list even if
		// disconnected swaps the field.
		LinkedList<TrackPointData> datas = realPointDatas;
		synchronized (datas) {
			while (!datas.isEmpty()){
				// Notifies message 721157 once per point in arrival order; the lock is held
				// throughout, so onRealTrackData waits to append.
				notifyMessage(721157, datas.removeFirst());
			}
		}
	}

    /**
     * 通知数据实时变更
     */
    private void notifyGps(final DeviceService devService, final Device curDevice) {
		// Null or invalid fixes are never notified, so lastGpsData only ever holds valid fixes.
		if(realGpsData == null || !realGpsData.isValid) return;

		if(lastGpsData == realGpsData) return;
		lastGpsData = realGpsData;

		// The device's last RMC sentence and current speed are updated before listeners see
		// message 720898.
		curDevice.lastGpsRmc = realGpsData.getRmc();
		curDevice.currentRate = realGpsData.getSpeed();
		notifyMessage(720898, realGpsData);

		// With LIVE_CACHE_COUNT 3, this fires at cache sizes 0, 3, 6 and so on, notifying message
		// 721154 with the whole cache and storing the last RMC for the device bssid; size 0 also
		// matches, e.g. after clearAll.
		if(liveCacheTrack.size() % LIVE_CACHE_COUNT == 0) {
			notifyMessage(721154, liveCacheTrack);

			devService.devDao.updateLastGpsRmsByBssid(curDevice.bssid,
					curDevice.lastGpsRmc);
		}
    }

    /**
     * 通知数据实时变更
     */
    private void notifySensor() {
        // Same rule as notifyGps: skip null or invalid data and notify each new object once.
        if(realSensorData == null || !realSensorData.isValid) return;
        if(lastSensorData == realSensorData) return;

        lastSensorData = realSensorData;
        notifyMessage(721156, realSensorData);
    }
	
    private void queryMeasureSpeedTrackList() {
    	Device curDev = AppLib.getInstance().devMgr.getCurConnectDev();
    	RemoteOptor.synSendCtrlCmd(curDev, AbsApi.MEASURE_SPEED_TRACK_FILES_QUERY, null);
	}

    /**
     * Returns "gps: -1" when the device is null or disconnected, or when reading the state throws;
     * otherwise reports the state held by the app's trackMgr.
     */
    public static String getGpsStatus(Device dev){
		int status = -1;

		if(dev == null || !dev.isConnected){
            return "gps: " + status;
		}

		try{
			status = AppLib.getInstance().trackMgr.gpsStateInfo.state;
		}catch (Exception e){
			//获取失败时返回-1
		}

        return "gps: " + status;
	}

    /**
     * True only when the query reply has faultNo 0.
     */
    public boolean queryGpsState(Device dev){
        return RemoteOptor.synSendCtrlCmd(dev, AbsApi.GPS_STATE_QUERY, null).faultNo == 0;
    }
    
    /**
     * Only stores the value locally and in VParams under the key preInit reads;
     * sendTrackDivideTime pushes it to the device.
     */
    public void setTrackSplitTime(int time) {
        TRACE_SPLIT_TIME = time;
		VParams.putParam("track_split_time_tagint", TRACE_SPLIT_TIME);
    }

    /**
     * Sends the split time in seconds (default 15 * 60 = 900); addTrackFiles scales it by 1000 for
     * milliseconds.
     */
    public boolean sendTrackDivideTime(){
        return RemoteOptor.synSendCtrlCmd(AppLib.getInstance().devMgr.getCurConnectDev(),
				AbsApi.GPS_SET_TrackDivideTime, TRACE_SPLIT_TIME).faultNo == 0;
    }

    public int getTrackSplitTime() {
        return TRACE_SPLIT_TIME;
    }

    /**
     * Sends four list queries in turn to the current device, each with a null argument.
     */
    public void queryTrackTarList() {
        Device curDev = AppLib.getInstance().devMgr.getCurConnectDev();
        RemoteOptor.synSendCtrlCmd(curDev, AbsApi.TRACK_FILES_QUERY, null);
        RemoteOptor.synSendCtrlCmd(curDev, AbsApi.GPS_FILE_TAR_QUERY, null);
        RemoteOptor.synSendCtrlCmd(curDev, AbsApi.GSN_FILE_LIST_REQ, null);
        RemoteOptor.synSendCtrlCmd(curDev, AbsApi.GSENSOR_FILE_TAR_QUERY, null);
    }

	/**
	 * Runs on a background thread from connected; every track is rebuilt from local files before
	 * the device is queried again.
	 */
	public void updateData(Device dev){
		isBaseTracksOk = false;

		// The bssid is trimmed to a safe file name, giving one cache subfolder per device.
		trackDevFolder = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(dev.bssid) + "/";
		FileUtils.createIfNoExists(trackDevFolder);

		// The list is cleared and refilled under its own lock, so readers never see a half-filled
		// list; trackGsensor is rebuilt for the new folder.
		synchronized (tracks) {
			tracks.clear();
			tracks.addAll(trackDownMgr.scanNativeTrack(dev, trackDevFolder));
			VLog.v(TAG, "tracks:" + tracks);
			trackGsensor = new GpsTrack(trackDevFolder);
		}
		gpsStateInfo = new GpsStateInfo();

		// LiteOS devices get no queries, so their tracks come only from the local scan.
		if(!VerConstant.isLiteOsPlatform(dev)) {
			queryGpsState(dev);
			sendTrackDivideTime();
			LocalStoryService.instance().traceMgr.restoreNativeTrack(dev);
			queryTrackTarList();
			queryMeasureSpeedTrackList();
		}

		isBaseTracksOk = true;
    }

    /**
     * 连接成功时在后台更新轨迹数据
     * @param dev
     */
    @Override
    public void connected(final Device dev) {
    	VLog.v(TAG, "TrackService_connected_connected start");
    	String exeName = "TrackService_connected_" + dev.ssid;
    	new VRunnable(exeName) {

			@Override
			public void vrun() {
				updateData(dev);
			}
    	}.start();
    }

    @Override
    public void disconnected(Device dev) {
		// Undelivered points are dropped by swapping in a new queue instead of clearing the old
		// one.
		liveCacheTrack.clearAll();
		isBaseTracksOk = false;
        if(realDataNotity != null) realDataNotity.destroy();
        realPointDatas = new LinkedList<>();
    }

    /**
     * Each argument is taken only when non-null, carries a flag or RMC string, and differs by
     * string equality from the last one taken; any accepted item triggers doCurNotify.
     */
    public void onRealTrackData(SensorDatas sensor, GpsRmcInfo gps, TrackPointData pointData){
		int noticeCount = 0;
        if(sensor != null && sensor.originalFlag != null &&
				(realSensorData == null || !sensor.originalFlag.equals(realSensorData.originalFlag))){
            this.realSensorData = sensor;
            noticeCount ++;
        }

        if(gps != null && gps.getRmc() != null &&
				(realGpsData == null || !gps.getRmc().equals(realGpsData.getRmc()))){
            this.realGpsData = gps;
			// Invalid fixes still replace realGpsData but are neither counted nor cached, so
			// getCurrLastLocation then falls back to lastGpsData.
			if(gps.isValid) {
				noticeCount ++;
				liveCacheTrack.add(gps);
			}
        }

		if(pointData != null && pointData.originalFlag != null &&
				(realPoint == null || !pointData.originalFlag.equals(realPoint.originalFlag))){
			noticeCount ++;
			this.realPoint = pointData;
			LinkedList<TrackPointData> datas = realPointDatas;
			synchronized (datas) {
				datas.add(pointData);
			}
			liveCacheTrack.add(pointData);
		}

        if(noticeCount > 0) {
			doCurNotify();
		}
    }

    /**
     * No-op for a null or empty list; otherwise downloads missing speed-measure track files,
     * parses them into records and, if asked, notifies message 721159.
     */
    public void updateMeasureTrackList(final Device dev, List<String> devlistFiles, boolean isNotity) {
    	if(devlistFiles == null || devlistFiles.isEmpty()) return;

    	List<MeasureSpeedTrack> timeMeasureTracks = new ArrayList<MeasureSpeedTrack>();
    	// Accepts 14 digits, an underscore, 1 to 8 digits, one more character and letters;
    	// non-matching names are skipped.
    	Pattern trackRegex = Pattern.compile("([0-9]{14})_([0-9]{1,8}).([a-zA-Z]{1,})");

    	for (final String fileName : devlistFiles) {
    		Matcher matcher = trackRegex.matcher(fileName);
        	if(!matcher.matches()) continue;

        	long start = MapUtils.parseCameraTimeStr(matcher.group(1), true);
        	MeasureSpeedInfo info = LocalStoryService.instance().queryBySlogNameMeasureSpeedInfo(dev.bssid, fileName);
        	// No stored record means download; a record whose GPS file exists means skip; a record
        	// whose file is gone is deleted and the file downloaded again.
        	if(info == null) {
        		VLog.d(TAG, "MeasureSpeedTrack info == null");
        		MeasureSpeedTrack lastTrack = new MeasureSpeedTrack(fileName, start);
        		timeMeasureTracks.add(lastTrack);
        	}else {
        		File file = new File(info.getGpsFilePath());
        		if(file.exists()) continue;
        		VLog.d(TAG, "MeasureSpeedTrack has info");
        		LocalStoryService.instance().deleteInfo(info);

        		MeasureSpeedTrack lastTrack = new MeasureSpeedTrack(fileName, start);
        		timeMeasureTracks.add(lastTrack);
        	}
		}

    	VLog.d(TAG, "MeasureSpeedTrack List " + timeMeasureTracks);
		// Downloads are requested for every track before any is parsed; the next loop checks
		// isDownFinish for each.
		for (MeasureSpeedTrack measureSpeedTrack : timeMeasureTracks) {
			trackDownMgr.downMeasureSpeedTrackFile(dev, measureSpeedTrack);
		}

		for (MeasureSpeedTrack measureSpeedTrack : timeMeasureTracks) {
			if(!measureSpeedTrack.isDownFinish()) {
				VLog.e(TAG, measureSpeedTrack.getRemoteSlogName() + "下载测速的轨迹文件失败");
				continue;
			}

			File file = new File(measureSpeedTrack.getLocalTrackFilePathTemp());
			List<GpsRmcInfo> list = new ArrayList<GpsRmcInfo>();
			// The temp file is parsed into fixes for the device; if no record can be built from
			// them, the temp file is deleted so a later call retries.
			list = MapUtils.getRoutesByFlie(dev, file, list);
			measureSpeedTrack.updateGpsRmcInfo(list);
			MeasureSpeedInfo measureSpeedInfo = MeasureSpeedInfo.build(dev, measureSpeedTrack);
			if(measureSpeedInfo != null) {
				LocalStoryService.instance().insertMeasureSpeedInfo(measureSpeedInfo);
				measureSpeedTrack.setMeasureSpeedInfo(measureSpeedInfo);
			}else {
				VLog.e(TAG, "解析测速的轨迹文件失败:" + measureSpeedTrack.getLocalTrackFilePathTemp());
				new File(measureSpeedTrack.getLocalTrackFilePathTemp()).delete();
			}
		}

		// The notified list includes tracks whose download or parse failed.
		if(isNotity) notifyMessage(721159, timeMeasureTracks);
    }

	/**
	 * Returns a point only when devTime lies inside the loaded window and matches a point time
	 * exactly; otherwise it starts a background load and returns null, so callers must ask again.
	 */
	public GpsRmcInfo findPointByTime(final long devTime) {
		if(isReading) return null;
		// Both bounds start at 0, so the first call with a positive time always triggers a load.
		if(devTime < backStart || backEnd < devTime) {
			isReading = true;

			String exeName = "findPointByTime_read_gpxfile";
			new VRunnable(exeName) {

				@Override
				protected void afterRun() {
					super.afterRun();
					isReading = false;
				}

				@Override
				public void vrun() {
					/**不在此范围内，需重新读取轨迹文件建立索引*/
					backStart = backEnd = 0;
					backMap = new HashMap<Long, GpsRmcInfo>();

					GpsTrack track = findTrackByTime(devTime);
					if (track != null) {
						TrackFile trackFile = track.getGpsFilesByTime(devTime);

						// When the local file is missing, the git or gpx file covering devTime is
						// downloaded if not already done, then the lookup is repeated.
						if (trackFile == null || !new File(track.getTrackFolderPath() + trackFile.name).exists()){
							TrackFile downFile = track.getGpsGitOrGpxFilesByTime(devTime);
							VLog.v(TAG, downFile.downNum  +" num downlown failed. " + downFile);
							if(!downFile.isDownladOK) {
								trackDownMgr.downTrack(track, AppLib.getInstance().devMgr.getCurConnectDev(), downFile);
								trackFile = track.getGpsFilesByTime(devTime);
							}
						}

						if(trackFile != null) {
							String name = track.getTrackFolderPath() + trackFile.name;
							List<GpsRmcInfo> routeList = MapUtils.getRoutesByFlie(null, new File(name), null);

							// E.g. a file starting at 1,000,000 with duration 60,000 indexes times
							// 1,000,000 to 1,060,000.
							backStart = trackFile.start;
							backEnd = trackFile.start + trackFile.duration;

							for (GpsRmcInfo gpsRmcInfo : routeList) {
								backMap.put(gpsRmcInfo.time, gpsRmcInfo);
							}
						}
					}

					// Keeping isReading set for 5 s after an empty load stops each call from
					// starting a new read.
					if(backMap.isEmpty()) TimeUtils.sleep(5000);
				}

			}.start();
		}else {
			return backMap.get(devTime);
		}

		return null;
	}

	/**
	 * Merges four file-name lists into tracks as types 0 to 3, then prunes stale database records,
	 * syncs each track with the database and starts downloads.
	 */
	public void updateTrackList(Device dev, ArrayList<String> devlistFiles, ArrayList<String> devlistGPXFiles, ArrayList<String> devlistFileGST, ArrayList<String> mlistFileGSX) {
        LocalStoryService locService = LocalStoryService.instance();
        LocTrackDao trackDao = locService.trackDao;
        // git and gst names allow 1 to 8 duration digits, gpx and gsx names 1 to 4.
        addTrackFiles(devlistFiles, 0, "([0-9]{14})_([0-9]{1,8}).git");
        addTrackFiles(devlistGPXFiles, 1, "([0-9]{14})_([0-9]{1,4}).gpx");
        addTrackFiles(devlistFileGST, 2, "([0-9]{14})_([0-9]{1,8}).gst");
		addTrackFiles(mlistFileGSX, 3, "([0-9]{14})_([0-9]{1,4}).gsx");

		synchronized (tracks) {
			GpsTrack.sort(tracks, false);
		}

		// Pruning needs more than 2 git or gst names, more than 20 tracks and more than 2 playback
		// files; e.g. 3 git names, 21 tracks and 3 playback files qualify.
		if((devlistFiles != null && devlistFiles.size()> 2) || (devlistFileGST != null && devlistFileGST.size()> 2)) {
			List<PlaybackFileInfo> mlistFiles = AppLib.getInstance().liveMgr.getDevPlaybackList(dev);
			if(tracks.size() > 20 && mlistFiles.size() > 2){
				//删除数据库中已没有对应轨迹的旧记录
				ArrayList<MotionTrack> oldTracks = trackDao.queryAlreadyDelete(dev.bssid);
				synchronized (tracks) {
					for (MotionTrack oldTrack : oldTracks) {
						boolean isNeedDelete = true;
						for (GpsTrack track : tracks) {
							// A stored record survives only if some track starts at exactly its
							// createTime.
							if (oldTrack.createTime == track.start) {
								isNeedDelete = false;
								break;
							}
						}

						if(isNeedDelete){
							VLog.v(TAG, "deleteTrack updateTrackList");
							trackDao.deleteTrack(oldTrack);
							VLog.v(TAG, "updateTrackList() delete old track: " + oldTrack);
						}
					}

					//手动查询完成是否完成判断
					final ArrayList<GpsTrack> downFinishTrakcs = new ArrayList<>();
					for (GpsTrack gpsTrack : tracks) {
						if(gpsTrack.isDownFinish()) downFinishTrakcs.add(gpsTrack);
					}
					doSometingOnTrackDownloadFinish(dev, downFinishTrakcs);
				}
			}
		}

		synchronized (tracks) {
			for (GpsTrack track : tracks) {
				// The flag is cleared first so each new track is created in the database once;
				// devices whose model supports git targz skip that creation here.
				if (track.isNeedInsertDb) {
					track.isNeedInsertDb = false;
					if (!VerConstant.supportGitTargz(dev.model)) {
						locService.traceMgr.createTrack(track, dev);
					}
				} else {
					locService.traceMgr.reversalBaseData(dev, track, null);
				}

				/**更新轨迹文件夹的duration*/
				if(track.updateTrackFolderName()) {
					locService.trackDao.updateDuration(dev.bssid, track);
				}
			}
		}

		trackDownMgr.startDownloadTrack(dev);

        // For devices without GPS outside playback mode, downloaded videos of types 1 and 0 (each
        // query given 100 as its size argument) drive track downloads.
        if(!dev.isSupportGps && !AppLib.getInstance().liveMgr.isPlaybackMode()){
            List mlist = new ArrayList();
            mlist.addAll(AppLib.getInstance().localResMgr.videoDao.queryTopSizeByAlbumIdAndTypeDownloadEnd(VAlbum.getIdByDevice(dev), 100, new int[]{1}));
            mlist.addAll(AppLib.getInstance().localResMgr.videoDao.queryTopSizeByAlbumIdAndTypeDownloadEnd(VAlbum.getIdByDevice(dev), 100, new int[]{0}));
            VLog.v(TAG, "!dev.isSupportGps mlist.size:" + mlist.size() + mlist.toString());
            trackDownMgr.downloadTrackList(dev, mlist);
        }
    }

	/**
	 * For each name matching digits_digits plus one character and "txt" whose start is not yet a
	 * track, adds a zero-duration track that names this file and is marked for database insert.
	 */
	public void updateTrackFiles(Device dev, ArrayList<String> devlistFiles) {
		if(devlistFiles == null) return;

		Pattern pattern = Pattern.compile("([0-9]{14})_([0-9]{1,8}).txt");
		for (String trackName : devlistFiles) {
			Matcher matcher = pattern.matcher(trackName);
			if(!matcher.matches()) continue;
			long start = MapUtils.parseCameraTimeStr(matcher.group(1), true);

			synchronized (tracks) {
				boolean isExist = false;
				for (GpsTrack track : tracks) {
					if(track.start == start) {
						isExist = true;
						break;
					}
				}

				if(!isExist) {
					GpsTrack gpsTrack = new GpsTrack(trackDevFolder, start, 0L);
					gpsTrack.createTrack();
					gpsTrack.trackTotalName = trackName;
					gpsTrack.isNeedInsertDb = true;
					tracks.add(gpsTrack);
				}
			}
		}

		// Sorting and copying under the lock lets the downloads below run without holding it.
		ArrayList<GpsTrack> sortTracks = new ArrayList<>();
		synchronized (tracks) {
			GpsTrack.sort(tracks, false);
			sortTracks.addAll(tracks);
		}

		for (GpsTrack track : sortTracks) {
			// The total file is fetched for live tracks every time, and for others only when it is
			// missing locally.
			if(!StringUtils.isEmpty(track.trackTotalName)
					&& (track.isLive() || !new File(track.getTrackFolderPath() + track.trackTotalName).exists())) {
				trackDownMgr.downTotalTrackFile(track, dev);
			}
		}
	}

	/**
	 * True only when the device accepts the time spans with faultNo 0.
	 */
	public boolean sendRouteFilePackage(ArrayList<TimeSpanInfo> timeSpans) {
		return RemoteOptor.synSendCtrlCmd(AppLib.getInstance().devMgr.getCurConnectDev(), AbsApi.GPS_SET_PACKBACK_FILE, timeSpans).faultNo == 0;
	}

	/**清理还没下载完的轨迹(卡格式化后设备上已没有这些文件)*/
	public void cleanTrackNeedDownFiles() {
		synchronized (tracks) {
			// Walking backwards keeps the indexes of unvisited tracks valid as unfinished ones are
			// removed.
			for (int i = tracks.size() - 1; i >= 0; i--) {
				if (!tracks.get(i).isDownFinish()) tracks.remove(i);
			}
		}
	}

	public GpsLiveCacheTrack getLiveCacheTrack() {
		return liveCacheTrack;
	}

	/**
	 * Returns the first track in list order whose start to start plus duration range (both ends
	 * inclusive) holds devTime; e.g. start 1000 and duration 500 cover 1000 to 1500.
	 */
	public GpsTrack findTrackByTime(long devTime) {
		/**如果是直播轨迹,直接返回*/
		boolean isLiveTime = false;
		// Per the existing comment, times at or above Integer.MAX_VALUE times 1000 select the
		// first live track and skip the range check.
		if(devTime >= 2147483647L * 1000) {
			isLiveTime = true;
		}

		synchronized (tracks) {
			for (GpsTrack track : tracks) {
				if(isLiveTime) {
					if(!track.isLive()) continue;

					// The live track's sensor and elevation flags are set from the last notified
					// data; an elevation of 10000 does not set the flag.
					if(track.sensorStatus != 1 && lastSensorData != null && lastSensorData.isValid){
						track.sensorStatus = 1;
					}

					if(!track.isContainElevation
							&& lastGpsData != null && lastGpsData.elevation != 10000) {
						track.isContainElevation = true;
					}

					// A zero peakSpeed is taken as not yet computed; the cache stats are
					// recomputed and truncated to int.
					if(track.peakSpeed == 0 && liveCacheTrack != null) {
						liveCacheTrack.reStati();
						track.peakSpeed = (int) liveCacheTrack.peakSpeed;
						track.avgSpeed = (int) liveCacheTrack.avgSpeed;
						track.totalMileage = (int) liveCacheTrack.totalMileage;
						VLog.v(TAG, "track:" + track);
					}

					return track;
				}

				if (track.start <= devTime && devTime <= track.start + track.duration){
					VLog.v(TAG, "track:" + track);
					return track;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the newest fix if valid, else the last notified fix, which is valid or null.
	 */
	public GpsRmcInfo getCurrLastLocation() {
		if(realGpsData != null && realGpsData.isValid){
			return realGpsData;
		}

		VLog.v(TAG, "realGpsData:" + realGpsData);
		return lastGpsData;
	}

	private String doPackData(Device dev, GpsTrack track, MotionTrack mTrack){
		FileWriter writer = null;
		/**将轨迹写入该文本文件中*/
		try {
			File stFile = new File(track.getTrackFolderPath() + track.trackTotalName);
			if(stFile.exists()){
				String trackJson = JsonUtils.getObjectMapper().writeValueAsString(mTrack);
				writer = new FileWriter(stFile, true);
				writer.append("$END" + TrackDownMgr.LINE_SPLIT);
				writer.append(trackJson);
			}
		} catch (Exception e) {
			// A failed append is only logged; the folder is still zipped.
			VLog.e(TAG, e);
		}finally {
			IoUtils.closeSilently(writer);
		}
		File[] files = new File(track.getTrackFolderPath()).listFiles();
		// A missing or empty folder yields null, so no resource path is stored.
		if(files == null || files.length == 0) {
			return null;
		}

		List<File> src = new ArrayList<File>();
		files = new File(track.getTrackFolderPath()).listFiles();
		if(files != null) {
			for (File file : files) {
				src.add(file);
			}
		}
		String desPath = StorageMgr.getTrunkPath(dev, 2);
		FileUtils.createIfNoExists(desPath);
		String zipName = track.trackFolderName + "@" + dev.devUuid +  ".zip";
		File des = new File(desPath+zipName);
		CommonUtil.zipFiles(src, des, track.trackFolderName);
		VLog.v(TAG, "doPackData " + des.exists()+" "+des.getAbsolutePath());
		if(des.exists()){
			return des.getAbsolutePath();
		}

		return null;
	}

	private void doSometingOnTrackDownloadFinish(final Device dev, final List<GpsTrack> downFinishTrakcs) {
		// The list is packed on one background thread; the flag is cleared in afterRun once it
		// ends.
		if(isPacking || downFinishTrakcs == null || downFinishTrakcs.isEmpty()) return;

		isPacking = true;
		new VRunnable("doSometingOnTrackDownloadFinish") {
			@Override
			public void vrun() {
				for (GpsTrack gpsTrack : downFinishTrakcs) {
					doSometingOnTrackDownloadFinish(gpsTrack, dev);
				}
			}

			@Override
			protected void afterRun() {
				isPacking = false;
			}
		}.start();
	}

	/**
	 * Skips live or unfinished tracks and those without a database record matching their start.
	 */
	public void doSometingOnTrackDownloadFinish(final GpsTrack track, final Device dev) {
		if(track.isLive()) return;

		if(!track.isDownFinish()) return;

		final LocalStoryService locService = LocalStoryService.instance();
		final MotionTrack mTrack = locService.trackDao.queryByCreateTime(dev.bssid, track.start);
		if(mTrack == null) return;
		// On first completion the record is marked done, and a record with totalTime of 30 or less
		// is deleted instead of packed.
		if(!mTrack.isDone) {
			locService.trackDao.updateDoneTag(mTrack.id, true);
			if(mTrack.totalTime <= 30){
				VLog.v(TAG, "deleteTrack DownloadFinish");
				locService.trackDao.deleteTrack(mTrack);
				return;
			}
		}

		// Packing happens once per record, and only when the user allows drive-data collection.
		if(!StringUtils.isEmpty(mTrack.resourcePath)) return;
		if(!AppLib.getInstance().configMgr.isAllowCollectDriveData()) return;

		// packLock keeps two packs from writing the same folder or zip at once.
		synchronized (packLock) {
			String resourcePath = doPackData(dev, track, mTrack);
			if(resourcePath != null) locService.trackDao.updateResourcePath(mTrack.id, resourcePath);
		}
	}

	/**
	 * 添加轨迹文件
	 * @param fileNames 轨迹文件名列表
	 * @param type 文件类型 @see TrackFile 类常量
	 * @param matchRegex 匹配的字符串格式 正则表达式格式
	 */
	private void addTrackFiles(ArrayList<String> fileNames, int type, String matchRegex) {
		if(fileNames == null || matchRegex == null) return;

		Pattern pattern = Pattern.compile(matchRegex);
		List<MotionTrack> mdbTracks = LocalStoryService.instance().trackDao.queryAll();
		for (String trackName : fileNames) {
			Matcher matcher = pattern.matcher(trackName);
			if(!matcher.matches()) continue;
			long start = MapUtils.parseCameraTimeStr(matcher.group(1), true);
			// Group 2 is seconds, e.g. "_120" gives 120,000 ms.
			long duration = Integer.parseInt(matcher.group(2))*1000;
			TrackFile newTrackFile = new TrackFile(type, trackName, start, duration);

			//添加轨迹文件,看看有没有匹配的轨迹
			boolean isAdded = false;
			/*同步轨迹*/
			synchronized (tracks) {
				for (GpsTrack track : tracks) {
					if(track.addTrackFile(newTrackFile)) {
						isAdded = true;
						break;
					}
				}
			}
			/*当前没有时*/
			if(!isAdded) {
				//查询数据库，判断该轨迹是否已入库
				long whilteSpaceTime = TRACE_SPLIT_TIME * 1000, trackStartTime = start;
				boolean isNeedInsertDb = true;
				for (MotionTrack motionTrack : mdbTracks) {
					if(motionTrack.createTime > start) continue;

					if(start < (motionTrack.createTime + motionTrack.totalTime * 1000 + whilteSpaceTime)) {
						trackStartTime = motionTrack.createTime;
						duration = motionTrack.totalTime * 1000;
						isNeedInsertDb = false;
						break;
					}
				}

				// A claimed file takes the record's start and duration and is not inserted again;
				// otherwise the file's own start and duration are used.
				GpsTrack gpsTrack = new GpsTrack(trackDevFolder, trackStartTime, duration);
				gpsTrack.createTrack();
				gpsTrack.addTrackFile(newTrackFile);
				gpsTrack.isNeedInsertDb = isNeedInsertDb;
				synchronized (tracks) {
					tracks.add(gpsTrack);
				}
			}
		}
	}

	/**
	 * 添加gsensor轨迹文件
	 * @param fileNames 轨迹文件名列表
	 * @param type 文件类型 @see TrackFile 类常量
	 * @param matchRegex 匹配的字符串格式 正则表达式格式
	 */
	private void addTrackGsensorFiles(ArrayList<String> fileNames, int type, String matchRegex) {
		if(fileNames == null || matchRegex == null) return;

		Pattern pattern = Pattern.compile(matchRegex);
		for (String trackName : fileNames) {
			Matcher matcher = pattern.matcher(trackName);
			if(!matcher.matches()) continue;
			long start = MapUtils.parseCameraTimeStr(matcher.group(1), true);
			long duration = Integer.parseInt(matcher.group(2))*1000;
			TrackFile newTrackFile = new TrackFile(type, trackName, start, duration);

			if(trackGsensor.start == 0) {
				trackGsensor.start = start;
			}
			trackGsensor.addTrackFile(newTrackFile);
		}
	}

	/**
	 * git names are added as type 0 and gsn names as type 4; outside playback mode, downloaded
	 * videos then drive track downloads.
	 */
	public void updateTrackGsensorList(Device dev, ArrayList<String> devlistFileGit, ArrayList<String> mlistFileGsnList, ArrayList<String> gittargzList, ArrayList<String> gsntargzList) {
		addTrackGsensorFiles(devlistFileGit, 0, "([0-9]{14})_([0-9]{1,8}).git");
		addTrackGsensorFiles(mlistFileGsnList, 4, "([0-9]{14})_([0-9]{1,4}).gsn");

		if(!AppLib.getInstance().liveMgr.isPlaybackMode()) {
			List mlist = new ArrayList();
			mlist.addAll(AppLib.getInstance().localResMgr.videoDao.queryTopSizeByAlbumIdAndTypeDownloadEnd(VAlbum.getIdByDevice(dev), 100, new int[]{1}));
			mlist.addAll(AppLib.getInstance().localResMgr.videoDao.queryTopSizeByAlbumIdAndTypeDownloadEnd(VAlbum.getIdByDevice(dev), 100, new int[]{0}));
			VLog.v(TAG, "!dev.isSupportGps mlist.size:" + mlist.size() + mlist.toString());
			trackDownMgr.downloadTrackList(dev, mlist);
		}
	}
}
