/*
 * Plays a remote device's live or playback stream in a PLVideoView, with a ruler seekbar for
 * picking playback times, snapshots, and a data-usage reminder. onCreate reads the device and
 * stream URL from the intent, builds views and listeners, then starts a background loop that sends
 * a keep-alive every 3 seconds. Each DevnetInfo reply feeds the ruler, the camera switch, the flow
 * counter and the poor-signal tip. RemoteLiveViewModel drives loading state, ruler data and
 * playback results through LiveData, and every playbackResult restarts the player on the same URL.
 * The isFinish flag ends the keep-alive loop, and onDestroy writes back the autoWifiCtrl value
 * saved at start.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.cam.ddpai_overseas.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoView;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.model.DevnetInfo;
import com.bririrex.app.sdk.bz.devnet.model.DevnetStatus;
import com.bririrex.app.sdk.bz.devnet.mqttlib.MqttResponse;
import com.bririrex.app.sdk.bz.devnet.service.DevnetMgr;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.cloud.viewmodel.RemoteLiveViewModel;
import com.bririrex.app.ui.util.BitmapUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.VideoPlaySpeedCtrlView;
import com.bririrex.app.ui.widget.dialog.BubbleDialog;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.FlowRemindDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.seekbar.remoterulerseek.RemoteRulerSeekbar;
import com.bririrex.app.ui.widget.seekbar.rulerseek.SeekInfo;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

/**
 * Registers itself as a receiver with devnetMgr and phoneMgr in initListener; msgArrival is the
 * callback for those registrations, and onDestroy unregisters them.
 */
public class RemoteLiveActivity extends AbsActionbarActivity implements View.OnClickListener {

    private static final String TAG = "RemoteLiveActivity";
    //url: 远程视频
    public static final String LIVE_URL = "live_url";
    //低于此信号等级时提示网络环境差
    private static final int DEVICE_4G_SIGNAL_LEVEL = 4;
    //消息： 重新获取rtmp url
    private static final int MSG_REPLAY_URL = 1100;
    //消息： 检测远程设备是否在线
    private static final int MSG_CHECK_ONLINE = 1101;
    //检测设备是否在线的延时时长
    private static final int TIME_DELAY_CHECK_ONLINE = 30 * 1000;
    // 流量提醒对话框自动关闭界面的倒计时 秒
    public static final int TIME_SHUT_DOWN_DLE = 10;
    /**
     * Only used divided by 1000, giving the 20 seconds passed to WaitingDialog.show.
     */
    private static final int BUFFER_WAIT_TIME = 20 * 1000; //20s
    /**
     * Delay before the single automatic replay that follows the first stream error.
     */
    private static final int TIME_DELAY_FIRST_ERROR_TRY_PLAY = 2 * 1000;

    /**
     * 开始回放后，首次渲染回调延时3秒再处理
     */
    private boolean isStartBack;

    /**
     * Set to null in onDestroy after stopPlayback, which is why playCurrentUrl checks it.
     */
    private PLVideoView plVideoView;
    private RelativeLayout retryView;
    private VNetworkImageView captureView;
    private ImageView ivSwitchCam;
    /**
     * Only one of the two action bars is visible at a time; updateOrientationChange picks it.
     */
    private ViewGroup actionbarLandscape;
    private ViewGroup actionbarPortrait;
    // 流量
    private TextView tvFlowPortrait;
    /**
     * Gets the same text as the portrait label in updateFlow; updateOrientationChange toggles only
     * the portrait label's visibility.
     */
    private TextView tvFlowLandscape;
    private ViewGroup contentPortrait;
    private ViewGroup rlPlayer;
    private ViewGroup mediaCtrlParent;
    /**
     * mediaCaptureBtn is shown in landscape and mediaCaptureBtn1 in portrait; both start a
     * capture.
     */
    private ImageView mediaCaptureBtn;
    private ImageView mediaCaptureBtn1;
    private ImageView mediaFullBtn;
    private RemoteRulerSeekbar rulerSeekbar;
    /**
     * Its visibility doubles as the "user is dragging the ruler" flag read by isDragRuler and
     * playTask.
     */
    private LinearLayout playbackThumbLayout;
    /**
     * Its tag, keyed by its own id, holds the chosen playback time in ms as a Long, or null for
     * live preview; onActionPlaybackStart reads it.
     */
    private TextView playbackThumbTime;
    private TextView playbackThumbTitle;
    private ViewGroup rootViewGroup;
    /**
     * Its background must be an AnimationDrawable; the animation starts in initView and stops in
     * onDestroy.
     */
    private ImageView ivRecordStatus ;

    private ImageView ivTipsHelp;
    private View tvPoorNetworkEnvironmentTip;

    /**
     * 显示/隐藏倍速布局
     */
    private final boolean isShowSpeedSwitch = false;
    /**
     * Every shown call sets this view gone, so the speed controls never appear here.
     */
    private VideoPlaySpeedCtrlView speedCtrlView;

    /**
     * Loop condition of the keep-alive thread; set true by finish and by onDestroy.
     */
    private boolean isFinish = false;
    private boolean isLandscape = false;

    /**
     * After initParameter, widthPixels holds the shorter screen side and heightPixels the longer
     * one, whatever the orientation.
     */
    private DisplayMetrics dm;
    private VTimer waitTimer;
    /**
     * Whether this dialog is showing is the loading flag tested by isLoading.
     */
    private WaitingDialog waitDlg;

    /**
     * True until the first render or the first stream error; only an error while it is true
     * schedules an automatic replay.
     */
    private boolean isFistPlayError = true;
    private boolean isPlaybackSnap = false; //可视录像预览是否快照

    /**
     * Read once from the intent; every replay in playCurrentUrl reuses this same URL.
     */
    private String liveUrlRtmp;
    //流量计数
    private double sizeFlowMB = 0;
    // 开始播放的时间戳
    private long startPlayTimestamp;
    // 定时关闭界面时间 秒
    private int timeShutDownDlg = TIME_SHUT_DOWN_DLE;
    private FlowRemindDialog remindDialog;
    // 询问下次是否继续询问
    private boolean ignoreFlowRemind;
    // 上次提示流量梯度
    private int lastFlowHintIndex = 0;
    /**
     * Thresholds in MB. lastFlowHintIndex marks the band [FLOW_HINT[i], FLOW_HINT[i+1]) the
     * reported flow sits in, and leaving that band upward shows a reminder for the next threshold.
     */
    private static final int[] FLOW_HINT = new int[]{0, 10, 50, 100, 200, 400, 600,
            1000, 1400, 1800, 2200, 2600, 3000, 3400, 3800};
    /**
     * After the retry page is tapped, report events carry 2 instead of 1.
     */
    private boolean isPressedTryAgain;
    private BubbleDialog bubbleDialog;
    /**
     * Reset to 0 when a new capture URL arrives; the third consecutive download error stops
     * retrying and shows a toast.
     */
    private short failCount;// 下载抓拍图片失败次数
    /**
     * The global autoWifiCtrl value from before this screen forced it false; written back in
     * onDestroy.
     */
    private boolean realAutoWifiCtrlValue;
    /**
     * The image viewer gets the full image instead of the thumbnail only when these two file names
     * share their first 14 characters.
     */
    private String lastCaptureFhd;
    private String lastCaptureThumb;
    private DevnetMgr devnetMgr;
    private Device device;

    /**
     * Blocks a new capture until the running one ends; cleared on thumbnail load, load failure or
     * save failure.
     */
    private boolean isCapturing;

