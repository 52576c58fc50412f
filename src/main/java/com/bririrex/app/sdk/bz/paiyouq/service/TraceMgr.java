/*
 * Keeps local track records in step with tracks from a device. createTrack adds a record for a
 * start time not yet stored, updateTrack merges full statistics and event points, and
 * restoreNativeTrack rebuilds records from track folders already on disk. Records are looked up by
 * device bssid and track start through LocTrackDao.queryByCreateTime before each write, and event
 * points go to TrackPointDao.
 */
package com.bririrex.app.sdk.bz.paiyouq.service;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocTrackDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.TrackPointDao;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 行车轨迹记录：把设备下载的轨迹(GpsTrack)写成本地轨迹统计(MotionTrack)与事件点
 */
public class TraceMgr {
    private static final String TAG = "TraceMgr";
    /**
     * Names of 14 digits, an underscore and 1 to 8 digits; restoreNativeTrack reads the first
     * group as the start and the second as seconds of duration.
     */
    private static final Pattern FOLDER = Pattern.compile("([0-9]{14})_([0-9]{1,8})");
    private final LocTrackDao trackDao;
    private final TrackPointDao pointDao;

    TraceMgr(LocTrackDao trackDao, TrackPointDao pointDao) {
        this.trackDao = trackDao;
        this.pointDao = pointDao;
    }

    /** 为新的轨迹建立记录 */
    public void createTrack(GpsTrack track, Device dev) {
        // Skips when a record with this bssid and start already exists, so repeated calls add no
        // duplicate.
        if (trackDao.queryByCreateTime(dev.bssid, track.start) != null) {
            return;
        }
        MotionTrack mTrack = new MotionTrack();
        mTrack.devBssid = dev.bssid;
        mTrack.createTime = track.start;
        // Integer division to whole seconds, e.g. a duration of 90500 becomes 90.
        mTrack.totalTime = track.duration / 1000;
        mTrack.trackFolderName = track.trackFolderName;
        mTrack.gpsDataPath = track.trackFileName == null ? null : track.getTrackFilePath();
        trackDao.insert(mTrack);
    }

    /** 已有轨迹文件但没有记录时补建记录 */
    public void reversalBaseData(Device dev, GpsTrack track, MotionTrack mTrack) {
        // Creates only when the caller passed no record and the DAO has none either; createTrack
        // then checks the DAO once more.
        if (mTrack == null && trackDao.queryByCreateTime(dev.bssid, track.start) == null) {
            createTrack(track, dev);
        }
    }

    /** 合并新下载的轨迹统计与事件点 */
    public void updateTrack(MotionTrack mTrack, GpsTrack track, Device dev, List<TrackPointData> events) {
        MotionTrack old = trackDao.queryByCreateTime(dev.bssid, track.start);
        mTrack.devBssid = dev.bssid;
        mTrack.trackFolderName = track.trackFolderName;
        mTrack.gpsDataPath = track.getTrackFilePath();
        // 3.6 converts m/s to km/h, e.g. 9000 over 600 gives 9000 * 3.6 / 600 = 54; a zero
        // totalTime gives 0 instead of dividing by zero.
        mTrack.avgSpeed = mTrack.totalTime > 0 ? mTrack.totalMileage * 3.6 / mTrack.totalTime : 0;
        if (old == null) {
            trackDao.insert(mTrack);
        } else {
            // Keeps the stored row id plus its thumbnail, resource path and done flag, which the
            // incoming object would otherwise overwrite, so update replaces the same row.
            mTrack.id = old.id;
            mTrack.thumbUrl = old.thumbUrl;
            mTrack.resourcePath = old.resourcePath;
            mTrack.isDone = old.isDone;
            trackDao.update(mTrack);
        }
        for (TrackPointData event : events) {
            pointDao.insertAndUpdate(event, track.start, track.duration);
        }
    }

    /** 扫描本地轨迹目录，补建缺失的轨迹记录 */
    public void restoreNativeTrack(Device dev) {
        // Per-device folder under the track cache, with the bssid passed through
        // forceTrimFileName.
        String root = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(dev.bssid) + "/";
        File[] folders = new File(root).listFiles();
        // A missing or unreadable root makes listFiles return null, which the loop condition
        // treats as no folders.
        for (int i = 0; folders != null && i < folders.length; i++) {
            Matcher m = FOLDER.matcher(folders[i].getName());
            if (folders[i].isDirectory() && m.matches()) {
                // Start comes from the 14-digit group and duration from the second group in
                // milliseconds, e.g. a name ending _300 gives 300 * 1000 = 300000; eight digits at
                // most never overflow a long.
                GpsTrack track = new GpsTrack(root, MapUtils.parseCameraTimeStr(m.group(1), true), Long.parseLong(m.group(2)) * 1000);
                track.trackFolderName = folders[i].getName();
                createTrack(track, dev);
            }
        }
        VLog.v(TAG, "restoreNativeTrack done: " + dev.bssid);
    }
}
