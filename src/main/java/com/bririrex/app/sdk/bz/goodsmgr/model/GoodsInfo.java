/*
 * An item in an order, read from JSON with unknown fields ignored and passed between Android
 * components as a Parcelable.
 */
package com.bririrex.app.sdk.bz.goodsmgr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 订单中的商品
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsInfo implements Parcelable {
    public String name;
    public String coverPath;
    public int[] prize;     //价格(积分/金额)，第一项用于显示

    public int[] getPrize() {
        // A null price array becomes {0}, so reading the first entry does not fail on null.
        return prize == null ? new int[]{0} : prize;
    }

    public GoodsInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: name, then coverPath, then prize.
        dest.writeString(name);
        dest.writeString(coverPath);
        dest.writeIntArray(prize);
    }

    protected GoodsInfo(Parcel in) {
        name = in.readString();
        coverPath = in.readString();
        // createIntArray gives back null when a null array was written.
        prize = in.createIntArray();
    }

    public static final Creator<GoodsInfo> CREATOR = new Creator<GoodsInfo>() {
        @Override
        public GoodsInfo createFromParcel(Parcel in) {
            return new GoodsInfo(in);
        }

        @Override
        public GoodsInfo[] newArray(int size) {
            return new GoodsInfo[size];
        }
    };
}
