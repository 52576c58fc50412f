/*
 * Read-only price details of one ware spec: sale count, sale and original price, points and two
 * point discount fees. The object is passed between components as a Parcelable.
 */
package com.bririrex.app.sdk.bz.shopping.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 延保商品规格的价格信息
 */
public class WareDetailInfo implements Parcelable {
    private int saleNum;
    /**
     * Prices are held as double, so sums of them can carry binary rounding error.
     */
    private double salePrice;
    private double oriPrice;
    private int point;
    private double pointDisCountFee;
    private double salePointDisCountFee;

    public int getSaleNum() {
        return saleNum;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getOriPrice() {
        return oriPrice;
    }

    public int getPoint() {
        return point;
    }

    public double getPointDisCountFee() {
        return pointDisCountFee;
    }

    public double getSalePointDisCountFee() {
        return salePointDisCountFee;
    }

    public WareDetailInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is int, double, double, int, double, double, and the Parcel constructor
     * reads the same sequence. Ints and doubles differ in size, so any reordering would corrupt
     * every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(saleNum);
        dest.writeDouble(salePrice);
        dest.writeDouble(oriPrice);
        dest.writeInt(point);
        dest.writeDouble(pointDisCountFee);
        dest.writeDouble(salePointDisCountFee);
    }

    /**
     * Mirrors writeToParcel; a new field has to be added at the same position in both.
     */
    protected WareDetailInfo(Parcel in) {
        saleNum = in.readInt();
        salePrice = in.readDouble();
        oriPrice = in.readDouble();
        point = in.readInt();
        pointDisCountFee = in.readDouble();
        salePointDisCountFee = in.readDouble();
    }

    public static final Creator<WareDetailInfo> CREATOR = new Creator<WareDetailInfo>() {
        @Override
        public WareDetailInfo createFromParcel(Parcel in) {
            return new WareDetailInfo(in);
        }

        @Override
        public WareDetailInfo[] newArray(int size) {
            return new WareDetailInfo[size];
        }
    };
}
