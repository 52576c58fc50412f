/*
 * A delivery address inside an order, read from JSON with unknown fields ignored and parcelled
 * with the order that holds it.
 */
package com.bririrex.app.sdk.bz.goodsmgr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 订单收货地址，location各级以"-"分隔
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceiverAddr implements Parcelable {
    public String name;
    public String phoneNo;
    public String location;

    /**
     * Jackson needs this no-argument constructor, because a Parcel constructor is also declared.
     */
    public ReceiverAddr() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings are written and read in the same order; changing one side alone swaps
        // the fields.
        dest.writeString(name);
        dest.writeString(phoneNo);
        dest.writeString(location);
    }

    protected ReceiverAddr(Parcel in) {
        name = in.readString();
        phoneNo = in.readString();
        location = in.readString();
    }

    public static final Creator<ReceiverAddr> CREATOR = new Creator<ReceiverAddr>() {
        @Override
        public ReceiverAddr createFromParcel(Parcel in) {
            return new ReceiverAddr(in);
        }

        @Override
        public ReceiverAddr[] newArray(int size) {
            return new ReceiverAddr[size];
        }
    };
}
