/*
 * Count event built from a STATISTIC_COUNT_INFO constant; the enum's name and code become the
 * event's name and code.
 */
package com.bririrex.app.sdk.bz.statistic.model;

/**
 * 计数类统计：同一天同一项累加
 */
public class StatisticCountInfo extends AbsStatisticInfo {
    public int configType;
    public int count;

    public StatisticCountInfo() {
    }

    public StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO info) {
        // A single use counts as 1.
        this(info, 1);
    }

    public StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO info, int count) {
        this.name = info.name();
        this.code = info.code;
        this.count = count;
    }
}
