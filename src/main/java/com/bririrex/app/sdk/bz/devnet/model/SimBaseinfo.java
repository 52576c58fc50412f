/*
 * Models a SIM card's account state: status code string, carrier category, flow amounts, plan
 * dates and extra packages. The status strings, combined with the stop-reason flag, decide whether
 * flow is normal or the card is halted. Category and status together decide whether activation is
 * needed. remainFlow and expiryDate, compared with the current clock, give the low-flow and expiry
 * warnings, and new cards (a custom category in test or inventory status) are exempt from the flow
 * alarm.
 */
package com.bririrex.app.sdk.bz.devnet.model;

import com.bririrex.app.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * sim卡基本参数信息
 */
public class SimBaseinfo {
    //sim卡状态码
    public static final String STATUS_ACTIVATED = "ACTIVATED_NAME";//激活
    public static final String STATUS_INVENTORY = "INVENTORY_NAME";//库存
    public static final String STATUS_HALT      = "DEACTIVATED_NAME";//停机
    public static final String STATUS_HALT_HALF = "HALF_DEACTIVATED_NAME";//半停机
    public static final String STATUS_TEST      = "TEST_READY_NAME";//测试
    public static final String STATUS_FE_FIX    = "RETIRED_NAME";
    //流量剩余值告警临界值
    public static final double FLOW_ALARM = 300.0;//300MB
    //300MB临界值
    public static final double FLOW_ALARM_300 = 300.0;//300MB
    /**
     * These are values for flag when status is DEACTIVATED_NAME; isFlowNormal accepts 1, 3 and 5,
     * and isNeedActivate looks for 2.
     */
    public static final int SIM_STOP_REASON_NA = 0; //未知原因
    public static final int SIM_STOP_REASON_TRAFFIC_USEUP = 1; //流量用完原因
    public static final int SIM_STOP_REASON_AFTER_REPAIR = 2; //故障修复后启用
    public static final int SIM_STOP_REASON_USER = 3; //用户暂停中
    public static final int SIM_TEMP_STOP_STATE = 4; //临时停机状态

    public static final int SIM_NO_FLOW_STOP = 5; //停机无流量停机

    /**
     * The category codes are not in order of meaning: 2 is the unknown carrier, and both 1 and 3
     * are UCPASS.
     */
    public static final int CATEGORY_UNICOM = 0;
    public static final int CATEGORY_UCPASS_1 = 1;
    public static final int CATEGORY_UCPASS_2 = 3;
    public static final int CATEGORY_unknown = 2;    //未区分运营商
    public static final int CATEGORY_ALI = 5;
    public static final int CATEGORY_JD  = 6;

    public String iccid;
    public String status;   //英文code 得根据status确定生效还是测试
    /**
     * Defaults to CATEGORY_UCPASS_1, so a record with no category set counts as a custom UCPASS
     * card and never needs activation.
     */
    public int category=CATEGORY_UCPASS_1;
    public double remainFlow;
    public double usedFlow;
    public double usedMonth;
    public double totalFlow;

    public long expiryDate; // 套餐到期时间
    public int planStatus; //套餐使用状态 1未使用 2在使用 0用完
    public int flag; //sim休眠状态
    public long activated_date; //计费开始时间
    public long deactivated_date;
    public long half_deactivated_date;
    public String packageName; //套餐名称
    public double totalPackageFlow; //套餐流量

    public String desc; //套餐文案说明
    /**
     * Compares expiryDate with the current time in milliseconds. At or after now, it returns the
     * day count from TimeUtils with the 天 suffix; otherwise it returns the expired text.
     */
    public String getRemainDay() {
        long now = System.currentTimeMillis();
        String result = "已过期";
        if(expiryDate >= now) {
            result = TimeUtils.getDaySpace(expiryDate) + "天";
        }
        return result;
    }

    public double discount;
    public int expiryProtectDate; //过期保护期
    public int btnDesc;
    public int daySpace; //剩余天数

    public boolean isCaustom() {
        // Every category except CATEGORY_unknown (2) counts as custom, including ALI and JD.
        return category != CATEGORY_unknown;
    }
    public boolean isCaustomUCPass(){
        return (category == CATEGORY_UCPASS_1 || category == CATEGORY_UCPASS_2);
    }
    public boolean isCaustomUnicom(){
        return (category == CATEGORY_UNICOM);
    }
    public boolean isALI_JD(){
        return (category == CATEGORY_ALI || category == CATEGORY_JD);
    }

