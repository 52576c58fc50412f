/*
 * Downloads GPS track data from a connected camera over its file transport, unpacks it into
 * per-track folders, and merges newly downloaded points into one filtered track file whose
 * statistics become a MotionTrack. startDownloadTrack splits the service's track list into one
 * live track and the older tracks, and downloads each group on its own background runnable guarded
 * by a flag. For each track, downTrack walks its pending files, retrying failures up to
 * MAX_ALLOW_DOWN_ERRNUM times, then cleanTrack runs filterNewDownloadFiles and filterCompres,
 * hands the result to the story service and notifies listeners. A separate path,
 * syncDownloadTrack, fetches the sensor and track archives that overlap a time range. The volatile
 * flags, above all isEnableDown, are shared with the worker threads, and clearing isEnableDown
 * stops their loops at the next check.
 */
package com.bririrex.app.sdk.bz.gpsmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.TrackFile;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackDownMgr implements IMsgObserver, NetworkSwitchListener {
    /**
     * Serves both as the remote file name requested from the camera and as the local file name in
     * the route folder.
     */
    public static final String LIVE_CACHE_GPX_NAME = "current.gpx";
    /**
     * Per-file failure limit in downTrack: once a file's downNum reaches it, the file is marked
     * done and downTrack returns without running cleanTrack.
     */
    public static final int MAX_ALLOW_DOWN_ERRNUM = 3;
    public static final int MAX_TRACK_THREAD = 2;
    public static final String TAG = "TrackDownMgr";
    private Context mContext;
    private TrackService trackMgr;
    /**
     * Appended after every line written to a track file; "\n" is used when the system property is
     * absent.
     */
    public static final String LINE_SPLIT = System.getProperty("line.seperator", "\n");
    /**
     * Set and cleared by downOldTrack and its runnable, so only one run over the old tracks is
     * active at a time.
     */
    private volatile boolean isDownloading = false;
    /**
     * Plays the same role for downLive, so at most one live-track download runs at once.
     */
    private volatile boolean isDownLiving = false;
    /**
     * Master switch read by the download loops and the base DownListener.isInterrupt;
     * startDownloadTrack sets it and stopDownloadTrack clears it, and volatile makes the change
     * visible to the worker threads.
     */
    private volatile boolean isEnableDown = false;
    /**
     * When false, downTrack only proceeds for an explicitly given TrackFile, and the listeners in
     * doDownloadTrackOne interrupt unless the call was made for the current file.
     */
    boolean isAutoDownTrack = true;

    private Object cleanLock = new Object();
    private int downThreadNum = 0;
    /**
     * Guards downLiveCacheTrack: a call made while a live-cache download is running returns at
     * once, and the runnable's afterRun clears the flag.
     */
    private boolean isLiveCacheTrackDowning = false;

    /**
     * Registers this object for the three message ids handled in msgArrival; the network-switch
     * callbacks are registered separately in init.
     */
    public TrackDownMgr(Context context, TrackService trackService) {
        mContext = context;
        trackMgr = trackService;
        AppLib.getInstance().devMgr.register(263169, this);
        AppLib.getInstance().devMgr.register(263170, this);
        AppLib.getInstance().devMgr.register(263171, this);
    }


    /**
     * The check and the set happen inside one synchronized block, so two callers can't both start
     * a live download; a call made while one is running is dropped, not queued, and afterRun
     * clears the flag.
     */
    private void downLive(final GpsTrack mLiveTrack, final Device device) {
        synchronized (this) {
            if (isDownLiving) {
                return;
            }
            isDownLiving = true;
        }

        new VRunnable("do_clean_and_download_live") {
            @Override
            protected void afterRun() {
                isDownLiving = false;
            }

            @Override
            public void vrun() {
                // Conditions are checked again on the worker thread because the connection or the
                // enable flag may have changed. A null live track (none found by
                // startDownloadTrack) does nothing, but the flag is still cleared.
                if (device.isConnected && null != mLiveTrack && !mLiveTrack.isDownFinish() && isEnableDown) {
                    try {
                        downTrack(mLiveTrack, device);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
            }
        }.start();
    }

    /**
     * Runs after a track's files are downloaded. It merges the new files into the track file, and
     * a null result (nothing new to merge, or a write or rename failure) skips all later steps.
     * Compression, the database update and notification happen only once the track covers some
     * time, that is, when alreadyTime > 0.
     */
    private void cleanTrack(GpsTrack track, Device device) {
        track.scan();
        ArrayList<TrackPointData> events = new ArrayList<TrackPointData>();
        MotionTrack mTrack = filterNewDownloadFiles(device, track, events);
        if (mTrack == null)
            return;
        if (track.alreadyTime > 0) {
            // A null point list makes filterCompres read the merged file back from disk; 9999 is
            // the largest line count its range check accepts, and compression starts at level 1.
            filterCompres(device, track, null, 9999, 1);
            LocalStoryService.instance().traceMgr.updateTrack(mTrack, track, device, events);
            trackMgr.notifyMessage(721153, track);
            // For the live track, points between the track's last downloaded point and its covered
            // end time are removed from the live cache, since the downloaded file now holds them;
            // then the cache is refreshed and listeners get the live cache track.
            if(track.isLive()) {
                this.trackMgr.getLiveCacheTrack().clearByTime(track.pointEnd, track.start + track.alreadyTime);
                this.trackMgr.findTrackByTime(2147483647000L);
                trackMgr.notifyMessage(721155, this.trackMgr.getLiveCacheTrack());
            }
        }
    }

    /**
     * Same single-run flag pattern as downLive. It iterates a copy so the service's list can
     * change meanwhile; the loop stops at the first disconnect or disable, skips finished tracks,
     * and an exception on one track is logged before it moves on to the next.
     */
    private void downOldTrack(final ArrayList<GpsTrack> tracksCopy, final Device device) {
        synchronized (this) {
            if (isDownloading) {
                return;
            }
            isDownloading = true;
        }

        new VRunnable("do_clean_and_download_tracks") {
            @Override
            protected void afterRun() {
                isDownloading = false;
            }

            @Override
            public void vrun() {
                for (GpsTrack track : tracksCopy) {
                    if (!device.isConnected || !isEnableDown) {
                        break;
                    }
                    if (track.isDownFinish()) {
                        continue;
                    }

                    try {
                        downTrack(track, device);
                        // Runs whenever downTrack returns normally, which also happens when the
                        // retry limit is hit or the transport is uninitialised, so not every file
                        // need have arrived.
                        trackMgr.doSometingOnTrackDownloadFinish(track, device);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
            }
        }.start();
    }


    /***
     * 过滤gps文件合并压缩存储
     * 
     * @param track
     * @param newGpss
     * @param lineNum
     * @param compressLevel 0,1,2,3....
     */
    private void filterCompres(Device device, GpsTrack track, List<GpsRmcInfo> newGpss, int lineNum, int compressLevel) {
        // lineNum must be within 2..9999, otherwise nothing is done. Recursive calls pass the same
        // lineNum, so in practice only the entry call can fail this check.
        if (lineNum < 2 || lineNum > 9999) {
            return;
        }
        FileWriter mWriter = null;
        try {
            // The name must be GPS_, 14 digits, an underscore and up to 8 digits, optionally
            // followed by two more underscore-separated numbers. Group 5 is the last of these
            // numbers and is compared with lineNum. A name without the optional pair leaves group
            // 5 empty, and no compression happens.
            Pattern ptn = Pattern.compile("GPS_([0-9]{14})_([0-9]{1,8})(_([0-9]{1,8})_([0-9]{1,8}))?.txt");
            Matcher m = ptn.matcher(track.trackFileName);
            if (!m.matches()) {
                VLog.v(TAG, "can not filter compres, because gps track file name no matches. " + track);
                return;
            }
            String lineNumStr = m.group(5);
            // Example: GPS_20200101120000_600_450_12000.txt gives group 4 = 450 and group 5 =
            // 12000, and 12000 >= 9999, so it continues; with 8000 in place of 12000 it returns
            // here.
            if (StringUtils.isEmpty(lineNumStr) || Integer.parseInt(lineNumStr) < lineNum) {
                VLog.v(TAG, "not need filter compres, gps line num tag condition down. " + track);
                return;
            }

            List<GpsRmcInfo> orgInfos = null;
            // The first call reads the points from disk; the recursive calls pass the list
            // filtered by the level before.
            if (newGpss == null) {
                orgInfos = MapUtils.getRoutesByFlie(device, new File(track.getTrackFilePath()));
            } else {
                orgInfos = newGpss;
            }
            // Base case: the old file is deleted and all points are appended to a new file named
            // from groups 1, 2 and 4 plus the point count; for example, 9000 points with the name
            // above give GPS_20200101120000_600_450_9000.txt. Each point's event lines come before
            // its RMC line, then its GGA and sensor lines if present.
            if (orgInfos.size() <= lineNum) {// 点数不超过目标行数，则直接写入文件并重写文件名
                track.alreadyTake = orgInfos.size();
                String newPath =
                        track.getTrackFolderPath() + "GPS_" + m.group(1) + "_" + m.group(2) + "_" + m.group(4) + "_"
                                + orgInfos.size() + ".txt";
                new File(track.getTrackFilePath()).delete();
                File mFile = new File(newPath);
                mWriter = new FileWriter(mFile, true);
                for (GpsRmcInfo info : orgInfos) {
                    if (info.eventDatas != null) {
                        for (TrackPointData event : info.eventDatas) {
                            mWriter.append(event.originalFlag + LINE_SPLIT);
                        }
                    }
                    mWriter.append(info.getRmc() + LINE_SPLIT);
                    if (info.getGpgga() != null) {
                        mWriter.append(info.getGpgga() + LINE_SPLIT);
                    }

                    if (info.sensorDatas != null && info.sensorDatas.originalFlag != null) {
                        mWriter.append(info.sensorDatas.originalFlag + LINE_SPLIT);
                    }
                }

                // Marker line written after the last point.
                mWriter.append("$GPSENDTIME" + LINE_SPLIT);
                // Later getTrackFilePath calls resolve to the renamed file, because they build the
                // path from trackFileName.
                track.trackFileName = mFile.getName();
                VLog.i(TAG, "result ok end with compres level:" + compressLevel + " size:" + orgInfos.size() + " "
                        + track);
                return;
            } else {// 再尝试进行一次增强的过滤
                // Each recursion raises the level by one and keeps a point only if isPointValid
                // accepts it against the last kept point at that level. The first point is always
                // kept, event points are always kept, and the final point is added back if it was
                // dropped. Recursion ends when a pass yields no more than lineNum points or an
                // exception occurs.
                compressLevel += 1;
                List<GpsRmcInfo> newGpsInfos = new ArrayList<GpsRmcInfo>();
                GpsRmcInfo lastInfo = null;
                for (GpsRmcInfo gpsInfo : orgInfos) {
                    if (lastInfo == null) {
                        newGpsInfos.add(gpsInfo);
                        lastInfo = gpsInfo;
                    } else if (gpsInfo.eventDatas != null || MapUtils.isPointValid(lastInfo, gpsInfo, compressLevel)) {// 有事件的GPS点不能丢
                        newGpsInfos.add(gpsInfo);
                        lastInfo = gpsInfo;
                    }
                }
                GpsRmcInfo latestInfo = orgInfos.get(orgInfos.size() - 1);
                // Reference comparison: it checks whether the last original point object was the
                // one kept last.
                if (lastInfo != latestInfo) {
                    newGpsInfos.add(latestInfo);// 保证最后一帧GPS点必须存在
                }
                VLog.i(TAG, "compres level:" + compressLevel + " result:" + newGpsInfos.size() + " " + track);
                filterCompres(device, track, newGpsInfos, lineNum, compressLevel);
            }
        } catch (Exception e) {
            VLog.e(TAG, "compres level:" + compressLevel + "　" + track, e);
        } finally {
            IoUtils.closeSilently(mWriter);
        }
    }

    /**
     * A null TrackFile selects automatic mode, which pulls files from track.getNextDownloadFile
     * until none remain.
     */
    private void downTrack(GpsTrack curTrack, Device device) {
        downTrack(curTrack, device, null);
    }

    /**
     * Runs on the shared pool. It passes currentFile = true, so the download is not interrupted
     * when automatic downloading is off.
     */
    public void downloadTrack(final Device device, final long startTimestamp, final long endTimestamp) {
        VThreadPool.start(new VRunnable("Gsensor6gpx_download_track") {
            @Override
            public void vrun() {
                syncDownloadTrack(device, startTimestamp, endTimestamp, true);
            }
        });
    }
    
    /**
     * A null or empty list returns before any thread starts. The videos are handled one after
     * another on one pooled thread, each over createTime to createTime + duration, and with
     * currentFile = false these downloads interrupt when automatic downloading is off.
     */
    public void downloadTrackList(final Device device, final List<VVideo> downloadVideos) {
        if (null == downloadVideos || downloadVideos.isEmpty()) {
            return;
        }
        VThreadPool.start(new VRunnable("Gsensor6gpx_downloadTrackList") {
            @Override
            public void vrun() {
                for (VVideo vv : downloadVideos){
                    syncDownloadTrack(device, vv.createTime, vv.createTime+vv.duration,false);
                }
            }
        });
    }

    /**
     * 对目录path下的轨迹文件夹做分析，生成轨迹信息对象，按照轨迹开始时间降序排列，
     * 同时触发实时缓存轨迹的下载
     *
     * @param path
     * @param device
     * @return
     */
    public ArrayList<GpsTrack> scanNativeTrack(Device device, String path) {

        // Starts the live cache download first; it runs on its own runnable, so the scan below
        // does not wait for it.
        downLiveCacheTrack(device);

        ArrayList<GpsTrack> tracks = new ArrayList<>();
        // listFiles returns null for a missing or unreadable path, and that case yields an empty
        // list.
        File[] files = new File(path).listFiles();
        if (null != files && files.length > 0) {
            Pattern ptn = Pattern.compile("([0-9]{14})_([0-9]{1,8})");
            GpsTrack mTrack;
            for (File child : files) {
                Matcher m = ptn.matcher(child.getName());
                if (child.isDirectory() && m.matches()) {
                    mTrack = new GpsTrack(path);
                    mTrack.trackFolderName = child.getName();
                    mTrack.start = MapUtils.parseCameraTimeStr(m.group(1), true);
                    // The second group is a count of seconds, converted to milliseconds; the
                    // folder 20200101120000_600 gives a duration of 600000. Plain files and
                    // folders with other names are ignored.
                    mTrack.duration = Integer.parseInt(m.group(2)) * 1000;
                    tracks.add(mTrack);
                }
            }
        }
        GpsTrack.sort(tracks, false);// 降序
        return tracks;
    }

    /**
     * Until this runs, the object is not registered for network-switch callbacks, so camera Wi-Fi
     * connects and disconnects will not start or stop downloads.
     */
    public void init() {
        // 监听手机网络变化
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);
    }


    /**
     * Does nothing with no device, a disconnected device or a run already in progress. The worker
     * deletes any stale local copy, downloads a fresh one with no progress listener, parses its
     * points and events into the live cache track, refreshes the service and notifies listeners.
     * Only an uninitialised transport is caught here.
     */
    public void downLiveCacheTrack(final Device device) {
        if (device == null || !device.isConnected) {
            return;
        }
        if (isLiveCacheTrackDowning) {
            return;
        }
        isLiveCacheTrackDowning = true;
        new VRunnable("do_download_live_cache" + LIVE_CACHE_GPX_NAME) {
            @Override
            protected void afterRun() {
                super.afterRun();
                isLiveCacheTrackDowning = false;
            }

            @Override
            public void vrun() {
                File cacheTrackFile = new File(trackMgr.getRouteFileFolder() + LIVE_CACHE_GPX_NAME);
                if (cacheTrackFile.exists()) {
                    cacheTrackFile.delete();
                }
                try {
                    device.getTransportLayer(Device.FILE_TP).download(LIVE_CACHE_GPX_NAME, cacheTrackFile, null, device.isUnLimitBrandWidth());
                    ArrayList<TrackPointData> events = new ArrayList<TrackPointData>();
                    List<GpsRmcInfo> infos = MapUtils.getRoutesByFlie(device, cacheTrackFile, events);
                    trackMgr.getLiveCacheTrack().updateCache(infos, events);
                    trackMgr.findTrackByTime(2147483647000L);
                    trackMgr.notifyMessage(721155, trackMgr.getLiveCacheTrack());
                } catch (TransportUnInitiallizedException e) {
                    VLog.v(TAG, "download file transport error:" + cacheTrackFile.getAbsolutePath());
                }
            }
        }.start();
    }

    /**
     * Runs synchronously on the caller's thread. A non-empty local temp file counts as already
     * downloaded and no transfer is made. Otherwise success is judged only by whether a non-empty
     * file exists after the download, and an uninitialised transport marks the track not finished.
     */
    public void downMeasureSpeedTrackFile(Device device, MeasureSpeedTrack track) {
        try {
            File trackFile = new File(track.getLocalTrackFilePathTemp());
            if (trackFile.exists() && trackFile.length() > 0) {
                track.setDownFinish(true);
                return;
            }

            device.getTransportLayer(Device.FILE_TP).download(track.getRemoteSlogName(), trackFile, null, device.isUnLimitBrandWidth());
            if (trackFile.exists() && trackFile.length() > 0) {
                track.setDownFinish(true);
            } else {
                track.setDownFinish(false);
            }
        } catch (TransportUnInitiallizedException e) {
            track.setDownFinish(false);
            VLog.v(TAG, "download file transport error:" + track.getRemoteSlogName());
        }
    }

    /**
     * isInsideFolder rejects a total-file name that would resolve outside the track folder, such
     * as one with ".." segments. The parsed routes are discarded, and only the events are kept,
     * each stored with the track's start and duration. An uninitialised transport ends the method
     * silently.
     */
    public void downTotalTrackFile(GpsTrack track, Device device) {
        try {
            File mFile = new File(track.getTrackFolderPath() + track.trackTotalName);
            if (!isInsideFolder(mFile, track.getTrackFolderPath())) {
                VLog.e(TAG, "track total file out of track folder:" + track.trackTotalName);
                return;
            }
            device.getTransportLayer(Device.FILE_TP).download(track.trackTotalName, mFile, null, device.isUnLimitBrandWidth());
            List<TrackPointData> events = new ArrayList<TrackPointData>();
            MapUtils.getRoutesByFlie(device, mFile, events);
            for (TrackPointData event : events) {
                LocalStoryService.instance().pointDao.insertAndUpdate(event, track.start, track.duration);
            }
        } catch (TransportUnInitiallizedException e) {
        }
    }

    /**
     * 下载与时间段重叠且本地尚不存在的轨迹文件
     *
     * @param device
     * @param startTimestamp
     * @param endTimestamp
     */
    private void syncDownloadTrack(Device device, long startTimestamp, long endTimestamp, boolean currentFile) {
        // getGesensor6Path gives the extraction folder for a name, so an existing folder means the
        // archive was already unpacked and is skipped; only the missing ones are downloaded, one
        // at a time on the calling thread.
        VLog.v(TAG, "startTimestamp:" + startTimestamp + "   endTimestamp:" + endTimestamp + "   isAutoDown:" + isAutoDownTrack);
        List<String> downloadTrackNameList = getDownloadTrackNameList(startTimestamp, endTimestamp);
        VLog.v(TAG, "downloadTrackNameList:" + downloadTrackNameList.toString());
        for (String trackName : downloadTrackNameList) {
            File f = new File(getGesensor6Path(device, trackName));// 本地已存在相应的轨迹文件了
            if (!f.exists()) {
                VLog.v(TAG, "getGsensor6Path not exists:" + trackName);
                doDownloadTrackOne(device, trackName, currentFile);
            }
        }
    }

    /**
     * The listener below overrides isInterrupt without consulting isEnableDown, so only the
     * automatic flag and currentFile decide interruption. onFinish acts on the extension of the
     * file name: a .gpx file is left as it is, a .gsn file is renamed to .gpx, and anything else
     * is treated as a tar archive.
     */
    public void doDownloadTrackOne(Device device, String name,boolean currentFile) {
        DownListener downListener = new DownListener() {
            @Override
            public boolean isInterrupt() {
                return !(isAutoDownTrack)&&!currentFile;
            }

            @Override
            public void onDownError(TransportException e) {
                VLog.e(TAG, "onDownError:"+e.toString());
            }

            @Override
            public void onFinish(String downedFile) {
                VLog.v(TAG, "onFinish downedFile:"+downedFile);
                if (downedFile.endsWith(".gpx")) {
                    return;
                } else if (downedFile.endsWith(".gsn")) {
                    File f = new File(downedFile);
                    f.renameTo(new File(downedFile.replace(".gsn", ".gpx")));
                } else {
                    untar(downedFile);
                }
            }
            
            private void untar(String downedFile){
                String reallyDownedFile = getgitDownPath(downedFile);
                String savePath = FileUtils.getFileNameNoEx(reallyDownedFile);
                File f = new File(reallyDownedFile);
                // A file under 100 bytes is treated as invalid and deleted before any extraction
                // is tried.
                if (f.length()<100) {
                    f.delete();
                    VLog.e(TAG, reallyDownedFile+" file length exception.");
                    return;
                }
                // For models other than the three named strings that VerConstant.supportGitTargz
                // accepts, a gzip tar is tried first and a plain tar is the fallback; all other
                // models try a plain tar first and gzip second. Each attempt first renames the
                // file to the matching extension, and only the fallback attempt passes true as the
                // third argument.
                if(!"DDPai Mini3_V2".equals(device.getCurConnectDev().model)&&!"DDPai Mini3Pro_V2".equals(device.getCurConnectDev().model)
                        &&!"DDPai Mini3Pro_V4".equals(device.getCurConnectDev().model)&&VerConstant.supportGitTargz(device.model)){
                    String savePathTarGz = savePath+".tar.gz";
                    File fTarGz = new File(savePathTarGz);
                    f.renameTo(fTarGz);
                    if (!CommonUtil.doUnTarGz(savePathTarGz, getGesensor6Path(device,name),false)) {
                        VLog.e(TAG, reallyDownedFile+" doUnTarGz fail");
                        String reallyDownedFileOther = savePath+".tar";
                        File reallyDownedFileFOther = new File(reallyDownedFileOther);
                        fTarGz.renameTo(reallyDownedFileFOther);
                        if (!CommonUtil.unTar(reallyDownedFileOther, getGesensor6Path(device,name),true)) {
                            VLog.e(TAG, reallyDownedFile+" unTar fail. delete it.");
                            return;
                        }

                    }
                }else{
                    String reallyDownedFileOther = savePath+".tar";
                    File reallyDownedFileFOther = new File(reallyDownedFileOther);
                    f.renameTo(reallyDownedFileFOther);
                    if (!CommonUtil.unTar(reallyDownedFileOther, getGesensor6Path(device,name),false)) {
                        VLog.e(TAG, reallyDownedFile+" unTar fail.");
                        String reallyDownedFileTarGzFile = savePath+".tar.gz";
                        File fTarGzFile = new File(reallyDownedFileTarGzFile);
                        reallyDownedFileFOther.renameTo(fTarGzFile);
                        if (!CommonUtil.doUnTarGz(reallyDownedFileTarGzFile, getGesensor6Path(device,name),true)) {
                            VLog.e(TAG, reallyDownedFile+" doUnTarGz fail, delete it.");
                        }
                        return;
                    }

                }
            }
        };

        // The download target sits inside the extraction folder, and both must resolve under the
        // device's track base path, so a name with ".." segments can't write elsewhere.
        File f = new File(getGesensor6Path(device, name) + "/" + name);
        String trackBasePath = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(device.bssid);
        if (!isInsideFolder(f, trackBasePath) || !isInsideFolder(new File(getGesensor6Path(device, name)), trackBasePath)) {
            VLog.e(TAG, "track file out of track folder:" + name);
            return;
        }

        try {
            device.getTransportLayer(Device.FILE_TP).download(name, f, downListener, device.isUnLimitBrandWidth());
        } catch (TransportUnInitiallizedException e) {
            VLog.v(TAG, "download file transport error:" + f.getAbsolutePath());
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The separator is
     * appended so that base /a/track accepts /a/track/x but not /a/track2/x. An IOException counts
     * as outside the folder.
     */
    private static boolean isInsideFolder(File file, String folder) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Splits the path on "/". Segments shorter than 14 characters build result[0], each followed
     * by "/". A longer segment whose text before the first "_" passes StringUtils.isNumeric
     * becomes result[1] and is left out of the prefix; if several do, the last one wins. For
     * /sdcard/app/track/AABB/20200101120000_600 the result is "/sdcard/app/track/AABB/" and
     * "20200101120000". It returns null when no such segment exists or the prefix is 10 characters
     * or fewer.
     */
    private String[] findFileDevMacPath(String path) {
        String[] file = path.split("/");
        String[] result = new String[] {"", ""};
        int findTimeIndex =-1;
        for (int i = 0; i < file.length; i++) {
            if (file[i].length() < 14) {
                result[0] += file[i] + "/";
            } else {
                String currentTime = file[i].split("_")[0];
                if (StringUtils.isNumeric(currentTime)) {
                    result[1] = currentTime;
                    findTimeIndex = i;
                    
                } else {
                    result[0] += file[i] + "/";
                }
            }
        }
        VLog.v(TAG, "findTimeIndex:"+findTimeIndex);
        if (findTimeIndex == -1 || result[0].length() <=10){
            return null;
        }
        return result;
    }

    /**
     * A file that exists is returned unchanged. Otherwise it takes the time segment of the file's
     * directory, looks in the parent folder for the first entry whose name contains that time, and
     * returns that entry plus the original file name. If no entry matches, or the parent folder is
     * missing, the original path is returned. The order of listFiles is not defined, so among
     * several matches any one may be picked.
     */
    final String getgitDownPath(String reallyDownedFile) {
        if (FileUtils.isFileExist(reallyDownedFile)) {
            return reallyDownedFile;
        }
        
        String fileDevMacPath = FileUtils.getFileUrlNoName(reallyDownedFile);
        if (!new File(reallyDownedFile).exists()) {
            String[] fileDevMacName = findFileDevMacPath(fileDevMacPath);
            if (null == fileDevMacName) {
                return reallyDownedFile;
            }
            
            VLog.v(TAG, fileDevMacName[0]+" ---- "+fileDevMacName[1]);
            File file = new File(fileDevMacName[0]);
            boolean isFind = false;
            String fileName = "";
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    fileName = files[i].getName();
                    if (fileName.contains(fileDevMacName[1])) {
                        isFind = true;
                        break;
                    }
                }
                
                if (isFind) {
                    String foundPath = fileDevMacName[0] + fileName + "/" + FileUtils.getFileName(reallyDownedFile);
                    VLog.v(TAG, "isFind:"+reallyDownedFile+" ---- "+foundPath);
                    return foundPath;
                }
            }else {
                VLog.v(TAG, "find folde unexists");
            }
        }
    
        return reallyDownedFile;
    }

    /**
     * 获取返回轨迹信息
     *
     * @param startTimestamp
     * @param endTimestamp
     * @return
     */
    public List<String> getDownloadTrackNameList(long startTimestamp, long endTimestamp) {
        // With a non-empty sensor6 list, names come from the service's sensor6 and tar lists.
        // Otherwise the tracks that overlap the range are collected under the list's lock and
        // their GPS and tar files are tested. A file qualifies if it contains the range start,
        // contains the range end, or lies within the range, and all comparisons are strict.
        // Example: a file spanning 100..150 against the range 120..200 matches the first test. A
        // name found in two lists is added twice.
        List<String> downloadTrackNameList = new ArrayList<>();

        if (trackMgr.trackGsensor.sensor6FileNames.size() > 0) {
            for (TrackFile tf : trackMgr.trackGsensor.sensor6FileNames) {
                //包含在其中
                if (tf.start< startTimestamp && startTimestamp< tf.duration+tf.start) {
                    downloadTrackNameList.add(tf.name);
                }else if (tf.start< endTimestamp && endTimestamp<tf.duration+tf.start) {
                    downloadTrackNameList.add(tf.name);
                }else if (startTimestamp< tf.start && tf.start+tf.duration< endTimestamp) {
                    downloadTrackNameList.add(tf.name);
                }
            }

            for (TrackFile tf : trackMgr.trackGsensor.gpsTarNames) {
                //包含在其中
                if (tf.start< startTimestamp && startTimestamp< tf.duration+tf.start) {
                    downloadTrackNameList.add(tf.name);
                }else if (tf.start< endTimestamp && endTimestamp<tf.duration+tf.start) {
                    downloadTrackNameList.add(tf.name);
                }else if (startTimestamp< tf.start && tf.start+tf.duration< endTimestamp) {
                    downloadTrackNameList.add(tf.name);
                }
            }

        } else {
            List<GpsTrack> geTrackList = new ArrayList<>();
            synchronized (trackMgr.tracks) {
                for (GpsTrack tk : trackMgr.tracks) {
                    //包含在其中
                    if (tk.start< startTimestamp && startTimestamp< tk.duration+tk.start) {
                        geTrackList.add(tk);
                    }else if (tk.start< endTimestamp && endTimestamp<tk.start+tk.duration) {
                        geTrackList.add(tk);
                    }
                }
            }

            for (GpsTrack geT : geTrackList) {
                for (TrackFile tf : geT.gpsFileNames) {
                    //包含在其中
                    if (tf.start< startTimestamp && startTimestamp< tf.duration+tf.start) {
                        downloadTrackNameList.add(tf.name);
                    }else if (tf.start< endTimestamp && endTimestamp<tf.duration+tf.start) {
                        downloadTrackNameList.add(tf.name);
                    }else if (startTimestamp< tf.start && tf.start+tf.duration< endTimestamp) {
                        downloadTrackNameList.add(tf.name);
                    }
                }

                for (TrackFile tf : geT.gpsTarNames) {
                    //包含在其中
                    if (tf.start< startTimestamp && startTimestamp< tf.duration+tf.start) {
                        downloadTrackNameList.add(tf.name);
                    }else if (tf.start< endTimestamp && endTimestamp<tf.duration+tf.start) {
                        downloadTrackNameList.add(tf.name);
                    }else if (startTimestamp< tf.start && tf.start+tf.duration< endTimestamp) {
                        downloadTrackNameList.add(tf.name);
                    }
                }
            }
        }
        return downloadTrackNameList;
    }

    /**
     * 获取GPS轨迹的目标本地存储路径
     *
     * @param device
     * @param trackName
     * @return
     */
    public  String getGesensor6Path(Device device,String trackName) {
        // Returns the device's track base (bssid made safe by forceTrimFileName), a "/gsn" level
        // when the sensor6 list is non-empty, then the name up to its first dot; for example,
        // 20200101120000_60.tar becomes .../20200101120000_60. The result depends on that list's
        // state at the time of the call.
        if (trackMgr.trackGsensor.sensor6FileNames.size() > 0) {
            String[] fileName = trackName.split("\\.");
            return StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(device.bssid) + "/gsn" + "/" + fileName[0];
        } else {
            String[] fileName = trackName.split("\\.");
            return StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(device.bssid) + "/" + fileName[0];
        }
    }

    @Override
    public void onInternetConnected(WifiHandler wifi) {

    }

    @Override
    public void onCameraWifiConnected(Device device) {
        // A camera Wi-Fi connection turns automatic downloading back on and starts it.
        startAutoDownloadGPSTrack(device);
    }

    @Override
    public void onCameraWifiDisconnected(boolean isNetworkConnected) {
         // Only clears the enable flag; running loops stop at their next check.
         stopDownloadTrack();
    }

    /**
     * 开始下载GPS轨迹
     */
    public void startAutoDownloadGPSTrack(Device device) {
        // The automatic flag is set first so that the loop condition in downTrack passes for the
        // downloads started below.
        setIsAutoDownTrack(true);
        downLiveCacheTrack(device);
        startDownloadTrack(device);
    }

    public void startDownloadTrack(Device device) {
        // The flag is set even when the method returns early because the device is null or lacks
        // GPS support.
        isEnableDown = true;
        if (null == device || !device.isSupportGps) {
            return;
        }

        GpsTrack mLiveTrack = null;
        ArrayList<GpsTrack> oldTracks = new ArrayList<GpsTrack>();

        // The split happens under the service list's lock, and the workers receive the split-off
        // references, so they can run without holding the lock. Only the first live track is taken
        // as the live one; any further live tracks join the old list.
        synchronized (trackMgr.tracks) {
            for (GpsTrack info : trackMgr.tracks) {
                if (mLiveTrack == null && info.isLive()) {
                    mLiveTrack = info;
                } else {
                    oldTracks.add(info);
                }
            }
        }
        // The two groups run at the same time on separate runnables, and each call is ignored if
        // that group's earlier run is still active.
        downLive(mLiveTrack, device);
        downOldTrack(oldTracks, device);
    }

    /**
     * Does not wait for the workers. A running transfer sees the change through the base
     * DownListener.isInterrupt, and the downTrack loop sees it before the next file.
     */
    public void stopDownloadTrack() {
        VLog.d(TAG, "stopDownloadTrack");
        isEnableDown = false;
    }

    /**
     * The first id stops downloads and then asks the service to clean the track files still
     * needing download; the other two ask it for the tar list. It always returns false.
     */
    @Override
    public boolean msgArrival(int msgId, Object data) {
        switch (msgId) {
        case 263169:
            stopDownloadTrack();// 停止下载全部视频轨迹文件！
            trackMgr.cleanTrackNeedDownFiles();// 清理了一次轨迹！
            break;
        case 263170:
        case 263171:
            trackMgr.queryTrackTarList();
            break;
        }
        return false;
    }

    /**
     * 下载轨迹文件到轨迹目录并解压，完成后整理轨迹
     */
    public void downTrack(GpsTrack track, Device device, TrackFile trackFile) {
        // onDownError counts a failure against the current file. onFinish marks the file
        // downloaded before extracting, so a failed extraction does not cause a new download. Only
        // types 0 and 2 are extracted. Type 0 on supported models, except the one named model
        // string, tries gzip first; every other case tries a plain tar first. isInterrupt here
        // replaces the base check, so isEnableDown is not consulted during a transfer.
        DownListener downloadlistener = new DownListener() {
            @Override
            public boolean isInterrupt() {
                return !(isAutoDownTrack)&&trackFile==null;
            }

            @Override
            public void onDownError(TransportException e) {
                curTrackFile.downNum += 1;
                VLog.e(TAG, curTrackFile.name + " file download error num:" + curTrackFile.downNum, e);
            }

            @Override
            public void onFinish(String downedFile) {
                curTrackFile.isDownladOK = true;
                if (curTrackFile.type == 0 || curTrackFile.type == 2) {
                    String reallyDownedFile = getgitDownPath(downedFile);
                    String savePath = FileUtils.getFileNameNoEx(reallyDownedFile);
                    File f = new File(reallyDownedFile);
                    if (f.length()<100) {
                        f.delete();
                        VLog.e(TAG, reallyDownedFile+" file length exception.");
                        return;
                    }

                    if (!device.model.equals("DDPai Mini3_V2") && VerConstant.supportGitTargz(device.model) && curTrackFile.type == 0) {
                        String savePathTarGz = savePath+".tar.gz";
                        File fTarGz = new File(savePathTarGz);
                        f.renameTo(fTarGz);
                        if (!CommonUtil.doUnTarGz(savePathTarGz, track.getTrackFolderPath(),false)) {
                            VLog.e(TAG, reallyDownedFile+" doUnTarGz fail");
                            String reallyDownedFileOther = savePath+".tar";
                            File reallyDownedFileFOther = new File(reallyDownedFileOther);
                            fTarGz.renameTo(reallyDownedFileFOther);
                            if (!CommonUtil.unTar(reallyDownedFileOther,track.getTrackFolderPath(),true)) {
                                VLog.e(TAG, reallyDownedFile+" unTar fail. delete it.");
                                return;
                            }

                        }
                    }else{
                        String reallyDownedFileOther = savePath+".tar";
                        File reallyDownedFileFOther = new File(reallyDownedFileOther);
                        f.renameTo(reallyDownedFileFOther);
                        if (!CommonUtil.unTar(reallyDownedFileOther,track.getTrackFolderPath(),false)) {
                            VLog.e(TAG, reallyDownedFile+" unTar fail.");
                            String reallyDownedFileTarGzFile = savePath+".tar.gz";
                            File fTarGzFile = new File(reallyDownedFileTarGzFile);
                            reallyDownedFileFOther.renameTo(fTarGzFile);
                            if (!CommonUtil.doUnTarGz(reallyDownedFileTarGzFile,track.getTrackFolderPath(),true)) {
                                VLog.e(TAG, reallyDownedFile+" doUnTarGz fail, delete it.");
                            }
                            return;
                        }

                    }
                }
            }
        };

        // Given an explicit file, the loop makes one pass, because the next value is then null, so
        // a failure of that file is not retried here; otherwise it keeps pulling from
        // getNextDownloadFile until that returns null.
        TrackFile currentFile = trackFile == null ? track.getNextDownloadFile():trackFile;
        VLog.v(TAG, "isAutoDown:"+isAutoDownTrack+"  currentFile:"+trackFile);
        while (currentFile != null && isEnableDown && device.isConnected && (isAutoDownTrack || trackFile!=null)) {
            File f = new File(track.getTrackFolderPath() + currentFile.name);
            // A name that would resolve outside the track folder is marked as downloaded and
            // skipped, never fetched.
            if (!isInsideFolder(f, track.getTrackFolderPath())) {
                VLog.e(TAG, "track file out of track folder:" + currentFile.name);
                currentFile.isDownladOK = true;
                currentFile = trackFile == null ? track.getNextDownloadFile():null;
                continue;
            }
            try {
                // The shared listener is pointed at each file before its download, so the
                // callbacks update the right TrackFile.
                downloadlistener.setCurTrackFile(currentFile);
                device.getTransportLayer(Device.FILE_TP).download(currentFile.name, f, downloadlistener, device.isUnLimitBrandWidth
                        ());
            } catch (TransportUnInitiallizedException e) {
                VLog.v(TAG, "download file transport error:" + f.getAbsolutePath());
                // Returns without cleanTrack, so nothing downloaded earlier in this call gets
                // merged yet.
                return;
            }
            // The partial file is deleted. Example: a third failure brings downNum to 3, so the
            // file is marked done and the method returns without cleanTrack; below the limit it
            // sleeps 2 s before taking the next file.
            if (!currentFile.isDownladOK) {// 文件没下载完成，失败原因可能是网络断开
                f.delete();
                VLog.v(TAG, currentFile.downNum + " num downlown failed. " + f.getName());
                if (currentFile.downNum >= MAX_ALLOW_DOWN_ERRNUM) {// 允许最多错误次数，超过此数量则放弃本次下载
                    currentFile.isDownladOK = true;
                    return;
                }
                TimeUtils.sleep(2000);// 休眠2s再重试下载
            }
            // 获取下一下载的文件
            currentFile = trackFile == null ? track.getNextDownloadFile():null;
        }
        // Reached when the loop ends by running out of files, being disabled, disconnecting or
        // having automatic downloading turned off, even if some files failed below the limit.
        cleanTrack(track, device);
    }
    /**
     * Base listener holding the file the current download belongs to. Its default isInterrupt
     * follows isEnableDown, but both subclasses in this class override it.
     */
    abstract class DownListener implements DownloadProgressListener {
        TrackFile curTrackFile;

        @Override
        public boolean isInterrupt() {
            return !isEnableDown;
        }

        @Override
        public void onDownloadSize(long mks) {

        }

        @Override
        public void onStart(long mks) {
        }

        @Override
        public void onStopped(String arg0) {
            VLog.d(TAG, "DownListener is stop, file is:" + curTrackFile);
        }

        public void setCurTrackFile(TrackFile trackFile) {
            curTrackFile = trackFile;
        }
    }

    /**
     * 过滤新下载的文件
     */
    public MotionTrack filterNewDownloadFiles(Device device, GpsTrack track, ArrayList<TrackPointData> events) {
        // Returns null when there are no files to filter. The existing merged file is copied to a
        // temp file, and the new points are appended to it; a failed copy returns null before
        // anything is written. If writing fails, the temp file is deleted and the track's counters
        // stay as they were. On success the temp file is renamed to createTrackFileName and the
        // old file is deleted.
        ArrayList<TrackFile> needFilterFiles = track.getNeedFilterGpsFiles();
        VLog.v(TAG, "filterNewDownloadFiles() " + track.trackFolderName + " needFilterFiles " + needFilterFiles.size());
        if (needFilterFiles.isEmpty()) {
            return null;
        }
        double totalMileage = 0;
        double totalElevation = 0;
        double topElevation = 0;
        double addElevation = 0;
        int totalElevationTimes = 0;
        float takeSpeed = 0;
        boolean hasValidGPRMCPoint = false;
        GpsRmcInfo startPoint = null;
        GpsRmcInfo endPoint = null;
        int takeNum = track.alreadyTake;
        int eventNum = track.alreadyEvt;

        GpsRmcInfo lastInfo = null;

        String oriTrackFilePath = track.getTrackFilePath();
        String finalFilePath = track.getTrackFolderPath()+"GPS_"+MapUtils.formatCameraTimeStr(track.start,false)+"_temp" +
                ".txt";
        // A missing original file (the first download) skips the copy, so the temp file starts
        // empty.
        if (new File(oriTrackFilePath).exists() && !FileUtils.copyFile(oriTrackFilePath,finalFilePath)) {
            VLog.e(TAG, "filterNewDownloadFiles() cache old track failed.");
            return null;
        }
        File mFile = new File(finalFilePath);
        FileWriter mWriter = null;
        try {
            mWriter = new FileWriter(mFile, true);
            for (TrackFile mTrackFile : needFilterFiles) {
                List<GpsRmcInfo> infos = MapUtils.getRoutesByFlie(device, new File(track.getTrackFolderPath() + mTrackFile.name));
                if (infos.isEmpty()) {
                    continue;
                }
                // 写入第一个点
                if (lastInfo == null) {
                    lastInfo = infos.get(0);
                    startPoint = lastInfo;
                    endPoint = lastInfo;
                    takeNum++;
                    mWriter.append(lastInfo.getRmc() + LINE_SPLIT);
                    if (lastInfo.getGpgga() != null) {
                        mWriter.append(lastInfo.getGpgga() + LINE_SPLIT);
                    }
                    
                    if (lastInfo.sensorDatas != null && lastInfo.sensorDatas.originalFlag != null) {
                        mWriter.append(lastInfo.sensorDatas.originalFlag + LINE_SPLIT);
                    }
                }

                for (GpsRmcInfo info : infos) {
                    // Points outside the file's own span, start through start + duration, are
                    // ignored entirely, including for the statistics.
                    if (info.time < mTrackFile.start || info.time > mTrackFile.start + mTrackFile.duration) {
                        continue;
                    }
                    if (info.eventDatas != null) {
                        events.addAll(info.eventDatas);
                        for (TrackPointData event : info.eventDatas) {
                            eventNum++;
                            mWriter.append(event.originalFlag + LINE_SPLIT);
                        }
                    }

                    // Event points are always kept. Others are kept only if isPointValid accepts
                    // them against the last kept point, and the kept point becomes the next
                    // reference.
                    if (info.eventDatas != null || MapUtils.isPointValid(lastInfo, info)) {// 有事件的GPS点不能丢
                        takeNum++;
                        mWriter.append(info.getRmc() + LINE_SPLIT);
                        if (info.getGpgga() != null) {
                            mWriter.append(info.getGpgga() + LINE_SPLIT);
                        }
                        
                        if (info.sensorDatas != null && info.sensorDatas.originalFlag != null) {
                            mWriter.append(info.sensorDatas.originalFlag + LINE_SPLIT);
                        }
                        lastInfo = info;
                    }

                    takeSpeed = Math.max(takeSpeed, info.floorSpeed);
                    // Distance is summed from the previous in-range point, whether or not it was
                    // kept, so dropping points does not shorten the mileage.
                    totalMileage += MapUtils.getDistance(endPoint, info);
                    if (track.sensorStatus != 1) {
                        if (info.sensorDatas != null && info.sensorDatas.isValid) {
                            track.sensorStatus = 1;
                        }
                    }
                    if (info.getGpgga() != null) {
                        track.isContainElevation = true;
                        topElevation = Math.max(topElevation, info.elevation);
                        totalElevation += info.elevation;
                        totalElevationTimes++;

                        // Only rises count toward the gain; for elevations 10, 15, 12 and 20 it
                        // adds 5 + 8 = 13.
                        if (info.getGpgga() != null && info.elevation > endPoint.elevation) {
                            addElevation += (info.elevation - endPoint.elevation);
                        }
                    }

                    endPoint = info;
                }
                // Set for any file whose parse returned points, even if all of them fell outside
                // the file's span.
                hasValidGPRMCPoint = true;
            }

            // GpsRmcInfo.equals decides whether the last in-range point was already written; if
            // not, it is appended with its event lines so the file always ends at the track's
            // final position.
            if (endPoint != null && !endPoint.equals(lastInfo)) {// 保证最后一个点被写入
                if (endPoint.eventDatas != null) {
                    for (TrackPointData event : endPoint.eventDatas) {
                        eventNum++;
                        mWriter.append(event.originalFlag + LINE_SPLIT);
                    }
                }
                
                takeNum++;
                mWriter.append(endPoint.getRmc() + LINE_SPLIT);
                if (endPoint.getGpgga() != null) {
                    mWriter.append(endPoint.getGpgga() + LINE_SPLIT);
                }
                
                if (endPoint.sensorDatas != null && endPoint.sensorDatas.originalFlag != null) {
                    mWriter.append(endPoint.sensorDatas.originalFlag + LINE_SPLIT);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "Write new track file falied.", e);
            IoUtils.closeSilently(mWriter);
            mFile.delete();
            return null;
        } finally {
            IoUtils.closeSilently(mWriter);
        }

        track.peakSpeed = Math.max(track.peakSpeed, (int) takeSpeed);
        TrackFile endFile = needFilterFiles.get(needFilterFiles.size() - 1);

        long oldAlreadyTime = track.alreadyTime;
        int oldAlreadyTake = track.alreadyTake;
        int oldAlreadyEvt = track.alreadyEvt;

        // The covered time runs to the end of the last filtered file; for example, a track start
        // of 1000 with a last file at 61000 lasting 60000 gives 120000.
        track.alreadyTime = endFile.start + endFile.duration - track.start;
        track.alreadyTake = takeNum;
        track.alreadyEvt = eventNum;

        File endFinalFile = new File(track.getTrackFolderPath() + track.createTrackFileName());
        // If the rename fails, all three counters roll back, the temp file stays and null is
        // returned.
        if (!mFile.renameTo(endFinalFile)) {
            track.alreadyTime = oldAlreadyTime;
            track.alreadyTake = oldAlreadyTake;
            track.alreadyEvt = oldAlreadyEvt;
            VLog.e(TAG, "filterNewDownloadFiles rename failed. "+endFinalFile);
            return null;
        }
        track.trackFileName = endFinalFile.getName();
        new File(oriTrackFilePath).delete();

        // By this point the file, its name and the counters have already been updated; only the
        // MotionTrack and the start and end events are withheld.
        if (!hasValidGPRMCPoint) {
            VLog.i(TAG, "filterNewDownloadFiles new download not find valid GPRMC data." + track);
            VLog.e(TAG, "摄像机传输的GPRMC文件无效，请让摄像机定位文件是否换行，或者格式错误。");
            return null;
        }

        if (track.pointStart == null) {
            track.pointStart = startPoint;
        }
        track.pointEnd = endPoint;

        MotionTrack mTrack = new MotionTrack();
        mTrack.createTime = track.start;
        mTrack.startPos = startPoint.getLocaticonFlag("////");
        mTrack.endPos = endPoint.getLocaticonFlag("////");
        mTrack.sensorStatus = track.sensorStatus;
        mTrack.peakSpeed = track.peakSpeed;
        // Duration is held in milliseconds (scanNativeTrack multiplies seconds by 1000), so this
        // gives seconds.
        mTrack.totalTime = track.duration / 1000;
        mTrack.totalMileage = (int) totalMileage;
        // Stored as "sum/count", for example "150.0/3", leaving the average to whoever reads it.
        mTrack.totalElevationStr = totalElevation + "/" + totalElevationTimes;
        mTrack.topElevation = topElevation;
        mTrack.addElevation = addElevation;

        // Two synthetic events, of type 7 and type 8, mark the first and last points and are added
        // to the caller's list after the real events.
        TrackPointData startEvent = new TrackPointData();
        startEvent.type = 7;
        startEvent.time = startPoint.time;
        startEvent.devBssid = device.bssid;
        startEvent.latitude = startPoint.getLatitude();
        startEvent.longitude = startPoint.getLongitude();
        startEvent.speed = startPoint.getSpeed();
        startEvent.elevation = startPoint.elevation;
        events.add(startEvent);

        TrackPointData endEvent = new TrackPointData();
        endEvent.type = 8;
        endEvent.time = endPoint.time;
        endEvent.devBssid = device.bssid;
        endEvent.latitude = endPoint.getLatitude();
        endEvent.longitude = endPoint.getLongitude();
        endEvent.speed = endPoint.getSpeed();
        endEvent.elevation = endPoint.elevation;
        events.add(endEvent);

        VLog.v(TAG, "mTrack:" + mTrack);
        return mTrack;
    }

    public boolean isAutoDownTrack() {
        return isAutoDownTrack;
    }

    /**
     * Running loops and listeners read the flag on their next check, so turning it off stops
     * automatic downloads that have no explicit file.
     */
    public void setIsAutoDownTrack(boolean autoDown) {
        isAutoDownTrack = autoDown;
        VLog.v(TAG, "isAutoDown:"+autoDown);
    }

    /**
     * 设置是否允许下载轨迹
     */
    public void setEnableDown(boolean enable) {
        // Sets the same switch as startDownloadTrack and stopDownloadTrack, but starts nothing by
        // itself.
        this.isEnableDown = enable;
    }

}
