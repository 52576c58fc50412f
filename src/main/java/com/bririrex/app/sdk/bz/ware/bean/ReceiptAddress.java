/*
 * Carries a receipt address plus delivery tracking fields and moves them between Android
 * components as a Parcelable. writeToParcel and the parcel constructor write and read the same
 * nine fields in the same order. CREATOR is how the framework rebuilds an instance from a Parcel.
 */
package com.bririrex.app.sdk.bz.ware.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货地址与物流信息
 */
public class ReceiptAddress implements Parcelable {
    /**
     * id and the three delivery fields have getters but no setters. Within this class, only the
     * parcel constructor assigns them.
     */
    private long id;
    private String realname;
    private String phoneNo;
    private String district;
    private String detail;
    private boolean defaultAddress;
    private String deliveryNo;
    private String deliveryStatus;
    private long deliveryTime;

    public long getId() {
        return id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public String getDeliveryNo() {
        return deliveryNo;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    /**
     * Leaves every field at its default: 0, null or false.
     */
    public ReceiptAddress() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(realname);
        dest.writeString(phoneNo);
        dest.writeString(district);
        dest.writeString(detail);
        // The boolean goes out as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(defaultAddress ? (byte) 1 : (byte) 0);
        dest.writeString(deliveryNo);
        dest.writeString(deliveryStatus);
        dest.writeLong(deliveryTime);
    }

    /**
     * Reads fields in exactly the write order. A new field must be added at the same position in
     * both methods, or every later field is read from the wrong place.
     */
    protected ReceiptAddress(Parcel in) {
        id = in.readLong();
        realname = in.readString();
        phoneNo = in.readString();
        district = in.readString();
        detail = in.readString();
        defaultAddress = in.readByte() != 0;
        deliveryNo = in.readString();
        deliveryStatus = in.readString();
        deliveryTime = in.readLong();
    }

    public static final Creator<ReceiptAddress> CREATOR = new Creator<ReceiptAddress>() {
        @Override
        public ReceiptAddress createFromParcel(Parcel in) {
            return new ReceiptAddress(in);
        }

        @Override
        public ReceiptAddress[] newArray(int size) {
            return new ReceiptAddress[size];
        }
    };
}
