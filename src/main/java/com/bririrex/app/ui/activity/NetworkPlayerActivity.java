package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.AudioPlayer;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.networkvideo.HttpProxyServer;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.player.MediaCtrlLineLayouter;
import com.bririrex.app.ui.player.NetworkMediaCtrller;
import com.bririrex.app.ui.util.DisplayUtils;

import java.io.File;

import org.videolan.libvlc.EventHandler;

/**
 *
描述	网络视频播放
 */
public class NetworkPlayerActivity extends AbsPlayerActivity {
    private static final String TAG = "NetworkPlayerActivity";

    /**
     * -1 means no saved position. onPause sets it only while playing, and onResume and both proxy
     * callbacks seek to it whenever it is not -1.
     */
    private long lastPos  = -1;

    private AudioPlayer audioPlayer;
    /**
     * Set only in the local-file branch of onResume. While it is null the audio handler skips play
     * and stop, but pause still goes through.
     */
    private VideoOperateMgr.AudioMixInfo ainfo;
    private String videoCoverUrl, videoCoverAve;
    private int videoCoverW, videoCoverH;
    private int quality;
    private String bssid;//网经视频的设备的bssid
    private HttpProxyServer proxy;
    private boolean isVideoCompress;
    private String playIngVideoPath;//正在播放中的视频地址
    public static final String EXTRA_IS_CLOUD_ALBUM_DEV_BSSID = "extra_is_cloud_album_dev_bssid";
    public static final String EXTRA_IS_CLOUD_ALBUM_ASSOICATE = "extra_is_cloud_album_assocciate";
    public static final String EXTRA_SPORT_URL = "extra_sport_URL";
    public static final String EXTRA_SPORT_DURATION = "extra_sport_duration";
    public static final String EXTRA_VIDEO_IS_COMPRESS = "extra_video_is_compress";
    //视频视频链接地址key
    public static final String EXTRA_VIDEO_URL = "extra_video_URL";
    //视频封面url路径
    public static final String EXTRA_VIDEO__COVNER_URL = "extra_video_cover_URL";
    //视频封面主色调
    public static final String EXTRA_VIDEO__COVNER_IMAGEAVE = "extra_video_cover_ImageAve";
    //视频封面宽
    public static final String EXTRA_VIDEO__COVNER_COVERW = "extra_video_cover_coverW";
    //视频封面高
    public static final String EXTRA_VIDEO__COVNER_COVERH = "extra_video_cover_coverH";
    //视频质量
    public static final String EXTRA_VIDEO__QUALITY = "extra_video_quality";
    //是否是下载的视频
    public static final String EXRA_VIDEO_IS_DWONLOAD = "extra_video_is_download";
    //是否是云收藏的视频
    public static final String EXRA_VIDEO_IS_CLOUD_COLECTS = "extra_video_is_cloud_colects";
    public static final String EXTRA_VIDEO_SOURCE_TYPE = "extra_video_source_type";
    public static final String EXTRA_SKIP_CAR_ROAD = "extra_skip_car_road";
    //测速信息
    public static final String EXTRA_MEASURE_SPEED_INFO = "extra_measure_speed_info";
    public static final String EXTRA_VIDEO_NOT_NEED_SPORT = "extra_video_not_need_sport";
    public static final String SR_INFO = "sr_info";
    private boolean skipCarRoad = false;
    public int videoSourceType;
    private int srInfo;
    private boolean isCloudAlbumAssociate = false;

    private boolean isCloudColectsVideo = false;
    private MeasureSpeedInfo measureSpeedInfo;

    private String model;

    /**
     * Must run at most once and after the player exists. The ViewStub is replaced by its layout on
     * inflate, so a second findViewById for the stub returns null. SportHandlerMgr also takes
     * mediaPlayerLib, so srInfo, measureSpeedInfo and the player must be set before this call.
     */
    private void initWaterMgr(NetworkMediaCtrller controll) {
        ViewStub sportsViewStub = (ViewStub) findViewById(R.id.sport_view_lay_stub);
        sportsViewStub.inflate();
        sportHandlerView = (SportHandlerView) findViewById(R.id.sport_view_lay);
        DisplayMetrics dm = DisplayUtils.getDisplaySize(getContext());
        sportHandlerView.setViewWidthAndHeight(dm.widthPixels, dm.heightPixels);
        sportHandlerView.setFixationView(true);
        sportHandlerView.setSRInfo(srInfo);
        sportHandlerView.setMeasureSpeedInfo(measureSpeedInfo);
        SportHandlerMgr sportHandlerMgr = new SportHandlerMgr(sportHandlerView, null, mediaPlayerLib);
        controll.setSportHandlerMgr(sportHandlerMgr, videoPath, skipCarRoad);
    }

