/*
 * Holds one driving track's summary. LocTrackDao stores it whole as JSON, so every field except
 * bounds survives a save and load. Unknown JSON fields are ignored on read.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一段行车轨迹的统计：totalTime单位秒，totalMileage单位米
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MotionTrack {
    /**
     * Overwritten by the database row id whenever LocTrackDao inserts or reads the track.
     */
    public long id;
    public long userId;
    public String devBssid;
    public String trackFolderName;
    public long createTime;
    public long totalTime;
    public int totalMileage;
    public double avgSpeed;
    public int peakSpeed;
    public double score;
    public double topElevation;
    public double addElevation;
    public String totalElevationStr;    //总海拔/次数
    public String startPos;
    public String endPos;
    public String startAddress;
    public String endAddress;
    public int sensorStatus;
    public String gpsDataPath;
    public String thumbUrl;
    public String averageColor;
    public String resourcePath;
    public boolean isDone;
    /**
     * Starts as an empty list, so iteration needs no null check unless JSON sets the field to
     * null.
     */
    public List<TrackPointData> trackPointDatas = new ArrayList<>();
    /**
     * Not serialized, so it is null after any load from JSON.
     */
    @JsonIgnore
    public VLatLngBounds bounds;

    /** 起点地址，withEnd为true时加上终点 */
    public String getLocationAll(boolean withEnd) {
        // With start "A" and end "B", withEnd gives "A-B". An empty end gives "A", and an empty
        // start with end "B" gives "-B".
        String start = StringUtils.isEmpty(startAddress) ? "" : startAddress;
        if (!withEnd || StringUtils.isEmpty(endAddress)) {
            return start;
        }
        return start + "-" + endAddress;
    }

    @Override
    public String toString() {
        return "MotionTrack{id=" + id + ", createTime=" + createTime + ", totalTime=" + totalTime + ", totalMileage="
                + totalMileage + ", gpsDataPath=" + gpsDataPath + "}";
    }
}
