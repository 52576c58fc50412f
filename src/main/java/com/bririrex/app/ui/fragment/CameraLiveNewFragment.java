/*
 * Runs a dash camera's screen that switches between the live stream and playback of recordings on
 * the device's card, and adds snapshots, clip cropping, a GPS map and data panel, install guide
 * lines and a picture-in-picture second camera. mediaCtrl (a LightLivePlayerController over
 * playerLib and smallPlayerLib) owns the switch between preview and playback. Scrubbing the ruler
 * seekbar loads a thumbnail through playbackThumbOmitTask, and playTask then starts playback at
 * the time stored in the thumbnail's view tag. Messages from the AppLib managers arrive through
 * msgArrival, which posts them to the UI thread for onMsgChange. initView builds the helper
 * handlers before onCreateView has looked up the device, so initData must hand the device to them
 * afterwards. Most layout and visibility state is recomputed from scratch by
 * updateLayoutByOrientation and updateMediaSwitchView whenever the orientation, player mode or
 * camera changes.
 */
package com.bririrex.app.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.livemgr.AbsLiveStateListerner;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.map.modle.OptionLine;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.device.DeviceConfigFactory;
import com.bririrex.app.sdk.device.config.DeviceConfig;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.RtspDecodAndExoPlayerLib;
import com.bririrex.app.sdk.player.RtspDecodAndIjkPlayerLib;
import com.bririrex.app.sdk.player.TcpAndExoPlayerLib;
import com.bririrex.app.sdk.player.TcpAndIjkPlayerLib;
import com.bririrex.app.sdk.player.TcpAndMediaPlayerLib;
import com.bririrex.app.sdk.player.TcpDirectMediaPlayer;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.bean.VOmitTask;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.IDecoder;
import com.bririrex.app.ui.activity.CameraLiveActivity;
import com.bririrex.app.ui.activity.DeviceSettingNewActivity;
import com.bririrex.app.ui.activity.DeviceSettingUI6S3Activity;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.activity.LocalPlayerActivity;
import com.bririrex.app.ui.activity.PlaybackVideoListActivity;
import com.bririrex.app.ui.activity.VideoCropNewActivity;
import com.bririrex.app.ui.handlerbean.AdasValidateHandler;
import com.bririrex.app.ui.handlerbean.FormatStorageHandler;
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
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.viewmodel.player.PlayerViewModel;
import com.bririrex.app.ui.widget.DDSportView;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.VTrackPanelView;
import com.bririrex.app.ui.widget.VideoPlaySpeedCtrlView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.seekbar.rulerseek.SeekInfo;
import com.bririrex.app.ui.widget.seekbar.rulerseek.TrackRulerSeekbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraLiveNewFragment extends AbsCameraLiveFragment implements IMsgObserver, View.OnClickListener {

    /**
     * Argument key read in onCreateView into isFromeDeviceSearch. When it is true, checkHint may
     * offer the device password dialog once the earlier prompts in its chain have been skipped.
     */
    public static final String IS_FROM_DEVICE_SEARCH = "is_from_device_search" ;
    private View rootView, osdView, bufferText;
    private ImageView snapShotIv, cropIv, modeBtn, statusRecord, mediaSwitchBtn, mediaSwitchLandscapBtn;
    private ImageView ivSnapshotThumb, screenSwitchIv, mapIv, cropSnapIv, frontCloseIv ;
    private ImageView trackIv, mapSwitchDataIv, mapExitIv, mapSnapShotIv, mapCropIv, snapShotLandIv;
    private ImageView cropLandIv, backBtn,bgFrontInstallGuide,bgRearInstallGuide;
    private LinearLayout bigMediaLayout, llSnapshotLayout, llCropVideoLayout;
    private RelativeLayout mediaLayout, statusLayout;
    private ImageView rearCloseIv ;
    private LinearLayout smallMediaLayout, playbackThumbLayout;
    private RelativeLayout gpsMenuRlayout ;
    private View clNoCamContainer ;
    private View clReversingContainer ;
    private View offlineView ;
    private VTrackPanelView panelView;
    private DDSportView ddSportView;
    private TextView playbackThumbTime, statusSdcard, playbackThumbTitle, tvCropDuration, tvCropBtn, cropCancelTv;
    private TextView cropVideoTips, tvSmallStream, tvLiveFragmentSRTips,tvSmallStreamLandScape;
    private RelativeLayout frontHeadLineView;

    private ImageView playbackThumbImage, ivLiveFragmentSRToggle , ivLiveFragmentSRLandscapeToggle;
    private RelativeLayout rearHeadLineView;
    private TextView frontMiddleLine;
    private TextView rearMiddleLine;
    private SurfaceView surfaceView, surfaceViewSmall ;
    private TrackRulerSeekbar rulerSeekbar;
    private String uuid, bssid;
    /**
     * Starts true and is passed to MediaPlayerFactory and setHwDecodeMode. onHardDecodeFailed sets
     * it to false once and rebuilds the player for software decoding; a second failure, with the
     * flag already false, finishes the screen instead.
     */
    private boolean isTryHardDecode = true;
    private Device device;
    private DeviceConfig deviceConfig ;
    /**
     * Shared track service. Its gpsStateInfo.state decides whether the GPS menu, map mode and data
     * panel are offered, and this fragment subscribes to it as an IMsgObserver until onDestroy.
     */
    private final TrackService trackMgr = AppLib.getInstance().trackMgr;

    private AdasValidateHandler adasValidateHandler;
    private PlaybackMapviewHandler mapviewHandler;
    private PlaybackTrackHandler trackHandler;
    private PlaybackGuideHandler guideHandler;
    private PlaybackH265Handler h265Handler;
    private PlaybackPasswordHandler passwordHandler;
    private FormatStorageHandler formatStorageHandler ;
    private LightLivePlayerController mediaCtrl;
    private WaitingDialog waitingDialog;
    private OnOrientationChangedListener onOrientationChangedListener;
    private RotationObserver rotationObserver;
    /**
     * When true, the next onMediaPlay in preview grabs one decoded frame as the device cover
     * image. It is set again on resume and on each return to live, and it stays true after a
     * failed save so that a later play retries.
     */
    private boolean isNeedSnapshotUserDeviceCover = true;
    private boolean isFromeDeviceSearch = false ;
    protected final String logTag = getClass().getSimpleName();
    /**
     * True between onMediaBuffering and onMediaPlay; onActionSnapshot refuses to run while it is
     * set.
     */
    private boolean isBuffering;
    private boolean isCancelHeaderReferenceShow;//后视前视引导线
    private boolean isCancelCalibrationReferenceShow; //校准框
    /**
     * Upper bound on a per-device count kept in VParams under the device uuid plus "_tagint"; a
     * stored count of 3 still passes the <= test, while 4 fails it.
     */
    private static final int REFERENCE_LINE_MAX_COUNT = 3;//校准框、后视前视引导线显示最大次数
    /**
     * Records that switching to landscape hid track_model_layout, so that the next portrait layout
     * can show it again exactly once.
     */
    private boolean isTrackModehasHidden; // 轨迹模式是否已隐藏
    /**
     * Computed once in initData. Every use of rulerSeekbar that depends on the device's recording
     * list checks it through isSupportConcurrent().
     */
    private boolean isSupportConcurrent;
    /**
     * Playback segment chosen from the thumbnail in onActionPlaybackStart. It is cleared on every
     * return to live, and gotoPlaybackListPager uses its file name to preselect a file in the
     * list.
     */
    private LightLivePlayerController.PlaybackInfo seekPlayinfo;
    private static final int PLAYBACK_CROP_DURATION_MIN = 5000;
    /**
     * 180000 ms is three minutes; onDurationCheck ends a crop automatically once the recorded
     * length reaches it.
     */
    private static final int PLAYBACK_CROP_DURATION_MAX = 180000;
    /**
     * Passed to playerLib.setCachaBtimapFrame as its second argument, both when the player is
     * first built and when it is rebuilt for software decoding.
     */
    private static final int PLAYBACK_CACHE_DURATION = 2;
    /**
     * Blocks repeated snapshot taps. It is cleared when the capture fails, when the capture
     * returns a message string, or when the thumbnail fly-in animation ends.
     */
    private boolean onActionSnapshotClick;
    // 引导线只在预览时显示
    private boolean isGuidelineShow = true;
    /**
     * Holds null when camera switching is allowed, TRUE when the front camera cannot be reached
     * and FALSE when the rear camera cannot be reached. The observer in onCreateView swaps the
     * switch icon, and onActionSwitchCamera reads the value to choose its toast.
     */
    private final MutableLiveData<Boolean> ldIsFrontOffline = new MutableLiveData<>();
    /**
     * Makes checkLocationPermission run its check only once for each fragment instance.
     */
    private boolean isFirstRequestPermission = true;
    private final List<String> noGrantedPermissionList = new ArrayList<>();
    /**
     * Location permissions that are checked and requested once GPS data is reported; the denied
     * ones are collected in noGrantedPermissionList.
     */
    private static final String[] requestPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private PopupWindow liveTipsPopWindow;
    /**
     * Set by player events 0 and 274 and cleared in onActionPreviewStart. While it is set,
     * onMediaError3 does not retry the RTSP preview.
     */
    private boolean isPlayerFrameOut;
    private SimpleDialog simpleTipDialog;
    /**
     * Counts live RTSP retries in onMediaError3. It allows two retries and is reset to 0 on every
     * onActionPreviewStart.
     */
    private int rtspErrorRetryCount;
    private PlayerViewModel playerViewModel ;
    private VideoPlaySpeedCtrlView speedCtrlView ;

    /**
     * Restarts the live preview when the network connect task reports a result, whatever the
     * isConnected and isFast values are, but only while the fragment is visible. It also moves the
     * ruler back to the live end.
     */
    private AbsNetworkConnectListener connTask = new AbsNetworkConnectListener() {

        @Override
        public void onConnectResult(boolean isConnected, boolean isFast) {
            if (isVisibleed()) {
                onActionPreviewStart();
                if(isSupportConcurrent()) {
                    rulerSeekbar.seekTo(-1, false);
                }
            }
        }

        @Override
        public boolean onConnecting() {
            // Reports true while the fragment is not visible and false while it is.
            if (!isVisibleed()) {
                return true;
            }
            return false;
        }
    };

    /**
     * Hides the snapshot thumbnail. onActionSnapshot posts it 5000 ms after a capture, or 2000 ms
     * after one taken while cropping, and removes any earlier pending copy first.
     */
    private Runnable snapshootTask = new Runnable() {
        @Override
        public void run() {
            ivSnapshotThumb.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Drives the screen while a clip is recorded from playback. PlaybackCropHandler calls onStart,
     * then onDurationCheck repeatedly, then onFinish or onCancel, and finally onSaveResult.
     * progressDialog is shared so that onCancel can close the dialog opened in onFinish.
     */
    private PlaybackCropCallback cropCallback = new PlaybackCropCallback() {
        WaitingDialog progressDialog ;

        @Override
        public void onStart(boolean isFromUser, PlaybackCropHandler handler) {
            // Crops that were not started by the user leave the screen unchanged.
            if(!isFromUser) return;

            // The view changes are posted to the UI thread, in the same way onCancel and
            // onSaveResult re-post themselves when they are called on another thread.
            runOnUi(new Runnable() {
                @Override
                public void run() {

                    tvCropDuration.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.iv_setting_action).setVisibility(View.GONE);
                    rootView.findViewById(R.id.media_bar_portrait).setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(R.id.tv_device_name))
                            .setText(R.string.player_title_media_crop);
                    tvCropBtn.setBackgroundResource(R.drawable.ic_download_default);

                    // The slide animations are attached before the visibility changes, so hiding
                    // the normal bar and showing the crop bar animate instead of jumping.
                    rootView.findViewById(R.id.rl_ctrl_normal).setAnimation(
                            AnimationUtils.loadAnimation(getContext(), R.anim.slide_by_right_out_hide));
                    rootView.findViewById(R.id.rl_ctrl_crop).setAnimation(
                            AnimationUtils.loadAnimation(getContext(), R.anim.slide_by_right_into_show));
                    rootView.findViewById(R.id.rl_ctrl_normal).setVisibility(View.GONE);
                    rootView.findViewById(R.id.rl_ctrl_crop).setVisibility(View.VISIBLE);

                    // Title bar mode 1 is used while cropping; onCancel restores mode 2.
                    if(getActivity() != null) {
                        ((CameraLiveActivity)getActivity()).changeTitleBar(1);
                    }
                    mediaCtrl.checkCropTime();
                }
            });
        }

        @Override
        public void onDurationCheck(PlaybackCropHandler handler,long startTime,long totalDuration) {
            // Progress reports that arrive after the handler has stopped are ignored.
            if(handler.isStop()) return;

            // Integer division builds the label. For example, 125400 ms gives 125 s, which is
            // shown as "2 minute 5 second" with the localized units, and the remaining 400 ms is
            // dropped. Below one minute, only the seconds part is shown.
            long secondTotal = (totalDuration)/ 1000;
            StringBuilder downloadTime = new StringBuilder();
            downloadTime.append(secondTotal % 60).append(getString(R.string.comm_second));
            long minuteTotal = secondTotal / 60;
            if (minuteTotal > 0) {
                downloadTime.insert(0, minuteTotal + " " + getString(R.string.comm_minute)
                        + " ");
            }
            tvCropDuration.setText(getString(R.string.playback_downloaded) + " " + downloadTime
                    + " (" + getTransportRateText() + ")");
            if(isSupportConcurrent()) {
                rulerSeekbar.updateCrop(startTime,totalDuration);
            }
            // 5000 ms is the same minimum that onFinish and onActionCrop require before a clip is
            // saved. Once it is reached, the button changes to its finish state and the tip
            // changes to the save hint.
            if (totalDuration >= 5000) {
                tvCropBtn.setBackgroundResource(R.drawable.ic_download_finish);
                cropVideoTips.setText(getStrings(R.string.title_save_video_tips));
            }
            // At the three-minute cap the crop is completed as if the user had pressed finish.
            if(totalDuration >= PLAYBACK_CROP_DURATION_MAX) {
                handler.completeByUser();
            }
        }

        @Override
        public void onFinish(PlaybackCropHandler handler,boolean isTimeout) {
            // Clips shorter than 5000 ms are not saved. They take the cancel path and show an
            // error toast.
            if(handler.getDuration() >= 5000) {
                // Playback is stopped before saving starts, and a waiting dialog is shown with a
                // value of 60 while handler.saveFile writes the clip for this device.
                playerLib.stop();
                progressDialog = WaitingDialog
                        .createGeneralDialog(activity,
                                CameraLiveNewFragment.this.getString(R.string.play_live_save_crop_video));
                progressDialog.show(60);
                handler.saveFile(device);
            } else {
                onCancel(handler);

                VToast.makeLong(R.string.play_live_crop_down_video_error);
            }
        }

        @Override
        public void onCancel(PlaybackCropHandler handler) {
            // Re-posts itself to the main thread and returns, so the view changes below only ever
            // run on the UI thread.
            if(!SystemUtils.isInMainThread()) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        onCancel(handler);
                    }
                });

                return ;
            }
            // Undoes onStart: it brings back the settings icon, media bar, device name and normal
            // control bar, and slides the crop bar out.
            tvCropDuration.setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_setting_action).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.media_bar_portrait).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_device_name)).setText(device.getName());

            rootView.findViewById(R.id.rl_ctrl_normal).setAnimation(
                    AnimationUtils.loadAnimation(getContext(), R.anim.slide_by_left_into_show));
            rootView.findViewById(R.id.rl_ctrl_crop).setAnimation(
                    AnimationUtils.loadAnimation(getContext(), R.anim.slide_by_left_out_hide));
            rootView.findViewById(R.id.rl_ctrl_normal).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rl_ctrl_crop).setVisibility(View.GONE);

            if(isSupportConcurrent()) {
                // A start of -1 and a length of 0 clear the crop range drawn on the ruler.
                rulerSeekbar.updateCrop(-1,0);
            }
            tvCropDuration.setVisibility(View.GONE);
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            if(getActivity() != null) {
                ((CameraLiveActivity)getActivity()).changeTitleBar(2);
            }
        }

        @Override
        public void onSaveResult(PlaybackCropHandler handler, VVideo obj) {
            // A null result means the save failed, so the crop UI is torn down and an error toast
            // is shown.
            if(obj == null) {
                onCancel(handler);

                VToast.makeLong(R.string.play_live_crop_down_video_error);
            } else {
                if(!SystemUtils.isInMainThread()) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            onSaveResult(handler,obj);
                        }
                    });

                    return ;
                }
                // The normal controls are restored 500 ms later, and only if the activity is not
                // finishing, while the saved clip opens in the local player.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!activity.isFinishing()) {
                            onCancel(handler);
                        }
                    }
                },500);
                Intent intent = new Intent(getContext(), LocalPlayerActivity.class);
                // The local player receives a one-element path array, starts at index 0, and gets
                // the device's bssid and uuid.
                intent.putExtra("extra", new String[] { obj.localUrl });
                intent.putExtra("position", 0);
                intent.putExtra("extra_bssid", device.bssid);
                intent.putExtra("extra_uuid", device.devUuid);
                startActivity(intent);
            }
        }
    };

    /**
     * Runs 2000 ms after the last scrub, or directly from a date seek or the crop button. If the
     * thumbnail is still showing, it starts playback at the time tagged on the thumbnail; while
     * cropping it hides the thumbnail first, so nothing plays.
     */
    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
             if(mediaCtrl.isCroping()) {
                 // 在裁剪状态中不显示
                 playbackThumbLayout.setVisibility(View.GONE);
             }

            if (playbackThumbLayout.getVisibility() == View.VISIBLE) {
                onActionPlaybackStart();
            }
        }
    };

    /**
     * Loads the playback thumbnail for a ruler position in the background and shows it on the UI.
     * lastInfo and lastTimeStr carry the request from doInBackground to onPostExecute. The
     * argument 1 passed to VOmitTask is kept as it stands.
     */
    private VOmitTask<SeekInfo, Bitmap> playbackThumbOmitTask = new VOmitTask<SeekInfo, Bitmap>(1) {
        private SeekInfo lastInfo;
        private String lastTimeStr = "";

        @Override
        protected Bitmap doInBackground(SeekInfo arg) {
            Bitmap bitmap = null;
            try {
                lastInfo = arg;
                // Each new scrub cancels the pending playTask and schedules it again, so playback
                // only starts once the user has stopped scrubbing for two seconds.
                uiHandler.removeCallbacks(playTask);
                uiHandler.postDelayed(playTask, 2000);
                long time = arg.timeMs;
                // A time of -1 means the ruler points at no recording. The tag and label are
                // cleared, no image is loaded, and onPostExecute hides the image.
                if (time == -1) {
                    lastTimeStr = "";
                    playbackThumbImage.setTag(playbackThumbImage.getId(), null);
                    return null;
                }
                lastTimeStr = TimeUtils.formatFull(time,false);
                // The time is stored as a tag keyed by the view's id; onActionPlaybackStart reads
                // it back as a Long in milliseconds.
                playbackThumbImage.setTag(playbackThumbImage.getId(), arg.timeMs);
                String fullPath = AppLib.getInstance().liveMgr.getDevPlaybackMgr(device.getCurOprDev())
                        .getThumbImgByTime(arg.timeMs);
                // The thumbnail path comes from the playback manager of the camera currently being
                // operated. When it returns null, the bitmap stays null and the previous image is
                // kept.
                VLog.v(logTag, "playbackImage fullPath:" + fullPath + " lastTimeStr = " + lastTimeStr);
                if (fullPath != null) {
                    bitmap = BitmapFactory.decodeFile(fullPath);
                }
            } catch (Exception e) {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap arg) {
            // After destruction the decoded bitmap is recycled instead of being shown.
            if (destroyed) {
                if(arg != null) {
                    arg.recycle();
                }
                return;
            }

            // The thumbnail size is taken from orientation-specific dimension resources each time,
            // because the orientation may have changed since the last request.
            LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) playbackThumbImage.getLayoutParams();
            layoutparams.width = (int) (isPortrait() ? getRes().getDimension(R.dimen.player_timeseek_thumb_portrait_new_width) : getRes().getDimension(
                    R.dimen.player_timeseek_thumb_landscape_new_width));
            layoutparams.height = (int) (isPortrait() ? getRes().getDimension(R.dimen.player_timeseek_thumb_portrait_new_height) : getRes().getDimension(
                    R.dimen.player_timeseek_thumb_landscape_new_height));
            playbackThumbImage.setLayoutParams(layoutparams);
            // Emergency recordings take precedence over parking recordings; each gets its own
            // title colour and frame, and other recordings hide the title.
            if(lastInfo.isGevent) {
                playbackThumbTitle.setVisibility(View.VISIBLE);
                playbackThumbTitle.setText(R.string.attention_urgent);
                playbackThumbTitle.setBackgroundColor(getResources().getColor(R.color.color_red_ff0000));
                playbackThumbImage.setBackgroundResource(R.drawable.player_capture_img_round_event_bg);
            } else if(lastInfo.isTlms) {
                playbackThumbTitle.setVisibility(View.VISIBLE);
                playbackThumbTitle.setText(R.string.attention_parking);
                playbackThumbTitle.setBackgroundColor(getResources().getColor(R.color.color_f5c83d));
                playbackThumbImage.setBackgroundResource(R.drawable.player_capture_img_round_rlms_bg);
            }else {
                playbackThumbTitle.setVisibility(View.INVISIBLE);
                playbackThumbImage.setBackgroundResource(R.drawable.player_capture_img_round_bg);
            }

            playbackThumbTime.setText(lastTimeStr);
            // When the time is -1 the image is hidden. With a valid time and a null bitmap, the
            // image view keeps whatever it showed before.
            if(lastInfo.timeMs == -1) {
                playbackThumbImage.setVisibility(View.INVISIBLE);
            } else {
                if (arg != null) {
                    playbackThumbImage.setVisibility(View.VISIBLE);
                    playbackThumbImage.setImageBitmap(arg);
                }
            }
        }
    };
    /**
     * Connects PlaybackTrackHandler to the map, the data panel and the sport view. isPreview
     * treats a missing mediaCtrl as preview.
     */
    private PlaybackTrackHandler.TrackCallback trackCallback = new PlaybackTrackHandler.TrackCallback() {
        @Override
        public boolean isPreview() {
            return mediaCtrl == null || mediaCtrl.isPreview();
        }

        @Override
        public void onUpdateTrack(GpsTrack track) {
            ddSportView.updateGpsTrack(track);
            VLog.v(logTag, "track:" + track);
            panelView.refreshGpsTrack(track);
        }
        
        @Override
        public void onCurrGprmcinfo(GpsRmcInfo rmcInfo) {
            // Live location fixes are applied only in preview; in playback, updatePlaytime
            // supplies the position instead.
            if (isPreview() && rmcInfo != null) {
                mapviewHandler.updateLocation(rmcInfo.getLatLng(), 0);
                panelView.refreshGpsRmcInfo(rmcInfo);
                if (ddSportView != null) {
                    ddSportView.updateRmc(rmcInfo);
                }
            }
        }

        @Override
        public void updatePlaytime(GpsTrack track, GpsRmcInfo rmc, boolean isPreview, long time) {
            // In preview the panel shows wall-clock time; in playback it shows the time passed in.
            panelView.updateTime(isPreview ? System.currentTimeMillis() : time);
            // The second argument is true when no location fix accompanies the track.
            panelView.setGpsTrack(track, rmc == null ? true : false);
            if (rmc != null) {
                mapviewHandler.updateLocation(rmc.getLatLng(), 0);
                panelView.refreshGpsRmcInfo(rmc);
            }

            ddSportView.updateGpsTrack(track);
            ddSportView.updateRmc(rmc);
        }

        @Override
        public void onReinitPreviewTrack(GpsTrack track) {
            // The current last known location is applied first, so the map is refreshed even when
            // there is no track to draw.
            onCurrGprmcinfo(trackMgr.getCurrLastLocation());
            if (track == null) {
                return;
            }
            OptionLine option = OverlayFactory.getOptionLine(track);
            List<TrackPointData> events = track.getEventDatas(device);
            VLog.v(logTag, "track:" + track);
            panelView.refreshGpsTrack(track);
            mapviewHandler.setTrackByFile(option, events,track.isLive());
            if (ddSportView != null) {
                ddSportView.updateGpsTrack(track);
            }

            // When a line can be built from the track, the map is centred on the first point of
            // that line.
            if(option != null) {
                mapviewHandler.updateLocation((VLatLng) option.getPoints().get(0), 0);
            }
        }
    };

    /**
     * Guide callback: its isPreview always reports false, and hiding a guide lets checkHint move
     * on to the next pending prompt.
     */
    private PlaybackGuideHandler.GuideCallback guideCallback = new PlaybackGuideHandler.GuideCallback() {
        @Override
        public boolean isPreview() {
            return false;
        }

        @Override
        public void onGuideShow(ViewGroup view) {
        }

        @Override
        public void onGuideHide(ViewGroup view) {
            checkHint();
        }
    };

    /**
     * Supplies the URL of the current playback segment to the H.265 handler; it returns null in
     * preview, before mediaCtrl exists, or when there is no segment.
     */
    private PlaybackH265Handler.H265Callback h265Callback = new PlaybackH265Handler.H265Callback() {
        @Override
        public boolean isPreview() {
            return mediaCtrl == null || mediaCtrl.isPreview();
        }

        @Override
        public String getPlaybackUrl() {
            if(mediaCtrl != null) {
                LightLivePlayerController.PlaybackInfo info = mediaCtrl.getPlaybackInfo();
                if(info != null) {
                    return info.url;
                }
            }
            return null;
        }

        @Override
        public void onCancel() {
            checkHint();
        }
    };

    /**
     * Password prompts also report preview state from mediaCtrl, and cancelling one re-runs
     * checkHint.
     */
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

    /**
     * Used by FormatStorageHandler's dialog to open the storage settings screen.
     */
    private VCallBack formatStorageCallback = new VCallBack() {
        @Override
        public Object callBack(Object result) {
            onActionGotoFormatSdcard();
            return null;
        }
    };

    /**
     * Setup order matters here: the views and handlers are built before the device is resolved
     * from the uuid and bssid arguments. The method falls back to the currently connected device.
     * If no device is found it calls finish() and skips initData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = this.activity;
        // Keeps the screen on for as long as this live screen is up.
        DisplayUtils.keepScreenOn(activity, true);
        rootView = inflater.inflate(R.layout.layout_fragment_live_new, container, false);
        initView(rootView);
        initListener();
        uuid = getArguments().getString("extra_uuid");
        bssid = getArguments().getString("extra_bssid");
        device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        if (device == null) {
            device = AppLib.getInstance().devMgr.getCurConnectDev();
        }
        deviceConfig = DeviceConfigFactory.getConfig(device);
        // The observer is bound to the view lifecycle, so switch-icon updates stop when the view
        // is destroyed. Null selects the normal switch icon and any Boolean selects the disabled
        // one.
        ldIsFrontOffline.observe(getViewLifecycleOwner(), it -> {
            if (it == null) {
                fillSwitchBtn(R.drawable.player_icon_light_media_switch);
            } else {
                fillSwitchBtn(R.drawable.ic_cannot_switch_camera_normal);
            }
        });
        // Runs before initData so that the camera chosen for preview is already settled when the
        // views are filled.
        handleCamEnableSwitch();
        isFromeDeviceSearch = getArguments().getBoolean(IS_FROM_DEVICE_SEARCH, false);
        VLog.v(logTag, "uuid: " + uuid + "  ,bssid: " + bssid + " ,device isNull:" + (device == null));
        if (device == null) {
            finish();
        }
        onInit();
        if (device != null) {
            initData();
        }
        // Reports the starting orientation to the host activity, which implements the listener.
        if (onOrientationChangedListener != null) {
            onOrientationChangedListener.onOrientationChanged(getResources().getConfiguration().orientation);
        }
        // The observer is only created here; it starts listening in onResume or when the fragment
        // is shown again.
        rotationObserver = new RotationObserver(new Handler());
        return rootView;
    }

    /**
     * When hidden, this stops the popups, auto-rotation, rotation watching and preview reporting,
     * and resets the play mode to 0. When shown, it restarts live view if playback was active or
     * the player is idle, and moves the ruler to the live end.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        if (hidden) {
            dismissLiveTipsPopWindow();
            enableGravity(false, false);
            rotationObserver.stopObsever();
            AppLib.getInstance().devMgr.sendPreViewStatus(device, 0);
            AppLib.getInstance().liveMgr.setPlayMode(0);
            VLog.v(logTag, "CameraLiveNewFragment is hidden");
        } else {
            enableGravity(true, false);
            rotationObserver.startObserver();
            if (mediaCtrl != null) {
                if (mediaCtrl.isPlayback() || playerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE) {
                    if (playerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE) {
                        AppLib.getInstance().liveMgr.setPlayMode(0);
                    }
                    onActionPreviewStart();
                }
            }
            AppLib.getInstance().devMgr.sendPreViewStatus(device, 1);
            VLog.v(logTag, "CameraLiveNewFragment is show");
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if(rulerSeekbar != null && isSupportConcurrent()) {
                        rulerSeekbar.seekTo(-1, false);
                    }

                }
            });
        }
    }

    @Override
    public void updateRemindVisibility(int isPost) {
    }

    /**
     * Messages can arrive on any thread. They are re-posted to uiHandler and dropped if the
     * fragment has been destroyed by the time they run. The method always returns false.
     */
    @Override
    public boolean msgArrival(final int msgtype, final Object object) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(destroyed) {
                    return ;
                }
                onMsgChange(msgtype, object);
            }
        });

        return false;
    }

    /**
     * Requests full screen on the activity window; showStatusBar reverses this.
     */
    private void hideStatusBar() {
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showStatusBar() {
        // Clears the full-screen bit through the window attributes and then also clears
        // FLAG_LAYOUT_NO_LIMITS.
        WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attr);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * The first flag shows or hides the normal control bar and GPS menu together, using INVISIBLE
     * so the layout keeps its space. The second flag independently shows the offline-map view.
     */
    private void setCtrlViewVisible(boolean show, boolean offlineShow) {
        if (show) {
            rootView.findViewById(R.id.rl_ctrl_normal).setVisibility(View.VISIBLE);
            gpsMenuRlayout.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rl_ctrl_normal).setVisibility(View.INVISIBLE);
            gpsMenuRlayout.setVisibility(View.INVISIBLE);
        }
        if(offlineShow) {
            offlineView.setVisibility(View.VISIBLE);
        } else {
            offlineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the playback file list for this device. It preselects the file of the last seeked
     * segment, or else the newest entry in the device's video list, or null when that list is
     * empty or missing.
     */
    private void gotoPlaybackListPager() {
        Intent intent = new Intent(activity, PlaybackVideoListActivity.class);
        int key = VAlbum.getIdByDevice(device);
        intent.putExtra("extra_uuid", device.devUuid);
        intent.putExtra("extra_bssid", device.bssid);
        intent.putExtra("play_back_list", true);
        intent.putExtra("file_list_key", key);
        intent.putExtra("is_special_config_cam", true);
        List<DevFileInfo> currList = AppLib.getInstance().liveMgr.getDevVideoFiles(device.getCurOprDev());
        // Example: with no seek and a list of three files, the name of the file at index 2 is
        // passed.
        String lastFileName = seekPlayinfo != null ? seekPlayinfo.fileInfo.name :
                currList != null && currList.size() > 0 ? currList.get(currList.size() - 1).name : null;
        intent.putExtra("play_back_select_file_name", lastFileName);
        activity.startActivity(intent);
    }

    /**
     * Recomputes the layout before changing the activity's rotation settings, so the sizes are
     * current when the rotation takes effect.
     */
    @Override
    public void enableGravity(boolean canRotateEnable, boolean alwaysRotateEnable) {
        updateLayoutByOrientation();
        ((CameraLiveActivity) activity).enableAutoGrivate(canRotateEnable, alwaysRotateEnable);
    }

    /**
     * Called with the name of the file that ended. It plays the following segment if the
     * controller finds one and otherwise returns to live. It does nothing while the fragment is
     * not visible.
     */
    @Override
    protected void playNextFile(String fullName) {
        if (!isVisibleed()) return;

        LightLivePlayerController.PlaybackInfo nextInfo = mediaCtrl.getNextPlaybackInfo(fullName);
        if (nextInfo == null) onActionPreviewStart();
        else {
            mediaCtrl.toPlayback2(nextInfo);
        }
    }

    /**
     * The ruler seekbar is bound to the same controller here, and again in initData once the
     * device's capabilities are known.
     */
    @Override
    protected AbsLightPlayerController createMediaController() {
        mediaCtrl = new LightLivePlayerController((CameraLiveActivity) activity, playerLib, device);
        mediaCtrl.setSmallPlayerLib(smallPlayerLib);
        rulerSeekbar.setPlayerCtrl(mediaCtrl);
        return mediaCtrl;
    }

    /**
     * Builds the main player with type 18 for devices that support live RTSP and type 17
     * otherwise, then builds a small type-3 player with software decoding for picture-in-picture.
     * onHardDecodeFailed repeats the main-player setup, so changes here should be mirrored there.
     */
    @Override
    protected AbsMediaPlayerLib createPlayerLib() {
        if (VerConstant.supportLiveRtsp(device)) {
            VLog.v(logTag, "MediaPlayerFactory.MP_TYPE_RTSPDECOD_AND_EXO:18");
            playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, activity, 18, isTryHardDecode);
            playerLib.setCachaBtimapFrame(3, PLAYBACK_CACHE_DURATION);
        } else {
            playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, activity, 17, isTryHardDecode);
            playerLib.setStreamEncType(device.params.previewEncType);
        }
        playerLib.init();
        playerLib.setShowSurfaceViewBottom(true);
        playerLib.setHwDecodeMode(isTryHardDecode);
        playerLib.setPlayBack(true);
        playerLib.setPercent2Start(2);
        adapterPreviewFrameRate(device);
        // 小窗口播放器，用于画中画
        smallPlayerLib = (TcpDirectMediaPlayer) MediaPlayerFactory.getMediaPlayerLib(surfaceViewSmall, activity, 3, false);
        smallPlayerLib.setShowSurfaceViewBottom(true);
        smallPlayerLib.setHwDecodeMode(false);
        smallPlayerLib.init(surfaceViewSmall);
        smallPlayerLib.setCurAspectRatio(2);
        // The small surface is put on top and given a transparent format so that it draws over the
        // main surface.
        surfaceViewSmall.setZOrderOnTop(true);
        surfaceViewSmall.getHolder().setFormat(PixelFormat.TRANSPARENT);
        return playerLib;
    }

    /**
     * Retries live RTSP up to twice, but only while previewing and before a frame-out event. For
     * example, the third error after two retries falls through to the toast. In preview that ends
     * the screen; in playback only the toast is shown.
     */
    @Override
    protected void onMediaError3() {
        if (mediaCtrl != null) {
            VLog.e(logTag, "onMediaError(): isPreview: " + mediaCtrl.isPreview());
        }
        if ((playerLib instanceof RtspDecodAndIjkPlayerLib || playerLib instanceof RtspDecodAndExoPlayerLib)
                && mediaCtrl != null && mediaCtrl.isPreview() && !isPlayerFrameOut
                && rtspErrorRetryCount < 2) {
            rtspErrorRetryCount++;
            mediaCtrl.toPlaylive();
            return;
        }
        VToast.makeShort(R.string.player_playing_err);
        if (mediaCtrl != null) {
            if (mediaCtrl.isPreview()) {
                finish();
            }
        }
    }

    /**
     * Marks buffering as over, re-enables camera switching and the handshake service, and in
     * preview saves one decoded frame as the device cover image in the background.
     */
    @Override
    protected void onMediaPlay() {
        VLog.v(logTag, "onMediaPlay");
        isBuffering = false;
        bufferText.setVisibility(View.GONE);
        mediaSwitchLandscapBtn.setEnabled(true);
        mediaSwitchBtn.setEnabled(true);
        ShakeHandsService.setEnable(true);//重新打开心跳service
        if (isNeedSnapshotUserDeviceCover && mediaCtrl != null && mediaCtrl.isPreview()) {
            isNeedSnapshotUserDeviceCover = false;
            new VRunnable("snapshot_to_device_cover") {
                boolean saved = false;
                @Override
                public void vrun() {
                    if (!mediaCtrl.isPreview()) {
                        return;
                    }
                    TcpDirectMediaPlayer player = null;
                    IDecoder decoder = null;
                    // The decoder is found according to the player type. The system MediaPlayer
                    // wrapper returns early because it gives no frame access, and any player type
                    // not listed leaves the decoder null, so no cover is saved.
                    if (playerLib instanceof TcpAndIjkPlayerLib) {
                        player = ((TcpAndIjkPlayerLib) playerLib).getLivePlayer();
                    } else if (playerLib instanceof TcpAndMediaPlayerLib) {
                        //系统解码不支持截图
                        return;
                    } else if (playerLib instanceof TcpDirectMediaPlayer) {
                        player = (TcpDirectMediaPlayer) playerLib;
                    } else if (playerLib instanceof TcpAndExoPlayerLib) {
                        player = ((TcpAndExoPlayerLib) playerLib).getLivePlayer();
                    }
                    if (player != null) {
                        decoder = player.decoder;
                    } else if (playerLib instanceof RtspDecodAndIjkPlayerLib) {
                        decoder = ((RtspDecodAndIjkPlayerLib) playerLib).getLivePlayer().decoder;
                    }
                    if (decoder == null) {
                        return;
                    }
                    CacheBitmap bmp = decoder.getShowCacheBitmap();
                    // Only a cached bitmap that is not marked free is written, as a PNG, to the
                    // device cover path; the parent directory is created first.
                    if (bmp != null && !bmp.isFree) {
                        String imageFile = AppLib.getInstance().phoneMgr.storeMgr.getDeviceCoverSaveUrl(device);
                        File f = new File(imageFile);
                        FileUtils.createIfNoExists(f.getParent());
                        saved = ImgUtils.saveBitmapToFilePng(bmp.bitmap, imageFile);
                    }
                }
                @Override
                protected void afterRun() {
                    // A failed or skipped save leaves the flag set, so the next onMediaPlay in
                    // preview tries again.
                    isNeedSnapshotUserDeviceCover = !saved;
                }
            }.start();
        }
        // One specific model string also forces the aspect ratio and surface layout to be applied
        // again.
        if(VerConstant.isModelMatch("9Eagles_tianyu100Pro",device)) {
            updateSurfaceView();
        }
    }

    /**
     * Applies aspect ratio mode 2 and bottom alignment to both players and refreshes the zoom
     * mode. It does nothing until both players and mediaCtrl exist.
     */
    public void updateSurfaceView() {
        if(playerLib != null && smallPlayerLib != null && mediaCtrl != null) {
            playerLib.setCurAspectRatio(2);
            smallPlayerLib.setCurAspectRatio(2);
            playerLib.setShowSurfaceViewBottom(true);
            smallPlayerLib.setShowSurfaceViewBottom(true);
            updatePlayerZoomMode();
        }
    }

    @Override
    protected void onPlayerEvent(int event, Object ex) {
        super.onPlayerEvent(event, ex);
        // 收到这两个事件后，预览出错不再重试
        if (event == 0 || event == 274) {
            isPlayerFrameOut = true;
        }
    }

    /**
     * Only acts while the fragment is resumed. The first hardware-decode failure rebuilds the
     * player for software decoding and restarts live; a failure with software decoding already on
     * finishes the screen. The extra toast is shown only in developer mode.
     */
    @Override
    protected void onHardDecodeFailed() {
        if (!isResumed()) return;
        VLog.v(logTag, "native is not support , switch to custom play.");
        if (GlobalConfig.IS_DEV_MODE) {
            VToast.makeLong("\u6b64\u673a\u5668\u4e0d\u652f\u6301\u56de\u653e\u786c\u89e3\uff08\u9700\u5b9a\u4f4d\uff09\u81ea\u52a8\u5207\u8f6f\u89e3\u9884\u89c8");
        }
        VToast.makeShort(R.string.player_playing_err);
        if (!isTryHardDecode) {
            finish();//软解也失败时直接退出
        } else {
            isTryHardDecode = false;
            // The failed player is destroyed before the replacement is built on the same
            // surfaceView.
            playerLib.destory();
            if (VerConstant.supportLiveRtsp(device)) {
                playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, activity,
                        18, isTryHardDecode);
                playerLib.setCachaBtimapFrame(3, PLAYBACK_CACHE_DURATION);
            } else {
                playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, activity,
                        17, isTryHardDecode);
                playerLib.setStreamEncType(device.params.previewEncType);
            }
            playerLib.init();
            playerLib.setShowSurfaceViewBottom(true);
            playerLib.setHwDecodeMode(isTryHardDecode);
            playerLib.setPlayBack(true);
            playerLib.setPercent2Start(2);
            adapterPreviewFrameRate(device);
            onActionPreviewStart();
        }
    }

    /**
     * Camera switching is disabled while buffering, and onMediaPlay re-enables it.
     */
    @Override
    public void onMediaBuffering(int percent) {
        isBuffering = true;
        bufferText.setVisibility(View.VISIBLE);
        mediaSwitchLandscapBtn.setEnabled(false);
        mediaSwitchBtn.setEnabled(false);
    }

    /**
     * A null object means live has resumed: guide lines are allowed, the ruler moves to the live
     * end, the cover snapshot is re-armed, and Integer.MAX_VALUE is passed as the track time. A
     * PlaybackInfo moves the ruler and track to the playback time. The small-stream toggle appears
     * only in playback on cameras that support it.
     */
    @Override
    public void onPlayFile(Object obj) {
        if (obj == null) {
            isGuidelineShow = true;
            if (isSupportConcurrent()) {
                rulerSeekbar.seekTo(-1, false);
            }
            isNeedSnapshotUserDeviceCover = true;
            trackHandler.updatePlaytime(Integer.MAX_VALUE);
            if (isLandscape()) {
                ddSportView.setVisibility(View.VISIBLE);
            }
        } else if (obj instanceof LightLivePlayerController.PlaybackInfo) {
            isGuidelineShow = false;
            long playbackTimeMs = mediaCtrl.getPlaybackTimeMs();
            if (isSupportConcurrent()) {
                rulerSeekbar.seekTo(playbackTimeMs, false);
            }
            trackHandler.updatePlaytime(playbackTimeMs);
        }
        if (device.getCurOprDev().supportSmallStream == 1 && mediaCtrl.isPlayback()) {
            tvSmallStreamSetText();
            tvSmallStream.setVisibility(View.VISIBLE);
            tvSmallStreamLandScape.setVisibility(View.VISIBLE);
        } else {
            tvSmallStream.setVisibility(View.GONE);
            tvSmallStreamLandScape.setVisibility(View.INVISIBLE);
        }
        updateRecordStatusView();
        updateMediaSwitchView();
        setGuideLineVisible();
    }

    /**
     * Ignored in preview. In playback the current time is read on the UI thread, and only positive
     * times are forwarded to the track handler.
     */
    @Override
    public void onPlayProgress(long position, long duration) {
        if (mediaCtrl == null) {
            return;
        }
        if (mediaCtrl.isPreview()) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (!mediaCtrl.isPreview()) {
                    long playbackTimeMs = mediaCtrl.getPlaybackTimeMs();
                    if (playbackTimeMs > 0) {
                        trackHandler.updatePlaytime(playbackTimeMs);
                    }
                }
            }
        });
    }

    /**
     * Subscribes to the manager messages handled in onMsgChange. onDestroy removes this observer
     * from every one of these managers.
     */
    private void onInit() {
        AppLib.getInstance().devMgr.register(262145, this);
        AppLib.getInstance().devMgr.register(262148, this);
        AppLib.getInstance().devMgr.register(264449, this);
        AppLib.getInstance().devMgr.register(264452, this);
        AppLib.getInstance().devMgr.register(265221, this);
        AppLib.getInstance().devMgr.register(1114114, this);
        AppLib.getInstance().devMgr.register(1114115, this);
        AppLib.getInstance().devMgr.register(262152, this);
        AppLib.getInstance().devMgr.register(265480, this);
        AppLib.getInstance().devMgr.register(589827, this);
        AppLib.getInstance().vodService.register(1114118, this);
        AppLib.getInstance().vodService.register(1114117, this);
        AppLib.getInstance().localResMgr.register(198145, this);
        AppLib.getInstance().alarmMgr.register(327936, this);
        AppLib.getInstance().liveMgr.register(851970, this);
        AppLib.getInstance().liveMgr.register(851971, this);
        AppLib.getInstance().liveMgr.register(53252, this);
        AppLib.getInstance().liveMgr.register(53255, this);
        trackMgr.register(720897, this);
    }

    /**
     * Fills in the views and handlers once the device is known. It also decides whether the ruler
     * seekbar is used at all, and subscribes to further message types and to playback-list
     * updates.
     */
    private void initData() {
        trackHandler.setDevice(device);
        guideHandler.setDevice(device);
        h265Handler.setDevice(device);
        passwordHandler.setDevice(device);
        adasValidateHandler.setDevice(device);
        ((TextView) rootView.findViewById(R.id.tv_device_name)).setText(device.getName());
        // For one model name the record indicator is a static grey drawable; for all others the
        // background is expected to be an AnimationDrawable and is started. onDestroy mirrors this
        // check.
        if (VerConstant.modeMatchMethod(device.getCurConnectDev()).equals("DDPai X5Pro")) {
            statusRecord.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_player_gray_record));
        } else {
            ((AnimationDrawable) statusRecord.getBackground()).start();
        }
        isSupportConcurrent = VerConstant.isSupportConcurrentDevice(device);
        if (isSupportConcurrent()) {
            rulerSeekbar.updateScale(device.getCurOprDev());
            rulerSeekbar.setPlayerCtrl(mediaCtrl);
            rulerSeekbar.setRulerBarListener(new TrackRulerSeekbar.RulerBarListener() {
                @Override
                public void onSeek(TrackRulerSeekbar seekbar, SeekInfo info) {
                    // Seeks that the ruler makes on its own are ignored; only user drags show the
                    // thumbnail.
                    if (!info.isFromUser) {
                        return;
                    }
                    VLog.v(logTag, "info:startTime:" + info.timeMs + "info.isFromDate" + info.isFromeDate);
                    playbackThumbLayout.setVisibility(View.VISIBLE);
                    // Date-based seeks skip thumbnail loading and call playTask immediately. A -1
                    // time with no earlier tag simply hides the thumbnail; otherwise the tag is
                    // replaced (with null when the time is -1) and playTask runs at once.
                    if (info.isFromeDate) {
                        if (info.timeMs == -1 && playbackThumbImage.getTag(playbackThumbImage.getId()) == null) {
                            playbackThumbLayout.setVisibility(View.GONE);
                            return;
                        }
                        playbackThumbImage.setTag(playbackThumbImage.getId(),
                                info.timeMs == -1 ? null : Long.valueOf(info.timeMs));
                        playTask.run();
                        return;
                    }
                    // Drag seeks load the thumbnail in the background, which also reschedules
                    // playTask for two seconds later.
                    playbackThumbOmitTask.start(info);
                }

                @Override
                public void onActionDown() {
                }

                @Override
                public void onActionUp(long time) {
                }
            });
        } else {
            rulerSeekbar.setVisibility(View.GONE);
        }
        panelView.setDevice(device, new VTrackPanelView.PanelCallback() {
            @Override
            public boolean isPreview() {
                return mediaCtrl == null || mediaCtrl.isPreview();
            }
        }, false, false);
        ddSportView.setCallback(obj -> mediaCtrl == null || mediaCtrl.isPreview());
        AppLib.getInstance().devMgr.register(265220, this);
        AppLib.getInstance().devMgr.register(263426, this);
        AppLib.getInstance().devMgr.register(262145, this);
        AppLib.getInstance().devMgr.register(265221, this);
        AppLib.getInstance().alarmMgr.register(327936, this);
        AppLib.getInstance().alarmMgr.register(327937, this);
        // Playback-list events 0 and 1 rescale the ruler, on the UI thread, for the camera
        // currently being operated.
        AppLib.getInstance().liveMgr.registeLiveListener(0, new AbsLiveStateListerner() {
            @Override
            public void playbackListUpdate(int eventType, Object obj) {
                VLog.v(logTag, "eventType:" + eventType);
                if (isSupportConcurrent() && (eventType == 0 || eventType == 1)) {
                    CameraLiveNewFragment.this.post(() -> rulerSeekbar.updateScale(device.getCurOprDev()));
                }
            }
        });
        AppLib.getInstance().devMgr.register(143369, this);
        AppLib.getInstance().devMgr.register(143401, this);
        AppLib.getInstance().devMgr.register(143408, this);
        AppLib.getInstance().localResMgr.register(197892, this);
        trackMgr.register(720897, this);
    }

    /**
     * Runs on the UI thread through msgArrival. Each case updates only the views tied to that
     * message, and several cases refresh the ruler scale when it is in use.
     */
    private void onMsgChange(int msgtype, final Object object) {
        switch (msgtype) {
            case 143369:
                // Starts a new network connect task, whose connTask callback restarts the preview.
                if (device != null && !destroyed) {
                    AppLib.getInstance().phoneMgr.netMgr.startNetworkConnectTask(device, connTask);
                }
                break;
            case 143401:
                if (device == null || destroyed) {
                    return;
                }
                // The reversing overlay is shown only when the rear camera is being previewed and
                // the device reports reversing.
                boolean condition = !device.isFrontCamPreview() && device.isReversing();
                ViewUtils.fillVisibleOrGone(condition, clReversingContainer);
                break;
            case 143408:
                if (playerLib != null) {
                    playerLib.stop();
                }
                // The message object is expected to be an Integer failure code. It is stored
                // before the dialog that ends the screen is shown.
                connectFailCode = (Integer) object;
                showConnectFailDlg();
                break;
            case 197892:
                if (device.getCurOprDev().equals(object)  && isSupportConcurrent()) {
                    rulerSeekbar.updateScale(device.getCurOprDev());
                }
                break;
            case 262145:
                // If the message concerns this device, the screen closes. For any other object, a
                // visible fragment rebuilds the player and restarts live as a camera switch.
                if (device.equals(object)) {
                    finish();
                    return;
                }
                runOnUi(() -> {
                    VLog.v(logTag, "\u540e\u8def\u65ad\u5f003,\u6b63\u5728\u5207\u6362\u524d\u8def  isVisible = "
                            + isVisible() + device.getCurOprDev());
                    if (isVisible()) {
                        playerLib.setPreviewCodeStreamExToCallBack(true);
                        playerLib.destory();
                        onActionPreviewStart(true);
                    }
                });
                break;
            case 263426:
                if (device.equals(object)) {
                    finish();
                }
                break;
            case 264449:
                runOnUi(() -> updateRecordStatusView());
                break;
            case 265220:
                updateMediaSwitchView();
                setGuideLineVisible();
                break;
            case 265221:
                setGuideLineVisible();
                if (isSupportConcurrent()) {
                    rulerSeekbar.updateScale(device.getCurOprDev());
                }
                break;
            case 265480:
                // Clears this device's stored guide flags before closing the activity.
                String key = String.format("%s_tagboolean", PlaybackGuideHandler.guideFlag + device.devUuid);
                VParams.putParam(key, false);
                VParams.putParam(String.format("hicar_add_device_guide%s_tagboolean", device.devUuid), false);
                this.activity.finish();
                break;
            case 327936:
            case 327937:
                updateRecordStatusView();
                if (isSupportConcurrent()) {
                    rulerSeekbar.updateScale(device.getCurOprDev());
                }
                break;
            case 589827:
                formatStorageHandler.showFormatStorageDialog();
                break;
            case 720897:
                updateMapmodelView();
                break;
            default:
                break;
        }
    }

    /**
     * Sizes the main video, the picture-in-picture view, the ruler, the status bar and the guide
     * overlays for the current orientation. It needs playerLib and mediaCtrl, and returns early
     * without them.
     */
    private void updateLayoutByOrientation() {
        if (playerLib == null || mediaCtrl == null) {
            VLog.e(logTag, "playerLib " + playerLib + " mediaCtrl" + mediaCtrl);
            return;
        }
        DisplayMetrics metrics = DisplayUtils.getDisplaySize(activity);
        ImageView backBtn = rootView.findViewById(R.id.iv_backaction);
        View actionBar = rootView.findViewById(R.id.rl_actionbar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        RelativeLayout.LayoutParams smallParams = (RelativeLayout.LayoutParams) smallMediaLayout.getLayoutParams();
        RelativeLayout.LayoutParams rulerParams = (RelativeLayout.LayoutParams) rulerSeekbar.getLayoutParams();
        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusLayout.getLayoutParams();
        RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) ivSnapshotThumb.getLayoutParams();

        FrameLayout.LayoutParams rearGuideParams = (FrameLayout.LayoutParams) bgRearInstallGuide.getLayoutParams();
        FrameLayout.LayoutParams frontGuideParams = (FrameLayout.LayoutParams) bgFrontInstallGuide.getLayoutParams();

        FrameLayout.LayoutParams frontMiddleLineParam = (FrameLayout.LayoutParams) frontMiddleLine.getLayoutParams();
        FrameLayout.LayoutParams rearMiddleLineParam = (FrameLayout.LayoutParams) rearMiddleLine.getLayoutParams();

        FrameLayout.LayoutParams frontCloseBtnParams = (FrameLayout.LayoutParams) frontCloseIv.getLayoutParams();
        FrameLayout.LayoutParams rearCloseBtnParams = (FrameLayout.LayoutParams) rearCloseIv.getLayoutParams();

        if (isPortrait()) {
            VLog.v(logTag, "potrait;width:" + metrics.widthPixels + "height:" + metrics.heightPixels);
            // Passing null resets the overlay controls to their full set, not to a toggled state.
            onActionOsd(null);
            ((CameraLiveActivity) activity).setStatusBarVsibility(true);
            actionBar.setVisibility(View.GONE);
            backBtn.setVisibility(View.GONE);
            ddSportView.setVisibility(View.VISIBLE);
            ddSportView.setMaxWScale(0.5f);
            rootView.findViewById(R.id.media_bar_portrait).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.media_bar_landscape).setVisibility(View.GONE);
            // Portrait uses the short screen side at 16:9, with the small view at one third of
            // that height. For example, 1080 px gives 1080x607, and the small view is 202 px high
            // and 359 px wide.
            params.width = Math.min(metrics.widthPixels, metrics.heightPixels);
            params.height = params.width * 9 / 16;
            smallParams.height = params.height / 3;
            smallParams.width = smallParams.height * 16 / 9;
            smallParams.topMargin = 0;
            smallParams.rightMargin = 0;

            if(isSupportConcurrent()) {
                rulerParams.addRule(RelativeLayout.BELOW, mediaLayout.getId());
                // removeRule is only called here on API level 18 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    rulerParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                rulerSeekbar.setAlpha(1f);
            }
            thumbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            thumbParams.removeRule(RelativeLayout.BELOW);
            statusParams.leftMargin = 0;

            bgFrontInstallGuide.setBackgroundResource(R.drawable.ic_headline_guide);
            frontGuideParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frontGuideParams.height = DisplayUtils.dip2px(getActivity(), 150);
            bgFrontInstallGuide.setLayoutParams(frontGuideParams);
            frontMiddleLineParam.bottomMargin = DisplayUtils.dip2px(getActivity(), 40);
            frontMiddleLine.setLayoutParams(frontMiddleLineParam);
            frontCloseBtnParams.topMargin = DisplayUtils.dip2px(getActivity(), 30);
            frontCloseIv.setLayoutParams(frontCloseBtnParams);

            bgRearInstallGuide.setBackgroundResource(R.drawable.ic_headline_guide);
            rearGuideParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rearGuideParams.height = DisplayUtils.dip2px(getActivity(), 150);
            bgRearInstallGuide.setLayoutParams(rearGuideParams);
            rearMiddleLineParam.bottomMargin = DisplayUtils.dip2px(getActivity(), 40);
            rearMiddleLine.setLayoutParams(rearMiddleLineParam);
            rearCloseBtnParams.topMargin = DisplayUtils.dip2px(getActivity(), 30);
            rearCloseIv.setLayoutParams(rearCloseBtnParams);

            if (isTrackModehasHidden) {
                isTrackModehasHidden = false;
                rootView.findViewById(R.id.track_model_layout).setVisibility(View.VISIBLE);
            }

        } else {
            VLog.v(logTag, "landscap;width:" + metrics.widthPixels + "height:" + metrics.heightPixels);
            ((CameraLiveActivity) activity).setStatusBarVsibility(false);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setImageResource(R.drawable.player_icon_ligh_backaction_lan);
            actionBar.setVisibility(View.GONE);
            rootView.findViewById(R.id.media_bar_portrait).setVisibility(View.GONE);
            rootView.findViewById(R.id.media_bar_landscape).setVisibility(View.VISIBLE);
            ddSportView.setVisibility(View.VISIBLE);
            ddSportView.setMaxWScale(2.0f);
            // Landscape fills the screen. For a 1080 px short side, the small view is 360 px high
            // and 640 px wide.
            params.width = Math.max(metrics.widthPixels, metrics.heightPixels);
            params.height = Math.min(metrics.widthPixels, metrics.heightPixels);
            params.topMargin = 0;
            smallParams.height = Math.min(metrics.widthPixels, metrics.heightPixels) / 3;
            smallParams.width = smallParams.height * 16 / 9;
            smallParams.topMargin = DisplayUtils.dip2px(activity,13);

            if (isSupportConcurrent()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    rulerParams.removeRule(RelativeLayout.BELOW);
                }
                rulerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rulerSeekbar.setBackgroundColor(getResources().getColor(R.color.black_full));
                thumbParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                thumbParams.addRule(RelativeLayout.ABOVE, rulerSeekbar.getId());
            }
            statusParams.leftMargin = DisplayUtils.dip2px(activity, 20);
            // 4 is View.INVISIBLE; a control bar hidden that way is shown again in landscape.
            if (rootView.findViewById(R.id.rl_ctrl_normal).getVisibility() == 4) {
                rootView.findViewById(R.id.rl_ctrl_normal).setVisibility(View.VISIBLE);
            }
            // The map panel is hidden in landscape, and the flag lets portrait restore it.
            if (rootView.findViewById(R.id.track_model_layout).getVisibility() == View.VISIBLE) {
                rootView.findViewById(R.id.track_model_layout).setVisibility(View.GONE);
                isTrackModehasHidden = true;
            }

            bgFrontInstallGuide.setBackgroundResource(R.drawable.ic_land_install_guide);
            frontGuideParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The guide image covers half the video height plus 50 px; for example, 1080 gives 590
            // px.
            int mPicSH = params.height / 2 + 50;
            frontGuideParams.height = mPicSH;
            bgFrontInstallGuide.setLayoutParams(frontGuideParams);
            frontMiddleLineParam.bottomMargin = DisplayUtils.dip2px(getActivity(), 70);
            frontMiddleLine.setLayoutParams(frontMiddleLineParam);
            frontCloseBtnParams.topMargin = DisplayUtils.dip2px(getActivity(), 25);
            frontCloseIv.setLayoutParams(frontCloseBtnParams);

            bgRearInstallGuide.setBackgroundResource(R.drawable.ic_land_install_guide);
            rearGuideParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            int rearGuideHeight = params.height / 2 + 50;
            rearGuideParams.height = rearGuideHeight;
            bgRearInstallGuide.setLayoutParams(rearGuideParams);
            rearMiddleLineParam.bottomMargin = DisplayUtils.dip2px(getActivity(), 70);
            rearMiddleLine.setLayoutParams(rearMiddleLineParam);
            rearCloseBtnParams.topMargin = DisplayUtils.dip2px(getActivity(), 25);
            rearCloseIv.setLayoutParams(rearCloseBtnParams);
        }
        mediaLayout.setLayoutParams(params);
        // The players are told the parent size so that they can scale their surfaces to it.
        playerLib.setSurfaceParentWidth(params.width);
        playerLib.setSurfaceParentHeight(params.height);
        smallMediaLayout.setLayoutParams(smallParams);
        if(smallPlayerLib != null) {
            smallPlayerLib.setSurfaceParentWidth(smallParams.width);
            smallPlayerLib.setSurfaceParentHeight(smallParams.height);
        }
        if (isSupportConcurrent()) {
            rulerSeekbar.setLayoutParams(rulerParams);
        }
        ivSnapshotThumb.setLayoutParams(thumbParams);
        statusLayout.setLayoutParams(statusParams);
        // The settings icon stays hidden while a crop is running.
        rootView.findViewById(R.id.iv_setting_action).setVisibility(mediaCtrl.isCroping() ? View.GONE : View.VISIBLE);

        updateMediaSwitchView();
        updateRecordStatusView();
        updateMapmodelView();
        updateSurfaceView();
    }

    /**
     * Decides which snapshot, switch, picture-in-picture and no-camera views to show, and sets
     * ldIsFrontOffline. Playback always allows snapshots and hides the reversing overlay, and
     * devices without a rear camera hide the switch buttons.
     */
    private void updateMediaSwitchView() {
        if (mediaCtrl == null) {
            return;
        }
        if (mediaCtrl.isPlayback()) {
            ViewUtils.fillVisibleOrGone(true, llSnapshotLayout, snapShotLandIv);
            ViewUtils.fillVisibleOrGone(false, clReversingContainer);
            return;
        }
        if (!VerConstant.isSupportPostCam(device)) {
            ViewUtils.fillVisibleOrGone(false, mediaSwitchBtn, mediaSwitchLandscapBtn);
            return;
        }
        boolean isFrontEnable = device.isFrontCamEnable();
        // offLineSize counts the recordings of the front (parent) device, and onLineSize counts
        // those of the associated rear device.
        int offLineSize = AppLib.getInstance().liveMgr
                .getDevVideoFiles(device.isPostCamDev() ? device.getParentDev() : device).size();
        boolean isSupportSwitch = device.isSupportSwitch();
        int onLineSize = 0;
        if (!device.getAssociationDevList().isEmpty()) {
            onLineSize = AppLib.getInstance().liveMgr
                    .getDevVideoFiles(device.isPostCamDev() ? device : (Device) device.getAssociationDevList().get(0))
                    .size();
        }
        if (isSupportSwitch) {
            // With switching supported, live preview shows the picture-in-picture view when the
            // device allows it, and the switch buttons only when it does not.
            boolean showSmallSurface = mediaCtrl.isPreview() && !VerConstant.isNotSupportPictureInPicture(device);
            ViewUtils.fillVisibleOrGone(showSmallSurface, smallMediaLayout, surfaceViewSmall);
            ViewUtils.fillVisibleOrGone(!showSmallSurface, mediaSwitchBtn, mediaSwitchLandscapBtn);
            if (isFrontEnable) {
                // postValue delivers the value asynchronously, so the icon observer and getValue
                // readers see it only after the main thread handles it.
                ldIsFrontOffline.postValue(null);
            } else {
                ldIsFrontOffline.postValue(offLineSize <= 0 ? Boolean.TRUE : null);
            }
        } else {
            ViewUtils.fillVisibleOrGone(false, smallMediaLayout, surfaceViewSmall);
            // Without switching, an empty rear list gives FALSE (rear not connected), and a
            // disabled front with an empty front list gives TRUE. For example, a front that is
            // enabled while the rear has 0 files gives FALSE.
            if (isFrontEnable) {
                ldIsFrontOffline.postValue(onLineSize <= 0 ? Boolean.FALSE : null);
            } else if (offLineSize <= 0) {
                ldIsFrontOffline.postValue(Boolean.TRUE);
            } else {
                ldIsFrontOffline.postValue(onLineSize <= 0 ? Boolean.FALSE : null);
            }
        }
        boolean noCam = isNoCam();
        ViewUtils.fillVisibleOrGone(noCam, clNoCamContainer);
        ViewUtils.fillVisibleOrGone(!noCam, llSnapshotLayout);
        ViewUtils.fillVisibleOrInvisible(!noCam, snapShotLandIv);
        ViewUtils.fillVisibleOrGone(!device.isFrontCamPreview() && device.isReversing(), clReversingContainer);
    }

    /**
     * An SD card fault takes precedence: it shows the storage warning and hides the record
     * indicator, which otherwise appears only in preview.
     */
    private void updateRecordStatusView() {
        statusSdcard.setVisibility(View.GONE);
        statusRecord.setVisibility(View.GONE);
        if (!device.isSdcardStatsOK()) {
            statusSdcard.setVisibility(View.VISIBLE);
            statusSdcard.setText(device.getName() + getString(R.string.device_storage_exception));
        } else if (mediaCtrl != null && mediaCtrl.isPreview()) {
            statusRecord.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A running crop asks for confirmation before cancelling, without closing the screen. In
     * landscape it only disables auto-rotation; in portrait it does nothing.
     */
    public void onBackPressed() {
        if (mediaCtrl.isCroping()) {
            cancelCropAndExit(false);
        } else {
            if (isLandscape()) {
                ((CameraLiveActivity) activity).enableAutoGrivate(false, false);
            }
        }
    }

    public void onActionBackpressed(View v) {
        onBackPressed();
    }

    /**
     * A tap in landscape toggles the overlay, using the visibility of the landscape crop button as
     * the current state, while taps in portrait are ignored. A null view shows the full set of
     * controls.
     */
    public void onActionOsd(View v) {
        if (isPortrait() && v != null) {
            return;
        }
        ViewUtils.fillVisibleOrInvisible(true, backBtn);
        boolean cropHidden = cropLandIv.getVisibility() == View.INVISIBLE;
        if (v != null && !cropHidden) {
            statusSdcard.setVisibility(View.GONE);
            ViewUtils.fillVisibleOrInvisible(false, tvSmallStreamLandScape,ivLiveFragmentSRLandscapeToggle);
        } else {
            if (!device.isSdcardStatsOK()) {
                statusSdcard.setVisibility(View.VISIBLE);
            }
            // 回放中且设备支持小流时显示小流按钮
            if (device.getCurOprDev().supportSmallStream == 1 && mediaCtrl != null && mediaCtrl.isPlayback()) {
                tvSmallStreamLandScape.setVisibility(View.VISIBLE);
            }
            if (trackMgr.gpsStateInfo.state > 0) {
                ivLiveFragmentSRLandscapeToggle.setVisibility(View.VISIBLE);
            }
            if (v != null) {

                v.requestLayout();
            }
        }
        if(isSupportConcurrent()) {
            // After a tap, the ruler and crop button become visible if they were hidden and hidden
            // if they were visible.
            ViewUtils.fillVisibleOrInvisible(cropHidden || v == null, rulerSeekbar, cropLandIv);
        }
        ViewUtils.fillVisibleOrInvisible(!isNoCam() || mediaCtrl.isPlayback(), snapShotLandIv);
        if (mediaCtrl != null) {
            if (v != null) {
                ViewUtils.fillVisibleOrGone(cropHidden && !mediaCtrl.isPreview(), speedCtrlView);
            } else {
                ViewUtils.fillVisibleOrGone(!mediaCtrl.isPreview(), speedCtrlView);
            }
        }
    }

    private boolean isHeaderReferenceShouldShow() {
        return !isCancelHeaderReferenceShow && getReferenceLineGuideCount()<=REFERENCE_LINE_MAX_COUNT ;
    }

    private boolean isCalibrationReferenceShouldShow() {
        return !isCancelCalibrationReferenceShow && getReferenceLineGuideCount()<=REFERENCE_LINE_MAX_COUNT ;
    }

    private int getReferenceLineGuideCount() {
        return device != null ? (int) VParams.getParam(device.devUuid + "_tagint", 0)
                : REFERENCE_LINE_MAX_COUNT;
    }

    /**
     * Takes a snapshot unless one is already in progress or the stream is buffering, and refuses
     * while the phone is not on the camera's Wi-Fi. Preview shows a waiting dialog until the
     * capture callback arrives.
     */
    public void onActionSnapshot() {
        // 用户连按快照，造成多次onCapture()回调，造成截屏动画连续多次触发
        if (onActionSnapshotClick || isBuffering) {
            return;
        }

        // 当前wi-fi不是摄像头的wi-fi时，提示抓拍失败
        if (!AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(device)) {
            VLog.v("snapshot_failed", "isCameraWifiConnected is false");
            VToast.makeShort(R.string.snapshot_failed);
            return;
        }

        VLog.v(logTag, "onActionSnapshot");
        onActionSnapshotClick = true;
        if (!mediaCtrl.isPlayback()) {
            showConfirmDialog();
        }
        mediaCtrl.onCapture(new VCallBack() {
            @Override
            public Object callBack(Object obj) {
                dismissConfirmDialog();
                // The capture callback returns null on failure, a String with a message to show,
                // or a VImage that has been saved.
                if (obj == null) {
                    VLog.v("snapshot_failed", "mediaCtrl obj is null");
                    VToast.makeLong(R.string.snapshot_failed);
                    onActionSnapshotClick = false;
                } else if (obj instanceof java.lang.String) {
                    VToast.makeLong((String) obj);
                    onActionSnapshotClick = false;
                } else {
                    final VImage image = (VImage) obj;
                    uiHandler.removeCallbacks(snapshootTask);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(destroyed) {
                                return ;
                            }
                            AnimationSet animationSet = new AnimationSet(false);
                            View actionbar = rootView.findViewById(R.id.rl_actionbar);
                            View root = rootView.findViewById(R.id.root_view);
                            if (isPortrait()) {
                                // In portrait, the thumbnail starts displaced upward by the space
                                // below the video as a fraction of the video height, so it seems
                                // to fly out of the picture.
                                int marginHeight = root.getHeight() - surfaceView.getHeight() - actionbar.getHeight();
                                float expectUp = marginHeight * 1.0f / surfaceView.getHeight();
                                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -expectUp, Animation.RELATIVE_TO_SELF, 0.0f);
                                translateAnimation.setDuration(350);
                                animationSet.addAnimation(translateAnimation);
                            }
                            // The scale runs from the surface size down to the thumbnail size,
                            // anchored at the bottom-left. For example, a 1080x607 surface and a
                            // 216x121 thumbnail start the scale at 5.0 by about 5.02.
                            float scaleWidth = (float) surfaceView.getWidth()/ivSnapshotThumb.getWidth();
                            float scaleHeight = (float) surfaceView.getHeight()/ivSnapshotThumb.getHeight();
                            ScaleAnimation scaleAnimation = new ScaleAnimation(scaleWidth,1f,scaleHeight,1f,
                                    Animation.RELATIVE_TO_SELF ,0,Animation.RELATIVE_TO_SELF,1);
                            scaleAnimation.setDuration(isPortrait()?350:200);
                            animationSet.addAnimation(scaleAnimation);
                            animationSet.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    onActionSnapshotClick = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            ivSnapshotThumb.setAnimation(animationSet);
                            ivSnapshotThumb.setVisibility(View.INVISIBLE);
                            // The saved image is kept in the thumbnail's tag for
                            // onActionGotoImagePager.
                            ivSnapshotThumb.setTag(ivSnapshotThumb.getId(), image);
                            ivSnapshotThumb.setVisibility(View.VISIBLE);
                            ivSnapshotThumb.setImageDrawable(new BitmapDrawable(getResources(), image.localUrl));
                            uiHandler.postDelayed(snapshootTask, mediaCtrl.isCroping() ? 2000 : 5000);
                        }
                    });

                    // Tells the local resource manager about the new file, using the message type
                    // this fragment also registered for.
                    AppLib.getInstance().localResMgr.notifyMessage(198145, image.localUrl);
                }
                return obj;
            }
        });

    }

    public void onActionCropCancel(View v) {
        cropCallback.getHandler().completeByCancle();
    }

    /**
     * Opens the last snapshot in the image viewer. It does nothing while cropping or when no
     * snapshot has been tagged yet.
     */
    public void onActionGotoImagePager(View v) {
        if(mediaCtrl.isCroping()) {
            return ;
        }
        VImage image = (VImage) ivSnapshotThumb.getTag(ivSnapshotThumb.getId());
        if (image == null) {
            return;
        }
        ivSnapshotThumb.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(activity, ImageAndVideoActivity.class);
        intent.putExtra("key_download_images", new String[] { image.localUrl });
        intent.putExtra("key_download_image_position", 0);
        startActivity(intent);
    }

    /**
     * One device family opens its own settings activity; both settings activities open at the
     * storage section for this device.
     */
    public void onActionGotoFormatSdcard() {
        if (VerConstant.isMStarDevice(device)) {
            Intent intent = new Intent(activity, DeviceSettingUI6S3Activity.class);
            intent.putExtra("extra_uuid", device.devUuid);
            intent.putExtra("extra_bssid", device.bssid);
            intent.putExtra("key_device_storage", true);
            startActivity(intent);
        }  else {
            Intent intent = new Intent(getContext(), DeviceSettingNewActivity.class);
            intent.putExtra("extra_uuid", device.devUuid);
            intent.putExtra("extra_bssid", device.bssid);
            intent.putExtra("key_device_storage", true);
            startActivity(intent);
        }
    }

    /**
     * Ignored while cropping. It notifies the activity, adjusts the status bar, locks
     * auto-rotation, and after 3000 ms re-enables it with the second flag recomputed from the
     * orientation at that moment.
     */
    public void onActionSwitchScreenOrientation() {
        if(mediaCtrl.isCroping()) {
            return ;
        }
        if (isPortrait()) {
            showStatusBar();
            onOrientationChangedListener.onOrientationChanged(Configuration.ORIENTATION_PORTRAIT);
        } else {
            hideStatusBar();
            onOrientationChangedListener.onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE);
        }
        ((CameraLiveActivity) activity).enableAutoGrivate(false, isPortrait());
        VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((CameraLiveActivity) activity).enableAutoGrivate(true, !isPortrait());
            }
        }, 3000);
    }

    /**
     * Routes the crop or download button. Two device API and mode combinations open the playback
     * file list. A visible thumbnail from a click plays its time, and preview shows the download
     * guide or a no-data toast. A running crop finishes if it is at least 5000 ms long; otherwise
     * a crop screen opens for the current segment.
     */
    public void onActionCrop(View v) {
        VLog.v(logTag, "onActionCrop");
        if (device.devApiType == 0 && !GlobalConfig.isCarVersion() && device.params.video_download_mode == 1) {
            gotoPlaybackListPager();
        } else if (device.devApiType == 2) {
            gotoPlaybackListPager();
        } else {
            if (mediaCtrl.isPreview() || playbackThumbLayout.getVisibility() == View.VISIBLE) {
                if (playbackThumbLayout.getVisibility() == View.VISIBLE && rulerSeekbar.getLastSeekTime() != -1 && v != null) {
                    playbackThumbImage.setTag(playbackThumbImage.getId(), rulerSeekbar.getLastSeekTime());
                    playTask.run();
                    return;
                } else if (mediaCtrl.isPreview()) {
                    List<DevFileInfo> listTmp = AppLib.getInstance().liveMgr.getDevVideoFiles(device);
                    // The guide is shown only when the card is healthy and the device has
                    // recordings; otherwise a no-data toast appears.
                    if(!device.isSdcardStatsOK() || listTmp.size() == 0)
                    {
                        VToast.makeShort(R.string.title_no_more_data);
                    }else
                    {
                        checkDownloadGuide();
                    }
                    return;
                }
            }

            boolean isLand = isLandscape();
            if (isLand) {
                ((CameraLiveActivity) activity).enableAutoGrivate(false, false);
            }
            playbackThumbLayout.setVisibility(View.GONE);

            if(mediaCtrl.isCroping()) {
                if(cropCallback.getHandler().getDuration() < 5000) {
                    VToast.makeShort(R.string.share_video_crop_time_too_short);
                } else {
                    cropCallback.getHandler().completeByUser();
                }
            } else {
                // Starting a new crop requires free phone storage, and the dialog explains the
                // limit when there is none.
                if(!AppLib.getInstance().phoneMgr.storeMgr.isAllowDownload()) {
                    showNoMoreMemoryDlg();
                    return ;
                }

                LightLivePlayerController.PlaybackInfo curInfo = mediaCtrl.getPlaybackInfo();
                Intent intent = new Intent(getActivity(), VideoCropNewActivity.class);
                intent.putExtra("extra_bssid", bssid);
                intent.putExtra("extra_uuid", uuid);
                intent.putExtra("key_playback_url", curInfo.url);
                intent.putExtra("key_playback_cur_timestamp", curInfo.start);
                intent.putExtra("key_playback_cur_time", mediaCtrl.getPlaybackCurTime());
                startActivityForResult(intent, 0);

                VLog.v(logTag, "curTime:" + mediaCtrl.getPlaybackTimeMs()
                        + "curTimeStamp:" + curInfo.start);
            }

        }
    }

    /**
     * Asks before cancelling a running crop. Confirming cancels through the handler, and the
     * screen is closed only when isFinish is true.
     */
    private void cancelCropAndExit(final boolean isFinish) {
        final SimpleDialog dialog = new SimpleDialog(activity);
        dialog.setSimpleDes(getString(R.string.video_crop_quit_download_dialog_content));
        dialog.setSimpleConfirmTxt(getString(R.string.video_crop_quit));
        dialog.setSimpleCancelTxt(getString(R.string.video_crop_continue_download));
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                cropCallback.getHandler().completeByCancle();
                if (isFinish) {
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Clears every playback-only state first. It then asks for live only when switching cameras,
     * when in playback, or when the player is not playing, so a running preview is not restarted.
     */
    public void onActionPreviewStart(boolean isSwitch) {
        ViewUtils.fillVisibleOrGone(false, speedCtrlView);
        if(isSupportConcurrent()) {
            rulerSeekbar.fillGoBackVisible(false);
            rulerSeekbar.fillGoAheadVisible(false);
        }
        playerViewModel.getIsSlowPlaySpeed().postValue(null);
        isPlayerFrameOut = false;
        rtspErrorRetryCount = 0;
        seekPlayinfo = null;
        if (mediaCtrl != null && playerLib != null && (isSwitch || !mediaCtrl.isPreview() || !playerLib.isPlaying())) {
            mediaCtrl.toPlaylive();
            updateMediaSwitchView();
        }
    }

    public void onActionPreviewStart() {
        onActionPreviewStart(false);
    }

    /**
     * Starts playback at the time tagged on the thumbnail, converted to seconds for the lookup;
     * for example, 90500 ms becomes 90 s. With no tag or no matching segment it returns to live
     * and re-enables the reference overlays.
     */
    public void onActionPlaybackStart() {
        ViewUtils.fillVisibleOrGone(true, speedCtrlView);
        rulerSeekbar.fillGoBackVisible(true);
        rulerSeekbar.fillGoAheadVisible(true);
        dismissLiveTipsPopWindow();
        // On pluggable two-camera devices, playback shows the switch buttons whenever a rear
        // camera is supported.
        if (deviceConfig.isTwoWayPluggable()) {
            boolean check = VerConstant.isSupportPostCam(device);
            ViewUtils.fillVisibleOrGone(check, mediaSwitchBtn, mediaSwitchLandscapBtn);
        }
        ViewUtils.fillVisibleOrGone(false, clNoCamContainer);
        playbackThumbLayout.setVisibility(View.GONE);
        Object obj = playbackThumbImage.getTag(playbackThumbImage.getId());
        VLog.v(logTag, "onActionPlaybackStart;obj:" + obj);
        if (!(obj instanceof Long)) {
            onActionPreviewStart();
            statusRecord.setVisibility(View.VISIBLE);
            isCancelHeaderReferenceShow = false;
            isCancelCalibrationReferenceShow = false;

        } else {
            long tts = (Long) obj;
            long ts = tts/1000;
            seekPlayinfo = mediaCtrl.getPlaybackInfo(ts);
            VLog.v(logTag, "onActionPlaybackStart;seekPlayinfo:" + seekPlayinfo);

            if (seekPlayinfo != null) {
                mediaCtrl.toPlayback2(seekPlayinfo);
                isCancelHeaderReferenceShow = true;
                isCancelCalibrationReferenceShow = true;
            } else {
                onActionPreviewStart();
                statusRecord.setVisibility(View.VISIBLE);
                isCancelHeaderReferenceShow = false;
                isCancelCalibrationReferenceShow = false;
            }
        }
    }

    /**
     * Swaps between the map and the data panel, changing both toggle icons and the offline-map
     * view to match.
     */
    public void onActionSwitchTrackData() {
        ImageView trackSwitchIv = (ImageView) rootView.findViewById(R.id.track_data_switch);
        if (panelView.getVisibility() == View.VISIBLE) {
            mapSwitchDataIv.setImageResource(R.drawable.iv_track_data);
            trackSwitchIv.setImageResource(R.drawable.player_icon_mapmode_data_open);
            panelView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out));
            rootView.findViewById(R.id.track_data_mapview).setVisibility(View.VISIBLE);
            modeBtn.setVisibility(View.VISIBLE);
            panelView.setVisibility(View.GONE);
            offlineView.setVisibility(View.VISIBLE);
        } else {
            mapSwitchDataIv.setImageResource(R.drawable.iv_map_white);
            rootView.findViewById(R.id.track_model_layout).setVisibility(View.VISIBLE);
            trackSwitchIv.setImageResource(R.drawable.player_icon_mapmode_data_close);
            rootView.findViewById(R.id.track_data_mapview).setVisibility(View.GONE);
            modeBtn.setVisibility(View.GONE);
            panelView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in));
            panelView.setVisibility(View.VISIBLE);
            offlineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks run in this order: an unreachable camera shows a toast, then a running crop and taps
     * within 2000 ms are ignored. associatDevSwitchDev returns the camera switched to, or null on
     * failure.
     */
    public void onActionSwitchCamera() {
        Boolean isFrontOffline = ldIsFrontOffline.getValue();
        if (isFrontOffline != null) {
            final int stringResId = isFrontOffline ? R.string.title_front_device_not_connect : R.string.title_rear_device_not_connect;
            VToast.makeShort(getStrings(stringResId));
            return;
        }
        if (this.mediaCtrl.isCroping()) {
            return;
        }
        // 连续多次点击的防抖
        if (TouchUtils.debounce(2000)) {
            return;
        }
        VLog.v(logTag, "onActionSwitchCamera");
        LightLivePlayerController.PlaybackInfo oldPlayInfo = this.mediaCtrl.getPlaybackInfo();
        Device camDev = device.getCurOprDev().associatDevSwitchDev();
        if (camDev == null) {
            VLog.v(logTag, "associatDevSwitchDev fail");
            VToast.makeShort(getStrings(R.string.title_switch_device));
            return;
        }

        // In preview the player is rebuilt for the new camera. In playback the segment at the same
        // time is looked up for the new camera, and live is used when there is none.
        if (oldPlayInfo == null || this.mediaCtrl.isPreview()) {
            playerLib.setPreviewCodeStreamExToCallBack(true);
            playerLib.destory();
            onActionPreviewStart(true);
        } else {
            long cts = mediaCtrl.getPlaybackTimeMs();
            LightLivePlayerController.PlaybackInfo nextInfo = this.mediaCtrl.getPlaybackInfo(cts / 1000);
            if (nextInfo == null) {
                onActionPreviewStart(true);
            } else {
                this.mediaCtrl.toPlayback2(nextInfo);
            }
        }
    }

    /**
     * Every control is routed to onClick, which dispatches by view id.
     */
    private void initListener() {
        osdView.setOnClickListener(this);
        snapShotIv.setOnClickListener(this);
        cropIv.setOnClickListener(this);
        screenSwitchIv.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        bigMediaLayout.setOnClickListener(this);
        cropLandIv.setOnClickListener(this);
        snapShotLandIv.setOnClickListener(this);
        cropSnapIv.setOnClickListener(this);
        cropCancelTv.setOnClickListener(this);
        tvCropBtn.setOnClickListener(this);
        mapIv.setOnClickListener(this);
        trackIv.setOnClickListener(this);
        mapSwitchDataIv.setOnClickListener(this);
        mapExitIv.setOnClickListener(this);
        mapSnapShotIv.setOnClickListener(this);
        mapCropIv.setOnClickListener(this);
        playbackThumbLayout.setOnClickListener(this);
        ivSnapshotThumb.setOnClickListener(this);
        statusSdcard.setOnClickListener(this);
        playbackThumbImage.setOnClickListener(this);
        mediaSwitchBtn.setOnClickListener(this);
        mediaSwitchLandscapBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        smallMediaLayout.setOnClickListener(this);
    }

    /**
     * Finds the views and builds the helper handlers. This runs before onCreateView resolves the
     * device, so the handlers receive the device field while it is still unset, and initData sets
     * it later.
     */
    private void initView(View rootview) {
        mediaLayout = (RelativeLayout) rootview.findViewById(R.id.rl_media_layout);
        bigMediaLayout = (LinearLayout) rootview.findViewById(R.id.big_surface_layout);
        surfaceView = (SurfaceView) rootview.findViewById(R.id.surface_view);

        smallMediaLayout = (LinearLayout) rootview.findViewById(R.id.small_surface_layout);
        surfaceViewSmall = (SurfaceView) rootview.findViewById(R.id.media_switch_surface);

        bufferText = rootview.findViewById(R.id.playback_buffer_text);
        statusLayout = (RelativeLayout) rootview.findViewById(R.id.rl_status_layout);
        statusRecord = (ImageView) rootview.findViewById(R.id.iv_record_status);
        statusSdcard = (TextView) rootview.findViewById(R.id.iv_sdcard_status);
        playbackThumbLayout = (LinearLayout) rootview.findViewById(R.id.playback_thumb_layout);
        playbackThumbTitle = (TextView) rootview.findViewById(R.id.playback_thumb_title);
        playbackThumbImage = (ImageView) rootview.findViewById(R.id.playback_thumb_image);
        playbackThumbTime = (TextView) rootview.findViewById(R.id.playback_thumb_time);
        rulerSeekbar = (TrackRulerSeekbar) rootview.findViewById(R.id.rl_playback_ruler);
        tvCropDuration = (TextView) rootview.findViewById(R.id.tv_crop_duration);
        ivSnapshotThumb = (ImageView) rootview.findViewById(R.id.iv_snapshot_thumb);
        tvCropBtn = (TextView) rootview.findViewById(R.id.tv_crop_btn);
        screenSwitchIv = (ImageView) rootview.findViewById(R.id.iv_screen_switch);
        llCropVideoLayout = (LinearLayout) rootview.findViewById(R.id.ll_crop_video_layout);
        llSnapshotLayout = (LinearLayout) rootview.findViewById(R.id.ll_snapshot_layout);
        modeBtn = ((ImageView) rootview.findViewById(R.id.location_mode_btn));
        offlineView = rootview.findViewById(R.id.ll_offline);
        offlineView = rootview.findViewById(R.id.ll_offline);

        playerViewModel = ViewModelUtils.getViewModel(this, PlayerViewModel.class);
        speedCtrlView = rootview.findViewById(R.id.vpscv_live);
        // The three speed callbacks set 1x, 0.5x and 2x playback.
        speedCtrlView.initView(this, playerViewModel.getIsSlowPlaySpeed(), () -> {
            setSpeedinessPlay(1);
        }, () -> {
            setSpeedinessPlay(0.5f);
        }, () -> {
            setSpeedinessPlay(2f);
        });

        panelView = (VTrackPanelView) rootview.findViewById(R.id.track_data_layout);
        VMapView mapview = (VMapView) rootview.findViewById(R.id.track_data_mapview);
        mapAdapter = mapview.getAdapter();
        mapviewHandler = new PlaybackMapviewHandler(getActivity(), mapAdapter, modeBtn, offlineView, true);

        trackHandler = new PlaybackTrackHandler(device, mapviewHandler, trackCallback);
        guideHandler = new PlaybackGuideHandler(getActivity(), device, guideCallback);
        h265Handler = new PlaybackH265Handler(device, true, h265Callback);
        passwordHandler = new PlaybackPasswordHandler(getActivity(), device, passwordCallback);
        adasValidateHandler = new AdasValidateHandler(activity, device);
        formatStorageHandler = new FormatStorageHandler(activity, formatStorageCallback);

        osdView = rootview.findViewById(R.id.media_osd_layout);
        snapShotIv = (ImageView) rootview.findViewById(R.id.iv_snapshot_btn);
        cropIv = (ImageView) rootview.findViewById(R.id.iv_crop_btn);
        snapShotLandIv = (ImageView) rootview.findViewById(R.id.iv_snapshot_btn_land);
        cropLandIv = (ImageView) rootview.findViewById(R.id.iv_crop_btn_land);
        cropSnapIv = (ImageView) rootview.findViewById(R.id.iv_crop_snapshot);
        cropCancelTv = (TextView) rootview.findViewById(R.id.tv_crop_cancel);
        gpsMenuRlayout = (RelativeLayout) rootview.findViewById(R.id.rl_gps_menu);
        mapIv = (ImageView) rootview.findViewById(R.id.iv_mapmode_btn);
        trackIv = ((ImageView) rootview.findViewById(R.id.iv_track_data));
        ivLiveFragmentSRToggle = ((ImageView) rootview.findViewById(R.id.iv_live_fragment_sr));
        ivLiveFragmentSRLandscapeToggle = ((ImageView) rootview.findViewById(R.id.iv_live_fragment_landscape_sr));
        tvLiveFragmentSRTips = ((TextView) rootview.findViewById(R.id.tv_live_fragment_sr_tips));
        mapCropIv = (ImageView) rootview.findViewById(R.id.iv_crop_mapmode);
        mapSnapShotIv = (ImageView) rootview.findViewById(R.id.iv_map_snapshot_btn);
        mapExitIv = (ImageView) rootview.findViewById(R.id.iv_exit_map);
        mapSwitchDataIv = (ImageView) rootview.findViewById(R.id.iv_map_track_data_btn);
        cropVideoTips = (TextView) rootview.findViewById(R.id.tv_crop_video_tips);
        mediaSwitchBtn = ((ImageView) rootview.findViewById(R.id.media_switch_btn2));
        tvSmallStream = (TextView) rootview.findViewById(R.id.tv_small_stream);
        tvSmallStreamLandScape = (TextView) rootview.findViewById(R.id.tv_small_stream_landscape);
        mediaSwitchLandscapBtn = (ImageView) rootview.findViewById(R.id.media_switch_btn1);
        backBtn = ((ImageView) rootview.findViewById(R.id.iv_backaction));
        clNoCamContainer = rootview.findViewById(R.id.cl_no_cam_container);
        clReversingContainer = rootview.findViewById(R.id.cl_reversing_container);
        rearHeadLineView = (RelativeLayout) rootview.findViewById(R.id.rl_rear_headline);
        frontHeadLineView = (RelativeLayout) rootview.findViewById(R.id.rl_front_headline);
        rearCloseIv = (ImageView) rootview.findViewById(R.id.iv_close_rear_headline);
        frontCloseIv = (ImageView) rootview.findViewById(R.id.iv_close_front_headline);
        bgFrontInstallGuide = (ImageView) rootview.findViewById(R.id.bg_front_install_guide);
        bgRearInstallGuide = (ImageView) rootview.findViewById(R.id.bg_rear_install_guide);
        frontMiddleLine = (TextView) rootview.findViewById(R.id.tv_front_middle_line);
        rearMiddleLine = (TextView) rootview.findViewById(R.id.tv_rear_middle_line);
        ddSportView = ((DDSportView) rootview.findViewById(R.id.ddsport_view));
        rearCloseIv.setOnClickListener(this);
        frontCloseIv.setOnClickListener(this);
        tvSmallStream.setOnClickListener(this);
        tvSmallStreamLandScape.setOnClickListener(this);
        ivLiveFragmentSRToggle.setOnClickListener(this);
        ivLiveFragmentSRLandscapeToggle.setOnClickListener(this);
    }


    /**
     * Shows the stream-quality choice next to the tapped button, with the current choice in red.
     * It is placed 97 dp to the left of the anchor and raised 65 dp when opened from the landscape
     * button.
     */
    private void showSmallOrBigStreamPopWindow(View anchor) {
        View contentView = View.inflate(getActivity(), R.layout.popupwindow_camera_live_portrait, null);
        if (anchor.getId() == tvSmallStreamLandScape.getId()) {
            contentView.findViewById(R.id.ll_small_or_big_stream_popwindow).setBackground(getResources().getDrawable(R.drawable.bg_small_stream_popuwindow_landscape));
        }
        TextView tv_palyer_2k_palyback_qualit_of_hd = contentView.findViewById(R.id.tv_palyer_2k_palyback_qualit_of_hd);
        TextView tv_palyer_2k_palyback_qualit_of_nd = contentView.findViewById(R.id.tv_palyer_2k_palyback_qualit_of_nd);
        if(device.isStartSmallStream){
            tv_palyer_2k_palyback_qualit_of_nd.setTextColor(getResources().getColor(R.color.color_e60a14));
        }else {
            tv_palyer_2k_palyback_qualit_of_hd.setTextColor(getResources().getColor(R.color.color_e60a14));
        }
        final PopupWindow smallStreamPopWindow = new PopupWindow(contentView, DisplayUtils.dip2px(getContext(), 92), DisplayUtils.dip2px(getContext(), 80));
        smallStreamPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        smallStreamPopWindow.setBackgroundDrawable(new BitmapDrawable());
        smallStreamPopWindow.setOutsideTouchable(true);
        smallStreamPopWindow.setTouchable(true);
        smallStreamPopWindow.setFocusable(true);
        smallStreamPopWindow.update();
        smallStreamPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        int[] position = new int[2];
        anchor.getLocationOnScreen(position);
        int x = position[0];
        int y = position[1];
        if (anchor.getId() == tvSmallStreamLandScape.getId()) {
            y -= DisplayUtils.dip2px(getContext(), 65);
        }
        smallStreamPopWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                x - DisplayUtils.dip2px(getContext(), 97), y);
        tv_palyer_2k_palyback_qualit_of_hd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 大流回放
                smallStreamPopWindow.dismiss();
                switchSmallStream();
            }
        });

        tv_palyer_2k_palyback_qualit_of_nd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 小流回放
                smallStreamPopWindow.dismiss();
                switchSmallStream();
            }
        });
    }

    /**
     * Flips the small-stream flag on the device and replays the segment at the current time, so
     * playback continues at the same position in the other stream; live is used when no segment is
     * found.
     */
    private void switchSmallStream() {
        device.isStartSmallStream = !device.isStartSmallStream;
        tvSmallStreamSetText();
        long curTime = mediaCtrl.getPlaybackTimeMs();
        LightLivePlayerController.PlaybackInfo nextInfo = mediaCtrl.getPlaybackInfo(curTime/1000);
        if (nextInfo == null) {
            onActionPreviewStart(true);
        } else {
            mediaCtrl.toPlayback2(nextInfo);
        }
    }

    private void tvSmallStreamSetText() {
        tvSmallStream.setText(this.device.isStartSmallStream ?
                getActivity().getString(R.string.palyer_2k_palyback_qualit_of_nd) : getActivity().getString(R.string.palyer_2k_palyback_qualit_of_hd));
        tvSmallStreamLandScape.setText(this.device.isStartSmallStream ?
                getActivity().getString(R.string.palyer_2k_palyback_qualit_of_nd) : getActivity().getString(R.string.palyer_2k_palyback_qualit_of_hd));
    }

    /**
     * After a 1000 ms delay, shows at most one prompt per call, taking the first match in priority
     * order: forced password change, user guide, password offer after device search, H.265
     * setting, then ADAS check.
     */
    private void checkHint() {
        runOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                if(VerConstant.isNeedForceModifyPwd(device)) {
                    passwordHandler.showForceModifyDialog();
                } else if (!guideHandler.isAlreadyShow() && isSupportConcurrent()) {
                    guideHandler.checkAndShowGuide(10 * 1000);
                } else if (isFromeDeviceSearch && !passwordHandler.isAlreadyShow()) {
                    passwordHandler.showModifyDevicePassword();
                } else if (h265Handler.isNeedShow()) {
                    h265Handler.checkAndSettingH265Dialog(activity);
                } else if (adasValidateHandler.isNeedShow()) {
                    adasValidateHandler.showAdasValidateDialog();
                }
            }
        }, 1000);
    }

    /**
     * Shows the download guide on the UI thread with a value of 2500.
     */
    private void checkDownloadGuide() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                guideHandler.showDownloadGuide(2500);
            }
        });
    }

    /**
     * Clearing the field lets showConfirmDialog create a fresh dialog next time.
     */
    public void dismissConfirmDialog() {
        if (waitingDialog != null) {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            waitingDialog = null;
        }
    }

    /**
     * Returns when the camera being previewed can be used. Otherwise, it switches to the
     * associated camera when the previewed side has no recordings. Inside the block, the local
     * variable device shadows the field.
     */
    private void handleCamEnableSwitch() {
        if(device == null) return;
        boolean isFrontEnable = device.isFrontCamEnable();
        boolean isFrontPreview = device.isFrontCamPreview();
        Device offLineOrOnLineDevice = device.isPostCamDev() ? device.getParentDev() : device;

        List<DevFileInfo> devVideoFiles = AppLib.getInstance().liveMgr.getDevVideoFiles(offLineOrOnLineDevice);
        int offLineSize = devVideoFiles.size();
        boolean isSupportSwitch = device.isSupportSwitch();
        boolean isRearPreview = !isFrontPreview;
        int onLineSize = 0;
        if (!device.getAssociationDevList().isEmpty()){
            Device device = this.device.isPostCamDev() ? this.device : (Device) this.device.getAssociationDevList().get(0);
            List<DevFileInfo> onLineVideoFiles = AppLib.getInstance().liveMgr.getDevVideoFiles(device);
            onLineSize = onLineVideoFiles.size();
        }
        if (isFrontPreview && isFrontEnable || isRearPreview && isSupportSwitch) {
            return;
        }
        if (isFrontPreview && offLineSize == 0){
            device.associatDevSwitchDev();
        }
        if (isRearPreview && onLineSize == 0){
            device.associatDevSwitchDev();
        }
    }

    /**
     * Restarts everything that onPause stopped: layout, network connect, rotation, hints, GPS
     * request, guide lines and preview reporting. It also shows the first-run tip after the OSD
     * view has been laid out.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.device != null) {
            if (destroyed) {
                return;
            }
            isNeedSnapshotUserDeviceCover = true;
            updateLayoutByOrientation();
            AppLib.getInstance().phoneMgr.netMgr.startNetworkConnectTask(device, connTask);
            enableGravity(true, false);
            checkHint();
            if (device != null && device.isSupportGps) {
                AppLib.getInstance().devMgr.notifyMessage(17825811, this);
            }
            rotationObserver.startObserver();
            setGuideLineVisible();
            if (!isHidden()) {
                AppLib.getInstance().devMgr.sendPreViewStatus(device, 1);
            }
            osdView.post(() -> showLiveTipsPopWindow());
        }
    }

    /**
     * Only devices flagged for it get a fixed preview rate of 25 frames per second.
     */
    private void adapterPreviewFrameRate(Device d) {
        if (d == null || playerLib == null) {
            return;
        }
        if (VerConstant.isPreview25Frame(d)) {
            playerLib.setPreViewFrameRate(25);
        }
    }
    /**
     * Resets the H.265 dialog flag, the play mode and rotation watching, and reports preview
     * status 0.
     */
    @Override
    public void onPause() {
        super.onPause();
        h265Handler.resetUpdateDlgFlag();
        AppLib.getInstance().liveMgr.setPlayMode(0);
        rotationObserver.stopObsever();
        AppLib.getInstance().devMgr.sendPreViewStatus(device, 0);
    }

    /**
     * Unsubscribes from every manager and stops the record animation. It then destroys each
     * handler and helper view and the thumbnail task, and closes the tip popup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ddSportView.onDestroy();
        AppLib.getInstance().devMgr.unRegister(this);
        AppLib.getInstance().alarmMgr.unRegister(this);
        AppLib.getInstance().localResMgr.unRegister(this);
        AppLib.getInstance().vodService.unRegister(this);
        AppLib.getInstance().liveMgr.unRegister(this);
        trackMgr.unRegister(this);
        if (device != null) {
            AppLib.getInstance().liveMgr.unRegisteLiveListener(0);
            if (VerConstant.modeMatchMethod(device.getCurConnectDev()).equals("DDPai X5Pro")) {
                statusRecord.setBackground(null);
            } else {
                ((AnimationDrawable) statusRecord.getBackground()).stop();
            }
        }

        mapviewHandler.destroy();
        trackHandler.destroy();
        guideHandler.destroy();
        h265Handler.destroy();
        passwordHandler.destroy();
        adasValidateHandler.destroy();
        formatStorageHandler.destroy();
        panelView.destroy();
        rulerSeekbar.destroy();
        playbackThumbOmitTask.destroy();
        dismissLiveTipsPopWindow();
    }

    /**
     * Only one waiting dialog exists at a time; it is shown with a value of 10 until
     * dismissConfirmDialog clears it.
     */
    public void showConfirmDialog() {
        if (waitingDialog == null) {
            waitingDialog = WaitingDialog.createGeneralDialog(getContext(),
                    getString(R.string.comm_waiting));
            waitingDialog.show(10);
        }
    }

    /**
     * activity is set only for a CameraLiveActivity host, and the host becomes the orientation
     * listener when it implements that interface. Both are assigned before super.onAttach.
     */
    @Override
    public void onAttach(Context context) {
        if (context instanceof CameraLiveActivity) {
            activity = (Activity) context;
        }
        if (context instanceof OnOrientationChangedListener) {
            onOrientationChangedListener = (OnOrientationChangedListener) context;
        }
        super.onAttach(context);
    }

    /**
     * Snapshot and crop taps go through the storage permission and directory request first. The
     * speed-dial toggle flips the stored config flag, saves it, and refreshes the GPS views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.small_surface_layout:
            case R.id.media_switch_btn1:
            case R.id.media_switch_btn2:
                onActionSwitchCamera();
                break;
            case R.id.big_surface_layout:
            case R.id.surface_view:
            case R.id.media_osd_layout:
                onActionOsd(v);
                break;
            case R.id.iv_sdcard_status: {
                SimpleDialog dialog = DialogUitls.createExceptionDialog(activity, device);
                dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                    @Override
                    public void onConfirm(SimpleDialog dialog) {
                        super.onConfirm(dialog);
                        onActionGotoFormatSdcard();
                    }
                });
                dialog.show();
                break;
            }
            case R.id.iv_screen_switch:
                onActionSwitchScreenOrientation();
                break;
            case R.id.iv_backaction:
                onActionBackpressed(v);
                break;
            case R.id.iv_snapshot_thumb:
                onActionGotoImagePager(v);
                break;
            case R.id.iv_snapshot_btn:
            case R.id.iv_snapshot_btn_land:
            case R.id.iv_crop_snapshot:
            case R.id.iv_map_snapshot_btn:
                AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(getActivity(), () -> onActionSnapshot());
                break;
            case R.id.iv_crop_btn:
            case R.id.tv_crop_btn:
            case R.id.iv_crop_btn_land:
            case R.id.iv_crop_mapmode:
                AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(getActivity(), () -> onActionCrop(v));
                break;
            case R.id.iv_mapmode_btn:
                onActionSwitchMapmode(v);
                setCtrlViewVisible(false, true);
                break;
            case R.id.iv_exit_map:
                onActionSwitchMapmode(v);
                setCtrlViewVisible(true, true);
                break;
            case R.id.tv_crop_cancel:
                onActionCropCancel(v);
                break;
            case R.id.playback_thumb_image:
                onActionPlaybackStart();
                break;
            case R.id.iv_track_data:
            case R.id.iv_map_track_data_btn:
                setCtrlViewVisible(false, false);
                onActionSwitchTrackData();
                break;
            case R.id.iv_close_front_headline:
                closeGuideLine(true);
                break;
            case R.id.iv_close_rear_headline:
                closeGuideLine(false);
                break;
            case R.id.tv_small_stream:
            case R.id.tv_small_stream_landscape:
                // 显示小流回放-大流回放弹窗选项
                showSmallOrBigStreamPopWindow(v);
                break;
            case R.id.iv_live_fragment_landscape_sr:
            case R.id.iv_live_fragment_sr:
                AppLib.getInstance().configMgr.config.isShwoPlayerDial = !AppLib.getInstance().configMgr.config.isShwoPlayerDial;
                AppLib.getInstance().configMgr.configDao.update(AppLib.getInstance().configMgr.config);
                updateMapmodelView();
                break;
        }
    }

    /**
     * The first close for a device shows a tip and records that the tip was shown. Each close
     * hides that side's guide and stores that side's switch and the overall switch as false, which
     * getFrontGuideLineSwitch and getRearGuideLineSwitch read.
     */
    private void closeGuideLine(boolean isFront) {
        //单独的关闭开关
        //判断 如果没关闭过 就弹出响应的提示语并设置关闭状态 否则不弹出
        boolean hasClose = (boolean) VParams.getParam(String.format("device_guideline_close%s_tagboolean", device.devUuid), false);
        VLog.v(logTag, "hasClose:" + hasClose + "device.params.aiAlgorithmSensitivity:" + device.params.aiAlgorithmSensitivity
                + "device.adasType" + device.adasType);
        if (!hasClose) {
            VToast.makeLong(getString(R.string.title_close_guideline_tips), Gravity.CENTER);
            //已经是关闭了  设置相应的关闭标识符
            VParams.putParam(String.format("device_guideline_close%s_tagboolean", device.devUuid), true);
        }

        //closeGuideline
        if(isFront) {
            frontHeadLineView.setVisibility(View.GONE);
            VParams.putParam(String.format("device_install_front_guideline%s_tagboolean", device.devUuid), false);
        }else {
            rearHeadLineView.setVisibility(View.GONE);
            VParams.putParam(String.format("device_install_rear_guideline%s_tagboolean", device.devUuid), false);
        }
        //关闭整个引导线
        VParams.putParam(String.format("device_install_guideline%s_tagboolean", device.devUuid), false);

    }

    /**
     * Reports the new orientation, relays out the screen, and re-shows a visible tip popup at the
     * OSD view's new position.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (onOrientationChangedListener != null) {
            onOrientationChangedListener.onOrientationChanged(newConfig.orientation);
        }
        updateLayoutByOrientation();
        if (liveTipsPopWindow != null && liveTipsPopWindow.isShowing()) {
            osdView.post(() -> showLiveTipsPopWindow());
        }
    }

    /**
     * A state above 0 means GPS data is available: it shows the GPS menu and sport view and
     * requests location permission once. State 2 shows the good-fix icon. Otherwise map mode is
     * closed without animation and the GPS views are hidden.
     */
    private void updateMapmodelView() {
        GpsStateInfo info = trackMgr.gpsStateInfo;
        // 取gps state提出来打印一份，后面可以看
        VLog.v(logTag, "当前Gps状态:" + info.state);
        if (info.state > 0) {
            checkLocationPermission();
            Boolean isFirstHint = (Boolean) VParams.getParam("youmera_first_hint_gps_tagboolean", false);
            gpsMenuRlayout.setVisibility(View.VISIBLE);
            ivLiveFragmentSRLandscapeToggle.setVisibility(View.VISIBLE);
            ddSportView.setVisibility(View.VISIBLE);

            ivLiveFragmentSRToggle.setBackground(AppLib.getInstance().configMgr.config.isShwoPlayerDial ? getRes().getDrawable(R.drawable.ic_sr_open) : getRes().getDrawable(R.drawable.ic_sr_close));
            ivLiveFragmentSRLandscapeToggle.setBackground(AppLib.getInstance().configMgr.config.isShwoPlayerDial ? getRes().getDrawable(R.drawable.ic_sr_open) : getRes().getDrawable(R.drawable.ic_sr_close));
            tvLiveFragmentSRTips.setVisibility(AppLib.getInstance().configMgr.config.isShwoPlayerDial ? View.VISIBLE : View.GONE);

            ImageView statsIv = (ImageView) rootView.findViewById(R.id.track_gps_status);
            if (info.state == 2) {
                statsIv.setImageResource(R.drawable.player_icon_mapmode_gpsok);
            } else {
                statsIv.setImageResource(R.drawable.player_icon_mapmode_gpsunok);
            }
            ddSportView.updateGPSStateChange(info);
        } else {
            onActionSwitchMapmode(null);
            gpsMenuRlayout.setVisibility(View.GONE);
            ddSportView.setVisibility(View.GONE);
            ivLiveFragmentSRLandscapeToggle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the map-mode hint and remembers that it has been seen.
     */
    public void onMapmodeHint(View v) {
        rootView.findViewById(R.id.tv_mapmode_hint).setVisibility(View.GONE);
        VParams.putParam("youmera_first_hint_gps_tagboolean", true);
    }

    /**
     * A null view always closes map mode without animation. A tap toggles map mode, and opening it
     * always starts on the map rather than the data panel.
     */
    public void onActionSwitchMapmode(View v) {
        View mapmodeView = rootView.findViewById(R.id.track_model_layout);
        if (v == null || mapmodeView.getVisibility() == View.VISIBLE) {
            mapmodeView.setVisibility(View.GONE);
            panelView.setVisibility(View.GONE);
            if (v != null) {
                mapmodeView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out));
            }
        } else {
            panelView.setVisibility(View.GONE);
            mapmodeView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in));
            rootView.findViewById(R.id.track_data_mapview).setVisibility(View.VISIBLE);
            modeBtn.setVisibility(View.VISIBLE);
            mapmodeView.setVisibility(View.VISIBLE);
            mapSwitchDataIv.setImageResource(R.drawable.iv_track_data);
        }
    }

    /**
     * The field is cleared only when the popup was showing, which lets showLiveTipsPopWindow tell
     * a first show from a re-show.
     */
    private void dismissLiveTipsPopWindow() {
        if (liveTipsPopWindow != null && liveTipsPopWindow.isShowing()) {
            liveTipsPopWindow.dismiss();
            liveTipsPopWindow = null;
        }
    }

    private void fillSwitchBtn(@DrawableRes int drawableId) {
        mediaSwitchLandscapBtn.setImageResource(drawableId);
        mediaSwitchBtn.setImageResource(drawableId);
    }

    /**
     * Implemented by the host activity and called with a Configuration orientation value.
     */
    public interface OnOrientationChangedListener {
        void onOrientationChanged(int orientation);
    }

    /**
     * With camera switching, the rear guide shows only while the operated camera is the rear one,
     * and the front guide otherwise. Without switching, only the front guide can show.
     */
    private void setGuideLineVisible() {
        if (device == null) return;

        if (device.isSupportSwitch()) {
            boolean isCurPreView = device.getCurOprDev().isPostCamDev();

            boolean isRearGuideLineShouldShow = isCurPreView && getRearGuideLineSwitch();
            ViewUtils.fillVisibleOrGone(isRearGuideLineShouldShow, rearHeadLineView);

            boolean isFrontGuideLineShouldShow = !isCurPreView && getFrontGuideLineSwitch();
            ViewUtils.fillVisibleOrGone(isFrontGuideLineShouldShow, frontHeadLineView);
        } else {
            ViewUtils.fillVisibleOrGone(false, rearHeadLineView);
            boolean isFrontGuideLineShouldShow = getFrontGuideLineSwitch();
            ViewUtils.fillVisibleOrGone(isFrontGuideLineShouldShow, frontHeadLineView);
        }
    }

    /**
     * The guide is shown only when the device is not an MStar device, the stored per-side switch
     * (default true) is on, live preview is active, the device config allows guide lines, and ADAS
     * is off.
     */
    private boolean getRearGuideLineSwitch() {
        if (VerConstant.isMStarDevice(device)) {
            return false;
        }

        boolean isGuidelineAppSwitch = (boolean) VParams.getParam(String.format("device_install_rear_guideline%s_tagboolean", device.devUuid), true);
        // ADAS counts as off only when sensitivity is below 0 and the switch is at most 0. For
        // example, -1 and 0 give 0, so the guide is allowed, while a sensitivity of 2 gives 1 and
        // hides it.
        int mAdsConf = (device.params.aiAlgorithmSensitivity < 0 && device.params.aiAlgorithmSwitch <= 0) ? 0 : 1;
        boolean mAdsConfOpen = mAdsConf != 0;
        return isGuidelineAppSwitch && isGuidelineShow && deviceConfig.isShowGuildLine() && !mAdsConfOpen;
    }

    private boolean getFrontGuideLineSwitch() {
        if (VerConstant.isMStarDevice(device)) {
            return false;
        }
        // The same rules apply as for the rear guide, read from the front-side key.
        boolean isGuidelineAppSwitch = (boolean) VParams.getParam(String.format("device_install_front_guideline%s_tagboolean", device.devUuid), true);
        int mAdsConf = (device.params.aiAlgorithmSensitivity < 0 && device.params.aiAlgorithmSwitch <= 0) ? 0 : 1;
        boolean mAdsConfOpen = mAdsConf != 0;
        return isGuidelineAppSwitch && isGuidelineShow && deviceConfig.isShowGuildLine() && !mAdsConfOpen;
    }

    /**
     * True when the front camera is previewed but disabled, or the rear is previewed on a device
     * that cannot switch; for example, a front preview with the front disabled returns true.
     */
    private boolean isNoCam() {
        boolean isFrontEnable = device.isFrontCamEnable();
        boolean isSupportSwitch = device.isSupportSwitch();
        boolean isFrontPreview = device.isFrontCamPreview();
        return (isFrontPreview && !isFrontEnable) || (isFrontPreview == false && isSupportSwitch == false);
    }

    private boolean isSupportConcurrent() {
        return isSupportConcurrent;
    }

