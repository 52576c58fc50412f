/*
 * Keeps per-device playback state keyed by devUuid: the playback file list, a first-storage list
 * and a PlaybackMgr made on first request. queryPlaybackList sends the list command synchronously,
 * and a parsed reply given to updatePlaybackList refills both the service's list and the device's
 * own file list, then tells every listener with event 0; cleanPlaybackList empties them and sends
 * event 1. Listeners are keyed by an int, so registering a key again replaces its listener. The
 * conversions turn device files into album videos, walking each list from its end and marking
 * those already saved on the phone.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import android.content.Context;
import android.util.SparseArray;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 设备直播与回放：回放文件列表、缩略图管理、直播/回放切换与抓拍
 */
public class LiveVideoService extends AbsService {
    private static final String TAG = "LiveVideoService";
    public static final int MSG_RES_RATIO_CHANGED = 143385;
    /** 0 直播，1 直播中切换，2 回放 */
    private volatile int playMode;
    private final SparseArray<ILiveStateListener> liveListeners = new SparseArray<>();
    private final Map<String, List<PlaybackFileInfo>> playbackLists = new ConcurrentHashMap<>();
    private final Map<String, List<DevFileInfo>> firstStorageFiles = new ConcurrentHashMap<>();
    private final Map<String, PlaybackMgr> playbackMgrs = new ConcurrentHashMap<>();

    public LiveVideoService(Context context) {
        super(context);
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /**
     * Only mode 2 counts as playback; mode 1, switching during live, does not.
     */
    public boolean isPlaybackMode() {
        return playMode == 2;
    }

    public void registeLiveListener(int key, ILiveStateListener listener) {
        // SparseArray is not thread-safe, so every access holds its lock.
        synchronized (liveListeners) {
            liveListeners.put(key, listener);
        }
    }

    public void unRegisteLiveListener(int key) {
        synchronized (liveListeners) {
            liveListeners.remove(key);
        }
    }

    private void notifyPlaybackListUpdate(int eventType, Object obj) {
        // Listeners are copied under the lock and called outside it, so a callback can register or
        // unregister without deadlock or concurrent modification.
        List<ILiveStateListener> copy = new ArrayList<>();
        synchronized (liveListeners) {
            for (int i = 0; i < liveListeners.size(); i++) {
                copy.add(liveListeners.valueAt(i));
            }
        }
        for (ILiveStateListener l : copy) {
            l.playbackListUpdate(eventType, obj);
        }
    }

    public void notifyResRatioChanged(int position) {
        notifyMessage(MSG_RES_RATIO_CHANGED, position);
    }

    public PlaybackMgr getDevPlaybackMgr(Device device) {
        // Created on first request per devUuid and reused by later calls.
        PlaybackMgr mgr = playbackMgrs.get(device.devUuid);
        if (mgr == null) {
            mgr = new PlaybackMgr(device);
            playbackMgrs.put(device.devUuid, mgr);
        }
        return mgr;
    }

    public void stopDownloadThumbTask(Device device) {
        for (Map.Entry<String, PlaybackMgr> e : playbackMgrs.entrySet()) {
            // A null device stops the thumbnail tasks of every device.
            if (device == null || e.getKey().equals(device.devUuid)) {
                e.getValue().stopDownloadThumbTask();
            }
        }
    }

    /** 回放文件列表(按开始时间升序)，设备消息处理会向其中写入 */
    public List<PlaybackFileInfo> getDevPlaybackList(Device device) {
        // The lock makes check-and-create one step, so each device gets one list;
        // CopyOnWriteArrayList lets readers iterate while a reply replaces its contents.
        synchronized (playbackLists) {
            List<PlaybackFileInfo> list = playbackLists.get(device.devUuid);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                playbackLists.put(device.devUuid, list);
            }
            return list;
        }
    }

    public List<DevFileInfo> getDevVideoFiles(Device device) {
        return device.devFileInfoList;
    }

    public List<DevFileInfo> getFirstDevVideoFiles(Device device) {
        List<DevFileInfo> list = firstStorageFiles.get(device.devUuid);
        return list == null ? new ArrayList<DevFileInfo>() : list;
    }

    /** 从设备查询回放列表 */
    public void queryPlaybackList(Device device) {
        // devApiType 2 uses the normal paging request; every other type uses the playback-list
        // query, which is the reply LiveMsgHandler parses.
        AbsApi api = device.devApiType == 2 ? AbsApi.DEV_PLAYBACK_LIST_NORMAL_REQ : AbsApi.VIDEO_PLAYBACK_LIST_QUERY;
        if (device.devApiType == 2) {
            // from the first page: the family's paging list leaves its last offset in the shared command
            com.bririrex.app.sdk.third.npd.MStarUtil.concatApi(api, true);
        }
        // The result is only logged; the list itself arrives through the reply handling.
        RspMsg rsp = RemoteOptor.synSendCtrlCmd(device, api, null);
        VLog.v(TAG, "queryPlaybackList " + device.devUuid + " faultNo=" + rsp.faultNo);
    }