    public List<Package> extend = new ArrayList<Package>(); //多个活动套餐

    public boolean isFlowLack(){
        // Uses the same 300 threshold as isFlowAlarm but does not exempt new cards. For example, a
        // remainFlow of 300 triggers both checks, while 300.5 triggers neither.
        return remainFlow <= FLOW_ALARM_300;
    }

    public boolean isFlowAlarm() {
        if (isNewCard()){
            return false;
        }
        return remainFlow <= FLOW_ALARM;
    }

    //流量将在5天内到期
    public boolean isFlowExpiredAlarm(){
        // The alarm window runs from 0 to 432,000,000 ms (5 days) before expiryDate, and the L
        // suffix makes the last multiplication long. An expiry that has already passed gives a
        // negative difference and raises no alarm.
        return expiryDate - System.currentTimeMillis() <= 5 * 24 * 60 * 60 * 1000L
                && expiryDate - System.currentTimeMillis() >= 0;
    }

    public boolean isFlowNormal() {
        // Activated and half-halted cards always count as normal. Fully halted cards count only
        // when the flag shows used-up flow, a user pause or a no-flow stop.
        if (STATUS_ACTIVATED.equals(status)) {
            return true;
        }
        if (STATUS_HALT_HALF.equals(status)) {
            return true;
        }
        if (STATUS_HALT.equals(status)
                && (flag == SIM_STOP_REASON_TRAFFIC_USEUP
                || flag == SIM_STOP_REASON_USER
                || flag == SIM_NO_FLOW_STOP)) {
            return true;
        }
        return false;
    }

    public boolean isFlowSimHasExpired(){
        // The card counts as expired only strictly after expiryDate. At exactly expiryDate it is
        // not yet expired, which matches getRemainDay still showing a day count at that moment.
        return System.currentTimeMillis() - expiryDate > 0;
    }

    public boolean isSimHalt() {
        // Retired cards count as halted along with fully and half-halted ones.
        return (STATUS_HALT.equals(status) ||
                STATUS_HALT_HALF.equals(status)||
                STATUS_FE_FIX.equals(status));
    }

    /**
     * 是否为测试或库存状态的新卡
     */
    public boolean isNewCard(){
        return isCaustom() && (STATUS_TEST.equals(status) || STATUS_INVENTORY.equals(status));
    }

    public boolean isNeedActivate(){
        // Trace by category: 5 or 6 gives false here, and 1 or 3 gives false at the next check.
        // Category 2 reaches the final false branch. Category 0, or any other code, needs
        // activation when the card is new or halted with flag 2.
        if (isALI_JD()) return false;
        if (isCaustomUCPass()){
            return false;
        } else if (isCaustom()){
            return isNewCard() || (STATUS_HALT.equals(status) && flag == SIM_STOP_REASON_AFTER_REPAIR);
        } else {
            return false;
        }
    }

    public boolean isFlowOverdue(){
        // planStatus 0 means the plan is used up and 2 means it is in use; 1 (unused) counts as
        // neither overdue nor ok.
        return (planStatus == 0);
    }

    public boolean isFlowOk(){
        return (planStatus == 2);
    }

    @Override
    public String toString() {
        return "SimBaseinfo{" +
                "iccid='" + iccid + '\'' +
                ", status='" + status + '\'' +
                ", category=" + category +
                ", remainFlow=" + remainFlow +
                ", usedFlow=" + usedFlow +
                ", usedMonth=" + usedMonth +
                ", totalFlow=" + totalFlow +
                ", expiryDate=" + expiryDate +
                ", planStatus=" + planStatus +
                ", flag=" + flag +
                ", activated_date=" + activated_date +
                ", deactivated_date=" + deactivated_date +
                ", half_deactivated_date=" + half_deactivated_date +
                ", packageName='" + packageName + '\'' +
                ", totalPackageFlow=" + totalPackageFlow +
                '}';
    }

    /**
     * An extra plan entry kept in the extend list: a plain bean with a getter and setter for each
     * of its three strings.
     */
    public static class Package{
        public String order; //订单号
        public String packageName; //套餐名称
        public String desc; //套餐文案说明

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

}
