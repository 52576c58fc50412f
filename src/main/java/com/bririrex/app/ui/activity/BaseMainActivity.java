/*
 * Base activity for the main screen: it builds the layout, wires device messages, and on resume
 * shows pending alarm dialogs and runs optional update checks. onCreate inflates the subclass
 * layout into a shared container, then calls initContent, initListener, initData and
 * dispatchBootUrl in that order. initData creates the shared handler and, 500 ms later, starts a
 * hardware-decode probe: a muted cached h265.mp4 is played on a 1x1 surface. Player events 259 and
 * 260 then start frame-rate sampling on the same handler, which sets PhoneMgr.supportHardDecode
 * and uploads the phone's abilities. Connect, back-press, GPS and live-player flows all route
 * through device checks in this class.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.bz.push2.service.UserMsgService;
import com.bririrex.app.sdk.bz.resmgr.model.ResourceModel;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.TrackThumbGenerateView;
import com.bririrex.app.ui.handlerview.UpdateCheckHandler;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.DeviceUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.CameraAlarmDlg;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoListSimpleDlg;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.videolan.libvlc.EventHandler;

/**
 * Subclasses supply the inner layout through getLayoutId and build views in initContent; data
 * loading belongs in initData, which runs after initContent and initListener.
 */
public abstract class BaseMainActivity extends AbsActionbarActivity {
    public static final String TAG = "BaseMainActivity";
    public static final String IS_NEED_CHECK_UPDATE = "is_need_check_update";
    public static final String IS_NEED_QUERY_AD = "is_need_query_ad";
    public static final String EXTRA_DISPATCH_URL = "extra_dispatch_url";
    public static final String PUSH_EXTRAS = "push_extras";
    /**
     * Created lazily in initData and shared by the decode probe: it receives player events once
     * testSupportH265 adds it to EventHandler, as well as the STATISTICS_START and STATISTICS_FPS
     * messages.
     */
    protected WeakHandler<BaseMainActivity> handler;
    protected ResourceService resourceService;
    /**
     * Set to true only when the user is sent to the system Wi-Fi settings from the
     * network-unavailable dialog; this class never reads it back.
     */
    protected boolean wifiSettingPending;
    /**
     * Stays null until the first delayed onResume block calls initViewHandler, which is why
     * onPause, onDestroy and isAllowNavigationPlay check it for null.
     */
    public UpdateCheckHandler updatehandler;
    private TrackThumbGenerateView trackThumbHandler;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast, because the current time minus 0 is far above 2000 ms.
     */
    private long exitTime = 0L;
    /**
     * Number of invalid frame-rate samples tolerated. The probe gives up on the 61st invalid
     * sample, because the test is errorNum > 60; with 200 ms retries that is roughly 12 seconds.
     */
    private static final int uncheckNum = 60;
    private int errorNum = 0;
    /**
     * Output and decode samples are added in pairs, so both lists have the same size until the
     * evaluation step trims them.
     */
    private List<Float> fpsOutDatas = new ArrayList<>();
    private List<Float> fpsIntDatas = new ArrayList<>();
    private AbsMediaPlayerLib mLib;
    /**
     * Private message codes for the handler; they must not clash with the player event codes 259
     * and 260 that arrive on the same handler.
     */
    private static final int STATISTICS_START = 69904;
    private static final int STATISTICS_FPS = 69905;

    /**
     * A sample above this rate in either channel is neither stored nor counted as invalid; it only
     * reschedules sampling.
     */
    private static float max_fps_unvalue = 32.0f;
    /**
     * Both trimmed averages must reach this value for hardware decoding to be accepted.
     */
    private static float avg_fps_unvalue = 25.0f;
    /**
     * Set by the first 259 or 260 player event, so repeated buffering or playing events start only
     * one sampling loop.
     */
    private boolean isPlayH265;
    /**
     * Set by stopTestSupportH265. From then on the handler drops every message, including a
     * pending STATISTICS_START, so the probe cannot restart in this instance.
     */
    private boolean isPlayH265Finish;

