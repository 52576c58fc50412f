/*
 * Keeps the pending updates for the app, each device's firmware and each device's electronic dog,
 * and drives their download and upload. queryAllUpdateVerInfo sends one request per model to the
 * server, marks entries whose server version is newer, stores them through UpdateDao and replaces
 * allNeedDownInfos. The check methods read copies of that list. startAsynDownloadAllUpdate fetches
 * the entries not yet downloaded, and uploadDeviceFw pushes a downloaded file to the device. The
 * UI hears about results through notifyMessage codes and the shared download listener.
 */
package com.bririrex.app.sdk.bz.update.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.update.db.UpdateDao;
import com.bririrex.app.sdk.bz.update.db.UpdateNao;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.AbsDownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.transport.utils.HttpFileUploader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.GsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App与设备固件的升级：向服务器查询新版本，下载升级包，上传固件到设备
 */
public class UpdateMgr extends AbsService {
    private static final String TAG = "UpdateMgr";
    /**
     * These message codes go out through notifyMessage. The list-changed message carries null; the
     * version-checked and force-refreshed messages carry the Boolean result of the query.
     */
    public static final int MSG_UPDATE_LIST_CHANGED = 459009;
    public static final int MSG_VERSION_CHECKED = 459011;
    public static final int MSG_FORCE_REFRESHED = 459266;
    private static final String APP_MODEL = "android_app";

    public UpdateDao updateDao;
    /** 需要升级的项(App、设备、电子狗)；升级完成时界面用迭代器删除其中的项，本类遍历其副本 */
    public List<UpdateInfo> allNeedDownInfos = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by the UI and read fresh in each download callback, so it can be changed or cleared
     * while a download is running.
     */
    public volatile AbsDownloadProgressListener uiUpdateFileDownListener;
    /**
     * True while the download thread runs; startAsynDownloadAllUpdate uses it to avoid starting a
     * second run.
     */
    public volatile boolean isDownloading;
    public volatile boolean isOnUpdateActivity;
    /** 设备回报的升级描述与大包时间 */
    public String des;
    public long bigUpdateTime;

    private final UpdateNao updateNao = new UpdateNao();
    /**
     * When false, entries of the BLE update type are left out of getUpdateShowInfo.
     */
    private boolean checkBle;
    private UpdateInfo uploadingInfo;

    public UpdateMgr(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        updateDao = new UpdateDao(mContext);
        // Loads the entries persisted as needing update, so the list holds the last session's
        // state before the network query in initData finishes.
        for (UpdateInfo info : updateDao.queryAll()) {
            if (info.isNeedUpdate) {
                allNeedDownInfos.add(info);
            }
        }
    }

    @Override
    public void initData() {
        // Runs the query synchronously on the thread that calls initData, with no extra device.
        queryAllUpdateVerInfo(null);
    }

