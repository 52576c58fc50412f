/*
 * A shop or prize order, read from server JSON with unknown fields ignored, and parcelled between
 * Android components together with its address and items.
 */
package com.bririrex.app.sdk.bz.goodsmgr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 积分商城/奖品订单；type 0 为奖品订单
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderInfo implements Parcelable {
    public String code;
    public int type;
    public int status;          //1 已完成
    public long createTime;
    public long endTime;        //奖品领取截止时间
    public String ems;          //快递单号
    public ReceiverAddr receiverAddr;
    public List<GoodsInfo> goldItem = new ArrayList<>();

    /**
     * JsonIgnore stops Jackson from writing this getter as an orderComplete property.
     */
    @JsonIgnore
    public boolean isOrderComplete() {
        return status == 1;
    }

    @Override
    public boolean equals(Object o) {
        // Two orders are equal when their codes match, even if other fields differ, and two null
        // codes count as equal. Hash sets therefore keep one order per code.
        return o instanceof OrderInfo && Objects.equals(code, ((OrderInfo) o).code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }

    public OrderInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the fields in exactly this order; a change on one side
        // alone shifts every later field.
        dest.writeString(code);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeLong(createTime);
        dest.writeLong(endTime);
        dest.writeString(ems);
        // A null address is written as null and reads back as null.
        dest.writeParcelable(receiverAddr, flags);
        // A null list reads back as null, not as the empty default; items are rebuilt through
        // GoodsInfo.CREATOR.
        dest.writeTypedList(goldItem);
    }

    protected OrderInfo(Parcel in) {
        code = in.readString();
        type = in.readInt();
        status = in.readInt();
        createTime = in.readLong();
        endTime = in.readLong();
        ems = in.readString();
        receiverAddr = in.readParcelable(ReceiverAddr.class.getClassLoader());
        goldItem = in.createTypedArrayList(GoodsInfo.CREATOR);
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
