/*
 * Parcelable pay option holding a pay type, a points price and a cash price. The three fields are
 * only read here, and within this class only the parcel constructor fills them. Nothing here picks
 * which price applies for a given payType.
 */
package com.bririrex.app.sdk.bz.ware.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付方式：payType 1 点卡(积分)，其余为现金
 */
public class WarePayTypeBean implements Parcelable {
    private int payType;
    private int salePoints;
    private double salePrice;

    public int getPayType() {
        return payType;
    }

    public int getSalePoints() {
        return salePoints;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public WarePayTypeBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is int, int, double, and the parcel constructor reads them back in that same
        // order.
        dest.writeInt(payType);
        dest.writeInt(salePoints);
        dest.writeDouble(salePrice);
    }

    protected WarePayTypeBean(Parcel in) {
        payType = in.readInt();
        salePoints = in.readInt();
        salePrice = in.readDouble();
    }

    public static final Creator<WarePayTypeBean> CREATOR = new Creator<WarePayTypeBean>() {
        @Override
        public WarePayTypeBean createFromParcel(Parcel in) {
            return new WarePayTypeBean(in);
        }

        @Override
        public WarePayTypeBean[] newArray(int size) {
            return new WarePayTypeBean[size];
        }
    };
}
