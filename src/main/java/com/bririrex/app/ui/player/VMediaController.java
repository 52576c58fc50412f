/*
 * Drives a video player's on-screen controls from player events and a repeating refresh tick.
 * Player events reach eventHandler, which registPalyerEventHandler adds to a libvlc EventHandler;
 * the handler updates the status stored in mediaPlayerLib and the play/pause icon, and on
 * end-of-play it tells the hosting activity or fragment. Message 3 is a self-rescheduling tick
 * every refreshDelay ms: it moves the seek bars, reports progress and hides the controls after
 * hideRefreshThreshold ticks unless shouldKeepOsd holds them open. Seek-bar drags, clicks and
 * brightness or volume steps act on the player, the window and the music stream. Subclasses supply
 * initControllerViewExt and handleExtraMessage; handleExtraMessage sees each message after the
 * built-in handling.
 */
package com.bririrex.app.ui.player;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.IjkMediaPlayerLib;
import com.bririrex.app.sdk.player.PlayerSpecialOprateInterface;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AbsPlayerActivity;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.fragment.LocalPlayerFragment;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.seekbar.TimeCropSeekBar;

import java.io.File;

import org.videolan.libvlc.EventHandler;

/**
 * 自定义的播放控制器
 */
public abstract class VMediaController extends MediaController implements View.OnClickListener {
    private static final String     TAG = "VMediaController";
    /**
     * Message 0 only re-reads the player status and redraws the play/pause button.
     */
    private static final int        PLAY_STATUS_CHANGED = 0;
	/**
	 * Message that runs updatePlayTime and re-posts itself every REFRESH_TIME ms;
	 * stopHeartbeatTimer removes it.
	 */
	private static final int        CMD_UPDATE_PLAY_TIME             = 4370;
    private static final int        CMD_CLEAR_CONTROLHINT            = 4;
    /**
     * Restarts a 3 s countdown after which CMD_CLEAR_CONTROLHINT hides optInfo, so each new hint
     * gets its own full 3 s.
     */
    private static final int        CMD_CLEAR_CONTROLHINT_DELAY      = 5;
    /**
     * Upper clamp for setLightness and setVolume, whose results stay within 0..100.
     */
    private static final int        MAX_LIGHT = 100;
    private static final int        MAX_VOLUME = 100;
    public ImageView fullAdaterImg;
    public boolean isAddSportOverlay;
    public boolean videoIsDownload;
    /**
     * Set to true only when playPause pauses a playing player; resuming or reloading clears it.
     */
    public boolean                  isPauseManually                  = false;
    /**
     * Holds -1 until a setMediaPath call succeeds, then holds the type passed; playPause passes 2
     * for an existing local file, else 1.
     */
    public int                      playType = -1;
    public SportHandlerMgr      sportHandlerMgr;
    public String videoPath;
    protected BottomDialog         bottomDialog;
    /**
     * Counts refresh ticks since the last user action. Clicks, drags and showPre reset it; it is
     * compared with hideRefreshThreshold to auto-hide the controls.
     */
    protected int                   osdRefreshCount = 0;
    protected TimeCropSeekBar       timeCropSeekBar;
    protected TextView              videoTitleText, seekTimeText, secondaryText;
    private long                    playPostion = 0L;
    protected int                   refreshDelay = 33; // 画面刷新时长
    /**
     * Evaluated once at construction: 3000 / 33 = 90 ticks, about 2.97 s. A later change to
     * refreshDelay does not recompute it.
     */
    protected int                   hideRefreshThreshold = 3000 / refreshDelay;
    /**
     * While true, hide() returns at once and the controls stay up.
     */
    protected boolean hideLocked;
    public boolean isShowTimeCropBar = false;
    protected ImageView playBackgroundImg;
    protected View timeCropPanel;
	protected ImageView snapshotButton;
	private View backButton;
	protected ImageView recMenuImg;
	protected SeekBar timeSeekBar;
	protected SeekBar videoSeekBar;
	protected ImageView pauseButton;
    private View batteryTimeLayout;
    private ImageView batteryChangeingImg;
    private ImageView batteryLevelImg;
    private TextView      batteryLevelText;
    private TextView      TimeText;
    private float videoScale;
	/**
	 * Interval in ms between CMD_UPDATE_PLAY_TIME runs.
	 */
	private int REFRESH_TIME = 30;
	/**
	 * Last whole step count that updatePlayTime reported; later ticks report only when the count
	 * passes it.
	 */
	private int curProssIndex = 0;
    /**
     * Steps reported since playTime last advanced; it wraps to 0 each time it reaches
     * refreshCount.
     */
    private int refreshBackCount;
    // 倍率
    private int refreshCount = 1;
	/**
	 * Subtracted from the player's current time before steps are counted in updatePlayTime.
	 */
	private long offestPlayTime;
	/**
	 * Base in seconds that updatePlayTime adds, as milliseconds, to each reported time.
	 */
	private long playBackTime;
	protected LocalPlayerFragment playerFragment;
    /**
     * Seconds counter that updatePlayTime advances once per refreshCount steps; stopHeartbeatTimer
     * sets it to Integer.MAX_VALUE.
     */
    private long                    playTime = 0;
	protected PlayerFrameLayout playerFrameLayout;
	protected boolean isTrackingTouch = false;
	protected String videoTitle = "";
    /** 屏幕亮度 */
    private int                     lightness = -1;
    /** 0到100 */
    private int                     mVolume = -1;
    /**
     * Port handed to the player before playPause reloads the media.
     */
    protected int avDataPort = NetworkContast.avDataPort;
    /**
     * Hint view for brightness and volume; showOptInfo shows it, the CMD_CLEAR_CONTROLHINT
     * messages hide it.
     */
    private TextView optInfo;
    protected VCallBack switchDevCallback;
    /**
     * A WeakHandler holds the controller, and destroy() tears it down.
     */
    protected WeakHandler<VMediaController> eventHandler = new WeakHandler<VMediaController>(this) {
        @Override
        public void handleMessage(Message msg) {
            // After destroy the handler may still receive queued messages, so each one is dropped
            // when the field is null.
            if (null == eventHandler)
                return;
            switch (msg.what) {
                case PLAY_STATUS_CHANGED:
                    updatePlayButton(mediaPlayerLib.getStatus());
                    break;
                // On the start-of-play event the tick loop starts, the time-crop bar is replaced
                // by its panel in crop mode, and the full-screen layout is reapplied.
                case 260: // 开始播放
                    mediaPlayerLib.setStatus(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING);
                    pauseButton.setImageResource(getPauseIconRes());
                    // Starts the message-3 tick chain, which keeps re-posting itself from the
                    // case-3 branch.
                    scheduleRefresh(true);
                    // Re-enables the button that playPause disabled while waiting for this event;
                    // the pause, stop, end and error cases do the same.
                    pauseButton.setEnabled(true);
                    if (isShowTimeCropBar && timeCropSeekBar != null && timeCropPanel != null) {
                        timeCropSeekBar.setVisibility(View.INVISIBLE);
                        timeCropPanel.setVisibility(View.VISIBLE);
                    }
                    fullScreenChange();
                    break;
                case 261: // 暂停
                    mediaPlayerLib.setStatus(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE);
                    pauseButton.setImageResource(getPlayIconRes());
                    pauseButton.setEnabled(true);
                    break;
                case 262: // 停止
                    mediaPlayerLib.setStatus(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_STOP);
                    pauseButton.setImageResource(getPlayIconRes());
                    pauseButton.setEnabled(true);
                    break;
                case 265: // 播放结束
                    // For a player that plays spliced files, a single file's end goes to
                    // singleFilePlayEnd and does not mark the whole playback as ended.
                    if (mediaPlayerLib instanceof PlayerSpecialOprateInterface) {//拼接的制卡文件播放单个文件结束
                        ((PlayerSpecialOprateInterface)mediaPlayerLib).singleFilePlayEnd();
                    } else {
                        VLog.v(TAG,"EventHandler.MediaPlayerEndReached mpLib.setStatus(PLAYER_STATUS.PLAYER_END);");
                        mediaPlayerLib.setStatus(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END);
                        pauseButton.setImageResource(getPlayIconRes());
                        // ImageAndVideoActivity keeps the ended player as it is; other hosts stop
                        // it once more.
                        if (!(activity instanceof ImageAndVideoActivity)) {
                            VLog.v(TAG, "play ended ,stop it again.");
                            mediaPlayerLib.stop();
                        }
                        pauseButton.setEnabled(true);
                        // The activity and the fragment are checked separately, so both are
                        // notified when both are present.
                        if (activity instanceof AbsPlayerActivity)
                            ((AbsPlayerActivity)activity).playEnd(0,null);
                        if (playerFragment != null)
                            playerFragment.playEnd(0,null);
                    }
                    break;
                case 266: // 播放出错
                    mediaPlayerLib.setStatus(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_ERR);
                    pauseButton.setImageResource(getPlayIconRes());
                    pauseButton.setEnabled(true);
                    if (mediaPlayerLib instanceof PlayerSpecialOprateInterface) {//拼接的制卡文件播放单个文件结束
                        VLog.e(TAG,"EventHandler.MediaPlayerEncounteredError: singleFilePlayEnd");
                        ((PlayerSpecialOprateInterface)mediaPlayerLib).singleFilePlayEnd();
                    }
                    break;
                case 268:
                    onSurfaceUpdated();
                    break;
				// arg1 carries the seek bar progress, which formatTimeText reads as milliseconds.
				case 2: { // 拖动进度时显示时间
					if (seekTimeText != null)
						formatTimeText(seekTimeText, msg.arg1);
					break;
				}
                case 3: { // 定时刷新进度
                    // Both scheduleRefresh and onStopTrackingTouch post message 3, so pending
                    // copies are cleared to keep a single tick chain.
                    removeMessages(3);
                    MediaController m = VMediaController.this;
                    // Progress reaches ImageAndVideoActivity only while the status is PLAYING, on
                    // every tick whether or not the controls are showing.
                    if(mediaPlayerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING
                            && m.activity instanceof ImageAndVideoActivity){
                        ((ImageAndVideoActivity) m.activity).onNotifyVideoProgressChange(mediaPlayerLib.getCurTime(), mediaPlayerLib.getTotalTime());
                    }
                    osdRefreshCount++;
                    if (isShowing()) {
                        updatePlayButton(mediaPlayerLib.getStatus());
                        // Example: with hideRefreshThreshold 90, the 91st tick without user action
                        // hides the controls, unless shouldKeepOsd holds them open.
                        if (isSupportHide() && osdRefreshCount > hideRefreshThreshold && !shouldKeepOsd()) {
                            VLog.v(TAG, "mRefreshCount hide OSD.");
                            hide(false);
                            osdRefreshCount = 0;
                        }
                        // When not playing, the tick is posted directly and skips
                        // scheduleRefresh's isTrackingTouch check, so the chain keeps running
                        // during a drag.
                        if(mediaPlayerLib.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING){
                            eventHandler.sendEmptyMessageDelayed(3,refreshDelay);
                        } else {
                            scheduleRefresh(true);
                        }
                    } else {
                        // With the controls hidden only the thin videoSeekBar moves. Current time
                        // is clamped to the total, e.g. 61000 with a total of 60000 sets progress
                        // 60000.
                        long curTime = mediaPlayerLib.getCurTime();
                        if (curTime > mediaPlayerLib.getTotalTime())
                            curTime = mediaPlayerLib.getTotalTime();
                        if (videoSeekBar != null)
                            videoSeekBar.setProgress((int)curTime);
                        scheduleRefresh(true);
                    }
                    break;
                }
                case 4097: { //视频不支持播放
                    VLog.v(TAG, "case EventHandler.MediaPlayUnsupport:");
                    if (null != mediaPlayerLib) {
                        VLog.v(TAG, "mpLib.getStatus()" + mediaPlayerLib.getStatus());
                        // An unsupported file is handed to singleFilePlayEnd only when the status
                        // is already END and the player plays spliced files; otherwise the message
                        // only logs.
                        if (mediaPlayerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END) {
                            if (mediaPlayerLib instanceof PlayerSpecialOprateInterface) { //拼接的制卡文件播放单个文件结束
                                ((PlayerSpecialOprateInterface) mediaPlayerLib).singleFilePlayEnd();
                            }

                        }
                    }
                    break;
                }
                case CMD_CLEAR_CONTROLHINT_DELAY://延续3秒隐藏该提示
                    removeMessages(CMD_CLEAR_CONTROLHINT);
                    sendEmptyMessageDelayed(CMD_CLEAR_CONTROLHINT, 3000);
                    break;
                case CMD_CLEAR_CONTROLHINT:
                    if (optInfo != null)
                        optInfo.setVisibility(View.INVISIBLE);
                    break;
				case CMD_UPDATE_PLAY_TIME: {
					updatePlayTime();
					// Re-posts itself, so this loop runs until stopHeartbeatTimer removes it.
					eventHandler.sendEmptyMessageDelayed(CMD_UPDATE_PLAY_TIME, REFRESH_TIME);
					break;
				}
            }
            // Runs for every message after the switch, including the codes handled above.
            handleExtraMessage(msg);
        }
    };

