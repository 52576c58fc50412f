/*
 * Plays a list of recorded videos, each either a local file or a remote playback URL from a camera
 * device or cloud album, and overlays GPS track and sport data read from the current file. Intent
 * extras supply the device, the path array and the starting index. initMainViews picks the first
 * play path and builds the player, and initOtherViews builds the media controller and then starts
 * sport analysis, which in turn starts playback. curPos and videoPath are shared by many methods:
 * next and previous navigation moves curPos, and the controller's callbacks reload the database
 * record, map and sport state for it. Rotation, pause, stop and resume keep the title bar, map,
 * H265 warning and last play position in step.
 */
package com.bririrex.app.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.map.modle.OptionLine;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.IjkMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.NativeMediaPlayerLib;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.player.LocalNewMediaController;
import com.bririrex.app.ui.player.MediaCtrlLineLayouter;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ParsingSRCarAndRoadData;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.util.widget.WAysnTask;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives clicks from the title bar buttons, and device connection events once onCreate registers
 * it with devMgr.
 */
public class LocalPlayerActivity extends AbsPlayerActivity implements View.OnClickListener, IDeviceStateListener {

    /**
     * Set from KEY_KEY_IS_CLOUD_ALBUM; when true, the title uses the record's create time and
     * getPlaybackFileUrl uses the record's remoteUrl instead of the device router.
     */
    public boolean                    isCloudAlbum;
    /**
     * Intent extra keys; initIntent reads them, and IS_FROM_LOCAL_ALBUM is also checked by
     * disconnected and isAutoRestoreAPDeviceWifi.
     */
    public static final String        IS_SPECIAL_CAM             = "is_special_cam";
    public static final String        IS_PLAYBACK                = "is_playback";
    public static final String        VBASE_FILE                 = "vbase_file";
    public static final String        KEY_KEY_IS_CLOUD_ALBUM     = "key_key_is_cloud_album";
    public static final String        IS_FROM_LOCAL_ALBUM        = "is_from_local_album";
    private static final String       TAG                        = "LocalPlayerActivity";
    /**
     * Stays null when devMgr is absent or the lookup finds no device; connInfo setup, the
     * disconnect handler and the H265 check then skip their device-specific steps.
     */
    private Device                    mDevice;
    /**
     * Filled only for special cams, sorted, and read with the same index as allVideoPaths (curPos
     * or the requested position).
     */
    public List<VBaseFile>            playbackVideos             = new ArrayList<>();
    /**
     * Overwritten, together with cloudAlbumThumbUrl, by every getDatabaseFile call that finds a
     * record, including the calls made inside isVideoDownloaded.
     */
    public long                       cloudAlbumID;
    /**
     * -1 means no saved position; onPause stores the play time here, and it is sought to after a
     * path is set again.
     */
    private long                      lastPos                    = -1;
    /**
     * Every access indexes this with curPos, so curPos must stay between 0 and length - 1;
     * getNextVideoPath and getPreVideoPath clamp it to that range.
     */
    private String[]                  allVideoPaths;
    private VVideo                    curVideoFile;
    private boolean                   isSpecialCam;
    /**
     * The -1 start value is replaced in initMainViews by the "position" extra, which defaults to
     * 0.
     */
    private int                       curPos                     = -1;
    private HttpConnInfo              connInfo;
    /**
     * Maps a file path to the SR support flag from its analysis; a missing key means not analysed
     * yet and is read as unsupported.
     */
    private Map<String, Boolean>      supportSrMap               = new HashMap<>();
    private boolean                   isPlayback;
    private View                      titleBarLayout;
    private VBaseFile                 isSpecialCamCurrentVbaseFile;
    /**
     * Counts consecutive failed play attempts reported by videoSizeCallback; it goes back to 0 on
     * success or when it reaches 3.
     */
    private int                       retryTime;
    // 当视频播放异常时，可进行重连
    private Runnable                  retryRunnable              = new Runnable() {
                                                                     @Override
                                                                     public void run() {
                                                                         if(mediaController != null) {
                                                                             // Type 1 is passed for http URLs and 2 for any other
                                                                             // path, the same split that mediaCtrlPlay uses for
                                                                             // remote and downloaded files.
                                                                             int type = isHttpUrl(videoPath) ? 1 : 2;
                                                                             mediaController.setMediaPath(videoPath, type);
                                                                         }
                                                                     }
                                                                 };
    /**
     * Given to the native or Ijk player in initMainViews. Example: false, false gives two retries
     * 300 ms apart; a third false in a row resets the count and closes the page; any true in
     * between brings the count back to 0.
     */
    private VCallBack                 videoSizeCallback          = new VCallBack() {

                                                                     @Override
                                                                     public Object callBack(Object obj) {
                                                                         boolean isSuccess = (Boolean) obj;
                                                                         if(isSuccess) {// 播放正常
                                                                             VLog.v(TAG, "videoSizeCallback obj = true");
                                                                             retryTime = 0;
                                                                         }else { // 播放失败，若3次仍失败，则退出页面
                                                                             retryTime++;
                                                                             VLog.v(TAG, "videoSizeCallback obj = false retryTime = "+retryTime);
                                                                             if(retryTime >= 3) {
                                                                                 retryTime = 0;
                                                                                 finish();
                                                                                 VLog.v(TAG, "retry more than 3 times, just finish the activity cause play error");
                                                                                 return null;
                                                                             }
                                                                             // The retry goes through messageHandler so onDestroy
                                                                             // can remove it with removeCallbacks before the
                                                                             // activity is torn down.
                                                                             messageHandler.postDelayed(retryRunnable, 300);
                                                                         }
                                                                         return null;
                                                                     }

                                                                 };
    private String                    cloudAlbumThumbUrl;
    private SportHandlerMgr           sportHandlerMgr;
    private boolean                   isStartAnlyData;                              // 数据是否开始解析
    /**
     * Set in onStop and cleared in onResume, which restarts playback only when both this flag and
     * isStartAnlyData are set.
     */
    private boolean                   isOnStop;
    private int                       mediaPlayUnsupportTime;