    /** 设备返回的回放列表 */
    public void updatePlaybackList(Device device, List<PlaybackFileInfo> files) {
        List<PlaybackFileInfo> list = getDevPlaybackList(device);
        // Cleared and refilled in place, so holders of the list from getDevPlaybackList see the
        // new contents.
        list.clear();
        list.addAll(files);
        // The device's list is locked while replaced, so readers synchronizing on it never see it
        // half filled.
        synchronized (device.devFileInfoList) {
            device.devFileInfoList.clear();
            device.devFileInfoList.addAll(files);
        }
        // Listeners get the service's own list, not a copy.
        notifyPlaybackListUpdate(0, list);
    }

    public void cleanPlaybackList(Device device) {
        getDevPlaybackList(device).clear();
        synchronized (device.devFileInfoList) {
            device.devFileInfoList.clear();
        }
        firstStorageFiles.remove(device.devUuid);
        // Event 1 carries null; listeners read the now-empty lists themselves.
        notifyPlaybackListUpdate(1, null);
    }

    /** mode 1 切到直播，2 从param(秒)处开始回放 */
    public boolean playbaclLiveSwitch(Device device, int mode, String param) {
        try {
            // Any mode other than 2 sends "live"; param is sent as the play time in either mode.
            JSONObject obj = new JSONObject().put("switch", mode == 2 ? "playback" : "live").put("playtime", param);
            return RemoteOptor.synSendCtrlCmd(device, AbsApi.VIDEO_PLAYBACK_LIVE_SWITCH, obj).faultNo == 0;
        } catch (Exception e) {
            VLog.e(TAG, e);
            // A JSON failure and a failed reply both give false.
            return false;
        }
    }

    /** 设备抓拍，成功时dataStr为图片地址 */
    public RspMsg captureImg(Device device, Object param) {
        return RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_PREVIEW_CAPTURE, param);
    }

    /** 回放文件缩略图的本地路径 */
    public String getNewFolderFilePath(Device device, String name, boolean rear) {
        return getDevPlaybackMgr(device).getNewFolderFilePath(device, name, rear);
    }

    private static List<VBaseFile> toVideos(List<? extends DevFileInfo> files, Device device, int max) {
        List<VBaseFile> list = new ArrayList<>();
        // the recordings already saved on the phone (their rows), which the albums mark downloaded
        java.util.Set<String> downloaded = new java.util.HashSet<>();
        // Saved rows are read once per call into a set of local paths, so each file's check is a
        // set lookup rather than a query.
        for (VVideo saved : AppLib.getInstance().localResMgr.videoDao.queryAllExist()) {
            downloaded.add(saved.localUrl);
        }
        // Walks backwards so the last entries come first; max 0 or below means no limit, e.g. max
        // 3 on 10 files gives indices 9, 8, 7.
        for (int i = files.size() - 1; i >= 0 && (max <= 0 || list.size() < max); i--) {
            DevFileInfo f = files.get(i);
            // named without the card's folder (the second family lists paths), so its time and phone copy come from the name
            VVideo video = new VVideo(new java.io.File(f.name).getName(), device, true);
            video.startTime = f.startTime;
            video.endTime = f.endTime;
            // Start and end are seconds, so the ms duration is their difference times 1000;
            // compressRaito is not applied here, unlike getPlayDurationMs.
            video.duration = (f.endTime - f.startTime) * 1000L;
            video.remoteUrl = f.name;
            video.updateCacheImgUrl();
            // Marked downloaded when its localUrl matches a saved row's.
            video.isDownFinish = downloaded.contains(video.localUrl);
            list.add(video);
        }
        return list;
    }

    /** 回放文件转为相册文件(从新到旧)，max为0时不限数量 */
    public List<VBaseFile> getDevPlaybackFiles(Device device, int max) {
        // Reads the stored list, so the result reflects the latest reply.
        return toVideos(getDevPlaybackList(device), device, max);
    }

    public List<VBaseFile> getPlaybackVideo(Device device) {
        return getDevPlaybackFiles(device, 0);
    }

    public List<VBaseFile> transformFirstDevFileInfo2BaseFile(Device device) {
        // Gives an empty result when no first-storage list is kept for the device.
        return toVideos(getFirstDevVideoFiles(device), device, 0);
    }
}