    public VMediaController(AbsActionbarActivity activity, AbsMediaPlayerLib mediaPlayerLib, View parentView, boolean locker) {
        super(activity, mediaPlayerLib, parentView, locker);
    }

    /**
     * Runs only with the full-screen phone flag set, in landscape, and when fullAdaterImg exists.
     * The aspect ratio is stored, e.g. 1920/1080 ≈ 1.78, and the saved full-screen choice is
     * applied, defaulting to false.
     */
    private void fullScreenChange() {
        if (PhoneMgr.IS_FULL_SCREEN && null != fullAdaterImg && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoScale = mediaPlayerLib.getVideoWidth() / (float)mediaPlayerLib.getVideoHeight();
            fullAdaterImg.setVisibility(View.VISIBLE);
            boolean selector = (boolean) VParams.getParam("app_full_screen_adater_tagboolean",Boolean.FALSE);
            setFullScreenAdapter(selector);
        }
    }

	/**
	 * Wires timeSeekBar only. A drag stops the tick chain, shows the time of the dragged position
	 * and seeks once, when the finger lifts.
	 */
	private void initListener() {
		if (null != timeSeekBar) {
			timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							// scheduleRefresh returns while this is true, so the playing tick
							// chain stops and cannot overwrite the dragged position.
							isTrackingTouch = true;
							osdRefreshCount = 0;
							eventHandler.removeMessages(2);
							Message m = eventHandler.obtainMessage();
							m.what = 2;
							m.arg1 = timeSeekBar.getProgress();
							eventHandler.sendMessage(m);
						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
							// Only user moves while the controls are visible update the time text
							// and pause the sport overlay preview.
							if (fromuser) {
								if (isShowing()) {
									osdRefreshCount = 0;
									Message m = eventHandler.obtainMessage();
									m.what = 2;
									m.arg1 = progress;
									eventHandler.sendMessage(m);
                                    if (null != sportHandlerMgr) {
                                        sportHandlerMgr.setStopPreview();
                                    }
								}
							}
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
                            int progress = seekBar.getProgress();
                            // Restarts the tick chain at once, because scheduleRefresh stopped
                            // re-posting it during the drag.
                            eventHandler.removeMessages(3);
                            eventHandler.sendEmptyMessage(3);
							mediaPlayerLib.seekTo(progress);
							playPostion = progress;
							isTrackingTouch = false;
                            if (null != sportHandlerMgr) {
                                sportHandlerMgr.reSetPlayProgress();
                            }
						}
					});
		}
	}

	/**
	 * Stops the play-time loop and reports playTime set to Integer.MAX_VALUE, in ms
	 * (2147483647000), through onPlayTimeChange with operid 2.
	 */
	private void stopHeartbeatTimer() {
		if (null != eventHandler) {
			eventHandler.removeMessages(CMD_UPDATE_PLAY_TIME);
		}
		playTime = Integer.MAX_VALUE;
		onPlayTimeChange(2, playTime * 1000L);
	}

    /**
     * Type 0 selects aspect ratio 1 and any other type selects 2. updateZoomMode then applies the
     * choice to the surface.
     */
    private void updateCurAspectRatio(int playType) {
        if (playType == 0) {
            mediaPlayerLib.setCurAspectRatio(1);
        } else {
            mediaPlayerLib.setCurAspectRatio(2);
        }
        mediaPlayerLib.updateZoomMode();
    }

	// 定时更新
	private void updatePlayTime() {
		if(mediaPlayerLib == null ){
			return;
		}
		long curTime = mediaPlayerLib.getCurTime();
		long timeOffset = 1000 / refreshCount;
		long time = (curTime - offestPlayTime) / timeOffset;
		int curProssCount = (int) time;
		// A jump of more than 5 steps past a nonzero index is skipped, and the index is left
		// unchanged.
		if (curProssIndex != 0 && (curProssCount - curProssIndex) > 5) {
			return;
		}
		if (curProssCount > curProssIndex) {
			VLog.v(TAG, "onPlayTimeChange:" + curProssCount+" "+curProssIndex+" "+offestPlayTime+" "+(curTime - offestPlayTime));
			curProssIndex = curProssCount;
			refreshBackCount++;
			long calcPlayTime = playBackTime * 1000 + time * timeOffset;
			onPlayTimeChange(1, calcPlayTime);
			if(refreshBackCount == refreshCount){
				playTime++;
				refreshBackCount = 0;
			}
		}
	}

	@Override
	protected void initControllerView(View parentView) {
		optInfo = (TextView) mOsdRoot.findViewById(R.id.control_hint);
		videoTitleText = (TextView) mOsdRoot.findViewById(R.id.player_video_title);
		String url = activity.getIntent().getDataString();
		if (!StringUtils.isEmpty(url)) {
			updateVideoTitle(url);
		}
		backButton = mOsdRoot.findViewById(R.id.title_back);//返回按钮
		if (backButton != null) {
			backButton.setOnClickListener(this);
		}
		snapshotButton = (ImageView) mOsdRoot.findViewById(R.id.menu_snapshot);
		if (null != snapshotButton) {
			snapshotButton.setOnClickListener(this);
		}
		timeSeekBar = (SeekBar) mOsdRoot.findViewById(R.id.timeseek_bar);
		videoSeekBar = (SeekBar) mOsdRoot.findViewById(R.id.video_seek_bar);
		if (videoSeekBar != null) {
			// The lambda consumes every touch, so this bar only displays progress and cannot be
			// dragged.
			videoSeekBar.setOnTouchListener((v, event) -> true);
		}
		pauseButton = (ImageView) mOsdRoot.findViewById(R.id.pause);
		pauseButton.setOnClickListener(this);
		
		recMenuImg = (ImageView) mOsdRoot.findViewById(R.id.player_menu_rec);
		if (null != recMenuImg) {
			recMenuImg.setOnClickListener(this);
			// Starts the record menu's tag as false, for code that reads it back as a Boolean.
			recMenuImg.setTag(false);
		}
		batteryTimeLayout = mOsdRoot.findViewById(R.id.time_battery_layout);
		batteryChangeingImg = (ImageView) mOsdRoot.findViewById(R.id.battery_charging_image);
		batteryLevelImg = (ImageView) mOsdRoot.findViewById(R.id.battery_level_image);
		batteryLevelText = (TextView) mOsdRoot.findViewById(R.id.battery_level_text);
		TimeText = (TextView) mOsdRoot.findViewById(R.id.time_text);
		initListener();
		initControllerViewExt();
	}

    /**
     * Example: with lightness still at its initial -1, a request for 50 passes a delta of 51 and
     * setLightness lands on 50.
     */
    public void adjustLightness(int percent) {
        // percent is the absolute level 0..100; setLightness takes a delta on lightness, so the
        // step from lightness is passed.
        setLightness(percent - lightness);
    }

    public void adjustVolume(int percent) {
        // percent is the absolute level 0..100; setVolume takes a delta on mVolume, so the step
        // from mVolume is passed.
        setVolume(percent - mVolume);
    }

    @Override
    public void destroy() {
		super.destroy();
		// The handler is torn down before stopHeartbeatTimer, whose removeMessages call is
		// null-checked, reports the final play time.
		eventHandler.destroy();
		stopHeartbeatTimer();
    }

    public void exitPlayer() {
        // When exitOsd returns true the activity finishes with result 102 at once. Otherwise the
        // callback finishes it only when called with true, and hides the controls first.
        if (exitOsd(true,new VCallBack() {
            @Override
            public Object callBack(Object param) {
                boolean needExit = (boolean) param;
                if (needExit) {
                    hide(true);
                    activity.setResult(102);
                    activity.finish();
                }
                return null;
            }
        })) {
            activity.setResult(102);
            activity.finish();
        }
    }

    /** 0到100 */
    public int getCurVolume() {
        // Scales the music stream to 0..100 with integer division, e.g. 7 of 15 gives 46; a zero
        // maximum yields 0.
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return maxStreamVolume != 0 ? curStreamVolume * 100 / maxStreamVolume : 0;
    }

	public int getLightness() {
		ContentResolver cr = activity.getContentResolver();
		// Reads the system brightness setting (0..255, default 255) and scales it to 0..100, e.g.
		// 128 gives 50. The window override set by setLightness is not read.
		int lightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 255) * 100 / 255;
		return lightness;
	}

	public AbsMediaPlayerLib getMediaPlayerLib() {
		return mediaPlayerLib;
	}
    public long getPlayTime(){
        // isPreviewMode returns true in this class, so only an override that returns false exposes
        // the playTime counter.
        if(isPreviewMode()){
            // 预览模式下返回最大值
            return Integer.MAX_VALUE;
        }
        return playTime;
    }

    @Override
    public void hide(boolean needCallback) {
        // With hideLocked set, neither the thin bar nor the tick chain is touched.
        if (hideLocked) {
            return;
        }
        // When the controls hide, the thin videoSeekBar shows and the tick keeps feeding it.
        // Without that bar the tick chain is stopped.
        if (videoSeekBar != null) {
            videoSeekBar.setVisibility(View.VISIBLE);
        } else {
            if (eventHandler != null)
                eventHandler.removeMessages(3);
        }
        super.hide(needCallback);
    }

    /**
     * Holds the controls open only in time-crop mode, while the frame surface's menu popup or the
     * bottom dialog is showing.
     */
    protected boolean shouldKeepOsd(){
        if (!isShowTimeCropBar) {
            return false;
        }
        if (playerFrameLayout != null && null != playerFrameLayout.frameSurface && playerFrameLayout.frameSurface.isShowingMenuPop()) {
            // Caps the counter at threshold + 1 so it stops growing while held. The first tick
            // after the popup or dialog closes then hides the controls.
            if (osdRefreshCount > hideRefreshThreshold){
                osdRefreshCount = hideRefreshThreshold + 1;
            }
            return true;
        }
        if (null != bottomDialog && bottomDialog.isShowing()) {
            if (osdRefreshCount > hideRefreshThreshold){
                osdRefreshCount = hideRefreshThreshold + 1;
            }
            return true;
        }
        return false;
    }

    protected abstract void initControllerViewExt();

    public boolean isPreviewMode() {
		return true;
	}

    /**
     * When this returns false, playPause shows a buffering toast and changes nothing.
     */
    protected boolean isReadyToPlay(){
        return true;
    }

    /**
     * Overrides must call super so the full-screen layout is reapplied after rotation.
     */
    @CallSuper
    public void onConfigurationChanged(Configuration config) {
        fullScreenChange();
    }

    public void onGpsStatusChange(GpsStateInfo gpsState, boolean isInit) {

    }

    public void onOprDevSwitch() {
		VLog.v(TAG, "switchDev");
	}

	/**
	 * Entry point for clicks made from code. Play/pause is ignored while the sport overlay is
	 * added; the snapshot goes through performClick, so it reaches onClick and resets the hide
	 * counter.
	 */
	public void onPerformClick(View view, VCallBack callBack) {
		switch (view.getId()) {
		case R.id.play_pause:
            if(isAddSportOverlay){
                return;
            }
            playPause();
            break;
		case R.id.menu_snapshot:
			snapshotButton.performClick();
			break;
		default:
			break;
		}
	}

    @Override
    public void onClick(View view) {
        // Each click resets the hide countdown, so the controls stay up while the user interacts.
        osdRefreshCount = 0;
        switch (view.getId()) {
        case R.id.iv_local_player_osd_portrait:
        case R.id.pause:
            playPause();
            break;
        case R.id.menu_snapshot:
            snapshot();
            break;
        case R.id.title_back:
            // The back button turns auto-rotation off and requests the non-landscape orientation.
            setLandscapeOrVertical(false);
            break;
        case R.id.full_srceen_adater_img:
            // Flips the saved full-screen choice and applies it at once; fullScreenChange reads
            // the same key.
            boolean tag = (boolean)VParams.getParam("app_full_screen_adater_tagboolean",Boolean.FALSE);
            VParams.putParam("app_full_screen_adater_tagboolean",!tag);
            setFullScreenAdapter(!tag);
        default:
            break;
        }
    }

    /**
     * Full mode drops the margins and gives the surface the whole screen width. Otherwise the
     * video is centred: a 2400x1080 screen with a 120 px bar and ratio 16/9 gives a width of
     * 1080*1.78 = 1920 and margins of (2400-120-1920)/2 = 180. fullAdaterImg must be non-null.
     * Gestures on the frame surface are enabled only in full mode.
     */
    protected void setFullScreenAdapter(boolean isFull) {
        if (playerFrameLayout == null) {
            VLog.i(TAG,"setFullScreenAdapter playerFrameLayout==null");
            return;
        }
        int naviBarHeight = DisplayUtils.getVirtualBarHeight(activity, true);
        DisplayMetrics displayMetrics = DisplayUtils.getDisplaySize(activity);
        // Uses 16:9 when fullScreenChange has not yet stored a ratio.
        videoScale = videoScale > 0 ? videoScale : 16/(float)9;
        VLog.v(TAG,"setFullScreenAdapter isFull:"+isFull + " "+ videoScale + " "  + mediaPlayerLib.getVideoWidth()  + " " + mediaPlayerLib.getVideoHeight());
        fullAdaterImg.setImageResource(isFull ? R.drawable.ic_full_screen_close : R.drawable.ic_full_screen_open);
        if (null != playerFrameLayout && null != playerFrameLayout.frameSurface) {
            playerFrameLayout.frameSurface.gestureEnable = isFull;
        }
        // 非全屏时按视频比例计算左右边距，使画面居中
        if (isFull) {
            mediaPlayerLib.setMargin(0,0,0,0);
            mediaPlayerLib.setSurfaceParentWidth(displayMetrics.widthPixels);
        } else {
            float substractWidth = (displayMetrics.widthPixels - naviBarHeight - displayMetrics.heightPixels * videoScale)/2;
            mediaPlayerLib.setMargin((int) substractWidth,0,(int) substractWidth,0);
            mediaPlayerLib.setSurfaceParentWidth((int)(displayMetrics.heightPixels * videoScale));
        }
        mediaPlayerLib.setSurfaceParentHeight(displayMetrics.heightPixels);
        mediaPlayerLib.updateZoomMode();
    }

    public void playPause() {
        if (!isReadyToPlay()) {
			VToast.makeShort(R.string.play_buffering);
			return;
		}
		// Disabled until a player event or updatePlayButton re-enables it, which prevents double
		// toggles.
		pauseButton.setEnabled(false);
		if (mediaPlayerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
			mediaPlayerLib.pause();
            isPauseManually = true;
		} else if (mediaPlayerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE){
			mediaPlayerLib.play();
            isPauseManually = false;
		} else {
            mediaPlayerLib.stop();
            if(null != playBackgroundImg){
                playBackgroundImg.setBackgroundResource(getBackgroundIconRes());
            }
            mediaPlayerLib.setAvDataPort(avDataPort);
            if (!StringUtils.isEmpty(videoPath)) {
                String file = videoPath.replace("file://", "");
                setMediaPath(videoPath, new File(file).exists() ? 2 : 1);
                // When the Ijk player holds a positive seekTo value, seekTo(0) is called after the
                // reload.
                if (mediaPlayerLib instanceof IjkMediaPlayerLib && ((IjkMediaPlayerLib) mediaPlayerLib).seekTo > 0) {
                    mediaPlayerLib.seekTo(0);
                }
            }
            isPauseManually = false;
		}
	}

	protected int getPauseIconRes() {
		return R.drawable.player_sel_pause;
	}

	protected int getDefaultPlayIconRes() {
		return R.drawable.player_sel_play;
	}

	protected int getPlayIconRes() {
		return R.drawable.player_sel_play;
	}

	protected int getBackgroundIconRes() {
		return R.drawable.player_sel_pause;
	}

	protected void onSurfaceUpdated() {

	}

	protected void showOptInfo(String text) {
		if (null != optInfo) {
			optInfo.setText(text);
			optInfo.setVisibility(View.VISIBLE);
			// Sent on every call, so the CMD_CLEAR_CONTROLHINT_DELAY case restarts the 3 s timer
			// each time a hint is shown.
			eventHandler.sendEmptyMessage(CMD_CLEAR_CONTROLHINT_DELAY);
		}
	}

	protected void scheduleRefresh(boolean needRefresh) {
		// Suppressed during a seek-bar drag; onStopTrackingTouch restarts the chain.
		if (isTrackingTouch) {
			return;
		}
		if (needRefresh) {
			eventHandler.sendEmptyMessageDelayed(3, refreshDelay);
		}
	}

	public void registPalyerEventHandler(EventHandler handler) {
		// After this, libvlc events arrive as messages at handleMessage above.
		handler.addHandler(eventHandler);
	}

	public void removePalyerEventHandler(EventHandler handler) {
		handler.removeHandler(eventHandler);
	}

	protected void formatTimeText(TextView text, long timeMs) {
		// Hours are dropped and the sign is ignored: 3725000 ms gives 3725 s, and 62 minutes
		// modulo 60 shows as 02:05.
		long totalSeconds = Math.abs(timeMs) / 1000;
		int seconds = (int) (totalSeconds % 60);
		int minutes = (int) ((totalSeconds / 60) % 60);
		text.setText(String.format("%02d:%02d", minutes, seconds));
	}

	public void setAvDataPort(int port) {
		this.avDataPort = port;
	}

    public void setBtnSwitchDevCallback(VCallBack callback) {
        this.switchDevCallback = callback;
    }

    /***
     * 设置显示电池和时间
     * 
     * @param visible
     */
    public void setDisplayPatteryTime(boolean visible) {
        if (null != batteryTimeLayout && visible) {
            batteryTimeLayout.setVisibility(View.VISIBLE);
        } else if (null != batteryTimeLayout) {
            batteryTimeLayout.setVisibility(View.GONE);
        }
    }

    public void setLandscapeOrVertical(boolean isLandscape) {
        // Passes false to the activity's auto-rotation switch along with the requested
        // orientation.
        activity.enableAutoGrivate(false,isLandscape);
    }

    /** +- */
    public void setLightness(int percent) {
        // The delta is applied to the stored level and clamped to 0..100, e.g. 90+20 gives 100 and
        // 10-30 gives 0. When the level is unchanged the hint is still shown.
        int lightness = this.lightness + percent > MAX_LIGHT ? MAX_LIGHT : this.lightness + percent;
        if (lightness < 0)
            lightness = 0;
        // 不动
        if (lightness == this.lightness) {
            showOptInfo(activity.getString(R.string.player_brightness) + lightness);
            return;
        }
        this.lightness = lightness;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        float f = (float)lightness / 100;
        // A level of 0 gives f = 0, which fails this check, so the window's screenBrightness keeps
        // its previous value.
        if (f > 0 && f <= 1) {
            lp.screenBrightness = f;
        }
        activity.getWindow().setAttributes(lp);
        showOptInfo(activity.getString(R.string.player_brightness) + lightness);
    }

    /**
     * videoPath is stored before the attempt and kept even if loading fails. On
     * UnsupportPlayerException the player is re-initialised and tried once more; a second failure
     * is only logged, and playType keeps its old value.
     */
    public void setMediaPath(String path, int type) {
        if (mediaPlayerLib == null) return;
        try {
            videoPath = path;
            updateCurAspectRatio(type);
            mediaPlayerLib.setMediaPath(path, type);
            this.playType = type;
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, e);
            try {
                mediaPlayerLib.init();
                updateCurAspectRatio(type);
                mediaPlayerLib.setMediaPath(path, type);
                this.playType = type;
            } catch (UnsupportPlayerException retryError) {
                VLog.e(TAG, retryError);
            }
        }
    }

	public void setPlayerFrameLayout(PlayerFrameLayout playerFrameLayout) {
		this.playerFrameLayout = playerFrameLayout;
	}

    /** +- */
    public void setVolume(int percent) {
        // Same clamping as setLightness. The result is scaled to the stream maximum, e.g. 60 with
        // a maximum of 15 sets 9.
        int volume = mVolume + percent > MAX_VOLUME ? MAX_VOLUME : mVolume + percent;
        if (volume < 0)
            volume = 0;
        // 不动
        if (volume == this.mVolume) {
            showOptInfo(activity.getString(R.string.volume_hint) + volume);
            return;
        }
        this.mVolume = volume;
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int adjustedStreamVolume = maxStreamVolume * volume / 100;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, adjustedStreamVolume, 0);
        showOptInfo(activity.getString(R.string.volume_hint) + volume);
    }

    @Override
    public void showPre() {
        osdRefreshCount = 0;
		if (mediaPlayerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
			scheduleRefresh(true);
		}
        updatePatteryTime();
    }

    @Override
    public void hidePre(boolean needCallback) {
    }

	/**
	 * PREPARED and PLAYING show the pause icon; IDLE, PAUSE, END and ERR show play. Any other
	 * status, such as STOP, leaves the button unchanged.
	 */
	protected void updatePlayButton(AbsMediaPlayerLib.PLAYER_STATUS stat) {
		switch (stat) {
		case PLAYER_IDLE:
		case PLAYER_PAUSE:
		case PLAYER_END:
		case PLAYER_ERR:
			pauseButton.setEnabled(true);
			pauseButton.setImageResource(getPlayIconRes());
			break;
		case PLAYER_PREPARED:
		case PLAYER_PLAYING:
			pauseButton.setEnabled(true);
			pauseButton.setImageResource(getPauseIconRes());
			break;
		default:
			break;
		}

	}

    public void updatePatteryTime() {
        // Does nothing unless all four battery and time views exist in the layout.
        if (null == batteryChangeingImg || null == batteryLevelImg || null == batteryLevelText || null == TimeText)
            return;
        PhoneMgr phoneMgr = AppLib.getInstance().phoneMgr;
        int percent = phoneMgr.statusMgr.getPatteryInfo().getPercent();
        int level = R.drawable.battery_level_5;
        // Maps percent to six icons, e.g. 80 gives level 4 and 3 gives level 0. While charging, 25
        // % or less switches to the charging icons, e.g. 20 gives charging_1.
        if (percent > 95) {
            level = R.drawable.battery_level_5;
        } else if (percent > 70) {
            level = R.drawable.battery_level_4;
        } else if (percent > 50) {
            level = R.drawable.battery_level_3;
        } else if (percent > 25) {
            level = R.drawable.battery_level_2;
        } else if (percent > 5) {
            level = R.drawable.battery_level_1;
        } else {
            level = R.drawable.battery_level_0;
        }
        if (phoneMgr.statusMgr.getPatteryInfo().isCharging()) {
            batteryChangeingImg.setVisibility(View.VISIBLE);
            if (percent <= 5) {
                level = R.drawable.battery_charging_0;
            } else if (percent <= 25) {
                level = R.drawable.battery_charging_1;
            }
        } else {
            batteryChangeingImg.setVisibility(View.GONE);
        }
        batteryLevelImg.setImageResource(level);
        batteryLevelText.setText(percent + "%");
        TimeText.setText(TimeUtils.formatShort(System.currentTimeMillis(), true));
    }

	public void updateVideoTitle(String url) {
		if (url == null) {
			this.videoTitle = "";
		} else {
			int slashIdx = url.lastIndexOf('/');
			if (slashIdx != -1)
				this.videoTitle = url.substring(slashIdx + 1);
			else
				this.videoTitle = url;
		}
		if (null != videoTitleText) {
			videoTitleText.setText(videoTitle);
		}
	}

    /**
     * Same load-and-retry rule as the two-argument form, with a start position in seconds. This
     * form leaves the aspect ratio unchanged.
     */
    public void setMediaPath(String path, int type, int seconds) {
        if (mediaPlayerLib == null) return;
        try {
            videoPath = path;
            mediaPlayerLib.setMediaPath(path, type, seconds);
            this.playType = type;
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, e);
            try {
                mediaPlayerLib.init();
                mediaPlayerLib.setMediaPath(path, type, seconds);
                this.playType = type;
            } catch (UnsupportPlayerException retryError) {
                VLog.e(TAG, retryError);
            }
        }
    }

    protected abstract void handleExtraMessage(Message msg);
	public void createShareCameraDlg() {}
	public void deleteVideo() {}
	public int getPlayback() {
		return 2;
	}
    /**
     * Hook for play-time reports: operid 1 comes from updatePlayTime with a time in ms, operid 2
     * from stopHeartbeatTimer with the final value.
     */
    public void onPlayTimeChange(int operid, long sysTime) {

    }
	public void reportVideo() {

	}
	public void snapshot() {
	}
	public void stopDeviceVodSate() {
	}
    public void timeLongUser() {
	}
}