    /**
     * Refreshes the menu, delete button, title and SR buttons, then starts playback. Special cams
     * and http streams start at once. Local files start only after the sport analysis calls back.
     * isStartAnlyData makes sure mediaCtrlPlay is only triggered while playback has not yet
     * started.
     */
    private void analysisSport() {
        updateFrameVerShowView();
        if(isSpecialCam){
            if(!isStartAnlyData){
                mediaCtrlPlay();
            }
        }else {
            // Without a play path there is nothing to analyse or play.
            if (videoPath == null) {
                return;
            }
            // Cleared for each new file before either branch below runs.
            sportHandlerMgr.setAnalysisOk(false);
            // Remote streams are not analysed; playback starts directly.
            if(videoPath.startsWith("http")){
                if(!isStartAnlyData){
                    mediaCtrlPlay();
                }
            }else{
                // The callback gets a Boolean SR flag. It starts playback if needed, hands the
                // sport manager to the controller only when SR is supported, and caches the result
                // per path.
                sportHandlerMgr.startAnlyData(allVideoPaths[curPos], null, 0L, new VCallBack() {

                    @Override
                    public Object callBack(Object obj) {
                        if(mediaController!=null && !isStartAnlyData) {
                            mediaCtrlPlay();
                        }

                        Boolean isSupportSR = (Boolean) obj;
                        if(isSupportSR) {
                            ((LocalNewMediaController) mediaController).setSportHandlerMgr(sportHandlerMgr);
                            ((LocalNewMediaController) mediaController).mIsSROpen = isSupportSR;
                        }else {
                            sportHandlerMgr.setPreviewVisible(false);
                            ((LocalNewMediaController) mediaController).setSportHandlerMgr(null);
                        }
                        VLog.v(TAG, "change file play, file path = "+ allVideoPaths[curPos] + ", is support sr = " + obj);
                        // Passes the SR-related views of the vertical panel and the controller so
                        // the manager can update them for this file.
                        sportHandlerMgr.videoParsingSR(new View[] {verticalShowView.tvSrTips, verticalShowView.ivSrBtn, verticalShowView.tvSrTips, verticalShowView.ivSRTip, ((LocalNewMediaController) mediaController).mBtnSr, ((LocalNewMediaController) mediaController).mBtnSr});
                        // Cached before updateFrameVerShowView runs, because updateMediaCtrlMenu
                        // and updateFrameVerBtn read the flag from this map.
                        supportSrMap.put(allVideoPaths[curPos], isSupportSR);
                        updateFrameVerShowView();
                        // True only when the file is fully downloaded locally and SR is supported.
                        return isVideoDownloaded(allVideoPaths[curPos]) && isSupportSR;
                    }
                });
            }
        }
    }

    /**
     * Draws the track only when OverlayFactory builds a line from the GPS list and the event data
     * of all points add up to more than two track points.
     */
    private void fillGpsInfos(List<GpsRmcInfo> gpsInfos) {
        OptionLine optionLine = OverlayFactory.getOptionLine(gpsInfos);
        if (optionLine == null) return;
        VLog.v(TAG, "has gps, optionLine = " + optionLine);
        // 如果有轨迹才显示
        ArrayList<TrackPointData> pointsDatas = new ArrayList<>();
        for (GpsRmcInfo gpsRmcInfo : gpsInfos) {
            if(gpsRmcInfo.eventDatas != null && !gpsRmcInfo.eventDatas.isEmpty()) {
                pointsDatas.addAll(gpsRmcInfo.eventDatas);
            }
        }
        VLog.v(TAG, "has gps, point data size = " + pointsDatas.size());
        // Example: two collected points return without drawing; three points are passed to
        // setTrackByFile.
        if (pointsDatas.isEmpty() || pointsDatas.size() <= 2) return;
        VLog.v(TAG, "has gps, track point data = " + pointsDatas);
        mapView.setTrackByFile(optionLine, pointsDatas, false);
    }

    /**
     * Uses the controller's record time for videoPath and appends the front or rear camera label
     * for associated or tagged files; cloud album files use the record's createTime instead.
     */
    private String getDDPLocalPlayerTitle() {
        String recordTime = ((LocalNewMediaController) mediaController).getRecordTime(videoPath);
        String videoName = FileUtils.getFileName(videoPath);
        // && binds tighter than ||, so a tagged path gets the label even when curVideoFile is
        // null.
        if (curVideoFile!=null && curVideoFile.isAssociateFile || VBaseFile.isTagFile(videoPath)) {
            recordTime += getFileTag(videoName);
        }
        // Replaces the whole title built above instead of adding to it.
        if(isCloudAlbum && curVideoFile != null) {
            recordTime = TimeUtils.formatTimeDesc(curVideoFile.createTime) + getFileTag(videoName);
        }
        return recordTime;
    }

    /**
     * Looks the path up in the local video table; a found record also overwrites cloudAlbumID and
     * cloudAlbumThumbUrl, which showVideoCover later reads.
     */
    private VBaseFile getDatabaseFile(String fileName) {
        VBaseFile curBaseFile = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(fileName);
        if (curBaseFile == null) return null;
        cloudAlbumID = curBaseFile.cloudAlbumId;
        cloudAlbumThumbUrl = curBaseFile.thumUrl;
        return curBaseFile;
    }

    /**
     * Returns the front camera label unless the path is a rear camera file.
     */
    private String getFileTag(String path){
        int tagId = R.string.record_camera_front;
        if (VBaseFile.isRearCamFile(path)) {
            tagId = R.string.record_camera_behind;
        }
        return getString(tagId);
    }

