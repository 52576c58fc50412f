/*
 * Backs remote live viewing and playback for one device. It fetches each camera's recorded-file
 * list and urgent-event list through DevnetMgr and caches them per camera id in two concurrent
 * maps. It rebuilds timeline data through RemoteLiveUtils in a background task, publishing it to
 * rulerSeekbarLiveData only for the camera selected by the stored DevnetInfo. It also starts live
 * streaming, starts and seeks playback, changes speed and switches cameras. initData must run
 * first, since each DevnetMgr call here uses device. isQuerying and curQueryCount throttle
 * fetchAllPlaybackList.
 */
package com.bririrex.app.ui.cloud.viewmodel;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.OnDevnetConnectListener;
import com.bririrex.app.sdk.bz.devnet.model.DevnetInfo;
import com.bririrex.app.sdk.bz.devnet.mqttlib.MqttResponse;
import com.bririrex.app.sdk.bz.devnet.service.DevnetMgr;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.ui.cloud.util.RemoteLiveUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.viewmodel.BaseViewModel;
import com.bririrex.app.ui.widget.seekbar.rulerseek.RulerInfo;
import com.bririrex.app.ui.widget.seekbar.rulerseek.RulerSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteLiveViewModel extends BaseViewModel {
    private static final String TAG = "RemoteLiveViewModel";
    private Device device;
    @Nullable
    private DevnetInfo curDevNetInfo;
    /*时间轴数据*/
    public MutableLiveData<Pair<List<RulerInfo>, List<RulerSpan>>> rulerSeekbarLiveData = new MutableLiveData<>();
    //流地址
    private String liveUrlRtmp;
    /**
     * Set to true when a playback request replies, whatever its outcome, or when a live stream
     * starts.
     */
    public MutableLiveData<Boolean> playbackResult = new MutableLiveData<>();
    //是否慢速播放
    public MutableLiveData<Boolean> isSlowPlaySpeed = new MutableLiveData<>();

    /**
     * Read by quickSeek to add the time elapsed since the info holding liveTime was stored.
     */
    private long lastFetchInfoTime = 0;                                                 //上一次拉取数据的时间
    /**
     * Zero means no playback position was chosen, so reStartPlayback falls back to live streaming.
     */
    private long lastSelectPlaybackTime = 0;                                        //上一次选择播放的时间
    /**
     * Forces one more full fetch past the query limit; cleared when that fetch starts.
     */
    private boolean retryStatus = false;

    private final DevnetMgr devnetMgr;
    //是否正在拉取回放列表
    private boolean isQuerying = false;
    /**
     * Counts full fetches; a successful result for the selected camera sets it to MAX_QUERY_COUNT.
     * Example: a failed first fetch leaves 1 and allows one more attempt, after which 2 blocks
     * further full fetches.
     */
    private int curQueryCount = 0;
    private static final int MAX_QUERY_COUNT = 2;
    /**
     * Both maps are keyed by camera id, 0 or 1 as used here.
     */
    private final ConcurrentHashMap<Integer, List<DevFileInfo>> playbackList;
    private final ConcurrentHashMap<Integer, List<VVideo>> deviceUrgentFiles;   //紧急文件列表

    public RemoteLiveViewModel() {
        super();
        this.devnetMgr = AppLib.getInstance().devnetMgr;
        this.playbackList = new ConcurrentHashMap<>();
        this.deviceUrgentFiles = new ConcurrentHashMap<>();
    }

    private void fetchEventListByCameraId(DevnetInfo devNetInfo, int cameraId) {
        VLog.d(TAG, "fetchAllEventList : " + cameraId);
        AsyncUtils.execute(() -> {
                    MqttResponse response = devnetMgr.getEventList(device.devUuid, String.valueOf(cameraId));
                    // Only a successful reply with data yields a list, holding just video files of
                    // type 0.
                    if (response.isSuccess() && response.myData != null) {
                        List<VBaseFile> fileList = (List<VBaseFile>) response.myData;
                        List<VVideo> eventList = new ArrayList<>();
                        for (VBaseFile dtmp : fileList) {
                            if (dtmp.isVideoFile() && dtmp.type == 0) {
                                eventList.add((VVideo) dtmp);
                            }
                        }
                        return eventList;
                    }
                    VLog.e(TAG, "fetchAllEventList is fail !" + cameraId);
                    return null;
                },
                eventList -> {
                    // A failed fetch leaves any earlier cached list untouched. The timeline is
                    // rebuilt only when this camera is selected in the info captured at call time.
                    if (eventList != null) {
                        deviceUrgentFiles.put(cameraId, eventList);
                        if (devNetInfo != null && devNetInfo.remoteOptCam == cameraId) {
                            refreshRulerData(cameraId);
                        }
                    }
                });
    }

    private void fetchPlaybackListByCameraId(DevnetInfo devNetInfo, int cameraId) {
        VLog.d(TAG, "fetchPlaybackListByCameraId : " + cameraId);
        AsyncUtils.execute(() -> {
                    MqttResponse response = devnetMgr.getPlaybackFileList(device.devUuid, String.valueOf(cameraId));
                    if (response.isSuccess() && response.myData != null) {
                        return (List<DevFileInfo>) response.myData;
                    }
                    VLog.e(TAG, "fetchPlaybackList is fail !" + cameraId);
                    return null;
                },
                resultList -> {
                    // Only the selected camera's result clears isQuerying; the other camera's
                    // result is just cached.
                    boolean isCurCam = (devNetInfo != null && devNetInfo.remoteOptCam == cameraId);
                    if (resultList != null) {
                        playbackList.put(cameraId, resultList);
                        if (isCurCam) {
                            isQuerying = false;
                            // Spending the count after a success stops further full refetches.
                            curQueryCount = MAX_QUERY_COUNT;
                            refreshRulerData(cameraId);
                        }
                    } else {
                        if (isCurCam) {
                            // A failure for the selected camera clears the timeline and allows a
                            // new query, while curQueryCount keeps its increment.
                            rulerSeekbarLiveData.setValue(null);
                            isQuerying = false;
                        }
                    }
                });
    }

    private void refreshRulerData(int cameraId) {
        List<DevFileInfo> devFileList = playbackList.get(cameraId);
        List<VVideo> eventList = deviceUrgentFiles.get(cameraId);
        // A missing event list is accepted, but no timeline is built before the file list arrives.
        if (devFileList == null) {
            VLog.e(TAG, "builderAndRefreshRulerData devFileList == null " + cameraId);
            return;
        }

        AsyncUtils.execute(() -> {
                    // Each assembly step and each in-place list update serialize on the
                    // RemoteLiveUtils class lock.
                    List<RulerInfo> rulerInfos = RemoteLiveUtils.assembleRulerInfo(devFileList, eventList);
                    List<RulerSpan> rulerSpans = RemoteLiveUtils.assembleRulerSpan(devFileList, rulerInfos);
                    return Pair.create(rulerInfos, rulerSpans);
                },
                result -> {
                    rulerSeekbarLiveData.setValue(result);
                });
    }


    public void fetchAllPlaybackList(DevnetInfo devNetInfo) {
        // While a query is pending, lastFetchInfoTime and curDevNetInfo are not updated either.
        if (isQuerying) {
            return;
        }

        int curOptCam = devNetInfo.remoteOptCam;
        boolean hasRearCam = devNetInfo.hasRearCamera();
        // A full fetch covers the selected camera and, with a rear camera, the other one, whose
        // results are only cached.
        if (curDevNetInfo == null || retryStatus || curQueryCount < MAX_QUERY_COUNT) {
            isQuerying = true;
            curQueryCount++;
            retryStatus = false;

            fetchPlaybackListByCameraId(devNetInfo, curOptCam);
            fetchEventListByCameraId(devNetInfo, curOptCam);
            if (hasRearCam) {
                fetchPlaybackListByCameraId(devNetInfo, curOptCam == 0 ? 1 : 0);
                fetchEventListByCameraId(devNetInfo, curOptCam == 0 ? 1 : 0);
            }
        } else if (hasRearCam && !curDevNetInfo.hasRearCamera()) {
            // Only camera 1's callback can end the guard, so it is set only when camera 1 is current.
            isQuerying = curOptCam == 1;
            // Reached only once full fetching is spent and the new info reports a rear camera that
            // the stored one lacked; it fetches camera 1 alone.
            fetchPlaybackListByCameraId(devNetInfo, 1);
            fetchEventListByCameraId(devNetInfo, 1);
        }
        // Updated even when neither branch fetched anything.
        lastFetchInfoTime = System.currentTimeMillis();
        curDevNetInfo = devNetInfo;
    }


    /**
     * 收到设备回放文件，新增或删除后更新列表
     *
     * @param isRemove true 移除，false 添加
     * @param filePaths  视频
     */
    public void updateDevVideoFileList(boolean isRemove, DevFileInfo filePaths) {
        // A non-numeric camid makes parseInt throw NumberFormatException.
        int camId = !TextUtils.isEmpty(filePaths.camid)
                ? Integer.parseInt(filePaths.camid) : VBaseFile.isRearCamFile(filePaths.name) ? 1 : 0;
        List<DevFileInfo> devFileList = playbackList.get(camId);
        // Updates that arrive before that camera's list is fetched are dropped.
        if (devFileList == null) {
            VLog.e(TAG, "updateDevVideoFileList devFileList == null " + camId);
            return;
        }
        RemoteLiveUtils.updateDevVideoFileList(isRemove, devFileList, filePaths);
        // The timeline is rebuilt only for the selected camera.
        if (curDevNetInfo != null && curDevNetInfo.remoteOptCam == camId) {
            refreshRulerData(camId);
        }
    }

    /**
     * 收到设备紧急文件，新增或删除后更新列表
     *
     * @param isRemove true 移除，false 添加
     * @param fileList  紧急文件
     */
    public void updateDevEventFileList(boolean isRemove, List<VBaseFile> fileList) {
        // A null or empty batch is ignored, and the whole batch is applied to the camera of its
        // first file.
        if (fileList != null && !fileList.isEmpty()) {
            VBaseFile tmp = fileList.get(0);
            int camId = !TextUtils.isEmpty(tmp.camid)
                    ? Integer.parseInt(tmp.camid) : VBaseFile.isRearCamFile(tmp.name) ? 1 : 0;

            List<VVideo> eventList = deviceUrgentFiles.get(camId);
            // Dropped when that camera's events have not been fetched yet.
            if (eventList == null) {
                VLog.e(TAG, "updateDevEventFileList eventList == null " + camId);
                return;
            }
            RemoteLiveUtils.updateDevEventFileList(isRemove, eventList, fileList);
            VLog.d(TAG, "updateDevEventFileList " + isRemove + " " + eventList);
        }
    }

    public boolean isPlayback() {
        return curDevNetInfo != null && curDevNetInfo.isPlayback();
    }

    @Nullable
    public DevnetInfo getDevNetInfo() {
        return curDevNetInfo;
    }

    public void initData(Device device, String liveUrlRtmp) {
        this.device = device;
        this.liveUrlRtmp = liveUrlRtmp;
    }

    public String getLiveUrlRtmp() {
        return liveUrlRtmp;
    }

    public void restartDevicePushMedia() {
        // Cleared so reStartPlayback picks live again until a new playback position is chosen.
        lastSelectPlaybackTime = 0;
        AsyncUtils.runOnBg(() -> {
            devnetMgr.liveStart(true, device, new OnDevnetConnectListener() {
                @Override
                public boolean onStep(int what) {
                    VLog.v(TAG, "onStep remote preview on doing: " + what);
                    // Reports to liveStart whether this ViewModel is destroyed.
                    return isDestroy();
                }

                @Override
                public void onCancel(int what) {
                    VLog.v(TAG, "onCancel remote preview: " + what);
                }

                @Override
                public void onResult(String livePreviewPath) {
                    liveUrlRtmp = livePreviewPath;
                    // postValue may be called from any thread.
                    playbackResult.postValue(true);
                }

                @Override
                public void onException(int what, int code) {
                    VLog.e(TAG, "onException remote preview: " + what + "  error: " + code);
                    int resId = R.string.svr_network_err;
                    // Code -3 gives the network-error toast at any step; otherwise the step value
                    // and code pick the message, with svr_network_err for unmatched values.
                    if (code == -3) {
                        VToast.makeLong(R.string.svr_network_err);
                        return;
                    }
                    switch (what) {
                        case 1:
                            if (code == 101) {
                                resId = R.string.vod_connect_SIMcard_disable;
                            } else if (code == 102) {
                                resId = R.string.sim_first_activate_no_flow_tip;
                            } else if (code == 103) {
                                resId = R.string.sim_need_user_enable_tip;
                            }
                            break;
                        case 2:
                            if (code == 203) {
                                resId = R.string.vod_device_not_online_text;
                            } else {
                                resId = R.string.g4_dev_remote_link_not_authority_tip;
                            }
                            break;
                        case 3:
                            resId = R.string.vod_device_not_online_text;
                            break;
                    }
                    VToast.makeLong(resId);
                }
            });
        });
    }

    public void startPlayback(long startTimeMs, boolean showProDialog) {
        if (showProDialog) {
            showProgress();
        }
        // Stored before the request so reStartPlayback can resume from it.
        lastSelectPlaybackTime = startTimeMs;

        // Without stored info, playback requests camera 0.
        int camId = curDevNetInfo != null ? curDevNetInfo.remoteOptCam : 0;
        Map<String, Object> params = new HashMap<>();
        params.put("starttime", String.valueOf(startTimeMs));
        params.put("type", "1");
        params.put("camid", String.valueOf(camId));
        params.put("speed", "1");
        AsyncUtils.execute(() -> devnetMgr.startPlayback(device.devUuid, params),
                result -> {
                    VLog.d(TAG, "startPlayback rst code " + result.code);
                    // Set on every reply before its state is checked.
                    playbackResult.setValue(true);
                    if (result.isSuccess()) {
                        // State 1 ends silently and state 2 shows tips_playback_error_into_live;
                        // any other state, or a failed reply, shows sim_rateplan_bug_exception.
                        int state = (int) result.myData;
                        if (state == 1) {
                            return;
                        } else if (state == 2) {
                            VToast.makeLong(R.string.tips_playback_error_into_live);
                            return;
                        }
                    }
                    VToast.makeLong(R.string.sim_rateplan_bug_exception);
                });
    }

    public void reStartPlayback() {
        VLog.e(TAG, "reStartPlayback =" + curDevNetInfo + " lastSelectPlaybackTime = " + lastSelectPlaybackTime);
        if (curDevNetInfo != null && lastSelectPlaybackTime > 0) {
            startPlayback(lastSelectPlaybackTime, false);
        } else {
            restartDevicePushMedia();
        }
    }

    public void playbackSpeed(float speed) {
        if (!isPlayback()) {
            VLog.d(TAG, "playbackSpeed : !isPlayback()");
            return;
        }
        VRunnable vRunnable = new VRunnable("playbackSpeed") {
            @Override
            public void vrun() {
                devnetMgr.playbackSpeed(device.devUuid, String.valueOf(speed));
            }
        };
        vRunnable.start();
    }

    /**
     * 后退/前进
     *
     * @param seekTime 时间偏移
     */
    public void quickSeek(int seekTime) {
        if (curDevNetInfo == null || !isPlayback()) {
            return;
        }
        // Elapsed time since the info was stored, rounded to whole seconds. Example: 12,600 ms
        // gives 13, so seekTime -10 targets liveTime + 3.
        int playOffset = (int) Math.round((System.currentTimeMillis() - lastFetchInfoTime) / 1000d);
        VLog.d(TAG, "quickSeek playOffset " + playOffset);
        startPlayback(curDevNetInfo.liveTime + seekTime + playOffset, true);
    }

    public void setRetryStatus(boolean retryStatus) {
        this.retryStatus = retryStatus;
    }

    /**
     * 切换前后摄像头
     */
    public void onActionSwitchCamera() {
        if (curDevNetInfo == null) {
            VLog.d(TAG, "onActionSwitchCamera curDevNetInfo == null");
            return;
        }

        showProgress();
        // The target is the other camera; remoteOptCam changes only when the device confirms with
        // a true result.
        int targetCamId = curDevNetInfo.remoteOptCam == 0 ? 1 : 0;
        AsyncUtils.execute(() -> devnetMgr.liveSwitchCam(device, targetCamId),
                result -> {
                    // Progress is hidden on both paths; a failure also shows
                    // remote_switch_cam_fail.
                    if (result.isSuccess() && (boolean) result.myData) {
                        curDevNetInfo.remoteOptCam = targetCamId;
                        hideProgressWithMessage();
                    } else {
                        hideProgressWithMessage();
                        VToast.makeLong(R.string.remote_switch_cam_fail);
                    }
                });
    }
}