    /**
     * Carries the replay and online-check messages plus playTask, playBackTask and runnableCount;
     * onDestroy removes everything queued and destroys it.
     */
    @SuppressLint("HandlerLeak")
    protected WeakHandler<RemoteLiveActivity> handler = new WeakHandler<RemoteLiveActivity>((RemoteLiveActivity) this) {
        @Override
        public void handleMessage(Message msg) {
            // Queued messages can still arrive after finish or destroy, so they are dropped then.
            if (isFinishing() || isDestroy()) {
                return;
            }
            switch(msg.what) {
                case MSG_REPLAY_URL :
                    VLog.d(TAG, "playe error,playCurrentUrl");
                    playCurrentUrl();
                    break;
                case MSG_CHECK_ONLINE :
                    VLog.d(TAG, "check dev online status");
                    checkRemoteDeviceOnlineStatus();
                    break;
                default :
                    break;
            }

        }
    };

    private RemoteLiveViewModel viewModel;

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * initParameter must run first because initView, initListener and the keep-alive thread use
     * device, devnetMgr and viewModel. A missing device finishes before any view is looked up,
     * which onDestroy allows for.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same call the landscape back button uses to return to portrait.
        enableAutoGrivate(false, false);
        setContentView(R.layout.activity_remote_player);

        if (!initParameter()) {
            finish();
            return;
        }

        initView();
        initListener();
        initPlVideoView();

