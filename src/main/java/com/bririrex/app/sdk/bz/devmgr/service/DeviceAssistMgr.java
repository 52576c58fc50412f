/*
 * Downloads helper files from a dashcam through each device's file transport, each job on its own
 * named VRunnable background thread, and prunes GPS almanac files in the temp cache. The
 * constructor subscribes the instance to message code 131841 on the phone manager, and msgArrival
 * routes that code to checkVerStarAlmanacDown. Each download writes to a path under a StorageMgr
 * cache directory built from a trimmed device identifier, so different devices get separate files.
 * The shared mutable state is the 4G-log busy flag and the newest-almanac reference.
 */
package com.bririrex.app.sdk.bz.devmgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备辅助数据操作统一管理类
 */
public class DeviceAssistMgr implements IMsgObserver {
    public final static String TAG = "DeviceAssistMgr";
    /** 行车记录仪通信地址 */
    private static final String CAMERA_LOG_ADDR = "record.log";
    /** GPS星历上传名称正则表达式 */
    private static final String STAR_ALMANAC_NAME_PATTERN = "(GpsStarAlmanac)_([0-9]{14}).alp";
    private static final String START_ALMANAC_REMOTE_PATH = "https://alp.u-blox.com/current_3d.alp";

    /** 行车记录仪ips通信地址 */
    public static final String IPS_DATA_URL = "IPSRecord.txt";

    /** 4G日志文件地址 */
    private static final String CAMERA_4G_LOG_ADDR = "log.bin";

    private static final String CAMER_EQUIP_LOG = "equiplog";

    /**
     * Set by refreshNewestStarAlmanac to the most recently modified matching file; it stays null
     * until a scan finds a match, and a scan that finds none leaves it unchanged.
     */
    File newestStarAlmanacFile;

    boolean isCheckFinish = true;
    private boolean isDownload4GLog = false; //同一时刻只允许一条4G日志的下载
    private final boolean IS_SUPPORT_START_ALMANAC = false;

    /**
     * Registration happens in the constructor, so every new instance starts receiving code 131841
     * through msgArrival.
     */
    public DeviceAssistMgr() {
        register();
    }

    private void register() {
        AppLib.getInstance().phoneMgr.register(131841, this);
    }

