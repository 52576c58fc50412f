/*
 * Holds one ware order with its ware, prices, points, coupon and address, and carries it between
 * Android components as a Parcelable. Besides the getters, it converts fees to whole cents and
 * works out a 30-minute payment window from the server time and a boot-clock stamp set through
 * setElapsedRealtime. Parceling writes and reads every field except expand in one fixed order, so
 * readFromParcel and writeToParcel must always change together.
 */
package com.bririrex.app.sdk.bz.ware.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.bririrex.app.sdk.bz.shopping.model.WareActivityInfo;

import java.math.BigDecimal;

public class WareOrderDetailBean implements Parcelable {
    private long id;
    private String orderId;
    private int status;
    private long createTime;
    private long payTime;
    private long finishTime;
    private String ware;
    private String wareDetail;
    private int wareNum;
    private double wareOriPrice;
    private double wareSalePrice;
    private double wareCost;
    private long activityId;
    private double discountFee;
    private double payableFee;
    private double payFee;
    private String channel;
    private String username;
    private Extend extend;
    /**
     * Server clock reading; the timing methods add boot-clock time passed since elapsedRealtime to
     * it, so the device's wall clock is never consulted.
     */
    private long serverTime;
    private long leftTime;
    private double spaceAmount;
    private ReceiptAddress address;

    private int usePoints;
    private int givePoints;
    private int wareStatus;
    private double pointDisCountFee;
    private double transCost;
    //未使用积分时需要支付的现金金额
    private double noUsePointPayableFee;

    private WareActivityInfo activityInfo;
    private WareDetailInfoBean wareDetailInfo;
    private WareInfoBean wareInfo;
    /**
     * Not parcelled, so a bean rebuilt from a Parcel always starts collapsed.
     */
    private boolean expand; // 保存item的点击状态，true表示展开，false表示收起
    private WareCouponEntity wareCoupon;
    // 记录时开机经过的毫秒数 ([SystemClock#elapsedRealtime])
    private long elapsedRealtime;

    public long getActivityId() {
        return activityId;
    }

    public WareActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public ReceiptAddress getAddress() {
        return address;
    }

