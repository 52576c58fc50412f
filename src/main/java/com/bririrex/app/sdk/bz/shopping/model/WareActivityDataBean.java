/*
 * Carries one extended-warranty ware for a device model: its codes, the server time, the price
 * details and the activity list, plus device fields that are set locally. It travels between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order, or every field after the first mismatch is read from the wrong bytes.
 */
package com.bririrex.app.sdk.bz.shopping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 某型号的延保商品与其活动；uuid、bssid与elapsedRealtime在本地匹配设备时填写
 */
public class WareActivityDataBean implements Parcelable {
    private String wareCode;
    private String wareDetailCode;      //对应设备型号
    private long serverTime;            //服务器下发时的时间
    private WareDetailInfo wareDetailInfo;
    private List<WareActivityInfo> activityInfos;
    private String uuid;
    private String bssid;
    private long elapsedRealtime;

    /**
     * Takes the first activity in the list as the one to use; a null or empty list gives null
     * rather than an exception.
     */
    public WareActivityInfo getProperActivityInfo() {
        return activityInfos == null || activityInfos.isEmpty() ? null : activityInfos.get(0);
    }

    public String getWareCode() {
        return wareCode;
    }

    public String getWareDetailCode() {
        return wareDetailCode;
    }

    public long getServerTime() {
        return serverTime;
    }

    public WareDetailInfo getWareDetailInfo() {
        return wareDetailInfo;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    public void setElapsedRealtime(long elapsedRealtime) {
        this.elapsedRealtime = elapsedRealtime;
    }

    public WareActivityDataBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wareCode);
        dest.writeString(wareDetailCode);
        dest.writeLong(serverTime);
        // The nested price info and the activity list go through their own Parcelable code. A null
        // list is written in a form that createTypedArrayList turns back into null.
        dest.writeParcelable(wareDetailInfo, flags);
        dest.writeTypedList(activityInfos);
        dest.writeString(uuid);
        dest.writeString(bssid);
        dest.writeLong(elapsedRealtime);
    }

    /**
     * Reads in exactly the write order: two strings, a long, the price info, the activity list,
     * two strings, then a long.
     */
    protected WareActivityDataBean(Parcel in) {
        wareCode = in.readString();
        wareDetailCode = in.readString();
        serverTime = in.readLong();
        wareDetailInfo = in.readParcelable(WareDetailInfo.class.getClassLoader());
        activityInfos = in.createTypedArrayList(WareActivityInfo.CREATOR);
        uuid = in.readString();
        bssid = in.readString();
        elapsedRealtime = in.readLong();
    }

    public static final Creator<WareActivityDataBean> CREATOR = new Creator<WareActivityDataBean>() {
        @Override
        public WareActivityDataBean createFromParcel(Parcel in) {
            return new WareActivityDataBean(in);
        }

        @Override
        public WareActivityDataBean[] newArray(int size) {
            return new WareActivityDataBean[size];
        }
    };
}
