/*
 * Runs a step-by-step update screen for the app itself, for a connected camera (over Wi-Fi or BLE)
 * and for the camera's eDog module, with the mode taken from the launching intent. Control enters
 * through initUpdateMode and then doTryAgain, which dispatches on currentRunFlag to the
 * internet/download step, the camera connect-and-upload step, the BLE OTA step or the reboot wait.
 * Each step sets currentRunFlag before it starts, so a retry resumes at the same place. Download,
 * upload, BLE and countdown callbacks arrive off the main thread and are forwarded to uiHandler as
 * numbered messages, which advance the flow. updateOperating brackets every step, and
 * updateStepItem repaints the seven HolderStepItem rows from currentRunFlag.
 */
package com.bririrex.app.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.github.symevik.BleManager;
import com.github.symevik.BluetoothBleMgr;
import com.github.symevik.data.BleDevice;
import com.github.symevik.ota.BleOtaManager;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.advertising.service.IIgnoreAdShowComponent;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.update.db.UpdateDao;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.AbsDownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VLoadStatusView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

/**
 * app更新、设备更新、eDog更新
 */
public class UpdateActivity extends AbsActionbarActivity implements View.OnClickListener, IIgnoreAdShowComponent {
    /**
     * Intent extra read once in onCreate. If it is absent the screen runs in UPDATE_MODE_APP, and
     * in that mode no device is looked up.
     */
    public static final String  EXTRA_UPDATE_MODE = "extra_update_mode";
    private static final String TAG               = "UpdateAcitvity";
    /**
     * Values stored in updateMode. Whether a camera update goes over BLE is decided from the
     * device by isBleDevice, not from this mode value. The flow itself branches on APP, CAMERA and
     * EDOG.
     */
    public static final int     UPDATE_MODE_APP   = 0;
    public static final int     UPDATE_MODE_CAMERA = 1;
    public static final int     UPDATE_MODE_EDOG   = 2;
    public static final int     UPDATE_MODE_BLE    = 3;
    /**
     * Countdown length in seconds for the reboot wait. startWaitRebootTimer ticks once per second,
     * so 300 means roughly five minutes before the step is declared done. The value is used when
     * no UpdateInfo is found or when the given time is zero or negative.
     */
    public static final long    DEFUALT_WAITING_TIME = 300l;


    /**
     * Bottom exit and retry buttons inside manualLayout. Their visibility, labels and colours are
     * rewritten by updateManualBtn, updateOperating and the wait-reboot and success branches of
     * updateStepItem.
     */
    private TextView manualExitBtn, manualAgainBtn;
    private ImageView phoneImg, cloudImg, cameraImg;
    private View animationLayout, manualLayout;

    /**
     * currentDevice is looked up from the uuid/bssid extras in initUpdateMode for every non-app
     * mode, and stays null in app mode. isBleDevice and isMstar tolerate null, but
     * isSingleDevUpdate and most device paths require a non-null device.
     */
    int           updateMode     = UPDATE_MODE_APP;
    Device        currentDevice;

    // 当前运行阶段标识
    int           currentRunFlag = 0;
    /**
     * Step identifiers. Only equality is tested on them, never order, so the BLE values 7 and 8
     * can sit after FINISH without affecting anything. doTryAgain maps each one back to the action
     * that restarts that step.
     */
    private static final int RUN_FLAG_SWITCH_INTERNET   = 0;
    private static final int RUN_FLAG_DOWNLOAD_FILE     = 1;
    private static final int RUN_FLAG_CONNECT_CAMERA    = 2;
    private static final int RUN_FLAG_UPLOAD_TO_CAMERA  = 3;
    private static final int RUN_FLAG_WAIT_CAMERA_REBOOT= 4;
    private static final int RUN_FLAG_UPDATE_SUCCESS    = 5;
    private static final int RUN_FLAG_FINISH            = 6;
    private static final int RUN_FLAG_CONNECT_BLE       = 7;
    private static final int RUN_FLAG_BLE_UPDATE        = 8;

    /**
     * Request codes that route results back. INSTALL_PACKAGE pairs with requestPermissions and is
     * read in onRequestPermissionsResult. OPEN_INSTALL_UNKNOWN pairs with startActivityForResult
     * and is read in onActivityResult.
     */
    private static final int REQUEST_CODE_INSTALL_PACKAGE = 1;
    private static final int REQUEST_CODE_OPEN_INSTALL_UNKNOWN = 2;

    /**
     * One holder per row of the step list. Their view references are filled in by initView, so
     * setStatus, update and setRowVisible must not run before initView has been called from
     * initUpdateMode.
     */
    private HolderStepItem holderInternet    = new HolderStepItem();
    private HolderStepItem holderDownload    = new HolderStepItem();
    private HolderStepItem holderConnCamera  = new HolderStepItem();
    private HolderStepItem holderUpload      = new HolderStepItem();
    private HolderStepItem holderBleUpdate   = new HolderStepItem();
    private HolderStepItem holderReboot      = new HolderStepItem();
    private HolderStepItem holderSuccess     = new HolderStepItem();

    /**
     * Resolved text colours, filled by initColor. textColorError equals textColorWhite under the
     * custom config and textColorNone otherwise, so an errored title is painted grey in both
     * cases.
     */
    private int textColorNone, textColorLoad, textColorError, textColorFinish, textColorWhite;

    private int blackColor, whiteColor;
    private int statusRowBgNormal, statusRowBgError;

    private int bottomBtnTextEnableLeft, bottomBtnTextEnableRight, bottomBtnTextDisable;
    /**
     * The background fields hold drawable resource ids that are passed to setBackgroundResource;
     * they are not colour values.
     */
    private int bottomBtnBgEnableBlue, bottomBtnBgEnableTheme, bottomBtnBgDisable, bottomBtnBgRed, bottomBtnBgWhite;

    /**
     * True while a step is in flight. It blocks doTryAgain, the help-row clicks and the exit
     * button. It is set through updateOperating, and the isMstar() wait-reboot branch of
     * updateStepItem also clears it directly so the reboot-confirm button works.
     */
    private boolean      isOperating     = false;

    /**
     * A new VTimer is created by each startWaitRebootTimer call. It is cancelled and set to null
     * when the countdown drops below zero, and also in onDestroy.
     */
    private VTimer rebootTimer;
    UpdateMgr updateMgr;
    /**
     * Byte counters behind the progress bars. downLoadInfo is replaced on every download-start
     * message. uploadInfo is created in upListener.onStart and its loadSize is then written by
     * each onUploadSize.
     */
    private FileLoadInfo downLoadInfo, uploadInfo;
    private long uploadBaseSize;

    /**
     * Countdown seconds used when doTryAgain restarts the reboot wait for an isMstar() device. It
     * stays 50 until message 259 copies bigUpdateTime from the model's UpdateInfo.
     */
    private long updateTimeMStar = 50l;

    //升级设备集合
    List<Device> updateDevs = new ArrayList<Device>();
    /**
     * Target of the current firmware upload when two associated devices are updated. It is null
     * until upload() picks updateDevs.get(0), then moves to get(1) for the second pass; for a
     * single device it is currentDevice.
     */
    Device curUploadDevice;

    //下载进度监听，转发给 uiHandler 刷新ui
    private AbsDownloadProgressListener downListener = new AbsDownloadProgressListener() {

        // The listeners are declared before uiHandler but only read it when a callback fires,
        // which is after construction has finished. Message 1 carries the file size boxed as a
        // Long, and the handler unboxes it with a (long) cast.
        @Override
        public void onStart(long fileSize) {
            uiHandler.sendMessage(uiHandler.obtainMessage(1, fileSize));
        }

        @Override
        public void onDownError(TransportException e) {
            // Message 4 detaches the listener and stops the operation. currentRunFlag stays
            // DOWNLOAD_FILE, so the retry button restarts from the internet connection.
            uiHandler.sendMessage(uiHandler.obtainMessage(4, e));
        }

        @Override
        public void onFinish(String downedFile) {
            VLog.v(TAG, "onFinish(String downedFile) " + downedFile);
            // Message 3 is sent for each finished file. The handler only moves on once updateMgr
            // reports all files ready; otherwise the message changes nothing and the screen stays
            // on the download step.
            uiHandler.sendMessage(uiHandler.obtainMessage(3, downedFile));
        }

        @Override
        public void onDownloadSize(long size) {
            // The handler stores this value as loadSize rather than adding it, so it is treated as
            // a running total of bytes, not as a delta.
            uiHandler.sendMessage(uiHandler.obtainMessage(2, size));
        }

        @Override
        public boolean isInterrupt() {
            // Returning false means this screen never asks for the download to stop. It
            // disconnects by setting updateMgr.uiUpdateFileDownListener to null instead.
            return false;
        }

        @Override
        public void onStopped(String localPath) {
        }
    };

    /**
     * Upload callbacks map to handler messages: 257 for start, 258 for progress, 259 for finish
     * and 260 for error. Only onUploadSize touches uploadInfo before posting.
     */
    UploadProgressListener   upListener     = new UploadProgressListener() {
        @Override
        public void onUpError(Exception e) {
            // Message 260 calls updateOperating(false) while the flag is still UPLOAD_TO_CAMERA.
            // The retry button then runs doConnectCamera(true, true), which reconnects before
            // uploading again.
            uiHandler.sendEmptyMessage(260);
            VLog.e(TAG, "onUpError" + e);
        }

        @Override
        public void onUploadSize(long size) {
            VLog.d(TAG, "upListener onUploadSize：size" + size);
            // This writes uploadInfo on the callback thread before posting 258, so it relies on
            // onStart having created uploadInfo first.
            uploadInfo.loadSize = uploadBaseSize + size;
            uiHandler.sendEmptyMessage(258);
        }

        @Override
        public void onStart(long fileSize) {
            VLog.d(TAG, " onStart：fileSize" + fileSize);
            // A single device, or a run with only one queued device, uses this file's size as the
            // total. When the isAssociaChildSelf device uploads first in a two-device run, the
            // total adds the second device's stored fileSize so one bar spans both uploads. For
            // example, a 20 MB file plus 30 MB stored gives 50 MB.
            uploadBaseSize = 0;
            if(isSingleDevUpdate() || updateDevs.size() ==1){
                uploadInfo = new FileLoadInfo();
                uploadInfo.fileSize = fileSize;
            }else if(!isSingleDevUpdate() && curUploadDevice.isAssociaChildSelf()){
                uploadInfo = new FileLoadInfo();
                uploadInfo.fileSize = updateMgr.updateDao.queryByModel(updateDevs.get(1).model).fileSize + fileSize;
            }else if(uploadInfo != null){
                uploadBaseSize = uploadInfo.fileSize - fileSize;
            }
            // When neither branch matches (the second device of a two-device run), any uploadInfo
            // left from the first upload is kept along with its combined total. A new one is built
            // only if none exists yet.
            if(uploadInfo == null){
                uploadInfo = new FileLoadInfo();
                uploadInfo.fileSize = fileSize;
            }
            uiHandler.sendEmptyMessage(257);
        }

        @Override
        public void onFinish(String uploadFile) {
            VLog.d(TAG, "onFinish：uploadFile" + uploadFile);
            uiHandler.sendEmptyMessage(259);
        }

        @Override
        public boolean isInterrupt() {
            return false;
        }
    };

