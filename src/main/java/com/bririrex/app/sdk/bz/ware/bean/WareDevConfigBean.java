/*
 * Parcelable pair of device model and version strings. Both have only getters, so within this
 * class only the parcel constructor fills them, and they are always written and read as model then
 * version.
 */
package com.bririrex.app.sdk.bz.ware.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品适用的设备型号与最低固件版本
 */
public class WareDevConfigBean implements Parcelable {
    private String model;
    private String version;

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }

    public WareDevConfigBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either string may be null; Parcel writeString and readString carry a null through
        // unchanged.
        dest.writeString(model);
        dest.writeString(version);
    }

    protected WareDevConfigBean(Parcel in) {
        model = in.readString();
        version = in.readString();
    }

    public static final Creator<WareDevConfigBean> CREATOR = new Creator<WareDevConfigBean>() {
        @Override
        public WareDevConfigBean createFromParcel(Parcel in) {
            return new WareDevConfigBean(in);
        }

        @Override
        public WareDevConfigBean[] newArray(int size) {
            return new WareDevConfigBean[size];
        }
    };
}
