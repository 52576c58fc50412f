/*
 * Jackson-mapped event point on a track, carrying time, position, speed, elevation and optional
 * photo fields. getVMakerType turns an event type into a map marker type. isPropertyValid is
 * hidden from JSON and tells whether a photo reference is present.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bririrex.app.sdk.bz.map.modle.VMarker;
import com.bririrex.app.sdk.utils.StringUtils;

/**
 * 轨迹上的事件点：type 0 急加速，1 急刹车，2 拍照，3 急转弯，7 起点，8 终点
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrackPointData {
    public long id;
    public int type;
    public long time;
    public double latitude;
    public double longitude;
    public float speed;
    public double elevation;
    public int gpsType;
    public String devBssid;
    public String originalFlag;     //设备上报的原始数据
    public String imgName;
    public String imgRemotePath;
    public String averageColor;

    /**
     * Types 0 to 3 each get their own marker type; every other value, including 7 and 8 from the
     * class comment, falls to MARKER_TYPE_CAPABILITY.
     */
    public static int getVMakerType(int type) {
        switch (type) {
            case 0:
                return VMarker.MARKER_TYPE_SPEED_UP;
            case 1:
                return VMarker.MARKER_TYPE_BRAKE;
            case 2:
                return VMarker.MARKER_TYPE_CAPTURE;
            case 3:
                return VMarker.MARKER_TYPE_TURN_CORNER;
            default:
                return VMarker.MARKER_TYPE_CAPABILITY;
        }
    }

    /** 拍照点需要有图片 */
    @JsonIgnore
    public boolean isPropertyValid() {
        // Either the remote path or the local image name is enough; only when both are null or
        // empty does this give false.
        return !StringUtils.isEmpty(imgRemotePath) || !StringUtils.isEmpty(imgName);
    }
}