    public String getChannel() {
        return channel;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getDiscountFee() {
        return discountFee;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    public Extend getExtend() {
        return extend;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public int getGivePoints() {
        return givePoints;
    }

    public long getId() {
        return id;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public double getNoUsePointPayableFee() {
        return noUsePointPayableFee;
    }

    /**
     * Same cent conversion as getPriceInCent, applied to the cash amount payable when no points
     * are used.
     */
    public int getNoUsePointPriceInCent() {
        return new BigDecimal(String.valueOf(noUsePointPayableFee)).multiply(new BigDecimal("100")).intValue();
    }

    public String getOrderId() {
        return orderId;
    }

    public double getPayFee() {
        return payFee;
    }

    public long getPayTime() {
        return payTime;
    }

    public double getPayableFee() {
        return payableFee;
    }

    public double getPointDisCountFee() {
        return pointDisCountFee;
    }
    /**
     * Goes through String.valueOf so the decimal text, not the binary double, is scaled: 19.99
     * becomes 1999 rather than 1998.99…; intValue then drops any fraction beyond cents, so 0.125
     * gives 12.
     */
    public int getPriceInCent() {
        return new BigDecimal(String.valueOf(payableFee)).multiply(new BigDecimal("100")).intValue();
    }

    // 订单支付时限为30分钟
    public long getRemainingTimeOfOrder() {
        // Boot-clock milliseconds since the stamp was taken; this clock keeps running through
        // sleep and ignores wall-clock changes.
        long retentionTime = SystemClock.elapsedRealtime() - getElapsedRealtime();
        // Time since creation is estimated server time minus createTime, taken from 1800000 ms (30
        // minutes). Example: createTime 1000000, serverTime 1600000 and 100000 ms since the stamp
        // give 700000 elapsed, so 1100000 ms remain; past the limit the result is negative.
        return  1800000L - (getServerTime() + retentionTime - getCreateTime());
    }

    public long getServerTime() {
        return serverTime;
    }

    public double getSpaceAmount() {
        return spaceAmount;
    }


    public int getStatus() {
        return status;
    }

    public double getTransCost() {
        return transCost;
    }

    public int getUsePoints() {
        return usePoints;
    }

    public String getUsername() {
        return username;
    }

    public String getWare() {
        return ware;
    }

    public double getWareCost() {
        return wareCost;
    }

    public WareCouponEntity getWareCoupon() {
        return wareCoupon;
    }

    public String getWareDetail() {
        return wareDetail;
    }

    public WareDetailInfoBean getWareDetailInfo() {
        return wareDetailInfo;
    }

    public WareInfoBean getWareInfo() {
        return wareInfo;
    }

    public int getWareNum() {
        return wareNum;
    }

    public double getWareOriPrice() {
        return wareOriPrice;
    }

    public double getWareSalePrice() {
        return wareSalePrice;
    }

    public int getWareStatus() {
        return wareStatus;
    }

    public boolean isExpand() {
        return expand;
    }
    /**
     * Status codes 2 and 20 both count as paid; any other value, including 0 on a fresh bean,
     * counts as unpaid.
     */
    public boolean isPaid() {
        return status == 2
                || status == 20;
    }
    /**
     * Same elapsed-time estimate as getRemainingTimeOfOrder, so this is true exactly when that
     * method returns a positive value.
     */
    public boolean isVisiblePayOrder() {
        long retentionTime = SystemClock.elapsedRealtime() - getElapsedRealtime();
        long remainingTime =  getServerTime() + retentionTime - getCreateTime();
        return 1800000L > remainingTime;
    }

    /**
     * Pass SystemClock.elapsedRealtime() taken when serverTime is received; left at 0, both timing
     * methods would count all time since boot as order age.
     */
    public void setElapsedRealtime(long elapsedRealtime) {
        this.elapsedRealtime = elapsedRealtime;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Pair of strings attached to the order, parcelled as uuid then sn.
     */
    public static class Extend implements Parcelable {
        private String uuid;
        private String sn;

        public String getSn() {
            return sn;
        }

        public String getUuid() {
            return uuid;
        }

        protected Extend(Parcel in) {
            readFromParcel(in);
        }

        public static final Creator<Extend> CREATOR = new Creator<Extend>() {

            @Override
            public Extend createFromParcel(Parcel source) {
                return new Extend(source);
            }

            @Override
            public Extend[] newArray(int size) {
                return new Extend[size];
            }
        };

        public Extend() {

        }

        /**
         * Must read in the same order writeToParcel writes: uuid first, then sn.
         */
        public void readFromParcel(Parcel source) {
            uuid = source.readString();
            sn = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uuid);
            dest.writeString(sn);
        }
    }

    /**
     * Lets Parcel and Intent extras rebuild beans and arrays of beans.
     */
    public static final Creator<WareOrderDetailBean> CREATOR = new Creator<WareOrderDetailBean>() {

        @Override
        public WareOrderDetailBean createFromParcel(Parcel source) {
            return new WareOrderDetailBean(source);
        }

        @Override
        public WareOrderDetailBean[] newArray(int size) {
            return new WareOrderDetailBean[size];
        }
    };

    protected WareOrderDetailBean(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Leaves every field at its Java default.
     */
    public WareOrderDetailBean() {

    }

    /**
     * Each read must match writeToParcel in type and position; a single mismatch shifts every
     * later field and corrupts the rest of the bean.
     */
    public void readFromParcel(Parcel source) {
        id = source.readLong();
        orderId = source.readString();
        status = source.readInt();
        createTime = source.readLong();
        payTime = source.readLong();
        finishTime = source.readLong();
        ware = source.readString();
        wareDetail = source.readString();
        wareNum = source.readInt();
        wareOriPrice = source.readDouble();
        wareSalePrice = source.readDouble();
        wareCost = source.readDouble();
        activityId = source.readLong();
        discountFee = source.readDouble();
        payableFee = source.readDouble();
        payFee = source.readDouble();
        channel = source.readString();
        username = source.readString();
        // Each nested Parcelable is read with its own class's loader so its CREATOR can be found.
        extend = source.readParcelable(Extend.class.getClassLoader());
        serverTime = source.readLong();
        leftTime = source.readLong();
        spaceAmount  = source.readDouble();
        address = source.readParcelable(ReceiptAddress.class.getClassLoader());
        usePoints = source.readInt();
        givePoints = source.readInt();
        wareStatus = source.readInt();
        pointDisCountFee = source.readDouble();
        transCost = source.readDouble();
        noUsePointPayableFee = source.readDouble();
        activityInfo = source.readParcelable(WareActivityInfo.class.getClassLoader());
        wareDetailInfo = source.readParcelable(WareDetailInfoBean.class.getClassLoader());
        wareInfo = source.readParcelable(WareInfoBean.class.getClassLoader());
        wareCoupon = source.readParcelable(WareCouponEntity.class.getClassLoader());

        // Stored last; because the boot clock is shared by all processes on the device, the stamp
        // stays valid in the component that receives the bean.
        elapsedRealtime = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact order readFromParcel expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(orderId);
        dest.writeInt(status);
        dest.writeLong(createTime);
        dest.writeLong(payTime);
        dest.writeLong(finishTime);
        dest.writeString(ware);
        dest.writeString(wareDetail);
        dest.writeInt(wareNum);
        dest.writeDouble(wareOriPrice);
        dest.writeDouble(wareSalePrice);
        dest.writeDouble(wareCost);
        dest.writeLong(activityId);
        dest.writeDouble(discountFee);
        dest.writeDouble(payableFee);
        dest.writeDouble(payFee);
        dest.writeString(channel);
        dest.writeString(username);
        // Flags are passed on unchanged to each nested Parcelable.
        dest.writeParcelable(extend, flags);
        dest.writeLong(serverTime);
        dest.writeLong(leftTime);
        dest.writeDouble(spaceAmount);
        dest.writeParcelable(address, flags);
        dest.writeInt(usePoints);
        dest.writeInt(givePoints);
        dest.writeInt(wareStatus);
        dest.writeDouble(pointDisCountFee);
        dest.writeDouble(transCost);
        dest.writeDouble(noUsePointPayableFee);
        dest.writeParcelable(activityInfo, flags);
        dest.writeParcelable(wareDetailInfo, flags);
        dest.writeParcelable(wareInfo, flags);
        dest.writeParcelable(wareCoupon, flags);
        dest.writeLong(elapsedRealtime);
    }
}