    /**
     * Returns the cached thumbnail for the current local file and tries to create it when it is
     * missing; returns null when there is no record or the image still does not exist.
     */
    private String getLocalCoverPath() {
        VBaseFile baseFile = getDatabaseFile(allVideoPaths[curPos]);
        if(baseFile != null){
            if(StringUtils.isEmpty(baseFile.cacheImgUrl) || !new File(baseFile.cacheImgUrl).exists()){
                //尝试去生成缩略图。
                baseFile.updateCacheImgUrl();
            }
            // Checked again because updateCacheImgUrl may leave no image on disk.
            if(new File(baseFile.cacheImgUrl).exists()){
                return baseFile.cacheImgUrl;
            }
        }
        return null;
    }

    /**
     * Builds the title for devApiType 2. It replaces curVideoFile with a new VVideo that carries
     * only the device's association flag. Names ending in upper-case "MP4" are parsed for their
     * time; other names fall back to getDDPLocalPlayerTitle.
     */
    private String getNPDLocalPlayerTitle() {
        String recordTime;
        curVideoFile = new VVideo();
        curVideoFile.isAssociateFile = mDevice.isAssociated();
        if (videoPath.endsWith("MP4")) {
            // The 13 characters before the last dash are read as yyMMdd-HHmmss (six digits, a
            // dash, six digits), and the "20" prefix turns them into the four-digit-year pattern
            // used below.
            String timeStr = videoPath
                    .substring(videoPath.lastIndexOf("-") - 13, videoPath.lastIndexOf("-"));
            timeStr = "20" + timeStr;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
            try {
                Date date = sdf.parse(timeStr);
                long time = date.getTime();
                recordTime = TimeUtils.getTimePlayBackSeekBar(time, true);
                recordTime += getFileTag(videoPath);
            } catch (Exception e) {
                VLog.e(TAG, e.getMessage());
                recordTime = "";
            }
        }else {
            recordTime =  getDDPLocalPlayerTitle();
        }
        return recordTime;
    }