//=============POP TIPS=============

    private void showLiveTipsPopWindow() {
        // A new popup appears only the first time for each device, and that is recorded at once.
        // When a popup already exists, as after a configuration change, it is recreated without
        // the check.
        if (liveTipsPopWindow == null) {
            boolean isExist = (boolean) VParams.getParam(String.format("first_tips_current_live_status%s_tagboolean", device.devUuid), false);
            if (!isExist) {
                VParams.putParam(String.format("first_tips_current_live_status%s_tagboolean", device.devUuid), true);
            } else {
                return;
            }
        }
        // Nothing is shown once the fragment or its activity is destroyed.
        if (isDestroy()
                || activity != null && activity.isDestroyed()) {
            return;
        }
        dismissLiveTipsPopWindow();
        View actionView = View.inflate(getActivity(), R.layout.layout_live_tips_down_video, null);
        liveTipsPopWindow = new PopupWindow(actionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        liveTipsPopWindow.setOutsideTouchable(false);
        liveTipsPopWindow.update();
        liveTipsPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        View cropTimeTips = actionView.findViewById(R.id.iv_down_video_tips_close);
        cropTimeTips.setOnClickListener(view -> dismissLiveTipsPopWindow());
        int[] position = new int[2];
        osdView.getLocationOnScreen(position);
        liveTipsPopWindow.showAtLocation(osdView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, position[0], position[1]);
    }

    /**
     * Applies the chosen speed to the main player with a second argument of 1.
     */
    private void setSpeedinessPlay(float speed) {
        if (playerLib != null) {
            playerLib.setSpeedinessPlay(speed, 1);
        }
    }

    /**
     * Replaces any dialog that is open. Its only button closes the screen.
     */
    private void showConnectFailDlg() {
        if (simpleTipDialog != null && simpleTipDialog.isShowing()) {
            simpleTipDialog.dismiss();
        }
        simpleTipDialog = new SimpleDialog(activity);
        simpleTipDialog.setSimpleDes(R.string.device_intoalbum_tips);
        simpleTipDialog.setSimpleCancelVisible(false);
        simpleTipDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                finish();
            }
        });
        simpleTipDialog.show();
    }

    /**
     * Runs once per instance and only on API level 23 and above. It requests the missing location
     * permissions under code 1.
     */
    private void checkLocationPermission() {
        if (!isFirstRequestPermission) return;
        isFirstRequestPermission = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String per : requestPermissions) {
                if (activity.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    noGrantedPermissionList.add(per);
                }
            }
            if (!noGrantedPermissionList.isEmpty()) {
                requestPermissions(noGrantedPermissionList.toArray(new String[0]), 1);
            }
        }
    }

    /**
     * For request code 1, a single denied permission is enough to show the explanation toast;
     * nothing else changes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && permissions.length > 0) {
            boolean isAllPermissionGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                int per = grantResults[i];
                if (per != PackageManager.PERMISSION_GRANTED) {
                    isAllPermissionGranted = false;
                }
            }

            if (!isAllPermissionGranted) {
                String msg = getString(R.string.request_permissions_result_tip);
                VToast.makeShort(msg);
            }
        }
    }

    /**
     * Sizes the dialog at 80% of the screen width and 28% of its height, for example 864x655 on a
     * 1080x2340 screen. It can only be dismissed with its confirm button.
     */
    private void showNoMoreMemoryDlg() {
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {

            @Override
            public void run() {
                DisplayMetrics dm = VApplication.getApplication().getResources().getDisplayMetrics();
                int widthPixels = (int) (dm.widthPixels * 0.80);
                int heightPixels = (int) (dm.heightPixels * 0.28);
                final InfoSimpleDlg dlg = new InfoSimpleDlg(getContext(),
                        getString(R.string.play_live_file_exit_down_storage_doorsill_hint), widthPixels, heightPixels);
                String title =  getContext().getString(R.string.title_no_more_memory);
                dlg.setTileText(title);
                dlg.isBackCancel = false;
                dlg.setConfirmBtnText(getString(R.string.comm_btn_confirm1));
                dlg.title.setTextSize(16);
                dlg.text.setTextSize(14);
                dlg.confirm.setTextSize(17);
                dlg.confirm.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff5d64));
                dlg.setCancelVisible(false);
                dlg.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        });
    }

    /**
     * 监听系统自动旋转开关的变化，变化时重新设置重力感应旋转
     */
    private class RotationObserver extends ContentObserver {
        /**
         * The resolver comes from getContext() when the observer is built, so it must be built
         * while the fragment is attached, as onCreateView does.
         */
        ContentResolver resolver = getContext().getContentResolver();
        /**
         * Guards against registering or unregistering twice, because onResume and onHiddenChanged
         * both start the observer and onPause and onHiddenChanged both stop it.
         */
        boolean started = false;

        public boolean isStart() {
            return started;
        }

        public RotationObserver(Handler handler) {
            super(handler);
        }

        /**
         * Any change to the system auto-rotate setting re-applies the rotation settings, unless
         * the fragment has lost its activity.
         */
        @Override
        public void onChange(boolean selfChange) {
            VLog.v(logTag, "onChange");
            super.onChange(selfChange);
            if (getActivity() == null) {
                return;
            }
            enableGravity(true, false);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // ContentObserver's default two-argument onChange forwards to the one-argument form
            // above.
            super.onChange(selfChange, uri);
        }

        /**
         * Watches only the accelerometer rotation setting.
         */
        public void startObserver() {
            VLog.v(logTag, "startObserver");
            if (!started) {
                started = true;
                resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
            }
        }

        public void stopObsever() {
            VLog.v(logTag, "stopObsever");
            if (started) {
                started = false;
                resolver.unregisterContentObserver(this);
            }
        }
    }


}