    /**
     * Registered with the EventHandler singleton in onCreate and removed in onDestroy. Codes 262,
     * 265 and 266 stop the audio, 260 and 274 play ainfo.audio, and 259 and 261 pause it. Code 274
     * also posts 515 after 200 ms, which calls showVideoCover with false.
     */
    @SuppressLint("HandlerLeak")
    private WeakHandler<NetworkPlayerActivity> audioHandler = new WeakHandler<NetworkPlayerActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 262:
                case 265:
                case 266:
                    if (ainfo != null) {
                        audioPlayer.stop();
                    }
                    break;
                case 260:
                case 274:
                    if (ainfo != null) {
                        audioPlayer.play(ainfo.audio, true);
                    }
                    if (msg.what == 274) {
                        audioHandler.sendEmptyMessageDelayed(515, 200);
                    }
                    break;
                case 259:
                case 261:
                    // Unlike the other branches, this one has no ainfo check, so pause reaches the
                    // AudioPlayer even when no mix info was found.
                    audioPlayer.pause();
                    break;
                case 515:
                    NetworkPlayerActivity.this.showVideoCover(false, videoCoverUrl, videoCoverAve, videoCoverW, videoCoverH);
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //显示网络封面
        NetworkPlayerActivity.this.showVideoCover(true, videoCoverUrl, videoCoverAve, videoCoverW, videoCoverH);
        audioPlayer = AudioPlayer.getInstance();
        EventHandler eventHandler = EventHandler.getInstance();
        eventHandler.addHandler(audioHandler);
        // Subscribes to message 143385, which msgArrival handles; onDestroy unregisters it.
        AppLib.getInstance().liveMgr.register(143385, this);
    }

    @Override
    protected void initMainViews() {
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        isVideoCompress = getIntent().getBooleanExtra(EXTRA_VIDEO_IS_COMPRESS, false);
        mediaPlayerLib = MediaPlayerFactory.getMediaPlayerLib(contentSurfaceView, this, 16, false);
        mediaPlayerLib.init();
        // Hardware decoding is switched off for every source this activity plays.
        mediaPlayerLib.setHwDecodeMode(false);
        mediaPlayerLib.setShowSurfaceViewBottom(true);
        videoCoverUrl = getIntent().getStringExtra(EXTRA_VIDEO__COVNER_URL);
        videoCoverAve = getIntent().getStringExtra(EXTRA_VIDEO__COVNER_IMAGEAVE);
        // When the extras are missing, the cover size falls back to 1920 by 1080.
        videoCoverW = getIntent().getIntExtra(EXTRA_VIDEO__COVNER_COVERW, 1920);
        videoCoverH = getIntent().getIntExtra(EXTRA_VIDEO__COVNER_COVERH, 1080);
        // Quality defaults to 2 and is later turned into the resolution title through
        // VideoOperateService.getResolutionString.
        quality = getIntent().getIntExtra(EXTRA_VIDEO__QUALITY, 2);
        // The download flag is stored in the inherited isRestored field, which
        // getVideoDownloadFlag returns.
        isRestored = getIntent().getBooleanExtra(EXRA_VIDEO_IS_DWONLOAD, false);
        videoSourceType = getIntent().getIntExtra(EXTRA_VIDEO_SOURCE_TYPE, 0);
        measureSpeedInfo = (MeasureSpeedInfo) getIntent().getSerializableExtra(EXTRA_MEASURE_SPEED_INFO);
    }

    @Override
    protected void initOtherViews() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (ViewGroup) findViewById(R.id.control_surface_view);
        containerView.removeAllViews();

        // Inflate video layout
        View videoOverlay = null;
        int layoutId = R.layout.player_network_osd;
        // An OutOfMemoryError gets one retry after System.gc(), and a second OutOfMemoryError
        // propagates. Any other exception is logged and leaves videoOverlay null.
        try {
            videoOverlay = mInflater.inflate(layoutId, null);
        } catch (OutOfMemoryError outOfMemoryError) {
            System.gc();
            videoOverlay = mInflater.inflate(layoutId, null);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }

        // Without an overlay the activity finishes, and the controller and sport setup below are
        // skipped.
        if (videoOverlay == null) {
            finish();
            return;
        }
        final SeekBar timeSeek = (SeekBar) videoOverlay.findViewById(R.id.timeseek_bar);
        View controlBottom = videoOverlay.findViewById(R.id.controlbar_bottom);
        controlBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //计算seekbar是否在事件矩形范围内
                Rect r = new Rect();
                timeSeek.getHitRect(r);
                // Touches more than 500 px above or below the seek bar's hit rect are not handled.
                // For a rect with top 1000 and bottom 1040, y = 600 is forwarded and y = 450
                // returns false.
                if (event.getY() < (r.top - 500) || event.getY() > (r.bottom + 500)) {
                    return false;
                } else {
                    // The forwarded event keeps the touch's x, shifted to the bar's left edge and
                    // clamped to 0..width. Its y is replaced by the rect's vertical middle, so a
                    // drag anywhere in the band moves the bar.
                    float y = r.top + ((int) r.height() / 2);
                    float x = event.getX() - r.left;
                    if (x < 0) {
                        x = 0;
                    } else if (x > r.width()) {
                        x = r.width();
                    }
                    //复制事件
                    MotionEvent ev = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                            event.getAction(), x, y, event.getMetaState());
                    //直接调用拖动滑动条
                    return timeSeek.onTouchEvent(ev);
                }
            }
        });

        containerView.addView(videoOverlay);

        mediaController = new NetworkMediaCtrller(this, mediaPlayerLib, containerView);
        mediaController.init();
        mediaController.updateVideoTitle(videoPath);
        ((MediaCtrlLineLayouter) containerView).setMediaCtrl(mediaController);

        Intent intent = getIntent();
        String sportUrl = intent.getStringExtra(EXTRA_SPORT_URL);

        long duration = intent.getLongExtra(EXTRA_SPORT_DURATION, 0);
        // The flag defaults to true. When it is true, the sport path is passed to the controller,
        // isSROpen is set and the sport overlay is built.
        boolean isNotNeedSport = intent.getBooleanExtra(EXTRA_VIDEO_NOT_NEED_SPORT, true);
        isCloudColectsVideo = intent.getBooleanExtra(EXRA_VIDEO_IS_CLOUD_COLECTS, false);
        isCloudAlbumAssociate = intent.getBooleanExtra(EXTRA_IS_CLOUD_ALBUM_ASSOICATE, false);
        skipCarRoad = intent.getBooleanExtra(EXTRA_SKIP_CAR_ROAD, false);
        // The default is -200. The value is also stored in the shared
        // localResMgr.SRStyleTemporary, which onDestroy puts back to -200.
        srInfo = intent.getIntExtra(SR_INFO, -200);
        AppLib.getInstance().localResMgr.SRStyleTemporary = srInfo;
        bssid = intent.getStringExtra(EXTRA_IS_CLOUD_ALBUM_DEV_BSSID);
        model = intent.getStringExtra("model");
        VLog.v(TAG, "isNeedSport:" + isNotNeedSport + " sportUrl:" + sportUrl + " duration:" + duration + "isCloudColectsVideo:" + isCloudColectsVideo);
        if (isNotNeedSport) {
            ((NetworkMediaCtrller) mediaController).setDownSportPath(sportUrl, duration, isCloudColectsVideo);
            ((NetworkMediaCtrller) mediaController).isSROpen = true;
            initWaterMgr((NetworkMediaCtrller) mediaController);
        }
        ((NetworkMediaCtrller) mediaController).setCloudAlbumAssociate(isCloudAlbumAssociate, bssid);
        ((NetworkMediaCtrller) mediaController).setResolutionTitle(VideoOperateService.getResolutionString(quality));
        ((NetworkMediaCtrller) mediaController).setModel(model);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This resets the shared SR style so that later screens do not inherit this video's value.
        AppLib.getInstance().localResMgr.SRStyleTemporary = -200;
        EventHandler em = EventHandler.getInstance();
        em.removeHandler(audioHandler);
        if (audioHandler != null) {
            audioHandler.destroy();
        }
        // Failures while stopping the player or proxy are swallowed, so liveMgr.unRegister still
        // runs.
        try {
            if (mediaPlayerLib != null) {
                mediaPlayerLib.stop();
                mediaPlayerLib = null;
            }
            if (proxy != null) {
                proxy.stop();
                proxy = null;
            }
        } catch (Exception ex) {
        }

        AppLib.getInstance().liveMgr.unRegister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved only while playing. In any other state lastPos keeps its earlier
        // value, or -1.
        if (mediaPlayerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
            lastPos = mediaPlayerLib.getCurTime();
            mediaPlayerLib.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            //如果是网络地址就启动代理
            if (StringUtils.isNetworkUrl(videoPath)) {
                startProxy(videoPath);
            } else {
                if (videoPath != null && !videoPath.startsWith("file://")) {
                    videoPath = "file://" + videoPath;
                }
                mediaPlayerLib.setMediaPath(videoPath, 2);
                // The audio mix lookup uses the prefixed path, so the same video always gets the
                // same key.
                ainfo = VideoOperateMgr.getInstance().getAudioMixInfo(videoPath);
                playIngVideoPath = videoPath;
            }
            // For proxied playback this seek runs before the connect callbacks set a source, and
            // they seek to lastPos again after setting it.
            if (-1 != lastPos) {
                mediaPlayerLib.seekTo(lastPos);
            }
        } catch (UnsupportPlayerException e) {
            e.printStackTrace();
        }
        // The overlay is shown again on every resume, but only when initOtherViews enabled it.
        if(((NetworkMediaCtrller)mediaController).isSROpen && sportHandlerView !=null ) {
            sportHandlerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 启动代理，并设置给播放器
     */
    private void startProxy(final String path) {
        // Stopping the earlier proxy first means each resume keeps at most one proxy running.
        if (proxy != null) {
            proxy.stop();
            proxy = null;
        }
        // The cache file is named CACHE_VIDEO_FILE plus the MD5 hash of the original path. If that
        // file exists, it plays directly and no proxy or network task is started.
        File file = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(path));
        if (file.exists()) {
            playIngVideoPath = VVideo.makeFileUrl(file.getAbsolutePath());
            mediaController.setMediaPath(playIngVideoPath, 2);
        } else {
            //替换cdn
            final String url = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(path);
            proxy = new HttpProxyServer(
                    url, proxyCallback);
            netMgr.startInternetConnectTask(new NetworkConnectListener() {
                // The callbacks check the proxy that existed when the task started, not the field.
                // A later startProxy or onDestroy may replace or null the field.
                HttpProxyServer proxyServer = proxy;

                @Override
                public boolean onPreConn(boolean isAllowUseMsgFlow, boolean isCurrentNetwrokConnected) {
                    if (proxyServer != null && !proxyServer.isStopped()) {
                        //允许使用支流量或者网络可用
                        if (videoSourceType != 1 && !isAllowUseMsgFlow) {
                            return false;
                        }
                        try {
                            String replacedStr =  AppLib.getInstance().cloudMgr.replaceVideoCdnPath(path);
                            playIngVideoPath = String.format("http://127.0.0.1:%s/%s", proxyServer.getPort(), replacedStr);
                            // 4000 is passed as the third setMediaPath argument, or 3000 for
                            // compressed videos.
                            int time = 4000;
                            if (isVideoCompress) {
                                time = 3000;
                            }
                            mediaController.setMediaPath(playIngVideoPath, 3, time);
                            if (-1 != lastPos) {
                                mediaPlayerLib.seekTo(lastPos);
                            }
                        } catch (Exception e) {
                            VLog.e(TAG, e.toString());
                        }
                    }
                    return true;
                }

                @Override
                public boolean onConnecting() {
                    // This reports true once the captured proxy is null or stopped, and false
                    // while it is still running.
                    if (proxyServer == null || proxyServer.isStopped()) {
                        return true;
                    }
                    return false;
                }

                @Override
                public void onConnectResult(boolean conSuccessed, boolean usedMsgFlowConnect) {
                    if (conSuccessed) {
                        if (proxyServer != null && !proxyServer.isStopped()) {
                            //设置流数据播放
                            try {
                                // Unlike onPreConn, this builds the loopback URL from the original
                                // path rather than the CDN-replaced one.
                                playIngVideoPath = String.format("http://127.0.0.1:%s/%s", proxyServer.getPort(), path);
                                int time = 4000;
                                if (isVideoCompress) {
                                    time = 3000;
                                }
                                mediaController.setMediaPath(playIngVideoPath, 3, time);
                                if (-1 != lastPos) {
                                    mediaPlayerLib.seekTo(lastPos);
                                }
                            } catch (Exception e) {
                                VLog.e(TAG, e.toString());
                            }
                        }
                    }
                }

                @Override
                public void onException(int exception) {

                }
            });

        }
    }

    /**
     * Both proxy failures post 266 to the inherited messageHandler, and notifyMessage is ignored.
     */
    private HttpServer.HttpServerCallBack proxyCallback = new HttpServer.HttpServerCallBack() {
        public void notifyMessage(String msg) {
        }

        public void onError() {
            messageHandler.sendEmptyMessage(266);
        }

        public void onNetError() {
            messageHandler.sendEmptyMessage(266);
        }
    };

    @Override
    public boolean msgArrival(int what, Object arg) {
        // For message 143385, the surface drops its centering and top margin. The same params go
        // to the sport view, if there is one, and to mapVisibleChangeLayout. Every message, this
        // one included, is then passed to super.
        if (what == 143385) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) playerFrameLayout.frameSurface.getLayoutParams();
            param.removeRule(RelativeLayout.CENTER_IN_PARENT);
            param.topMargin = 0;
            if (sportHandlerView != null) {
                sportHandlerView.setSuperLayoutParams(param);
            }
            playerFrameLayout.mapVisibleChangeLayout(param);
        }
        return super.msgArrival(what, arg);
    }

    public String getPlayIngVideoPath() {
        return playIngVideoPath;
    }

    public int getQuality() {
        return quality;
    }

    public boolean getVideoDownloadFlag() {
        return isRestored;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getVideoSourceType() {
        return videoSourceType;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

}
