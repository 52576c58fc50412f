/*
 * Wraps a single coupon amount as a Parcelable, written and read as one double. With no setter,
 * only the parcel constructor assigns amount within this class, so a new instance holds 0.0.
 */
package com.bririrex.app.sdk.bz.ware.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单使用的优惠券
 */
public class WareCouponEntity implements Parcelable {
    private double amount;

    public double getAmount() {
        return amount;
    }

    public WareCouponEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
    }

    protected WareCouponEntity(Parcel in) {
        amount = in.readDouble();
    }

    public static final Creator<WareCouponEntity> CREATOR = new Creator<WareCouponEntity>() {
        @Override
        public WareCouponEntity createFromParcel(Parcel in) {
            return new WareCouponEntity(in);
        }

        @Override
        public WareCouponEntity[] newArray(int size) {
            return new WareCouponEntity[size];
        }
    };
}
