/*
 * A plain data holder for one coupon: its amount, its validity and expiry times, scope text,
 * activity name and description, usage flags and display texts. Every field has a getter and
 * setter. MineCouponAdapter reads scopeDes, activityName, amount, startTime, endTime and des from
 * it to fill a coupon row.
 */
package com.bririrex.app.ui.pistore.coupon.bean;

public class CouponEntity {

    /**
     * 优惠券id
     */
    private long id;

    /**
     * Shown as the coupon's value text, converted with String.valueOf.
     */
    private int amount;

    /**
     * Stored alongside startTime and endTime; the list row does not display it.
     */
    private long receiveTime;
    /**
     * 开始时间
     */
    private long startTime;
    /**
     * 结束时间
     */
    private long endTime;
    /**
     * 过期时间
     */
    private long expireTime;
    /**
     * 使用状态
     */
    private boolean used;

    /**
     * 有效期文字描述
     */
    private String timeDes;
    /**
     * 优惠券使用条件
     */
    private String scopeDes;
    /**
     * firstScope and lastScope are kept as a pair of longs with matching accessors.
     */
    private long firstScope;
    private long lastScope;

    /**
     * 描述
     */
    private String des;
    /**
     * 优惠券活动名称
     */
    private String activityName;
    /**
     * 优惠券活动描述
     */
    private String activityDes;

    /**
     * 购买限制
     */
    private int buyTimeType;

    /**
     * 优先级
     */
    private int priority;
    /**
     * Carried as text with its own getter and setter; no code here opens it.
     */
    private String adLink;
    // 优惠券状态
    private int status;
    // 过期时间文案
    private String explainDes;
    private String pushContent;
    private String name;

    public String getActivityDes() {
        return activityDes;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getAdLink() {
        return adLink;
    }

    public int getAmount() {
        return amount;
    }

    public int getBuyTimeType() {
        return buyTimeType;
    }

    public String getDes() {
        return des;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getExplainDes() {
        return explainDes;
    }

    public long getFirstScope() {
        return firstScope;
    }

    public long getId() {
        return id;
    }

    public long getLastScope() {
        return lastScope;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public String getPushContent() {
        return pushContent;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public String getScopeDes() {
        return scopeDes;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getTimeDes() {
        return timeDes;
    }

    public boolean isUsed() {
        return used;
    }

    public void setActivityDes(String activityDes) {
        this.activityDes = activityDes;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBuyTimeType(int buyTimeType) {
        this.buyTimeType = buyTimeType;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setExplainDes(String explainDes) {
        this.explainDes = explainDes;
    }

    public void setFirstScope(long firstScope) {
        this.firstScope = firstScope;
    }

    /**
     * Takes an int and widens it into the long field, so only ids within int range can be set
     * here, although getId returns a long.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setLastScope(long lastScope) {
        this.lastScope = lastScope;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setScopeDes(String scopeDes) {
        this.scopeDes = scopeDes;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * status is an int kept separately from the used flag; setting one does not change the other.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeDes(String timeDes) {
        this.timeDes = timeDes;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
