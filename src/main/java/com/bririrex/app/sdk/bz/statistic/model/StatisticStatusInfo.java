/*
 * Status event built from a STATISTIC_STATUS_INFO constant, a device uuid and the current value;
 * the enum's name and code become the event's name and code.
 */
package com.bririrex.app.sdk.bz.statistic.model;

/**
 * 设备状态类统计：同一设备同一项只保留最新值
 */
public class StatisticStatusInfo extends AbsStatisticInfo {
    public int value;

    public StatisticStatusInfo() {
    }

    public StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO info, String uuid, int value) {
        this.name = info.name();
        this.code = info.code;
        this.uuid = uuid;
        this.value = value;
    }
}
