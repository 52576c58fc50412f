/*
 * Finds, builds and writes per-video track files named <prefix><video name>.gpx, kept in the
 * external track sport folder or in the sport cache folder, and probes for them with integer
 * codes. The isHas* methods return those codes: 0–2 for the external folder, 4–6 for the cache,
 * and 7–8 when only database records or device track folders hold data; the get*PathByVideoPath
 * methods turn a code back into a path. AnalysisSrData and shareVideoCropSrData fill an
 * SR_S_INPUT_INFO and hand it to the native SR analysis. saveNormalData and fetchNativeTrack
 * gather GPS files that overlap the video's time window and parse them with AnalysisNormalData.
 * They write the merged points through saveSportData as text records that end with a $GPSENDTIME
 * line, which getFileRefreshCount reads back. Every method is static, and the only state they
 * share is the file system and the app-wide managers reached through AppLib.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import androidx.annotation.Nullable;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.TrackFile;
import com.bririrex.app.sdk.bz.gpsmgr.service.GprmcUtils;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.jni.model.input.SR_S_INPUT_INFO;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;
import com.bririrex.app.sdk.jni.sranalysis.SRAnalysisService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SportHandHelper {

    private static final String TAG = "SportHandHelper";
    /**
     * Falls back to "\n" when the system property named here is unset. Every record written by
     * saveGpsRmcInfo and saveGpsRmcInfoEndFlg ends with this separator.
     */
    public static final String LINE_SPLIT = System.getProperty("line.seperator", "\n");

    /** 获取gps运动轨迹 */
    public static List<GpsRmcInfo> AnalysisNormalData(String mediaPath, VVideo file) {
        VLog.v(TAG, "AnalysisNormalData " + file + ", sportPath = " + mediaPath);

        // A createTime of zero or less counts as unknown, so the start time is derived from the
        // video's file name instead. The timed filter in the overload needs a real start.
        long createTime = file.createTime;
        if (createTime <= 0) {
            String videoName = SportUtils.getVideoNameNoExByPath(file.localUrl);
            createTime = SportUtils.getVideoCreateTimeByName(videoName);
        }
        return AnalysisNormalData(mediaPath, createTime, file.duration);
    }

    /**
     * Returns null when mediaPath does not exist. Otherwise it parses every route point in the
     * file through MapUtils and keeps those that GprmcUtils matches to the window that starts at
     * createTime and lasts duration.
     */
    public static List<GpsRmcInfo> AnalysisNormalData(String mediaPath, long createTime, long duration) {
        File mediaFile = new File(mediaPath);
        if (!mediaFile.exists()) {
            VLog.e(TAG, "AnalysisNormalData sportPath = " + mediaPath + ", no exits, return.");
            return null;
        }
        VLog.v(TAG, "AnalysisNormalData createTime = " + createTime + ", duration = " + duration);
        return GprmcUtils.checkoutGpsInfoByTime(MapUtils.getRoutesByFlie(null, mediaFile, null, true), createTime,
                duration);
    }

    /**
     * Never overwrites: the call does nothing when the target already exists, and it renames only
     * when the source exists. If neither file exists, nothing happens.
     */
    public static void saveSportFile(String fromPath, String toPath) {
        if (new File(toPath).exists()) {
            return;
        }
        if (new File(fromPath).exists()) {
            VLog.v(TAG, "source:" + fromPath + " target:" + toPath);
            SportUtils.renameSportFile(fromPath, toPath);
        }
    }

    /**
     * Returns null when no sr_ file exists. isHasLoclSRData only yields -1, 1 or 5, so a code that
     * gets past the guard always selects type 1, the sr_ prefix. Code 1 (below 3) resolves to the
     * external folder and code 5 to the cache. For example, code 5 gives CACHE_PATH_SPORT +
     * "sr_<name>.gpx".
     */
    public static String getSRSportPathByVideoPath(String videoPath) {
        int tmpExist = isHasLoclSRData(videoPath);
        if (tmpExist < 0) {
            return null;
        }

        int type = 0;
        if (tmpExist == 1 || tmpExist == 5) {
            type = 1;
        }

        return getSportPathByVideoPath(type, videoPath, tmpExist < 3);
    }

    /**
     * isHasLoclGPSData yields 0 (external) or 4 (cache) when a normal_ file exists. Type 0 selects
     * the normal_ prefix, and the "< 3" test maps 0 to the external folder and 4 to the cache.
     */
    public static String getGPSSportPathByVideoPath(String videoPath) {
        int tmpExist = isHasLoclGPSData(videoPath);
        if (tmpExist < 0) {
            return null;
        }

        return getSportPathByVideoPath(0, videoPath, tmpExist < 3);
    }

    /**
     * Only builds the path and does not check that the file exists. isExt chooses between the
     * external sport folder and the sport cache folder.
     */
    public static String getSportPathByVideoPath(int type, String videoPath, boolean isExt) {
        String filePath;
        if (isExt) {
            filePath = StorageMgr.getExtTrackSportDir();
        } else {
            filePath = StorageMgr.CACHE_PATH_SPORT;
        }

        filePath += creatSportFileName(type, videoPath);
        VLog.v(TAG, "getLoclPath--->videoPath:" + videoPath + " sportPath:" + filePath);
        return filePath;
    }

    /**
     * Searches in order: sr2_<name>.gpx in the external folder, then in the cache, then a name
     * built from the time and number that getVideoNameAndDuration returns, which is checked only
     * in the external folder. Returns null when none exists.
     */
    public static String getSportPathByVideoPathSR2(String videoPath) {

        File sportFile = new File(StorageMgr.getExtTrackSportDir()
                + creatSportFileName(3, videoPath));
        if (sportFile.exists()) {
            return sportFile.getPath();
        }

        sportFile = new File(StorageMgr.CACHE_PATH_SPORT
                + creatSportFileName(3, videoPath));
        if (sportFile.exists()) {
            return sportFile.getPath();
        }

        long[] ss = SportUtils.getVideoNameAndDuration(videoPath);
        // DateFormat.format accepts the boxed long as milliseconds and uses the default time zone.
        // With ss[1] = 60 the name becomes sr2_<14-digit timestamp>_60.gpx.
        String tmpTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(ss[0]);
        tmpTime += "_" + ss[1];
        String filePath = "sr2_" + tmpTime + ".gpx";
        sportFile = new File(StorageMgr.getExtTrackSportDir() + filePath);
        if (sportFile.exists()) {
            return sportFile.getPath();
        }

        return null;
    }

    public static SR_S_FEATURE_INFO AnalysisSrData(String videopath, String gpxPath, int hz,
            boolean isNeedSaveData) {
        // The caller's save request is honoured only when gpxPath lies under the sport cache
        // folder. A gpxPath anywhere else turns saving off, and an empty gpxPath always turns
        // saving on.
        if (StringUtils.isEmpty(gpxPath) || (gpxPath.contains(StorageMgr.CACHE_PATH_SPORT) && isNeedSaveData)) {
            isNeedSaveData = true;
        } else {
            isNeedSaveData = false;
        }

        VLog.v(TAG, "AnalysisSrData videoPath:" + videopath
                + " gpxPath:" + gpxPath
                + " isNeedSaveData:" + isNeedSaveData
                + " refreshCount:" + hz);
        SR_S_INPUT_INFO input = new SR_S_INPUT_INFO();
        input.videoName = FileUtils.getFileName(videopath);

        input.srFilePath = gpxPath;
        input.dataRate = hz;
        // With no gpx path given, the input is pointed at the device's raw track folder. That
        // folder is found from the album's devName, and if the video or album record is missing,
        // srFilePath stays empty.
        if (StringUtils.isEmpty(gpxPath)) {
            VBaseFile mfile = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(videopath);
            if (mfile != null) {
                VAlbum album = VAlbum.getAlbum(mfile.albumsId);
                if (album != null) {
                    String devBssid = album.devName;
                    input.srFilePath = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(devBssid) + "/";

                    File[] childs = new File(input.srFilePath).listFiles();
                    if (childs != null) {
                        for (File child : childs) {
                            // File.toString gives the full path, so the match is tested against
                            // the whole path and not just the entry name. When a match is found,
                            // the gsn subfolder becomes the data source.
                            if (child.toString().contains("gsn")) {
                                input.srFilePath += "gsn/";
                                break;
                            }
                        }
                    }
                }
            }
            // Analysing raw device data always writes a result file, whatever the caller asked.
            isNeedSaveData = true;
        }

        // The output always goes to the external folder as sr_<name>.gpx. Any existing copy is
        // deleted first, so the native side writes it fresh.
        if (isNeedSaveData) {
            String outSaveSportPath = StorageMgr.getExtTrackSportDir() + creatSportFileName(1, videopath);

            VLog.v(TAG, "AnalysisSrData outSaveSportPath:" + outSaveSportPath);
            FileUtils.deleteFile(outSaveSportPath);
            input.dataSavePath = outSaveSportPath;
        }

        return SRAnalysisService.SRAnalysisAllFeature(input);
    }

    /**
     * Applies the same gsn-subfolder rule as AnalysisSrData before asking the native library
     * whether any SR data in srFilePath overlaps the named video. The reassignment of srFilePath
     * is local to this method.
     */
    private static boolean SR_HasIntersectSRDataFile(String videoFileName, String srFilePath) {
        int hasIntersectSRDataFile;
        File[] childs = new File(srFilePath).listFiles();
        if (childs != null) {
            for (File child : childs) {
                if (child.toString().contains("gsn")) {
                    srFilePath += "gsn/";
                    break;
                }
            }
        }
        VLog.v(TAG, "SR_HasIntersectSRDataFile:" + videoFileName + " : " + srFilePath);
        try {
            hasIntersectSRDataFile = SRAnalysisService.SRHasIntersectSRDataFile(videoFileName, srFilePath);
        } catch (ExceptionInInitializerError e) {
            VLog.e(TAG, e.toString());
            hasIntersectSRDataFile = 0;
        }

        return hasIntersectSRDataFile != 0;
    }

    /**
     * Maps type 1 to sr_, 2 to srgps_, 3 to sr2_, and any other value (0 included) to normal_. For
     * example, if getVideoNameNoExByPath yields abc, type 2 gives srgps_abc.gpx.
     */
    public static String creatSportFileName(int type, String videoPath) {
        String prefix;
        if (type == 1) {
            prefix = "sr_";
        } else if (type == 2) {
            prefix = "srgps_";
        } else if (type == 3) {
            prefix = "sr2_";
        } else {
            prefix = "normal_";
        }

        String videoName = SportUtils.getVideoNameNoExByPath(videoPath) + ".gpx";
        videoName = prefix + videoName;
        VLog.v(TAG, "creatSportFileName:" + videoName);
        return videoName;
    }

    /**
     * Checks the external folder first, trying sr_ (1), then normal_ (0), then srgps_ (2), and the
     * first hit wins. It then checks the cache the same way with codes 5, 4 and 6, and any cache
     * hit replaces the external code. For example, an external normal_ file together with a cached
     * sr_ file returns 5. Codes below 3 mean the external folder.
     */
    public static int isHasLoclData(String videoPath) {
        if (StringUtils.isEmpty(videoPath)) {
            return -1;
        }
        int tmpExist = -1;
        String videoName = SportUtils.getVideoNameNoExByPath(videoPath);
        String videoFile = StorageMgr.getExtTrackSportDir() + "sr_" + videoName + ".gpx";
        if (new File(videoFile).exists()) {
            tmpExist = 1;
        } else {
            videoFile = StorageMgr.getExtTrackSportDir() + "normal_" + videoName + ".gpx";
            if (new File(videoFile).exists()) {
                tmpExist = 0;
            } else {
                videoFile = StorageMgr.getExtTrackSportDir() + "srgps_" + videoName + ".gpx";
                if (new File(videoFile).exists()) {
                    tmpExist = 2;
                }
            }
        }

        // The cache probe runs even after an external hit, so cache results take precedence in the
        // returned code.
        videoFile = StorageMgr.CACHE_PATH_SPORT + "sr_" + videoName + ".gpx";
        if (new File(videoFile).exists()) {
            tmpExist = 5;
        } else {
            videoFile = StorageMgr.CACHE_PATH_SPORT + "normal_" + videoName + ".gpx";
            if (new File(videoFile).exists()) {
                tmpExist = 4;
            } else {
                videoFile = StorageMgr.CACHE_PATH_SPORT + "srgps_" + videoName + ".gpx";
                if (new File(videoFile).exists()) {
                    tmpExist = 6;
                }
            }
        }
        VLog.v(TAG, "isHasLoclData :" + tmpExist + " videoPath:" + videoPath);
        return tmpExist;
    }

    public static int isHasLoclSportData(String videoPath) {
        return isHasLoclSportData(videoPath, false);
    }

    /**
     * Unless isNetwork is set or the path is a network URL, names with the f_sport_, f_video_ or
     * f_shrink_ markers and rear-camera files return -1. Otherwise the local file codes 0–6 are
     * tried first, then the database-backed codes 7–8.
     */
    public static int isHasLoclSportData(String videoPath, boolean isNetwork) {
        if (StringUtils.isEmpty(videoPath)) {
            return -1;
        }

        String videoName = FileUtils.getFileName(videoPath);
        if (!isNetwork && !StringUtils.isNetworkUrl(videoPath)
                && (videoName.contains("f_sport_")
                || videoName.contains("f_video_")
                || videoName.contains("f_shrink_")
                || VBaseFile.isRearCamFile(videoName))) {
            VLog.v(TAG, "name:" + videoName);
            return -1;
        }

        int ret = isHasLoclData(videoPath);
        if (ret >= 0) {
            return ret;
        }

        return isHasPictureVideoData(videoPath);
    }

    /**
     * Same gatekeeping as isHasLoclSportData, but only normal_ files are probed locally (codes 0
     * and 4) before falling back to the codes 7–8.
     */
    public static int isHasGPSLoclSportData(String videoPath, boolean isNetwork) {
        if (StringUtils.isEmpty(videoPath)) {
            return -1;
        }

        String videoName = FileUtils.getFileName(videoPath);
        if (!isNetwork && !StringUtils.isNetworkUrl(videoPath)
                && (videoName.contains("f_sport_")
                || videoName.contains("f_video_")
                || videoName.contains("f_shrink_")
                || VBaseFile.isRearCamFile(videoName))) {
            VLog.v(TAG, "name:" + videoName);
            return -1;
        }

        int ret = isHasLoclGPSData(videoPath);
        if (ret >= 0) {
            return ret;
        }

        return isHasPictureVideoData(videoPath);
    }

    /**
     * 如果有返回
     * 7,图片视频sr数据
     * 8,图片视频运动轨迹数据
     *
     * @return 没有，-1
     */
    public static int isHasPictureVideoData(String videoPath) {
        String videoName = FileUtils.getFileName(videoPath);
        if (videoName.contains("f_sport_")
                || videoName.contains("f_video_")) {
            VLog.v(TAG, "name:" + videoName);
            return -1;
        }

        VBaseFile videoFile = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(videoPath);
        if (videoFile == null) {
            VLog.v(TAG, "isHasPictureVideoData videoFile == null");
            return -1;
        }

        return isHasPictureVideoData(videoFile);
    }

    /**
     * Record-based twin of isHasLoclSportData(String), with no network bypass: the name filter
     * always applies to localUrl.
     */
    public static int isHasLoclSportData(VBaseFile baseFile) {
        if (StringUtils.isEmpty(baseFile.localUrl)) {
            return -1;
        }

        String videoName = FileUtils.getFileName(baseFile.localUrl);
        if (videoName.contains("f_sport_")
                || videoName.contains("f_video_")
                || videoName.contains("f_shrink_")
                || VBaseFile.isRearCamFile(videoName)) {
            VLog.v(TAG, "name:" + videoName);
            return -1;
        }

        int ret = isHasLoclData(baseFile.localUrl);
        if (ret >= 0) {
            return ret;
        }

        return isHasPictureVideoData(baseFile);
    }

    /**
     * Needs both an album and a stored device for the album's devName, although the device is used
     * only as a presence check. SR data overlapping the video gives 7. Failing that, a motion
     * track whose gpsDataPath file exists gives 8, and otherwise the result is -1.
     */
    public static int isHasPictureVideoData(VBaseFile baseFile) {
        if (baseFile == null) {
            return -1;
        }
        VBaseFile mfile = baseFile;
        VAlbum album = VAlbum.getAlbum(mfile.albumsId);
        if (album == null) {
            return -1;
        }

        int tmpExist = -1;
        String videoName = FileUtils.getFileName(mfile.localUrl);

        String devBssid = album.devName;
        String srPath = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(devBssid) + "/";
        Device mdev = AppLib.getInstance().devMgr.devDao.queryDeviceByBSSID(album.devName);
        if (mdev == null) {
            VLog.v(TAG, "isHasPictureVideoData device == null");
            return -1;
        }
        VLog.v(TAG, "SR_HasIntersectSRDataFile");
        boolean hasSR = SR_HasIntersectSRDataFile(videoName, srPath);
        VLog.v(TAG, "SR_HasIntersectSRDataFile isHas:" + hasSR);
        if (hasSR) {
            tmpExist = 7;
        } else {
            VLog.v(TAG, "findMotionTrackByTime");
            MotionTrack motionTrack = AppLib.getInstance().sportsTrackMgr.findMotionTrackByTime(mfile);
            VLog.v(TAG, "motionTrack:" + motionTrack);
            if (motionTrack != null && !StringUtils.isEmpty(motionTrack.gpsDataPath)
                    && new File(motionTrack.gpsDataPath).exists()) {
                tmpExist = 8;
            }
        }

        if (tmpExist < 0) {
            VLog.v(TAG, "isHasPictureVideoData:" + tmpExist + " path" + srPath + " " + mfile);
        }
        return tmpExist;
    }

    /**
     * Differs from AnalysisSrData in three ways. It saves only when the caller asks and the
     * external sr_ file does not exist yet, so an existing file is kept. It never switches to a
     * gsn subfolder. And an empty gpxPath still forces a save, deleting any existing sr_ file.
     */
    public static SR_S_FEATURE_INFO shareVideoCropSrData(String videopath, String gpxPath, int hz,
            boolean isNeedSaveData) {
        String outSaveSportPath = StorageMgr.getExtTrackSportDir() + creatSportFileName(1, videopath);
        if (new File(outSaveSportPath).exists() || !isNeedSaveData) {
            isNeedSaveData = false;
        } else {
            isNeedSaveData = true;
        }

        VLog.v(TAG, "AnalysisSrData videoPath:" + videopath
                + " gpxPath:" + gpxPath + " refreshCount:" + hz);
        SR_S_INPUT_INFO input = new SR_S_INPUT_INFO();
        input.videoName = FileUtils.getFileName(videopath);

        input.srFilePath = gpxPath;
        input.dataRate = hz;
        if (StringUtils.isEmpty(gpxPath)) {
            VBaseFile mfile = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(videopath);
            if (mfile != null) {
                VAlbum album = VAlbum.getAlbum(mfile.albumsId);
                if (album != null) {
                    String devBssid = album.devName;
                    input.srFilePath = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(devBssid) + "/";
                }
            }
            isNeedSaveData = true;
        }

        if (isNeedSaveData) {
            VLog.v(TAG, "AnalysisSrData outSaveSportPath:" + outSaveSportPath);
            FileUtils.deleteFile(outSaveSportPath);
            input.dataSavePath = outSaveSportPath;
        }

        return SRAnalysisService.SRAnalysisAllFeature(input);
    }

    /**
     * Returns 1 unless the file's last line is exactly "$GPSENDTIME,<integer>". For example,
     * "$GPSENDTIME,10" gives 10. A third field, as in "$GPSENDTIME,10,x", or a non-numeric value
     * leaves the result at 1; the parse exception is swallowed.
     */
    public static int getFileRefreshCount(String gpxPath) {
        int gsensorRefreshTime = 1;
        //例如最后一行：
        //$GPSENDTIME,2017
        String tmpEndTime = SportUtils.getFileLastLine(gpxPath);
        if (!StringUtils.isEmpty(tmpEndTime) && tmpEndTime.startsWith("$GPSENDTIME")) {
            try {
                String[] strs = tmpEndTime.split(",");
                if (strs.length == 2) {
                    gsensorRefreshTime = Integer.valueOf(strs[1]);
                }
            } catch (Exception e) {
            }
        }

        return gsensorRefreshTime;
    }

    /**
     * Probes the cache normal_ file first (4), then the external one (0), so when both exist the
     * external code 0 wins.
     */
    public static int isHasLoclGPSData(String videoPath) {
        if (StringUtils.isEmpty(videoPath)) {
            return -1;
        }
        int tmpExist = -1;
        String videoName = SportUtils.getVideoNameNoExByPath(videoPath);
        String videoFile = StorageMgr.CACHE_PATH_SPORT + "normal_" + videoName + ".gpx";
        if (new File(videoFile).exists()) {
            tmpExist = 4;
        }

        videoFile = StorageMgr.getExtTrackSportDir() + "normal_" + videoName + ".gpx";
        if (new File(videoFile).exists()) {
            tmpExist = 0;
        }

        VLog.v(TAG, "isHasLoclData :" + tmpExist + " videoPath:" + videoPath);
        return tmpExist;
    }

    /**
     * Same precedence as isHasLoclGPSData for sr_ files: cache gives 5, external gives 1, and
     * external wins when both exist.
     */
    public static int isHasLoclSRData(String videoPath) {
        if (StringUtils.isEmpty(videoPath)) {
            return -1;
        }
        int tmpExist = -1;
        String videoName = SportUtils.getVideoNameNoExByPath(videoPath);
        String videoFile = StorageMgr.CACHE_PATH_SPORT + "sr_" + videoName + ".gpx";
        if (new File(videoFile).exists()) {
            tmpExist = 5;
        }

        videoFile = StorageMgr.getExtTrackSportDir() + "sr_" + videoName + ".gpx";
        if (new File(videoFile).exists()) {
            tmpExist = 1;
        }

        VLog.v(TAG, "isHasLoclData :" + tmpExist + " videoPath:" + videoPath);
        return tmpExist;
    }

    /**
     * Returns a file name, not a path. The name is the base name plus "." plus the extension.
     * Names shorter than 30 characters get the prefix f_sport_ when the source name already
     * contains it, f_network_ when StorageDirPath is non-empty, and f_video_ otherwise. Longer
     * names are returned unprefixed. For example, "a.mp4" with an empty StorageDirPath gives
     * "f_video_a.mp4".
     */
    public static String getNetWorkVideoPath(String videoPath, String StorageDirPath) {
        String videoName = SportUtils.getVideoNameNoExByPath(videoPath) + "." + FileUtils.getFileExtension(videoPath);
        if (videoName.length() < 30) {
            if (FileUtils.getFileName(videoPath).contains("f_sport_")) {
                videoName = "f_sport_" + videoName;
            } else {
                if (!StringUtils.isEmpty(StorageDirPath)) {
                    videoName = "f_network_" + videoName;
                } else {
                    videoName = "f_video_" + videoName;
                }
            }
        }
        VLog.v(TAG, "getNetWorkVideoPath:" + videoName);
        return videoName;
    }

    /**
     * A null list leaves any existing file untouched. An empty list still produces a file holding
     * only the end flag. The write runs on a new VRunnable thread, so the call returns before the
     * file exists, and callers such as saveNormalData do not wait for it.
     */
    public static void saveSportData(final String gpxPath, final List<GpsRmcInfo> gpsInfos, final int gsensorRefreshTime) {
        VLog.v(TAG, "saveSportData gpxPath:" + gpxPath + " hz:" + gsensorRefreshTime);
        if (gpsInfos == null) {
            return;
        }

        //gpsRmcInfos 不为空才保存文件
        new VRunnable("saveSportData:") {
            @Override
            public void vrun() {
                // The old file is deleted first because the writer opens in append mode, and
                // without the delete the records would be appended to earlier data.
                FileUtils.deleteFile(gpxPath);
                File trackFile = new File(gpxPath);
                FileWriter writer = null;
                try {
                    writer = new FileWriter(trackFile, true);
                    for (GpsRmcInfo info : gpsInfos) {//逐条存储数据
                        VLog.v(TAG, "AnalysisNormalData size=" + gpsInfos.size() + " " + info.toString());
                        saveGpsRmcInfo(writer, info);
                    }
                    saveGpsRmcInfoEndFlg(writer, gsensorRefreshTime);
                } catch (Exception e) {
                    // On failure the partial file is removed, so readers never see a track without
                    // its closing $GPSENDTIME line.
                    VLog.e(TAG, "Write new track file falied.", e);
                    IoUtils.closeSilently(writer);
                    trackFile.delete();
                } finally {
                    IoUtils.closeSilently(writer);
                }
            }
        }.start();
    }

    /**
     * Synchronous version of saveSportData with the same delete-then-append sequence and the same
     * cleanup on failure. The file is complete when the call returns.
     */
    public static void saveSportDataNoThread(final String gpxPath, final List<GpsRmcInfo> gpsInfos, final int gsensorRefreshTime) {
        VLog.v(TAG, "saveSportData gpxPath:" + gpxPath + " hz:" + gsensorRefreshTime);
        if (gpsInfos == null) {
            return;
        }

        FileUtils.deleteFile(gpxPath);
        File trackFile = new File(gpxPath);
        FileWriter writer = null;
        try {
            writer = new FileWriter(trackFile, true);
            for (GpsRmcInfo info : gpsInfos) {//逐条存储数据
                VLog.v(TAG, "AnalysisNormalData size=" + gpsInfos.size() + " " + info.toString());
                saveGpsRmcInfo(writer, info);
            }
            saveGpsRmcInfoEndFlg(writer, gsensorRefreshTime);
        } catch (Exception e) {
            VLog.e(TAG, "Write new track file falied.", e);
            IoUtils.closeSilently(writer);
            trackFile.delete();
        } finally {
            IoUtils.closeSilently(writer);
        }
    }

    /**
     * Writes one point as consecutive lines: each attached event record, then the RMC sentence,
     * then the GGA sentence if present, then the raw g-sensor record if present.
     */
    public static void saveGpsRmcInfo(FileWriter writer, GpsRmcInfo gpsRmcInfo) throws IOException {
        //保存事件
        if (gpsRmcInfo.eventDatas != null) {
            for (TrackPointData eventData : gpsRmcInfo.eventDatas) {
                writer.append(eventData.originalFlag + LINE_SPLIT);
            }
        }
        writer.append(gpsRmcInfo.getRmc() + LINE_SPLIT);
        if (gpsRmcInfo.getGpgga() != null)
            writer.append(gpsRmcInfo.getGpgga() + LINE_SPLIT);
        //添加gsensor原始数据
        if (gpsRmcInfo.sensorDatas != null && gpsRmcInfo.sensorDatas.originalFlag != null)
            writer.append(gpsRmcInfo.sensorDatas.originalFlag + LINE_SPLIT);
    }

    /**
     * Must be the last record written. getFileRefreshCount reads the rate only from the file's
     * final line.
     */
    public static void saveGpsRmcInfoEndFlg(FileWriter writer, int gsensorRefreshTime) throws IOException {
        //最后写入
        writer.append("$GPSENDTIME," + gsensorRefreshTime + LINE_SPLIT);
    }

    /**
     * Tests the lower-cased file name in order: normal_ gives 1, sr_ gives 2, sr2_ gives 3, and
     * anything else gives -1. Because "srgps_" contains none of these substrings, srgps_ names
     * return -1. A name containing both normal_ and sr_ returns 1.
     */
    public static int getVideoShareType(String videoPath) {
        if (FileUtils.getFileName(videoPath).toLowerCase().contains("normal_")) {
            return 1;
        } else if (FileUtils.getFileName(videoPath).toLowerCase().contains("sr_")) {
            return 2;
        } else if (FileUtils.getFileName(videoPath).toLowerCase().contains("sr2_")) {
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * Requires a video record, its album and a stored device, and returns null if any is missing.
     * With no usable motion-track GPS file it hands over to fetchNativeTrack. Otherwise it writes
     * the merged points to normal_<name>.gpx in the background and returns them filtered by
     * GprmcUtils.checkoutGpsInfo at the device's refresh rate.
     */
    public static List<GpsRmcInfo> saveNormalData(String videoPath) {
        VVideo file = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(videoPath);
        if (file == null) {
            VLog.v(TAG, "saveNormalData videoFile = null");
            return null;
        }

        VAlbum album = VAlbum.getAlbum(file.albumsId);
        if (album == null) {
            VLog.v(TAG, "saveNormalData album = null");
            return null;
        }

        Device device = AppLib.getInstance().devMgr.devDao.queryDeviceByBSSID(album.devName);
        if (device == null) {
            VLog.v(TAG, "saveNormalData device = null");
            return null;
        }

        MotionTrack track = AppLib.getInstance().sportsTrackMgr.findMotionTrackByTime(file);
        if (track == null || StringUtils.isEmpty(track.gpsDataPath) || !new File(track.gpsDataPath).exists()) {
            VLog.e(TAG, "saveNormalData null");
            return fetchNativeTrack(device, file);
        }

        List<GpsRmcInfo> gpsInfos;
        String floder = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(track.devBssid) + "/";
        VLog.v(TAG, "track floder = " + floder);
        // The track is built from the motion track's createTime and its totalTime multiplied by
        // 1000. scan then fills gpsFileNames from the folder chosen by updateTrackFolderName.
        GpsTrack gpsTrack = new GpsTrack(floder, track.createTime, 1000L * track.totalTime);
        gpsTrack.updateTrackFolderName();
        gpsTrack.scan();
        List<String> tmpTrackFilePath = new ArrayList<>();
        for (TrackFile trackFile : gpsTrack.gpsFileNames) {
            // A file is kept unless it ends before the video starts or starts after the video
            // ends. For example, a video with createTime 1000 and duration 500 has the window
            // 1000–1500: a file at start 1400 with duration 300 is kept, and one starting at 1600
            // is skipped.
            if ((trackFile.start + trackFile.duration) < file.createTime
                    || trackFile.start > (file.createTime + file.duration)) {
                VLog.v(TAG, "trackFile.start = " + trackFile.start + ", trackFile.duration = " + trackFile.duration
                        + ", videoFile.startTime = " + file.startTime + ", videoFile.endTime = " + file.endTime
                        + ", videoFile.createTime = " + file.createTime + "< videoFile.duration = " + file.duration);
                continue;
            }
            tmpTrackFilePath.add(gpsTrack.getTrackFolderPath() + trackFile.name);
        }

        VLog.v(TAG, "tmpTrackFilePath = " + tmpTrackFilePath);
        gpsInfos = new ArrayList<>();
        // When no per-file match exists, the whole motion-track GPS file is parsed instead, so it
        // still gets cut to the video's window.
        if (tmpTrackFilePath.isEmpty()) {
            gpsInfos = AnalysisNormalData(track.gpsDataPath, file);
        } else {
            for (String tmpPath : tmpTrackFilePath) {
                List<GpsRmcInfo> tmpList = AnalysisNormalData(tmpPath, file);
                VLog.v(TAG, "tmpList = " + ((tmpList != null && tmpList.size() > 0) ? (tmpList.get(0) + tmpList.get(tmpList.size() - 1).toString()) : "null"));
                if (tmpList != null && tmpList.size() > 0) {
                    gpsInfos.addAll(tmpList);
                }
            }
        }

        if (gpsInfos.isEmpty()) {
            VLog.e(TAG, "轨迹解析失败！！！");
            return null;
        }

        String gpxPath = StorageMgr.getExtTrackSportDir() + creatSportFileName(0, videoPath);
        VLog.v(TAG, "saveSportData:" + gpxPath);
        // The device's gsensorRefreshTime is stored in the end flag, so later readers can recover
        // it with getFileRefreshCount.
        saveSportData(gpxPath, gpsInfos, device.gsensorRefreshTime);

        return GprmcUtils.checkoutGpsInfo(gpsInfos, file, device.gsensorRefreshTime);
    }

    /**
     * Scans the device's track folder, keyed by device.bssid, for native tracks. It uses the first
     * track whose span overlaps the video and that contains at least one overlapping file, then
     * stops looking. The files are parsed, saved and returned exactly as in saveNormalData, and
     * the result is null when nothing overlaps or nothing parses.
     */
    private static List<GpsRmcInfo> fetchNativeTrack(Device device, VVideo file) {
        String videoPath = file.localUrl;
        String floder = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(device.bssid) + "/";
        ArrayList<GpsTrack> tracksList = AppLib.getInstance().trackMgr.trackDownMgr.scanNativeTrack(device, floder);
        VLog.v(TAG, "fetchNativeTrack floder = " + floder + "tracksList = " + tracksList.size());

        if (tracksList.isEmpty()) {
            VLog.e(TAG, "GpsTrack不存在！");
            return null;
        }
        List<String> tmpTrackFilePath = new ArrayList<>();
        for (GpsTrack gpsTrack : tracksList) {
            long runRecordStart = gpsTrack.start;
            long runRecordEnd = gpsTrack.start + gpsTrack.duration;
            if (runRecordEnd < file.createTime ||
                    runRecordStart > (file.createTime + file.duration)) {
                continue;
            }
            // The per-file list is built only for tracks whose overall span overlaps the video,
            // because files inside a track that does not overlap cannot match either.
            gpsTrack.scan(false);
            for (TrackFile trackFile : gpsTrack.gpsFileNames) {
                if ((trackFile.start + trackFile.duration) < file.createTime
                        || trackFile.start > (file.createTime + file.duration)) {
                    continue;
                }
                tmpTrackFilePath.add(gpsTrack.getTrackFolderPath() + trackFile.name);
            }
            // Stops at the first track that contributes files, so data from later overlapping
            // tracks is never merged.
            if (!tmpTrackFilePath.isEmpty())
                break;
        }

        if (tmpTrackFilePath.isEmpty()) {
            VLog.e(TAG, "gpx文件不存在！！");
            return null;
        }

        VLog.v(TAG, "tmpTrackFilePath = " + tmpTrackFilePath);
        List<GpsRmcInfo> gpsInfos = new ArrayList<>();
        for (String path : tmpTrackFilePath) {
            List<GpsRmcInfo> tmpList = AnalysisNormalData(path, file);
            VLog.v(TAG, "tmpList = " + ((tmpList != null && !tmpList.isEmpty()) ? (tmpList.get(0) + tmpList.get(tmpList.size() - 1).toString()) : "null"));
            if (tmpList != null && tmpList.size() > 0) {
                gpsInfos.addAll(tmpList);
            }
        }

        if (gpsInfos.isEmpty()) {
            VLog.e(TAG, "轨迹解析失败！！！");
            return null;
        }

        String gpxPath = StorageMgr.getExtTrackSportDir() + creatSportFileName(0, videoPath);
        VLog.v(TAG, "saveSportData:" + gpxPath);
        saveSportData(gpxPath, gpsInfos, device.gsensorRefreshTime);

        return GprmcUtils.checkoutGpsInfo(gpsInfos, file, device.gsensorRefreshTime);
    }

    /**
     * Delegates unchanged to SportUtils.downFile.
     */
    public static void downFile(@Nullable String path, final File saveFile, final VCallBack callBack) {
        SportUtils.downFile(path, saveFile, callBack);
    }
}
