/*
 * Plays a live preview from a camera device so its mounting can be checked, then either closes
 * directly or sends a reset command before closing. onCreateView resolves the device from the uuid
 * and bssid arguments and finishes early when none matches. onResume sizes the layout for the
 * current orientation, starts live play through the controller and reports preview status, which
 * onStop turns off again. The player is built in createPlayerLib and rebuilt with the same
 * settings when hardware decoding fails or the user switches cameras. Device messages registered
 * in initListener arrive in msgArrival and are applied on the UI thread.
 */
package com.bririrex.app.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.livemgr.service.LiveVideoService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.fragment.AbsCameraLiveFragment;
import com.bririrex.app.ui.player.AbsLightPlayerController;
import com.bririrex.app.ui.player.LightLivePlayerController;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.LoadingView;
import com.bririrex.app.ui.widget.dialog.AdasInstallTipsDialog;

public class AdasCameraValidateFragment extends AbsCameraLiveFragment implements View.OnClickListener, IMsgObserver {
    private View rootView;
    private SurfaceView surfaceView;
    private ConstraintLayout clMediaLayout;
    private FrameLayout flMediaOsdBar;
    private ImageView ivBackAction;
    private ImageView ivSwitchBtn;
    private ImageView ivScreenSwitch;
    private LoadingView lvPlaybackBuffer;
    private LightLivePlayerController mediaCtrl;
    private AbsMediaPlayerLib playerLib;
    private Device device;
    private DeviceService devMgr;
    private LiveVideoService liveMgr;
    /** 试用硬解码 */
    private boolean isTryHardDecode = true;
    /** 播放缓冲时长 */
    private static final int PLAYBACK_CACHE_DURATION = 2;
    private ImageView ivInstallGuide;
    private TextView tvInstallGuidelines;
    private TextView tvInstallTitle;
    private TextView tvInstallDesc;
    private TextView tvValidateFinish;
    /**
     * Set only by updateMediaSwitchView, and true only when the device supports one-key switching
     * and its front camera is enabled; onActionSwitchCamera refuses to switch while it is false.
     */
    private boolean isSwitchDevEnable = false;

    /**
     * 支持预览25帧的机器，设置预览帧率为25帧
     */
    private void adapterPreviewFrameRate(Device dev) {
        if (dev == null || playerLib == null) {
            return;
        }
        if (VerConstant.isPreview25Frame(dev)) {
            playerLib.setPreViewFrameRate(25);
        }
    }

    /**
     * Picks the guide image by orientation alone, portrait or landscape variant, so it is re-read
     * on each orientation change through updateInstallView.
     */
    private int getInstallGuideDrawableIds(Device device) {
        if (isPortrait()) {
            return R.drawable.bg_front_head_line;
        } else {
            return R.drawable.bg_front_head_line_land;
        }
    }