    /**
     * Keeps only the newest almanac. It lists CACHE_PATH_TEMP, collects regular files whose names
     * fully match the pattern, sorts them newest first, remembers the first and deletes all
     * others.
     */
    final void refreshNewestStarAlmanac() {
        File[] files = new File(StorageMgr.CACHE_PATH_TEMP).listFiles();
        // listFiles returns null when the path is not a readable directory; that case and an empty
        // directory both leave newestStarAlmanacFile as it was.
        if (files == null || files.length == 0) return;
        Pattern p = Pattern.compile(STAR_ALMANAC_NAME_PATTERN);
        ArrayList<File> hisFiles = new ArrayList<File>();
        Matcher m;
        for (File file : files) {
            m = p.matcher(file.getName());
            // Directories are skipped even if their names match, and matches() rejects names with
            // extra text before or after the pattern.
            if (!file.isFile() || !m.matches()) {
                continue;
            }
            hisFiles.add(file);
        }
        if (hisFiles.isEmpty()) return;
        // 对文件排序
        Collections.sort(hisFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Sorts in descending order of modification time: a file modified at 200 ms
                // compared with one at 100 ms returns -1, so the 200 ms file sorts first and
                // becomes index 0.
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return 1;
                } else {
                    // Equal times compare as 0; Collections.sort is stable, so such files keep
                    // their listFiles order and the earlier one is kept.
                    return 0;
                }
            }
        });
        newestStarAlmanacFile = hisFiles.get(0);
        for (int i = 1; i < hisFiles.size(); i++) {//删除已存在的历史星历文件
            // The result of delete is ignored, so a file that cannot be removed stays and is
            // matched again on the next scan.
            hisFiles.get(i).delete();
        }
    }

    private void checkVerStarAlmanacDown(){
    }

    public void downLoadEquipLogs(final Device device) {
        if (device == null) {
            return;
        }
        new VRunnable("download_equip_logs") {
            @Override
            public void vrun() {
            }
        }.start();
    }

    public void uploadDeviceStarAlmanac(Device dev, String savePath) {
    }

    /**
     * 从设备下载4G log
     */
    public void download4GLog(final Device device) {
        if (device == null) {
            return;
        }

        // A call made while a previous 4G download is running returns at once and is not queued.
        if (isDownload4GLog) {
            VLog.d(TAG, "is downloading 4G Log from device");
            return;
        }
        // The flag is set on the caller's thread before start, so a second call made right after
        // this one already sees it.
        isDownload4GLog = true;
        new VRunnable("download_4G_log") {

            @Override
            protected void afterRun() {
                super.afterRun();
                // Clearing the flag here reopens the guard; without it, every later call would
                // return at the check above.
                isDownload4GLog = false;
            }

            @Override
            public void vrun() {
                // Synchronous query to the device; only a JSON reply whose FileState is 1 goes on
                // to the download. A null reply, a non-JSON reply or any other FileState value
                // ends the task without downloading.
                RspMsg msg = RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_QUERY_UPLOAD_LOG_STATE, null);
                boolean hasNewLogFile =
                        msg instanceof JsonRspMsg && ((JsonRspMsg) msg).jsonRstData.optInt("FileState") == 1;
                if (!hasNewLogFile) {
                    return;
                }
                VLog.v(TAG, "[4G log]has 4G log:" + device);

                // Per-device path from the trimmed devUuid; the same base gets .tmp for the
                // download in progress and .log for the finished copy.
                String logFilePath = StorageMgr.CACHE_PATH_TEMP_CAMERAS_4G_LOG
                        + FileUtils.forceTrimFileName(device.devUuid);
                final File outputFileTmp = new File(logFilePath + ".tmp");
                final File outputFileFormal = new File(logFilePath + ".log");
                // A leftover .tmp from an earlier run is removed so the new download starts from
                // an empty file.
                if (outputFileTmp.exists()) {
                    outputFileTmp.delete();
                }

                try {
                    DownloadProgressListener listener = new DownloadProgressListener() {
                        @Override
                        public void onStart(long totalSize) {
                        }

                        @Override
                        public void onFinish(String uri) {
                            // The old .log is deleted first because File.renameTo may fail when
                            // the target exists on some platforms.
                            if (outputFileFormal.exists()) {
                                outputFileFormal.delete();
                            }
                            if (outputFileTmp.renameTo(outputFileFormal))
                                VLog.v(TAG, "[4G log]download 4G log completed:" + device + ", path:" + outputFileFormal.getAbsolutePath());
                            else {
                                // If the rename fails, the old .log is already gone and the .tmp
                                // is dropped as well, so no 4G log remains for this device.
                                VLog.v(TAG, "[4G log]download 4G log rename is failed:" + device + ", path:" + outputFileFormal.getAbsolutePath());
                                outputFileTmp.delete();
                            }
                        }

                        @Override
                        public void onStopped(String uri) {
                            VLog.e(TAG, "download_4G_log_onStopped:" + uri);
                            // A stopped transfer leaves a partial .tmp, which is removed; the
                            // existing .log is kept.
                            if (outputFileTmp.exists()) {
                                outputFileTmp.delete();
                            }
                        }

                        @Override
                        public boolean isInterrupt() {
                            // Returning false means this listener never asks the transport to
                            // abort.
                            return false;
                        }

                        @Override
                        public void onDownError(TransportException e) {
                            VLog.e(TAG, "download_4G_log_onDownError", e);
                            if (outputFileTmp.exists()) {
                                outputFileTmp.delete();
                            }
                        }

                        @Override
                        public void onDownloadSize(long currSize) {

                        }
                    };
                    // Runs the transfer with the device's bandwidth setting. Exceptions thrown
                    // here, rather than reported through onDownError, land in the catch below and
                    // get the same .tmp cleanup.
                    device.getTransportLayer(Device.FILE_TP).download(CAMERA_4G_LOG_ADDR, outputFileTmp, listener,
                            device.isUnLimitBrandWidth());
                } catch (Exception e) {
                    VLog.e(TAG, "download_4G_log_vrun", e);
                    if (outputFileTmp.exists()) {
                        outputFileTmp.delete();
                    }
                }
            }
        }.start();
    }

    /**
     * 主动下载行车记录仪历史通信地址（已处理好下载临界情况）
     */
    public void downloadCameraLogs(final Device device) {
        if (device == null) {
            return;
        }
        // Fetches the camera log into .tmp and then promotes it to .log. If nothing was fetched,
        // the previous .log is kept, or an empty one is created when none exists.
        new VRunnable("download_camera_logs") {

            @Override
            public void vrun() {
                // The per-device path comes from the trimmed bssid, not from devUuid as in
                // download4GLog.
                String logFilePath = StorageMgr.CACHE_PATH_TEMP_CAMERAS_LOG
                        + FileUtils.forceTrimFileName(device.bssid);
                final File outputFileTmp = new File(logFilePath + ".tmp");
                final File outputFileFormal = new File(logFilePath + ".log");
                if (outputFileTmp.exists()) {
                    outputFileTmp.delete();
                }
                try {
                    // Download errors are logged and drop any partial .tmp, so the block below
                    // still runs and keeps the previous .log.
                    device.getTransportLayer(Device.FILE_TP).download(CAMERA_LOG_ADDR, outputFileTmp, null,
                            device.isUnLimitBrandWidth());
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    if (outputFileTmp.exists()) {
                        outputFileTmp.delete();
                    }
                }
                try {
                    if (outputFileTmp.exists()) {
                        if (outputFileFormal.exists()) {
                            outputFileFormal.delete();
                        }
                        outputFileTmp.renameTo(outputFileFormal);
                    } else if (!outputFileFormal.exists()) {
                        // When no download arrived and no earlier log exists, an empty .log is
                        // created, so the .log path exists afterwards in this case unless creation
                        // throws.
                        outputFileFormal.createNewFile();
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        }.start();
    }

    /**
     * 主动下载行车记录仪IPS地址（已处理好下载临界情况）
     */
    public void downloadIpsData(final Device device) {
        if (device == null) {
            return;
        }
        new VRunnable("download_ips_data") {

            @Override
            public void vrun() {
                // Downloads straight to the final .txt path with no .tmp step; the old copy is
                // deleted first so the existence check below reflects only this run.
                String logFilePath = StorageMgr.IPS_DATA_FILE + FileUtils.forceTrimFileName(device.bssid) + ".txt";
                File outputFileFormal = new File(logFilePath);
                if (outputFileFormal.exists()) {
                    FileUtils.deleteFile(logFilePath);
                }
                try {
                    device.getTransportLayer(Device.FILE_TP).download(IPS_DATA_URL, outputFileFormal, null,
                            device.isUnLimitBrandWidth());
                } catch (Exception e) {
                    // Only the exception message is logged, at verbose level; otherwise the
                    // failure shows only through the check below.
                    VLog.v(TAG, e.getMessage());
                }
                if (outputFileFormal.exists()) {
                    VLog.v(TAG, "download ipsFile success!");
                } else {
                    VLog.v(TAG, "download ipsFile fail!");
                }
            }
        }.start();
    }

    @Override
    public boolean msgArrival(int code, Object msgContent) {
        switch (code) {
            case 131841:
                checkVerStarAlmanacDown();
                break;
            default:
                break;
        }
        // Returns false for every code, including the handled one.
        return false;
    }
}
