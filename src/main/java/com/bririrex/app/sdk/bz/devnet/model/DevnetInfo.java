/*
 * Carries one snapshot of a device's live network, camera, position and flow state as public
 * fields, with a few derived readings and a string dump for logging.
 */
package com.bririrex.app.sdk.bz.devnet.model;

/**
 * 设备网络状态信息
 *
 */
public class DevnetInfo {
    //实时在线时长
    public long liveTime = -1;
    public long pushFlow;
    //mic打开状态
    public int openMICStatus;
    //是否开启录像
    public boolean isOpenRec;
    //当前车速, 单位为km/h
    public int speed;
    //gps状态
    public int gpsState;
    public double latitude;
    public double longitude;
    public float latDirection;//行进方向
    //云台控制状态
    public int remoteOptCam;
    //后视摄像头状态，1：有摄像头
    public int rearState;
    //运营商分配的固定流量
    public long dataDirectVolume;
    //已使用的固定流量
    public long dataDirectUsed;
    //可使用的非固定流量
    public long dataUnDirectVolume;
    //实际使用的非固定流量
    public long dataUnDirectUsed;
    //信号强度等级
    public long signalLevel;
    //信号强度
    public long rssi;

    /**
     * Scales the raw pushFlow by 1024 as a double, so 1536 gives 1.5; the field itself keeps the
     * unscaled value.
     */
    public double getPushFlow(){
        return pushFlow / 1024.0;
    }

    /**是否有后视摄像头*/
    public boolean hasRearCamera() {
        // Only the exact value 1 counts; any other rearState, including the default 0, means no
        // rear camera.
        return rearState==1;
    }

    public boolean isPlayback(){
        // True only for a positive liveTime, so both the initial -1 and 0 read as false.
        return liveTime>0;
    }

    @Override
    public String toString() {
        // openMICStatus is printed under the label isOpenMIC.
        return "DevnetInfo{" +
                "liveTime=" + liveTime +
                ", pushFlow=" + pushFlow +
                ", isOpenMIC=" + openMICStatus +
                ", isOpenRec=" + isOpenRec +
                ", speed=" + speed +
                ", gpsState=" + gpsState +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", latDirection=" + latDirection +
                ", remoteOptCam=" + remoteOptCam +
                ", rearState=" + rearState +
                ", dataDirectVolume=" + dataDirectVolume +
                ", dataDirectUsed=" + dataDirectUsed +
                ", dataUnDirectVolume=" + dataUnDirectVolume +
                ", dataUnDirectUsed=" + dataUnDirectUsed +
                ", signalLevel=" + signalLevel +
                ", rssi=" + rssi +
                '}';
    }

}
