/*
 * Saves a remote video into local storage, choosing its file name and directory from flags. It
 * also copies a matching GPX track out of the sport cache. downloadVideo first works out the save
 * path and stops with a toast if that file already exists. Otherwise it copies the track and
 * builds a progress dialog. It then either copies a cached copy, registering the file and calling
 * the listener directly, or has the dialog download from the URL. The listener is also handed to
 * the dialog for the download path.
 */
package com.bririrex.app.ui.util;

import android.content.Context;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.widget.dialog.CaptureProgressDialog;

import java.io.File;
import java.text.MessageFormat;

/**
 * 文件相关工具类
 */
public class DDPFileUtils {

    /**
     * Short form: no ssid, not a collection and not routine, so the name comes from the URL and
     * track path and the file goes to the shared trunk directory.
     */
    public static void downloadVideo(Context context, String strPath, String sportPath,
                                     CaptureProgressDialog.OnFileDownloadedListener listener) {
        downloadVideo(context, strPath, sportPath, "", false, false, listener);
    }

    /**
     * @param context
     * @param strPath       下载url
     * @param sportPath     运动轨迹文件路径
     * @param ddSsid        设备ssid
     * @param isCollection  是否是视频收藏
     * @param isRoutine     为true时按设备ssid保存为紧急视频文件
     * @param onDownLoadedL 下载完成监听
     */
    public static void downloadVideo(Context context, String strPath, String sportPath, String ddSsid,
                                     boolean isCollection, boolean isRoutine, final CaptureProgressDialog.OnFileDownloadedListener onDownLoadedL) {
        //cache下载路径
        final File cacheFile = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(strPath));
        //下载文件名
        String fileName = getFileName(strPath, sportPath, isRoutine);
        //文件最终存放路径
        final String fileSavePath = getVideoSavePath(fileName, ddSsid, isCollection, isRoutine);
        // The cache file name comes from StringUtils.md5hash of the URL, so the same URL maps to
        // the same cache file whatever the flags.
        File saveFile = new File(fileSavePath);
        //本地已存在
        if (saveFile.exists()) {
            // An existing target ends the call here, without the track copy, the dialog or a
            // listener call.
            VToast.makeLong(context.getString(R.string.download_msg_video_lock_already_down));
            return;
        }
        // The track is copied before the video transfer starts, whatever its outcome.
        if (null != sportPath) {
            saveSportFile(sportPath);
        }
        //提示框
        final CaptureProgressDialog progressDialog = new CaptureProgressDialog(context);
        progressDialog.setCloseVisible(false);
        progressDialog.setMax(100);
        progressDialog.setProgressDes(MessageFormat.format(context.getString(R.string.dialog_operate_file_des),
                context.getString(R.string.dialog_operate_file_download)));
        progressDialog.setOnFileDownloadedListener(onDownLoadedL);
        progressDialog.setBandWidthMode(1);
        // On a cache hit, a successful copy finishes synchronously. A failed copy falls back to a
        // network download, the same as a cache miss.
        if (cacheFile.exists()) {
            if (FileUtils.copyFile(cacheFile.getAbsolutePath(), fileSavePath)) {
                // Routine files are registered as urgent files and the others as ordinary
                // downloads, both from the final save path.
                if (isRoutine) {
                    AppLib.getInstance().localResMgr.saveDownload2UrgentFile(new File(fileSavePath), true, null, true);
                } else {
                    AppLib.getInstance().localResMgr.saveDownFile(new File(fileSavePath), true, null);
                }
                VToast.makeLong(context.getString(R.string.title_download_finish));
                if (onDownLoadedL != null) {
                    onDownLoadedL.onDownloaded(fileSavePath);
                }
            } else {
                progressDialog.startDownload(strPath, fileSavePath, true, null);
            }
        } else {
            progressDialog.startDownload(strPath, fileSavePath, true, null);
        }
    }

    /**
     * Routine files keep the URL's own file name. Others get a name built by SportHandHelper from
     * the URL and track path. That name is also passed through SportUtils.removeH265VideoName when
     * supportHardDecode is not HD_DECODE.
     */
    private static String getFileName(String strPath, String sportPath, boolean isRoutine) {
        String fileName = "";
        if (isRoutine) {
            fileName = FileUtils.getFileName(strPath);
        } else {
            fileName = SportHandHelper.getNetWorkVideoPath(strPath, sportPath);
            if (PhoneMgr.supportHardDecode != PhoneMgr.HD_DECODE) {
                fileName = SportUtils.removeH265VideoName(fileName);
            }
        }
        return fileName;
    }

    /**
     * isCollection takes precedence over isRoutine and adds an album_collections_ prefix in the
     * shared trunk directory; for example, a.mp4 becomes the trunk path plus
     * album_collections_a.mp4. Routine files go to a directory chosen by ssid and by
     * VBaseFile.isRearCamFile on the name. Everything else goes unprefixed into the shared trunk
     * directory.
     */
    private static String getVideoSavePath(String fileName, String ddSsid, boolean isCollection, boolean isRoutine) {
        String saveFileDir;
        if (isCollection) {
            saveFileDir = StorageMgr.getTrunkPath(null, 1);
            return saveFileDir + "album_collections_" + fileName;
        } else {
            if (isRoutine) {
                saveFileDir = StorageMgr.getTrunkPathBySsid(ddSsid,
                        1, VBaseFile.isRearCamFile(fileName));
                return saveFileDir + fileName;
            } else {
                saveFileDir = StorageMgr.getTrunkPath(null, 1);
                return saveFileDir + fileName;
            }
        }
    }

    /**
     * 保存gpx文件
     *
     * @param sportPath 运动轨迹文件路径
     */
    private static void saveSportFile(String sportPath) {
        // At most one track is copied: the sr_ file wins when both exist, and the same name is
        // kept in the external track directory. Nothing happens if neither cached file exists.
        String videoName = SportUtils.getVideoNameNoExByPath(sportPath);
        String sportFileDir = StorageMgr.getExtTrackSportDir();
        String sportPathCache = StorageMgr.CACHE_PATH_SPORT;
        if (new File(sportPathCache + "sr_" + videoName + ".gpx").exists()) {
            String savePath = sportFileDir + "sr_" + videoName + ".gpx";
            SportHandHelper.saveSportFile(sportPathCache + "sr_" + videoName + ".gpx", savePath);
        } else if (new File(sportPathCache + "normal_" + videoName + ".gpx").exists()) {
            String savePath = sportFileDir + "normal_" + videoName + ".gpx";
            SportHandHelper.saveSportFile(sportPathCache + "normal_" + videoName + ".gpx", savePath);
        }
    }
}
