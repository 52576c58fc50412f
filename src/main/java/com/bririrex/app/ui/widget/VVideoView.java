/*
 * Wraps a media player in a touch-driven video widget that shows a SurfaceView, a cover image, a
 * play/loading overlay and a hideable control bar with a seek bar, time labels and pause and
 * full-screen buttons. One handler drives two self-rescheduling loops. A 500 ms tick refreshes the
 * control bar and auto-hides it. A 25 ms tick reports position to the single PlayStateListener
 * while playing. Clicks are routed through onClick to the shared VideoOperateBean, which must be
 * set with setOperateBean before any click does anything. Starting playback goes through
 * initSportMgr, which may first inflate a SportHandlerView overlay and attach a SportHandlerMgr to
 * the same player. destroy tears down the manager and the handler.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.ExoMediaPlayerLib;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.networkvideo.VideoOperateBean;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.util.callback.IDestroySupport;

/**
 * 视频播放控件，包括暂停，播放，进度监听和拖动等功能
 */
public class VVideoView extends FrameLayout implements View.OnClickListener, IDestroySupport {
    private static final String TAG = "VVideoView";

    /**
     * The three message codes select the handler branches: hide the bar, run the 500 ms
     * control-bar tick, or run the 25 ms progress tick.
     */
    private static final int HANDLER_FADE_OUT = 1;// 淡出message
    private static final int CMD_UPDATE_CURRPOSITION = 2;// 刷新控制栏message
    private static final int UPDATE_CURRENT_POSITION = 3;

    public boolean isSharePreview;
    //包着SurfaceView和封面的布局
    public ViewGroup surfaceParentLayout;
    public SurfaceView surfaceView;
    private ImageView surfaceCover;
    private CircleLoadPlayView playCacheBtn;
    private LoadingView playCacheWait;
    private boolean isSurfaceOk = true;
    public ImageView coverImg;
    public ImageView fullBtn;
    private AbsMediaPlayerLib mediaPlayer;
    private View seebarLayout;
    private RelativeLayout playCacheCenterView;
    private View palyCacheView;
    public int srInfo;
    public MeasureSpeedInfo measureSpeedInfo;

    private ImageView pauseImg,  sportView;
    private TextView tvCurrentTime, tvTotalTime;
    private SeekBar seekBar;
    private RelativeLayout rl_seekbar;
    //播放按钮是否支持暂停功能
    private boolean isSupportPause = true;
    //全屏按钮是否显示
    private boolean isSupportFullPlay = true;
    //停止播放的时候图片是否支持Reset
    private boolean isSupportStopResetCover = true;
    //是否支持缓存进度显示
    private boolean isSupportCacheProgress = false;

    /**
     * Used twice: as the period of the control-bar tick, and as the delay before onPlay starts the
     * first progress tick.
     */
    protected int playProgressStartDelay = 500;
    /**
     * Period of the UPDATE_CURRENT_POSITION loop, so onProgressChanged fires about 40 times per
     * second while playing.
     */
    protected int playProgressInterval = 25;
    /**
     * Counts control-bar ticks since the last user interaction; clicks and seek-bar touches reset
     * it to 0, and the tick hides the bar once it exceeds 6.
     */
    protected int osdRefreshCount = 0;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; both progress updaters return
     * early while it is set, so the drag position is not overwritten by the player's position.
     */
    protected boolean isTrackingTouch = false;
    private PlayStateListener playStateListener;
    private VideoOperateBean operateBean;
    private boolean isSportOpen = true;
    private boolean isSupportSport = true;
    public boolean isSupportShowOsd = true;

    private SportHandlerView sportHandlerView;
    private int sportW,sportH;
    protected SportHandlerMgr sportMgr;

