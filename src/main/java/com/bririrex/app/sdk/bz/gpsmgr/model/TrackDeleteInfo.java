/*
 * A plain bean for one deletion mark: the camera's BSSID, whether its tracks were deleted and
 * when, and the track, sport and cache directories that belong to it. id starts at -1 until setId
 * is called.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

/**
 * A camera whose local tracks the user deleted, and when.
 */
public class TrackDeleteInfo {
    private int id = -1;
    private String bssid;
    private boolean delete;
    /**
     * TrackDeleteService compares this with File.lastModified, so it is in epoch milliseconds, and
     * files modified before it are removed from the track and cache directories.
     */
    private long deleteTime;
    private String localTrackDirPath;
    private String localSportDirPath;
    private String cacheTrackDirPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getLocalTrackDirPath() {
        return localTrackDirPath;
    }

    public void setLocalTrackDirPath(String localTrackDirPath) {
        this.localTrackDirPath = localTrackDirPath;
    }

    public String getLocalSportDirPath() {
        return localSportDirPath;
    }

    public void setLocalSportDirPath(String localSportDirPath) {
        this.localSportDirPath = localSportDirPath;
    }

    public String getCacheTrackDirPath() {
        return cacheTrackDirPath;
    }

    public void setCacheTrackDirPath(String cacheTrackDirPath) {
        this.cacheTrackDirPath = cacheTrackDirPath;
    }
}
