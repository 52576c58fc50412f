/*
 * Plays one video from a list of paths passed in the fragment arguments. The source is either a
 * downloaded local file or a URL built for the camera or taken from a cloud album record.
 * onCreateView calls initIntent, which resolves the device, the path list, the start index and the
 * first videoPath. setupPlayer then builds the player if none exists and calls analysisSport,
 * which may inflate an overlay and run local analysis before mediaCtrlPlay hands videoPath to the
 * LocalNewMediaController. Ids registered with the app managers arrive in msgArrival and drive
 * start, release, layout and progress updates. curPos, videoPath, curVideoFile, supportSrMap and
 * isStartAnlyData are shared by these paths and by the lifecycle callbacks, which pause, save the
 * position and restart playback.
 */
package com.bririrex.app.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.IjkMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.NativeMediaPlayerLib;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.player.LocalNewMediaController;
import com.bririrex.app.ui.player.MediaCtrlLineLayouter;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ParsingSRCarAndRoadData;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.dialog.SR3StyleChangeTipsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车驾本地资源回放
 */
public class LocalPlayerFragment extends AbsPlayerFragment implements View.OnClickListener, IMsgObserver {

    private static final String TAG = "LocalPlayerFragment";
    /**
     * Argument keys read by initIntent; when absent, both flags default to false.
     */
    public static final String IS_SPECIAL_CAM = "is_special_cam";
    public static final String IS_PLAYBACK = "is_playback";
    /**
     * 传递过去的文件信息
     */
    public static final String VBASE_FILE = "vbase_file";
    /**
     * Argument key for the cloud album flag, read with a default of false.
     */
    public static final String KEY_KEY_IS_CLOUD_ALBUM = "key_key_is_cloud_album";
    /**
     * Overwritten by every getDatabaseFile lookup that finds a record, so it holds the value from
     * the last path queried, not necessarily the current one.
     */
    public long cloudAlbumID;
    private String cloudAlbumThumbUrl;
    /**
     * Filled in initIntent from the device's API type, its IP and the fixed HTTP port; without a
     * device its fields stay unset. The router uses it to build playback URLs.
     */
    private HttpConnInfo connInfo;
    private static final int PLAYBACK_CACHE_DURATION = 2;
    public boolean isCloudAlbum;
    /**
     * Paths from the "extra" argument, indexed by curPos; many methods index it directly, so it
     * must be non-null and curPos in range before any of them runs.
     */
    private String[] allVideoPaths;
    public VVideo curVideoFile;
    private Device mDevice;
    public VBaseFile isSpecialCamCurrentVbaseFile;//用来选取相机回放集合的指定回放文件
    private boolean isSpecialCam;
    private boolean isPlayback; //是否是行车记录仪回放文件
    /**
     * Stays -1 until initIntent reads "position", which defaults to 0.
     */
    private int curPos = -1;
    //用于解决原生播放不支持问题，记录是否播放不支持异常
    private int mediaPlayUnsupportTime;
    /**
     * Consecutive failed video-size reports; reset to 0 on success or when the third failure is
     * reached.
     */
    private int retryTime;
    /**
     * Analysis result per path, stored by the analysisSport callback; the menu and button updates
     * treat a missing entry as false.
     */
    private Map<String, Boolean> supportSrMap = new HashMap<>();
    private ViewStub viewStub;
    /**
     * Set true by mediaCtrlPlay's post step once a path has gone to the controller, and cleared by
     * message 143380; while it is true, analysisSport does not call mediaCtrlPlay again.
     */
    private boolean       isStartAnlyData;
    /**
     * Filled only for a special camera with a known device, then sorted by VBaseFile's natural
     * order.
     */
    public List<VBaseFile> playbackVideos = new ArrayList<VBaseFile>();
    /** 离开页面之前播放时间，离开页面之后恢复播放 */
    private long lastPos = -1;
    /**
     * Reloads the current videoPath into the controller, with mode 2 for a non-http path and 1 for
     * an http URL.
     */
    private Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            if (mediaController != null) {
                String path = videoPath;
                boolean httpUrl = isStartWithHttp(path);
                mediaController.setMediaPath(path, !httpUrl ? 2 : 1);
            }
        }

    };
    /**
     * Receives a Boolean from the player lib. Example: three false results in a row raise
     * retryTime to 1, 2 and then 3; at 3 the count is reset and the activity finishes instead of a
     * new retry being posted. Each retry is posted 300 ms after a failure, and any true result
     * resets the count to 0.
     */
    private VCallBack videoSizeCallback = new VCallBack() {

        @Override
        public Object callBack(Object obj) {
            boolean success = (Boolean) obj;
            if (success) {
                VLog.v(TAG, "videoSizeCallback obj = true");
                retryTime = 0;
            } else {
                retryTime++;
                VLog.v(TAG, "videoSizeCallback obj = false retryTime = " + retryTime);
                if (retryTime >= 3) {
                    retryTime = 0;
                    getActivity().finish();
                    VLog.v(TAG, "retry more than 3 times, just finish the activity cause play error");
                    return null;
                }
                messageHandler.postDelayed(retryRunnable, 300);
            }
            return null;
        }
    };
    /**
     * Created only by initWaterMgr once the overlay stub has been inflated; stays null otherwise.
     */
    private SportHandlerMgr sportHandlerMgr;
    /**
     * Set by onStop and cleared by onResume, so playback restarts only after a real stop.
     */
    private boolean         isOnStop;
    /**
     * Stays -1 until the first configuration change; later changes with the same orientation are
     * ignored.
     */
    int lastOrientation = -1;

    /**
     * 不重复的分析，只是分析过后再去播放对应的片段
     */
    private void analysisSport() {
        // The overlay is inflated only on the first call with an existing local file that has
        // data.
        initSportHandleView();
        if (curVideoFile != null && new File(curVideoFile.localUrl).exists()) {
            videoPath = "file://" + allVideoPaths[curPos];
        } else {
            videoPath = getPlaybackFileUrl(curPos);
        }
        // The cover stays visible only for an http URL in portrait; local files and landscape hide
        // it.
        boolean httpUrl = videoPath != null && videoPath.startsWith("http");
        if (!httpUrl || this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            frameSurfaceView.videoCover.setVisibility(View.GONE);
        }
        frameSurfaceView.ivFrameSurfacePlayButton.setVisibility(View.GONE);
        verticalShowView.setVisibility(View.VISIBLE);
        updateFrameVerShowView();
        if (curVideoFile != null && sportHandlerView != null) {
            sportHandlerView.setSRInfo(curVideoFile.srInfo);
        }
        VLog.v(TAG, "isStartAnlyData:" + isStartAnlyData);
        // Without the overlay there is nothing to analyse, so playback starts directly unless it
        // has already started.
        if (sportHandlerView == null) { // UI未初始化
            if (!isStartAnlyData)
                mediaCtrlPlay();
            return;
        }
        if (videoPath == null) {
            return;
        }
        // The manager is marked not ready before a new analysis begins.
        sportHandlerMgr.setAnalysisOk(false);
        // Remote URLs skip analysis; only local paths go through startAnlyData, whose callback
        // starts playback.
        if (videoPath.startsWith("http")) {
            if (!isStartAnlyData)
                mediaCtrlPlay();
        } else {
            // The callback gets a Boolean support flag. It first starts playback if that has not
            // happened yet. It hands the controller the manager and the SR state only when the
            // file is supported, caches the flag in supportSrMap and refreshes the views. It
            // returns true only for a downloaded, supported file.
            sportHandlerMgr.startAnlyData(allVideoPaths[curPos], null, 0, new VCallBack() {
                @Override
                public Object callBack(Object obj) {
                    if (mediaController != null && !isStartAnlyData) {
                        mediaCtrlPlay();
                    }
                    boolean isSupport = (Boolean) obj;
                    if (isSupport) {
                        if (mediaController != null) {
                            ((LocalNewMediaController) mediaController).setSportHandlerMgr(sportHandlerMgr);
                            ((LocalNewMediaController) mediaController).mIsSROpen = (Boolean) obj;
                        }
                    } else {
                        sportHandlerMgr.setPreviewVisible(false);
                        if (mediaController != null) {
                            ((LocalNewMediaController) mediaController).setSportHandlerMgr(null);
                        }
                    }
                    VLog.v(TAG, "change file play, file path = " + allVideoPaths[curPos] + ", is support sr = " + obj);
                    // Passes the tip and button views from both the vertical view and the
                    // controller to the manager.
                    sportHandlerMgr.videoParsingSR(new View[]{verticalShowView.tvSrTips, verticalShowView.ivSrBtn, verticalShowView.tvSrTips, verticalShowView.ivSRTip, ((LocalNewMediaController) mediaController).mBtnSr,
                            ((LocalNewMediaController) mediaController).mBtnSr});
                    supportSrMap.put(allVideoPaths[curPos], isSupport);
                    updateFrameVerShowView();
                    if (isVideoDownloaded(allVideoPaths[curPos]) && isSupport)
                        return true;
                    return false;
                }
            });
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 274:
                // The cover is hidden only for a file that is not downloaded yet and only when no
                // manual download is running.
                if (!isVideoDownloaded(allVideoPaths[curPos])) {
                    if (!(mediaController != null && ((LocalNewMediaController)mediaController).isManualDownloading())) {
                        showVideoCover(false, null, null, 0, 0);
                    }
                }
                break;
            case 259:
                boolean manual = false;
                if (mediaController != null && ((LocalNewMediaController)mediaController).isManualDownloading()) {
                    manual = true;
                }
                // During a manual download the wait view is hidden and is never shown again from
                // this message.
                if (manual && waitProgressView.getVisibility() == View.VISIBLE) {
                    waitProgressView.setVisibility(View.GONE);
                }
                Bundle data = (Bundle) msg.obj;
                int value = data.getInt("cache_value");
                // Example: cache_value 100 with the wait view or the cover showing schedules 515
                // in 1500 ms, which hides the wait view. A value of 40 on an http path shows the
                // wait view unless a manual download is running.
                if (value >= 100) {
                    if (waitProgressView.getVisibility() == View.VISIBLE
                            || frameSurfaceView.videoCover.getVisibility() == View.VISIBLE) {
                        messageHandler.sendEmptyMessageDelayed(515, 1500);
                    }
                } else {
                    if (waitProgressView.getVisibility() != View.VISIBLE
                            && videoPath != null && !StringUtils.isEmpty(videoPath)
                            && videoPath.startsWith("http") && !manual) {
                        waitProgressView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 515:
                if (waitProgressView.getVisibility() == View.VISIBLE) {
                    waitProgressView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks the record up by path in the video DAO. On a hit it also overwrites cloudAlbumID and
     * cloudAlbumThumbUrl; on a miss it returns null and leaves them unchanged.
     */
    private VBaseFile getDatabaseFile(String path) {
        VBaseFile tmpVideo = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(path);
        if (tmpVideo == null) {
            return null;
        }
        cloudAlbumID = tmpVideo.cloudAlbumId;
        cloudAlbumThumbUrl = tmpVideo.thumUrl;
        return tmpVideo;
    }

    /**
     * 获取回放文件的url
     */
    private String getPlaybackFileUrl(int cur) {
        // For a special camera the file from the arguments is used whatever cur is; otherwise the
        // database record for allVideoPaths[cur] is used.
        VBaseFile vbaseFile;
        if (isSpecialCam) {
            vbaseFile = isSpecialCamCurrentVbaseFile;
        } else {
            vbaseFile = getDatabaseFile(allVideoPaths[cur]);
        }
        if (vbaseFile == null) {
            return null;
        }
        // A non-cloud file gets its URL from the router, using connInfo and mDevice, when a router
        // exists; in every other case the record's remoteUrl is returned, which may be null.
        if (!isCloudAlbum && DeviceRouterService.getInstance().deviceRouter != null) {
            return DeviceRouterService.getInstance().deviceRouter.getPlayBackFileUrl(connInfo, vbaseFile, mDevice);
        } else {
            if (vbaseFile.remoteUrl == null) {
                return null;
            } else {
                return vbaseFile.remoteUrl;
            }
        }
    }

    /**
     * Must run before any view or player setup, because it fills allVideoPaths, curPos, mDevice
     * and connInfo and picks the first videoPath. getArguments() is used without a null check, so
     * arguments must be set.
     */
    private void initIntent() {
        Bundle bundle = getArguments();
        if (AppLib.getInstance().devMgr != null) {
                String bssid = bundle.getString("extra_bssid");
                String uid = bundle.getString("extra_uuid");
                // If either id is null or empty, the currently connected device is used instead.
                if(bssid == null || StringUtils.isEmpty(bssid) || uid == null || StringUtils.isEmpty(uid)) {
                    mDevice = AppLib.getInstance().devMgr.getCurConnectDev();
                } else {
                    mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uid, bssid);
                }
        }
        isSpecialCam = bundle.getBoolean(IS_SPECIAL_CAM,false);
        isPlayback = bundle.getBoolean(IS_PLAYBACK,false);
        isSpecialCamCurrentVbaseFile = (VBaseFile) bundle.getSerializable(VBASE_FILE);
        isCloudAlbum = bundle.getBoolean(KEY_KEY_IS_CLOUD_ALBUM, false);
        // The playback lists of the device and, if it is associated, of its slave device are
        // merged and then sorted.
        if (isSpecialCam && mDevice != null) {
            //获取行车回放集合
            playbackVideos.addAll(AppLib.getInstance().liveMgr.getPlaybackVideo(mDevice));
            if (mDevice.isAssociated()) {
                playbackVideos.addAll(AppLib.getInstance().liveMgr.getPlaybackVideo(mDevice.getSlaveDev()));
            }
            Collections.sort(playbackVideos);
        }
        allVideoPaths = bundle.getStringArray("extra");
        curPos = bundle.getInt("position", 0);
        connInfo = new HttpConnInfo();
        if (mDevice != null) {
            connInfo.httpUrlPre = DevApiTypeMgr.getInstance().getHttpUrlPre(mDevice.devApiType);
            connInfo.ipAddr = mDevice.ipAddrStr;
            connInfo.port = NetworkContast.HTTP_PORT;
        }

        if (bundle.getString("schema") != null) {
            videoPath = allVideoPaths[curPos];
        } else {
            if (isVideoDownloaded(allVideoPaths[curPos])) {
                videoPath = "file://" + allVideoPaths[curPos];
            } else {
                videoPath = getPlaybackFileUrl(curPos);
            }
            ((ImageAndVideoActivity) getActivity()).updateDownloadedViews();
        }
        curVideoFile = (VVideo) getDatabaseFile(allVideoPaths[curPos]);
        VLog.v(TAG, "initMpLib, will play video path = " + videoPath);
        // On a device that can auto-download, the local file is deleted when its record is missing
        // or unfinished, and the result of the deletion is logged.
        if(mDevice != null && mDevice.canAutoDown()){
            if (curVideoFile == null || !curVideoFile.isDownFinish) {
                VLog.v(TAG, "current is auto down, video non down finish, path = " 
                            + allVideoPaths[curPos] + ", delete result = " 
                            + FileUtils.deleteFile(allVideoPaths[curPos]));
            }
        }
    }

    /**
     * Returns false for null or empty input and true for any string starting with "http", https
     * included.
     */
    private boolean isStartWithHttp(String str) {
        return str != null && !StringUtils.isEmpty(str) && str.startsWith("http");
    }

    /**
     * 判断视频文件是否已经下载完毕，不管是直连还是wifi都需要先判断视频是否存在，因为可能已经下载完毕
     */
    public boolean isVideoDownloaded(String path) {
        // Returns true only for a non-http path whose file exists and whose record is marked
        // finished. Example: an existing file whose record has isDownFinish false gives false. A
        // finished record also posts 197892 to localResMgr on every call, and each call updates
        // cloudAlbumID through getDatabaseFile.
        boolean isStartWithHttp = isStartWithHttp(path);
        VVideo tmpVideo = (VVideo) getDatabaseFile(path);
        VLog.v(TAG, "tmpVideo = " + tmpVideo);
        boolean isDownFinish = new File(path).exists() && (tmpVideo != null)
                && tmpVideo.isDownFinish;
        VLog.v(TAG, "isStartWithHttp = " + isStartWithHttp + ", isDownFinish = " + isDownFinish + ", path = " + path);
        if(isDownFinish){
            AppLib.getInstance().localResMgr.notifyMessage(197892, null);
        }
        return (!isStartWithHttp && isDownFinish);
    }

    /**
     * Runs at most once per view, because viewStub is set on the first inflation and reset only in
     * onDestroyView. It needs a record whose local file exists and a non-negative data check; it
     * then sizes the overlay and creates the manager.
     */
    private void initSportHandleView() {
        //是否需要显示sport
        if (viewStub == null && curVideoFile != null
            && new File(curVideoFile.localUrl).exists() && SportHandHelper.isHasLoclSportData(curVideoFile)>=0) {
            viewStub =  rootView.findViewById(R.id.sport_view_lay_stub);
            viewStub.inflate();
            sportHandlerView = rootView.findViewById(R.id.sport_view_lay);
            updateSportHandlerParams(getResources().getConfiguration().orientation);
            initWaterMgr();
        }
    }

    @Override
    protected void initPlayerLib() {
        // Builds a player of type 16 with hardware decoding and playback mode.
        mediaPlayerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView,
                getActivity(), 16, false);
        mediaPlayerLib.init();
        mediaPlayerLib.setHwDecodeMode(true);
        mediaPlayerLib.setPlayBack(true);
        if (mDevice != null) {
            mediaPlayerLib.setAvDataPort(mDevice.getCurOprDev().avDataPort);
        }
        mediaPlayerLib.setPercent2Start(2);
        mediaPlayerLib.setPlaybackShowCache(true);
        // The size callback is attached to a native or an Ijk lib, so a failed size report
        // triggers the timed retry.
        if (mediaPlayerLib instanceof NativeMediaPlayerLib) {
            ((NativeMediaPlayerLib) mediaPlayerLib).setVideoSizeCallback(videoSizeCallback);
        }
        if(mediaPlayerLib instanceof IjkMediaPlayerLib){
            ((IjkMediaPlayerLib) mediaPlayerLib).setVideoSizeCallback(videoSizeCallback);
        }
        mediaPlayerLib.setShowSurfaceViewBottom(true);
        mediaPlayerLib.setCurAspectRatio(2);
    }

    @Override
    protected void initPlayerViews() {
        // Replaces the container's children with the OSD layout and wires a
        // LocalNewMediaController to it; later code casts mediaController to that class and
        // depends on this.
        containerView = (ViewGroup) rootView.findViewById(R.id.control_surface_view);
        containerView.removeAllViews();
        View viewLayout = null;
        // On OutOfMemoryError inflation is tried once more after a GC; any other exception leaves
        // the layout null, and the activity is finished.
        try {
            viewLayout = View.inflate(getActivity(), R.layout.local_player_osd_layout, null);
        } catch (OutOfMemoryError err1) {
            System.gc();
            viewLayout = View.inflate(getActivity(), R.layout.local_player_osd_layout, null);
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
        if (viewLayout == null) {
            // 无法加载布局，直接把页面关掉
            getActivity().finish();
            return;
        }
        containerView.addView(viewLayout);
        mediaController = new LocalNewMediaController((AbsActionbarActivity)getActivity(),
                mediaPlayerLib, containerView, this);
        ((LocalNewMediaController) mediaController).init();
        ((LocalNewMediaController) mediaController).setOnPlayFileChangedListener(new LocalNewMediaController.OnPlayFileChangedListener() {

            @Override
            public void onPlayFileChanged(String videoPath) {
                // Ignores its argument: it re-reads the record for allVideoPaths[curPos], starts
                // timing with the fragment's videoPath and re-runs analysisSport, which computes
                // videoPath again.
                curVideoFile = (VVideo) getDatabaseFile(allVideoPaths[curPos]);
                ((LocalNewMediaController)mediaController).startCalculateTime(LocalPlayerFragment.this.videoPath);
                analysisSport();
            }
        });
        ((LocalNewMediaController) mediaController)
                .setOnUpdateViewsListener(new LocalNewMediaController.OnUpdateViewsListener() {

            // Gets the downloaded path. It marks the in-memory record finished and switches
            // playback to that path in mode 2. It reapplies lastPos if set, without clearing it,
            // then hides the cover and runs the analysis again.
            @Override
            public void onViewsUpdate(String videoPath) {
                if (getActivity() != null) {
                    ((ImageAndVideoActivity) getActivity()).updateDownloadedViews();
                }
                if (curVideoFile == null) {
                    curVideoFile = (VVideo) getDatabaseFile(allVideoPaths[curPos]);
                }
                curVideoFile.isDownFinish = true;
                LocalPlayerFragment.this.videoPath = videoPath;
                VLog.v(TAG, "download finish, change play video path = " + videoPath);
                mediaController.setMediaPath(LocalPlayerFragment.this.videoPath, 2);
                if (-1 != lastPos) {
                    mediaPlayerLib.seekTo(lastPos);
                }
                showVideoCover(false, null, null, 0, 0);
                analysisSport();
            }
        });
        ((LocalNewMediaController) mediaController).setDevice(mDevice);
        ((LocalNewMediaController) mediaController).setPlayerWaitView(waitProgressView);
        ((LocalNewMediaController) mediaController).setFragment(this);
        ((MediaCtrlLineLayouter) containerView).setMediaCtrl(mediaController);
        ((MediaCtrlLineLayouter) containerView).setmFrameSurfaceView(frameSurfaceView, verticalShowView,null);
        verticalShowView.updateSpeedCtrlView(this);
    }

    /**
     * Called only after the stub is inflated, so sportHandlerView is non-null here.
     */
    private void initWaterMgr(){
        sportHandlerMgr = new SportHandlerMgr(sportHandlerView, null,mediaPlayerLib);
    }

    @Override
    protected void setupPlayer() {

        LogcatUtils.printStack(TAG,"play");
        // Goes on only when this fragment's file matches the activity's mCurrentVBaseFilePath; any
        // other fragment returns at once.
        if (isSpecialCam){
            if (!isSpecialCamCurrentVbaseFile.localUrl.equals(((ImageAndVideoActivity)getActivity()).mCurrentVBaseFilePath)){
                VLog.v(TAG,"isSpecialCamCurrentVbaseFile.localUrl:"+isSpecialCamCurrentVbaseFile.localUrl+hashCode());
                VLog.v(TAG,"((ImageAndVideoActivity)getActivity()).mCurrentVBaseFilePath:"+((ImageAndVideoActivity)getActivity()).mCurrentVBaseFilePath);
                return;
            }
        }else {
            if (!((ImageAndVideoActivity)getActivity()).mCurrentVBaseFilePath.equals(curVideoFile != null ? curVideoFile.localUrl : allVideoPaths[curPos])){
                VLog.v(TAG,"curVideoFile.localUrl:"+(curVideoFile != null ? curVideoFile.localUrl : allVideoPaths[curPos]));
                return;
            }
        }
        ((ImageAndVideoActivity)getActivity()).isAutoPlayed = true;
        VLog.v(TAG, "mLib == null");
        // The base setup runs only when no player exists yet.
        if (mediaPlayerLib == null) {
            super.setupPlayer();
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mediaController != null) {
                mediaController.setLandscapeOrVertical(true);
            }
        }
        // Registration is undone in onPause and renewed in onResume after a stop.
        registerEventHandler();
        analysisSport();
    }

    private void mediaCtrlPlay() {
        // Sleeps 200 ms off the main thread, then sets isStartAnlyData and loads videoPath. It
        // uses mode 2 when the current file is downloaded and 1 otherwise. It then applies and
        // clears lastPos, shows the OSD and posts 143381.
        VLog.v(TAG, "mediaCtrlPlay");
        new VTask<Object, Object>(){

            @Override
            protected Object doBackground(Object param) {
                VThreadUtil.sleep(200);
                return null;
            }

            @Override
            protected void doPost(Object result) {
                isStartAnlyData = true;
                if (mediaController == null) {
                    return;
                }
                VLog.v(TAG, "isStartAnlyData = true;");
                mediaController.setMediaPath(videoPath, isVideoDownloaded(allVideoPaths[curPos]) ? 2
                        : 1);
                // This resumes from the position saved in onPause. lastPos is cleared once used,
                // so later loads start normally.
                if (-1 != lastPos) {
                    mediaPlayerLib.seekTo(lastPos);
                    lastPos = -1;
                }
                mediaController.setOsdMenuVisible(true);
                AppLib.getInstance().localResMgr.notifyMessage(143381,
                        null);
            }
        };
    }

    @Override
    protected void onPlayStarted() {

        // Destroys the current player and builds a new one. The first call raises
        // mediaPlayUnsupportTime to 1 and requests type 4, because the counter is already
        // positive; it then reloads videoPath. A second call shows the error toast and finishes
        // the activity. Without a controller, the player is left null.
        if(mediaPlayerLib!=null){
            mediaPlayerLib.destory();
            mediaPlayerLib = null;
        }
            VLog.v(TAG, "native is not support , switch to custom play.");
            if (mediaController != null) {
                if(GlobalConfig.IS_DEV_MODE){
                    VToast.makeLong( "此机器不支持回放硬解，需定位！！！");
                }
                if (mediaPlayUnsupportTime >= 1) {
                    VLog.i(TAG, "unSupportLocalPlay finish");
                    VToast.makeLong(R.string.player_playing_err);
                    if(getActivity()!=null)
                        getActivity().finish();
                    return;
                }
                mediaPlayUnsupportTime++;
                    if(getActivity()!=null) {
                        mediaPlayerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView,
                                getActivity(), mediaPlayUnsupportTime > 0 ? 4 : 16, false);
                        mediaPlayerLib.init();
                        mediaController.updateMediaPlayerLib(mediaPlayerLib);
                        mediaController.setMediaPath(videoPath, !isStartWithHttp(videoPath) ?
                                2 : 1);
                    }
            }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The first call always goes on; a later one with an unchanged orientation returns early.
        if (lastOrientation != -1 && lastOrientation == newConfig.orientation) {
            // 方向未变化，不再处理
            return;
        }
        lastOrientation = newConfig.orientation;
        if(mediaPlayerLib != null) {
            mediaPlayerLib.updateZoomMode();
        }
        if (mediaController != null ) {
            // Portrait stops the controller's timing and leaves full screen; landscape restarts
            // the timing for videoPath.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                frameSurfaceView.updateChildSurfaceShow(false, newConfig);
                ((LocalNewMediaController)mediaController).stopCalculateTime();
                // The screen keeps itself through the turn, so full screen is left here, bars included.
                mediaController.setLandscapeOrVertical(false);
            } else {
                frameSurfaceView.updateChildSurfaceShow(true, newConfig);
                ((LocalNewMediaController)mediaController).startCalculateTime(videoPath);
            }
        }
        playerFrameLayout.updateByFigurationChanged(newConfig);
        // The overlay is resized for the new orientation; this does nothing if it was never
        // inflated.
        updateSportHandlerParams(newConfig.orientation);

        AppLib.getInstance().configMgr.setCurLocal(AppLib.getInstance().configMgr.getCurLocale());
        if (playerFrameLayout != null && playerFrameLayout.frameSurface != null) {
            playerFrameLayout.frameSurface.dismissMenuPop();
        }
        // The H265 tag and warning are rechecked, because their form depends on orientation.
        updateH265Warn(newConfig.orientation);
        if (mediaController != null) {
            updateFrameVerShowView();
        }
    }

    private void updateSportHandlerParams(int orientation) {
        if (sportHandlerView == null) {
            return;
        }
        // Landscape uses the long screen side as width and the short side as height; portrait uses
        // the short side as width at 16:10. Example: a 1080x2340 portrait screen gives 1080 by
        // 675, since 1080*10/16 is 675.
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int w;
        int h;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = Math.max(metric.widthPixels, metric.heightPixels);
            h = Math.min(metric.widthPixels, metric.heightPixels);
        } else {
            w = Math.min(metric.widthPixels, metric.heightPixels);
            h = w * 10 / 16;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sportHandlerView.getLayoutParams();
        params.width = w;
        params.height = h;
        sportHandlerView.setLayoutParams(params);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initIntent runs before the base view creation so that paths and device are ready.
        initIntent();
        // Registrations with the three managers are removed in onDestroy through unRegister(this).
        AppLib.getInstance().videoMgr.register(2162691, this);
        AppLib.getInstance().videoMgr.register(2162692, this);
        AppLib.getInstance().videoMgr.register(143379, this);
        AppLib.getInstance().videoMgr.register(143380, this);
        AppLib.getInstance().localResMgr.register(143383, this);
        AppLib.getInstance().localResMgr.register(143384, this);
        AppLib.getInstance().liveMgr.register(143385, this);
        AppLib.getInstance().localResMgr.register(143392, this);
        AppLib.getInstance().localResMgr.register(143382, this);
        View viewLayout = super.onCreateView(inflater, container, savedInstanceState);
        // initViews uses rootView and frameSurfaceView, so it comes after the base onCreateView.
        initViews();
        return viewLayout;
    }

    private void initViews() {
        StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.black_full));
        // Showing the cover loads a thumbnail and, if the activity has not auto-played yet, starts
        // playback from the task's post step.
        showVideoCover(true, null, null, 0, 0);
        frameSurfaceView.ivFrameSurfacePlayButton.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The background toggles the activity's title and bottom bars between visible and
                // gone.
                if (getActivity() instanceof ImageAndVideoActivity) {
                    ((ImageAndVideoActivity)getActivity()).setTitleAndBottomLayoutVisibility(((ImageAndVideoActivity)getActivity()).mTitleBarLayout.getVisibility() 
                            == View.VISIBLE ? View.GONE : View.VISIBLE, false);
                }
            }
        });
    }

    @Override
    public boolean msgArrival(int sid, Object obj) {

        // Every id returns false.
        switch (sid) {
            case 143379:
                // Goes through setupPlayer's current-file check, so only the matching fragment
                // starts.
                setupPlayer();
                break;

            // Releases the player, clears isStartAnlyData so the next setup starts playback again,
            // and resets the UI to the cover with the play button.
            case 143380:
                 release();
                isStartAnlyData = false;
                if(mediaController != null) {
                    mediaController.mOsdRoot.setVisibility(View.GONE);
                }
                frameSurfaceView.videoCover.setVisibility(View.VISIBLE);
                waitProgressView.setVisibility(View.GONE);
                frameSurfaceView.ivFrameSurfacePlayButton.setVisibility(View.VISIBLE);
                verticalShowView.setVisibility(View.GONE);
                if(sportHandlerMgr!=null) {
                    sportHandlerMgr.setPreviewVisible(false);
                }
                break;
            case 143383:
                setLayoutParamsMapVisible();
                break;
            // Both ids use the layout without the map.
            case 143384:
            case 143385:
                setLayoutParamsMapGone();
                break;
            case 143392:
                // Re-reads the record to refresh the SR info on the overlay; it needs both a
                // record and the overlay.
                if(curVideoFile != null && sportHandlerView!=null) {
                    curVideoFile = (VVideo) getDatabaseFile(curVideoFile.localUrl);
                    sportHandlerView.setSRInfo(curVideoFile.srInfo);
                }
                break;
            case 143382:
                // The viewer's Snapshot word; snapshot() acts only on the page the viewer shows.
                if (mediaController != null) {
                    mediaController.snapshot();
                }
                break;
            case 2162692:
                // obj must be an Integer. Example: 100 while this fragment is visible and resumed
                // shows the ready toast; any value updates both progress views.
                if (getUserVisibleHint() && isResumed() && (Integer) obj == 100) {
                    VToast.makeShort(R.string.sr_load_and_car_data_ready_to_complete);
                }
                verticalShowView.setProgress((Integer) obj);
                if (mediaController != null) {
                    ((LocalNewMediaController)mediaController).setProgress((Integer) obj);
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void setLayoutParamsMapVisible() {

        // Sizes the surface from the short screen side at 16:9, below the title height, and copies
        // this onto the overlay. Example: a short side of 1080 gives 1080 by 607, since 9720/16 is
        // 607.5 and is cut to 607.
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int w = Math.min(metric.widthPixels, metric.heightPixels);
        int h = w * 9 / 16;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (playerFrameLayout.frameSurface
                .getLayoutParams());
        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.local_surface_title_height);
        if (sportHandlerView != null) {
            RelativeLayout.LayoutParams wparams = (RelativeLayout.LayoutParams) sportHandlerView.getLayoutParams();
            wparams.width = layoutParams.width;
            wparams.height = layoutParams.height;
            wparams.topMargin = layoutParams.topMargin;
            sportHandlerView.setSuperLayoutParams(wparams);
        }
        playerFrameLayout.mapVisibleChangeLayout(layoutParams);
    }
    
    /**
     * Keeps the current width and height and only resets the top margin, to 0 in landscape or to
     * the surface margin dimension in portrait; the overlay copies the result.
     */
    private void setLayoutParamsMapGone() {
        if (playerFrameLayout.frameSurface == null) {
            return;
        }

        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) (playerFrameLayout.frameSurface
                .getLayoutParams());
        surfaceParams.removeRule(RelativeLayout.CENTER_IN_PARENT);//可能会被中心放置
        if (playerFrameLayout.frameSurface.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            surfaceParams.topMargin = DisplayUtils.dip2px(getActivity(), 0);
        } else {
            surfaceParams.topMargin = (int) playerFrameLayout.frameSurface.getResources().
                getDimension(R.dimen.local_surface_margin_top);
        }
        if (sportHandlerView != null) {
            RelativeLayout.LayoutParams wparams = (RelativeLayout.LayoutParams) sportHandlerView.getLayoutParams();
            wparams.width = surfaceParams.width;
            wparams.height = surfaceParams.height;
            wparams.topMargin = surfaceParams.topMargin;
            sportHandlerView.setSuperLayoutParams(wparams);
        }
        playerFrameLayout.mapVisibleChangeLayout(surfaceParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only after a stop that followed a started playback; on the first resume,
        // startup is left to setupPlayer.
        if (mediaController !=null &&
            isStartAnlyData && isOnStop) {//非第一次resume,重新解析
            VLog.v(TAG," if (mediaCtrl != null && isStartAnlyData)");
            ((LocalNewMediaController)mediaController).resume();
            isOnStop = false;
            registerEventHandler();
            mediaCtrlPlay();
        }
        int orinentation = getResources().getConfiguration().orientation;
        updateH265Warn(orinentation);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The thumbnail utility is stopped while this page is in the foreground.
        if (AppLib.getInstance().localResMgr.thumbUtil != null) {
            AppLib.getInstance().localResMgr.thumbUtil.stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops parsing and the controller, and sets isOnStop so onResume knows to reload.
        ParsingSRCarAndRoadData.getInstance().setStopParsingSRData();
        isOnStop = true;
        if (mediaController != null && mediaController.isSupportHide()) {
            mediaController.hide(false);
        }
        if (mediaController != null) {
            ((LocalNewMediaController)mediaController).stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VLog.v(TAG,"onDestroyView");
        // Clearing it lets initSportHandleView inflate the overlay again when the view is
        // recreated.
        viewStub = null;
    }
    
    @Override
    public void onDestroy() {
        // The pending retry is removed so it cannot run against a destroyed fragment.
        messageHandler.removeCallbacks(retryRunnable);
        if(frameSurfaceView != null){
            frameSurfaceView.closeH265WarnPopup();
        }
        super.onDestroy();
        if(sportHandlerMgr!=null){
            sportHandlerMgr.onDestry();
        }

        // Each unRegister undoes every id this fragment registered with that manager in
        // onCreateView.
        AppLib.getInstance().videoMgr.unRegister(this);
        AppLib.getInstance().localResMgr.unRegister(this);
        AppLib.getInstance().liveMgr.unRegister(this);
        if (verticalShowView != null) {
            verticalShowView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the delete button is forwarded to the controller.
        if (v.getId() == R.id.btn_delete) {
            if (mediaController != null) {
                mediaController.onPerformClick(v, null);
            }
        }
    }
    
    public int getCurPos() {
        return curPos;
    }

    /**
     * Valid only after initIntent has filled allVideoPaths and curPos.
     */
    public String getCurrentVideoPath() {
        return allVideoPaths[curPos];
    }

    public String[] getVideoPaths() {
        return allVideoPaths;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The position is saved only while playing, and mediaCtrlPlay seeks to it on the next
        // load; a player that is already paused leaves lastPos unchanged.
        if (mediaPlayerLib != null
                && mediaPlayerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
            lastPos = mediaPlayerLib.getCurTime();
            mediaPlayerLib.pause();
        }
        unregisterEventHandler();
    }

    private void updateFrameVerBtn(){
        boolean currentSrState = mediaController != null && ((LocalNewMediaController)mediaController).mIsSROpen;

        boolean isFileSupportSr = supportSrMap.get(allVideoPaths[curPos])!=null && supportSrMap.get(allVideoPaths[curPos]);

        boolean isDownloaded = isVideoDownloaded(allVideoPaths[curPos]);

        verticalShowView.setButtonVisibility(isFileSupportSr,currentSrState,isDownloaded);

        // The buttons are hidden in landscape and shown in portrait.
        int orientation = verticalShowView.getResources().getConfiguration().orientation;
        boolean isLand =orientation == Configuration.ORIENTATION_LANDSCAPE;

        verticalShowView.setVisibility(isLand?View.GONE:View.VISIBLE);

    }

    private void updateFrameVerShowView(){

        // Both steps call isVideoDownloaded, so each refresh queries the database twice and may
        // post its notification twice.
        updateMediaCtrlMenu();
        updateFrameVerBtn();

    }

    private void updateMediaCtrlMenu() {
        boolean isFileSupportSr = supportSrMap.get(allVideoPaths[curPos]) != null && supportSrMap.get(allVideoPaths[curPos]);
        boolean isDownloaded = isVideoDownloaded(allVideoPaths[curPos]);

        // The menu is always allowed for ordinary files, and for special-camera files only once
        // they are downloaded.
        boolean isSupportMenu = !isSpecialCam || isDownloaded;

        if (mediaController != null) {
            ((LocalNewMediaController)mediaController).updateMenu(isDownloaded, isFileSupportSr,isSupportMenu);
        }
    }

	/**
	 * 显示或者隐藏回放h265标签
	 */
	private void updatePlaybackH265TagVisible(boolean visible) {
		View view = frameSurfaceView.findViewById(R.id.tv_playback_h265);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 相机连接本地h265弹窗 and h265提示Tag
	 */
	private void updateH265Warn(int orientation) {
		// Nothing changes for a null or empty path.
		if(videoPath == null || StringUtils.isEmpty(videoPath)){
			return;
		}
		// H265 is judged from the file name alone.
		boolean isH265Video = SportUtils.isH265VideoFile(FileUtils.getFileName(videoPath));
		//机器连接，设备非h265编码时显示h265标签
		if (mDevice != null && mDevice.isConnected && mDevice.params.video_codec != 1 && isH265Video && PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE) {
			VLog.v(TAG, "device connect, show h265 tag");
			updatePlaybackH265TagVisible(true);
			updateH265WarnVisible(orientation, false);
			return;
		}

		//机器连接，设备h265编码时显示h265提示
		if (mDevice != null && mDevice.isConnected && mDevice.params.video_codec == 1 && isH265Video && PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE) {
			VLog.v(TAG, "device connect, show h265 pop");
			updatePlaybackH265TagVisible(false);
			updateH265WarnVisible(orientation, true);
			return;
		}

		//机器未连接，h265文件显示提示
		if (isH265Video && PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE) {
			VLog.v(TAG, "device disconnect, show h265 pop");
			updateH265WarnVisible(orientation, true);
		}else{
			updateH265WarnVisible(orientation,false);
		}
	}

	private void updateH265WarnVisible(int orientation, boolean visible){
		// Portrait always closes the popup and uses the inline warning; landscape hides the inline
		// warning and opens the popup through messageHandler.post.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			frameSurfaceView.closeH265WarnPopup();
			if (visible) {
				frameSurfaceView.showH265Warn();
			}else{
				frameSurfaceView.hideH265Warn();
			}
		}else{
			frameSurfaceView.hideH265Warn();
			if(visible){
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						frameSurfaceView.showH265WarnPopup();
					}
				});
			}else{
				frameSurfaceView.closeH265WarnPopup();
			}
		}
	}
    private void showSR3TipDialog(){
        final SR3StyleChangeTipsDialog tipsDialog = new SR3StyleChangeTipsDialog(getActivity());
        tipsDialog.setViewLayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        tipsDialog.setCancelable(false);
        tipsDialog.setOnSimpleDialogWithBackClickListener(new SR3StyleChangeTipsDialog.OnSR3StyleChangeTipsDialogClickListener() {
            @Override
            public void onCancel(SR3StyleChangeTipsDialog simpleDialog) {
                ((ImageAndVideoActivity)getActivity()).showSR3ChangeTipsPopupWindow(R.string.popupwindow_sr3_cancel_tips);
            }
            @Override
            public void onConfirm(SR3StyleChangeTipsDialog simpleDialog) {
                ((ImageAndVideoActivity)getActivity()).showSR3ChangeTipsPopupWindow(R.string.popupwindow_sr3_confirm_tips);
                curVideoFile.srInfo = 1;
                sportHandlerView.setSRInfo(curVideoFile.srInfo);
                AppLib.getInstance().localResMgr.videoDao.update(curVideoFile);
            }
        });
        tipsDialog.show();
    }

    public void mediaPause() {
        // Pauses only from states other than pause, end, stop and playback end; in those states
        // the call only logs.
        if (mediaPlayerLib != null
                && mediaPlayerLib.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE
                && mediaPlayerLib.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END
                && mediaPlayerLib.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_STOP
                && mediaPlayerLib.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYBACK_END) {
            mediaPlayerLib.pause();
        } else {
            VLog.v(TAG, "media player already pause");
        }
    }

    @Override
    public void showVideoCover(boolean show, String source, String selector, int bitmapWidth,
            int bitmapHeight) {
        // Returns early if any of the three cover views is missing.
        if (frameSurfaceView == null || frameSurfaceView.videoCover == null || frameSurfaceView.defaultVideoCover == null) {
            return;
        }
            // show true shows the default cover and loads the thumbnail off the main thread; show
            // false hides both covers at once.
            if (show) {

                frameSurfaceView.defaultVideoCover.setVisibility(View.VISIBLE);
                new VTask<Object, Bitmap>(){ //异步获取封面

                    @Override
                    protected Bitmap doBackground(Object param) {
                        Bitmap bitmap = null;
                        try {
                            // The cover is taken from the current path.
                            // An OutOfMemoryError leaves it null.
                            bitmap = ((ImageAndVideoActivity)getActivity()).getBitmap(allVideoPaths[curPos],frameSurfaceView.videoCover);
                        } catch (OutOfMemoryError err1) {
                            System.gc();
                        }
                        return bitmap;
                    }

                    @Override
                    protected void doPost(Bitmap result) {
                        // The real cover is shown only when a bitmap came back and the player is
                        // absent or not playing.
                        frameSurfaceView.defaultVideoCover.setVisibility(View.GONE);
                        if (result != null) {
                            frameSurfaceView.videoCover.setImageBitmap(result);
                            // 未播放时显示封面
                            if (mediaPlayerLib == null || (!mediaPlayerLib.isPlaying())){
                                frameSurfaceView.videoCover.setVisibility(View.VISIBLE);
                            }
                        }

                        // 尚未自动播放时开始播放
                        if (getActivity() != null && !((ImageAndVideoActivity) getActivity()).isAutoPlayed) {
                            setupPlayer();
                        }

                    }
                };
            } else {
                frameSurfaceView.defaultVideoCover.setVisibility(View.GONE);
                frameSurfaceView.videoCover.setVisibility(View.GONE);
            }
    }
}
