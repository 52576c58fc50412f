/*
 * Holds one order's pricing, ware, activity and timing data and carries it between Android
 * components as a Parcelable. The two time helpers estimate the current server time by adding the
 * device's elapsed time since serverTime was captured, so serverTime and elapsedRealtime must be
 * set together at the moment the server time is received. Parcel writing and both read paths share
 * one fixed field order. Equality and hashing depend only on id.
 */
package com.bririrex.app.sdk.bz.shopping.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * 订单详情
 */
@Deprecated
public class OrderDetailBean implements Parcelable {

    /**
     * Order state code; isPaid treats 2 and 20 as paid, and no other value is interpreted in this
     * class.
     */
    private int status;
    private WareDetailInfo wareDetailInfo;
    private long finishTime;
    private double discountFee;
    private String orderId;
    private long payTime;
    private double wareSalePrice;
    private double wareOriPrice;
    private int wareNum;
    private WareBaseInfo wareInfo;
    private WareActivityInfo activityInfo;
    private String ware;
    private double wareCost;
    private long activityId;
    private String wareDetail;
    private double payableFee;
    private double payFee;
    private long createTime;
    /**
     * Server clock reading in milliseconds, paired with elapsedRealtime; createTime is measured
     * against the clock extended from it, so both must use the same millisecond epoch.
     */
    private long serverTime;
    /**
     * SystemClock.elapsedRealtime() captured when serverTime was recorded; that clock ignores
     * wall-clock changes and counts through sleep, so a later reading minus this one gives device
     * time passed, valid only within the same boot.
     */
    private long elapsedRealtime;
    /**
     * Sole field consulted by equals and hashCode.
     */
    private long id;
    private String username;
    private String pcode;
    private Extend extend;

    public OrderDetailBean() {
    }

    // ----- getter & setter -----

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public WareDetailInfo getWareDetailInfo() {
        return wareDetailInfo;
    }