    /** v1 比 v2 旧；如 v3.1.5.1 < v3.1.6.0；空版本视为最旧 */
    public static boolean isLower(String v1, String v2) {
        // v2 is checked first: an empty target is never newer, even when v1 is empty too.
        if (StringUtils.isEmpty(v2)) {
            return false;
        }
        if (StringUtils.isEmpty(v1)) {
            return true;
        }
        // Strips everything except digits and dots, then compares the parts as numbers, with
        // missing parts counted as 0. "2.10" against "2.9" gives 10 > 9, so false; "1.0" against
        // "1" is equal, also false.
        String[] a = v1.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = v2.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // An empty part, as in "1..2", counts as 0. A part too long for a long makes parseLong
            // throw.
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    public void setCheckBle(boolean checkBle) {
        this.checkBle = checkBle;
    }

    private static UpdateInfo request(String model, String version, Device dev, int type) {
        UpdateInfo info = new UpdateInfo();
        info.model = model;
        // A null version is sent as an empty string, which isLower treats as the oldest version.
        info.version = version == null ? "" : version;
        info.updateType = type;
        if (dev != null) {
            info.sn = dev.sn == null ? "" : dev.sn;
            info.uuid = dev.devUuid;
            info.deviceName = dev.getName();
        }
        return info;
    }

    /** 向服务器查询App及所有设备的版本，返回是否查询成功 */
    private synchronized boolean queryAllUpdateVerInfo(Device extra) {
        // Synchronized, so the async check, the force refresh and the initData query run one at a
        // time and never interleave their list replacements.
        List<UpdateInfo> reqs = new ArrayList<>();
        reqs.add(request(APP_MODEL, AppLib.getInstance().appVer, null, UpdateInfo.UPDATE_TYPE_APP));
        List<Device> devs = new ArrayList<>();
        if (AppLib.getInstance().devMgr != null && AppLib.getInstance().devMgr.getDevs() != null) {
            devs.addAll(AppLib.getInstance().devMgr.getDevs());
        }
        // An extra device not already in the device list, as judged by Device.equals, is still
        // checked.
        if (extra != null && !devs.contains(extra)) {
            devs.add(extra);
        }
        for (Device dev : devs) {
            // Devices without a model are skipped, so neither their firmware nor their electronic
            // dog is queried.
            if (StringUtils.isEmpty(dev.model)) {
                continue;
            }
            reqs.add(request(dev.model, dev.version, dev, UpdateInfo.UPDATE_TYPE_CAMERA));
            if (!StringUtils.isEmpty(dev.eDogModel)) {
                reqs.add(request(dev.eDogModel, dev.eDogVersion, dev, UpdateInfo.UPDATE_TYPE_EDOG));
            }
        }
        SvrRstWrapper<String> rst = updateNao.udpateVersionCheck(reqs);
        // A transport fault, an empty reply or, further on, a nonzero error_code returns false
        // without touching the stored list.
        if (rst.faultNo != 0 || rst.obj == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(rst.obj);
            if (json.optInt("error_code") != 0) {
                return false;
            }
            JSONArray arr = json.optJSONArray("error_info");
            List<UpdateInfo> need = new ArrayList<>();
            for (int i = 0; arr != null && i < arr.length(); i++) {
                UpdateInfo info = GsonUtils.fromJson(arr.getJSONObject(i).toString(), UpdateInfo.class);
                // Server entries whose model matches no request, compared ignoring case, are
                // dropped.
                UpdateInfo req = findReq(reqs, info.model);
                if (req == null) {
                    continue;
                }
                info.updateType = req.updateType;
                info.deviceName = req.deviceName;
                info.isNeedUpdate = false;
                // Any request of this model with an older version marks the entry. With two
                // devices of one model at 1.0 and 1.2 and a server version of 1.2, the 1.0 device
                // makes it true.
                for (UpdateInfo r : reqs) {
                    if (r.model != null && r.model.equalsIgnoreCase(info.model) && isLower(r.version, info.version)) {
                        info.isNeedUpdate = true;
                    }
                }
                UpdateInfo old = updateDao.queryByModel(info.model);
                // Download state carries over only when the stored entry was downloaded and has
                // the same version; a newer server version starts with a fresh download.
                if (old != null && old.isDownload && info.version != null && info.version.equals(old.version)) {
                    info.isDownload = true;
                    info.localFilePath = old.localFilePath;
                    info.isPartDownload = old.isPartDownload;
                    info.localPartFilePath = old.localPartFilePath;
                }
                // Every matched entry is persisted, including those that need no update, so
                // getDevUpdateInfo can still find them.
                updateDao.update(info);
                // 同型号的设备(如后镜头)共用一个升级包
                if (info.isNeedUpdate && findReq(need, info.model) == null) {
                    need.add(info);
                }
            }
            synchronized (allNeedDownInfos) { // 一次替换，取副本时不会看到空表
                allNeedDownInfos.clear();
                allNeedDownInfos.addAll(need);
            }
            notifyMessage(MSG_UPDATE_LIST_CHANGED, null);
            return true;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return false;
        }
    }

    /**
     * Case-insensitive lookup that returns the first match or null; it is also used to keep the
     * need list free of duplicate models.
     */
    private static UpdateInfo findReq(List<UpdateInfo> reqs, String model) {
        for (UpdateInfo req : reqs) {
            if (req.model != null && req.model.equalsIgnoreCase(model)) {
                return req;
            }
        }
        return null;
    }

    /** 异步查询，结果以459011(Boolean)通知 */
    public boolean asyncUpdateAllUpdateVerInfo(final Device device) {
        new VRunnable("asyncUpdateAllUpdateVerInfo") {
            @Override
            public void vrun() {
                notifyMessage(MSG_VERSION_CHECKED, queryAllUpdateVerInfo(device));
            }
        }.start();
        // The return value only says that the thread was started.
        return true;
    }

    public void forceRefreshUpdateInfo() {
        new VRunnable("forceRefreshUpdateInfo") {
            @Override
            public void vrun() {
                notifyMessage(MSG_FORCE_REFRESHED, queryAllUpdateVerInfo(null));
            }
        }.start();
    }

    public UpdateInfo getAppUpdateInfo() {
        for (UpdateInfo info : new ArrayList<>(allNeedDownInfos)) {
            if (info.updateType == UpdateInfo.UPDATE_TYPE_APP) {
                return info;
            }
        }
        // When no app entry is pending, a fresh entry with the installed version is returned and
        // is not stored.
        return request(APP_MODEL, AppLib.getInstance().appVer, null, UpdateInfo.UPDATE_TYPE_APP);
    }

    public boolean appNeedUpdate() {
        return getAppUpdateInfo().isNeedUpdate;
    }

    private UpdateInfo findNeed(String model) {
        // Iterates a copy, so removals by the UI during the loop cannot throw; model matching
        // ignores case.
        for (UpdateInfo info : new ArrayList<>(allNeedDownInfos)) {
            if (model != null && model.equalsIgnoreCase(info.model)) {
                return info;
            }
        }
        return null;
    }

    public UpdateInfo getDevUpdateInfo(Device dev) {
        // Reads the table, not the pending list, so it also returns entries for models that are up
        // to date, and null for a device without a stored row.
        return dev == null ? null : updateDao.queryByModel(dev.model);
    }

    public boolean isDevNedUpdate(Device dev) {
        UpdateInfo info = dev == null ? null : findNeed(dev.model);
        // Compares the device's own version with the pending entry, so a device of a pending model
        // that already runs the target version reports false.
        return info != null && isLower(dev.version, info.version);
    }

    public boolean isHasEdogNedUpdate(Device dev) {
        if (dev == null || StringUtils.isEmpty(dev.eDogModel)) {
            return false;
        }
        UpdateInfo info = findNeed(dev.eDogModel);
        // An eDogStatus of 1 also counts as needing an update, whatever the version.
        return info != null && (isLower(dev.eDogVersion, info.version) || dev.eDogStatus == 1);
    }

    public boolean judgeDeviceNeedUpdate(Device dev) {
        // This method and the next two forward to the two checks above unchanged.
        return isDevNedUpdate(dev);
    }

    public boolean judgeDevcieNeedEdogUp(Device dev) {
        return isHasEdogNedUpdate(dev);
    }

    public boolean isDeviceNeedUpdate(Device dev) {
        return isDevNedUpdate(dev);
    }

    /** 只有设备固件需要升级(电子狗不需要) */
    public boolean isOnlyDevNedUpdate(Device dev) {
        return isDevNedUpdate(dev) && !isHasEdogNedUpdate(dev);
    }

    public boolean checkDeviceUpdateable(Device dev) {
        return isDevNedUpdate(dev) || isHasEdogNedUpdate(dev);
    }

    /** 对话框中显示的升级项：App加上与设备相关的项；dev为空时为全部 */
    public List<UpdateInfo> getUpdateShowInfo(Device dev) {
        List<UpdateInfo> list = new ArrayList<>();
        for (UpdateInfo info : new ArrayList<>(allNeedDownInfos)) {
            // With a device given, keeps the app entry plus entries matching the device's model,
            // its electronic dog model or its slave device's model, all compared ignoring case.
            if (dev == null || info.updateType == UpdateInfo.UPDATE_TYPE_APP
                    || info.model.equalsIgnoreCase(dev.model) || info.model.equalsIgnoreCase(dev.eDogModel)
                    || (dev.getSlaveDev() != null && info.model.equalsIgnoreCase(dev.getSlaveDev().model))) {
                if (info.updateType != UpdateInfo.UPDATE_TYPE_BLE || checkBle) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    public String getDesByLanguage(UpdateInfo info) {
        String lan = LanguageMgr.getAppLanStr();
        String des = null;
        if (lan != null) {
            // Any zh tag containing TW or HK selects desCnt and other zh tags select desCn;
            // languages not listed use English.
            if (lan.startsWith("zh")) {
                des = lan.contains("TW") || lan.contains("HK") ? info.desCnt : info.desCn;
            } else if (lan.startsWith("fr")) {
                des = info.desFr;
            } else if (lan.startsWith("it")) {
                des = info.desIt;
            } else if (lan.startsWith("pt")) {
                des = info.desPt;
            } else if (lan.startsWith("es")) {
                des = info.desEs;
            } else if (lan.startsWith("ru")) {
                des = info.desRu;
            } else if (lan.startsWith("de")) {
                des = info.desDe;
            } else {
                des = info.desEn;
            }
        }
        // An empty translation, or a null language, falls back to the generic des text.
        return StringUtils.isEmpty(des) ? info.des : des;
    }

    /** all为true时返回全部需要下载的项，否则只返回尚未下载完成的 */
    public List<UpdateInfo> getNeedDownFiles(boolean all) {
        List<UpdateInfo> list = new ArrayList<>();
        for (UpdateInfo info : new ArrayList<>(allNeedDownInfos)) {
            if (all || !isReady(info)) {
                list.add(info);
            }
        }
        return list;
    }

    private static boolean isReady(UpdateInfo info) {
        // Passes 1 when the entry has no part URL and 3 when it has one.
        return info.isUdpateDowned(StringUtils.isEmpty(info.downPartLoadUrl) ? 1 : 3);
    }

    public boolean isAllUpdateFileReady() {
        return getNeedDownFiles(false).isEmpty();
    }

    public long getAllNeedDownFileSize() {
        long size = 0;
        for (UpdateInfo info : getNeedDownFiles(false)) {
            // The part size counts only for entries with a part URL: fileSize 100 and partFileSize
            // 20 give 120, or 100 without a part URL.
            size += info.fileSize + (StringUtils.isEmpty(info.downPartLoadUrl) ? 0 : info.partFileSize);
        }
        return size;
    }

    public void startAsynDownloadAllUpdate() {
        // Returns at once while a run is active. The flag is cleared in finally, so a failed run
        // does not block later ones.
        if (isDownloading) {
            return;
        }
        isDownloading = true;
        new VRunnable("downloadAllUpdate") {
            @Override
            public void vrun() {
                try {
                    for (UpdateInfo info : getNeedDownFiles(false)) {
                        // The first failed item stops the loop and leaves the rest for the next
                        // call.
                        if (!download(info)) {
                            break;
                        }
                    }
                } finally {
                    isDownloading = false;
                }
            }
        }.start();
    }

    private boolean download(final UpdateInfo info) {
        String dir = StorageMgr.CACHE_PATH_TEMP + "update/";
        FileUtils.createIfNoExists(dir);
        // Without a file name, the path ends in model_version; model X1 and version 2.0 give
        // X1_2.0.
        info.localFilePath = dir + (StringUtils.isEmpty(info.fileName) ? info.model + "_" + info.version : info.fileName);
        if (!downloadFile(info, info.downloadUrl, info.localFilePath)) {
            return false;
        }
        // Set before the part download, so an entry whose part fails is marked downloaded in
        // memory while isPartDownload stays false.
        info.isDownload = true;
        if (!StringUtils.isEmpty(info.downPartLoadUrl)) {
            info.localPartFilePath = dir + (StringUtils.isEmpty(info.filePartName) ? info.model + "_part" : info.filePartName);
            if (!downloadFile(info, info.downPartLoadUrl, info.localPartFilePath)) {
                return false;
            }
            info.isPartDownload = true;
        }
        info.downLoadStatus = UpdateInfo.DOWN_FINISH;
        // Persisted only after every file is present, so the stored state that
        // queryAllUpdateVerInfo carries over reflects finished downloads only.
        updateDao.update(info);
        AbsDownloadProgressListener l = uiUpdateFileDownListener;
        if (l != null) {
            l.onFinish(info.localFilePath);
        }
        return true;
    }

    private boolean downloadFile(final UpdateInfo info, String url, String path) {
        final boolean[] ok = {false};
        final AbsDownloadProgressListener ui = uiUpdateFileDownListener;
        if (ui != null) {
            // Tags the UI listener with the entry, so its callbacks can tell which entry the
            // progress belongs to.
            ui.objTag = info;
        }
        try {
            // The result is read as soon as downloadFile returns, so success depends on onFinish
            // having run by then.
            new HttpDownloader(true, 25).downloadFile(url, new File(path), new DownloadProgressListener() {
                @Override
                public void onStart(long fileSize) {
                    info.downLoadStatus = UpdateInfo.DOWN_GOING;
                    if (uiUpdateFileDownListener != null) {
                        uiUpdateFileDownListener.onStart(fileSize);
                    }
                }

                @Override
                public void onDownloadSize(long size) {
                    info.curDownloadSize = size;
                    if (uiUpdateFileDownListener != null) {
                        uiUpdateFileDownListener.onDownloadSize(size);
                    }
                }

                @Override
                public void onDownError(TransportException e) {
                    info.downLoadStatus = UpdateInfo.DOWN_ERR;
                    if (uiUpdateFileDownListener != null) {
                        uiUpdateFileDownListener.onDownError(e);
                    }
                }

                @Override
                public void onFinish(String filePath) {
                    ok[0] = true;
                }

                @Override
                public boolean isInterrupt() {
                    // Always false, so a started download cannot be stopped through this listener.
                    return false;
                }

                @Override
                public void onStopped(String localPath) {
                    info.downLoadStatus = UpdateInfo.DOWN_STOP;
                }
            });
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        // Success needs both the onFinish callback and the file on disk; an exception counts as
        // failure.
        return ok[0] && new File(path).exists();
    }

    /** 最近一次上传到设备的升级信息，上传完成后发给设备 */
    public UpdateInfo getUpdateInfo() {
        return uploadingInfo;
    }

    /** 把已下载的固件(设备或电子狗)上传到设备 */
    public void uploadDeviceFw(final Device dev, final UploadProgressListener listener) {
        // Picks the device firmware entry when the device itself needs updating, otherwise the
        // electronic dog entry. dev and listener must be non-null.
        UpdateInfo info = isDevNedUpdate(dev) ? findNeed(dev.model) : findNeed(dev.eDogModel);
        // Only the main file is checked. Without a downloaded file, the error reaches the listener
        // at once on the calling thread.
        if (info == null || !info.isUdpateDowned(1)) {
            listener.onUpError(new Exception("no update file for " + dev.model));
            return;
        }
        // Recorded before the thread starts, so getUpdateInfo returns this entry even if the
        // upload later fails.
        uploadingInfo = info;
        final File file = new File(info.localFilePath);
        new VRunnable("uploadDeviceFw") {
            @Override
            public void vrun() {
                try {
                    // The upload URL is taken from the device router on the worker thread, and any
                    // failure there or in the upload is reported through onUpError.
                    new HttpFileUploader().startUpload(DeviceRouterService.getInstance().deviceRouter.getUploadUrl(dev), file, listener);
                } catch (Exception e) {
                    listener.onUpError(e);
                }
            }
        }.start();
    }
}