        // 启动发送保持心跳
        startLiveKeepAndStatus();
        // Hides the camera switch until a keep-alive reports a rear camera. updateFlow(0) writes
        // 0.00MB to the labels and, with lastFlowHintIndex 0, stays in the [0,10) band, so no
        // reminder appears.
        updateSwitchIv(false);
        updateFlow(0);
        initData();
    }

    /**
     * Requests playback lists with an empty DevnetInfo; later keep-alive replies repeat the
     * request with real device info.
     */
    private void initData() {
        viewModel.fetchAllPlaybackList(new DevnetInfo());
    }

    /**
     * Returns false when no device matches the intent's uuid and bssid. The view model and the
     * autoWifiCtrl override are set before that check, and onDestroy still restores autoWifiCtrl.
     */
    private boolean initParameter() {
        Intent intent = getIntent();
        String deviceUuid = intent.getStringExtra("extra_uuid");
        String deviceBssid = intent.getStringExtra("extra_bssid");
        liveUrlRtmp = intent.getStringExtra(LIVE_URL);
        devnetMgr = AppLib.getInstance().devnetMgr;
        device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(deviceUuid, deviceBssid);

        int orientation = getResources().getConfiguration().orientation;
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        VLog.v(TAG, "device uuid : " + deviceUuid + "," + "bssid:" + deviceBssid);
        VLog.v(TAG, "initP device = " + device);

        viewModel = ViewModelUtils.getViewModel(this, RemoteLiveViewModel.class);
        viewModel.initData(device, liveUrlRtmp);

        // Saves, then disables, the global autoWifiCtrl setting while this screen is open.
        realAutoWifiCtrlValue = AppLib.getInstance().configMgr.config.autoWifiCtrl;
        AppLib.getInstance().configMgr.config.autoWifiCtrl = false;

        // 初始化屏幕尺寸
        dm = DisplayUtils.getDisplaySize(this);
        int width;
        int height;
        // 保证 widthPixels 为短边
        int dmH = dm.heightPixels;
        int dmW = dm.widthPixels;
        // Swaps when the reported height is the shorter side. For example, 2340x1080 reported in
        // landscape becomes width 1080 and height 2340, so the later 16:9 math always starts from
        // the short side.
        if (dmH < dmW) {
            width = dmW;
            height = dmH;
            dm.heightPixels = width;
            dm.widthPixels = height;
        }
        return device != null;
    }

    /**
     * Reached after 30 s of failed keep-alives. It does nothing while the loading dialog is up;
     * otherwise it queries the device status through AsyncUtils, then either closes the screen
     * with a toast or shows the retry page.
     */
    private void checkRemoteDeviceOnlineStatus() {
        if (isLoading()) {
            return;
        }
        AsyncUtils.execute(() -> {
            //远程功能,设备必须在线
            DevnetStatus status = devnetMgr.devnetDao.checkStatus(this.device.devUuid);
            // A null status counts as offline.
            return status != null && status.isOnline();
        }, online -> {
            if (!online) {
                VToast.makeLong(R.string.vod_device_not_online_text);
                finish();
            } else {
                showRetryPage(true);
            }
        });
    }

    private void initView() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        rootViewGroup = findViewById(R.id.root);
        plVideoView = findViewById(R.id.video_player_view);
        retryView = findViewById(R.id.retry_ly);
        captureView = findViewById(R.id.capture_img_id);
        ivSwitchCam = findViewById(R.id.media_switch_btn);
        mediaCtrlParent = findViewById(R.id.media_ctrl_parent);
        actionbarLandscape = findViewById(R.id.actionbar_landscape);
        actionbarPortrait = findViewById(R.id.actionbar_portrait);
        tvFlowPortrait = findViewById(R.id.tv_flow_portrait);
        tvFlowLandscape = findViewById(R.id.tv_flow_landscape);
        contentPortrait = findViewById(R.id.content_portrait);
        rlPlayer = findViewById(R.id.rl_player);
        mediaCaptureBtn = findViewById(R.id.media_capture_btn);
        mediaCaptureBtn1 = findViewById(R.id.media_capture_btn_1);
        mediaFullBtn = findViewById(R.id.media_full_btn);
        rulerSeekbar = findViewById(R.id.rl_playback_ruler);
        playbackThumbLayout = findViewById(R.id.playback_thumb_layout);
        tvPoorNetworkEnvironmentTip = findViewById(R.id.tv_poor_network_environment_tip);
        playbackThumbTime = findViewById(R.id.playback_thumb_time);
        playbackThumbTitle = findViewById(R.id.playback_thumb_title);
        speedCtrlView = findViewById(R.id.vpscv_live);
        ivTipsHelp = findViewById(R.id.iv_tips_help);
        ivRecordStatus = findViewById(R.id.iv_record_status);
        ((AnimationDrawable)ivRecordStatus.getBackground()).start();
        // Portrait uses ratio mode 2 and landscape mode 1, set again in updateOrientationChange.
        plVideoView.setDisplayAspectRatio(2);
        // Live mode hides the ruler's skip buttons.
        updateByLiveStatus(true);

        DisplayUtils.keepScreenOn(this, true);
        // Shows the buffering dialog and starts the 20-second wait countdown, which ends when the
        // first frame renders.
        showLoadPage(true);
        DisplayUtils.keepScreenOn(this, true);
    }

    private void initListener() {
        // Each devnet id registered here except the one that finishes is handled in msgArrival;
        // the phoneMgr id only reaches the base class.
        devnetMgr.register(2228225, this);
        devnetMgr.register(2228226, this);
        devnetMgr.register(2228228, this);
        devnetMgr.register(2228229, this);
        devnetMgr.register(2228230, this);
        AppLib.getInstance().phoneMgr.register(132098, this);

        findViewById(R.id.actionbar_back_portrait).setOnClickListener(this);
        findViewById(R.id.actionbar_back_landscape).setOnClickListener(this);
        findViewById(R.id.media_full_btn).setOnClickListener(this);
        findViewById(R.id.retry_ly).setOnClickListener(this);
        findViewById(R.id.media_capture_btn).setOnClickListener(this);
        findViewById(R.id.media_capture_btn_1).setOnClickListener(this);
        findViewById(R.id.capture_img_id).setOnClickListener(this);
        findViewById(R.id.media_switch_btn).setOnClickListener(this);
        playbackThumbTime.setOnClickListener(this);
        rlPlayer.setOnClickListener(this);
        ivTipsHelp.setOnClickListener(this);
        // 设置倍速
        speedCtrlView.initView(this, viewModel.isSlowPlaySpeed, () -> {
            viewModel.playbackSpeed( 1f);
            plVideoView.setPlaySpeed(1.0f);
        }, () -> {
            viewModel.playbackSpeed( 0.5f);
            plVideoView.setPlaySpeed(0.5f);
        }, () -> {
            viewModel.playbackSpeed( 2f);
            plVideoView.setPlaySpeed(2.0f);
        });

        // Only user drags act. A drag from the calendar plays at once; a drag on the ruler shows
        // the thumb and plays after 2 s without further movement.
        rulerSeekbar.setRulerBarListener((bar, info) -> {
            if (!info.isFromUser) {
                return;
            }

            playbackThumbLayout.setVisibility(View.VISIBLE);
            // 从日历数据拖动时，立即触发播放
            if(info.isFromeDate){
                // A time of -1 with no earlier chosen time leaves nothing to play, so the thumb is
                // hidden and nothing starts.
                if(info.timeMs == -1 && playbackThumbTime.getTag(playbackThumbTime.getId()) == null){
                    playbackThumbLayout.setVisibility(View.GONE);
                    return;
                }
                // Stores the chosen time, or null for -1, so onActionPlaybackStart treats null as
                // live preview.
                playbackThumbTime.setTag(playbackThumbTime.getId(), info.timeMs != -1 ? info.timeMs : null);
                // Runs directly rather than posted; playTask's visibility check passes because the
                // thumb was just made visible.
                playTask.run();
            }else {
                playbackThumbTime.setTag(playbackThumbTime.getId(), info.timeMs != -1 ? info.timeMs : null);
                handlePlaybackThumbOmitTask(info);
            }
        });
        // Skips 10 seconds forward through the view model; the back listener skips 10 back.
        rulerSeekbar.setGoAheadListener(v -> {
            VLog.d(TAG, "GoAhead");
            viewModel.quickSeek(10);
        });
        rulerSeekbar.setGoBackListener(v -> {
            VLog.d(TAG, "GoBack");
            viewModel.quickSeek(-10);
        });

        // Null counts as false and hides the loading dialog.
        viewModel.progress().observe(this, value -> showLoadPage(value != null && value));
        // A null pair hides the ruler but keeps its space; otherwise the pair's two values refresh
        // it.
        viewModel.rulerSeekbarLiveData.observe(this, value -> {
            ViewUtils.fillVisibleOrInvisible(value != null, rulerSeekbar);
            if (value != null) {
                rulerSeekbar.refreshRulerView(value.first, value.second);
            }
        });
        // Every playback result restarts the player on the same stored URL, whatever the value.
        viewModel.playbackResult.observe(this, value -> playCurrentUrl());
    }

    private boolean isDragRuler() {
        return playbackThumbLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Debounces ruler drags: each call cancels the pending playTask and reposts it 2 s later, so
     * playback starts only once dragging pauses. The title shows the event type, with emergency
     * taking precedence over parking, and the time text is blank for -1.
     */
    private void handlePlaybackThumbOmitTask(SeekInfo info) {
            handler.removeCallbacks(playTask);
            handler.postDelayed(playTask, 2 * 1000);
            if (info.isGevent) {
                playbackThumbTitle.setVisibility(View.VISIBLE);
                playbackThumbTitle.setText(R.string.attention_urgent);
                playbackThumbTitle.setBackgroundColor(getResources().getColor(R.color.color_red_ff0000));
            } else if (info.isTlms) {
                playbackThumbTitle.setVisibility(View.VISIBLE);
                playbackThumbTitle.setText(R.string.attention_parking);
                playbackThumbTitle.setBackgroundColor(getResources().getColor(R.color.color_f5c83d));
            } else {
                playbackThumbTitle.setVisibility(View.INVISIBLE);
            }
            playbackThumbTime.setText(info.timeMs == -1 ? "" : TimeUtils.formatFull(info.timeMs, false));
    }

    /**
     * Does nothing if the thumb was hidden in the meantime, for example by onActionPlaybackStart
     * after a tap on the time label.
     */
    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            if (playbackThumbLayout.getVisibility() == View.VISIBLE) {
                onActionPlaybackStart();
            }
        }
    };

    /**
     * Replays the first-render event 3 s after a new playback starts. isStartBack is already false
     * by then, so mOnInfoListener takes its normal first-render branch.
     */
    private final Runnable playBackTask = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || isDestroy()) {
                return;
            }
            mOnInfoListener.onInfo(3, -200, null);
        }
    };

    /**
     * Pauses the player, cancels any delayed render handling and hides the thumb. A Long tag is a
     * chosen time converted from ms to seconds for the view model; for example, 90500 ms becomes
     * 90 s. Without a time, the view returns to live, but only when it is currently in playback.
     */
    public void onActionPlaybackStart() {
        plVideoView.pause();
        // Makes the next first-render event wait 3 s through playBackTask instead of being handled
        // at once.
        isStartBack = true;
        handler.removeCallbacks(playBackTask);
        playbackThumbLayout.setVisibility(View.GONE);
        Object obj = playbackThumbTime.getTag(playbackThumbTime.getId());
        //远程预览
        if (!(obj instanceof Long)) {
            //重新开始播放
            if (viewModel.isPlayback()) {
                startFetchUrlAndLiveVideo();
            }
        //远程回放
        } else {
            long startPlayTimeSeconds = (long) obj / 1000;
            viewModel.startPlayback(startPlayTimeSeconds, true);

        }
    }

    /**
     * Shows the tips bubble once per device. The VParams flag, keyed by the device uuid, is false
     * only before the first showing and is set true right after.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        runOnUiThread(() -> {
            Object tagObj = VParams.getParam(String.format("first_remote_live_tips_quality%s_tagboolean",
                    device.devUuid), false);
            if (!(Boolean) tagObj) {
                showLiveTips();
                VParams.putParam(String.format("first_remote_live_tips_quality%s_tagboolean",
                        device.devUuid), true);
            }
        });
    }

    /**
     * Skipped once the activity is destroyed or finishing. Each call builds a new bubble anchored
     * at the help icon, replacing the reference dismissLiveTips uses.
     */
    private void showLiveTips() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        bubbleDialog = new BubbleDialog.Builder(RemoteLiveActivity.this)
                .setAnchorView(ivTipsHelp)
                .setContentLayoutId(R.layout.view_remote_live_pop_layout).build();
        bubbleDialog.setTouchable(true);
        bubbleDialog.setFocusable(true);
        if (!bubbleDialog.isShowing()) {
            bubbleDialog.showBubble(BubbleDialog.Direction.BOTTOM, BubbleDialog.BubbleGravity.START);
        }
    }

    private void stopWaitViewTimer() {
        VLog.v(TAG, "stop wait Timer.");
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
    }

    /**
     * Showing starts the wait countdown along with the dialog; hiding stops both.
     */
    private void showLoadPage(boolean enable) {
        if (enable) {
            startWaitTimmer();
            showLoading();
        } else {
            dismissWaitDlg();
            stopWaitViewTimer();
        }
    }

    /**
     * Cancels any earlier timer first so only one countdown runs. It ticks every second from 20:
     * at 10 the view model restarts playback once, and from 0 on, if still loading, it toasts,
     * hides loading and shows the retry page. Hiding loading also cancels the timer.
     */
    private void startWaitTimmer() {
        stopWaitViewTimer();
        waitTimer = new VTimer("wait_show_timer");
        waitTimer.schedule(new TimerTask() {
            // For example, the tick at 0 s sees 20, the tick at 10 s sees 10 and restarts
            // playback, and the tick at 20 s sees 0 and gives up.
            int countdown = 20;

            @Override
            public void run() {
                if (countdown <= 0) {
                    // UI work from the timer callback goes through runOnUi.
                    runOnUi(() -> {
                        if (isLoading()) {
                            VToast.makeShort(R.string.device_update_network_busy);
                            showLoadPage(false);
                            showRetryPage(true);
                        }
                    });
                } else if (countdown == 10) {
                    runOnUi(() -> viewModel.reStartPlayback());
                }
                countdown--;
            }
        }, 0, 1000);
    }

    /**
     * Creates the dialog once and reuses it; show is skipped while it is already showing, so
     * repeated calls do not restart its 20-second display.
     */
    private void showLoading() {
        if (waitDlg == null) {
            waitDlg = WaitingDialog.createGeneralDialog(this, getString(R.string.play_buffering));
        }
        if (!waitDlg.isShowing()) {
            waitDlg.show(BUFFER_WAIT_TIME / 1000);
        }
    }

    private void showRetryPage(boolean enable) {
        retryView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void dismissWaitDlg() {
        if (waitDlg != null && waitDlg.isShowing()) {
            waitDlg.dismiss();
        }
    }

    /**
     * 更新流量
     *
     * @param vodFlow : 流量
     */
    private void updateFlow(double vodFlow) {
        // The labels always update, even when reminders are ignored. For example, 12.345 becomes
        // 12.35MB, with the default locale's decimal sign.
        String flowText =  String.format(Locale.getDefault(), "%.2f", vodFlow) + "MB";
        String flowTip =  MessageFormat.format(getString(R.string.devnet_exp_flow_use),flowText);
        tvFlowPortrait.setText(flowTip);
        tvFlowLandscape.setText(flowTip);
        if (ignoreFlowRemind) {
            return;
        }
        // At the last threshold there is no higher band, so the screen closes.
        if (lastFlowHintIndex + 1 >= FLOW_HINT.length) {
            finish();
            return;
        }
        // A value below the current band moves the index back down through getCurrentIndex.
        if (vodFlow < FLOW_HINT[lastFlowHintIndex]) {
            lastFlowHintIndex = getCurrentIndex(vodFlow);
        }
        // The value is still inside the current band, so there is nothing to remind.
        if (vodFlow >= FLOW_HINT[lastFlowHintIndex] && vodFlow < FLOW_HINT[lastFlowHintIndex + 1]) {
            return;
        }
        // Moves up one threshold and reminds about it. For example, index 1 (10 MB) with 55 MB
        // becomes index 2 and a 50MB reminder; a following 56 MB falls in [50,100) and shows
        // nothing. A jump across several thresholds advances one threshold per report.
        lastFlowHintIndex++;
        // Restarts the 10-second auto-close countdown, which runnableCount ticks once per second.
        timeShutDownDlg = TIME_SHUT_DOWN_DLE;
        showRemindDialog(vodFlow, MessageFormat.format(getString(R.string.sim_card_flow_used_dlg_tip),
                FLOW_HINT[lastFlowHintIndex] + "MB"));
        handler.removeCallbacks(runnableCount);
        handler.postDelayed(runnableCount, 1000);
    }

    /**
     * Returns the index just below the first threshold at or above vodFlow, never below 0. For
     * example, 5 and 10 give 0, 30 gives 1, and anything above 3800 returns the array length.
     */
    private int getCurrentIndex(double vodFlow) {
        for (int i = 0; i < FLOW_HINT.length; i++) {
            if (vodFlow <= FLOW_HINT[i]) {
                return Math.max(0, i - 1);
            }
        }
        return FLOW_HINT.length;
    }

    /**
     * Passes every message to the base class first, then handles the devnet ids registered in
     * initListener, posting UI work with runOnUi. Always returns false.
     */
    @Override
    public boolean msgArrival(int what, Object msgData) {
        super.msgArrival(what, msgData);
        switch (what) {
            // This message closes the screen.
            case 2228226 : {
                finish();
                break;
            }

            // 抓拍原图地址
            case 2228225 : {
                VLog.v(TAG, "GlobalMsgID.DEVNET_LIVE_CAPTURE_FHD: 0x" + Integer.toHexString(what) + "  " + msgData);
                // An empty URL means the device-side capture failed.
                if (StringUtils.isEmpty((String) msgData)) {
                    VLog.v("snapshot_failed", "msgData is null");
                    VToast.makeLong(R.string.snapshot_failed);
                } else {
                    // A fresh URL resets the download retry count.
                    failCount = 0;
                    runOnUi(() -> startCaptureDownload((String) msgData));
                }
                break;
            }

            // 事件文件列表
            case 2228230:
                // The flag tells the view model which event list arrived: true for 2228230, false
                // for 2228229.
                runOnUi(() -> viewModel.updateDevEventFileList(true, (List) msgData));
                break;
            case 2228229:
                runOnUi(() -> viewModel.updateDevEventFileList(false, (List) msgData));
                break;
            // 录像文件列表
            case 2228228:
                runOnUi(() -> {
                    // The payload is a Pair whose first value is passed as the flag and whose
                    // second is the file info.
                    Pair<Boolean, DevFileInfo> info = (Pair<Boolean, DevFileInfo>) msgData;
                    viewModel.updateDevVideoFileList(info.first, info.second);
                });
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Loads the device snapshot thumbnail into captureView with Glide; either outcome clears
     * isCapturing. On success the preview stays at least 5 s. Each showing pushes the showTime
     * deadline forward, and the hide task 5 s later only hides the preview if that deadline has
     * passed, so an older task never hides a newer snapshot early.
     */
    public void showCaptureThumb(String thumbUrl) {
        VLog.v(TAG, "showCaptureThumb thumb url = " + thumbUrl);

        // The converted remote URL is kept for the image viewer opened on tap.
        lastCaptureThumb = RemoteUtils.getQiniuRemoteUrl(thumbUrl);
        GlideUtils.loadImage(this, lastCaptureThumb, new GlideDrawableImageViewTarget(captureView) {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                isCapturing = false;
            }

            @Override
            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(drawable, animation);
                isCapturing = false;
                captureView.setVisibility(View.VISIBLE);
                captureView.setTagObj("showTime", System.currentTimeMillis() + 5000);
                runOnUiDelayed(() -> {
                    Long showTime = (Long) captureView.getTagObj("showTime");
                    if (System.currentTimeMillis() >= showTime) {
                        captureView.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });
    }

    /**
     * Same 5-second display rule as showCaptureThumb, but it shows a bitmap decoded from a
     * playback frame and keeps a local file path as the thumbnail.
     */
    public void showPlaybackCaptureThumb(String thumbUrl, Bitmap bitmap) {
        VLog.v(TAG, "showCaptureThumb thumb url = " + thumbUrl);

        lastCaptureThumb = thumbUrl;
        captureView.setVisibility(View.VISIBLE);
        captureView.setTagObj("showTime", System.currentTimeMillis() + 5000);
        captureView.setImageBitmap(bitmap);
        isCapturing = false;
        runOnUiDelayed(() -> {
            Long showTime = (Long) captureView.getTagObj("showTime");
            if (System.currentTimeMillis() >= showTime) {
                captureView.setVisibility(View.GONE);
            }
        }, 5000);

    }

    /**
     * After 500 ms, fetches the full-size snapshot through the Volley image loader and copies the
     * loader's disk-cache file into the device's trunk folder under the source file name. If the
     * copy fails, the decoded bitmap is saved there instead.
     */
    private void startCaptureDownload(String srcFhdUrl) {
        lastCaptureFhd = srcFhdUrl;
        String srcName = FileUtils.getFileName(srcFhdUrl);
        String saveFilePath = StorageMgr.getTrunkPath(device, 0) + srcName;
        String downUrl = RemoteUtils.getQiniuRemoteUrl(srcFhdUrl);

        runOnUiDelayed(() -> VCacheUtil.cacheImageLoader.get(downUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        VLog.v(TAG, "response.getDiskPath() = " + VCacheUtil.cacheImageLoader.getDiskPath(downUrl) + ", saveFilePath = " + saveFilePath);
                        boolean res = FileUtils.copyFile(VCacheUtil.cacheImageLoader.getDiskPath(downUrl), saveFilePath);
                        if (!res) {
                            VLog.v(TAG, "FileUtils.copyFile(response.getDiskPath(), saveFilePath), failed.");
                            Bitmap bm = response.getBitmap();
                            VLog.v(TAG, "bm != null" + (bm != null) + ", bm.isRecycled() = "
                                    + (bm != null ? bm.isRecycled() : "invalid, bm = null."));
                            if (bm != null) {
                                // Copying needs a config, and a null one falls back to RGB_565.
                                // The copy, not the loader's bitmap, is saved and recycled,
                                // leaving the loader's bitmap untouched.
                                Bitmap.Config config = bm.getConfig();
                                if (config == null) config = Bitmap.Config.RGB_565;
                                bm = bm.copy(config, false);
                                ImgUtils.saveBitmapToFile(bm, saveFilePath);
                                bm.recycle();
                            }
                        } else {
                            VLog.v(TAG, "FileUtils.copyFile(response.getDiskPath(), saveFilePath), success.");
                        }

                        File fileDown = new File(saveFilePath);
                        // The file is registered with localResMgr only if it exists after either
                        // path.
                        if (fileDown.exists()) {
                            //保存拍摄的图片
                            VLog.v(TAG, "save down file.");
                            AppLib.getInstance().localResMgr.saveDownFile(new File(saveFilePath), false, device);
                        } else {
                            VLog.v(TAG, "down file not exit.");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Retries the last full-size URL until the third error. Errors 1 and 2
                        // re-download, each after another 500 ms; error 3 shows a toast and stops.
                        failCount++;
                        if (failCount == 3) {
                            VToast.makeLong(R.string.snapshot_failed);
                        } else {
                            startCaptureDownload(lastCaptureFhd);
                        }
                        VLog.v(TAG, "failCount:" + failCount);
                        VLog.v("snapshot_failed", error.getMessage());
                        VLog.e(TAG, "onErrorResponse", error);
                    }
                })
        , 500);
    }

    /**
     * Background loop that runs until isFinish. While the activity is not shown it polls every 300
     * ms without sending. A successful keep-alive cancels any pending online check and pushes the
     * reply into the UI through runOnUi; a failure schedules an online check 30 s later. It waits
     * 3 s between sends.
     */
    private void startLiveKeepAndStatus() {
        // 每3秒发送一次保活心跳，并刷新设备状态
        new VRunnable("send_live_keep_heartbeat") {
            @Override
            public void vrun() {
                while (!RemoteLiveActivity.this.isFinish) {
                    if (!isActivityShow()) {
                        TimeUtils.sleep(300);
                        continue;
                    }
                    MqttResponse response = devnetMgr.liveKeep(device);
                    if (response.isSuccess()) {
                        runOnUi(() -> {
                            handler.removeMessages(MSG_CHECK_ONLINE);
                            // On success, myData holds the device's DevnetInfo.
                            DevnetInfo devnetInfo = (DevnetInfo) response.myData;

                            viewModel.fetchAllPlaybackList(devnetInfo);
                            updateRulerView(devnetInfo);
                            updateSwitchIv(devnetInfo.hasRearCamera());
                            updateFlow(devnetInfo.getPushFlow());
                            // For example, signalLevel 3 shows the poor-network tip and 4 hides
                            // it.
                            ViewUtils.fillVisibleOrGone(devnetInfo.signalLevel < DEVICE_4G_SIGNAL_LEVEL, tvPoorNetworkEnvironmentTip);
                        });
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_CHECK_ONLINE, TIME_DELAY_CHECK_ONLINE);
                    }
                    TimeUtils.sleep(3 * 1000);
                }
            }
        }.start();
    }

    /**
     * Skipped when liveTime is -1, while the user drags, or while loading, so the ruler does not
     * jump under the user's finger. liveTime is in seconds: 0 maps to -1, and other values become
     * ms, for example 125 becomes 125000.
     */
    private void updateRulerView(DevnetInfo devnetInfo) {
        if (devnetInfo.liveTime == -1 || isDragRuler() || isLoading()) {
            return;
        }
        // 设置drag拖动
        rulerSeekbar.seekTo(devnetInfo.liveTime != 0 ? devnetInfo.liveTime * 1000 : -1, false);
        updateByDevNetInfo(devnetInfo);
    }

    /**
     * Skip buttons show only in playback. The mic control shows only in live with openMICStatus
     * above 0, and it is drawn as on when that status is 1. The recording indicator shows only in
     * live while isOpenRec is set.
     */
    private void updateByDevNetInfo(DevnetInfo devnetInfo) {
        rulerSeekbar.fillGoAheadVisible(devnetInfo.isPlayback());
        rulerSeekbar.fillGoBackVisible(devnetInfo.isPlayback());
        rulerSeekbar.fillAudioMicVisible(!devnetInfo.isPlayback() && devnetInfo.openMICStatus > 0);
        rulerSeekbar.updateAudioMicView(devnetInfo.openMICStatus == 1);
        ViewUtils.fillVisibleOrGone(false, speedCtrlView);
        ViewUtils.fillVisibleOrGone(!devnetInfo.isPlayback() && devnetInfo.isOpenRec, ivRecordStatus);
    }

    /**
     * Sends the stop request on its own thread so onDestroy does not block on it.
     */
    private void stopLiveVideo() {
        new VRunnable("stop_remote_video") {
            @Override
            public void vrun() {
                devnetMgr.liveStop(device);
            }
        }.start();
    }

    private boolean isLoading() {
        return waitDlg != null && waitDlg.isShowing();
    }

    private void initPlVideoView() {
        plVideoView.setOnInfoListener(mOnInfoListener);
        plVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        plVideoView.setOnCompletionListener(mOnCompletionListener);
        plVideoView.setOnErrorListener(mOnErrorListener);
        plVideoView.setOnPreparedListener(onPreparedListener);

        // 回放时从视频帧截图
        plVideoView.setOnVideoFrameListener(new PLOnVideoFrameListener() {
            @Override
            public void onVideoFrameAvailable(byte[] data, int size, int width, int height, int format, long ts) {
                // Consumes the one-shot flag set by startCapture, so only the first frame after a
                // tap is saved.
                if (isPlaybackSnap) {
                    isPlaybackSnap = false;
                    savePlaybackImage(data, width, height);
                }
            }
        });

        // 设置PlVideoView配置
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("log-level",5);
        // Sets log level 5, a 30000 ms timeout, live-streaming mode and per-frame data callbacks;
        // onVideoFrameAvailable depends on the last of these.
        options.setInteger("timeout",30000);
        options.setInteger("live-streaming",1);
        options.setInteger("video-data-callback",1);
        plVideoView.setAVOptions(options);
    }

    /**
     * Converts the frame as YUV420P into a bitmap and saves it as a JPEG named by a prefix and the
     * current time in yyyyMMddHHmmss. The prefix is D_ when remoteOptCam is 1, else C_. On success
     * the file is registered and shown; any failure clears isCapturing.
     */
    private void savePlaybackImage(byte[] data, int width, int height) {
        try {
            DevnetInfo devnetInfo = viewModel.getDevNetInfo();
            String prex = devnetInfo != null && devnetInfo.remoteOptCam == 1 ? "D_" : "C_";
            String saveFilePath = StorageMgr.getTrunkPath(device, 0) + prex + TimeUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".jpeg";

            Bitmap bitmap = BitmapUtils.yuv420pToBitmap(data, width, height);
            if (FileUtils.saveBitmapToFile(bitmap, 0, saveFilePath)) {
                //保存拍摄的图片
                AppLib.getInstance().localResMgr.saveDownFile(new File(saveFilePath), false, device);
                // Only the thumbnail update is posted to the main thread; the same bitmap object
                // is then displayed.
                runOnUi(() -> showPlaybackCaptureThumb(saveFilePath, bitmap));
            } else {
                isCapturing = false;
            }
            VLog.v(TAG, "savePlaybackImage bitmap " + bitmap + " saveFilePath " + saveFilePath);
        } catch (Exception e) {
            isCapturing = false;
            VLog.e(TAG, "savePlaybackImage", e);
        }
    }

    /**
     * Changes the layout only when the visibility actually changes, so repeated keep-alive replies
     * do not re-apply it. Showing the switch stretches the video view over its parent and pins the
     * capture button to the bottom; hiding the switch centers the button.
     */
    private void updateSwitchIv(boolean visiable) {
        if (visiable) {
            if (ivSwitchCam.getVisibility() != View.VISIBLE) {
                ivSwitchCam.setVisibility(View.VISIBLE);
                plVideoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                RelativeLayout.LayoutParams lpCapture = (RelativeLayout.LayoutParams) mediaCaptureBtn.getLayoutParams();
                lpCapture.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        } else {
            if (ivSwitchCam.getVisibility() != View.GONE) {
                ivSwitchCam.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lpCapture = (RelativeLayout.LayoutParams) mediaCaptureBtn.getLayoutParams();
                lpCapture.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }
    }

    /**
     * Sets isFinish before finishing so the keep-alive loop stops at its next check.
     */
    @Override
    public void finish() {
        isFinish = true;
        super.finish();
    }

    /**
     * Event 3 is the first render. The first one after a playback start is deferred through
     * playBackTask. Otherwise it hides retry and loading, records statistics and a report event,
     * closes the first-error window and starts the flow-rate clock. Events 701 and 702 both clear
     * the buffering indicator.
     */
    private final PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra, Object obj) {
            if (what == 3) {
                // 开始回放后的首次渲染，延时3秒再处理
                if (isStartBack) {
                    isStartBack = false;
                    handler.postDelayed(playBackTask, 3000);
                    return;
                }
                showRetryPage(false);
                showLoadPage(false);
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.REMOTE_PREVIEW_SUCCESS));
                // The third argument is 2 if the retry page was tapped, else 1.
                AppLib.getInstance().reportService.addEvent(CollectionFactory.createRemoteMonitorEvent(device.devUuid, device.model, isPressedTryAgain ? 2 : 1, 1, 0));
                isFistPlayError = false;
                recordPlayTimestamp(true);
            } else if (what == 701) {
                plVideoView.setBufferingIndicator(null);
            } else if (what == 702) {
                plVideoView.setBufferingIndicator(null);
            }
        }
    };

    /**
     * For the listed stream errors it sends a report, then replays automatically once after 2 s if
     * nothing has rendered and no earlier error occurred; otherwise it shows retry unless the
     * loading dialog is up. Codes -1 and -9527 only show a toast. Every error clears the play
     * timestamp.
     */
    private final PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode, Object var2) {
            VLog.d(TAG, "mOnErrorListener errorCode:" + errorCode + " var2：" + var2);
            switch (errorCode) {
                case -4410:
                case -2003:
                case -5:
                case -4:
                case -3:
                case -2:
                    // The last report field is 5 when isDeviceFlowAbnormal finds the flow rate too
                    // low, else 0.
                    AppLib.getInstance().reportService.addEvent(CollectionFactory.createRemoteMonitorEvent(device.devUuid, device.model, isPressedTryAgain ? 2 : 1, 2, isDeviceFlowAbnormal() ? 5 : 0));
                    // 远程预览第一次报错，自动重试
                    if(isFistPlayError){
                        isFistPlayError = false;
                        handler.sendEmptyMessageDelayed(MSG_REPLAY_URL, TIME_DELAY_FIRST_ERROR_TRY_PLAY);
                    }else {
                        if(!isLoading()) {
                            showRetryPage(true);
                        }
                    }
                    break;
                case -1:
                case -9527:
                    VToast.makeLong(R.string.g4_dev_qiniu_remote_livevideo_failed);
                    break;
                default:
                    break;
            }
            recordPlayTimestamp(false);
            return true;
        }
    };

    /**
     * A value of 0 means no active play, and isDeviceFlowAbnormal skips its check then.
     */
    private void recordPlayTimestamp(boolean success) {
        startPlayTimestamp = success ? System.currentTimeMillis() : 0;
    }

    /**
     * Computes the average flow per minute since play started, measured from sizeFlowMB; below 8
     * MB per minute counts as abnormal. For example, 6 MB over 1.5 minutes gives 4 MB per minute,
     * which is abnormal. No increase or no timestamp returns false.
     */
    private boolean isDeviceFlowAbnormal() {
        DevnetInfo devnetInfo = viewModel.getDevNetInfo();
        if (devnetInfo != null && startPlayTimestamp > 0) {
            try {
                double increaseFlow = devnetInfo.getPushFlow() - sizeFlowMB;
                if (increaseFlow > 0) {
                    // Elapsed ms divided by 60 and by 1000 gives minutes.
                    double time = (System.currentTimeMillis() - startPlayTimestamp) * 1.0 / 60 / 1000;
                    return increaseFlow / time < 8;
                }
            } catch (Throwable e) {
                VLog.e(TAG, "isDeviceFlowAbnormal", e);
            }
        }
        return false;
    }

    private final PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            VLog.v(TAG, "OnCompletionListener.onCompletion");
            recordPlayTimestamp(false);
        }
    };

    //更新横竖屏
    private final PLOnPreparedListener onPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int value) {
            // Layout is applied once the stream is prepared and again on every size change;
            // updateOrientationChange reposts itself to the main thread when needed.
            VLog.d(TAG, "----------onPrepared--------:" + System.currentTimeMillis());
            updateOrientationChange();
        }
    };

    //更新横竖屏
    private final PLOnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            VLog.v(TAG, "OnVideoSizeChangedListener.onVideoSizeChanged,width:" + width + " height:" + height);
            updateOrientationChange();
        }
    };

    /**
     * Dispatches all clicks registered in initListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_portrait:
                finish();
                break;
            case R.id.actionbar_back_landscape:
                //横屏时点击back返回到竖屏
                enableAutoGrivate(false, false);
                break;
            // 横竖屏切换
            case R.id.media_full_btn:
                enableAutoGrivate(false, true);
                break;
            // 截图
            case R.id.media_capture_btn:
            case R.id.media_capture_btn_1:
                startCapture();
                break;
            case R.id.retry_ly:
                // Marks later report events as retry-driven and informs the view model before
                // refetching.
                isPressedTryAgain = true;
                viewModel.setRetryStatus(true);
                startFetchUrlAndLiveVideo();
                break;
            case R.id.playback_thumb_time:
                onActionPlaybackStart();
                break;
            case R.id.iv_tips_help:
                showLiveTips();
                break;
            // 前后切换
            case R.id.media_switch_btn:
                viewModel.onActionSwitchCamera();
                break;
            case R.id.rl_player:
                onActionOsd();
                break;
            case R.id.capture_img_id:
                // Opens the viewer with the full image only when the thumbnail and full-image
                // names match on their first 14 characters; otherwise both extras carry the
                // thumbnail. Names shorter than 15 characters never match.
                String showFileUrl = lastCaptureThumb;
                if (lastCaptureFhd != null) {
                    String thumbName = FileUtils.getFileName(lastCaptureThumb);
                    String fhdName = FileUtils.getFileName(lastCaptureFhd);
                    if (thumbName.length() > 14 && fhdName.length() > 14
                            && thumbName.substring(0, 14).equals(fhdName.substring(0, 14))) {
                        showFileUrl = lastCaptureFhd;
                    }
                }
                VLog.v(TAG, "jump 2 RemoteImageActivity, url_thumb = " + lastCaptureThumb + ", url_fhd = " + showFileUrl);

                Intent intent = new Intent(this, RemoteImageActivity.class);
                intent.putExtra("url_thumb", lastCaptureThumb);
                intent.putExtra("url_fhd", showFileUrl);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Runs only when ruler data exists. Portrait always shows the ruler, while landscape toggles
     * it between visible and invisible on each tap.
     */
    public void onActionOsd() {
        if (viewModel.rulerSeekbarLiveData.getValue() != null) {
            if (!isLandscape) {
                ViewUtils.fillVisibleOrInvisible(true, rulerSeekbar);
                ViewUtils.fillVisibleOrGone(false, speedCtrlView);
            } else {
                ViewUtils.fillVisibleOrInvisible(rulerSeekbar.getVisibility() == View.INVISIBLE, rulerSeekbar);
                ViewUtils.fillVisibleOrGone(false, speedCtrlView);
            }
        }
    }

    /**
     * Ignored when TouchUtils.debounce(2000) reports a repeat or when a capture is still running.
     * In playback the next decoded frame is saved instead of asking the device. In live, the
     * device is asked on a background thread for a snapshot of the camera given by remoteOptCam,
     * or 0 when there is no info yet.
     */
    private void startCapture() {
        if (TouchUtils.debounce(2000)) {
            return;
        }
        if (isCapturing) {
            return;
        }
        isCapturing = true;

        // 上报抓拍
        if (device != null) {
            StatisticCountInfo countInfo = new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.REMOTE_SPECIAL_PHOTO);
            countInfo.uuid = device.devUuid;
            countInfo.model = device.model;
            AppLib.getInstance().statisticMgr.addStatisticEvent(countInfo);
        }

        if (viewModel.isPlayback()) {
            isPlaybackSnap = true;
            return;
        }

        new VRunnable("start_capture") {
            @Override
            public void vrun() {
                DevnetInfo devnetInfo = viewModel.getDevNetInfo();

                MqttResponse localResp = devnetMgr.liveCapture(device, devnetInfo != null ? devnetInfo.remoteOptCam : 0);
                if (localResp.isSuccess() && localResp.myData != null && !TextUtils.isEmpty((String) localResp.myData)) {
                    runOnUi(() -> showCaptureThumb((String)localResp.myData));
                }
                // This test is the exact negation of the success test above, so only one branch
                // runs.
                if (!localResp.isSuccess() || localResp.myData == null || TextUtils.isEmpty((String) localResp.myData)) {
                    VLog.v("snapshot_failed", "startCapture: devnetMgr.liveCapture failed....");
                    VToast.makeLong(R.string.snapshot_failed);
                    VLog.v(TAG, "startCapture: devnetMgr.liveCapture failed....");
                    isCapturing = false;
                }
            }
        }.start();
    }

    /**
     * 开始拉取视频流
     */
    private void startFetchUrlAndLiveVideo() {
        // Shows loading with its 20-second countdown, switches the ruler to live mode and asks the
        // view model to restart the device push; the player itself restarts when playbackResult
        // changes.
        showLoadPage(true);
        updateByLiveStatus(true);
        viewModel.restartDevicePushMedia();
    }

    private void updateByLiveStatus(boolean isLive) {
        rulerSeekbar.fillGoAheadVisible(!isLive);
        rulerSeekbar.fillGoBackVisible(!isLive);
        ViewUtils.fillVisibleOrGone(false, speedCtrlView);
    }

    /**
     * Reloads the stored URL from the start; plVideoView is null only after onDestroy.
     */
    private void playCurrentUrl() {
        if(plVideoView != null) {
            plVideoView.setVideoPath(liveUrlRtmp);
            plVideoView.start();
        } else {
            VLog.v(TAG, "playCurrentUrl plVideoView = null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        plVideoView.pause();
    }

    @Override
    public void onBackPressed() {
        // 横屏
        if (isLandscape) {
            // 直接切竖屏
            enableAutoGrivate(true, false);
        } else {
            // The landscape action-bar back button calls enableAutoGrivate(false, false) instead
            // of the (true, false) used here.
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        VLog.d(TAG, "----- onResume()------System.currentTimeMillis():" + System.currentTimeMillis());
        super.onResume();
        // Restarts the stream on every resume; the first resume after onCreate is what starts
        // playback.
        playCurrentUrl();
    }

    /**
     * Setting isFinish stops the keep-alive loop. Clearing the handler drops pending replays,
     * online checks, playTask, playBackTask and the flow countdown, so none of them run on a
     * destroyed activity. The stop request is sent after the local player is released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isFinish = true;
        // 退出时恢复进入前的 autoWifiCtrl 值
        AppLib.getInstance().configMgr.config.autoWifiCtrl = realAutoWifiCtrlValue;

        AppLib.getInstance().devMgr.unRegister(this);
        AppLib.getInstance().devnetMgr.unRegister(this);
        AppLib.getInstance().phoneMgr.unRegister(this);
        stopWaitViewTimer();
        dismissWaitDlg();
        dismissLiveTips();
        handler.removeCallbacksAndMessages(null);
        handler.destroy();
        // 设备未找到时 onCreate 提前结束，视图未初始化
        if (plVideoView != null) {
            plVideoView.stopPlayback();
            plVideoView = null;
        }
        stopLiveVideo();
        if (ivRecordStatus != null) {
            ((AnimationDrawable)ivRecordStatus.getBackground()).stop();
        }
        if(remindDialog != null && remindDialog.isShowing()) {
            remindDialog.dismiss();
            remindDialog = null;
        }
    }

    private void dismissLiveTips() {
        if (bubbleDialog != null && bubbleDialog.isShowing()) {
            bubbleDialog.dismiss();
            bubbleDialog = null;
        }
    }

    /**
     * Replaces any reminder still on screen. Keep resets the countdown and closes the dialog;
     * leave closes the screen. The remind checkbox toggles ignoreFlowRemind, which stops future
     * reminders in updateFlow. Back does not cancel this dialog.
     */
    private void showRemindDialog(double sizeMB, String dialogTitle) {
        if (remindDialog != null && remindDialog.isShowing()) {
            remindDialog.dismiss();
            remindDialog = null;
        }
        remindDialog = DialogUitls.createRemoteFlowRemindDialog(this, dialogTitle,
                getString(R.string.remote_live_flow_remind_ignore));
        remindDialog.setConfirmBtnText(getString(R.string.sim_card_flow_dlg_keep_txt));
        remindDialog.setCancelBtnText(MessageFormat.format(getString(R.string.sim_card_flow_dlg_leave_txt),
                timeShutDownDlg));
        remindDialog.isBackCancel = false;
        remindDialog.setConfirmListener((v) -> {
            // After this dismissal, the next countdown tick finds the dialog hidden with a count
            // above 0 and stops reposting.
            timeShutDownDlg = TIME_SHUT_DOWN_DLE;
            VLog.v(TAG, "timeShutDownDlg = " + timeShutDownDlg + ", sizeMB = " + sizeMB);
            remindDialog.dismiss();
        });
        remindDialog.setOnCancelListener((View.OnClickListener) v -> {
            remindDialog.dismiss();
            finish();
        });
        remindDialog.setRemindListener(v -> {
            final boolean check = remindDialog.isCheck();
            remindDialog.check(!check);
            ignoreFlowRemind = !check;
        });
        remindDialog.show();
    }

    /**
     * One tick per second, decrementing first, so starting from 10 the label reads 9, 8 and so on.
     * At 0 the dialog closes and the screen finishes, about 10 s after the reminder appeared. If
     * the dialog is hidden while the count is still above 0, the chain stops.
     */
    private final Runnable runnableCount = new Runnable() {
        @Override
        public void run() {
            --timeShutDownDlg;
            VLog.v(TAG, "timeShutDownDlg = " + timeShutDownDlg);
            if (remindDialog == null) {
                VLog.v(TAG, "remindDialog = null");
                return;
            }
            VLog.v(TAG, "remindDialog.isShowing() = " + remindDialog.isShowing());
            if (timeShutDownDlg <= 0) {
                if (remindDialog.isShowing()) {
                    remindDialog.dismiss();
                }
                finish();
            } else {
                if (remindDialog.isShowing()) {
                    remindDialog.setCancelBtnText(MessageFormat.format(getString(R.string.sim_card_flow_dlg_leave_txt),
                            timeShutDownDlg));
                    handler.postDelayed(runnableCount, 1000);
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateOrientationChange();
    }

    /**
     * Reposts itself to the main thread when called elsewhere. Both orientations size the control
     * area to 16:9 of the short screen side. Landscape fills the screen with the player and moves
     * the ruler, the tip and the snapshot preview to the bottom; portrait restores the 16:9 player
     * with the ruler and tip below it.
     */
    private void updateOrientationChange() {
        if (!SystemUtils.isInMainThread()) {
            runOnUi(this::updateOrientationChange);
            return;
        }

        VLog.v(TAG, "updateOrientationChange isLandscape = " + isLandscape);
        // For example, a 1080 px short side gives 1080 * 9 / 16 = 607 px after integer division.
        int heightPx = dm.widthPixels * 9 / 16;

        ViewGroup.LayoutParams mediaParentLp = mediaCtrlParent.getLayoutParams();
        RelativeLayout.LayoutParams rulerLp = (RelativeLayout.LayoutParams) rulerSeekbar.getLayoutParams();
        RelativeLayout.LayoutParams noWifiHintLayoutParams = (RelativeLayout.LayoutParams) tvPoorNetworkEnvironmentTip.getLayoutParams();
        RelativeLayout.LayoutParams captureLayoutParams = (RelativeLayout.LayoutParams) captureView.getLayoutParams();
        RelativeLayout.LayoutParams recordParams = (RelativeLayout.LayoutParams) ivRecordStatus.getLayoutParams();

        mediaParentLp.height = heightPx;
        mediaCtrlParent.setLayoutParams(mediaParentLp);
        if (isLandscape) {
            setStatusBarVsibility(false);
            rootViewGroup.setBackgroundColor(getResources().getColor(R.color.black_full));

            // actionbar
            actionbarLandscape.setVisibility(View.VISIBLE);
            actionbarPortrait.setVisibility(View.GONE);
            // flow
            tvFlowPortrait.setVisibility(View.GONE);
            // capture bar
            contentPortrait.setVisibility(View.GONE);
            mediaCaptureBtn.setVisibility(View.VISIBLE);
            mediaCaptureBtn1.setVisibility(View.GONE);
            mediaFullBtn.setVisibility(View.GONE);
            recordParams.setMarginStart(DisplayUtils.dip2px(this, 40));
            // ruler
            rulerLp.removeRule(RelativeLayout.BELOW);
            rulerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rulerSeekbar.setLayoutParams(rulerLp);

            noWifiHintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            noWifiHintLayoutParams.removeRule(RelativeLayout.BELOW);
            tvPoorNetworkEnvironmentTip.setLayoutParams(noWifiHintLayoutParams);

            captureLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            captureLayoutParams.addRule(RelativeLayout.ABOVE, rulerSeekbar.getId());
            captureView.setLayoutParams(captureLayoutParams);

            // Layout-param casts and the surface-view lookup are guarded; a failure is logged and
            // the layout changes above stay applied.
            try {
                RelativeLayout.LayoutParams rlPlayerParams = (RelativeLayout.LayoutParams) rlPlayer.getLayoutParams();
                rlPlayerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                rlPlayerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rlPlayer.setLayoutParams(rlPlayerParams);

                ViewGroup.LayoutParams layoutParams = plVideoView.getSurfaceView().getLayoutParams();
                // -1 is MATCH_PARENT for both dimensions.
                layoutParams.width = -1;
                layoutParams.height= -1;
                plVideoView.getSurfaceView().setLayoutParams(layoutParams);
                // Ratio mode 1 in landscape, and 2 in portrait as set in initView.
                plVideoView.setDisplayAspectRatio(1);
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        } else {
            setStatusBarVsibility(true);
            // 横屏切换竖屏-> 竖屏-> UI
            onActionOsd();

            // 变成竖屏
            rootViewGroup.setBackgroundColor(getResources().getColor(R.color.vod_player_action_pre));

            actionbarLandscape.setVisibility(View.GONE);
            actionbarPortrait.setVisibility(View.VISIBLE);
            tvFlowPortrait.setVisibility(View.VISIBLE);
            contentPortrait.setVisibility(View.VISIBLE);
            mediaCaptureBtn.setVisibility(View.GONE);
            mediaCaptureBtn1.setVisibility(View.VISIBLE);
            mediaFullBtn.setVisibility(View.VISIBLE);
            recordParams.setMarginStart(DisplayUtils.dip2px(this, 10));
            // ruler
            rulerLp.addRule(RelativeLayout.BELOW, rlPlayer.getId());
            rulerLp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rulerSeekbar.setLayoutParams(rulerLp);

            noWifiHintLayoutParams.addRule(RelativeLayout.BELOW, rlPlayer.getId());
            noWifiHintLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tvPoorNetworkEnvironmentTip.setLayoutParams(noWifiHintLayoutParams);

            captureLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            captureLayoutParams.removeRule(RelativeLayout.ABOVE);
            captureView.setLayoutParams(captureLayoutParams);

            try {
                RelativeLayout.LayoutParams rlPlayerParams = (RelativeLayout.LayoutParams) rlPlayer.getLayoutParams();
                rlPlayerParams.width   = ViewGroup.LayoutParams.MATCH_PARENT;
                // Portrait keeps the player at the 16:9 height computed from the short side.
                rlPlayerParams.height  = heightPx;
                rlPlayer.setLayoutParams(rlPlayerParams);

                ViewGroup.LayoutParams layoutParams = plVideoView.getSurfaceView().getLayoutParams();
                layoutParams.width  = -1;
                layoutParams.height = heightPx;
                plVideoView.getSurfaceView().setLayoutParams(layoutParams);
                plVideoView.setDisplayAspectRatio(2);
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
    }
}
