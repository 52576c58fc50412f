/*
 * Runs one dashcam device's live view on a main surface, with a smaller picture-in-picture surface
 * on top. It lets the user scrub a ruler seekbar to preview thumbnails and jump into recorded
 * playback segments, crop a clip from playback and save it, take snapshots, and follow the GPS
 * track on a map. onCreate builds the views and helper handlers, resolves the device from intent
 * extras, then initData gives the device to the helpers and subscribes to manager messages.
 * Manager messages reach msgArrival, are posted to the UI thread and dispatched by onMsgChange.
 * Most decisions read the controller's preview (live) and cropping state, and the thumbnail
 * image's tag holds the pending seek time in milliseconds.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.livemgr.AbsLiveStateListerner;
import com.bririrex.app.sdk.bz.map.modle.OptionLine;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.TcpAndIjkPlayerLib;
import com.bririrex.app.sdk.player.TcpAndMediaPlayerLib;
import com.bririrex.app.sdk.player.TcpDirectMediaPlayer;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.bean.VOmitTask;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.ui.handlerbean.PlaybackCropCallback;
import com.bririrex.app.ui.handlerbean.PlaybackCropHandler;
import com.bririrex.app.ui.handlerbean.PlaybackGuideHandler;
import com.bririrex.app.ui.handlerbean.PlaybackH265Handler;
import com.bririrex.app.ui.handlerbean.PlaybackMapviewHandler;
import com.bririrex.app.ui.handlerbean.PlaybackPasswordHandler;
import com.bririrex.app.ui.handlerbean.PlaybackTrackHandler;
import com.bririrex.app.ui.player.AbsLightPlayerController;
import com.bririrex.app.ui.player.LightLivePlayerController;
import com.bririrex.app.ui.service.ShakeHandsService;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.VTrackPanelView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.seekbar.rulerseek.SeekInfo;
import com.bririrex.app.ui.widget.seekbar.rulerseek.TrackRulerSeekbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class LightLivePlayerActivity extends AbsLightPlayerActivity {
    /**
     * Upper crop length in milliseconds (3 minutes); onDurationCheck completes the crop on its own
     * once the downloaded duration reaches it.
     */
    private static final int PLAYBACK_CROP_DURATION_MAX = 180000;
    /**
     * Lower crop length in milliseconds (5 seconds); shorter clips are refused in onActionCrop and
     * onFinish, and the done button stays disabled below it.
     */
    private static final int PLAYBACK_CROP_DURATION_MIN = 5000;
    /**
     * Passed to both setCachaBtimapFrame and setPercent2Start when the main player is built, here
     * and again in onNativeDecodeUnsupported.
     */
    private static final int PLAYBACK_CACHE_DURATION = 2;

    /**
     * Starts true. onNativeDecodeUnsupported clears it once and rebuilds the main player without
     * hardware decoding; a second report while it is false finishes the activity.
     */
    private boolean isTryHardDecode = true;

    // 缓冲提示
    private View bufferText;

    private LinearLayout bigMediaLayout;
    /** 视频帧图像层 */
    private SurfaceView surfaceView;

    private RelativeLayout mediaLayout;
    private LinearLayout smallMediaLayout;
    private SurfaceView surfaceViewSmall;
    private ImageView statusRecord;
    private TextView statusSdcard;
    private RelativeLayout statusLayout;

    private LinearLayout playbackThumbLayout;
    private TextView playbackThumbTitle;
    private ImageView playbackThumbImage;
    private TextView playbackThumbTime;

    private PlaybackMapviewHandler mapviewHandler;
    private VTrackPanelView panelView;

    private TrackRulerSeekbar rulerSeekbar;
    private ImageView ivSnapshotThumb;
    private ImageView ivCropBtn;
    private ImageView ivCropMapmode;
    private TextView tvCropDuration;
    private TextView tvCropBtn;

    private LightLivePlayerController mediaCtrl;
    private Device device;
    /**
     * Track service shared through AppLib; it supplies the GPS state for the map mode button and
     * the last known location for the preview track.
     */
    private TrackService trackMgr = AppLib.getInstance().trackMgr;

    private TcpDirectMediaPlayer smallPlayerLib;
    /**
     * When true, the next preview start saves a decoded frame as the device cover. It is set again
     * on every resume and whenever live play begins, and it is restored if the save did not
     * happen.
     */
    private boolean isNeedSnapshotUserDeviceCover = true;

    private AbsLiveStateListerner liveListener;

    /**
     * Guards against repeated snapshot taps. It stays set until the snapshot fails or the
     * thumbnail fly-in animation ends.
     */
    private boolean onActionSnapshotClick;

    /**
     * Read from the intent; only when true does checkHint offer the device password prompt.
     */
    private boolean isFromeDeviceSearch = false;

    private PlaybackGuideHandler guideHandler;
    private PlaybackTrackHandler trackHandler;
    private PlaybackH265Handler h265Handler;
    private PlaybackPasswordHandler passwordHandler;

    /**
     * Asks for confirmation before abandoning a crop in progress. Confirming cancels it through
     * the crop handler, which leads to cropCallback.onCancel restoring the normal controls. The
     * activity finishes only when needCancel is true; onBackPressed passes false, so back only
     * cancels the crop.
     */
    private void cancelCropAndExit(boolean needCancel){
        SimpleDialog dialog = new SimpleDialog(LightLivePlayerActivity.this);
        dialog.setSimpleDes(getString(R.string.video_crop_quit_download_dialog_content));
        dialog.setSimpleConfirmTxt(getString(R.string.video_crop_quit));
        dialog.setSimpleCancelTxt(getString(R.string.video_crop_continue_download));
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                cropCallback.getHandler().completeByCancle();
                if(needCancel)
                    finish();
            }
        });
        dialog.show();
    }

    private void checkHint(){
        // Waits one second, then shows at most one prompt, in this priority: the usage guide, then
        // the password prompt (only when opened from device search), then the H.265 dialog. The
        // guide's hide callback and the password prompt's cancel call checkHint again, so the
        // prompts appear one after another rather than stacked.
        runOnUiDelayed(new Runnable() {

            @Override
            public void run() {
                if (!guideHandler.isAlreadyShow()) {
                    guideHandler.checkAndShowGuide(-1);
                } else if (isFromeDeviceSearch && !passwordHandler.isAlreadyShow()) {
                    passwordHandler.showModifyDevicePassword();
                } else if (h265Handler.isNeedShow()) {
                    h265Handler.checkAndSettingH265Dialog(LightLivePlayerActivity.this);
                }
            }
        }, 1000);
    }

    private void initData() {
        // The helpers were built in initView while device was still null, because onCreate assigns
        // device after initView; these setDevice calls are what give them the device.
        trackHandler.setDevice(device);
        guideHandler.setDevice(device);
        h265Handler.setDevice(device);
        passwordHandler.setDevice(device);

        ((TextView) findViewById(R.id.tv_device_name)).setText(device.getName());
        // The record indicator's background is an AnimationDrawable; it runs for the activity's
        // life and onDestroy stops it.
        AnimationDrawable anim = (AnimationDrawable) statusRecord.getBackground();
        anim.start();
        rulerSeekbar.updateScale(device.getCurOprDev());
        rulerSeekbar.setRulerBarListener(new TrackRulerSeekbar.RulerBarListener() {
            
            @Override
            public void onSeek(TrackRulerSeekbar view, SeekInfo info) {
                // Only user drags matter; programmatic seekTo calls from playback progress must
                // not pop up the thumbnail.
                if (!info.isFromUser)
                    return;
                playbackThumbLayout.setVisibility(View.VISIBLE);
                
                // A date jump plays at once: the time goes into the tag and playTask runs now.
                // Other drags go through the omit task, which loads a thumbnail and schedules
                // playTask.
                if (info.isFromeDate) {
                    // A time of -1 is stored as a null tag, and onActionPlaybackStart treats a
                    // null tag as a request to return to live.
                    playbackThumbImage.setTag(playbackThumbImage.getId(), info.timeMs==-1?null:info.timeMs);
                    playTask.run();
                } else {
                    playbackThumbOmitTask.start(info);
                }
            }
            
            @Override
            public void onActionUp(long time) {}
            
            @Override
            public void onActionDown() {}
        });
        panelView.setDevice(device, new VTrackPanelView.PanelCallback() {
            @Override
            public boolean isPreview() {
                return mediaCtrl == null || mediaCtrl.isPreview();
            }
        }, false, false);

        liveListener = new AbsLiveStateListerner() {
            @Override
            public void playbackListUpdate(int eventType, Object obj) {
                VLog.v(logTag, "eventType:" + eventType);
                if (eventType == 0 || eventType == 1) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            rulerSeekbar.updateScale(device.getCurOprDev());
                        }
                    });
                }
            };
        };

        // Each code registered here is handled in onMsgChange; the registrations and the switch
        // cases must be kept in step, and onDestroy unregisters from every manager.
        AppLib.getInstance().devMgr.register(265220, this);
        AppLib.getInstance().devMgr.register(263426, this);
        AppLib.getInstance().devMgr.register(262145, this);
        AppLib.getInstance().devMgr.register(265221, this);
        AppLib.getInstance().alarmMgr.register(327936, this);
        AppLib.getInstance().alarmMgr.register(327937, this);
        AppLib.getInstance().liveMgr.registeLiveListener(0, liveListener);
        AppLib.getInstance().localResMgr.register(197892, this);
        trackMgr.register(720897, this);
    }

    private void initView() {
        // Looks up all views and builds the playback helper handlers. device is still null at this
        // point, so the handlers get it later in initData.
        mediaLayout = (RelativeLayout) findViewById(R.id.rl_media_layout);
        bigMediaLayout = (LinearLayout) findViewById(R.id.big_surface_layout);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        smallMediaLayout = (LinearLayout) findViewById(R.id.small_surface_layout);
        surfaceViewSmall = (SurfaceView) findViewById(R.id.media_switch_surface);
        bufferText = findViewById(R.id.playback_buffer_text);

        statusLayout = (RelativeLayout) findViewById(R.id.rl_status_layout);
        statusRecord = (ImageView) findViewById(R.id.iv_record_status);
        statusSdcard = (TextView) findViewById(R.id.iv_sdcard_status);

        playbackThumbLayout = (LinearLayout) findViewById(R.id.playback_thumb_layout);
        playbackThumbTitle = (TextView) findViewById(R.id.playback_thumb_title);
        playbackThumbImage = (ImageView) findViewById(R.id.playback_thumb_image);
        playbackThumbTime = (TextView) findViewById(R.id.playback_thumb_time);

        rulerSeekbar = (TrackRulerSeekbar) findViewById(R.id.rl_playback_ruler);
        tvCropDuration = (TextView) findViewById(R.id.tv_crop_duration);
        ivSnapshotThumb = (ImageView) findViewById(R.id.iv_snapshot_thumb);
        ivCropBtn = (ImageView) findViewById(R.id.iv_crop_btn);
        ivCropMapmode = (ImageView) findViewById(R.id.iv_crop_mapmode);
        tvCropBtn = (TextView) findViewById(R.id.tv_crop_btn);
        
        ImageView mapmodeBtn = (ImageView) findViewById(R.id.location_mode_btn);
        View gpsmateLayout = findViewById(R.id.ll_offline);
        panelView = (VTrackPanelView) findViewById(R.id.track_data_layout);

        VMapView mapview = (VMapView) findViewById(R.id.track_data_mapview);
        mapAdapter = mapview.getAdapter();
        // The map handler owns the map adapter, the map mode button and the offline layout. The
        // track handler draws on it through mapviewHandler and reports back through trackCallback.
        mapviewHandler = new PlaybackMapviewHandler(LightLivePlayerActivity.this, mapAdapter, mapmodeBtn, gpsmateLayout, true);
        trackHandler = new PlaybackTrackHandler(device, mapviewHandler, trackCallback);
        guideHandler = new PlaybackGuideHandler(this, device, guideCallback);
        h265Handler = new PlaybackH265Handler(device, true, h265Callback);
        passwordHandler = new PlaybackPasswordHandler(this, device, passwordCallback);
        // Places the small surface above the main video surface and makes its holder transparent,
        // so the picture-in-picture stream shows over the big one.
        surfaceViewSmall.setZOrderMediaOverlay(true);
        surfaceViewSmall.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * 回放缩略图
     */
    private Runnable playTask = new Runnable() {

        @Override
        public void run() {
            // Runs two seconds after the last thumbnail scrub, or immediately for a date jump.
            // While cropping it hides the thumbnail, so nothing starts. Otherwise it starts
            // playback only if the user has not closed the thumbnail meanwhile.
            if (mediaCtrl.isCroping()) {
                playbackThumbLayout.setVisibility(View.GONE);
            }
            if (playbackThumbLayout.getVisibility() == View.VISIBLE) {
                onActionPlaybackStart(playbackThumbImage);
            }
        }
    };
    /**
     * Loads the scrub thumbnail for a SeekInfo in the background and shows it on the UI thread.
     * Every new seek also restarts the two-second countdown to playTask, so playback starts only
     * after the user stops scrubbing.
     */
    private VOmitTask<SeekInfo, Bitmap> playbackThumbOmitTask = new VOmitTask<SeekInfo, Bitmap>(1) {

        private String lastTimeStr = "";
        private SeekInfo lastInfo;

        @Override
        protected Bitmap doInBackground(SeekInfo info) {
            try {
                // lastInfo and lastTimeStr are kept in the task so onPostExecute can style the
                // thumbnail for the same seek.
                lastInfo = info;
                handler.removeCallbacks(playTask);
                handler.postDelayed(playTask, 2000);

                // A time of -1 means the seek landed on live: the time text and the tag are
                // cleared, and no image is loaded.
                if (info.timeMs == -1) {
                    lastTimeStr = "";
                    playbackThumbImage.setTag(playbackThumbImage.getId(), null);
                } else {
                    lastTimeStr = TimeUtils.formatFull(info.timeMs, false);
                    playbackThumbImage.setTag(playbackThumbImage.getId(), info.timeMs);
                    // Asks the playback manager of the currently operated device for a cached
                    // thumbnail file at that time. If none exists, null is returned and the
                    // previously shown image stays.
                    String imgPath = AppLib.getInstance().liveMgr.getDevPlaybackMgr(device.getCurOprDev())
                            .getThumbImgByTime(info.timeMs);
                    if (imgPath != null) {
                        return BitmapFactory.decodeFile(imgPath);
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap cb) {
            // After destruction the decoded bitmap is never shown, so it is recycled right away.
            if (destroyed) {
                if (cb != null) {
                    cb.recycle();
                }
                return;
            }
            // Cropping is shown as unavailable only when the seek points at live while the player
            // is still in preview.
            if (StringUtils.isEmpty(lastTimeStr) && mediaCtrl.isPreview()) {
                ivCropBtn.setBackgroundResource(R.drawable.player_icon_light_crop_disable);
                ivCropMapmode.setBackgroundResource(R.drawable.player_icon_mapmode_crop_disable);
            } else {
                ivCropBtn.setBackgroundResource(R.drawable.player_sel_light_crop);
                ivCropMapmode.setBackgroundResource(R.drawable.player_sel_mapmode_crop);
            }

            // A G-sensor event takes priority over a parking (Tlms) segment. Each gets its own
            // title text, colour and image frame; ordinary segments hide the title.
            if (lastInfo.isGevent) {
                playbackThumbTitle.setVisibility(View.VISIBLE);
                playbackThumbTitle.setText(R.string.attention_urgent);
                playbackThumbTitle.setBackgroundColor(getResources().getColor(R.color.color_red_ff0000));
                playbackThumbImage.setBackgroundResource(R.drawable.player_capture_img_round_event_bg);
            } else if (lastInfo.isTlms) {
                playbackThumbTitle.setVisibility(View.VISIBLE);
                playbackThumbTitle.setText(R.string.attention_parking);
                playbackThumbTitle.setBackgroundColor(getResources().getColor(R.color.color_f5c83d));
                playbackThumbImage.setBackgroundResource(R.drawable.player_capture_img_round_rlms_bg);
            } else {
                playbackThumbTitle.setVisibility(View.INVISIBLE);
                playbackThumbImage.setBackgroundResource(R.drawable.player_capture_img_round_bg);
            }

            playbackThumbTime.setText(lastTimeStr);
            // For live (-1) the image is hidden. For a real time with no bitmap the old image is
            // kept visible.
            if (lastInfo.timeMs == -1) {
                playbackThumbImage.setVisibility(View.INVISIBLE);
            } else if (cb != null) {
                playbackThumbImage.setVisibility(View.VISIBLE);
                playbackThumbImage.setImageBitmap(cb);
            }
        }
    };

    /**
     * Forwards track-handler updates to the data panel and the map.
     */
    private PlaybackTrackHandler.TrackCallback trackCallback = new PlaybackTrackHandler.TrackCallback() {
        @Override
        public void updatePlaytime(GpsTrack track, GpsRmcInfo gpsData, boolean isLive, long playTime) {
            // Only in playback does the panel follow the play time; live updates arrive through
            // onCurrGprmcinfo instead.
            if(!isLive){
                panelView.updateTime(playTime);
            }
        }

        @Override
        public void onUpdateTrack(GpsTrack track) {
            panelView.refreshGpsTrack(track);
        }

        @Override
        public void onReinitPreviewTrack(GpsTrack track) {
            // The current location is applied first, so the map is placed even when there is no
            // track to draw.
            onCurrGprmcinfo(trackMgr.getCurrLastLocation());
            if (track == null) {
                return;
            }
            OptionLine cline = OverlayFactory.getOptionLine(track);
            List<TrackPointData> elist = track.getEventDatas(device);
            panelView.refreshGpsTrack(track);
            mapviewHandler.setTrackByFile(cline, elist, track.isLive());
            // When a track line exists, the map centres on its first point.
            if (cline != null) {
                mapviewHandler.updateLocation((VLatLng) cline.getPoints().get(0), 0);
            }
        }

        @Override
        public void onCurrGprmcinfo(GpsRmcInfo gpsRmcInfo) {
            // Live GPS fixes move the map and panel only in preview; in playback the recorded
            // track drives them.
            if (isPreview() && gpsRmcInfo != null) {
                mapviewHandler.updateLocation(gpsRmcInfo.getLatLng(), 0);
                panelView.refreshGpsRmcInfo(gpsRmcInfo);
            }
        }

        @Override
        public boolean isPreview() {
            return mediaCtrl == null || mediaCtrl.isPreview();
        }
    };

    private PlaybackGuideHandler.GuideCallback guideCallback = new PlaybackGuideHandler.GuideCallback(){

        @Override
        public void onGuideShow(ViewGroup layout) {
        }

        @Override
        public void onGuideHide(ViewGroup layout) {
            checkHint();
        }

        @Override
        public boolean isPreview() {
            // Always returns false, whatever the controller state.
            return false;
        }
    };

    private PlaybackH265Handler.H265Callback h265Callback = new PlaybackH265Handler.H265Callback() {
        @Override
        public String getPlaybackUrl() {
            // Yields null when there is no controller yet or no playback segment is active.
            LightLivePlayerController.PlaybackInfo playback = mediaCtrl != null ? mediaCtrl.getPlaybackInfo() : null;
            return playback != null ? playback.url : null;
        }

        @Override
        public boolean isPreview() {
            return mediaCtrl == null || mediaCtrl.isPreview();
        }

        @Override
        public void onCancel() {
        }
    };

    private PlaybackPasswordHandler.PasswordCallback passwordCallback = new PlaybackPasswordHandler.PasswordCallback() {
        @Override
        public boolean isPreview() {
            return mediaCtrl == null || mediaCtrl.isPreview();
        }

        @Override
        public void onCancel() {
            checkHint();
        }
    };

    @Override
    protected AbsLightPlayerController createController() {
        // Needs playerLib and smallPlayerLib already built by createPlayerLib, because the small
        // player is handed to the controller here.
        mediaCtrl = new LightLivePlayerController(this, playerLib, device);
        mediaCtrl.setSmallPlayerLib(smallPlayerLib);
        return mediaCtrl;
    }

    @Override
    protected AbsMediaPlayerLib createPlayerLib() {
        // Chooses the main player type by device: devices with devApiType 2, or devices that
        // support live RTSP, get one factory type plus bitmap frame caching. All others get
        // another type plus the device's preview encoding type. onNativeDecodeUnsupported repeats
        // this split with software-decode types.
        Device device = this.device;
        if (device.devApiType == 2 || VerConstant.supportLiveRtsp(device)) {
            playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, this,
                    18,
                    isTryHardDecode);
            playerLib.setCachaBtimapFrame(3,PLAYBACK_CACHE_DURATION);
        } else {
            playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, this,
                    17, isTryHardDecode);
            playerLib.setStreamEncType(device.params.previewEncType);
        }
        playerLib.init(surfaceView);
        playerLib.setShowSurfaceViewBottom(true);
        playerLib.setHwDecodeMode(isTryHardDecode);
        playerLib.setPlayBack(true);
        playerLib.setPercent2Start(PLAYBACK_CACHE_DURATION);

        // The picture-in-picture player always decodes in software. The cast requires the factory
        // to return a TcpDirectMediaPlayer for this type.
        smallPlayerLib = (TcpDirectMediaPlayer) MediaPlayerFactory.getMediaPlayerLib(surfaceViewSmall, this,
                3, false);
        smallPlayerLib.setShowSurfaceViewBottom(true);
        smallPlayerLib.setHwDecodeMode(false);
        smallPlayerLib.init(surfaceViewSmall);
        smallPlayerLib.setCurAspectRatio(2);
        // The holder is set to transparent again after init, together with setZOrderOnTop, so the
        // small surface keeps drawing above the main one.
        surfaceViewSmall.setZOrderOnTop(true);
        surfaceViewSmall.getHolder().setFormat(PixelFormat.TRANSPARENT);
        return playerLib;
    }

    @Override
    protected void onBufferStart(int percent) {
        // The buffering hint stays visible until onPlayStart hides it.
        if (bufferText.getVisibility() != View.VISIBLE) {
            bufferText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPlaybackSwitch(String newUrl) {
        // Ignored while the activity is not visible, so a segment ending in the background does
        // not start a new stream.
        if (!isVisible()) {
            return;
        }
        // Asks the controller for the segment that follows the one that just ended; when there is
        // none, play returns to live.
        LightLivePlayerController.PlaybackInfo info = mediaCtrl.getNextPlaybackInfo(newUrl);
        if (info == null) {
            // 切换到直播
            mediaCtrl.toPlaylive();
        } else {
            // 切换到下一段回放文件
            mediaCtrl.toPlayback(info);
        }
    }

    @Override
    protected void onMediaError() {
        VLog.e(logTag, "onMediaError(): isPreview: " + mediaCtrl.isPreview());
        VToast.makeShort(R.string.player_playing_err);
        // A live failure closes the screen. A playback failure only shows the toast and leaves the
        // user on the ruler.
        if (mediaCtrl.isPreview()) {
            finish();
        }
    }

    @Override
    protected void onPlayStart() {
        bufferText.setVisibility(View.GONE);
        // ShakeHandsService is enabled on every play start, live or playback.
        ShakeHandsService.setEnable(true);

        // The cover frame is captured only once per resume and only from live. The flag is cleared
        // before the background job starts, so further play starts do not queue a second capture.
        if (!isNeedSnapshotUserDeviceCover)
            return;
        if (!mediaCtrl.isPreview())
            return;
        isNeedSnapshotUserDeviceCover = false;

        // 预览首帧截图作为设备封面
        new VRunnable("snapshot_to_device_cover") {
            boolean saved = false;

            @Override
            protected void onRunEnd() {
                // If the save did not succeed, the flag is set again so the next live start
                // retries.
                isNeedSnapshotUserDeviceCover = !saved;
            }

            @Override
            public void vrun() {
                // Checked again in the background, since the user may have switched to playback
                // before this runs.
                if (!mediaCtrl.isPreview())
                    return;

                TcpDirectMediaPlayer decodeObj = null;
                // The decoder is taken from the live sub-player of the Ijk-based player, or from
                // the direct player itself. For the MediaPlayer-based type no frame is captured.
                if (playerLib instanceof TcpAndIjkPlayerLib) {
                    decodeObj = ((TcpAndIjkPlayerLib) playerLib).getLivePlayer();
                } else if (playerLib instanceof TcpAndMediaPlayerLib) {
                    return;
                } else if (playerLib instanceof TcpDirectMediaPlayer) {
                    decodeObj = (TcpDirectMediaPlayer) playerLib;
                }
                CacheBitmap cb = decodeObj.decoder.getShowCacheBitmap();
                // A missing or already freed cache bitmap means there is no frame to save yet.
                if (cb == null || cb.isFree) {
                    return;
                }
                String saveUrl = AppLib.getInstance().phoneMgr.storeMgr.getDeviceCoverSaveUrl(device);
                // The parent folder of the cover path is created first so the PNG write can
                // succeed on first use.
                FileUtils.createIfNoExists(new File(saveUrl).getParent());
                saved = ImgUtils.saveBitmapToFilePng(cb.bitmap, saveUrl);
            }

        }.start();
    }

    private void onMsgChange(int what, Object obj) {
        switch (what) {
            // Local resource changes refresh the ruler only when they concern the device currently
            // being operated.
            case 197892:
                if (device.getCurOprDev().equals(obj)) {
                    rulerSeekbar.updateScale(device.getCurOprDev());
                }
                break;
            case 262145:
            case 263426:
                // These two codes close the screen only when the message object is this device.
                if (device.equals(obj)) {
                    finish();
                }
                break;
            case 265220:
                updateMediaSwitchView();
                break;
            case 265221:
                rulerSeekbar.updateScale(device.getCurOprDev());
                break;
            case 327936:
            case 327937:
                updateRecrodStatusView();
                break;
            case 720897:
                updateMapmodelView();
                break;
        }
    }

    /**
     * Sizes the main and picture-in-picture surfaces, the ruler and the status bar for the current
     * orientation, passes the new sizes to both players, then refreshes dependent views. It runs
     * on every resume and configuration change.
     */
    private void updateLayoutByOrientation() {
        DisplayMetrics dm = DisplayUtils.getDisplaySize(LightLivePlayerActivity.this);
        ImageView actionBack = (ImageView) findViewById(R.id.iv_backaction);
        View actionBar = findViewById(R.id.rl_actionbar);
        RelativeLayout.LayoutParams bigMediaLayout = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        RelativeLayout.LayoutParams smallMediaLayout = (RelativeLayout.LayoutParams) this.smallMediaLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rulerSeekbar.getLayoutParams();
        RelativeLayout.LayoutParams statusLayoutParams = (RelativeLayout.LayoutParams) this.statusLayout
                .getLayoutParams();
        if (isPortrait()) {
            // Passing null forces the OSD and ruler visible, since in portrait they cannot be
            // hidden.
            onActionOsd(null);
            setStatusBarVsibility(true);

            actionBar.setVisibility(View.VISIBLE);
            actionBack.setImageResource(R.drawable.player_icon_ligh_backaction);
            findViewById(R.id.media_bar_portrait).setVisibility(View.VISIBLE);
            findViewById(R.id.media_bar_landscape).setVisibility(View.GONE);

            // Portrait: the video sits below the action bar at full short-side width and 16:9
            // height. For example, a width of 1080 gives a height of 1080*9/16 = 607 after integer
            // division.
            bigMediaLayout.topMargin = DisplayUtils.getViewdSize(actionBar)[1];
            bigMediaLayout.width = Math.min(dm.widthPixels, dm.heightPixels);
            bigMediaLayout.height = bigMediaLayout.width * 9 / 16;

            // The small surface is a third of the main height at 16:9. With a main height of 607
            // this gives 202 high and 202*16/9 = 359 wide.
            smallMediaLayout.height = bigMediaLayout.height / 3;
            smallMediaLayout.width = smallMediaLayout.height * 16 / 9;
            smallMediaLayout.topMargin = 0;
            smallMediaLayout.rightMargin = 0;

            // In portrait the ruler is laid out under the video; in landscape it moves to the
            // bottom edge over the video, translucent.
            layoutParams.addRule(RelativeLayout.BELOW, mediaLayout.getId());
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            rulerSeekbar.setBackgroundColor(getResources().getColor(R.color.white_full));
            rulerSeekbar.setAlpha(1f);
            statusLayoutParams.leftMargin = 0;
        } else {
            setStatusBarVsibility(false);

            actionBack.setImageResource(R.drawable.player_icon_ligh_backaction_lan);
            actionBar.setVisibility(View.GONE);
            findViewById(R.id.media_bar_portrait).setVisibility(View.GONE);
            findViewById(R.id.media_bar_landscape).setVisibility(View.VISIBLE);

            bigMediaLayout.topMargin = 0;
            // Landscape fills the screen. The small surface is a third of the short side, for
            // example 1080/3 = 360 high and 640 wide, offset 20dp from the top and 45dp from the
            // right.
            bigMediaLayout.width = Math.max(dm.widthPixels, dm.heightPixels);
            bigMediaLayout.height = Math.min(dm.widthPixels, dm.heightPixels);

            smallMediaLayout.height = Math.min(dm.widthPixels, dm.heightPixels) / 3;
            smallMediaLayout.width = smallMediaLayout.height * 16 / 9;
            smallMediaLayout.topMargin = DisplayUtils.dip2px(LightLivePlayerActivity.this, 20);
            smallMediaLayout.rightMargin = DisplayUtils.dip2px(LightLivePlayerActivity.this, 45);

            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            rulerSeekbar.setBackgroundColor(getResources().getColor(R.color.black_full));
            rulerSeekbar.setAlpha(0.5f);
            statusLayoutParams.leftMargin = DisplayUtils.dip2px(LightLivePlayerActivity.this, 40);
        }
        // The players are told their parent sizes after the layout params change;
        // updateSurfaceView at the end then applies aspect and zoom against those sizes.
        mediaLayout.setLayoutParams(bigMediaLayout);
        playerLib.setSurfaceParentWidth(bigMediaLayout.width);
        playerLib.setSurfaceParentHeight(bigMediaLayout.height);
        this.smallMediaLayout.setLayoutParams(smallMediaLayout);
        smallPlayerLib.setSurfaceParentWidth(smallMediaLayout.width);
        smallPlayerLib.setSurfaceParentHeight(smallMediaLayout.height);
        rulerSeekbar.setLayoutParams(layoutParams);
        statusLayout.setLayoutParams(statusLayoutParams);

        View settingBtn = findViewById(R.id.iv_setting_action);
        // The settings button stays hidden during a crop, even after rotation.
        settingBtn.setVisibility(mediaCtrl.isCroping() ? View.GONE : View.VISIBLE);
        updateMediaSwitchView();
        updateRecrodStatusView();
        updateMapmodelView();
        updateSurfaceView();
    }

    private void updateMapmodelView() {
        // A GPS state above 0 shows the map mode button, and state 2 shows the fixed-position
        // icon. Otherwise the map layout is closed and both the button and the hint are hidden.
        GpsStateInfo stateInfo = trackMgr.gpsStateInfo;
        if (stateInfo.state > 0) {
            findViewById(R.id.iv_mapmode_btn).setVisibility(View.VISIBLE);
            // The first-use hint shows until onMapmodeHint stores its flag.
            boolean b = (Boolean) VParams.getParam("youmera_first_hint_gps_tagboolean", Boolean.FALSE);
            findViewById(R.id.tv_mapmode_hint).setVisibility(b ? View.GONE : View.VISIBLE);
            ImageView ivState = (ImageView) findViewById(R.id.track_gps_status);
            if (stateInfo.state == 2) {
                ivState.setImageResource(R.drawable.player_icon_mapmode_gpsok);
            } else {
                ivState.setImageResource(R.drawable.player_icon_mapmode_gpsunok);
            }
        } else {
            onActionSwitchMapmode(null);
            findViewById(R.id.iv_mapmode_btn).setVisibility(View.GONE);
            findViewById(R.id.tv_mapmode_hint).setVisibility(View.GONE);
        }
    }

    private void updateMediaSwitchView() {
        // Devices that can switch cameras show the picture-in-picture surface in live view, unless
        // picture-in-picture is unsupported for the device. Otherwise the two switch buttons are
        // shown. Devices without switching get neither.
        if (device.isSupportSwitch()) {
            if (mediaCtrl.isPreview() && !VerConstant.isNotSupportPictureInPicture(device)) {
                smallMediaLayout.setVisibility(View.VISIBLE);
                surfaceViewSmall.setVisibility(View.VISIBLE);
                findViewById(R.id.media_switch_btn2).setVisibility(View.GONE);
                findViewById(R.id.media_switch_btn1).setVisibility(View.GONE);
            } else {
                smallMediaLayout.setVisibility(View.GONE);
                surfaceViewSmall.setVisibility(View.GONE);
                findViewById(R.id.media_switch_btn2).setVisibility(View.VISIBLE);
                findViewById(R.id.media_switch_btn1).setVisibility(View.VISIBLE);
            }
        } else {
            smallMediaLayout.setVisibility(View.GONE);
            surfaceViewSmall.setVisibility(View.GONE);
            findViewById(R.id.media_switch_btn1).setVisibility(View.GONE);
            findViewById(R.id.media_switch_btn2).setVisibility(View.GONE);
        }
    }

    private void updateRecrodStatusView() {
        // Both indicators are hidden first, so at most one shows. The recording animation shows
        // only in live view with a healthy SD card; a bad card shows the device name with a
        // storage error instead.
        statusSdcard.setVisibility(View.GONE);
        statusRecord.setVisibility(View.GONE);
        if (device.isSdcardStatsOK()) {
            if (mediaCtrl.isPreview()) {
                statusRecord.setVisibility(View.VISIBLE);
            }
        } else {
            statusSdcard.setVisibility(View.VISIBLE);
            statusSdcard.setText(device.getName() + getString(R.string.device_storage_exception));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // device is null when onCreate has already called finish; destroyed skips the work during
        // teardown.
        if (device == null || destroyed) {
            return;
        }
        isNeedSnapshotUserDeviceCover = true;
        updateLayoutByOrientation();
        // Connecting to the device comes before live play: connTask starts the live stream once
        // the connection result arrives.
        netMgr.startNetworkConnectTask(device, connTask);
        
        checkHint();
    }

    private AbsNetworkConnectListener connTask = new AbsNetworkConnectListener() {

        @Override
        public boolean onConnecting() {
            // Returns true whenever the activity is not visible.
            return !isVisible();
        }

        @Override
        public void onConnectResult(boolean isAlreadyConnectedOrConnectSucc, boolean needInitAllTask) {
            // Live play starts on any connection result, but only while the activity is visible.
            if (isVisible()) {
                mediaCtrl.toPlaylive();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the H.265 dialog's shown flag so it can appear again on the next visit, then puts
        // the live manager back to play mode 0.
        h265Handler.resetUpdateDlgFlag();
        AppLib.getInstance().liveMgr.setPlayMode(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().devMgr.unRegister(this);
        AppLib.getInstance().alarmMgr.unRegister(this);
        AppLib.getInstance().localResMgr.unRegister(this);
        // The live listener was registered in initData, which runs only when a device was found.
        if (device != null) {
            AppLib.getInstance().liveMgr.unRegisteLiveListener(0);
        }
        trackMgr.unRegister(this);
        AnimationDrawable anim = (AnimationDrawable) statusRecord.getBackground();
        anim.stop();

        mapviewHandler.destroy();
        trackHandler.destroy();
        guideHandler.destroy();
        h265Handler.destroy();
        passwordHandler.destroy();
        panelView.destroy();
        rulerSeekbar.destroy();
        playbackThumbOmitTask.destroy();
    }

    /**
     * Hides the snapshot thumbnail; onActionSnapshot schedules it 2 or 5 seconds after each
     * snapshot.
     */
    private Runnable snapshootTask = new Runnable() {
        @Override
        public void run() {
            ivSnapshotThumb.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This enableAutoGrivate(false, false) call is the same one used to leave landscape, so
        // the screen opens in portrait.
        enableAutoGrivate(false, false);
        setContentView(R.layout.activity_light_live_player);

        initView();
        isFromeDeviceSearch = getIntent().getBooleanExtra("is_from_device_search", false);
        // The device is looked up by both UUID and BSSID from the intent. If it is not found, the
        // screen closes before initData, so no listeners are registered.
        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        VLog.v(logTag, "uuid: " + uuid + "  ,bssid: " + bssid + " ,device isNull:" + (device == null));
        if (device == null) {
            finish();
            return;
        }
        initData();
    }

    /**
     * The crop callback is built in an instance initializer, so it exists before onCreate runs. It
     * drives the crop UI: swapping control bars on start and cancel, live duration text and ruler
     * marks, saving the clip, and opening the saved video.
     */
    private PlaybackCropCallback cropCallback;{
        cropCallback = new PlaybackCropCallback() {

            WaitingDialog dlg;

            private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

            @Override
            public void onStart(final boolean start, final PlaybackCropHandler handler) {
                // Only a successful start changes the UI. The swap is posted to the UI thread
                // because the handler may call back from another thread.
                if (!start)
                    return;
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        tvCropDuration.setVisibility(View.VISIBLE);
                        findViewById(R.id.iv_setting_action).setVisibility(View.GONE);
                        findViewById(R.id.media_bar_portrait).setVisibility(View.GONE);
                        ((TextView)findViewById(R.id.tv_device_name)).setText(R.string.player_title_media_crop);
                        tvCropBtn.setBackgroundResource(R.drawable.player_icon_light_done_disable);

                        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_by_right_into_show);
                        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_by_right_out_hide);
                        findViewById(R.id.rl_ctrl_normal).setAnimation(out);
                        findViewById(R.id.rl_ctrl_crop).setAnimation(in);
                        findViewById(R.id.rl_ctrl_normal).setVisibility(View.GONE);
                        findViewById(R.id.rl_ctrl_crop).setVisibility(View.VISIBLE);
                        // Checks the crop time right after the crop controls slide in, so the
                        // duration display starts at once.
                        mediaCtrl.checkCropTime();
                    }
                });
            }

            @Override
            public void onFinish(PlaybackCropHandler handler, boolean saveTimeMillis) {
                // Clips of at least 5 seconds are saved: the player stops, a waiting dialog is
                // shown with show(60), and the file is written. Shorter clips are cancelled with
                // an error toast.
                if (handler.getDuration() >= PLAYBACK_CROP_DURATION_MIN) {
                    playerLib.stop();
                    dlg = WaitingDialog.createGeneralDialog(LightLivePlayerActivity.this, getString(R.string.play_live_save_crop_video));
                    dlg.show(60);
                    handler.saveFile(device);
                } else {
                    onCancel(handler);
                    VToast.makeLong(R.string.play_live_crop_down_video_error);
                }
            }

            @Override
            public void onSaveResult(final PlaybackCropHandler handler, final VVideo video) {
                // A null video means the save failed, so the crop UI is reverted and an error
                // toast is shown.
                if (video == null) {
                    onCancel(handler);
                    VToast.makeLong(R.string.play_live_crop_down_video_error);
                    return;
                }

                // Re-runs itself on the main thread so the dialog, views and activity start are
                // only touched there.
                if (!SystemUtils.isInMainThread()) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            onSaveResult(handler, video);
                        }
                    });
                    return;
                }
                // The crop UI is reverted 500 ms later, skipped if the activity is already
                // finishing, while the local player opens the saved clip now.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            onCancel(handler);
                        }
                    }
                }, 500);
                Intent intent = new Intent(getContext(), LocalPlayerActivity.class);
                intent.putExtra("extra", new String[]{video.localUrl});
                intent.putExtra("position", 0);
                intent.putExtra("extra_bssid", device.bssid);
                intent.putExtra("extra_uuid", device.devUuid);
                startActivity(intent);
            }

            @Override
            public void onCancel(PlaybackCropHandler handler) {
                // Can be reached from the save thread or from onFinish, so it first hops to the
                // main thread.
                if (!SystemUtils.isInMainThread()) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            onCancel(handler);
                        }
                    });
                    return;
                }
                tvCropDuration.setVisibility(View.GONE);
                findViewById(R.id.iv_setting_action).setVisibility(View.VISIBLE);
                findViewById(R.id.media_bar_portrait).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tv_device_name)).setText(device.getName());

                Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_by_left_into_show);
                Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_by_left_out_hide);
                findViewById(R.id.rl_ctrl_normal).setAnimation(in);
                findViewById(R.id.rl_ctrl_crop).setAnimation(out);
                findViewById(R.id.rl_ctrl_normal).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_ctrl_crop).setVisibility(View.GONE);

                // A start of -1 removes the crop range marks from the ruler.
                rulerSeekbar.updateCrop(-1, 0);
                tvCropDuration.setVisibility(View.GONE);
                // dlg exists only if onFinish started a save; dismissing it here ends the waiting
                // state on both success and failure paths.
                if (dlg != null) {
                    dlg.dismiss();
                }
            }

            @Override
            public void onDurationCheck(final PlaybackCropHandler handler, long startTimeMill, long durationMill) {
                // Updates stop once the handler is stopped, so the text is not changed after
                // completion or cancel.
                if (handler.isStop())
                    return;
                String textTime = "";
                // The duration is split into minutes and seconds. For example, 75000 ms gives
                // minute 1 and second 15, shown as "1 min 15s"-style text; 42000 ms gives only the
                // seconds part. The transfer rate is appended in brackets.
                String sec = durationMill / 1000 % 60 + getString(R.string.comm_second);
                long minute = durationMill / 1000 / 60;
                if (minute > 0) {
                    textTime = minute + " " + getString(R.string.comm_minute) + " " + sec;
                } else {
                    textTime = sec;
                }
                tvCropDuration.setText(getString(R.string.playback_downloaded) + " " + textTime
                        + " (" + getTransportRateText() + ")");

                rulerSeekbar.updateCrop(startTimeMill, durationMill);
                // The done button becomes active at 5 seconds, and at 180 seconds the crop
                // completes as if the user had tapped done.
                if (durationMill >= PLAYBACK_CROP_DURATION_MIN) {
                    tvCropBtn.setBackgroundResource(R.drawable.player_icon_light_done_enable);
                }
                if(durationMill >= PLAYBACK_CROP_DURATION_MAX){
                    handler.completeByUser();
                }
            }
        };
    }

    public void onActionBackpressed(View view) {
        onBackPressed();
    }

    public void onActionCrop(View view) {
        // In live view, or while a scrub thumbnail is open, the crop button does something other
        // than crop. If a user tap finds a visible thumbnail with a real seek time, playback
        // starts at that time. Otherwise, in live view, the ruler shows a hint, since cropping
        // needs playback.
        if (mediaCtrl.isPreview() || playbackThumbLayout.getVisibility() == View.VISIBLE) {
            if (playbackThumbLayout.getVisibility() == View.VISIBLE && rulerSeekbar.getLastSeekTime() != -1 && view != null) {
                playbackThumbImage.setTag(playbackThumbImage.getId(), rulerSeekbar.getLastSeekTime());
                playTask.run();
                return;
            }
            if (mediaCtrl.isPreview()) {
                rulerSeekbar.showOptHint(-1, device);
                return;
            }
        }

        // Cropping always happens in portrait with the map closed and the thumbnail hidden.
        if (isLandscape()) {
            // 退出全屏
            enableAutoGrivate(false, false);
        }
        onActionSwitchMapmode(null);
        playbackThumbLayout.setVisibility(View.GONE);
        // A second tap while cropping finishes the crop, but only once at least 5 seconds are
        // downloaded; otherwise a too-short toast is shown.
        if (mediaCtrl.isCroping()) {
            if (cropCallback.getHandler().getDuration() < PLAYBACK_CROP_DURATION_MIN) {
                VToast.makeShort(R.string.share_video_crop_time_too_short);
            } else {
                cropCallback.getHandler().completeByUser();
            }
        } else {
            mediaCtrl.startCrop(cropCallback);
        }
    }

    public void onActionCropCancel(View view) {
        // Cancels through the crop handler, which calls back into cropCallback.onCancel to restore
        // the normal controls.
        cropCallback.getHandler().completeByCancle();
    }

    public void onActionGotoAlbum(View view) {
        Intent intent = new Intent(LightLivePlayerActivity.this, CameraLiveActivity.class);
        // The album is opened for the currently connected device, not for the device this screen
        // was opened with.
        intent.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
        intent.putExtra("extra_bssid", device.getCurConnectDev().bssid);
        startActivity(intent);
    }

    public void onActionGotoFormatSdcard(View view) {
        // On confirm, device settings open with the storage page flag set, so the user can deal
        // with the card exception.
        SimpleDialog dialog = DialogUitls.createExceptionDialog(this, device);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                // 打开设备设置
                Intent intent = new Intent(getContext(), DeviceSettingNewActivity.class);
                intent.putExtra("extra_uuid", device.devUuid);
                intent.putExtra("extra_bssid", device.bssid);
                intent.putExtra("key_device_storage", true);
                startActivity(intent);

            }
        });
        dialog.show();
    }

    public void onActionGotoImagePager(View view) {
        if (mediaCtrl.isCroping())
            return;
        // The tag is the VImage stored by the last snapshot; nothing opens before a snapshot
        // exists or during a crop.
        VImage localUrl = (VImage) ivSnapshotThumb.getTag(ivSnapshotThumb.getId());
        if (localUrl == null)
            return;
        Intent intent = new Intent(this, ImageAndVideoActivity.class);
        intent.putExtra("key_download_images", new String[]{localUrl.localUrl});
        intent.putExtra("key_download_image_position", 0);
        startActivity(intent);
    }

    public void onActionGotoSetting(View view) {
        Intent intent = new Intent(LightLivePlayerActivity.this, DeviceSettingNewActivity.class);
        intent.putExtra("extra_uuid", device.devUuid);
        intent.putExtra("extra_bssid", device.bssid);
        startActivity(intent);
    }

    public void onActionOsd(View view) {
        // Tapping only toggles the OSD in landscape. A null view always shows the OSD and ruler,
        // which is how portrait layout forces them on.
        if (isPortrait() && view != null)
            return;
        View osdLayout = findViewById(R.id.media_osd_layout);
        if (view != null && osdLayout.getVisibility() != View.GONE) {
            osdLayout.setVisibility(View.GONE);
            rulerSeekbar.setVisibility(View.INVISIBLE);
        } else {
            osdLayout.setVisibility(View.VISIBLE);
            rulerSeekbar.setVisibility(View.VISIBLE);
        }
    }

    public void onActionPlaybackCancel(View view) {
        // Closing the thumbnail puts the ruler back where play is: -1 for live, or the current
        // segment's start, converted from seconds to milliseconds. During a crop only the
        // thumbnail is hidden.
        playbackThumbLayout.setVisibility(View.GONE);
        if (mediaCtrl.isCroping()) {
            return;
        }

        LightLivePlayerController.PlaybackInfo info = mediaCtrl.getPlaybackInfo();
        if (mediaCtrl.isPreview() || info == null) {
            rulerSeekbar.seekTo(-1, false);
            return;
        }
        rulerSeekbar.seekTo(info.start * 1000L, false);
    }

    public void onActionPlaybackStart(View view) {
        playbackThumbLayout.setVisibility(View.GONE);
        // The tag holds the chosen time in milliseconds. The controller looks up segments by
        // seconds, so 1234567 ms becomes 1234 s. A missing tag or a missing segment falls back to
        // live.
        Object tag = playbackThumbImage.getTag(playbackThumbImage.getId());
        if (tag == null || !(tag instanceof Long)) {
            mediaCtrl.toPlaylive();
            return;
        }
        Long playTime = (Long) tag;
        LightLivePlayerController.PlaybackInfo info = mediaCtrl.getPlaybackInfo(playTime / 1000);
        if (info != null) {
            mediaCtrl.toPlayback(info);
        } else {
            mediaCtrl.toPlaylive();
        }
    }

    public void onActionSnapshot(View view) {
        // Ignores taps while a snapshot is still in flight or its animation is running.
        if (onActionSnapshotClick)
            return;
        onActionSnapshotClick = true;

        mediaCtrl.snapshoot(new VCallBack() {
            @Override
            public Object callBack(final Object obj) {
                // A failed snapshot shows a toast and releases the guard at once.
                if (obj == null) {
                    VLog.v("snapshot_failed", "obj is null");
                    VToast.makeLong(R.string.snapshot_failed);
                    onActionSnapshotClick = false;
                    return obj;
                }

                final VImage vf = (VImage) obj;
                // Any pending hide of the previous thumbnail is cancelled, so the new thumbnail
                // gets its full display time.
                handler.removeCallbacks(snapshootTask);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed)
                            return;
                        Animation inAnim = null;
                        {
                            inAnim = new AnimationSet(false);
                            View root = findViewById(R.id.rl_actionbar);
                            View root2 = findViewById(R.id.root_view);

                            if (isPortrait()) {
                                // Portrait adds a vertical slide. The offset is the space left
                                // below the video in the root view, divided by the video height.
                                // For example, a root of 1920, a video of 607 and an action bar of
                                // 150 give (1920-607-150)/607, about 1.92 of the thumbnail's own
                                // height.
                                float yRange = root2.getHeight() - surfaceView.getHeight() - root.getHeight();
                                yRange = yRange * 1.0f / surfaceView.getHeight();
                                Animation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -yRange,
                                        Animation.RELATIVE_TO_SELF, 0f);
                                trans.setDuration(350);
                                ((AnimationSet) inAnim).addAnimation(trans);
                            }

                            Animation trans2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.5f,
                                    Animation.RELATIVE_TO_SELF, -0.45f, Animation.RELATIVE_TO_SELF, 0f,
                                    Animation.RELATIVE_TO_SELF, 0f);
                            // The thumbnail starts scaled to the video size and shrinks to 1,
                            // pivoting on its bottom-left corner. For example, a 1080x607 video
                            // and a 180x101 thumbnail start at about 6.0 on both axes.
                            float scaleX = surfaceView.getWidth() * 1.0f / ivSnapshotThumb.getWidth();
                            float scaleY = surfaceView.getHeight() * 1.0f / ivSnapshotThumb.getHeight();
                            Animation scale = new ScaleAnimation(scaleX, 1f, scaleY, 1f, Animation.RELATIVE_TO_SELF, 0f,
                                    Animation.RELATIVE_TO_SELF, 1f);
                            scale.setDuration(isPortrait() ? 350 : 200);
                            ((AnimationSet) inAnim).addAnimation(scale);

                            ((AnimationSet) inAnim).setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The snapshot guard is released only when the fly-in
                                    // animation finishes.
                                    onActionSnapshotClick = false;
                                }
                            });
                        }

                        // Setting the animation, then toggling visibility from invisible to
                        // visible, is what starts the fly-in. The VImage goes into the tag for
                        // onActionGotoImagePager.
                        ivSnapshotThumb.setAnimation(inAnim);
                        ivSnapshotThumb.setVisibility(View.INVISIBLE);
                        ivSnapshotThumb.setTag(ivSnapshotThumb.getId(), vf);
                        ivSnapshotThumb.setVisibility(View.VISIBLE);
                        ivSnapshotThumb.setImageDrawable(new BitmapDrawable(getResources(), vf.localUrl));
                        // The thumbnail is hidden after 2 seconds while cropping and after 5
                        // seconds otherwise.
                        handler.postDelayed(snapshootTask, mediaCtrl.isCroping() ? 2000 : 5000);
                    }
                });

                // Tells the local resource manager about the new image path.
                AppLib.getInstance().localResMgr.notifyMessage(198145, vf.localUrl);
                return obj;
            }
        });
    }

    public void onActionSwitchCamera(View view) {
        // Camera switching is refused during a crop and on devices without switching support.
        if (mediaCtrl.isCroping() || !device.isSupportSwitch()) {
            return;
        }

        LightLivePlayerController.PlaybackInfo playbackInfo = mediaCtrl.getPlaybackInfo();
        // The operated device changes first, so the following playback lookup targets the other
        // camera.
        device.getCurOprDev().associatDevSwitchDev();

        // From live, or with no segment, live restarts on the new camera. From playback, the new
        // camera's segment at the same second is played, or live if it has none.
        if (playbackInfo == null || mediaCtrl.isPreview()) {
            mediaCtrl.toPlaylive();
        } else {
            LightLivePlayerController.PlaybackInfo info = mediaCtrl.getPlaybackInfo(mediaCtrl.getPlaybackTimeMs() / 1000);
            if (info == null) {
                mediaCtrl.toPlaylive();
            } else {
                mediaCtrl.toPlayback(info);
            }
        }
    }

    public void onActionSwitchMapmode(View view) {
        View modelLayout = findViewById(R.id.track_model_layout);
        // A tap on a hidden map layout opens it, closes the data panel and resets its toggle icon.
        // Any other call closes the layout, and only taps animate the close.
        if (view != null && modelLayout.getVisibility() != View.VISIBLE) {
            panelView.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.track_data_switch)).setImageResource(R.drawable.player_icon_mapmode_data_open);
            modelLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in));
            modelLayout.setVisibility(View.VISIBLE);
        } else {
            modelLayout.setVisibility(View.GONE);
            if (view != null) {
                modelLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out));
            }
        }
    }

    public void onActionSwitchScreenOrientation(View view) {
        // Rotation is locked during a crop. Otherwise it switches to landscape from portrait and
        // back to portrait from landscape.
        if (mediaCtrl.isCroping()) {
            return;
        }
        enableAutoGrivate(false, isPortrait());
    }

    public void onActionSwitchTrackData(View view) {
        ImageView orientation = (ImageView) findViewById(R.id.track_data_switch);
        // Toggles the track data panel with a slide from the right, keeping the switch icon in
        // step.
        if (panelView.getVisibility() == View.VISIBLE) {
            orientation.setImageResource(R.drawable.player_icon_mapmode_data_open);
            panelView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_out));
            panelView.setVisibility(View.GONE);
        } else {
            orientation.setImageResource(R.drawable.player_icon_mapmode_data_close);
            panelView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_in));
            panelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first cancels an active crop (via the confirmation dialog, without closing the
        // screen), then leaves landscape, and only then performs the default back action.
        if (mediaCtrl.isCroping()) {
            cancelCropAndExit(false);
            return;
        }
        if (isLandscape()) {
            enableAutoGrivate(false, false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutByOrientation();
    }

    public void onMapmodeHint(View view) {
        findViewById(R.id.tv_mapmode_hint).setVisibility(View.GONE);
        VParams.putParam("youmera_first_hint_gps_tagboolean", true);
    }

    @Override
    public void onPlayFile(Object playObj) {
        // A null play object means live. The ruler moves to -1 and cropping is disabled. The cover
        // snapshot is requested again, and the track handler is given Integer.MAX_VALUE.
        if (playObj == null) {
            rulerSeekbar.seekTo(-1, false);
            ivCropBtn.setBackgroundResource(R.drawable.player_icon_light_crop_disable);
            ivCropMapmode.setBackgroundResource(R.drawable.player_icon_mapmode_crop_disable);
            isNeedSnapshotUserDeviceCover = true;
            trackHandler.updatePlaytime(Integer.MAX_VALUE);
        } else if (playObj instanceof LightLivePlayerController.PlaybackInfo) {
            LightLivePlayerController.PlaybackInfo playback = (LightLivePlayerController.PlaybackInfo) playObj;
            // For a playback segment, the ruler and the track follow the controller's current
            // playback time in milliseconds, and the crop buttons become active.
            long now = mediaCtrl.getPlaybackTimeMs();
            rulerSeekbar.seekTo(now, false);
            ivCropBtn.setBackgroundResource(R.drawable.player_sel_light_crop);
            ivCropMapmode.setBackgroundResource(R.drawable.player_sel_mapmode_crop);
            trackHandler.updatePlaytime(now);
        }
        // Both live and playback change what the record indicator and the switch views should
        // show, so both are refreshed.
        updateRecrodStatusView();
        updateMediaSwitchView();
    }

    @Override
    public boolean msgArrival(final int what, final Object obj) {
        // Manager callbacks may come from any thread, so handling is posted to the UI thread and
        // skipped once destroyed. It always returns false.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                onMsgChange(what, obj);
            }
        });
        return false;
    }

    public void updateSurfaceView() {
        // Live uses aspect mode 1 on the main player; playback uses mode 2. The small player
        // always uses mode 2. Zoom is then reapplied to the sizes set in
        // updateLayoutByOrientation.
        if (mediaCtrl.isPreview()) {
            playerLib.setCurAspectRatio(1);
            smallPlayerLib.setCurAspectRatio(2);
        } else {
            playerLib.setCurAspectRatio(2);
            smallPlayerLib.setCurAspectRatio(2);
        }
        playerLib.setShowSurfaceViewBottom(true);
        smallPlayerLib.setShowSurfaceViewBottom(true);
        playerLib.updateZoomMode();
        smallPlayerLib.updateZoomMode();
    }

    @Override
    protected void onNativeDecodeUnsupported() {
        VLog.v(logTag, "native is not support , switch to custom play.");
        // In developer builds an extra long toast appears; every build shows the generic play
        // error.
        if (GlobalConfig.IS_DEV_MODE)
            VToast.makeLong("此机器不支持回放硬解（需定位）自动切软解预览");
        VToast.makeShort(R.string.player_playing_err);
        if (!isTryHardDecode) {
            finish();
        } else {
            // Only the main player is rebuilt, with the same device split as createPlayerLib but
            // with software-decode types. Live then restarts; the small player is left as it is.
            isTryHardDecode = false;
            playerLib.destory();
            Device device = this.device;
            if (device.devApiType == 2 || VerConstant.supportLiveRtsp(device)) {
                playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, this,
                        9, isTryHardDecode);
                playerLib.setCachaBtimapFrame(3,PLAYBACK_CACHE_DURATION);
            } else {
                playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, this,
                        7, isTryHardDecode);
                playerLib.setStreamEncType(this.device.params.previewEncType);
            }
            playerLib.init(surfaceView);
            playerLib.setShowSurfaceViewBottom(true);
            playerLib.setHwDecodeMode(isTryHardDecode);
            playerLib.setPlayBack(true);
            playerLib.setPercent2Start(PLAYBACK_CACHE_DURATION);
            mediaCtrl.toPlaylive();
        }
    }

    @Override
    public void onPlayProgress(long now, long total) {
        // Progress is used only while cropping; otherwise it returns before posting anything.
        if (!mediaCtrl.isCroping())
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                // Checked again on the UI thread, because the crop may have ended after the post.
                if (mediaCtrl.isCroping()) {
                    long playTimeMill = mediaCtrl.getPlaybackTimeMs();
                    // Only positive play times move the ruler. The time label is formatted 200 ms
                    // ahead of the play time, the ruler seeks to it without the user flag, and the
                    // crop time check runs.
                    if (playTimeMill > 0) {
                        rulerSeekbar.updatePlaytime(TimeUtils.formatFull(playTimeMill + 200, false));
                        rulerSeekbar.seekTo(playTimeMill, false);
                        mediaCtrl.checkCropTime();
                    }
                }
            }
        });
    }
}