    /**
     * Static, so once a dialog has been shown these flags stay true for later instances of the
     * activity in the same process.
     */
    private static boolean isAlreadyShowAlarmInfos = false;
    private static boolean isAlreadyShowCameraAlarm = false;
    /**
     * Returns before building anything when there is no internet. The task's background step
     * queries resource type 3, and its post step decides whether to delete, download, re-download
     * or re-extract the product package.
     */
    private void checkProductUpdate() {
        if (!netMgr.isInternetConnected()) {
            return;
        }
        VTask<Void, ResourceModel> checkProTask = new VTask<Void, ResourceModel>() {

            @Override
            protected ResourceModel doBackground(Void params) {
                // 查询资源
                return resourceService.queryResource(3);
            }

            @Override
            protected void doPost(ResourceModel result) {
                // 更新资源
                if (result != null) {
                    // The three times are formatted to minutes and parsed back, so seconds are
                    // ignored. For example, now 10:05:50 and an end time of 10:05:30 both become
                    // 10:05 and still count as inside the window.
                    long currentTime = TimeUtils.getTimeFromTimeStr(TimeUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm", true));
                    long startTime = TimeUtils.getTimeFromTimeStr(TimeUtils.format(result.startTime, "yyyy-MM-dd HH:mm", true));
                    long endTime = TimeUtils.getTimeFromTimeStr(TimeUtils.format(result.endTime, "yyyy-MM-dd HH:mm", true));

                    // 查询接口返回错误码0时，表示该接口成功返回
                    if (result.errorCode != 0 || result.resourceStatus != 1 || !(currentTime >= startTime && currentTime <= endTime)) {
                        // 删除已下载的tar包及解压包
                        FileUtils.deleteFile(resourceService.getResParentDir(result.resourceType) + FileUtils.getFileName(result.url));
                        // The extracted folder is removed along with the tar, so a disabled or
                        // expired resource leaves no files behind.
                        FileUtils.DeleteFolder(resourceService.getUnTarDir(result.resourceType), null);
                        return;
                    }

                    // 如果tar包不存在，则下载
                    if (!resourceService.isResTarExist(result.resourceType, result.url)) {
                        resourceService.downloadResTar(result, false, new VCallBack() {

                            @Override
                            public Object callBack(Object result) {
                                if (result instanceof Integer) {
                                    int errorCode = (int) result;
                                    if (errorCode == 0) {

                                    }
                                }
                                return null;
                            }

                        });
                    } else {
                        // 如果tar包存在，判断是否更新
                        if (resourceService.isTarFileShouldUpdate(result.uploadTime, result.resourceType)) {
                            // 删除原有的tar包及解压包
                            FileUtils.deleteFile(resourceService.getResParentDir(result.resourceType) + FileUtils.getFileName(result.url));
                            FileUtils.DeleteFolder(resourceService.getUnTarDir(result.resourceType), null);

                            // 重新下载tar包（下载完成后执行解压操作）
                            resourceService.downloadResTar(result, true, new VCallBack() {
                                @Override
                                public Object callBack(Object result) {
                                    if (result instanceof Integer) {
                                        int errorCode = (int) result;
                                        if (errorCode == 0) {
                                            // Only a successful re-download (code 0) reloads type
                                            // 3 into the product cache directory; any other code
                                            // leaves the old files deleted and nothing reloaded.
                                            resourceService.reloadRes(3, StorageMgr.CACHE_TEMP_PRODUCT);
                                        }
                                    }
                                    return null;
                                }

                            });
                        } else {
                            // 上一次解压失败时，重新加载资源
                            boolean isFail = (boolean) VParams.getParam("product_untar_fail_tagboolean", true);
                            if (isFail) {
                                loadProductResource(result);
                            }
                        }
                    }
                }
            }

        };
    }

    /**
     * The task's background step clears both the resource folder and the folder under the parent
     * directory, then untars again. Its post step stores the failure flag that checkProductUpdate
     * reads.
     */
    private void loadProductResource(final ResourceModel result) {
        VTask<Void, Integer> reloadTaks = new VTask<Void, Integer>() {

            @Override
            protected Integer doBackground(Void params) {
                // 删除已存在的资源文件夹
                FileUtils.DeleteFolder(resourceService.getResDir(result.resourceType), null);
                FileUtils.DeleteFolder(resourceService.getResParentDir(result.resourceType) + resourceService.getResDirName(result.resourceType), null);

                return resourceService.unTarResource(result, false);
            }

            @Override
            protected void doPost(Integer result) {
                // Only -1 marks a failure. Any other code clears the flag, but only 0 also sends
                // the refresh notification; for example, a result of 1 clears the flag without
                // notifying.
                if (result == -1) {
                    // 解压失败
                    VParams.putParam("product_untar_fail_tagboolean", true);
                } else {
                    VParams.putParam("product_untar_fail_tagboolean", false);
                }

                if (result == 0) {
                    // 加载资源成功，通知刷新
                    AppLib.getInstance().devMgr.notifyMessage(264705, null);
                }
            }

        };
    }

    /**
     * The cleanup runs on VThreadPool so the database query for all existing videos stays off the
     * UI thread.
     */
    private void checkTrackDelete() {
        // 检测离线删除轨迹
        Runnable rb = new ClearTrackRunnable("cache_track_delete");
        VThreadPool.start(rb);
    }

    /**
     * Being a static nested class, it holds no reference to the activity, so the pool thread
     * cannot keep a destroyed activity alive.
     */
    private static final class ClearTrackRunnable extends VRunnable {
        ClearTrackRunnable(String threadFlag) {
            super(threadFlag);
        }

        @Override
        public void vrun() {
            List<Device> allDevice = AppLib.getInstance().devMgr.getDevs();
            List<VVideo> allVideo = AppLib.getInstance().localResMgr.videoDao.queryAllExist();
            // Passes every known device and every video the database reports as existing, so the
            // track manager can match offline deletions against both.
            AppLib.getInstance().trackDeleteMgr.handleDeleteTrack(allDevice, allVideo);
        }
    }

    protected void initData() {
        // The handler is created only once, so calling initData again reuses it instead of losing
        // messages queued on an earlier handler.
        if (handler == null) {
            handler = initHandler();
        }
        checkProductUpdate();
        checkTrackDelete();
        // The 500 ms delay lets onCreate finish and the surface view attach before testSupportH265
        // looks up R.id.surface_view.
        handler.sendEmptyMessageDelayed(STATISTICS_START, 500);
    }

    @NonNull
    @SuppressLint("HandlerLeak")
    private WeakHandler<BaseMainActivity> initHandler() {
        return new WeakHandler<BaseMainActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                // Once the probe has been stopped, the handler drops every message, so late player
                // events and queued statistics ticks do nothing.
                if (isPlayH265Finish) {
                    VLog.v(TAG, "handleMessage null == handler return.");
                    return;
                }
                switch (msg.what) {
                // 播放器缓冲中或播放中
                case 259:
                case 260:
                    if (isPlayH265) { // 防止循环处理
                        return;
                    }
                    VLog.v(TAG, "MediaPlayerPlaying||MediaPlayerBuffering");
                    isPlayH265 = true;
                    // Starts the sampling loop once; later ticks are scheduled by
                    // checkSupportHardDecode itself.
                    BaseMainActivity.this.handler.sendEmptyMessage(STATISTICS_FPS);
                    break;
                case STATISTICS_START:
                    testSupportH265();
                    break;
                case STATISTICS_FPS:
                    checkSupportHardDecode();
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Runs one sampling tick of the probe. An invalid sample retries in 200 ms and gives up after
     * 61 failures. A sample above 32 fps retries in 500 ms without being stored. Otherwise the
     * sample is stored, and the tick gives up once more than 60 are held, or evaluates once
     * playback has stopped with more than 6 samples. Giving up sets supportHardDecode to 0; either
     * ending calls uploadPhoneAbility.
     */
    private void checkSupportHardDecode() {
        float fpsOutput = mLib.getVideoOutputFramesPerSecond();
        float fpsDecode = mLib.getVideoDecodeFramesPerSecond();
        VLog.i(TAG, "statistics: fpsDecode=" + fpsDecode + " fpsOutput=" + fpsOutput);
        if (!isCheckDataValid(fpsOutput, fpsDecode)) {
            errorNum++;
            if (errorNum > uncheckNum) {
                errorNum = 0;
                // Too many invalid readings count as no hardware support, so the result is still
                // uploaded rather than leaving the value untested.
                PhoneMgr.supportHardDecode = 0;
                VTask<Object, Integer> stopTestTask = new VTask<Object, Integer>() {
                    @Override
                    protected Integer doBackground(Object params) {
                        VLog.i(TAG, "stopTestSupportH265 mLib.stop start.");
                        mLib.stop();
                        VLog.i(TAG, "stopTestSupportH265 mLib.stop end.");
                        return null;
                    }

                    @Override
                    protected void doPost(Integer result) {

                    }
                };
                // uploadPhoneAbility calls stopTestSupportH265, which sets isPlayH265Finish and
                // removes queued ticks, so the loop ends here.
                uploadPhoneAbility();
                return;
            }
            handler.sendEmptyMessageDelayed(STATISTICS_FPS, 200);
            return;
        }

        // 帧率太大时
        if (fpsDecode > max_fps_unvalue || fpsOutput > max_fps_unvalue) {
            // errorNum is not reset here, so invalid samples mixed with too-high samples still add
            // up toward the 60 limit.
            handler.sendEmptyMessageDelayed(STATISTICS_FPS, 500);
            return;
        }
        fpsOutDatas.add(fpsOutput);
        fpsIntDatas.add(fpsDecode);
        int n = fpsOutDatas.size();
        // More than 60 stored samples at 500 ms apart is about 30 seconds of playback without the
        // player stopping, which counts as no hardware support.
        if (n > 60) {
            VTask<Object, Integer> stopTestTask = new VTask<Object, Integer>() {
                @Override
                protected Integer doBackground(Object params) {
                    VLog.i(TAG, "stopTestSupportH265 mLib.stop start.");
                    mLib.stop();
                    VLog.i(TAG, "stopTestSupportH265 mLib.stop end.");
                    return null;
                }

                @Override
                protected void doPost(Integer result) {

                }
            };
            PhoneMgr.supportHardDecode = 0;
            uploadPhoneAbility();
            return;
        }
        // The next tick is scheduled before evaluation. If evaluation below uploads the result,
        // stopTestSupportH265 removes that tick again.
        handler.sendEmptyMessageDelayed(STATISTICS_FPS, 500);
        if (n > 6 && fpsIntDatas.size() > 6 && mLib.isPlaying() == false) {
            // Only the output list is sorted, so its two lowest values are dropped. The decode
            // list keeps arrival order, so its two earliest samples are dropped. For example,
            // output [30,24,31,26,30,29,30] sorts and loses 24 and 26, giving an average of 30.
            Collections.sort(fpsOutDatas);
            fpsOutDatas.remove(0);
            fpsOutDatas.remove(0);
            fpsIntDatas.remove(0);
            fpsIntDatas.remove(0);
            float sumFPS = 0;
            for (Float f : fpsOutDatas) {
                sumFPS += f;
            }
            float fpsOut = sumFPS / fpsOutDatas.size();

            sumFPS = 0;
            for (Float f : fpsIntDatas) {
                sumFPS += f;
            }
            float fpsInt = sumFPS / fpsIntDatas.size();
            // For example, averages of 30 for output and 24 for decode fail, because 24 < 25.
            // Passing both averages still needs getDecodeRType() to return 2 before HD_DECODE is
            // set.
            if (fpsOut < avg_fps_unvalue || fpsInt < avg_fps_unvalue) {
                PhoneMgr.supportHardDecode = 0;
            } else if (mLib.getDecodeRType() == 2) {
                PhoneMgr.supportHardDecode = PhoneMgr.HD_DECODE;
            } else {
                PhoneMgr.supportHardDecode = 0;
            }
            VLog.i(TAG, "statistics: test result:" + PhoneMgr.supportHardDecode + " avgOutFps=" + fpsOut + " avgIntFps=" + fpsInt + "mLib.getDecodeRType()" + mLib.getDecodeRType());
            uploadPhoneAbility();
        }

        if (!mLib.isPlaying()) {
            // Once the test clip is no longer playing, the handler stops listening for player
            // events; ticks already queued keep running until the probe ends.
            EventHandler.getInstance().removeHandler(handler);
        }
    }

    /**
     * A reading is rejected only when both rates are exactly zero, or when either one is infinite
     * (an absolute value above Float.MAX_VALUE). A single zero, such as decode 0 with output 24,
     * still counts as valid.
     */
    private boolean isCheckDataValid(float fpsOutput, float fpsDecode) {
        if (fpsDecode == 0 && fpsOutput == 0) {
            return false;
        }
        // 帧率为无穷大时数据无效
        if (Math.abs(fpsDecode) > Float.MAX_VALUE || Math.abs(fpsOutput) > Float.MAX_VALUE) {
            return false;
        }
        return true;
    }

    private void testSupportH265() {
        VLog.v(TAG, "supportHardDecode:" + PhoneMgr.supportHardDecode);
        // Runs only while supportHardDecode is -1, so a value decided earlier in the process skips
        // the probe entirely.
        if (PhoneMgr.supportHardDecode != -1) {
            return;
        }
        // The handler is registered before the file check, so if the clip is missing it stays
        // registered until stopTestSupportH265 or onDestroy removes it.
        EventHandler.getInstance().addHandler(handler);
        String strVideoPath = StorageMgr.CACHE_PATH_VIDEO + "h265.mp4";
        mLib = MediaPlayerFactory.getMediaPlayerLib((SurfaceView) findViewById(R.id.surface_view), this, 4, false);
        // Without the cached clip nothing plays, no 259 or 260 event arrives, sampling never
        // starts, and supportHardDecode stays -1.
        if (!FileUtils.isFileExist(strVideoPath)) {
            VLog.v(TAG, "strVideoPath not exist");
            return;
        }
        // The player is given a 1x1 parent size so the test clip plays without taking visible
        // screen space.
        mLib.setSurfaceParentWidth(1);
        mLib.setSurfaceParentHeight(1);
        mLib.init();
        mLib.setHwDecodeMode(true);
        mLib.setMute(true);
        try {
            mLib.setMediaPath(strVideoPath, 2);
            // The sample lists are cleared only when the media path is accepted. On
            // UnsupportPlayerException the error is logged and no sampling follows.
            fpsOutDatas.clear();
            fpsIntDatas.clear();
        } catch (UnsupportPlayerException e) {
            e.printStackTrace();
            VLog.v(TAG, e.toString());
        }
    }

    /**
     * Ends the probe before clearing samples, so no queued tick can add to the lists afterwards.
     * The upload runs on its own VRunnable thread because it goes through PhoneMgr.
     */
    private void uploadPhoneAbility() {
        stopTestSupportH265();
        fpsOutDatas.clear();
        fpsIntDatas.clear();
        new VRunnable("") {
            @Override
            public void vrun() {
                AppLib.getInstance().phoneMgr.uploadPhoneAbility();
            }
        }.start();
    }

    protected void initListener() {
        // 注册关心的事件(例如)
        AppLib.getInstance().devMgr.register(265477, this);
        AppLib.getInstance().devMgr.register(143409, this);
    }

    @Override
    public boolean msgArrival(int msgId, final Object msg) {
        switch (msgId) {
        case 143409:
            // The 1000 ms delay runs connectC100Success on the UI thread, because it starts
            // activities and dialogs. The message payload must be a Device.
            runOnUiDelayed(new Runnable() {

                @Override
                public void run() {
                    connectC100Success((Device) msg);
                }

            }, 1000);
            break;
        case 265477:
            creM6PSetRebootDlg();
            break;
        }

        // Returns false for every id, handled or not.
        return false;
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms backgrounds the app. For example, presses at 10000 and
        // 11500 ms differ by 1500, so the second one proceeds, while a press at 13000 after 10000
        // only shows the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            VToast.makeShort(R.string.main_msg_exit_back_again);
            exitTime = System.currentTimeMillis();
            return;
        }
        Device device = AppLib.getInstance().devMgr.getCurConnectDev();
        // The disconnect task is built only for a connected device of a model listed in
        // outLoginDevice while the phone is on that camera's Wi-Fi; other devices stay connected
        // when the app goes to the background.
        if (device != null && device.isConnected && outLoginDevice(device)
                && AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(device)) {
            VLog.v(TAG, "before moveTaskToBack deviceDisconnected dx3");
            new VTask<Object, Integer>() {
                @Override
                protected Integer doBackground(Object params) {
                    AppLib.getInstance().devMgr.deviceDisconnected(device);
                    return null;
                }

                @Override
                protected void doPost(Integer result) {

                }
            };
        }
        // The task is moved to the background rather than finished, so the activity and its static
        // flags survive.
        moveTaskToBack(true);
        VLog.v(TAG, "switched app to background.");
    }

    // 退出时需要断开连接的设备型号
    private boolean outLoginDevice(Device device) {
        // The model string comes from VerConstant.modeMatchMethod and must match one of the two
        // literals exactly, including case and spacing.
        return "DDPai mix3".equals(VerConstant.modeMatchMethod(device))
                || "DDPai_mola Z5".equals(VerConstant.modeMatchMethod(device));
    }

    @Override
    public void onMsg(int msgId, Object obj) {
        super.onMsg(msgId, obj);
        switch (msgId) {
        // Framework ids are reused here as message codes. This branch queries GPS state only when
        // isAllowNavigationPlay passes.
        case android.R.id.edit:
            if (obj != null) {
                Device dev = (Device) obj;
                if (isAllowNavigationPlay(dev)) {
                    queryGpsState(dev);
                }
            }
            break;
        case android.R.id.checkbox: {
            if(obj != null) {
                Device dev = (Device) obj;
                // Car devices go straight to connectC100Success and skip the connection, Wi-Fi,
                // update and AR checks in isAllowNavigationPlay.
                if (DeviceUtils.isCarDevice(dev)) {
                    connectC100Success(dev);
                } else if (isAllowNavigationPlay(dev)) {
                    Intent intent = new Intent(getContext(), GlobalConfig.isYoumeraCustom() ? LightLivePlayerActivity.class : CameraLiveActivity.class);
                    // The uuid and bssid extras come from dev.getCurConnectDev(), not from dev
                    // itself. SINGLE_TOP reuses a live player already at the top of the stack.
                    intent.putExtra("extra_uuid", dev.getCurConnectDev().devUuid);
                    intent.putExtra("extra_bssid", dev.getCurConnectDev().bssid);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure. The device counts as connected
     * when it or its slave device is connected. Only the AR-navigation case shows a toast to the
     * user.
     */
    private boolean isAllowNavigationPlay(Device dev) {
        if (!dev.isConnected && (dev.getSlaveDev()==null || !dev.getSlaveDev().isConnected)) {
            // 如果设备没有连接，则返回
            return false;
        }
        if (!netMgr.isCameraWifiConnected(dev)) {
            // 如果设备没有连接wifi，则返回
            return false;
        }
        if (updatehandler != null && updatehandler.isShowUpdateDlg()) {
            // 如果正在显示检测更新对话框，则返回
            VLog.v(TAG, "show update dlg");
            return false;
        }
        if (AppLib.getInstance().updateMgr.isOnUpdateActivity) {
            VLog.v(TAG, "is updating now");
            return false;
        }
        VLog.v(TAG, "intoPlayView ,device uuid : " + dev.devUuid + "  bssid:" + dev.bssid);

        if (dev.isOnArState) {
            VToast.makeLong(getString(R.string.ar_navigationing));
            return false;
        }

        return true;
    }

    // 查询设备GPS状态，根据结果提示或进入测速页面
    private void queryGpsState(Device device) {
        // A tap within 1500 ms of the previous one is ignored, so quick repeat taps do not start
        // several GPS queries.
        if (TouchUtils.debounce(1500)) {
            return;
        }
        new VTask<Void, Integer>() {

            @Override
            protected Integer doBackground(Void params) {
                // If the query fails, -1 is returned in place of a state, which the post step
                // treats as an exception.
                if (AppLib.getInstance().trackMgr.queryGpsState(device)) {
                    return AppLib.getInstance().trackMgr.gpsStateInfo.state;
                }
                return -1;
            }

            @Override
            protected void doPost(Integer checkResult) {
                VLog.v(TAG, "当前Gps状态:" + checkResult);
                if (checkResult == -1) {
                    VToast.makeShort(R.string.sim_rateplan_bug_exception);
                    return;
                }
                // Only 0, 1 and 2 lead anywhere; any other state is logged and nothing is shown.
                if (checkResult == 0) {
                    // GPS损坏，提示联系客服
                    showGpsDamageTipsDialog(getString(R.string.title_gps_damage), getString(R.string.tips_gps_damage_desc));
                } else if (checkResult == 1) {
                    // GPS信号弱
                    showGpsWeakSignalTipsDialog(getString(R.string.title_gps_weak_signal), getString(R.string.tips_gps_weak_signal_desc));
                } else if (checkResult == 2) {
                    // GPS正常，进入测速
                    MeasureSpeedActivity.navigationMeasureSpeed(BaseMainActivity.this, device);
                }
            }

        };
    }

    private InfoSimpleDlg gpsTipsDialog;

    /**
     * The dialog is built only on the first call, so its title and content stay as first given and
     * later calls reuse them. It cannot be closed with Back, and it offers only a confirm button
     * that dismisses it.
     */
    public void showGpsWeakSignalTipsDialog(String dlgTitle, String content) {
        if (gpsTipsDialog == null) {
            gpsTipsDialog = DialogUitls.createConfirmDlg(this, content);
            gpsTipsDialog.isBackCancel = false;
            gpsTipsDialog.setCancelVisible(false);
            gpsTipsDialog.setConfirmBtnText(getString(R.string.comm_btn_confirm1));
            gpsTipsDialog.setTileText(dlgTitle);
            gpsTipsDialog.setConfirmListener(v -> {
                gpsTipsDialog.dismiss();
            });
        }
        if (!gpsTipsDialog.isShowing()) {
            gpsTipsDialog.show();
        }
    }

    private InfoSimpleDlg gpsDamageTipsDialog;

    /**
     * Built only once, like the weak-signal dialog. Its cancel button carries the confirm label
     * and closes the dialog. Its confirm button dials the service number from resources and leaves
     * the dialog open.
     */
    public void showGpsDamageTipsDialog(String dlgTitle, String content) {
        if (gpsDamageTipsDialog == null) {
            gpsDamageTipsDialog = DialogUitls.createConfirmDlg(this, content);
            gpsDamageTipsDialog.isBackCancel = false;
            gpsDamageTipsDialog.setCancelVisible(true);
            gpsDamageTipsDialog.setCancelBtnText(getString(R.string.comm_btn_confirm1));
            gpsDamageTipsDialog.setConfirmBtnText(getString(R.string.label_contact_customer_service));
            gpsDamageTipsDialog.setTileText(dlgTitle);
            gpsDamageTipsDialog.setConfirmListener(v -> {
                CommonUtil.navigationSystemCallPhone(this, getString(R.string.app_server_call));
            });
        }
        if (!gpsDamageTipsDialog.isShowing()) {
            gpsDamageTipsDialog.show();
        }
    }

    private void connectC100Success(final Device device) {
        // A device whose SN status exists and needs no matching gets the activate-result command
        // on a background thread and opens device settings with the about flag set; the internet
        // switch below is skipped.
        if (device.getSnStatus() != null && !device.getSnStatus().isNeedMatch()) {
            VLog.v(TAG, "device.getSnStatus():" + device.getSnStatus());
            new VRunnable("SetActivateResult") {
                @Override
                public void vrun() {
                    RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_SEND_SET_ACTIVATE_RESULT, null);
                }
            }.start();
            Intent intent = new Intent(this, DeviceSettingNewActivity.class);
            intent.putExtra("extra_uuid", device.devUuid);
            intent.putExtra("extra_bssid", device.bssid);
            intent.putExtra("key_device_about", true);
            startActivity(intent);
            return;
        }

        final String connSuccTxt = getString(R.string.comm_con_wait_internet_switch);

        // Opens the internet connection flow. onPreConn replaces all dialogs with a waiting
        // dialog. A successful connection runs the repair check, while a failure offers to open
        // the Wi-Fi settings.
        AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {
            @Override
            public boolean onPreConn(boolean isConnected, boolean isWifi) {
                VDialog.dismissAll();
                WaitingDialog.createGeneralDialog(BaseMainActivity.this, connSuccTxt).show(60);
                return false;
            }

            @Override
            public boolean onConnecting() {
                return false;
            }

            @Override
            public void onConnectResult(boolean success, boolean isWifi) {
                VLog.v(TAG, "isConnResultOk:" + success + "  isWifi:" + isWifi);
                if (success) {
                    List<Device> devices = new ArrayList<>();
                    devices.add(device);
                    // In this class checkRepairDevices does nothing, so these callbacks run only
                    // when a subclass overrides it.
                    checkRepairDevices(new MainActivity.CheckRepairCallback() {
                        @Override
                        public void onCheckRepairSuccessCallback() {
                            VDialog.dismissAll();
                            DeviceConnectUtils.connAndIntoPlayer(device, BaseMainActivity.this);
                        }

                        @Override
                        public void onCheckRepairIllegalCallback() {
                            // For a device the repair check rejects, the app still connects and
                            // sends the activate result, but does not open the player.
                            DeviceConnectUtils.connAndCallback(device, new com.bririrex.app.sdk.common.VCallBack() {
                                @Override
                                public Object callBack(Object result) {
                                    new VRunnable("SetActivateResult") {
                                        @Override
                                        public void vrun() {
                                            RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_SEND_SET_ACTIVATE_RESULT, null);
                                        }
                                    }.start();
                                    return null;
                                }
                            });
                        }
                    }, devices);
                } else {
                    VDialog.dismissAll();
                    showSettingWiFiDialog();
                }
            }

            @Override
            public void onException(int errorCode) {
                // Only the dialogs are dismissed on an exception; no retry or message follows.
                VDialog.dismissAll();
            }

            private void showSettingWiFiDialog() {
                SimpleDialog dlg = new SimpleDialog(BaseMainActivity.this);
                dlg.isBackCancel = true;
                dlg.setSimpleDes(R.string.network_unavailable_content);
                dlg.setSimpleConfirmTxt(R.string.common_go_setting);
                dlg.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                    @Override
                    public void onConfirm(SimpleDialog dialog) {
                        super.onConfirm(dialog);
                        // Marks that the user left for the Wi-Fi settings, before the system
                        // screen opens.
                        wifiSettingPending = true;
                        DeviceConnectUtils.tryOpenSystemWifiView(false);
                    }
                });
                dlg.show();
            }
        });
    }

    private void creM6PSetRebootDlg() {
        // Shows a confirm dialog. On confirm the relation-and-reboot request runs on an AsyncTask
        // and toasts success or failure, while the dialog closes immediately without waiting for
        // the result.
        final InfoSimpleDlg dialog = DialogUitls.createConfirmDlg(this, getResources().getString(R.string.setting_double_M6P_set_mian_tip));
        dialog.isBackCancel = true;
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Object... params) {
                        // 关联并发起定位
                        return AppLib.getInstance().devMgr.setM6PRelationAndLocationReboot();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if(result){
                            VToast.makeShort(R.string.setting_set_successed);
                        }else {
                            VToast.makeShort(R.string.setting_set_failed);
                        }
                    }
                });
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long startTime = System.currentTimeMillis();
        // The times logged below measure only this method, starting from its first line.
        super.onCreate(savedInstanceState);
        VLog.v(TAG, "APP 启动耗时---onCreate super：" + (System.currentTimeMillis() - startTime));
        setContentView(R.layout.activity_main);
        ViewGroup content = (ViewGroup) findViewById(R.id.rl_activity_main_content);
        // The subclass layout goes inside rl_activity_main_content, so getLayoutId must be ready
        // before onCreate runs.
        content.addView(View.inflate(this, getLayoutId(), null));
        VLog.v(TAG, "APP 启动耗时---onCreate setContentView：" + (System.currentTimeMillis() - startTime));
        // resourceService has to be assigned before initData, because checkProductUpdate and
        // loadProductResource read it.
        resourceService = AppLib.getInstance().resMgr;
        initContent(content);
        initListener();
        initData();
        // The boot URL is dispatched last, after listeners and data are set up.
        dispatchBootUrl();
        VLog.v(TAG, "APP 启动耗时---onCreate end：" + (System.currentTimeMillis() - startTime));
    }

    // 初始化view，如果涉及到data的初始化，请在initdata中进行
    protected abstract void initContent(ViewGroup parent);

    @Override
    public int getOpenEnter() {
        return R.anim.window_fade_open_enter;
    }

    @Override
    public int getOpenExit() {
        return R.anim.window_fade_open_exit;
    }

    @Override
    public int getCloseEnter() {
        return R.anim.window_fade_close_enter;
    }

    @Override
    public int getCloseExit() {
        return R.anim.window_fade_close_exit;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        // Returns false for this screen, overriding the base class value.
        return false;
    }

    @Override
    protected void onDestroy() {
        // All cleanup sits in one try block, so a failure in any step skips the steps after it and
        // logs only the tag.
        super.onDestroy();
        try {
            if (gpsTipsDialog != null && gpsTipsDialog.isShowing()) {
                gpsTipsDialog.dismiss();
                gpsTipsDialog = null;
            }
            if (gpsDamageTipsDialog != null && gpsDamageTipsDialog.isShowing()) {
                gpsDamageTipsDialog.dismiss();
                gpsDamageTipsDialog = null;
            }
            // 反注册关心的事件(例如)
            EventHandler.getInstance().removeHandler(handler);
            AppLib.getInstance().devMgr.unRegister(this);
            if (updatehandler != null)
                updatehandler.onDestroy();
            if (trackThumbHandler != null)
                trackThumbHandler.onDestroy();

            // 重置离线地图下载标识
            Integer menuNoDownOfflineMapTag = (Integer) VParams.getParam("not_download_offline_map_tagint", 0);
            // Resets the offline-map flag on leaving, so the flag lasts only while this screen
            // exists.
            if (menuNoDownOfflineMapTag != 0) {
                VParams.putParam("not_download_offline_map_tagint", 0);
            }
        } catch (Exception e) {
            VLog.e(TAG, TAG);
        }
    }

    /**
     * An empty hook that subclasses override to check devices and call back; connectC100Success
     * depends on it for its success path.
     */
    protected void checkRepairDevices(MainActivity.CheckRepairCallback callback, List<Device> devices) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (updatehandler != null)
            updatehandler.onPause();
        if (trackThumbHandler != null)
            trackThumbHandler.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The block runs 2000 ms after each resume and does nothing if the activity is no longer
        // shown by then.
        runOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityShow())
                    return;
                // initViewHandler makes sure updatehandler exists, so the next call cannot hit
                // null.
                initViewHandler();
                updatehandler.onResume();

                // 轨迹预览图生成
                if (trackThumbHandler != null) {
                    trackThumbHandler.onResume();
                }

                if (!isAlreadyShowAlarmInfos) {
                    doShowDevAlarmInfosDlg();
                }
                VLog.d(TAG, "isAlreadyShowCameraAlarm:"+isAlreadyShowCameraAlarm);
                if (!isAlreadyShowCameraAlarm) {
                    doShowCameraAlarm();
                }

                if (getIntent().getBooleanExtra(IS_NEED_QUERY_AD, false)) {
                    if (netMgr.isInternetConnected()) {
                        // The ad flag is removed only while online, so an offline resume keeps it
                        // for a later resume; this class does nothing else with it.
                        getIntent().removeExtra(IS_NEED_QUERY_AD);
                    }
                }

                if (getIntent().getBooleanExtra(IS_NEED_CHECK_UPDATE, false)) {
                    VLog.v(TAG, "updatehandler.doVersionCheck();");
                    updatehandler.doVersionCheck(false, null);
                    // The extra is removed after one check, so later resumes of the same intent do
                    // not check again.
                    getIntent().removeExtra(IS_NEED_CHECK_UPDATE);
                }
            }
        }, 2000);
    }

    /**
     * Sets its once-per-process flag before building the list, and skips everything when the map
     * is empty. For example, alarm "X" on a known camera named A is shown through the format
     * string with the camera label and A, while a uuid with no known device shows just "X".
     */
    private void doShowDevAlarmInfosDlg() {
        if (!AppLib.getInstance().userMgr.devModuleAlarmInfos.isEmpty()) {
            isAlreadyShowAlarmInfos = true;
            List<String> infos = new ArrayList<>();
            Iterator<String> iter = AppLib.getInstance().userMgr.devModuleAlarmInfos.keySet().iterator();
            while (iter.hasNext()) {
                String uuid = iter.next();
                Device device = AppLib.getInstance().devMgr.getDevByUuid(uuid);
                List<String> moduleAlarmInfos = AppLib.getInstance().userMgr.devModuleAlarmInfos.get(uuid);
                String cameraStr = getString(R.string.main_fragment_cameras);
                String showFormat = getString(R.string.dev_alarm_info_show_format);
                for (String alarmInfo : moduleAlarmInfos) {
                    if (device != null) {
                        infos.add(MessageFormat.format(showFormat, cameraStr, device.getName(), alarmInfo));
                    } else {
                        infos.add(alarmInfo);
                    }
                }
            }
            new InfoListSimpleDlg(this, infos, getString(R.string.comm_btn_confirm)).show();
        }
    }

    private void doShowCameraAlarm() {
        List<UserMsg> alarmUserMsgs = UserMsgService.getInstance().getOfflineCamAlarmMsg();
        // The flag is set only when there are messages, so an empty result lets a later resume
        // look again.
        if (alarmUserMsgs != null && !alarmUserMsgs.isEmpty()) {
            isAlreadyShowCameraAlarm = true;
            new CameraAlarmDlg(BaseMainActivity.this, alarmUserMsgs).show();
        }
    }

    // 获取当前页面布局id
    protected abstract int getLayoutId();

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the activity ends the probe for good in this instance; if no result was
        // reached, supportHardDecode stays -1 for a later instance to retry.
        stopTestSupportH265();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (trackThumbHandler != null) {
            trackThumbHandler.onLowMemory();
        }
    }

    private void dispatchBootUrl() {
        String url = getIntent().getStringExtra(EXTRA_DISPATCH_URL);
        // A null or empty extra does nothing. Otherwise the URL opens through a generic
        // ACTION_VIEW intent.
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private void initViewHandler() {
        if (updatehandler == null) {
            updatehandler = new UpdateCheckHandler(this, null);
        }

        if (trackThumbHandler == null) {
            // If the view cannot be created, trackThumbHandler stays null, which the onResume,
            // onPause, onDestroy and onLowMemory null checks allow for.
            try {
                trackThumbHandler = new TrackThumbGenerateView(this);
            } catch (Exception e) {
                VLog.v(TAG, "trackThumbHandler creat faild!");
                VLog.e(TAG, e);
            }
        }
    }

    private void stopTestSupportH265() {
        // Nothing here acts on the player when mLib is null, which is the case when the probe
        // never started.
        if (mLib != null) {
            VTask<Object, Integer> stopTestTask = new VTask<Object, Integer>() {
                @Override
                protected Integer doBackground(Object params) {
                    VLog.i(TAG, "stopTestSupportH265 mLib.stop start.");
                    mLib.stop();
                    VLog.i(TAG, "stopTestSupportH265 mLib.stop end.");
                    return null;
                }

                @Override
                protected void doPost(Integer result) {

                }
            };
        }
        if (handler != null) {
            // Setting the finish flag makes the handler drop later messages. Queued FPS ticks are
            // also removed. A pending STATISTICS_START is not removed, but the flag causes it to
            // be dropped.
            isPlayH265Finish = true;
            EventHandler.getInstance().removeHandler(handler);
            handler.removeMessages(STATISTICS_FPS);
        }
        // errorNum is reset even when the handler is null.
        errorNum = 0;
    }
}