    /**
     * Attaches the Bundle so initArguments can read the extra_uuid and extra_bssid strings when
     * the view is created.
     */
    public static AdasCameraValidateFragment getInstance(Bundle arguments) {
        AdasCameraValidateFragment fragment = new AdasCameraValidateFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void initArguments() {
        // With no arguments, device, devMgr and liveMgr stay null and onCreateView finishes the
        // fragment.
        if (getArguments() == null) {
            return;
        }

        String uuid = getArguments().getString("extra_uuid");
        String bssid = getArguments().getString("extra_bssid");
        // The device must match both uuid and bssid; a null result also makes onCreateView finish
        // before any view is set up.
        device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        VLog.v(TAG, "uuid: " + uuid + "  ,bssid: " + bssid + " ,device isNull:" + (device == null));
        liveMgr = AppLib.getInstance().liveMgr;
        devMgr = AppLib.getInstance().devMgr;

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 支持一键切换、前置未启用且为前置预览时，切换关联设备
        if (device.isSupportSwitch() && !device.isFrontCamEnable() && device.isFrontCamPreview()) {
            device.associatDevSwitchDev();
        }
        updateInstallView(device);
        // The tips dialog appears once per device: a boolean keyed by the device uuid is read with
        // false as default and set to true before the dialog opens, so later visits skip it; the
        // guidelines link in onClick can still open it on demand.
        boolean isShow = (boolean) VParams
                .getParam(String.format("remind_modify_camera_adas_validate%s_tagboolean",
                        device.devUuid), false);
        if (!isShow) {
            VParams.putParam(String
                            .format("remind_modify_camera_adas_validate%s_tagboolean",
                                    device.devUuid),
                    true);
            AdasInstallTipsDialog adasInstallTipsDialog
                    = new AdasInstallTipsDialog(getContext());
            adasInstallTipsDialog.show();
        }

    }

    private void initListener() {
        // Two device message codes are handled in msgArrival; onDestroy unregisters this observer.
        devMgr.register(265220, this);
        devMgr.register(263426, this);
        // All these views share one listener; onClick dispatches on view id and does nothing for
        // ids it does not match, such as the media layout, OSD bar and loading view.
        clMediaLayout.setOnClickListener(this);
        flMediaOsdBar.setOnClickListener(this);
        ivBackAction.setOnClickListener(this);
        ivSwitchBtn.setOnClickListener(this);
        ivScreenSwitch.setOnClickListener(this);
        lvPlaybackBuffer.setOnClickListener(this);
        tvValidateFinish.setOnClickListener(this);
        tvInstallGuidelines.setOnClickListener(this);
    }

    private void initView() {
        surfaceView = rootView.findViewById(R.id.surface_view);
        clMediaLayout = rootView.findViewById(R.id.cl_media_layout);
        //for 视频区域
        flMediaOsdBar = rootView.findViewById(R.id.fl_media_osd_bar);
        ivBackAction = rootView.findViewById(R.id.iv_back_action);
        ivSwitchBtn = rootView.findViewById(R.id.media_switch_btn);
        ivScreenSwitch = rootView.findViewById(R.id.iv_screen_switch);
        lvPlaybackBuffer = rootView.findViewById(R.id.lv_playback_buffer);
        ivInstallGuide = rootView.findViewById(R.id.iv_install_guide);
        tvInstallGuidelines = rootView.findViewById(R.id.tv_installation_guidelines);
        tvValidateFinish = rootView.findViewById(R.id.tv_validate_finish);
        tvInstallTitle = rootView.findViewById(R.id.tv_installation_location);
        tvInstallDesc = rootView.findViewById(R.id.tv_install_desc);
        tvValidateFinish.setSelected(true);
    }

    private void resetAdas() {
        // The reset command is sent synchronously in the background and only its faultNo reaches
        // the callback, where zero counts as success.
        AsyncUtils.execute(() -> {
            // 发送重置ADAS命令
            return RemoteOptor.synSendCtrlCmd(device, AbsApi.RESET_ADAS, null).faultNo;
        }, (Integer faultNo) -> {
            if (faultNo.intValue() == 0) {
                VToast.makeLong(getString(R.string.title_reset_adas_success), Gravity.CENTER);
                VLog.v(TAG, " reset adas succdess,dev:" + device.deviceName);
                // On success, message 143398 is sent to device listeners with no payload and the
                // screen closes; on failure only a toast is shown and the screen stays open.
                AppLib.getInstance().devMgr.notifyMessage(143398, null);
                finish();
            } else {
                VToast.makeLong(getString(R.string.title_reset_adas_fail), Gravity.CENTER);
                VLog.v(TAG, " reset adas fail,dev:" + device.deviceName);
            }
        });
    }

    /**
     * Fills the description template with rear or front placement text depending on whether the
     * given device is a rear-camera device; onActionSwitchCamera passes the switched-to device so
     * the text follows the camera now shown.
     */
    private void updateInstallView(Device device) {
        ivInstallGuide.setImageResource(getInstallGuideDrawableIds(device));
        tvInstallDesc.setText(String.format(getStrings(R.string.tips_validate_desc),
                getString(device.isPostCamDev() ? R.string.vehicle_rear :
                        R.string.headstock)));
    }

    private void updateLayoutByOrientation() {
        int videoCointanerWidth;
        int videoCointanerHeight;
        DisplayMetrics displaySize = DisplayUtils.getDisplaySize(activity);
        // The host activity is cast to AbsActionbarActivity; without an action bar the method
        // returns before any view is changed.
        ActionBar actionBar = ((AbsActionbarActivity) activity).getSupportActionBar();
        ConstraintLayout.LayoutParams videoCointanerLayoutParams =
                (ConstraintLayout.LayoutParams) clMediaLayout.getLayoutParams();
        if (actionBar == null) {
            return;
        }
        // Portrait shows the action bar, status bar and install texts and hides the back icon;
        // landscape does the reverse so the video can fill the screen.
        if (isPortrait()) {
            actionBar.show();
            ViewUtils.fillVisibleOrGone(false, ivBackAction);
            ViewUtils.fillVisibleOrGone(true, ivScreenSwitch, tvInstallGuidelines,
                    tvValidateFinish, tvInstallTitle, tvInstallDesc);
            ((AbsActionbarActivity) activity).setStatusBarVsibility(true);
            // Taking the shorter screen side gives the portrait width whichever way the metrics
            // report; height keeps 16:9 with integer division, e.g. 1080 px wide gives 1080 * 9 /
            // 16 = 607 px.
            videoCointanerWidth = Math.min(displaySize.widthPixels, displaySize.heightPixels);
            videoCointanerHeight = videoCointanerWidth * 9 / 16;
        } else {
            actionBar.hide();
            ViewUtils.fillVisibleOrGone(true, ivBackAction);
            ViewUtils.fillVisibleOrGone(false, ivScreenSwitch,
                    tvInstallGuidelines, tvValidateFinish, tvInstallTitle, tvInstallDesc);
            ((AbsActionbarActivity) activity).setStatusBarVsibility(false);
            // Landscape uses MATCH_PARENT for both sides, a negative layout constant;
            // updateSurfaceView only passes sizes to the player in portrait, so these values never
            // reach it.
            videoCointanerWidth = ConstraintLayout.LayoutParams.MATCH_PARENT;
            videoCointanerHeight = ConstraintLayout.LayoutParams.MATCH_PARENT;
        }
        videoCointanerLayoutParams.topMargin = 0;
        videoCointanerLayoutParams.width = videoCointanerWidth;
        videoCointanerLayoutParams.height = videoCointanerHeight;
        VLog.v(TAG, "width:" + videoCointanerWidth + "height:" + videoCointanerHeight);
        clMediaLayout.setLayoutParams(videoCointanerLayoutParams);
        // After the container changes, guide text, switch button and surface sizing are refreshed,
        // since each depends on orientation or device state.
        updateInstallView(device);
        updateMediaSwitchView();
        updateSurfaceView(videoCointanerWidth, videoCointanerHeight);
    }

    /**
     * Three outcomes: a switch-capable device with the front camera enabled shows the normal icon
     * and enables switching; switch-capable with the front disabled hides the button; otherwise
     * the button shows the cannot-switch icon only when the device supports a rear camera, and
     * switching stays off.
     */
    private void updateMediaSwitchView() {
        if (device.isSupportSwitch()) {
            if (!device.isFrontCamEnable()) {
                ViewUtils.fillVisibleOrGone(false, ivSwitchBtn);
                isSwitchDevEnable = false;
            } else {
                ViewUtils.fillVisibleOrGone(true, ivSwitchBtn);
                ivSwitchBtn.setImageResource(R.drawable.ic_switch_camera_normal);
                isSwitchDevEnable = true;
            }
        } else {
            if (VerConstant.isSupportPostCam(device)) {
                ViewUtils.fillVisibleOrGone(true, ivSwitchBtn);
                ivSwitchBtn.setImageResource(R.drawable.ic_cannot_switch_camera_normal);
            } else {
                ViewUtils.fillVisibleOrGone(false, ivSwitchBtn);
            }
            isSwitchDevEnable = false;
        }
    }

    private void validateFinish() {
        VLog.v(TAG,
                "device.params.aiAlgorithmSensitivity:" + device.params.aiAlgorithmSensitivity +
                        "device.adasType" + device.adasType);
        // Closes directly with a success toast and the same 143398 broadcast when sensitivity is
        // negative or exactly 2, or adasType is below 2; e.g. sensitivity 1 with adasType 2 passes
        // every test and goes on to resetAdas.
        if (device.params.aiAlgorithmSensitivity < 0 || device.params
                .aiAlgorithmSensitivity == 2 ||
                device.adasType < 2) {
            VToast.makeLong(getString(R.string.title_reset_adas_success), Gravity.CENTER);
            AppLib.getInstance().devMgr.notifyMessage(143398, null);
            finish();
            return;
        }
        resetAdas();
    }

    @Override
    protected AbsMediaPlayerLib createPlayerLib() {
        // Type 18 with a cached-frame setting is used for devApiType 2 or RTSP-live devices, and
        // type 17 with the device's preview encoding for all others; switchToCustomPlay and
        // onActionSwitchCamera repeat this setup, so a change here has to be made there too.
        if (device.devApiType == 2 || VerConstant.supportLiveRtsp(device)) {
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
        playerLib.setPercent2Start(PLAYBACK_CACHE_DURATION);
        // Runs after init so the frame-rate setting applies to the initialised player.
        adapterPreviewFrameRate(device);
        return playerLib;
    }

    @Override
    protected AbsLightPlayerController createMediaController() {
        // Receives the playerLib current at this call; later rebuilds assign a new playerLib field
        // but keep this controller and restart play through toPlaylive.
        mediaCtrl = new LightLivePlayerController((AbsActionbarActivity) activity, playerLib, device);
        return mediaCtrl;
    }

    @Override
    protected void onMediaError2() {
        // Any media error logs whether the controller was previewing, shows a short error toast
        // and closes the screen.
        VLog.e(TAG, "onMediaError(): isPreview: " + mediaCtrl.isPreview());
        VToast.makeShort(R.string.player_playing_err);
        finish();
    }

    @Override
    protected void hideBufferLoading() {
        // Paired with onMediaBuffering, which shows the loading view; this is the only place it is
        // hidden again.
        lvPlaybackBuffer.setVisibility(View.GONE);
    }

    @Override
    protected void onMediaEvent(String event) {
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.title_picture_adjustment);
    }

    @Override
    protected void onMediaBuffering(int bufferPercent) {
        // The percent value is ignored; any buffering event just shows the loading view.
        lvPlaybackBuffer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void switchToCustomPlay() {
        // Does nothing unless the fragment is resumed.
        if (!isResumed()) {
            return;
        }
        VLog.v(TAG, "native is not support , switch to custom play.");
        if (GlobalConfig.IS_DEV_MODE) {
            VToast.makeLong("此机器不支持回放硬解（需定位）自动切软解预览");
        }
        VToast.makeShort(R.string.player_playing_err);

        // The fallback happens once: the first failure turns off hardware decoding and rebuilds
        // the player in software mode, and a failure while already in software mode closes the
        // screen.
        if (!isTryHardDecode) {
            finish();
        } else {
            isTryHardDecode = false;
            playerLib.destory();
            if (device.devApiType == 2 || VerConstant.supportLiveRtsp(device)) {
                playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, activity, 18, isTryHardDecode);
                playerLib.setCachaBtimapFrame(3, PLAYBACK_CACHE_DURATION);
            } else {
                playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, activity, 17, isTryHardDecode);
                playerLib.setStreamEncType(device.params.previewEncType);
            }
            playerLib.init(surfaceView);
            playerLib.setShowSurfaceViewBottom(true);
            playerLib.setHwDecodeMode(isTryHardDecode);
            playerLib.setPlayBack(true);
            playerLib.setPercent2Start(PLAYBACK_CACHE_DURATION);
            adapterPreviewFrameRate(device);
            mediaCtrl.toPlaylive();
        }
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        // Message 263426 closes the screen only when its payload equals this device; 265220
        // refreshes the switch button. Both post their work to the UI thread before touching
        // views.
        switch (what) {
            case 263426:
                runOnUi(() -> {
                    if (device.equals(obj)) {
                        finish();
                    }
                });
                break;
            case 265220:
                runOnUi(() -> {
                    updateMediaSwitchView();
                });
                break;
            default:
                break;
        }
        return false;
    }

