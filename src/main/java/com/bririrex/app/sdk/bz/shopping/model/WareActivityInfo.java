/*
 * Describes one promotional activity attached to a ware: its time window, discount, fees, points,
 * type, and an optional extension that can carry a duration. The class is both Serializable and
 * Parcelable. Java serialization relies on the fixed serialVersionUID. Parcel transfer relies on a
 * hand-written field order shared by writeToParcel, readFromParcel and the Parcel constructor.
 * getDiscountDeadlineDuration is the only derived value, and it falls back to a fixed 90-day
 * period.
 */
package com.bririrex.app.sdk.bz.shopping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WareActivityInfo implements Serializable,Parcelable {
    /**
     * Fixed so serialized streams stay readable across builds; changing it makes previously
     * serialized objects fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 4039810957966847807L;

    /**
     * 活动id
     */
    private int id;
    /**
     * 活动名称
     */
    private String name;
    private long createTime;
    /**
     * 活动开始时间
     */
    private long startTime;
    /**
     * 活动结束时间
     */
    private long endTime;
    private long activeTime;
    /**
     * 折扣
     */
    private double discount;
    /**
     * 是否关闭
     */
    private int close;
    private long closeTime;
    /**
     * @see  ActivityType
     */
    private @ActivityType int type;
    /**
     * 原价减去折扣后的金额
     */
    private double payableFee;
    /**
     * Stored independently of payableFee and discount; nothing in this class derives one from the
     * others.
     */
    private double discountFee;
    /**
     * Optional; when it or its duration is null, getDiscountDeadlineDuration uses the default.
     */
    private WareExtendParameter extend;

    /**
     * 活动赠送的积分
     */
    private int point;

    /**
     * 活动成本积分减免
     */
    private double pointDisCountFee;

    /**
     * 活动成本SKU减免
     */
    private double salePointDisCountFee;



    public WareActivityInfo(){
    }


    public long getActiveTime() {
        return this.activeTime;
    }

    public int getClose() {
        return this.close;
    }

    public long getCloseTime() {
        return this.closeTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public double getDiscount() {
        return this.discount;
    }

    public double getDiscountFee() {
        return this.discountFee;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public WareExtendParameter getExtend() {
        return this.extend;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public double getPayableFee() {
        return this.payableFee;
    }



    public long getStartTime() {
        return this.startTime;
    }


    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setClose(int close) {
        this.close = close;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setDiscountFee(double discountFee) {
        this.discountFee = discountFee;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExtend(WareExtendParameter extend) {
        this.extend = extend;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayableFee(double payableFee) {
        this.payableFee = payableFee;
    }


    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * 赠送积分
     */
    public int getPoint() {
        return this.point;
    }

    public double getPointDisCountFee() {
        return this.pointDisCountFee;
    }

    public double getSalePointDisCountFee() {
        return this.salePointDisCountFee;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPointDisCountFee(double pointDisCountFee) {
        this.pointDisCountFee = pointDisCountFee;
    }

    public void setSalePointDisCountFee(double salePointDisCountFee) {
        this.salePointDisCountFee = salePointDisCountFee;
    }

    public @ActivityType int getType() {
        return type;
    }

    public void setType(@ActivityType int type) {
        this.type = type;
    }

    /**
     * 折扣有效时长（毫秒），未配置时默认 90 天
     */
    public long getDiscountDeadlineDuration(){
        // Both checks are needed because extend may be absent and getDuration returns a boxed
        // value that is unboxed on return, so a null duration would throw NullPointerException.
        // Example: a duration of 86,400,000 is returned as is.
        if(extend!=null && extend.getDuration()!=null){
            return extend.getDuration();
        }
        // Default of 90 days: 90 × 86,400,000 ms = 7,776,000,000 ms.
        return 7776000000L;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match readFromParcel and the Parcel constructor field for field. Type is
        // written as a plain int, so the @ActivityType restriction is not checked when reading.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeLong(this.createTime);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.activeTime);
        dest.writeDouble(this.discount);
        dest.writeInt(this.close);
        dest.writeLong(this.closeTime);
        dest.writeInt(this.type);
        dest.writeDouble(this.payableFee);
        dest.writeDouble(this.discountFee);
        dest.writeParcelable(this.extend, flags);
        dest.writeInt(this.point);
        dest.writeDouble(this.pointDisCountFee);
        dest.writeDouble(this.salePointDisCountFee);
    }

    /**
     * Refills an existing instance in write order; the WareExtendParameter class loader lets
     * readParcelable rebuild the extension, or return null if none was written.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
        this.createTime = source.readLong();
        this.startTime = source.readLong();
        this.endTime = source.readLong();
        this.activeTime = source.readLong();
        this.discount = source.readDouble();
        this.close = source.readInt();
        this.closeTime = source.readLong();
        this.type = source.readInt();
        this.payableFee = source.readDouble();
        this.discountFee = source.readDouble();
        this.extend = source.readParcelable(WareExtendParameter.class.getClassLoader());
        this.point = source.readInt();
        this.pointDisCountFee = source.readDouble();
        this.salePointDisCountFee = source.readDouble();
    }

    /**
     * Used by CREATOR; it reads fields in the same sequence writeToParcel wrote them.
     */
    protected WareActivityInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.createTime = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.activeTime = in.readLong();
        this.discount = in.readDouble();
        this.close = in.readInt();
        this.closeTime = in.readLong();
        this.type = in.readInt();
        this.payableFee = in.readDouble();
        this.discountFee = in.readDouble();
        this.extend = in.readParcelable(WareExtendParameter.class.getClassLoader());
        this.point = in.readInt();
        this.pointDisCountFee = in.readDouble();
        this.salePointDisCountFee = in.readDouble();
    }

    /**
     * Android locates this static field by name to unparcel WareActivityInfo, including when
     * OrderDetailBean reads its activityInfo.
     */
    public static final Parcelable.Creator<WareActivityInfo> CREATOR = new Parcelable.Creator<WareActivityInfo>() {
        @Override
        public WareActivityInfo createFromParcel(Parcel source) {
            return new WareActivityInfo(source);
        }

        @Override
        public WareActivityInfo[] newArray(int size) {
            return new WareActivityInfo[size];
        }
    };
}
