/*
 * Holds one bound QR code entry, which Jackson deserializes from JSON through its accessors with
 * unknown fields ignored. It is also Parcelable, so it can travel between Android components.
 * writeToParcel and createFromParcel must agree on the order: long id, then phoneNo and carSeries
 * as strings, then errorCode as an int.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 已绑定的挪车二维码
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QRCodeListBean implements Parcelable {
    private long id;
    private String phoneNo;
    private String carSeries;
    private int errorCode;

    /** Screens pass it as a parcelable extra (extra_qrcodelistbean). */
    public static final Creator<QRCodeListBean> CREATOR = new Creator<QRCodeListBean>() {
        @Override
        public QRCodeListBean createFromParcel(Parcel in) {
            // Fields are assigned directly, bypassing the setters. Swapping the two readString
            // calls would silently exchange the phone number and car series on the receiving side,
            // and a null string written for either comes back as null.
            QRCodeListBean b = new QRCodeListBean();
            b.id = in.readLong();
            b.phoneNo = in.readString();
            b.carSeries = in.readString();
            b.errorCode = in.readInt();
            return b;
        }

        @Override
        public QRCodeListBean[] newArray(int size) {
            return new QRCodeListBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(phoneNo);
        dest.writeString(carSeries);
        dest.writeInt(errorCode);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getCarSeries() {
        return carSeries;
    }

    public void setCarSeries(String carSeries) {
        this.carSeries = carSeries;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
