/*
 * Shows a live camera preview from the device and lets the user toggle horizontal and vertical
 * mirroring for the front or rear camera. onCreate finds the device from the intent extras and
 * picks the starting camera. It copies the four mirror modes from the device params, builds the
 * player in initLive, and has initOrSwitchFrontRear attach the mirror click handlers for the
 * current camera. The isFront flag and the mode fields are shared by the stream port choice and
 * those handlers. The activity registers as a device state listener in onCreate, unregisters in
 * onDestroy, and closes when its device disconnects, unless a rename is in progress.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.callback.DataResponseCallback;
import com.bririrex.app.ui.device.utils.SettingUtils;
import com.bririrex.app.ui.util.DeviceUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.viewmodel.GlobalViewModel;
import com.bririrex.app.ui.widget.PreviewInterfaceSettingView;

/**
* @ClassName: PreviewInterfaceSettingActivity
* @Description: 相机实时预览界面
 */
public class PreviewInterfaceSettingActivity  extends AbsActionbarActivity implements IDeviceStateListener {
    /**
     * Used twice in initLive: as the second argument of setCachaBtimapFrame and as the
     * setPercent2Start value.
     */
    private static final int PLAYBACK_CACHE_DURATION = 2;

    private final String TAG = "PreviewInterfaceSettingActivity";
    private PreviewInterfaceSettingView settingView;
    private SurfaceView surfaceView;
    private DeviceService devMgr;
    private AbsMediaPlayerLib playerLib;
    private Device mDevice;

