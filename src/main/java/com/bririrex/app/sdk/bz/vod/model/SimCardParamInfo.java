/*
 * SIM card and data plan fields of a device, with checks on the card state and type, and static
 * helpers that format a flow in MB as a number plus a separate MB or GB unit, both using the same
 * 1024 threshold.
 */
package com.bririrex.app.sdk.bz.vod.model;

import java.util.Locale;

/**
 * 设备SIM卡信息与流量(流量单位MB)
 */
public class SimCardParamInfo {
    public String simCcid = "";
    public String imei;
    public int simSupport;          //1 支持4G
    public int plugstatus;          //1 已插卡
    public String lifeState;        //卡状态
    public int assistantflag;
    public int simCardType;         //5 为自定义卡
    public int simNetworkState;
    public int planStatus;
    public long lastModifyDate;     //停机/复机操作时间(秒)
    public long tempModifyDate;
    public long expiryDate;
    public long dataTotalTraffic;
    public long dataUsedTraffic;
    public long dataRemainTraffic;
    public double dataUsedThisMonth;

    /** 卡未激活/已停机时提示启用 */
    public boolean isNeedSimEnableTip() {
        // Constants come first, so a null lifeState gives false.
        return "DEACTIVATED_NAME".equals(lifeState) || "INVENTORY_NAME".equals(lifeState);
    }

    public boolean isUcpaasCustomSimCard() {
        return simCardType == 5;
    }

    /** 1024MB以上换算为GB，保留两位小数 */
    public static String getFlowShowStr(double flowMb) {
        // Gives the number only, same as getFlowShowStrWithNoUnit; getFlowShowUnit supplies the
        // unit, e.g. 1536 gives "1.50" and "GB".
        return getFlowShowStrWithNoUnit(flowMb);
    }

    public static String getFlowShowStrWithNoUnit(double flowMb) {
        return getFlowShowStrWithNoUnit(flowMb, false);
    }

    /** trimZero为true时去掉末尾多余的0 */
    public static String getFlowShowStrWithNoUnit(double flowMb, boolean trimZero) {
        double value = flowMb >= 1024 ? flowMb / 1024 : flowMb;
        // Locale.US keeps "." as the separator, which the trim below relies on.
        String str = String.format(Locale.US, "%.2f", value);
        if (trimZero && str.contains(".")) {
            // Strips trailing zeros, then a bare dot: "1.50" becomes "1.5" and "2.00" becomes "2".
            str = str.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return str;
    }

    public static String getFlowShowUnit(double flowMb) {
        return flowMb >= 1024 ? "GB" : "MB";
    }

    @Override
    public String toString() {
        return "SimCardParamInfo{simCcid=" + simCcid + ", simSupport=" + simSupport + ", plugstatus=" + plugstatus
                + ", lifeState=" + lifeState + ", simCardType=" + simCardType + "}";
    }
}
