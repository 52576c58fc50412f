package com.bririrex.app.sdk.bz.gpsmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.db.TrackDeleteDao;
import com.bririrex.app.sdk.bz.gpsmgr.model.TrackDeleteInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Removes the track files of cameras whose tracks the user deleted, and cached tracks that no
 * video needs any more.
 */
public class TrackDeleteService extends AbsService {
    private TrackDeleteDao dao;

    public TrackDeleteService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        dao = new TrackDeleteDao(mContext);
    }

    public TrackDeleteInfo queryTrackDeleteByBsid(String bssid) {
        return dao.queryByBssid(bssid);
    }

    public void saveTrackDelete(TrackDeleteInfo info) {
        dao.insert(info);
    }

    public void updateTrackDelete(TrackDeleteInfo info) {
        dao.update(info);
    }

    /**
     * Deletes the files written before the deletion mark of each marked camera: the mark is made
     * when the camera is deleted, so it is no longer among devices.
     */
    public void handleDeleteTrack(List<Device> devices, List<VVideo> videos) {
        for (TrackDeleteInfo info : dao.queryAll()) {
            if (!info.isDelete()) {
                continue;
            }
            deleteOlder(info.getLocalTrackDirPath(), info.getDeleteTime());
            deleteOlder(info.getCacheTrackDirPath(), info.getDeleteTime());
        }
    }

    /** Drops the camera's cached tracks once the camera keeps no video and none is on the phone. */
    public void handleDeleteTrack(List<DevFileInfo> devFiles, List<VVideo> videos, String bssid) {
        if ((devFiles == null || devFiles.isEmpty()) && (videos == null || videos.isEmpty())) {
            deleteOlder(StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(bssid), System.currentTimeMillis());
        }
    }

    private static void deleteOlder(String dir, long time) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.lastModified() < time) {
                FileUtils.deleteFile(f.getAbsolutePath());
            }
        }
    }
}