    /**
     * Selects both the stream port in playLive (6200 when true, 6202 when false) and which pair of
     * mode fields the mirror handlers read and write.
     */
    private boolean isFront = true;
    private int horMode = 0;//前摄 
    private int verMode = 0;
    private int rearHorMode = 0;//后摄 
    private int rearVerMode = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_interface_setting);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        settingView = findViewById(R.id.camera_preview_interface_setting_view);
        surfaceView = findViewById(R.id.sv_camera_preview_interface);
        devMgr = AppLib.getInstance().devMgr;
        devMgr.registerDeviceStateListener(this);

        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        mDevice = DeviceUtils.getDevice(uuid, bssid);
        if (mDevice == null) {
            finish();
            return;
        }
        boolean symFrontEnable = mDevice.isFrontCamEnable();
        boolean symSwitch = mDevice.isSupportSwitch();
        boolean isDefaultFront = mDevice.isFrontCamPreview();
        boolean isSymMode = false;
        // Both front-enabled and switch-supported: start on the device's default camera and allow
        // switching. Neither: nothing to show, so close. Exactly one: start on front if the front
        // camera is enabled, otherwise on rear, with no switching.
        if (symFrontEnable && symSwitch) {
            isFront = isDefaultFront;
            isSymMode = true;
        } else if (!symFrontEnable && !symSwitch) {
            finish();
            return;
        } else {
            isFront = symFrontEnable;
        }
        DeviceParamInfo param = mDevice.params;
        horMode = param.horizontalMirrorMode;
        verMode = param.verticalMirrorMode;
        rearHorMode = param.realHorizontalMirrorMode;
        rearVerMode = param.realVerticalMirrorMode;
        // Despite the name, this is true when the rear camera supports at least one mirror mode;
        // together with isSymMode it decides whether the front/rear toggle is wired.
        boolean frontSetVisible = SettingUtils.isSupport(rearHorMode)
                || SettingUtils.isSupport(rearVerMode);
        GlobalViewModel globalViewModel = ViewModelUtils.getGlobalViewModel();
        if (globalViewModel != null) {
            // When the global hicarConnected value turns false and this device reports
            // isConnectByHicar, it is handled as a disconnect, which closes the screen.
            globalViewModel.hicarConnected.observe(this, aBoolean -> {
                if (aBoolean != null && !aBoolean && mDevice.isConnectByHicar()) {
                    disconnected(mDevice);
                }
            });
        }
        initLive();
        if (frontSetVisible && isSymMode) {
            settingView.setFrontBackListener(v -> {
                // Flip the camera, restart the stream so playLive picks the other port, then
                // rebuild the mirror handlers for the new camera's modes.
                isFront = !isFront;
                toPlayLive();
                initOrSwitchFrontRear();
            });
        }
        initOrSwitchFrontRear();
        settingView.setBackListener(v -> finish());
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    private void initLive() {
        // Player type 1 with a cached-frame setting is used when devApiType is 2 or the device
        // supports RTSP live; otherwise type 3 takes its stream encoding from the device params.
        // All later setup is shared, and streaming starts only after the frame rate is adapted.
        if (mDevice.devApiType == 2 || VerConstant.supportLiveRtsp(mDevice)) {
            playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, this, 1,true);
            playerLib.setCachaBtimapFrame(3, PLAYBACK_CACHE_DURATION);
        } else {
            playerLib = MediaPlayerFactory.getMediaPlayerLib(surfaceView, this, 3,true);
            playerLib.setStreamEncType(mDevice.params.previewEncType);
        }
        playerLib.init(surfaceView);
        playerLib.setShowSurfaceViewBottom(true);
        playerLib.setHwDecodeMode(true);
        playerLib.setPlayBack(true);
        playerLib.setPercent2Start(PLAYBACK_CACHE_DURATION);
        adapterPreviewFrameRate(mDevice);
        toPlayLive();
    }

    private void toPlayLive() {
        // Runs off the UI thread; the logon info for the current operating device must be set
        // before playLive asks it to switch to live.
        new VRunnable("PreviewInterfaceSettingActivity_toLive") {
            @Override
            public void vrun() {
                Device day = mDevice.getCurOprDev();
                devMgr.setLogonInfo(day);
                playLive(playerLib, day);
            }
        }.start();
    }

    private void playLive(AbsMediaPlayerLib playerLib, final Device day) {
        // The switch result is only logged; playback setup continues even when it is false.
        boolean rlt = AppLib.getInstance().liveMgr.playbaclLiveSwitch(day, 1, "");
        VLog.v(TAG, "[toLive] "+day.deviceName+"  playbaclLiveSwitch.api.cmd:"+rlt);
        try {
            AppLib.getInstance().liveMgr.setPlayMode(1);
            playerLib.init();
            int front = 6200;
            int back = 6202;
            int port = isFront ? front : back;
            playerLib.setAvDataPort(port);
            playerLib.setCurAspectRatio(1);
            playerLib.updateZoomMode();
            playerLib.setMediaPath(day.getLiveUrl(), 0);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    private void initOrSwitchFrontRear() {
        // These values only decide whether each listener is attached; the click handlers re-read
        // the fields so they use the latest mode after earlier toggles.
        int h = isFront ? horMode : rearHorMode;
        int v = isFront ? verMode : rearVerMode;
        if (SettingUtils.isSupport(h)) {
            settingView.setHorizontalListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int h = isFront ? horMode : rearHorMode;
                    String cmd = isFront ? "horizontal_mirror" : "scam_horizontal_mirror";
                    // mode 1 is on; toggle it
                    boolean on = h == 1;
                    final boolean finalOn = on;
                    // Sends the opposite state. The stored mode changes only when the device
                    // answers 0: a current mode of 1 becomes 2, and 2 (or any other value) becomes
                    // 1.
                    DeviceUtils.modifyDeviceParam(mDevice, DeviceUtils.getCommonParams(cmd, !on), new DataResponseCallback<Integer>() {
                        @Override
                        public void onDataResponse(Integer allResult) {
                            if (allResult == 0) {
                                int on = finalOn ? 2 : 1;
                                if (isFront) {
                                    horMode = on;
                                } else {
                                    rearHorMode = on;
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // Clearing the listener stops taps from acting on a camera that does not support
            // horizontal mirroring.
            settingView.setHorizontalListener(null);
        }
        // Vertical mirroring is only wired while the rear camera is selected; on the front camera
        // the listener is always cleared.
        if (!isFront && SettingUtils.isSupport(v)) {
            settingView.setVerticalListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int ver = isFront ? verMode : rearVerMode;
                    String cmd = isFront ? "vertical_mirror" : "scam_vertical_mirror";
                    // mode 1 is on; toggle it
                    boolean on = ver == 1;
                    final boolean finalOn = on;
                    DeviceUtils.modifyDeviceParam(mDevice, DeviceUtils.getCommonParams(cmd, !on), new DataResponseCallback<Integer>() {
                        @Override
                        public void onDataResponse(Integer allResult) {
                            if (allResult == 0) {
                                int on = finalOn ? 2 : 1;
                                if (isFront) {
                                    verMode = on;
                                } else {
                                    rearVerMode = on;
                                }
                            }
                        }
                    });
                }
            });
        } else {
            settingView.setVerticalListener(null);
        }
    }
    /**
     * <p>Description: 适配25帧视频机型预览帧率</p>
     */
    private void adapterPreviewFrameRate(Device currDevice) {
        // Leaves the player's default rate untouched unless the device is flagged for 25-frame
        // preview.
        if(currDevice != null && playerLib != null && VerConstant.isPreview25Frame(currDevice)){
            playerLib.setPreViewFrameRate(25);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        devMgr.unRegisterDeviceStateListener(this);
        // playerLib is still null when onCreate closed early before initLive ran.
        if (playerLib != null) {
            playerLib.destory();
        }
    }

    @Override
    public void connected(Device device) {

    }

    @Override
    public void disconnected(Device dev) {
        // A rename makes the device drop and reconnect, so disconnects during it are ignored.
        if (devMgr.isChangingDevName) {
            VLog.v(TAG, "AppLib.getInstance().devMgr.isChangingDevName = true");
            return;
        }
        if (mDevice != null && dev != null) {
            // Only a disconnect of this screen's own device, matched by UUID ignoring case, closes
            // it.
            if (dev.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
                finish();
            }
        }
    }

}