    public void onActionSwitchCamera() {
        // The toast names the missing camera: with the front camera enabled it reports the rear as
        // not connected, otherwise the front.
        if (!isSwitchDevEnable) {
            VToast.makeShort(getStrings(device.isFrontCamEnable()
                    ? R.string.title_rear_device_not_connect : R.string.title_front_device_not_connect));
            return;
        }
        if (!device.isSupportSwitch()) {
            return;
        }

        // Returns early when TouchUtils.debounce(1500L) reports the tap as a repeat.
        if (TouchUtils.debounce(1500L)) {
            return;
        }
        VLog.v(TAG, "onActionSwitchCamera");
        // Switching starts from the device currently operated on, which may differ from device; a
        // null result keeps the current player running and only shows a toast.
        Device curDev = device.getCurOprDev();
        Device switchDev = curDev.associatDevSwitchDev();
        if (switchDev == null) {
            VLog.v(TAG, "associatDevSwitchDev fail");
            VToast.makeShort(getStrings(R.string.title_switch_device));
            return;
        }
        updateInstallView(switchDev);
        playerLib.setPreviewCodeStreamExToCallBack(true);
        // The old player is destroyed and rebuilt before toPlaylive starts playback again.
        playerLib.destory();
        // The rebuild branches on device rather than switchDev, so the new camera gets the player
        // type and encoding settings of the original device.
        if (device.devApiType == 2 || VerConstant.supportLiveRtsp(device)) {
            playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, activity, 18, isTryHardDecode);
            playerLib.setCachaBtimapFrame(3, PLAYBACK_CACHE_DURATION);
        } else {
            playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, activity, 17, isTryHardDecode);
            playerLib.setStreamEncType(device.params.previewEncType);
        }
        playerLib.init(surfaceView);
        playerLib.setShowSurfaceViewBottom(true);
        playerLib.setHwDecodeMode(isTryHardDecode);
        playerLib.setPlayBack(true);
        playerLib.setPercent2Start(PLAYBACK_CACHE_DURATION);
        adapterPreviewFrameRate(device);
        mediaCtrl.toPlaylive();
    }

    public void onActionSwitchScreenOrientation() {
        ((AbsActionbarActivity) activity).enableAutoGrivate(false, isPortrait());
    }

    /**
     * Only turns auto-rotation off with false as the flag; it does not close the fragment.
     */
    public void onBackPressed() {
        ((AbsActionbarActivity) activity).enableAutoGrivate(false, false);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back_action) {
            onBackPressed();
        } else if (viewId == R.id.media_switch_btn) {
            onActionSwitchCamera();
        } else if (viewId == R.id.iv_screen_switch) {
            onActionSwitchScreenOrientation();
        } else if (viewId == R.id.tv_validate_finish) {
            validateFinish();
        } else if (viewId == R.id.tv_installation_guidelines) {
            AdasInstallTipsDialog adasInstallTipsDialog
                    = new AdasInstallTipsDialog(getContext());
            adasInstallTipsDialog.show();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutByOrientation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the screen on while the preview is shown.
        DisplayUtils.keepScreenOn(activity, true);
        rootView =
                inflater.inflate(R.layout.fragment_adas_camera_validate, container, false);
        initArguments();
        // Without a matching device the inflated view is returned unfilled and the fragment
        // finishes; onResume checks device for null before using it.
        if (device == null) {
            finish();
            return rootView;
        }
        initView();
        initListener();
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        devMgr.unRegister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback starts only when the device, the controller and foreground state all allow it.
        if (device == null || isBackground || mediaCtrl == null) {
            VLog.d(TAG, "parameter is null");
            return;
        }
        ((AbsActionbarActivity) activity).enableAutoGrivate(false, false);
        updateLayoutByOrientation();
        mediaCtrl.toPlaylive();
        // Reports preview status 1 to the device; onStop sends 0 and resets the live play mode to
        // 0.
        devMgr.sendPreViewStatus(device, 1);
    }

    @Override
    public void onStop() {
        liveMgr.setPlayMode(0);
        devMgr.sendPreViewStatus(device, 0);
        super.onStop();
    }

    /**
     * Only portrait passes the container size, zero margins and zoom mode to the player; landscape
     * keeps the player's size and turns off full-screen adapting on the controller, with aspect
     * ratio mode 2 set in both.
     */
    public void updateSurfaceView(int parentWidth, int parentHeight) {
        if (playerLib == null) {
            return;
        }
        if (isPortrait()) {
            playerLib.setSurfaceParentWidth(parentWidth);
            playerLib.setSurfaceParentHeight(parentHeight);
            playerLib.setCurAspectRatio(2);
            playerLib.setMargin(0, 0, 0, 0);
            playerLib.setShowSurfaceViewBottom(true);
            updatePlayerZoomMode();
        } else {
            playerLib.setCurAspectRatio(2);
            playerLib.setShowSurfaceViewBottom(true);
            mediaCtrl.setFullScreenAdapter(false);
        }
    }
}