    private WeakHandler<VVideoView> uiHandler = new WeakHandler<VVideoView>(this) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_FADE_OUT:
                    hideOsd();
                    break;
                case CMD_UPDATE_CURRPOSITION:
                    // Removing pending copies first keeps at most one queued tick, so repeated
                    // sends from showOsd, onPlay and the seek listener do not start parallel
                    // loops.
                    uiHandler.removeMessages(CMD_UPDATE_CURRPOSITION);
                    osdRefreshCount++;
                    // The loop only reschedules while the bar is visible. The tick queued just
                    // after hideOsd finds it gone and ends the loop, until showOsd sends a new
                    // message.
                    if (isOsdShowing()) {
                        updateViewPlayStatus(mediaPlayer.getStatus());
                        // Starting from 0, the count reaches 7 on the seventh tick, which hides
                        // the bar after roughly 7 × 500 ms = 3.5 s without interaction.
                        if (osdRefreshCount > 6) {
                            VLog.v(TAG, "mRefreshCount hide OSD.");
                            hideOsd();
                            osdRefreshCount = 0;
                        }
                        uiHandler.sendEmptyMessageDelayed(CMD_UPDATE_CURRPOSITION, playProgressStartDelay);
                        // The seek bar and time labels only advance while playing; a paused or
                        // ended player leaves the last values on screen.
                        if (mediaPlayer == null || mediaPlayer.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
                            updateProgressView();
                        }
                    }
                    break;
                case UPDATE_CURRENT_POSITION:
                    // Same single-pending-message pattern; the loop runs until onPause or onStop
                    // removes the message.
                    uiHandler.removeMessages(UPDATE_CURRENT_POSITION);
                    playProgressChanged();
                    uiHandler.sendEmptyMessageDelayed(UPDATE_CURRENT_POSITION, playProgressInterval);
                    break;
                default:
                    break;
            }
        }
    };

    public VVideoView(Context context) {
        super(context);
        init(context);
    }

    public VVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. It inflates the layout into this FrameLayout, binds the
     * child views, pushes the default flag values into the views, and shows the large play button
     * through updatePlayCacheView(true, -1).
     */
    private void init(Context context) {
        FrameLayout.inflate(context, R.layout.widget_video_view_layout, this);
        surfaceParentLayout = (ViewGroup)findViewById(R.id.surface_parent_layout);
        surfaceView = (SurfaceView)findViewById(R.id.surface_view);
        surfaceCover = findViewById(R.id.surface_cover_view);
        coverImg = findViewById(R.id.cover_img);
        fullBtn = findViewById(R.id.full_btn);
        palyCacheView = findViewById(R.id.play_cache_btn_layout);
        playCacheCenterView = (RelativeLayout)findViewById(R.id.play_cache_center_layout);
        playCacheBtn = findViewById(R.id.paly_load_view);
        playCacheWait = findViewById(R.id.wait_progress);
        seebarLayout = findViewById(R.id.controlbar_bottom);
        seekBar = (SeekBar)findViewById(R.id.timeseek_bar);
        rl_seekbar = (RelativeLayout) findViewById(R.id.rl_seekbar);
        tvCurrentTime = (TextView)findViewById(R.id.iv_control_osd_current_time);
        tvTotalTime = (TextView)findViewById(R.id.iv_control_osd_total_time);
        pauseImg = (ImageView)findViewById(R.id.pause);
        sportView = findViewById(R.id.sport_data_switch);
        surfaceParentLayout.setOnClickListener(this);
        fullBtn.setOnClickListener(this);
        playCacheBtn.setOnClickListener(this);
        playCacheCenterView.setOnClickListener(this);

        surfaceView.setBackgroundResource(R.drawable.comm_empty_inexist);
        setSupportPause(isSupportPause);
        setSupportFullPlay(isSupportFullPlay);
        setSupportStopResetCover(isSupportStopResetCover);
        setSupportCacheProgress(isSupportCacheProgress);
        // -1 is the sentinel for "show the play button, not a loading percentage", and it also
        // hides the control bar.
        updatePlayCacheView(true, -1);
        initListener();
    }

    private void initListener(){
        pauseImg.setOnClickListener(this);
        sportView.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags while the bar is visible restart the auto-hide count and stop
                // the sport preview; programmatic setProgress calls from updateProgressView are
                // ignored here.
                if (fromUser && isOsdShowing()) {
                    // 拖动进度条时重新计算控制栏隐藏时间
                    osdRefreshCount = 0;
                    if (null != sportMgr) {
                        sportMgr.setStopPreview();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTrackingTouch = true;
                osdRefreshCount = 0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress is in the same units as getTotalTime, because updateProgressView
                // sets the bar's max to that value, so it can be passed straight to seekTo.
                int progress = seekBar.getProgress();
                // 拖动完成之后，立马去更新osd的当前播放时间
                uiHandler.removeMessages(CMD_UPDATE_CURRPOSITION);
                uiHandler.sendEmptyMessage(CMD_UPDATE_CURRPOSITION);
                // Requires mediaPlayer to be set, through setMediaPlayer or an operate bean with a
                // manager.
                mediaPlayer.seekTo(progress);
                isTrackingTouch = false;
                if (null != sportMgr) {
                	sportMgr.reSetPlayProgress();
                }
            }
        });

        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only reports drag start and end to the global seek listener. Returning false
                // lets the SeekBar still process the same event itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (VideoOperateMgr.getInstance().getOnSeekBarOperationListener() != null) {
                            VideoOperateMgr.getInstance().getOnSeekBarOperationListener().onSeekBarStart();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (VideoOperateMgr.getInstance().getOnSeekBarOperationListener() != null) {
                            VideoOperateMgr.getInstance().getOnSeekBarOperationListener().onSeekBarEnd();
                        }
                        break;
                }
                return false;
            }
        });

        // Widens the seek bar's touch target. Touches on the surrounding layout within 500 px
        // above or below the bar's hit rect are rebuilt as events on the bar; anything farther
        // away is ignored.
        rl_seekbar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Rect seekRect = new Rect();
                seekBar.getHitRect(seekRect);
                if (event.getY() < (seekRect.top - 500) || event.getY() > (seekRect.bottom + 500)) {
                    return false;
                }

                // y is pinned to the hit rect's vertical midpoint. x is made relative to the
                // rect's left edge and clamped to its width. Example: with left 40 and width 600,
                // a touch at x = 20 becomes 0 and a touch at x = 700 becomes 600.
                float y = seekRect.top + seekRect.height() / 2;
                float x = event.getX() - seekRect.left;
                if (x < 0) {
                    x = 0;
                } else if (x > seekRect.width()) {
                    x = seekRect.width();
                }

                MotionEvent seekEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), x, y, event.getMetaState());

                return seekBar.onTouchEvent(seekEvent);
            }

        });
    }

    /**
     * The bean must not be null. The current cover-reset flag is copied into it so both agree
     * regardless of call order. The player is replaced only when the bean carries a manager;
     * otherwise the earlier player stays.
     */
    public void setOperateBean(VideoOperateBean operateBean) {
        this.operateBean = operateBean;
        this.operateBean.isSupportStopResetCover = isSupportStopResetCover;

        if (operateBean.operateMgr != null){
            mediaPlayer = operateBean.operateMgr.getMediaPlayer();
        }
    }

    public void setMediaPlayer(AbsMediaPlayerLib mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setSRInfo(int srInfo){
        this.srInfo = srInfo;
    }

    public void setMeasureSpeedInfo(MeasureSpeedInfo measureSpeedInfo) {
        this.measureSpeedInfo = measureSpeedInfo;
    }

    /**
     * 获取当前播放画面的截图
     */
    public Bitmap getOneFrameBitmap() {
        // Returns null when no video URL is set or the cover image still covers the surface, since
        // there is no rendered frame to capture.
        if (TextUtils.isEmpty(operateBean.videoUrl) || VVideoView.this.coverImg.getVisibility() == View.VISIBLE) {
            return null;
        }
        // Only the Exo player can grab frames. If the grab at the current time fails, it tries
        // once more 1000 time units later; any other player yields null.
        if (this.mediaPlayer instanceof ExoMediaPlayerLib) {
            ExoMediaPlayerLib exoPlayer = (ExoMediaPlayerLib)this.mediaPlayer;
            Bitmap frameBitmap = exoPlayer.getBitmapByHard(exoPlayer.getCurTime());
            if (frameBitmap == null) {
                frameBitmap = exoPlayer.getBitmapByHard(exoPlayer.getCurTime() + 1000);
            }
            return frameBitmap;
        } else {
            return null;
        }
    }

    //设置默认封面图
    public void setCoverImage(int coverImage) {
        // Decodes the resource into a new Bitmap on every call.
        coverImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), coverImage));
    }

    //控制播放进度条布局是否显示
    public void setIsSupportSeekBar(boolean isSupport) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        seebarLayout.setVisibility(isSupport ? View.VISIBLE : View.INVISIBLE);
    }

    //停止播放的时候图片是否支持Reset
    public void setSupportStopResetCover(boolean isSupport) {
        isSupportStopResetCover = isSupport;
        // Mirrors the flag into the bean when one is already attached; setOperateBean copies it
        // for a bean set later.
        if (operateBean != null) {
            operateBean.isSupportStopResetCover = isSupportStopResetCover;
        }
    }

    //全屏按钮是否显示
    public void setSupportFullPlay(boolean isSupport) {
        isSupportFullPlay = isSupport;
        // GONE removes the full-screen button from the layout entirely.
        findViewById(R.id.full_btn).setVisibility(isSupportFullPlay ? View.VISIBLE : View.GONE);
    }

    //是否支持缓存进度显示
    public void setSupportCacheProgress(boolean isSupport) {
        isSupportCacheProgress = isSupport;
        // Chooses which of the two loading indicators is shown: the progress-style button when
        // true, the indeterminate wait view when false.
        if (isSupportCacheProgress) {
            playCacheBtn.setVisibility(View.VISIBLE);
            playCacheWait.setVisibility(View.GONE);
        } else {
            playCacheBtn.setVisibility(View.GONE);
            playCacheWait.setVisibility(View.VISIBLE);
        }
    }

    //控制播放布局是否支持暂停功能
    public void setSupportPause(boolean isSupport) {
        isSupportPause = isSupport;
    }

    public void setSupportShowOsd(boolean isSupport) {
        isSupportShowOsd = isSupport;
    }

    public void setSupportSport(boolean isSupportSport){
        this.isSupportSport = isSupportSport;
        if (operateBean != null) {
            operateBean.isVideoNeedSport(isSupportSport);

        }
    }

    /**
     * Fits the surface to the video's aspect ratio inside this view's current size. It does
     * nothing before layout, when the height is still 0, or when the video height is 0. Example: a
     * 1080×1920 view (ratio 0.5625) and a 1920×1080 video (ratio about 1.78) take the second
     * branch, giving 1080 × (1080 / 1.78) ≈ 1080×607.
     */
    public void setSurfaceParams(int width, int height) {
        int layoutW = getWidth();
        int layoutH = getHeight();
        if (layoutH == 0 || height == 0) {
            return;
        }
        float activeRatio = ((float)layoutW) / (float)layoutH;
        float videoRatio = ((float)width) / (float)height;
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams)surfaceView.getLayoutParams();
        if (activeRatio > videoRatio) {
            //活动view更宽
            layoutParam.width = (int)(layoutH * videoRatio);
            layoutParam.height = layoutH;
        } else if (activeRatio < videoRatio) {
            //活动view更高
            layoutParam.width = layoutW;
            layoutParam.height = (int)(layoutW / videoRatio);
        } else {
            layoutParam.width = layoutW;
            layoutParam.height = layoutH;
        }
        surfaceView.setLayoutParams(layoutParam);
    }

    public void setSurfaceCover(Bitmap coverBitmap) {
        surfaceCover.setImageBitmap(coverBitmap);
        surfaceCover.setVisibility(VISIBLE);
        coverImg.setVisibility(GONE);
    }

    /**是否显示播放视图，不显示时换成封面视图*/
    public void setSurfaceViewEnable(boolean isEnable) {
        // isSurfaceOk records whether the surface is attached, so repeated calls with the same
        // value neither re-add nor re-remove it. Re-adding at index 0 keeps it beneath the
        // parent's other children, such as the cover.
        synchronized (surfaceView) {
            if (isEnable) {
                if (!isSurfaceOk) {
                    surfaceParentLayout.addView(surfaceView, 0);
                    isSurfaceOk = true;
                }
            } else {
                if (isSurfaceOk) {
                    surfaceParentLayout.removeView(surfaceView);
                    isSurfaceOk = false;
                }
            }
            surfaceCover.setVisibility(isEnable ? GONE : VISIBLE);
        }
    }

    public void setSkipCarRoad(boolean isSkip) {
        if (operateBean != null) {
            operateBean.setSkipCarRoad(isSkip);
        }
    }

    public void setCloudColecVideo(boolean isColecVideo) {
        if (operateBean != null) {
            operateBean.isCloudColecVideo(isColecVideo);
        }
    }

    public void setCloudAlbumAssociate(boolean isCloudAlbumAssociate, String cloudImgPath) {
        if (operateBean != null) {
            operateBean.isCloudAlbumAssociate(isCloudAlbumAssociate, cloudImgPath);
        }
    }

    /**
     * Holds only one listener; a second call replaces the first.
     */
    public void addPlayStateListener(PlayStateListener stateListener) {
        this.playStateListener = stateListener;
    }

    public void removePlayStateListener() {
        this.playStateListener = null;
    }

    /**
     * Simulates a tap on the play button, which runs the paly_load_view branch of onClick.
     */
    public void clickPlayBtn() {
        if (playCacheBtn != null) {
            playCacheBtn.performClick();
        }
    }

    @Override
    public void onClick(View view) {
        // Any click restarts the auto-hide count. Clicks do nothing until an operate bean has been
        // set.
        osdRefreshCount = 0;
        if (operateBean == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.play_cache_center_layout:
            case R.id.pause:
                // Only the bean that VideoOperateMgr reports as current may toggle playback;
                // clicks on other instances are ignored.
                if (!operateBean.equals(VideoOperateMgr.getInstance().getCurOperate())) {
                    return;
                }
                if (mediaPlayer.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
                    // updatePlayCacheView re-enables the play button, so setClickable(false) must
                    // come after it. pauseOsd then keeps the bar shown with its tick stopped.
                    updatePlayCacheView(false, -1);
                    playCacheBtn.setClickable(false);
                    mediaPlayer.pause();
                    onPause();
                    pauseOsd();
                } else if (mediaPlayer.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE) {
                    updatePlayCacheView(false, -1);
                    playCacheBtn.setClickable(true);
                    mediaPlayer.play();
                    onPlay();
                } else if (mediaPlayer.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END) {
                    // After the end of playback, this branch restarts through the same path as the
                    // play button, including the sport overlay setup.
                    initSportMgr(view);
                }
                break;
            case R.id.paly_load_view:
                // While the indeterminate wait view is showing, taps on the play button are
                // ignored.
                if (playCacheWait.getVisibility() == View.VISIBLE) {
                    return;
                }
                initSportMgr(view);
                break;
            case R.id.sport_data_switch:
                if (null != sportMgr) {
                    // The manager returns the new open or closed state, which is stored for the
                    // playback callback and also selects the icon.
                    isSportOpen = sportMgr.previewSwitchShow();
                    sportView.setImageResource(isSportOpen ? R.drawable.btn_player_sr_review_open :
                            R.drawable.btn_player_sr_review_close);
                }
                break;
            case R.id.surface_parent_layout:
                // Surface taps are ignored while the play/loading overlay is up. A visible bar is
                // hidden only when not paused, so a paused player keeps its controls.
                if (palyCacheView.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (isOsdShowing()) {
                    if (!mediaPlayer.isPause()) {
                        hideOsd();
                    }
                } else {
                    showOsd();
                }
                break;
            case R.id.full_btn:
                // Passes the current sport flag to the bean before handing it the full-screen
                // click.
                operateBean.isVideoNeedSport(isSupportSport);
                operateBean.onFullBtnClick(view, this);
                break;
        }
    }

    public void onIntoFullPlay() {
        if (playStateListener != null) {
            playStateListener.onIntoFullPlay();
        }
    }

    /**
     * Stores the requested overlay size. If the overlay already exists it is resized now;
     * otherwise initeSportView applies the size when it inflates the overlay, provided both values
     * are non-zero.
     */
    public void setSportViewLayout(int selfW,int selfH){
        sportW = selfW;
        sportH = selfH;
        if (null != sportHandlerView){
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams)sportHandlerView.getLayoutParams();
            layoutParam.height = this.sportH;
            layoutParam.width = this.sportW;
            sportHandlerView.setLayoutParams(layoutParam);
            sportHandlerView.setFixationView(true);
        }
    }

    /**
     * Schedules the first progress tick after 500 ms and restarts the control-bar tick at once.
     * The removeMessages at the top of each branch collapses any duplicates.
     */
    public void onPlay() {
        if (playStateListener != null) {
            playStateListener.onPlay();
        }
        if (uiHandler != null){
            uiHandler.sendEmptyMessageDelayed(UPDATE_CURRENT_POSITION, playProgressStartDelay);
            uiHandler.removeMessages(CMD_UPDATE_CURRPOSITION);
            uiHandler.sendEmptyMessage(CMD_UPDATE_CURRPOSITION);
        }
    }

    /**
     * Stops only the progress loop; the control-bar tick is left to pauseOsd or hideOsd.
     */
    public void onPause() {
        if (playStateListener != null) {
            playStateListener.onPause();
        }
        if (null != uiHandler){
            uiHandler.removeMessages(UPDATE_CURRENT_POSITION);
        }
    }

    public void onStop() {
        if (playStateListener != null) {
            playStateListener.onStop();
        }
        if (null != uiHandler){
            uiHandler.removeMessages(UPDATE_CURRENT_POSITION);
        }
    }

    /**
     * Overridable icon hooks used by updateViewPlayStatus.
     */
    protected int getPlayBtnPlayId() {
        return R.drawable.player_sel_play;
    }

    protected int getPlayBtnPauseId() {
        return R.drawable.player_sel_pause;
    }

    /**
     * 更新play按钮状态
     */
    public void updateViewPlayStatus(AbsMediaPlayerLib.PLAYER_STATUS status) {
        Log.v(TAG, "playerStatus:" + status);
        // Prepared and playing show the pause icon. Idle, pause, end and error show the play icon.
        // Any other status leaves the icon unchanged, and every listed branch enables the button.
        if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE) {
            pauseImg.setEnabled(true);
            pauseImg.setImageResource(getPlayBtnPlayId());
        } else if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PREPARED) {
            pauseImg.setEnabled(true);
            pauseImg.setImageResource(getPlayBtnPauseId());
        } else if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
            pauseImg.setEnabled(true);
            pauseImg.setImageResource(getPlayBtnPauseId());
        } else if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE) {
            pauseImg.setEnabled(true);
            pauseImg.setImageResource(getPlayBtnPlayId());
        } else if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END) {
            pauseImg.setEnabled(true);
            pauseImg.setImageResource(getPlayBtnPlayId());
        } else if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_ERR) {
            pauseImg.setEnabled(true);
            pauseImg.setImageResource(getPlayBtnPlayId());
        }
    }

    /**
     * Body of the 25 ms loop. It clamps the position to the duration so the listener never sees a
     * position past the end, and skips reporting while the user is dragging.
     */
    private void playProgressChanged() {

        if (isTrackingTouch) {
            return;
        }

        long duration = mediaPlayer.getTotalTime();
        long position = mediaPlayer.getCurTime();
        if (position > duration) {
            position = duration;
        }
        if (null != playStateListener){
            playStateListener.onProgressChanged(position, duration);
        }
    }

    /**
     * 打开控制栏
     */
    public void showOsd() {
        // Starts a control-bar tick immediately, which fills in the time labels and begins the
        // auto-hide countdown.
        this.findViewById(R.id.control_osd).setVisibility(View.VISIBLE);
        if (null != uiHandler) {
            uiHandler.sendEmptyMessage(CMD_UPDATE_CURRPOSITION);
        }
        if (playStateListener != null) {
            playStateListener.onShowOsd();
        }
    }

    /**
     * 暂停控制栏不能隐藏，按钮显示播放
     */
    public void pauseOsd() {
        // Removing the tick leaves the bar visible indefinitely with frozen labels, until hideOsd
        // or showOsd runs.
        if (null != uiHandler) {
            uiHandler.removeMessages(CMD_UPDATE_CURRPOSITION);
        }
        this.findViewById(R.id.control_osd).setVisibility(View.VISIBLE);
        if (playStateListener != null) {
            playStateListener.onShowOsd();
        }
    }

    /**
     * 关闭控制栏
     */
    public void hideOsd() {
        this.findViewById(R.id.control_osd).setVisibility(View.GONE);
        if (null != uiHandler) {
            uiHandler.removeMessages(CMD_UPDATE_CURRPOSITION);
        }
        if (playStateListener != null) {
            playStateListener.onHideOsd();
        }

    }

    /**
     * 更新播放时间进度条
     */
    protected void updateProgressView() {

        if (isTrackingTouch) {
            return;
        }

        long duration = mediaPlayer.getTotalTime();
        // Resets the max only when the duration changed. The int casts keep only the low 32 bits
        // of longer values.
        if (duration != seekBar.getMax()) {
            seekBar.setMax((int) duration);
        }
        long position = mediaPlayer.getCurTime();
        if (position > duration) {
            position = duration;
        }
        seekBar.setProgress((int) position);
        tvCurrentTime.setText(TimeUtils.getDuration(position));
        tvTotalTime.setText(TimeUtils.getDuration(duration));
    }

    /**
     * 控制栏是否显示
     */
    public boolean isOsdShowing() {
        // Visibility of the control_osd view is the only state behind "showing"; it is looked up
        // on each call.
        return (this.findViewById(R.id.control_osd).getVisibility() == View.VISIBLE);
    }

    /**
     * With isShow, -1 shows the play button and hides the bar, and any other value is shown as a
     * load percentage in the indicator chosen by isSupportCacheProgress. Every call first makes
     * the play button clickable again.
     */
    public void updatePlayCacheView(boolean isShow, int percent) {
        playCacheBtn.setClickable(true);
        VLog.v(TAG, "updatePlayCacheView:" + isShow + " " + percent);
        if (isShow) {
            palyCacheView.setVisibility(View.VISIBLE);
            //为-1时显示播放按钮
            if (percent == -1) {
                playCacheBtn.setResume();
                playCacheBtn.setVisibility(View.VISIBLE);
                playCacheWait.setVisibility(View.GONE);
                hideOsd();
            } else {
                playCacheBtn.setLoadProgress(percent);
                if (isSupportCacheProgress) {
                    playCacheBtn.setVisibility(View.VISIBLE);
                    playCacheWait.setVisibility(View.GONE);
                } else {
                    playCacheBtn.setVisibility(View.GONE);
                    playCacheWait.setVisibility(View.VISIBLE);
                }
            }
        } else {
            palyCacheView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the listener, clears and destroys the sport manager, then destroys the handler. The
     * manager is nulled so a later initSportMgr would build a new one.
     */
    @Override
    public void destroy() {
        removePlayStateListener();
        if (null != sportMgr){
            sportMgr.clearData(0);
            sportMgr.onDestry();
            sportMgr = null;
        }
        uiHandler.destroy();
    }

    /**
     * Takes the sport path only when sport is supported, the control bar is allowed and the bean
     * has a sport resource path. The manager is created once and bound to the bean manager's
     * player when there is one, otherwise to this view's player. Without that path, the overlay
     * and its switch are hidden and the bean receives the play click directly.
     */
    private void initSportMgr(View view){
        if (isSupportSport && isSupportShowOsd && !StringUtils.isEmpty(operateBean.resourceSportPath)){
            initeSportView();
            if (sportMgr == null){
                sportMgr = new SportHandlerMgr(sportHandlerView, null,this.operateBean.operateMgr != null ? this.operateBean.operateMgr.getMediaPlayer() : mediaPlayer);
            }
            sportMgr.setPreviewView(isSharePreview);

            // The callback's argument must be a Boolean. It posts to the global handler, which
            // forwards the play click and shows the switch only for true, and it returns the
            // switch state held at callback time.
            sportMgr.startPlaySportVideo(operateBean.videoUrl,operateBean.resourceSportPath,operateBean.duration, operateBean.skipCarRoad, o->{
                AppLib.getInstance().globalHandler.post(()->{
                    operateBean.onPlayBtnClick(view, this);
                    if((boolean)o){
                        sportView.setVisibility(View.VISIBLE);
                    }else{
                        sportView.setVisibility(View.GONE);
                    }
                });
                return isSportOpen;
            });
        }else{
            if (null != sportHandlerView)
                sportHandlerView.setVisibility(View.GONE);

            sportView.setVisibility(View.GONE);
            operateBean.onPlayBtnClick(view, this);
        }
    }

    /**
     * Inflates the ViewStub only on the first call, since the field is non-null afterwards. The sr
     * info and speed info are pushed on every call, so values set later are picked up at the next
     * start.
     */
    private void initeSportView(){
        if (sportHandlerView == null){
            ((ViewStub)findViewById(R.id.widget_sport_handle_view_id)).inflate();
            sportHandlerView = findViewById(R.id.sport_view_water_lay_id);
            if (sportH != 0 && sportW != 0){
                FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams)sportHandlerView.getLayoutParams();
                layoutParam.height = sportH;
                layoutParam.width = sportW;
                sportHandlerView.setLayoutParams(layoutParam);
                sportHandlerView.setFixationView(true);
            }
        }
        sportHandlerView.setSRInfo(srInfo);
        sportHandlerView.setMeasureSpeedInfo(measureSpeedInfo);
    }
    /**
     * Requires the sport manager to exist. Unlike the switch button in onClick, it leaves
     * isSportOpen and the icon unchanged.
     */
    public void previewSwitchShow(){
        sportMgr.previewSwitchShow();
    }

    /**
     * Stores the info for future overlay inflation and forwards it at once if the overlay already
     * exists.
     */
    public void updateMeasureSpeedInfo(MeasureSpeedInfo measureSpeedInfo) {
        setMeasureSpeedInfo(measureSpeedInfo);
        if (sportHandlerView != null) {
            sportHandlerView.setMeasureSpeedInfo(measureSpeedInfo);
        }
    }

    /**
     * Playback and control-bar events reported to the single listener set through
     * addPlayStateListener.
     */
    public interface PlayStateListener {
        void onPlay();

        void onPause();

        void onStop();

        void onProgressChanged(long position, long duration);

        void onShowOsd();

        void onHideOsd();

        void onIntoFullPlay();
    }

    /**
     * Click callbacks that receive the clicked view together with this video view.
     */
    public interface OnPlayClickListener {
        void onFullBtnClick(View view, VVideoView videoView);

        void onPlayBtnClick(View view, VVideoView videoView);

        void onSurfaceClick(View view, VVideoView videoView);
    }

}