		@SuppressLint("NewApi")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// initColor must run before initUpdateMode, because initUpdateMode ends in doTryAgain,
			// which paints the rows with these colours. isOnUpdateActivity stays true until
			// onDestroy clears it.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.update_activity_layout);
			updateMgr = AppLib.getInstance().updateMgr;
			updateMgr.isOnUpdateActivity = true;
			DisplayUtils.keepScreenOn(this, true);
			this.initColor();
	        int mode = this.getIntent().getIntExtra(EXTRA_UPDATE_MODE,UPDATE_MODE_APP);
            this.initUpdateMode(mode);
		}

    /**
     * Main-thread dispatcher for every background event. Codes 1–4 are download, 257–260 are
     * upload, 516 is the reboot countdown tick and 517 is BLE OTA progress. It is released in
     * onDestroy.
     */
    @SuppressLint("HandlerLeak")
    WeakHandler<UpdateActivity> uiHandler = new WeakHandler<UpdateActivity>(this) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                //开始下载
                case 1:
                    VLog.d(TAG, "down_start");
                    String message     = getString(R.string.update_lable_status_download_file);
                    // The code treats getNeedDownFiles(true) as all files and
                    // getNeedDownFiles(false) as those still pending, which gives a 1-based index.
                    // For example, 3 total with 2 pending gives 3-2+1 = 2, shown as "(2/3)".
                    int    totalFile = updateMgr.getNeedDownFiles(true).size();
                    int    progFile  = totalFile - updateMgr.getNeedDownFiles(false).size() + 1;
                    String finalTitle = message + "(" + progFile + "/" + totalFile + ")";
                    long totalSize = (long)msg.obj;
                    // Progress is only shown while downListener.objTag is set. Case 2 also casts
                    // that tag to UpdateInfo to recover a file size.
                    if (downListener.objTag != null) {
                        downLoadInfo = new FileLoadInfo();
                        downLoadInfo.fileSize = totalSize;
                        String finalSize =  FileUtils.showFileSize(downLoadInfo.loadSize) + "/"
                                + FileUtils.showFileSize(downLoadInfo.fileSize);
                        holderDownload.update(downLoadInfo.getProgress(), finalTitle, finalSize);
                    }
                    break;

                //更新下载进度
                case 2:
                    long size = (long) msg.obj;
                    if (downListener.objTag != null) {
                        // This covers a size message arriving before any start message built
                        // downLoadInfo. The total then falls back to the fileSize recorded in the
                        // tagged UpdateInfo.
                        if (downLoadInfo == null) {
                            UpdateInfo u = (UpdateInfo) downListener.objTag;
                            downLoadInfo = new FileLoadInfo();
                            downLoadInfo.fileSize = u.fileSize;
                        }
                        downLoadInfo.loadSize = size;
                        String sizeStr = FileUtils.showFileSize(downLoadInfo.loadSize) + "/"
                                + FileUtils.showFileSize(downLoadInfo.fileSize);
                        holderDownload.update(downLoadInfo.getProgress(), null, sizeStr);
                    }
                    break;

                    //下载完成
                case 3:
                    VLog.d(TAG, "updateMgr.isAllUpdateFileReady():" + updateMgr.isAllUpdateFileReady());
                    // In app mode, all files being ready ends the flow as FINISH and goes into the
                    // install-permission path. For camera or eDog, the flow continues to the BLE
                    // connection, or to doConnectCamera(true, true), which sets CONNECT_CAMERA and
                    // uploads after connecting.
                    if (updateMgr.isAllUpdateFileReady()) {
                        updateMgr.uiUpdateFileDownListener = null;
                        if (updateMode == UPDATE_MODE_APP) {
                            currentRunFlag = RUN_FLAG_FINISH;
                            updateSuccess();
                            updateOperating(false);
                            onCallPermission();
                        }else{
                            if(isBleDevice()){
                                doConnectBle();
                            }else{
                                doConnectCamera(true,true);
                            }
                        }
                    }
                    break;

                    //下载出错
                case 4:
                    VLog.d(TAG, "down error");
                    //终止下载时释放可能存在的监听器
                    updateMgr.uiUpdateFileDownListener = null;
                    updateOperating(false);
                    break;

                //开始上传
                case 257:
                   // Start and progress both redraw the upload bar from uploadInfo.getProgress().
                   // Titles and sizes are passed as null so the row keeps its current text.
                   holderUpload.update(uploadInfo.getProgress(),null, null);
                   break;

                //上传进度
                case 258:
                    holderUpload.update(uploadInfo.getProgress(),null, null);
                    break;

                    //上传完成
                case 259:
                    // doCheckCameraUpload is false only when another queued device still needs its
                    // file. In that case doConnectCamera(true, false) sets UPLOAD_TO_CAMERA and
                    // upload() advances curUploadDevice to the second device.
                    if(doCheckCameraUpload()){
                        if(updateMode == UPDATE_MODE_CAMERA) {
                            currentRunFlag = RUN_FLAG_WAIT_CAMERA_REBOOT;
                            // For an isMstar() device no timer starts here. updateStepItem(false)
                            // under WAIT_CAMERA_REBOOT shows a single confirm button and clears
                            // isOperating, and pressing it makes doTryAgain start the countdown
                            // with updateTimeMStar. The break leaves case 259 entirely, so the
                            // background control commands below are not sent.
                            if(isMstar()) {
                                UpdateInfo _info = updateMgr.updateDao.queryByModel(currentDevice.model);
                                if(_info != null) {
                                    updateTimeMStar = _info.bigUpdateTime;
                                }
                                updateStepItem(false);
                                break;
                            }else {
                                // The wait is the largest time among the queued devices. It uses
                                // bigUpdateTime if any device needs a big update, otherwise
                                // smallUpdateTime. For example, small times of 60 and 90 give a
                                // 90-second countdown. Each queued device needs an UpdateInfo row,
                                // because dInfo is read without a null check.
                                boolean xiaobuUp = isHasDeviceNeedBigUpdate();
                                UpdateInfo info = null;
                                if (isSingleDevUpdate()) {
                                    info = updateMgr.updateDao.queryByModel(currentDevice.model);
                                } else {
                                    long xiaobuTime = 0, buTime = 0;
                                    for (Device iDev : updateDevs) {
                                        UpdateInfo dInfo = updateMgr.updateDao.queryByModel(iDev.model);
                                        if (xiaobuUp) {
                                            buTime = dInfo.bigUpdateTime;
                                            if (buTime > xiaobuTime) {
                                                xiaobuTime = buTime;
                                                info = dInfo;
                                            }
                                        } else {
                                            buTime = dInfo.smallUpdateTime;
                                            if (buTime > xiaobuTime) {
                                                xiaobuTime = buTime;
                                                info = dInfo;
                                            }
                                        }
                                    }
                                }
                                // No UpdateInfo falls back to DEFUALT_WAITING_TIME. A stored time
                                // of zero or less is also replaced by that default inside
                                // startWaitRebootTimer.
                                if (info == null) {
                                    startWaitRebootTimer(DEFUALT_WAITING_TIME);
                                } else {
                                    if (xiaobuUp) {
                                        startWaitRebootTimer(info.bigUpdateTime);
                                    } else {
                                        startWaitRebootTimer(info.smallUpdateTime);
                                    }
                                }
                                updateStepItem(false);
                            }
                        }else if(updateMode == UPDATE_MODE_EDOG){
                            currentRunFlag = RUN_FLAG_UPDATE_SUCCESS;
                            List<UpdateInfo> needDownInfos = new ArrayList<>();
                            if (updateMgr.allNeedDownInfos != null) {
                                needDownInfos.addAll(updateMgr.allNeedDownInfos);
                            }
                            for (UpdateInfo iUpdateInfo : needDownInfos) {
                                if(isSingleDevUpdate()){
                                    if(iUpdateInfo.model.equalsIgnoreCase(currentDevice.eDogModel)){
                                        currentDevice.eDogVersion = iUpdateInfo.version;
                                        currentDevice.eDogStatus = 0;//刷新本地升级状态
                                        AppLib.getInstance().devMgr.devDao.updateByBssid(currentDevice);
                                        updateMgr.forceRefreshUpdateInfo();
                                        break;
                                    }
                                }else{
                                    List<Device> devs = new ArrayList<>();
                                    if(updateDevs != null){
                                        devs.addAll(updateDevs);
                                    }
                                    for(Device  dev:devs){
                                        if(iUpdateInfo.model.equalsIgnoreCase(dev.eDogModel)){
                                            dev.eDogVersion = iUpdateInfo.version;
                                            dev.eDogStatus = 0;//刷新本地升级状态
                                            AppLib.getInstance().devMgr.devDao.updateByBssid(dev);
                                            updateMgr.forceRefreshUpdateInfo();
                                            // This break only ends the device loop for the current
                                            // UpdateInfo, so each UpdateInfo updates at most one
                                            // device before the outer loop moves to the next
                                            // entry.
                                            break;
                                        }
                                    }
                                }
                            }
                            updateOperating(false);
                        }
                        // Runs for both camera and eDog after the last upload. On a background
                        // thread it sends DEV_SEND_SET_UPD_INFO to currentDevice and waits for the
                        // reply, and it sends DEV_TEST_UPGRADE_CONFIRM only when that reply's
                        // faultNo is 0.
                        AsyncUtils.runOnBg(()->{
                            if (RemoteOptor.synSendCtrlCmd(currentDevice, AbsApi.DEV_SEND_SET_UPD_INFO, updateMgr.getUpdateInfo()).faultNo == 0) {
                                RemoteOptor.synSendCtrlCmd(currentDevice, AbsApi.DEV_TEST_UPGRADE_CONFIRM, null);
                            }
                        });
                    }else{
                       doConnectCamera(true, false);
                    }
                    break;

                case 260:
                    updateOperating(false);
                    break;

                case 516:{
                    // The timer sends one tick per second. A negative value stops the timer, 0
                    // ends the wait, and a positive value shows the remaining seconds in the
                    // reboot row, for example "(42s)". The tick after 0 arrives as -1, which is
                    // what cancels the timer.
                    int remainSeconds = msg.arg1;
                    if (remainSeconds < 0) {
                        stopWaitRebootTimer();
                    } else if (remainSeconds == 0) {
                        VLog.d(TAG, "WAIT_REBOOT:msg.arg1:" + msg.arg1);

                        // For an isMstar() device, reaching 0 counts as success without reading
                        // the device version. Entries for this model are removed with
                        // iterator.remove(), which avoids a ConcurrentModificationException, and
                        // code 459009 is broadcast. Then updateSuccess's view changes are repeated
                        // inline, without forceRefreshUpdateInfo.
                        if (isMstar()) {
                            currentRunFlag = RUN_FLAG_UPDATE_SUCCESS;
                            for (Iterator<UpdateInfo> it = AppLib.getInstance().updateMgr.allNeedDownInfos.iterator(); it.hasNext();) {
                                UpdateInfo value = it.next();
                                if(value.model.equals(currentDevice.model)){
                                    it.remove();
                                }
                            }
                            AppLib.getInstance().updateMgr.notifyMessage(459009, null);
                            updateStepItem(false);
                            VLog.v(TAG, "updateSuccess-- updateMode: " + updateMode);
                            findViewById(R.id.update_animation_success_layout).setVisibility(View.VISIBLE);
                            if (updateMode == UPDATE_MODE_APP) {
                                ((TextView)findViewById(R.id.update_animation_success_text)).setText(R.string.update_lable_status_download_ok);
                            } else if (updateMode == UPDATE_MODE_CAMERA) {
                                ((TextView)findViewById(R.id.update_animation_success_text)).setText(R.string.update_lable_status_camera_newest);
                            }
                            bottomBtnTextEnableLeft = textColorWhite;
                            updateOperating(false);
                        }else {
                            // For other devices, a finished countdown counts as success. If any
                            // device still has an eDog update pending, the flag becomes FINISH,
                            // whose retry button is labelled for the eDog upload, and doTryAgain
                            // then restarts the screen in EDOG mode.
                            boolean isEdogNeedUpdate = false;
                            if (isSingleDevUpdate()) {
                                isEdogNeedUpdate = updateMgr.isHasEdogNedUpdate(currentDevice);
                            } else {
                                for (Device _dev : updateDevs) {
                                    if (updateMgr.isHasEdogNedUpdate(_dev)) {
                                        isEdogNeedUpdate = true;
                                    }
                                }
                            }
                            currentRunFlag = isEdogNeedUpdate ? RUN_FLAG_FINISH : RUN_FLAG_UPDATE_SUCCESS;
                            updateSuccess();
                            updateOperating(false);
                        }
                    }else{
                        String _tip = getString(R.string.update_lable_status_camera_reboot);
                        holderReboot.update(0, _tip+"("+msg.arg1+"s)", "");
                    }
                    break;
                }
                case 517://ble update
                   // BLE progress arrives as a boxed Integer percentage. It fills the bar and
                   // shows text such as "(37%)" in the BLE row.
                   int  bleProgress = (int) msg.obj;
                   holderBleUpdate.update(bleProgress,null,"("+bleProgress+"%)");
                    break;
            }
        }
    };

    private boolean assDoubleDevNedUpdate() {
        // True only when currentDevice is associated and both it and getSlaveDev() are online with
        // status 1. Camera mode checks updateStatus and eDog mode checks eDogStatus; any other
        // mode returns false.
        if (!currentDevice.isAssociated()) {
            return false;
        }
        if (updateMode == UPDATE_MODE_CAMERA) {
           return currentDevice.isOnline() && currentDevice.updateStatus == 1
                    && currentDevice.getSlaveDev().isOnline() && currentDevice.getSlaveDev().updateStatus == 1;
        }else if(updateMode ==  UPDATE_MODE_EDOG ){
           return currentDevice.isOnline() && currentDevice.eDogStatus == 1
                    &&currentDevice.getSlaveDev().isOnline() && currentDevice.getSlaveDev().eDogStatus == 1;
        }
        return false;
    }

    private boolean doCheckCameraUpload(){
       // Decides whether the finished upload was the last one. It is true for a single device,
       // after the isAssociaParentSelf device (queued second by initUpdateDevs), or after an
       // isAssociaChildSelf device that was the only one queued. It is false when the
       // isAssociaChildSelf device finishes with a second device still queued.
       if(isSingleDevUpdate()){
           return true;
       }else if(curUploadDevice.isAssociaParentSelf()){
           return true;
       }else if(curUploadDevice.isAssociaChildSelf() && updateDevs.size() == 1){
           return true;
       }
        return false;
    }

    /**
     * 连接蓝牙设备
     */

    private void doConnectBle(){
        // The row painted here is whatever currentRunFlag holds, normally CONNECT_BLE. If
        // BleManager already reports the mac address as connected, the connect call is skipped. A
        // null BleDevice from the connect callback marks the step as failed; a device starts the
        // OTA straight away.
        updateOperating(true);
        updateStepItem(false);
        if(!BleManager.getInstance().isConnected(currentDevice.macAddr)) {
            BluetoothBleMgr.getInstance().connectBLEDevice(currentDevice, this, new VCallBack() {
                @Override
                public Object callBack(Object bleDevice) {
                    if ((BleDevice) bleDevice == null) {
                        updateOperating(false);
                    } else {
                        doUpdateBle();
                    }
                    return null;
                }
            });
        }else{
            doUpdateBle();
        }
    }

    private void doConnectCamera(boolean isUpload, boolean isFinishFlow) {
        // The flags select the step. (true, true) after a download gives CONNECT_CAMERA; (true,
        // false) for the next device's upload gives UPLOAD_TO_CAMERA; (false, any) after a reboot
        // gives WAIT_CAMERA_REBOOT. The last case also marks the device as not connected so it is
        // logged in again before checkVersion. isFinishFlow only matters when isUpload is true.
        updateOperating(true);
        if(isUpload) {
            if(isFinishFlow) {
                currentRunFlag = RUN_FLAG_CONNECT_CAMERA;
            }else{
                currentRunFlag = RUN_FLAG_UPLOAD_TO_CAMERA;
            }
        }else{
            currentRunFlag = RUN_FLAG_WAIT_CAMERA_REBOOT;
            currentDevice.isConnected = false;
        }
        updateStepItem(false);
        // onPreConn and onConnectResult lead to the same next step, so a success through either
        // callback results in a login, an upload or a version check.
        netMgr.startNetworkConnectTask(currentDevice, new NetworkConnectListener() {
            @Override
            public boolean onPreConn(boolean authenticateSucc, boolean result) {
                if (authenticateSucc) {
                    //未连接，且非mstar需要做连接动作
                    if(!currentDevice.isConnected && !isMstar()){
                        connectDevice();
                    }else{
                        if(isUpload){
                            upload();
                        }else{
                            checkVersion();
                        }
                    }
                }
                return authenticateSucc;
            }

            public void onException(int errType) {
            }

            @Override
            public void onConnectResult(boolean succ, boolean result) {
                if (succ) {
                    //未连接，且非mstar需要做连接动作
                    if(!currentDevice.isConnected && !isMstar()){
                        connectDevice();
                    }else{
                        if(isUpload){
                            upload();
                        }else{
                            checkVersion();
                        }
                    }
                } else {
                    // A failed network join ends the operation with the flag unchanged, so the
                    // retry button repeats this connection. The result of
                    // isNotAlreadyConnectedAndNearBy is not used.
                    updateOperating(false);
                    DeviceConnectUtils.isNotAlreadyConnectedAndNearBy(currentDevice);
                }
            }

            @Override
            public boolean onConnecting() {
                return false;
            }

            //检查版本号
            void checkVersion(){
                // The update counts as successful when currentDevice.version matches the stored
                // version, ignoring case; a missing UpdateInfo counts as failure. With one
                // isAssociaChildSelf device queued, success is assumed and that device's version
                // is copied from its stored info. With two queued, only currentDevice is compared.
                // Any other queue size fails.
                VLog.d(TAG,"doCheckVersion");
                boolean isUpdateSuc = false;
                if(isSingleDevUpdate()) {
                    UpdateInfo info = updateMgr.updateDao.queryByModel(currentDevice.model);
                    if(info != null) {
                        VLog.d(TAG,"---info---："+info.version+"   currentDevice.version:"+currentDevice.version);
                        isUpdateSuc = currentDevice.version.equalsIgnoreCase(info.version);
                    }
                }else {
                    if(updateDevs.size() == 1 && updateDevs.get(0).isAssociaParentSelf()){
                        UpdateInfo info = updateMgr.updateDao.queryByModel(currentDevice.model);
                        if(info != null) {
                            isUpdateSuc = currentDevice.version.equalsIgnoreCase(info.version);
                        }
                     }else if(updateDevs.size() == 1 && updateDevs.get(0).isAssociaChildSelf()){
                        isUpdateSuc = true;
                        syncDevVersion();
                    }else if(updateDevs.size() == 2) {
                        UpdateInfo info = updateMgr.updateDao.queryByModel(currentDevice.model);
                        if(info != null) {
                            isUpdateSuc = currentDevice.version.equalsIgnoreCase(info.version);
                        }
                        syncDevVersion();
                    }else{
                        isUpdateSuc = false;
                    }
                }
                // On success the flag becomes FINISH if an eDog update is still pending, otherwise
                // UPDATE_SUCCESS. On failure only the operation stops, which leaves
                // WAIT_CAMERA_REBOOT in place so a retry reconnects and checks again.
                if(isUpdateSuc){
                    boolean isEdogNeedUpdate = false;
                    if(isSingleDevUpdate()){
                        isEdogNeedUpdate = updateMgr.isHasEdogNedUpdate(currentDevice);
                    }else{
                        for(Device dev:updateDevs){
                            if(updateMgr.isHasEdogNedUpdate(dev)){
                                isEdogNeedUpdate = true;
                            }
                        }
                    }
                    if (isEdogNeedUpdate) {
                        currentRunFlag = RUN_FLAG_FINISH;
                    }else{
                        currentRunFlag = RUN_FLAG_UPDATE_SUCCESS;
                    }
                        updateSuccess();
                        updateOperating(false);
                    }else{
                        updateOperating(false);
                    }
                }
            //同步设备版本
            void syncDevVersion(){

                // Only acts in camera mode and only on updateDevs.get(0) when that device
                // isAssociaChildSelf. It stores the version from that device's UpdateInfo and
                // persists it. The callers only reach it with one or two queued devices, so get(0)
                // always has an element.
                if(updateMode == UPDATE_MODE_CAMERA ) {
                    Device _dev = updateDevs.get(0);
                    if(_dev != null && _dev.isAssociaChildSelf()){
                        UpdateInfo _info = updateMgr.updateDao.queryByModel(_dev.model);
                        if(_info == null){
                            return;
                        }
                        _dev.version = _info.version;
                        AppLib.getInstance().devMgr.devDao.update(_dev);
                    }
                }
            }
            //连接设备
            void connectDevice(){
                // connectToDev runs on a VRunnable worker thread and returns 0 on success. After
                // success the worker sleeps 5 s for a single device or 20 s (2*10*1000 ms) for a
                // pair, off the main thread. The next step is then posted through uiHandler, so
                // upload and checkVersion run on the main thread. A non-zero code only ends the
                // operation.
                VLog.d(TAG,"doConnDevice()");
                new VRunnable("devMgr_connectToDev") {
                    int errCode = -1;
                    public void vrun() {
                        errCode = AppLib.getInstance().devMgr.connectToDev(currentDevice, currentDevice.loginLevel, false);
                        VLog.d(TAG,"---errCode---"+errCode +"  currentDevice:"+currentDevice.version +" currentDevice.eDogVersion:"+currentDevice.eDogVersion);
                        if (errCode == 0) {
                            if(isSingleDevUpdate()){
                                TimeUtils.sleep(5 * 1000l);
                            }else{
                                TimeUtils.sleep(2 * 10 * 1000l);
                                VLog.d(TAG,"---errCode---"+errCode +"  currentDevice.getSlaveDev():"+currentDevice.getSlaveDev().version +" currentDevice.getSlaveDev().eDogVersion:"+currentDevice.getSlaveDev().eDogVersion);
                            }
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(isUpload){
                                        upload();
                                    }else{
                                        checkVersion();
                                    }
                                }
                            });
                        }else{
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateOperating(false);
                                }
                            });
                        }
                    }
                }.start();
            }
            //上传文件
            void upload(){
                // initUpdateDevs returns at once if the queue is already filled, so both upload
                // passes share the same list. The && binds tighter than ||, so the guard reads
                // (associated and not isAssociaChildSelf) or isSdCardCanInstall(); any other
                // device ends the operation without uploading.
                VLog.d(TAG,"doUpload()");
                currentRunFlag = RUN_FLAG_UPLOAD_TO_CAMERA;
                initUpdateDevs();
                updateStepItem(false);
                if (currentDevice.isAssociated() && !currentDevice.isAssociaChildSelf() || currentDevice.isSdCardCanInstall()) {
                    // An isAssociaParentSelf device with nothing queued and no hard-parent
                    // association has nothing to send, so the operation ends here.
                    if(currentDevice.isAssociaParentSelf() && updateDevs.size() == 0&& !currentDevice.isAssociateByHardParent()){
                            updateOperating(false);
                        return;
                    }
                    //如果是单机升级
                   if(isSingleDevUpdate()){
                       // The target is chosen in queue order. A single device uploads itself. The
                       // first pass of a pair takes get(0). After an isAssociaChildSelf upload
                       // with two queued, the second pass takes get(1). Any other state keeps the
                       // previous target.
                       curUploadDevice = currentDevice;
                   }
                   else if(curUploadDevice == null){
                       curUploadDevice = updateDevs.get(0);
                   }else if(curUploadDevice.isAssociaChildSelf() && updateDevs.size() == 2){
                       curUploadDevice = updateDevs.get(1);
                   }
                    updateAnimation(true, false);
                    // Thumbnail, resource and track downloads are halted so that no other transfer
                    // is running when uploadDeviceFw starts sending the firmware with upListener.
                    AppLib.getInstance().liveMgr.stopDownloadThumbTask(null);
                    AppLib.getInstance().localResMgr.downMgr.stop(null);
                    AppLib.getInstance().trackMgr.trackDownMgr.stopDownloadTrack();
                    updateMgr.uploadDeviceFw(curUploadDevice, upListener);
                } else {
                    updateOperating(false);
                }
            }
        });
    }

    /**
     * Paints the internet row as active and marks the screen busy, then asks netMgr for an
     * internet connection. The inner doDown receives the connection's result flag as inWifiNet.
     */
    private void doConnectInternetDownload() {
        VLog.v(TAG, "doConnectInternetDownload");
        currentRunFlag = RUN_FLAG_SWITCH_INTERNET;
        updateStepItem(false);
        updateOperating(true);
        netMgr.startInternetConnectTask(new NetworkConnectListener() {
            @Override
            public boolean onPreConn(boolean authenticateSucc, boolean result) {
                // Downloading starts from onPreConn only when both flags are true. Otherwise the
                // step waits for onConnectResult, where a success with a false result leads to the
                // size confirmation dialog.
                if (authenticateSucc && result) {
                    doDown(result);
                }
                return authenticateSucc && result;
            }

            public void onException(int errType) {
            }

            @Override
            public void onConnectResult(boolean succ, boolean result) {
                if (succ) {
                    doDown(result);
                } else {
                    updateOperating(false);
                }
            }

            @Override
            public boolean onConnecting() {
                return false;
            }

            void doDown(boolean inWifiNet) {
                VLog.d(TAG, "doDown");
                // On Wi-Fi the download starts immediately. The listener is attached before
                // startAsynDownloadAllUpdate so the first start message reaches this screen. The
                // title is pre-filled with the same (current/total) counter that message 1 later
                // recomputes.
                if (inWifiNet) {
                    currentRunFlag = RUN_FLAG_DOWNLOAD_FILE;
                    updateStepItem(false);
                    updateMgr.uiUpdateFileDownListener = downListener;
                    updateMgr.startAsynDownloadAllUpdate();
                    updateAnimation(true, true);
                    String  message = getString(R.string.update_lable_status_download_file);
                    int     totalFile = updateMgr.getNeedDownFiles(true).size();
                    int     progFile  = totalFile - updateMgr.getNeedDownFiles(false).size() + 1;
                    String  title = message + "(" + progFile + "/" + totalFile + ")";
                    holderDownload.update(0, title, "");
                } else {
                    // Off Wi-Fi, the total size of all pending files is put into the prompt, for
                    // example "52.3MB". Back cannot dismiss the dialog. Confirm runs the same
                    // start sequence as the Wi-Fi branch, and cancel ends the operation with the
                    // flag still DOWNLOAD_FILE.
                    long allDownFileTotal = updateMgr.getAllNeedDownFileSize();
                    String tips = String.format(getString(R.string.about_con_version_hasnew_wifi_notconnect), FileUtils.showFileSize(allDownFileTotal));
                    InfoSimpleDlg dialog = DialogUitls.createConfirmDlg(UpdateActivity.this, tips);
                    dialog.isBackCancel = false;
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            currentRunFlag = RUN_FLAG_DOWNLOAD_FILE;
                            updateStepItem(false);
                            updateMgr.uiUpdateFileDownListener = downListener;
                            updateMgr.startAsynDownloadAllUpdate();
                            updateAnimation(true, true);
                            String  message = getString(R.string.update_lable_status_download_file);
                            int     totalFile = updateMgr.getNeedDownFiles(true).size();
                            int     progFile  = totalFile - updateMgr.getNeedDownFiles(false).size() + 1;
                            String  title = message + "(" + progFile + "/" + totalFile + ")";
                            holderDownload.update(0, title, "");
                        }
                    });
                    dialog.setCancleCallBack(new com.bririrex.app.sdk.common.VCallBack() {
                        @Override
                        public Object callBack(Object arg0) {
                            updateOperating(false);
                            return null;
                        }
                    });
                    dialog.show();
                }
            }

        });
    }

    private void doTryAgain() {
        // Single dispatcher for starting or resuming a step. It is called from initUpdateMode,
        // onResume and the retry button, and does nothing while isOperating is true. An
        // interrupted upload restarts from the camera connection, and a download restarts from the
        // internet connection.
        VLog.v(TAG, "doTryAgain-- isOperating: " + isOperating);
        if (isOperating) {
            return;
        }
        VLog.v(TAG, "doTryAgain-- currentRunFlag：" + currentRunFlag);
        switch (currentRunFlag) {
            case RUN_FLAG_SWITCH_INTERNET:
            case RUN_FLAG_DOWNLOAD_FILE:
                doConnectInternetDownload();
                break;
            case RUN_FLAG_CONNECT_BLE:
                doConnectBle();
                break;
            case RUN_FLAG_CONNECT_CAMERA:
            case RUN_FLAG_UPLOAD_TO_CAMERA:
                doConnectCamera(true, true);
                break;
            // isMstar() devices hide the buttons, set the reboot row to in progress and count down
            // updateTimeMStar seconds. Other devices reconnect with doConnectCamera(false, false)
            // and compare versions.
            case RUN_FLAG_WAIT_CAMERA_REBOOT:
                if(isMstar()){
                    manualLayout.setVisibility(View.GONE);
                    holderReboot.setStatus(1);
                    startWaitRebootTimer(updateTimeMStar);
                }else {
                    doConnectCamera(false, false);
                }
                break;
            case RUN_FLAG_BLE_UPDATE:
                doUpdateBle();
                break;
            // In app mode, FINISH shows success again and repeats the install-permission path. In
            // camera mode it switches the whole screen to EDOG mode, which reuses currentDevice.
            // UPDATE_SUCCESS and any unlisted flag do nothing.
            case RUN_FLAG_FINISH:
                if (updateMode == UPDATE_MODE_APP) {
                    updateSuccess();
                    updateOperating(false);
                    onCallPermission();
                } else if (updateMode == UPDATE_MODE_CAMERA) {
                    updateDevs.clear();
                    curUploadDevice = null;
                    initUpdateMode(UPDATE_MODE_EDOG);
                }
                break;
        }
    }
    //升级app
    private void doAppInstall(){

    }
    /**
     * 启动蓝牙升级
     */
    private void doUpdateBle() {
        // Once an OTA error has set closeBle, every later attempt only repaints the BLE row as
        // failed. Stored info is read through a new UpdateDao, and that info must exist because
        // toString is called on it.
        VLog.v(TAG,"doUpdateBle");
        if(closeBle){
            updateOperating(false);
            return;
        }
        currentRunFlag = RUN_FLAG_BLE_UPDATE;
        updateStepItem(false);
        UpdateDao dao = new UpdateDao(this);
        updateOperating(true);
        UpdateInfo info = dao.queryByModel(currentDevice.model);
        VLog.v(TAG,"updateInfo:"+info.toString());
        updateAnimation(true, false);
        // The OTA manager is given the local firmware path and listener, and the burn starts 1000
        // ms later on the UI thread. With no local file nothing is started and the operation ends.
        if (info.localFilePath != null) {
            BleOtaManager.getInstance().init(info.localFilePath, listener);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    //启动蓝牙透传升级
                    BleOtaManager.getInstance().gxBleStartBurnGx8008();
                }
            }, 1000);
        } else {
            updateOperating(false);
        }
    }

    /**
     * Copied from each onUpdateError. Nothing in this class sets it back to false, so the value
     * reported by the last error stays.
     */
    private boolean closeBle = false;

    /**
     * OTA callbacks. An error marks the BLE row failed and ends the operation. Finish fills the
     * bar to 100, shows success and broadcasts 143397 through devMgr. Progress is forwarded as
     * message 517 so the bar is updated on the main thread.
     */
    private BleOtaManager.OnOtaUpdateListener listener = new BleOtaManager.OnOtaUpdateListener() {
        @Override
        public void onUpdateError(boolean isCloseBleConn) {
            VLog.v(TAG,"onUpdateError");
            closeBle = isCloseBleConn;
            updateStepItem(true);
            updateOperating(false);
        }

        @Override
        public void onUpdateFinish() {
            VLog.v(TAG,"onUpdateFinish");
            currentRunFlag = RUN_FLAG_UPDATE_SUCCESS;
            holderBleUpdate.update(100,null,null);
            updateSuccess();
            updateOperating(false);
            updateStepItem(false);
            AppLib.getInstance().devMgr.notifyMessage(143397, null);
        }

        @Override
        public void onUpdateProgress(int progress) {
            VLog.v(TAG,"onUpdateProgress;progress:"+progress);
            uiHandler.sendMessage(uiHandler.obtainMessage(517, progress));
        }

        @Override
        public void onUpdateStart() {
            VLog.v(TAG,"onUpdateStart");
        }
    };

    /**
     * Label for the step text above the rows and for the exit-blocked toast. The BLE flags and
     * FINISH have no label and give an empty string.
     */
    private String getCurrentRunFlagDesc() {
        String flagDesc;
        switch (currentRunFlag) {
            case RUN_FLAG_SWITCH_INTERNET:
                flagDesc = getString(R.string.update_lable_status_switch_internet);
                break;
            case RUN_FLAG_DOWNLOAD_FILE:
                flagDesc = getString(R.string.update_lable_status_download_file);
                break;
            case RUN_FLAG_CONNECT_CAMERA:
                flagDesc = getString(R.string.update_lable_status_connect_camera);
                break;
            case RUN_FLAG_UPLOAD_TO_CAMERA:
                flagDesc = getString(R.string.update_lable_status_upload_to_camera);
                break;
            case RUN_FLAG_WAIT_CAMERA_REBOOT:
                flagDesc = getString(R.string.update_lable_status_wait_camera_reboot);
                break;
            case RUN_FLAG_UPDATE_SUCCESS:
                flagDesc = getString(R.string.update_lable_status_camera_newest);
                break;
            default:
                flagDesc = "";
                break;
        }
        return flagDesc;
    }

    private void initColor() {
        // Text colours are resolved to values here, while backgrounds are stored as drawable ids.
        // Under the custom config the error row and the theme button share bg_update_erro_thme.
        textColorNone = getResources().getColor(R.color.comm_text_color_gray);
        textColorLoad = getResources().getColor(R.color.comm_text_color_black);
        textColorWhite = getResources().getColor(R.color.color_808080);
        textColorError = GlobalConfig.isDdpaiCustom() ? textColorWhite : textColorNone;
        textColorFinish = textColorLoad;

        blackColor = getResources().getColor(R.color.color_000000);
        whiteColor = getResources().getColor(R.color.comm_text_color_white);
        statusRowBgNormal = R.drawable.comm_empty_inexist;
        statusRowBgError = GlobalConfig.isDdpaiCustom() ? R.drawable.bg_update_erro_thme :  R.drawable.comm_theme_btn_white;

        bottomBtnTextEnableLeft = R.color.color_000000;
        bottomBtnTextEnableRight = R.color.comm_text_color_white;

        bottomBtnTextDisable = textColorNone;
        bottomBtnBgEnableBlue = R.drawable.comm_blue_btn_back;
        bottomBtnBgEnableTheme = GlobalConfig.isDdpaiCustom() ? statusRowBgError : R.drawable.comm_sel_theme_black_big_btn;
        bottomBtnBgDisable = R.drawable.comm_sel_theme_big_btn_disable;
        bottomBtnBgRed = R.drawable.bg_try_update_again;
        bottomBtnBgWhite = R.drawable.bg_exit_update;
    }

    final void initUpdateDevs(){
        // Fills the queue once, and only for an isAssociaParentSelf device without a hard-parent
        // association. getSlaveDev() is added before currentDevice, and each only if updateMgr
        // says it needs a camera or eDog update. That order is what upload and doCheckCameraUpload
        // rely on when they treat index 0 first and index 1 second.
        if(!updateDevs.isEmpty()){
            return;
        }
        //如果是双设备已关联情况
        if(currentDevice != null && currentDevice.isAssociaParentSelf() && !currentDevice.isAssociateByHardParent()){
                if(updateMode == UPDATE_MODE_CAMERA ){
                    if(updateMgr.judgeDeviceNeedUpdate(currentDevice.getSlaveDev())){
                        updateDevs.add(currentDevice.getSlaveDev());
                    }
                    if(updateMgr.judgeDeviceNeedUpdate(currentDevice)){
                        updateDevs.add(currentDevice);
                    }
                }else if(updateMode == UPDATE_MODE_EDOG){
                    if(updateMgr.judgeDevcieNeedEdogUp(currentDevice.getSlaveDev())){
                        updateDevs.add(currentDevice.getSlaveDev());
                    }
                    if(updateMgr.judgeDevcieNeedEdogUp(currentDevice)){
                        updateDevs.add(currentDevice);
                    }
                }
            }
    }
    // 设置当前升级类型
    private void initUpdateMode(int updateMode) {
        // The device is looked up from extra_uuid and extra_bssid only while currentDevice is
        // null, so switching to EDOG keeps the same device. If every file is already downloaded,
        // the download steps are skipped: app mode starts at FINISH, a BLE device at CONNECT_BLE
        // and anything else at CONNECT_CAMERA.
        this.updateMode = updateMode;
        if(currentDevice == null && updateMode != UPDATE_MODE_APP) {
            String uuid = this.getIntent().getStringExtra("extra_uuid");
            String bssid = this.getIntent().getStringExtra("extra_bssid");
            VLog.v(TAG, "device uuid : " + uuid+",bssid:"+bssid);
            currentDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        }
        VLog.v(TAG, "initUpdateMode-- updateMode：" + updateMode + " currentDevice：" + currentDevice);
        if (updateMgr.isAllUpdateFileReady()) {
            currentRunFlag = (updateMode == UPDATE_MODE_APP) ? RUN_FLAG_FINISH : (isBleDevice() ? RUN_FLAG_CONNECT_BLE : RUN_FLAG_CONNECT_CAMERA);
        } else {
            currentRunFlag = RUN_FLAG_SWITCH_INTERNET;
        }
        VLog.v(TAG, "initUpdateMode-- currentRunFlag：" + currentRunFlag);
        updateCustomTitle();
        this.initView();
        findViewById(R.id.update_animation_success_layout).setVisibility(View.GONE);
        // App mode hides the camera animation and every device row. eDog mode hides the reboot
        // row. A BLE device hides the upload and reboot rows, shows the BLE row and relabels the
        // connect row. The method ends in doTryAgain, which starts the chosen step.
        if(updateMode == UPDATE_MODE_APP) {
            findViewById(R.id.update_animation_tween_phone_camera).setVisibility(View.GONE);
            findViewById(R.id.update_animation_frame_phone_camera).setVisibility(View.GONE);
            findViewById(R.id.update_animation_camera).setVisibility(View.GONE);
            holderConnCamera.setRowVisible(false);
            holderUpload.setRowVisible(false);
            holderReboot.setRowVisible(false);
            holderSuccess.setRowVisible(false);
        } else {
            ((TextView)findViewById(R.id.update_animation_camera_name)).setText(currentDevice.getName());
            if(updateMode == UPDATE_MODE_EDOG){
                holderReboot.setRowVisible(false);
            }
            if(isBleDevice()){
                VLog.v(TAG,"bledevice view init");
                holderConnCamera.title.setText(getString(R.string.title_ble_updating));
                holderUpload.setRowVisible(false);
                holderReboot.setRowVisible(false);
                holderBleUpdate.setRowVisible(true);
            }
        }
        manualLayout.setVisibility(View.GONE);
        this.doTryAgain();
    }

    private void initView() {
        // The animationLayout check makes repeated calls, such as the switch to EDOG mode, skip
        // rebinding. The animation area is 70% of the shorter screen side, multiplied before
        // dividing; for example a 1080x1920 screen gives 756 px.
        if (animationLayout != null) {
            return;
        }

        DisplayMetrics metrics = DisplayUtils.getDisplaySize(this);
        int size = Math.min(metrics.heightPixels, metrics.widthPixels) * 7 / 10;
        animationLayout = this.findViewById(R.id.update_animation_layout);
        ViewGroup.LayoutParams p = animationLayout.getLayoutParams();
        if (p == null) {
            p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, size);
        } else {
            p.width = ViewGroup.LayoutParams.FILL_PARENT;
            p.height = size;
        }
        animationLayout.setLayoutParams(p);

        holderInternet.row = findViewById(R.id.load_status_internet_row);
        holderInternet.statusView = (VLoadStatusView) findViewById(R.id.load_status_internet_view);
        holderInternet.title = (TextView) findViewById(R.id.load_status_conn_internet_text);
        holderInternet.errorLayout = findViewById(R.id.error_layout_conn_internet);

        holderDownload.row = findViewById(R.id.load_status_downlad_row);
        holderDownload.statusView = (VLoadStatusView) findViewById(R.id.load_status_downlad_view);
        holderDownload.title = (TextView) findViewById(R.id.load_status_download_text);
        holderDownload.errorLayout = findViewById(R.id.error_layout_downlad_view);
        holderDownload.progressBar = (ProgressBar) findViewById(R.id.load_status_download_progressBar);
        holderDownload.sizeText = (TextView) findViewById(R.id.load_status_download_progressBar_size);

        holderConnCamera.row = findViewById(R.id.load_status_conn_camera_row);
        holderConnCamera.statusView = (VLoadStatusView) findViewById(R.id.load_status_conn_camera_view);
        holderConnCamera.title = (TextView) findViewById(R.id.load_status_conn_camera_text);
        holderConnCamera.errorLayout = findViewById(R.id.error_layout_conn_camera);

        holderUpload.row = findViewById(R.id.load_status_upload_row);
        holderUpload.statusView = (VLoadStatusView) findViewById(R.id.load_status_upload_view);
        holderUpload.title = (TextView) findViewById(R.id.load_status_upload_text);
        holderUpload.errorLayout = findViewById(R.id.error_layout_upload);
        holderUpload.progressBar = (ProgressBar) findViewById(R.id.load_status_upload_progressBar);

        holderBleUpdate.row = findViewById(R.id.load_status_ble_update_row);
        holderBleUpdate.statusView = (VLoadStatusView) findViewById(R.id.load_status_ble_update_view);
        holderBleUpdate.title = (TextView) findViewById(R.id.load_status_ble_update_text);
        holderBleUpdate.progressBar = (ProgressBar) findViewById(R.id.load_status_ble_update_progressBar);
        holderBleUpdate.errorLayout = findViewById(R.id.error_layout_update_ble);

        holderReboot.row = findViewById(R.id.load_status_wait_reboot_row);
        holderReboot.statusView = (VLoadStatusView) findViewById(R.id.load_status_wait_reboot_view);
        holderReboot.title = (TextView) findViewById(R.id.load_status_wait_reboot_text);
        holderReboot.errorLayout = findViewById(R.id.error_layout_wait_reboot);

        holderSuccess.row = findViewById(R.id.load_status_success_row);
        holderSuccess.statusView = (VLoadStatusView) findViewById(R.id.load_status_success_view);
        holderSuccess.title = (TextView) findViewById(R.id.load_status_success_text);
        holderSuccess.errorLayout = findViewById(R.id.error_layout_success_reboot);

        cloudImg = (ImageView) findViewById(R.id.update_animation_cloud);
        phoneImg = (ImageView) findViewById(R.id.update_animation_phone);
        cameraImg = (ImageView) findViewById(R.id.update_animation_camera);

        manualLayout = this.findViewById(R.id.update_manual_layout);
        manualExitBtn = (TextView) this.findViewById(R.id.update_exit_btn);
        manualAgainBtn = (TextView) this.findViewById(R.id.update_again_btn);

        // These rows open help screens only when that step is current and nothing is running;
        // onClick enforces this. The BLE error layout opens help unconditionally.
        manualExitBtn.setOnClickListener(this);
        manualAgainBtn.setOnClickListener(this);
        findViewById(R.id.load_status_internet_row).setOnClickListener(this);
        findViewById(R.id.load_status_downlad_row).setOnClickListener(this);
        findViewById(R.id.load_status_conn_camera_row).setOnClickListener(this);
        findViewById(R.id.load_status_upload_row).setOnClickListener(this);
        findViewById(R.id.load_status_wait_reboot_row).setOnClickListener(this);
        findViewById(R.id.error_layout_update_ble).setOnClickListener(this);
    }

    private boolean isBleDevice(){
       return (currentDevice != null && currentDevice.isBleDevice());
    }

    // 判断当前设备是否须要大升级
    private boolean isCurDevNedBigUpdate() {
        // A big update is needed when the model's stored info has an empty partVersion, or when
        // the device version is lower than partVersion. No stored info means false. For example,
        // an empty partVersion always selects the big-update wait time.
        UpdateInfo info = updateMgr.updateDao.queryByModel(currentDevice.model);
        if (info != null && (StringUtils.isEmpty(info.partVersion) || updateMgr.isLower(currentDevice.version, info.partVersion))) {
            return true;
        }
        return false;
    }

    // 判断指定设备是否须要大升级
    private boolean isDevBigUpdate(Device dev) {
        UpdateInfo info = updateMgr.updateDao.queryByModel(dev.model);
        if (info != null && (StringUtils.isEmpty(info.partVersion) || updateMgr.isLower(dev.version, info.partVersion))) {
            return true;
        }
        return false;
    }
    //判断要升级的设备列表当中是否有大升级情况
    private boolean isHasDeviceNeedBigUpdate() {
        // Only camera mode can report a big update. With a queue, one device needing a big update
        // is enough for the longer bigUpdateTime wait.
        if(updateMode!= UPDATE_MODE_CAMERA){
            return false;
        }
        if (isSingleDevUpdate()) {
            return isCurDevNedBigUpdate();
        } else {
            for (Device dev : updateDevs) {
                boolean isNeedBigUp = isDevBigUpdate(dev);
                if (isNeedBigUp) {
                    return true;
                }
            }
        }
        return false;
    }

    final boolean isMstar() {
        // True only for a non-null currentDevice whose devApiType is 2. This moves the reboot step
        // onto the manual-confirm countdown and skips the automatic retry in onResume.
        return (currentDevice != null && currentDevice.devApiType == 2);
    }

    // 判断关联状态下副设备是否需要大升级
    private boolean isSalveDevNedBigUpdate() {
        // Applies the same partVersion rule as isDevBigUpdate to getSlaveDev(), but only while
        // currentDevice is associated.
        if (currentDevice.isAssociated()) {
            Device slaveDev = currentDevice.getSlaveDev();
            UpdateInfo info = updateMgr.updateDao.queryByModel(slaveDev.model);
            if (StringUtils.isEmpty(info.partVersion) || updateMgr.isLower(slaveDev.version, info.partVersion)) {
                return true;
            }
        }
        return false;
    }

    //是否为单设备操作
    final boolean isSingleDevUpdate() {
        // Single-device flow covers everything except an isAssociaParentSelf device without a
        // hard-parent association. That is the same condition under which initUpdateDevs fills the
        // queue. currentDevice must be non-null here.
        if (!currentDevice.isAssociated() || currentDevice.isAssociaChildSelf()) {
            return true;
        } else if (currentDevice.isAssociateByHardParent()) {
            return true;
        }
        return false;
    }

    private void onCallPermission(){
        // On Android O and later the app checks canRequestPackageInstalls. If that is not allowed,
        // it checks INSTALL_PACKAGES and, if that is missing, requests it; the answer arrives in
        // onRequestPermissionsResult. Older versions go directly to doAppInstall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isInstallAllow = getPackageManager().canRequestPackageInstalls();
            if(isInstallAllow){
                doAppInstall();
            }else{
                int ret = ContextCompat.checkSelfPermission(this, Manifest.permission.INSTALL_PACKAGES);
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.INSTALL_PACKAGES }, REQUEST_CODE_INSTALL_PACKAGE);
                } else {
                    doAppInstall();
                }
            }
        } else {
            doAppInstall();
        }
    }

    private void showOpenUnknownInstallDialog(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The dialog is 80% of the shorter screen side; for example 1080x2340 gives 864 px.
        // Confirm opens the unknown-sources settings only when some activity resolves that intent,
        // and onActivityResult checks permission again on return.
        int realWidth = width > height ? (int) ((float) height * 0.8) : (int) ((float) width * 0.8);
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.setViewLayoutParams(realWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setSimpleDes(R.string.install_unknown_app_dialog_content);
        dialog.setSimpleCancelVisible(false);
        dialog.setSimpleCloseVisible(true);
        dialog.setSimpleConfirmTxt(R.string.install_unknown_confirm_content);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter(){
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    // 只有存在能处理该设置入口的界面时才跳转
                    List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(intent, 0);
                    if (resolves != null && !resolves.isEmpty()) {
                        startActivityForResult(intent, REQUEST_CODE_OPEN_INSTALL_UNKNOWN);
                    }
                }
            }
        });
        dialog.show();
    }

    private void startWaitRebootTimer(long time) {
        // A countdown of zero or less becomes 300. The first tick comes after one second, and each
        // tick subtracts one before sending. A countdown of 3 therefore sends 2, 1, 0 and then -1,
        // and the -1 makes the handler cancel the timer. Ticks run on the timer thread and reach
        // the UI only through uiHandler.
        final long countdown = time<=0?DEFUALT_WAITING_TIME:time;
        rebootTimer = new VTimer("wait_camera_reboot_timer");
        rebootTimer.schedule(new TimerTask() {
            long remainSeconds = countdown;

            @Override
            public void run() {
                remainSeconds -= 1;

                Message msg = uiHandler.obtainMessage();
                msg.what = 516;
                msg.arg1 = (int) remainSeconds;
                if (remainSeconds < 0) {
                    msg.arg1 = -1;
                }
                uiHandler.sendMessage(msg);
            }
        }, 1000L, 1000L);
    }

    private void stopWaitRebootTimer() {
        // Resets the reboot row title without the seconds suffix before cancelling. onDestroy
        // calls this too, so the timer field may already be null.
        holderReboot.update(0, getString(R.string.update_lable_status_camera_reboot), "");

        if (rebootTimer != null) {
            rebootTimer.cancel();
            rebootTimer = null;
        }
    }

    /**
     * First stops and resets every frame and tween image and sets the three icons to idle, so any
     * earlier animation is cleared. When run is true, it starts the cloud-to-phone frame animation
     * for downloads or the phone-to-camera one for uploads and BLE. The cast requires
     * update_loading_frame to be an AnimationDrawable.
     */
    final void updateAnimation(boolean run, boolean cloudToPhone) {
        ImageView cloud = (ImageView) findViewById(R.id.update_animation_cloud);
        ImageView phone = (ImageView) findViewById(R.id.update_animation_phone);
        ImageView camera = (ImageView) findViewById(R.id.update_animation_camera);
        ImageView cloudToPhoneFrame = (ImageView) findViewById(R.id.update_animation_frame_cloud_phone);
        ImageView cloudToPhoneTween = (ImageView) findViewById(R.id.update_animation_tween_cloud_phone);
        ImageView phoneToCameraFrame = (ImageView) findViewById(R.id.update_animation_frame_phone_camera);
        ImageView phoneToCameraTween = (ImageView) findViewById(R.id.update_animation_tween_phone_camera);

        // disable frame anim
        Drawable frameAnim = cloudToPhoneFrame.getDrawable();
        if (frameAnim != null && frameAnim instanceof AnimationDrawable) {
            ((AnimationDrawable) frameAnim).stop();
        }
        frameAnim = phoneToCameraFrame.getDrawable();
        if (frameAnim != null && frameAnim instanceof AnimationDrawable) {
            ((AnimationDrawable) frameAnim).stop();
        }

        // reset frame and tween anim as none
        cloudToPhoneFrame.setImageResource(R.drawable.update_loading_frame_no);
        phoneToCameraFrame.setImageResource(R.drawable.update_loading_frame_no);
        cloudToPhoneTween.clearAnimation();
        cloudToPhoneTween.setVisibility(View.GONE);
        phoneToCameraTween.clearAnimation();
        phoneToCameraTween.setVisibility(View.GONE);

        // reset cloud phone camera icon status
        cloud.setImageResource(R.drawable.update_cloud_unwork);
        phone.setImageResource(R.drawable.update_phone_unwork);
        camera.setImageResource(isBleDevice()? R.drawable.ic_update_ble_default : R.drawable.update_camera_unwork);

        if (run) {
            Animation myAnimation = AnimationUtils.loadAnimation(this, R.anim.update_loading_tween);
            myAnimation.setRepeatCount(Animation.INFINITE);
            if (cloudToPhone) {
                cloud.setImageResource(R.drawable.update_cloud_working);
                cloudToPhoneFrame.setImageResource(R.drawable.update_loading_frame);
                frameAnim = cloudToPhoneFrame.getDrawable();
                ((AnimationDrawable) frameAnim).start();
            } else {
                cloud.setImageResource(R.drawable.update_cloud_working);
                phone.setImageResource(R.drawable.update_phone_working);
                phoneToCameraFrame.setImageResource(R.drawable.update_loading_frame);
                frameAnim = phoneToCameraFrame.getDrawable();
                ((AnimationDrawable) frameAnim).start();
            }
        }
    }

    private void updateCustomTitle() {
        String title = "";
        switch (updateMode) {
            case UPDATE_MODE_CAMERA:
                // A BLE device in camera mode gets the BLE title. Any mode other than the three
                // handled leaves the title empty.
                title = isBleDevice() ? getString(R.string.title_ble_update) : getString(R.string.update_title_camera_text);
                break;
            case UPDATE_MODE_APP:
                title = getString(R.string.update_title_app_text);
                break;
            case UPDATE_MODE_EDOG:
                title = getString(R.string.update_title_edog_text);
                break;
        }
        ((TextView)findViewById(R.id.update_title_text)).setText(title);
    }

    private void updateManualBtn(boolean show, boolean showRightBtn, boolean isFinallyStep) {
        VLog.v(TAG, "updateManualBtn-- enable: " + show + " isTwoBtn: " + showRightBtn + " isForceShow: " + isFinallyStep);
        // isFinallyStep forces the button bar visible, and showRightBtn alone decides whether
        // retry is shown. When show is true, exit is white and retry is red, or white under
        // FINISH. When show is false, both get the disabled text colour but stay on screen.
        if (isFinallyStep) {
            manualLayout.setVisibility(View.VISIBLE);
        }
        manualAgainBtn.setVisibility(showRightBtn ? View.VISIBLE : View.GONE);
        if (show) {
            manualLayout.setVisibility(View.VISIBLE);
            manualExitBtn.setVisibility(View.VISIBLE);
            manualExitBtn.setBackgroundResource(bottomBtnBgWhite);
            manualExitBtn.setBackgroundResource(bottomBtnBgWhite);
            manualExitBtn.setTextColor(blackColor);
            manualAgainBtn.setTextColor(whiteColor);


            if (currentRunFlag == RUN_FLAG_FINISH) {
                manualAgainBtn.setBackgroundResource(bottomBtnBgWhite);
                manualAgainBtn.setTextColor(blackColor);
            } else {
                manualAgainBtn.setBackgroundResource(bottomBtnBgRed);
            }
        } else {
            manualExitBtn.setTextColor(bottomBtnTextDisable);
            manualAgainBtn.setBackgroundResource(bottomBtnBgRed);
            manualAgainBtn.setTextColor(bottomBtnTextDisable);
            manualExitBtn.setVisibility(View.VISIBLE);
        }
    }

    final void updateOperating(boolean start) {
        VLog.v(TAG, "updateOperating-- operating: " + start);
        if (start) {
            isOperating = true;
            // Starting greys out the buttons but keeps retry visible or hidden as it already was,
            // so the bar does not jump mid-step.
            updateManualBtn(false, manualAgainBtn.getVisibility()==View.VISIBLE, false);
        }else {
            // Stopping paints the current flag with the error style, stops the animation and picks
            // the retry label. Under UPDATE_SUCCESS and FINISH the rows still show as done,
            // because that branch of updateStepItem ignores the error flag; only the step text
            // becomes "- -". Success and BLE show exit only, FINISH offers install again or the
            // eDog upload, and every other flag offers a plain retry.
            isOperating = false;
            updateStepItem(true);
            updateAnimation(false, true);
            if (currentRunFlag == RUN_FLAG_FINISH) {
                if (updateMode == UPDATE_MODE_APP) {
                    manualAgainBtn.setText(R.string.update_btn_again_install);
                } else {
                    manualAgainBtn.setText(R.string.update_btn_again_upload_edog);
                }
                updateManualBtn(true, true, true);
            }else if (currentRunFlag == RUN_FLAG_UPDATE_SUCCESS) {
                updateManualBtn(true, false, true);
            }else if (currentRunFlag == RUN_FLAG_BLE_UPDATE) {
                updateManualBtn(true, false, true);
            }else {
                manualAgainBtn.setText(R.string.update_btn_again_common);
                updateManualBtn(true, true, true);
            }
        }
    }

    @SuppressLint("NewApi")
    final void updateStepItem(boolean isErrorOccur) {
        ImageView cloud = (ImageView) findViewById(R.id.update_animation_cloud);
        ImageView phone = (ImageView) findViewById(R.id.update_animation_phone);
        ImageView camera = (ImageView) findViewById(R.id.update_animation_camera);
        ImageView cloudToPhoneFrame = (ImageView) findViewById(R.id.update_animation_frame_cloud_phone);
        ImageView cloudToPhoneTween = (ImageView) findViewById(R.id.update_animation_tween_cloud_phone);
        ImageView phoneToCameraFrame = (ImageView) findViewById(R.id.update_animation_frame_phone_camera);
        ImageView phoneToCameraTween = (ImageView) findViewById(R.id.update_animation_tween_phone_camera);
        VLog.v(TAG, "updateStepItem-- isErrorOccur: " + isErrorOccur + " currentRunFlag: " + currentRunFlag);
        TextView backDesc = (TextView) findViewById(R.id.update_run_flag_text);
        // Rows before the current step are set to done (3), the current row to in progress (1) or
        // error (2), and later rows to not started (0). Rows not named in a case keep their
        // previous state; for example holderBleUpdate is only touched by the BLE and success
        // cases.
        camera.setImageResource(isBleDevice()?R.drawable.ic_update_ble_default:R.drawable.update_camera_unwork);

        if (isErrorOccur) {
            backDesc.setText("- -");
        } else {
            backDesc.setText(getCurrentRunFlagDesc());
        }

        switch (currentRunFlag) {
            case RUN_FLAG_SWITCH_INTERNET:
                if (isErrorOccur) {
                    holderInternet.setStatus(2);
                } else {
                    holderInternet.setStatus(1);
                }
                holderDownload.setStatus(0);
                holderConnCamera.setStatus(0);
                holderUpload.setStatus(0);
                holderReboot.setStatus(0);
                holderSuccess.setStatus(0);
                break;

            case RUN_FLAG_DOWNLOAD_FILE:
                if (isErrorOccur) {
                    holderDownload.setStatus(2);
                } else {
                    holderDownload.setStatus(1);
                }
                // During a BLE download the connect row is relabelled and left in its existing
                // state instead of being reset to 0.
                if(isBleDevice()){
                    holderConnCamera.title.setText(getString(R.string.title_ble_update));
                    holderInternet.setStatus(3);
                    holderUpload.setStatus(0);
                    holderReboot.setStatus(0);
                    holderSuccess.setStatus(0);
                }else {
                    holderInternet.setStatus(3);
                    holderConnCamera.setStatus(0);
                    holderUpload.setStatus(0);
                    holderReboot.setStatus(0);
                    holderSuccess.setStatus(0);
                }
                break;

            case RUN_FLAG_CONNECT_CAMERA:
                if (isErrorOccur) {
                    holderConnCamera.setStatus(2);
                } else {
                    holderConnCamera.setStatus(1);
                }

                cloud.setImageResource(R.drawable.update_cloud_working);
                phone.setImageResource(R.drawable.update_phone_working);
                cloudToPhoneFrame.setImageResource(R.drawable.update_loading_frame_no);

                holderInternet.setStatus(3);
                holderDownload.setStatus(3);
                holderUpload.setStatus(0);
                holderReboot.setStatus(0);
                holderSuccess.setStatus(0);
                break;

            case RUN_FLAG_CONNECT_BLE:
                if (isErrorOccur) {
                    holderConnCamera.setStatus(2);
                } else {
                    holderConnCamera.setStatus(1);
                }
                cloud.setImageResource(R.drawable.update_cloud_working);
                phone.setImageResource(R.drawable.update_phone_working);
                cloudToPhoneFrame.setImageResource(R.drawable.update_loading_frame_no);
                holderConnCamera.title.setText(getString(R.string.title_connect_ble_success));
                holderInternet.setStatus(3);
                holderDownload.setStatus(3);
                holderUpload.setStatus(0);
                holderReboot.setStatus(0);
                holderSuccess.setStatus(0);
                break;
            case RUN_FLAG_UPLOAD_TO_CAMERA:
                if (isErrorOccur) {
                    holderUpload.setStatus(2);
                } else {
                    holderUpload.setStatus(1);
                }

                holderInternet.setStatus(3);
                holderDownload.setStatus(3);
                holderConnCamera.setStatus(3);
                holderReboot.setStatus(0);
                holderSuccess.setStatus(0);
                break;

            case RUN_FLAG_WAIT_CAMERA_REBOOT:
                if (isErrorOccur) {
                    holderReboot.setStatus(2);
                } else {
                    holderReboot.setStatus(1);
                    // An isMstar() device gets a single confirm button with the
                    // reboot_device_already label, and isOperating is cleared directly so that
                    // pressing it reaches doTryAgain and starts the countdown.
                    if (isMstar()) {
                        manualExitBtn.setVisibility(View.GONE);
                        manualAgainBtn.setText(R.string.reboot_device_already);
                        manualAgainBtn.setBackgroundResource(bottomBtnBgEnableTheme);
                        manualAgainBtn.setTextColor(getResources().getColor(bottomBtnTextEnableRight));
                        manualLayout.setVisibility(View.VISIBLE);
                        holderReboot.title.setText(R.string.long_click_device_reboot_btn);
                        isOperating = false;
                    }
                }

                holderInternet.setStatus(3);
                holderDownload.setStatus(3);
                holderConnCamera.setStatus(3);
                holderUpload.setStatus(3);

                phoneToCameraFrame.setImageResource(R.drawable.update_loading_frame_no);
                cloud.setImageResource(R.drawable.update_cloud_working);
                phone.setImageResource(R.drawable.update_phone_working);
                camera.setImageResource(R.drawable.update_camera_working);
                holderSuccess.setStatus(0);
                break;

            case RUN_FLAG_BLE_UPDATE:
                if (isErrorOccur) {
                    holderBleUpdate.setStatus(2);
                } else {
                    holderBleUpdate.setStatus(1);
                }

                cloud.setImageResource(R.drawable.update_cloud_working);
                phone.setImageResource(R.drawable.update_phone_working);
                cloudToPhoneFrame.setImageResource(R.drawable.update_loading_frame_no);
                holderBleUpdate.title.setText(getString(R.string.title_ble_updating));
                holderInternet.setStatus(3);
                holderDownload.setStatus(3);
                holderConnCamera.setStatus(3);
                holderUpload.setStatus(3);
                holderSuccess.setStatus(0);
                break;

            case RUN_FLAG_UPDATE_SUCCESS:
            case RUN_FLAG_FINISH:

                // Success and FINISH mark every row done. Camera mode shows exit only. An
                // isMstar() device then restyles exit as the blue button and hides retry,
                // overriding what updateManualBtn set.
                if(isBleDevice()){
                    camera.setImageResource(R.drawable.ic_update_ble_finish);
                }
                holderInternet.setStatus(3);
                holderDownload.setStatus(3);
                holderConnCamera.setStatus(3);
                holderUpload.setStatus(3);
                holderReboot.setStatus(3);
                holderBleUpdate.setStatus(3);
                holderSuccess.setStatus(3);
                if(updateMode == UPDATE_MODE_CAMERA) {
                    updateManualBtn(true, false, true);
                }
                if (isMstar()) {
                    manualLayout.setVisibility(View.VISIBLE);
                    manualExitBtn.setBackgroundResource(bottomBtnBgEnableBlue);
                    manualExitBtn.setTextColor(getResources().getColor(R.color.comm_layout_bg_white));
                    manualExitBtn.setVisibility(View.VISIBLE);
                    manualAgainBtn.setVisibility(View.GONE);
                }
                break;
        }
    }

    final void updateSuccess() {
        VLog.v(TAG, "updateSuccess-- updateMode: " + updateMode);
        // The success banner text is set only for app and camera mode, so eDog mode keeps whatever
        // text the layout holds. Update info is refreshed before the rows are repainted.
        findViewById(R.id.update_animation_success_layout).setVisibility(View.VISIBLE);
        if (updateMode == UPDATE_MODE_APP) {
           ((TextView)findViewById(R.id.update_animation_success_text)).setText(R.string.update_lable_status_download_ok);
        } else if (updateMode == UPDATE_MODE_CAMERA) {
            ((TextView)findViewById(R.id.update_animation_success_text)).setText(R.string.update_lable_status_camera_newest);
        }
        updateMgr.forceRefreshUpdateInfo();
        updateStepItem(false);
    }

    /**
     * View references for one step row. Only some rows have a progressBar or sizeText (download
     * has both, upload and BLE only the bar), so both are null-checked.
     */
    private class HolderStepItem {
        View row;
        VLoadStatusView statusView;
        TextView title;
        View errorLayout;
        ProgressBar progressBar;
        TextView sizeText;

        // status: 0 未开始, 1 进行中, 2 出错, 3 完成
        @SuppressLint("NewApi")
        void setStatus(int status) {
            // The row is first reset to the neutral background, no elevation and hidden extras,
            // and then the status is applied. An error adds 2dp elevation on Lollipop and later
            // and shows the help layout, except for isMstar() devices, where it stays hidden.
            row.setBackgroundResource(statusRowBgNormal);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                row.setElevation(0);
            }
            statusView.setStatus(status);
            errorLayout.setVisibility(View.GONE);
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            if (sizeText != null) {
                sizeText.setVisibility(View.INVISIBLE);
            }

            if (status == 0) {
                title.setTextColor(textColorNone);
            } else if (status == 1) {
                title.setTextColor(textColorLoad);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (sizeText != null) {
                    sizeText.setVisibility(View.VISIBLE);
                }
            } else if (status == 2) {
                row.setBackgroundResource(statusRowBgError);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    row.setElevation(DisplayUtils.dip2px(UpdateActivity.this, 2));
                }
                title.setTextColor(textColorError);
                errorLayout.setVisibility(View.VISIBLE);
                if(isMstar()){
                    errorLayout.setVisibility(View.GONE);
                }
            } else if (status == 3) {
                title.setTextColor(textColorFinish);
            }
        }

        void update(int progress, String titleStr, String sizeStr) {
            // A null or empty title or size leaves that text unchanged. That is why progress-only
            // messages pass null.
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
            if (!StringUtils.isEmpty(titleStr)) {
                title.setText(titleStr);
            }
            if (sizeText != null && !StringUtils.isEmpty(sizeStr)) {
                sizeText.setText(sizeStr);
            }
        }

        void setRowVisible(boolean visible) {
            row.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // The help rows open UpdateHelpActivity with index 0 to 3 only when idle and on that step.
        // The internet row opens Wi-Fi settings instead. The exit button is refused while
        // operating, with a toast naming the current step. Retry in camera mode hides the button
        // bar straight away.
        switch (v.getId()) {
            case R.id.load_status_internet_row:
                if (isOperating || currentRunFlag != RUN_FLAG_SWITCH_INTERNET) {
                    return;
                }
                Intent toWifiSet = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(toWifiSet);
                break;
            case R.id.load_status_downlad_row:
                if (isOperating || currentRunFlag != RUN_FLAG_DOWNLOAD_FILE) {
                    return;
                }
                Intent internetHelp = new Intent(this, UpdateHelpActivity.class);
                internetHelp.putExtra("extra_help_index", 0);
                startActivity(internetHelp);
                break;
            case R.id.load_status_conn_camera_row:
                if(isOperating || currentRunFlag != RUN_FLAG_CONNECT_CAMERA){
                    return;
                }
                Intent udcHelp = new Intent(this, UpdateHelpActivity.class);
                udcHelp.putExtra("extra_help_index", 1);
                startActivity(udcHelp);

                break;
            case R.id.load_status_upload_row:
                if (isOperating || currentRunFlag != RUN_FLAG_UPLOAD_TO_CAMERA) {
                    return;
                }
                Intent ugcHelp = new Intent(this, UpdateHelpActivity.class);
                ugcHelp.putExtra("extra_help_index", 2);
                startActivity(ugcHelp);
                break;
            case R.id.load_status_wait_reboot_row:
                if (isOperating || currentRunFlag != RUN_FLAG_WAIT_CAMERA_REBOOT) {
                    return;
                }
                if(isMstar()){
                    return;
                }
                Intent rebootHelp = new Intent(this, UpdateHelpActivity.class);
                rebootHelp.putExtra("extra_help_index", 3);
                startActivity(rebootHelp);
                break;
            case R.id.error_layout_update_ble:
                Intent bleHelp = new Intent(this, UpdateHelpActivity.class);
                bleHelp.putExtra("extra_help_index", 0);
                bleHelp.putExtra("extra_is_ble", true);
                startActivity(bleHelp);
                break;
            case R.id.update_exit_btn:
                if (isOperating) {
                    VToast.makeShort(MessageFormat.format(getString(R.string.update_msg_exit_disable), getCurrentRunFlagDesc()));
                    return;
                }
                finish();
                break;

            case R.id.update_again_btn:
                doTryAgain();
                if (updateMode == UPDATE_MODE_CAMERA) {
                    manualLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

		@Override
		protected boolean isAutoRestoreAPDeviceWifi() {
			 return false;
		}

    /**
     * super is not called, so the back key does nothing. The only way out is the exit button,
     * which is blocked while a step runs.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

		@Override
		protected void onResume() {
			// Coming back to the screen, for example from Wi-Fi settings or a help page, retries
			// the current step for camera and eDog devices that are not isMstar(). Right after
			// onCreate this is a second call, and it returns early whenever the first call left
			// isOperating true.
			super.onResume();
			// 车机升级通过页面重进重新尝试升级check
			if (updateMode == UPDATE_MODE_APP || isMstar()) {
				return;
			}
			this.doTryAgain();
		}

		@Override
		protected void onDestroy() {
			// The order is: stop the countdown and animation, detach from updateMgr and clear its
			// on-screen flag, then release uiHandler before the base class tears down.
			this.stopWaitRebootTimer();
			this.updateAnimation(false, true);
			updateMgr.uiUpdateFileDownListener = null;
			updateMgr.isOnUpdateActivity = false;
			uiHandler.destroy();
			super.onDestroy();
		}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the unknown-sources settings, the install path is repeated only if
        // installs are now allowed. Otherwise nothing happens until the user tries again.
        if(requestCode == REQUEST_CODE_OPEN_INSTALL_UNKNOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            boolean isInstallAllow = getPackageManager().canRequestPackageInstalls();
            if(isInstallAllow){
                onCallPermission();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted INSTALL_PACKAGES result goes to doAppInstall. A denial, or any other request
        // code, on Android O and later shows the unknown-sources dialog instead.
        if(requestCode == REQUEST_CODE_INSTALL_PACKAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            doAppInstall();
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            showOpenUnknownInstallDialog();
        }
    }
}