    public void setWareDetailInfo(WareDetailInfo wareDetailInfo) {
        this.wareDetailInfo = wareDetailInfo;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public double getDiscountFee() {
        return discountFee;
    }

    public void setDiscountFee(double discountFee) {
        this.discountFee = discountFee;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public double getWareSalePrice() {
        return wareSalePrice;
    }

    public void setWareSalePrice(double wareSalePrice) {
        this.wareSalePrice = wareSalePrice;
    }

    public double getWareOriPrice() {
        return wareOriPrice;
    }

    public void setWareOriPrice(double wareOriPrice) {
        this.wareOriPrice = wareOriPrice;
    }

    public int getWareNum() {
        return wareNum;
    }

    public void setWareNum(int wareNum) {
        this.wareNum = wareNum;
    }

    public WareBaseInfo getWareInfo() {
        return wareInfo;
    }

    public void setWareInfo(WareBaseInfo wareInfo) {
        this.wareInfo = wareInfo;
    }

    public String getWare() {
        return ware;
    }

    public void setWare(String ware) {
        this.ware = ware;
    }

    public double getWareCost() {
        return wareCost;
    }

    public void setWareCost(double wareCost) {
        this.wareCost = wareCost;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getWareDetail() {
        return wareDetail;
    }

    public void setWareDetail(String wareDetail) {
        this.wareDetail = wareDetail;
    }

    public double getPayableFee() {
        return payableFee;
    }

    public void setPayableFee(double payableFee) {
        this.payableFee = payableFee;
    }

    public double getPayFee() {
        return payFee;
    }

    public void setPayFee(double payFee) {
        this.payFee = payFee;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    public void setElapsedRealtime(long elapsedRealtime) {
        this.elapsedRealtime = elapsedRealtime;
    }

    public Extend getExtend() {
        return extend;
    }

    public void setExtend(Extend extend) {
        this.extend = extend;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public WareActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(WareActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    /**
     * 订单剩余支付时间（毫秒），支付期限为创建后 30 分钟
     */
    public long getRemainingTimeOfOrder() {
        // 延续服务器时间
        long rst = getServerTime() + (SystemClock.elapsedRealtime() - getElapsedRealtime());
        // Remaining time is the 30-minute window minus the order's age, and the result is not
        // clamped. Example: serverTime 1,000,000, stored elapsedRealtime 5,000, current
        // elapsedRealtime 65,000 gives an estimated now of 1,060,000. With createTime 900,000 the
        // age is 160,000, leaving 1,640,000 ms. After the window the value goes negative.
        rst = 1800000L - (rst - getCreateTime());
        return rst;
    }

    /**
     * 获取分单位
     */
    public int getPriceInCent() {
        // String.valueOf gives the double's shortest decimal form, so 19.9 becomes "19.9" rather
        // than the long binary expansion new BigDecimal(double) would hold, and multiplying by 100
        // yields exactly 1990; intValue then drops any fraction, so 0.005 gives 0.500 and then 0.
        BigDecimal temp = new BigDecimal(String.valueOf(getPayableFee()));
        return temp.multiply(new BigDecimal("100")).intValue();
    }

    public boolean isPaid() {
        // Only status codes 2 and 20 count as paid.
        return status == 2 || status == 20;
    }

    /**
     * 订单是否可见
     */
    public boolean isVisiblePayOrder() {
        // Uses the same server-time estimate as getRemainingTimeOfOrder, so this returns true
        // exactly when that method would return a positive value; an order aged exactly 1,800,000
        // ms is no longer visible.
        long rst = SystemClock.elapsedRealtime() - getElapsedRealtime();
        rst = getServerTime() + (rst);
        // 从订单创建起 30 分钟内可支付
        if (1800000L > (rst - getCreateTime())) {
            return true;
        }
        return false;
    }

    /**
     * Parcelable pair of strings, uuid and sn, always written and read in that order.
     */
    public static class Extend  implements Parcelable{

        /**
         * Required by Android to rebuild Extend from a parcel; it delegates to the protected
         * Parcel constructor.
         */
        public static final Creator<Extend> CREATOR = new Creator<Extend>() {
            @Override
            public Extend createFromParcel(Parcel in) {
                return new Extend(in);
            }

            @Override
            public Extend[] newArray(int size) {
                return new Extend[size];
            }
        };

        private String uuid;
        private String sn;

        public Extend() {
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(this.uuid);
            dest.writeString(this.sn);

        }


        protected Extend(Parcel in) {

            this.uuid = in.readString();
            this.sn = in.readString();

        }

        /**
         * Overwrites this instance in the same order as the constructor; the parcel must be
         * positioned at data written by writeToParcel.
         */
        public void readFromParcel(Parcel in) {

            this.uuid = in.readString();
            this.sn = in.readString();

        }
    }


    // ----- equals & hashcode -----

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Comparing getClass instead of using instanceof means a subclass instance never equals an
        // OrderDetailBean, even with the same id.
        if (object == null || getClass() != object.getClass()) return false;
        OrderDetailBean that = (OrderDetailBean) object;
        // Two beans with the same id are equal whatever their other fields; Objects.equals boxes
        // both longs, which gives the same result as ==.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Hashes id only, matching equals, so beans with the same id land in the same hash bucket.
        return Objects.hash(id);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match readFromParcel and the Parcel constructor exactly; a new field has
        // to go in at the same position in all three. writeParcelable accepts null nested objects,
        // and readParcelable then returns null.
        dest.writeInt(this.status);
        dest.writeParcelable(this.wareDetailInfo, flags);
        dest.writeLong(this.finishTime);
        dest.writeDouble(this.discountFee);
        dest.writeString(this.orderId);
        dest.writeLong(this.payTime);
        dest.writeDouble(this.wareSalePrice);
        dest.writeDouble(this.wareOriPrice);
        dest.writeInt(this.wareNum);
        dest.writeParcelable(this.wareInfo, flags);
        dest.writeParcelable(this.activityInfo, flags);
        dest.writeString(this.ware);
        dest.writeDouble(this.wareCost);
        dest.writeLong(this.activityId);
        dest.writeString(this.wareDetail);
        dest.writeDouble(this.payableFee);
        dest.writeDouble(this.payFee);
        dest.writeLong(this.createTime);
        dest.writeLong(this.serverTime);
        dest.writeLong(this.elapsedRealtime);
        dest.writeLong(this.id);
        dest.writeString(this.username);
        dest.writeString(this.pcode);
        dest.writeParcelable(this.extend, flags);
    }

    /**
     * Refills an existing instance in the write order; the class loaders let readParcelable
     * resolve each nested Parcelable class.
     */
    public void readFromParcel(Parcel source) {
        this.status = source.readInt();
        this.wareDetailInfo = source.readParcelable(WareDetailInfo.class.getClassLoader());
        this.finishTime = source.readLong();
        this.discountFee = source.readDouble();
        this.orderId = source.readString();
        this.payTime = source.readLong();
        this.wareSalePrice = source.readDouble();
        this.wareOriPrice = source.readDouble();
        this.wareNum = source.readInt();
        this.wareInfo = source.readParcelable(WareBaseInfo.class.getClassLoader());
        this.activityInfo = source.readParcelable(WareActivityInfo.class.getClassLoader());
        this.ware = source.readString();
        this.wareCost = source.readDouble();
        this.activityId = source.readLong();
        this.wareDetail = source.readString();
        this.payableFee = source.readDouble();
        this.payFee = source.readDouble();
        this.createTime = source.readLong();
        this.serverTime = source.readLong();
        this.elapsedRealtime = source.readLong();
        this.id = source.readLong();
        this.username = source.readString();
        this.pcode = source.readString();
        this.extend = source.readParcelable(Extend.class.getClassLoader());
    }

    /**
     * Used by CREATOR; it reads fields in the same order writeToParcel wrote them.
     */
    protected OrderDetailBean(Parcel in) {
        this.status = in.readInt();
        this.wareDetailInfo = in.readParcelable(WareDetailInfo.class.getClassLoader());
        this.finishTime = in.readLong();
        this.discountFee = in.readDouble();
        this.orderId = in.readString();
        this.payTime = in.readLong();
        this.wareSalePrice = in.readDouble();
        this.wareOriPrice = in.readDouble();
        this.wareNum = in.readInt();
        this.wareInfo = in.readParcelable(WareBaseInfo.class.getClassLoader());
        this.activityInfo = in.readParcelable(WareActivityInfo.class.getClassLoader());
        this.ware = in.readString();
        this.wareCost = in.readDouble();
        this.activityId = in.readLong();
        this.wareDetail = in.readString();
        this.payableFee = in.readDouble();
        this.payFee = in.readDouble();
        this.createTime = in.readLong();
        this.serverTime = in.readLong();
        this.elapsedRealtime = in.readLong();
        this.id = in.readLong();
        this.username = in.readString();
        this.pcode = in.readString();
        this.extend = in.readParcelable(Extend.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to unparcel OrderDetailBean, including when it is
     * nested in another parcel via readParcelable.
     */
    public static final Creator<OrderDetailBean> CREATOR = new Creator<OrderDetailBean>() {
        @Override
        public OrderDetailBean createFromParcel(Parcel source) {
            return new OrderDetailBean(source);
        }

        @Override
        public OrderDetailBean[] newArray(int size) {
            return new OrderDetailBean[size];
        }
    };
}
