/*
 * Holds one camera speed-test log: its remote name and start time, fixed at construction, plus the
 * download flag, the parsed MeasureSpeedInfo and the points read from the log. The temporary path
 * puts the log under the track cache's measure folder by its remote name, so two tracks with the
 * same remote name share one file.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * A speed test record of the camera ("yyyyMMddHHmmss_n.slog") and its points once downloaded.
 */
public class MeasureSpeedTrack {
    private final String remoteSlogName;
    private final long startTime;
    private boolean downFinish;
    private MeasureSpeedInfo measureSpeedInfo;
    public final List<GpsRmcInfo> gpsRmcInfos = new ArrayList<>();

    public MeasureSpeedTrack(String remoteSlogName, long startTime) {
        this.remoteSlogName = remoteSlogName;
        this.startTime = startTime;
    }

    public String getRemoteSlogName() {
        return remoteSlogName;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getLocalTrackFilePathTemp() {
        return StorageMgr.CACHE_PATH_TRACK + "measure/" + remoteSlogName;
    }

    public boolean isDownFinish() {
        return downFinish;
    }

    public void setDownFinish(boolean downFinish) {
        this.downFinish = downFinish;
    }

    public void updateGpsRmcInfo(List<GpsRmcInfo> infos) {
        // Cleared first and refilled in place, so a null argument leaves no points and holders of
        // gpsRmcInfos keep the same list object.
        gpsRmcInfos.clear();
        if (infos != null) {
            gpsRmcInfos.addAll(infos);
        }
    }

    public MeasureSpeedInfo getMeasureSpeedInfo() {
        return measureSpeedInfo;
    }

    public void setMeasureSpeedInfo(MeasureSpeedInfo measureSpeedInfo) {
        this.measureSpeedInfo = measureSpeedInfo;
    }
}
