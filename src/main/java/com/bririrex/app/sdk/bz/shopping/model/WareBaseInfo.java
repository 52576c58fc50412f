/*
 * Parcelable pair of a ware code and name, with no accessors in this class. writeToParcel and the
 * Parcel constructor both use the order code then name; changing one without the other swaps the
 * two values.
 */
package com.bririrex.app.sdk.bz.shopping.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单中的商品基本信息
 */
public class WareBaseInfo implements Parcelable {
    private String code;
    private String name;

    public WareBaseInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }

    protected WareBaseInfo(Parcel in) {
        code = in.readString();
        name = in.readString();
    }

    public static final Creator<WareBaseInfo> CREATOR = new Creator<WareBaseInfo>() {
        @Override
        public WareBaseInfo createFromParcel(Parcel in) {
            return new WareBaseInfo(in);
        }

        @Override
        public WareBaseInfo[] newArray(int size) {
            return new WareBaseInfo[size];
        }
    };
}