    /**
     * Asks the device playback manager for the cover file of playbackVideos[curPos]; returns null
     * when curPos is past the end of the list.
     */
    private String getPlaybackCoverPath() {
        String coverPath = null;
        VBaseFile baseFile = null;
        if(!playbackVideos.isEmpty() && curPos <= playbackVideos.size() - 1) baseFile = playbackVideos.get(curPos);
        if(baseFile != null){
            coverPath = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getCurConnectDev()).getNewFolderFilePath(mDevice, baseFile.name, true);
        }
        return coverPath;
    }

    /**
     * Special cams take the entry from playbackVideos and others take the database record for the
     * path. Non-cloud files with a device router get a router-built URL; otherwise the record's
     * remoteUrl is used, and the result is null when neither exists.
     */
    private String getPlaybackFileUrl(int position) {
        String url = null;
        VBaseFile playbackVideo;
        if(isSpecialCam){
            playbackVideo = position <= playbackVideos.size() - 1 ? playbackVideos.get(position) : null;
        }else{
            playbackVideo = getDatabaseFile(allVideoPaths[position]);
        }
        if (!isCloudAlbum && playbackVideo!= null && DeviceRouterService.getInstance().deviceRouter != null) {
            url = DeviceRouterService.getInstance().deviceRouter.getPlayBackFileUrl(connInfo, playbackVideo, mDevice);
        }else{
            if (playbackVideo != null && playbackVideo.remoteUrl != null) {
                url = playbackVideo.remoteUrl;
            }
        }
        return url;
    }

    @Override
    public void connected(Device dev) {

    }

    @Override
    public void disconnected(Device dev) {
        // Disconnect events can only be matched against a known device.
        if (mDevice == null) return;
        // Device ids are compared ignoring case. The toast always shows, but the page closes only
        // when it was not opened from the local album.
        if (dev.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
            VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet), dev.getName()));
            if (!getIntent().getBooleanExtra(IS_FROM_LOCAL_ALBUM, false))
                finish();
        }
    }

    /**
     * Handles the player messages after the base class has processed them, and ignores them all
     * once the activity is finishing.
     */
    @Override
    protected void afterHandleMessage(Message msg) {
        if (isFinishing()) {
            return;
        }
        super.afterHandleMessage(msg);
        switch (msg.what) {
            case 259:// 视频加载完成隐藏dialog
                // A manual download has its own progress display, so the wait view is hidden while
                // one is running.
                boolean isManualDownloading = false;
                if(mediaController != null && ((LocalNewMediaController) mediaController).isManualDownloading()) {
                    isManualDownloading = true;
                }
                if (isManualDownloading && waitProgressView.getVisibility() == View.VISIBLE) {
                    waitProgressView.setVisibility(View.GONE);
                }
                Bundle data = (Bundle) msg.obj;
                int percent = data.getInt("cache_value");
                // Example: cache_value 100 with the wait view or cover still showing queues
                // message 515, which hides the wait view 1500 ms later.
                if (percent >= 100) {
                    if (waitProgressView.getVisibility() == View.VISIBLE || surfaceView.videoCover.getVisibility() == View.VISIBLE) {
                        messageHandler.sendEmptyMessageDelayed(515, 1500);
                    }
                } else {
                    // Below 100 percent, the wait view is shown again only while streaming an http
                    // path and not downloading by hand.
                    if (waitProgressView.getVisibility() != View.VISIBLE && videoPath != null && !StringUtils.isEmpty(videoPath) && isHttpUrl(videoPath) && !isManualDownloading) {
                        waitProgressView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 274:
                // A fully downloaded file or a running manual download keeps the cover as it is;
                // otherwise the cover is hidden.
                if (isVideoDownloaded(allVideoPaths[curPos]) || ((LocalNewMediaController) mediaController).isManualDownloading())return;
                showVideoCover(false, null, null, 0, 0);
                break;
            case 515:
                if (waitProgressView.getVisibility() == View.VISIBLE) {
                    waitProgressView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Reads the path list and start index and chooses videoPath for it. It builds connInfo from
     * the device, deletes unfinished auto-download leftovers, and then creates and sets up the
     * player with the retry callback.
     */
    @Override
    protected void initMainViews() {
        allVideoPaths = getIntent().getStringArrayExtra("extra");
        curPos = getIntent().getIntExtra("position", 0);
        connInfo = new HttpConnInfo();
        if (mDevice != null) {
            connInfo.httpUrlPre = DevApiTypeMgr.getInstance().getHttpUrlPre(mDevice.devApiType);
            connInfo.ipAddr = mDevice.ipAddrStr;
            connInfo.port = NetworkContast.HTTP_PORT;
        }
        if (getIntent().getStringExtra("schema") != null) {
            videoPath = allVideoPaths[curPos];
        } else if (isVideoDownloaded(allVideoPaths[curPos])) {
            videoPath = "file://" + allVideoPaths[curPos];
        } else {
            videoPath = getPlaybackFileUrl(curPos);
        }
        curVideoFile = (VVideo) getDatabaseFile(allVideoPaths[curPos]);
        VLog.v(TAG, "initMpLib, will play video path = " + videoPath);
        if (mDevice != null && mDevice.canAutoDown()) {
            // 自动下载未完成的文件先删除
            if (curVideoFile == null || !curVideoFile.isDownFinish) {
                // FileUtils.deleteFile runs while this log message is built, so removing the log
                // line would also remove the delete.
                VLog.v(TAG, "current is auto down, video non down finish, path = " + allVideoPaths[curPos]
                        + ", delete result = " + FileUtils.deleteFile(allVideoPaths[curPos]));
            }
        }
        mediaPlayerLib = MediaPlayerFactory.getMediaPlayerLib(contentSurfaceView, this, 16, false);
        mediaPlayerLib.init();
        mediaPlayerLib.setHwDecodeMode(true);
        mediaPlayerLib.setPlayBack(true);
        if (mDevice != null) {
            mediaPlayerLib.setAvDataPort(mDevice.getCurOprDev().avDataPort);
        }
        // Both player types take the same callback, so the retry logic works whichever one the
        // factory returns.
        if (mediaPlayerLib instanceof NativeMediaPlayerLib) {
            ((NativeMediaPlayerLib) mediaPlayerLib).setVideoSizeCallback(videoSizeCallback);
        }
        if (mediaPlayerLib instanceof IjkMediaPlayerLib) {
            ((IjkMediaPlayerLib) mediaPlayerLib).setVideoSizeCallback(videoSizeCallback);
        }
        mediaPlayerLib.setShowSurfaceViewBottom(true);
        mediaPlayerLib.setCurAspectRatio(2);
    }

    /**
     * Inflates the OSD layout into the control surface and creates the controller and its
     * listeners. It then sets up the sport views; the activity closes if the layout cannot be
     * inflated.
     */
    @Override
    protected void initOtherViews() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        controlLayout = (ViewGroup) findViewById(R.id.control_surface_view);
        controlLayout.removeAllViews();
        View osdView;
        // On OutOfMemoryError, inflation is tried once more after System.gc(); any other exception
        // leaves osdView null.
        try {
            osdView = inflater.inflate(R.layout.local_player_osd_layout, null);
        } catch (OutOfMemoryError e) {
            System.gc();
            osdView = inflater.inflate(R.layout.local_player_osd_layout, null);
        } catch (Exception e) {
            VLog.e(TAG, e);
            osdView = null;
        }
        if (osdView == null) {
            finish();
            return;
        }
        controlLayout.addView(osdView);
        mediaController = new LocalNewMediaController(this, mediaPlayerLib, controlLayout, null);
        mediaController.init();
        ((LocalNewMediaController) mediaController).setOnPlayFileChangedListener(new LocalNewMediaController.OnPlayFileChangedListener() {
            @Override
            public void onPlayFileChanged(String path) {
                curVideoFile = (VVideo) getDatabaseFile(allVideoPaths[curPos]);
                ((LocalNewMediaController) mediaController).startCalculateTime(videoPath);
                updateFrameMapView(getResources().getConfiguration().orientation);
                analysisSport();
            }
        });
        ((LocalNewMediaController) mediaController).setOnUpdateViewsListener(new LocalNewMediaController.OnUpdateViewsListener() {
            @Override
            public void onViewsUpdate(String path) {
                videoPath = path;
                VLog.v(TAG, "download finish, change play video path = " + videoPath);
                mediaController.setMediaPath(videoPath, 2);
                if (lastPos != -1) {
                    mediaPlayerLib.seekTo(lastPos);
                }
                showVideoCover(false, null, null, 0, 0);
                analysisSport();
            }
        });
        ((LocalNewMediaController) mediaController).setDevice(mDevice);
        ((LocalNewMediaController) mediaController).setPlayerWaitView(waitProgressView);
        ((MediaCtrlLineLayouter) controlLayout).setMediaCtrl(mediaController);
        ((MediaCtrlLineLayouter) controlLayout).setmFrameSurfaceView(surfaceView, verticalShowView, null);
        // Called last because initWaterMgr starts analysisSport, which needs mediaController to
        // exist.
        initWaterMgr();
    }

    /**
     * Resolves the device by uuid and bssid when both extras are non-empty, otherwise takes the
     * connected device. It then reads the flags and, for special cams, collects the playback list.
     */
    private void initIntent() {
        if (AppLib.getInstance().devMgr != null) {
            String bssid = getIntent().getStringExtra("extra_bssid");
            String devUuid = getIntent().getStringExtra("extra_uuid");
            if (bssid != null && !StringUtils.isEmpty(bssid) && devUuid != null && !StringUtils.isEmpty(devUuid)) {
                mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(devUuid, bssid);
            } else {
                mDevice = AppLib.getInstance().devMgr.getCurConnectDev();
            }
        }
        isSpecialCam = getIntent().getBooleanExtra(IS_SPECIAL_CAM, false);
        isPlayback = getIntent().getBooleanExtra(IS_PLAYBACK, false);
        isSpecialCamCurrentVbaseFile = (VBaseFile) getIntent().getSerializableExtra(VBASE_FILE);
        isCloudAlbum = getIntent().getBooleanExtra(KEY_KEY_IS_CLOUD_ALBUM, false);
        // For an associated device the slave's recordings are added as well, and sorting merges
        // both lists into one order.
        if (isSpecialCam) {
            playbackVideos.addAll(AppLib.getInstance().liveMgr.getPlaybackVideo(mDevice));
            if (mDevice.isAssociated()){
                playbackVideos.addAll(AppLib.getInstance().liveMgr.getPlaybackVideo(mDevice.getSlaveDev()));
            }
            Collections.sort(playbackVideos);
        }
    }

    /**
     * Depends on allVideoPaths and curPos, which initMainViews fills.
     */
    private void initViews() {
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black_full));
        titleBarLayout = findViewById(R.id.rl_title_bar_layout);
        findViewById(R.id.title_back).setOnClickListener(this);
        View delete = findViewById(R.id.btn_delete);
        delete.setOnClickListener(this);
        // The delete button's image is replaced with the more-menu selector; its click still
        // reaches onClick, which forwards it to the controller.
        ImageView tmp = (ImageView) findViewById(R.id.btn_delete);
        tmp.setImageDrawable(getDrawable(R.drawable.player_more_btn_selector));

        // Files not downloaded yet show a cover while the stream loads.
        if (!isVideoDownloaded(allVideoPaths[curPos])) {
            showVideoCover(true, null, null, 0, 0);
        }

        int orientation = getResources().getConfiguration().orientation;
        titleBarLayout.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }

    /**
     * Inflates the sport views and sizes them to 16:9 for the current screen. It then creates the
     * sport manager on the player and starts analysis.
     */
    private void initWaterMgr() {
        ((ViewStub) findViewById(R.id.sport_view_lay_stub)).inflate();
        sportHandlerView = (SportHandlerView) findViewById(R.id.sport_view_lay);
        secondSportHandlerView = (SportHandlerView) findViewById(R.id.sport_view_water_lay_id);
        // 根据当前屏幕大小按16:9设定运动数据视图的宽高
        DisplayMetrics dispMetrics = DisplayUtils.getDisplaySize(getContext());
        int viewWidth, viewHeight;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewHeight = dispMetrics.heightPixels;
            viewWidth = viewHeight * 16 / 9;
        }else {
            viewWidth = dispMetrics.widthPixels;
            viewHeight = viewWidth * 9 / 16;
        }
        updateSportHandlerParams(viewWidth, viewHeight);
        sportHandlerMgr = new SportHandlerMgr(sportHandlerView, secondSportHandlerView, mediaPlayerLib);
        analysisSport();
    }

    /**
     * Builds a VTask whose background step waits 200 ms before the post step sets the play path
     * and restores lastPos.
     */
    private void mediaCtrlPlay(){
        new VTask<Object, Object>() {
            @Override protected Object doBackground(Object param) {
                VThreadUtil.sleep(200);
                return null;
            }

            @Override protected void doPost(Object val) {
                // Set before the path is set so later analysisSport calls do not start playback
                // again.
                isStartAnlyData = true;
                VLog.v(TAG, "isStartAnlyData = true;");
                // Downloaded files use type 2 and remote files type 1, as in retryRunnable.
                mediaController.setMediaPath(videoPath, isVideoDownloaded(allVideoPaths[curPos]) ? 2 : 1);
                if(-1 != lastPos){
                    mediaPlayerLib.seekTo(lastPos);
                }
            }
        };
    }

    /**
     * Message 2162692 carries an Integer progress that goes to both the vertical view and the
     * controller; 2162689 closes the page. The method returns false in all cases.
     */
    @Override
    public boolean msgArrival(int what, Object arg0) {
        super.msgArrival(what, arg0);
        switch (what) {
            case 2162692:
                VLog.v(TAG, ":msgArrival:" + what);
                verticalShowView.setProgress((Integer) arg0);
                ((LocalNewMediaController) mediaController).setProgress((Integer) arg0);
                break;
            case 2162689:
                finish();
                break;
        }
        return false;
    }

    public int getCurPos() {
        return curPos;
    }

    public String getCurrentVideoPath() {
        return allVideoPaths[curPos];
    }

    public String getNextVideoPath() {
        curPos++;
        if(curPos >= allVideoPaths.length) curPos = allVideoPaths.length - 1;
        if(isVideoDownloaded(allVideoPaths[curPos]))return "file://" + allVideoPaths[curPos];
        else return getPlaybackFileUrl(curPos);
    }

    public String getPreVideoPath() {
        curPos--;
        if(curPos < 0) curPos = 0;
        if(isVideoDownloaded(allVideoPaths[curPos])) return "file://" + allVideoPaths[curPos];
        else return getPlaybackFileUrl(curPos);
    }

    public int getVideoNum() {
        return allVideoPaths.length;
    }

    public String[] getVideoPaths() {
        return allVideoPaths;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        // True only for a known device with devType 1 when the page was not opened from the local
        // album.
        return mDevice != null && mDevice.devType == 1 && !getIntent().getBooleanExtra(IS_FROM_LOCAL_ALBUM, false);
    }

    /**
     * A path counts as downloaded only when it is not an http URL, the file exists, and its
     * database record is a VVideo marked isDownFinish. As side effects, the lookup updates the
     * cloud album fields and a finished file sends message 197892 to localResMgr.
     */
    public boolean isVideoDownloaded(String path) {
        boolean isStartWithHttp = isHttpUrl(path);
        VVideo tmpVideo = (VVideo) getDatabaseFile(path);
        VLog.v(TAG, "tmpVideo = " + tmpVideo);
        boolean isDownFinish = new File(path).exists() && tmpVideo != null && tmpVideo.isDownFinish;
        VLog.v(TAG, "isStartWithHttp = " + isStartWithHttp + ", isDownFinish = " + isDownFinish + ", path = " + path);
        if (isDownFinish) {
            AppLib.getInstance().localResMgr.notifyMessage(197892, null);
        }
        return !isStartWithHttp && isDownFinish;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // The delete button, now shown as the more menu, is handled by the controller.
            case R.id.btn_delete:
                mediaController.onPerformClick(v, null);
                break;
            case R.id.title_back:
                finish();
                break;
            // Shows or hides the map.
            case R.id.tv_player_track_menu:
                mapView.setVisibility(mapView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Rotation toggles the title bar and the controller's time calculation. It then resizes the
     * sport views, rebuilds the map, and resets the status bar, popup menu, vertical buttons and
     * H265 warning for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mediaPlayerLib != null) {
            mediaPlayerLib.updateZoomMode();
        }
        // Portrait shows the title bar and stops the time calculation; landscape hides the bar and
        // restarts the calculation for videoPath.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            surfaceView.updateChildSurfaceShow(false, newConfig);
            titleBarLayout.setVisibility(View.VISIBLE);
            ((LocalNewMediaController) mediaController).stopCalculateTime();
        } else {
            surfaceView.updateChildSurfaceShow(true, newConfig);
            titleBarLayout.setVisibility(View.GONE);
            ((LocalNewMediaController) mediaController).startCalculateTime(videoPath);
        }
        playerFrameLayout.updateByFigurationChanged(newConfig);//oritentation change proc.
        updateSportHandlerParams(newConfig.orientation);
        updateFrameMapView(newConfig.orientation);
        // Sets the locale from configMgr again after the configuration change.
        AppLib.getInstance().configMgr.setCurLocal(AppLib.getInstance().configMgr.getCurLocale());
        setStatusBarVsibility(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        if (playerFrameLayout != null && playerFrameLayout.frameSurface != null) {
            playerFrameLayout.frameSurface.dismissMenuPop();
        }
        updateFrameVerShowView();
        updateH265Warn(newConfig.orientation);
        mediaController.onConfigurationChanged(newConfig);
    }

    /**
     * initIntent runs before super.onCreate, so mDevice and the flags are set before the base
     * class setup. initViews runs after it, once the layout and allVideoPaths exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initIntent();
        contentLayoutId = R.layout.activity_custom_local_player_layout;
        super.onCreate(savedInstanceState);
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        AppLib.getInstance().videoMgr.register(2162691, this);
        AppLib.getInstance().videoMgr.register(2162692, this);
        initViews();
    }

    /**
     * Removes any pending playback retry before the base teardown; the sport manager and both
     * registrations are released after it.
     */
    @Override
    public void onDestroy() {
        messageHandler.removeCallbacks(retryRunnable);
        surfaceView.closeH265WarnPopup();
        super.onDestroy();
        if (sportHandlerMgr != null) {
            sportHandlerMgr.onDestry();
        }
        AppLib.getInstance().videoMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
    }

    /**
     * Back closes the page in portrait and returns the controller to portrait in landscape. Volume
     * keys return false so the system handles them; every other key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // 竖屏情况,按Back键，退出界面
                    finish();
                } else {// 横屏
                    mediaController.setLandscapeOrVertical(false);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return false;
        }
        return true;
    }

    /**
     * The position is saved only while playing, so a paused or idle player keeps the earlier
     * lastPos.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mediaPlayerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
            lastPos = mediaPlayerLib.getCurTime();
            mediaPlayerLib.pause();
        }
        // When the page is closing, the thumbnail work stopped in onStart is restarted.
        if (isFinishing()) {
            AppLib.getInstance().localResMgr.redothumbUtil();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((LocalNewMediaController) mediaController).resume();
        // Playback is rebuilt only if it had started before and the activity went through onStop;
        // a plain pause-resume does not reset the path.
        if(mediaController != null && isStartAnlyData && isOnStop){
            VLog.v(TAG, " if (mediaCtrl != null && isStartAnlyData)");
            this.isOnStop = false;
            mediaCtrlPlay();
        }
        if(mapView!= null) mapView.setmActivity(this);
        setStatusBarVsibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        updateFrameMapView(getResources().getConfiguration().orientation);
        updateH265Warn(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Thumbnail generation is stopped while the player is visible.
        if (AppLib.getInstance().localResMgr.thumbUtil != null) {
            AppLib.getInstance().localResMgr.thumbUtil.stop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops SR data parsing and marks the stop so onResume knows to restart playback.
        ParsingSRCarAndRoadData.getInstance().setStopParsingSRData();
        this.isOnStop = true;
        if (mediaController != null && mediaController.isSupportHide()) {
            mediaController.hide(false);
        }
        if(mediaController != null) ((LocalNewMediaController)mediaController).stop();
    }

    /**
     * When loading, the cover comes from the special-cam playback cover or the local cache image,
     * and a non-empty cloud album thumbnail overrides both. When nothing usable exists, the device
     * is asked for a thumbnail by start time. Glide loads the found image; otherwise the default
     * cover shows. When not loading, both covers are hidden.
     */
    @Override
    public void showVideoCover(boolean isLoading, String url, String thumImgUrl, int defaultResId, int loadingResId) {
        if (surfaceView!=null && surfaceView.videoCover != null && surfaceView.defaultVideoCover != null) {
            if (isLoading) {
                String coverPath = null;
                if(isSpecialCam){
                    coverPath = getPlaybackCoverPath();
                }else {
                    coverPath = getLocalCoverPath();
                }
                // cloudAlbumThumbUrl is set as a side effect of getDatabaseFile, so it reflects
                // the last record looked up.
                if(!StringUtils.isEmpty(cloudAlbumThumbUrl)){
                    coverPath = cloudAlbumThumbUrl;
                }
                if ((StringUtils.isEmpty(coverPath) || !new File(coverPath).exists()) && StringUtils.isEmpty(cloudAlbumThumbUrl)) {
                    VBaseFile baseFile = null;
                    if(curPos <= (playbackVideos.size() - 1)) baseFile = playbackVideos.get(curPos);
                    if (baseFile != null) {
                        String createThumUri;
                        if (mDevice.isAssociated()&& VBaseFile.isRearCamFile(baseFile.name)) {
                            // startTime is multiplied by 1000 before the lookup; rear camera files
                            // of an associated device ask the slave device's playback manager.
                            createThumUri = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev()).getThumbImgByTime(((VVideo) baseFile).startTime * 1000L);
                        }else {
                            createThumUri = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice).getThumbImgByTime(((VVideo) baseFile).startTime * 1000L);
                        }

                        if (!StringUtils.isEmpty(createThumUri)) {
                            coverPath = createThumUri;
                        }
                    }
                }
                // Read as (non-empty path and file exists) or cloud thumbnail present, so a cloud
                // URL is loaded even though it is not a local file.
                if(!StringUtils.isEmpty(coverPath) && new File(coverPath).exists() || !StringUtils.isEmpty(cloudAlbumThumbUrl)) {
                    Glide.with(this)
                            .load(coverPath).diskCacheStrategy(DiskCacheStrategy.RESULT).into(surfaceView.videoCover);
                    surfaceView.defaultVideoCover.setVisibility(View.GONE);
                    surfaceView.videoCover.setVisibility(View.VISIBLE);
                } else {
                    surfaceView.defaultVideoCover.setVisibility(View.VISIBLE);
                    surfaceView.videoCover.setVisibility(View.GONE);
                }
            } else {
                surfaceView.defaultVideoCover.setVisibility(View.GONE);
                surfaceView.videoCover.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getCloseExit() {
        return 0;
    }

    @Override
    public int getOpenEnter() {
        return 0;
    }

    /**
     * Only special cams change the delete button's visibility, showing it just for files that are
     * already downloaded.
     */
    private void updateDeleteBtnVisible() {
        if (isSpecialCam) {
            View delete = findViewById(R.id.btn_delete);
            delete.setVisibility(isVideoDownloaded(allVideoPaths[curPos]) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * In portrait the GPS data is read in the background and the map filled from it; in landscape
     * the map and its controls are hidden.
     */
    private void updateFrameMapView(int currentorientation) {
        if (currentorientation == Configuration.ORIENTATION_PORTRAIT) {
            SystemUtils.asyncTaskExec(new AnalysisMapAsyncTask(this));
        }else {
            mapView.setVisibility(View.GONE);
            mapView.gpsSportLayout.setVisibility(View.GONE);
            mapView.modeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Called after any file or orientation change; each step reads curPos and supportSrMap for the
     * current file.
     */
    private void updateFrameVerShowView() {
        updateMediaCtrlMenu();
        updateDeleteBtnVisible();
        updateTitle();
        updateFrameVerBtn();
    }

    /**
     * The SR button is shown as supported only after analysis has stored true for this path.
     */
    private void updateFrameVerBtn(){
        boolean isSROpen = ((LocalNewMediaController) mediaController).mIsSROpen;
        Boolean isSupportSR = supportSrMap.get(allVideoPaths[curPos]);
        verticalShowView.setButtonVisibility((isSupportSR != null && isSupportSR), isSROpen, isVideoDownloaded(allVideoPaths[curPos]));
    }

    /**
     * Landscape fills the screen using the larger side as width; portrait uses the smaller side as
     * width with a 16:9 height. Example: a 1080 x 2340 screen gives 1080 x 607 in portrait and
     * 2340 x 1080 in landscape.
     */
    private void updateSportHandlerParams(int orientation){
        DisplayMetrics dispMetrics = getResources().getDisplayMetrics();
        int min = dispMetrics.widthPixels;
        int max = dispMetrics.heightPixels;
        int viewWidth, viewHeight;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewWidth = Math.max(min, max);
            viewHeight = Math.min(min, max);
        }else {
            viewWidth = Math.min(min, max);
            viewHeight = viewWidth * 9 / 16;
        }
        updateSportHandlerParams(viewWidth, viewHeight);
    }

    /**
     * Applies the same size to both sport views, skipping any view that is null.
     */
    private void updateSportHandlerParams(int width, int height){
        ViewGroup.LayoutParams lp;
        if(sportHandlerView != null) {
            lp = sportHandlerView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            sportHandlerView.setLayoutParams(lp);
        }
        if(secondSportHandlerView != null) {
            lp = secondSportHandlerView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            secondSportHandlerView.setLayoutParams(lp);
        }
    }

    /**
     * Decides between the H265 tag and the warning from the file name, the device codec setting
     * and whether the phone uses SF_DECODE. Without a device, only the warning is shown or hidden.
     */
    private void updateH265Warn(int orientation){
        if(videoPath == null || StringUtils.isEmpty(videoPath)){
            return;
        }
        boolean isVideoH265 = SportUtils.isH265VideoFile(FileUtils.getFileName(videoPath));
        if(mDevice == null) {
            //device disconnected
            if(isVideoH265 && PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE) {
                VLog.v(TAG, "device disconnect, show h265 pop");
                updateH265WarnVisible(orientation,true);
            }else{
                updateH265WarnVisible(orientation,false);
            }
            return;
        }

        // A connected device with video_codec other than 1 shows the tag without the warning;
        // video_codec 1 shows the warning and hides the tag.
        if(mDevice.isConnected && mDevice.params.video_codec!=1 && isVideoH265
                && PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE) {
            VLog.v(TAG, "device connect, show h265 tag");
            updatePlaybackH265TagVisible(true);
            updateH265WarnVisible(orientation,false);
        }else if(mDevice.isConnected && mDevice.params.video_codec == 1 && isVideoH265
                && PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE){
            VLog.v(TAG, "device connect, show h265 pop");
            updatePlaybackH265TagVisible(false);
            updateH265WarnVisible(orientation,true);
        }else if(isVideoH265 && PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE){
            VLog.v(TAG, "device disconnect, show h265 pop");
            updateH265WarnVisible(orientation,true);
        }else {
            updateH265WarnVisible(orientation,false);
        }
    }

    /**
     * Portrait uses the inline warning and closes the popup; landscape hides the inline warning
     * and shows the popup through messageHandler.post.
     */
    private void updateH265WarnVisible(int orientation, boolean isShow){
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            surfaceView.closeH265WarnPopup();
            if(isShow) surfaceView.showH265Warn();
            else surfaceView.hideH265Warn();
        }else {
            surfaceView.hideH265Warn();
            if(isShow) {
                messageHandler.post(new Runnable() {
                    @Override public void run() {
                        surfaceView.showH265WarnPopup();
                    }
                });
            }else {
                surfaceView.closeH265WarnPopup();
            }
        }
    }

    /**
     * A special cam file that is not downloaded yet gets a menu where not all items are clickable;
     * the SR flag counts only when analysis stored true.
     */
    private void updateMediaCtrlMenu() {
        Boolean supportSR = supportSrMap.get(allVideoPaths[curPos]);
        boolean isDownFinish = isVideoDownloaded(allVideoPaths[curPos]);
        boolean isSetClickableAll = true;
        if(isSpecialCam && !isDownFinish){
            isSetClickableAll = false;
        }
        ((LocalNewMediaController) mediaController).updateMenu(isDownFinish, supportSR != null && supportSR, isSetClickableAll);
    }

    private void updatePlaybackH265TagVisible(boolean isVisible){
        surfaceView.findViewById(R.id.tv_playback_h265).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * devApiType 2 uses the file-name time format; any other or missing device uses the
     * controller's record time.
     */
    private void updateTitle() {
        String title;
        if (mDevice != null && mDevice.devApiType == 2) {
            title = getNPDLocalPlayerTitle();
        }else {
            title = getDDPLocalPlayerTitle();
        }
        ((TextView) findViewById(cn.smssdk.gui.R.id.tv_title)).setText(title);
    }

    /**
     * Static task that reaches the activity through getT(), reading the GPS data for the current
     * video in the background and showing or hiding the map's GPS controls afterwards.
     */
    private static class AnalysisMapAsyncTask extends WAysnTask<LocalPlayerActivity> {

        AnalysisMapAsyncTask(LocalPlayerActivity context) {
            super(context);
        }

        /**
         * An empty or null result hides the GPS layout and mode button; otherwise they are shown
         * and the track is drawn.
         */
        @Override protected void onPostExecute(Object o) {
            LocalPlayerActivity activity = getT();
            List<GpsRmcInfo> gpsInfos = (List<GpsRmcInfo>) o;
            if(gpsInfos == null || gpsInfos.isEmpty()) {
                VLog.v(TAG, "gps data is null or empty");
                activity.mapView.gpsSportLayout.setVisibility(View.GONE);
                activity.mapView.modeBtn.setVisibility(View.GONE);
            } else {
                activity.mapView.gpsSportLayout.setVisibility(View.VISIBLE);
                activity.mapView.modeBtn.setVisibility(View.VISIBLE);
                activity.fillGpsInfos(gpsInfos);
            }
        }

        @Override protected List<GpsRmcInfo> doInBackground(Object... objects) {
            LocalPlayerActivity activity = getT();
            List<GpsRmcInfo> locGPSData = null;
            int isHasData = 0;
            boolean isLocalGPSData = false;
            String vPath = activity.allVideoPaths[activity.curPos].replace("file://", "");
            isHasData = SportHandHelper.isHasLoclGPSData(vPath);
            String gpsPath = SportHandHelper.getGPSSportPathByVideoPath(vPath);
            // Only the codes 0, 2, 4 and 6 from isHasLoclGPSData allow local parsing.
            if(isHasData == 0 || isHasData == 2
                    || isHasData == 4 || isHasData == 6) {
                isLocalGPSData =true;
            }
            VLog.v(TAG, "gps path = " + gpsPath + ", isHasData = " + isHasData);
            if (gpsPath != null && !StringUtils.isEmpty(gpsPath) && isLocalGPSData) {
                VLog.v(TAG, "gps path = " + gpsPath + ", isHasData = " + isHasData);
                String ts1 = SportUtils.getVideoNameNoExByPath(activity.allVideoPaths[activity.curPos]);
                VLog.v(TAG, "has gps path, create time = " + SportUtils.getVideoCreateTimeByName(ts1));

                // Parsing needs the video's database record; without one the result is null and
                // the GPS controls are hidden.
                VVideo baseFile = (VVideo) activity.getDatabaseFile(vPath);
                if(null == baseFile)return null;
                locGPSData = SportHandHelper.AnalysisNormalData(gpsPath, baseFile);
            }
            return locGPSData;
        }
    }
}
