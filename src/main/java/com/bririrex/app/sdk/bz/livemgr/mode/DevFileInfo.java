/*
 * One recording on the camera, identified by name alone: equals and hashCode use only name, while
 * compareTo orders by start time. Two files with the same start compare as 0 yet are equal only
 * when their names match.
 */
package com.bririrex.app.sdk.bz.livemgr.mode;

import com.bririrex.app.sdk.player.VPlayerFile;

import java.util.Objects;

/**
 * 设备上的一个录像文件；startTime/endTime(VPlayerFile中)单位秒，fileSize单位KB，compressRaito为缩时倍率
 */
public class DevFileInfo extends VPlayerFile implements Comparable<DevFileInfo> {
    public String name;
    public String camid;
    public long fileSize;
    public float compressRaito = 1.0f;

    /** 播放时长(毫秒)，缩时录像按倍率缩短 */
    public long getPlayDurationMs() {
        // Seconds are turned into ms and divided by the ratio, and a ratio of zero or below counts
        // as 1, e.g. 60 s at ratio 8 plays for 7500 ms.
        return (long) ((endTime - startTime) * 1000L / (compressRaito <= 0 ? 1 : compressRaito));
    }

    /** 按开始时间排序 */
    @Override
    public int compareTo(DevFileInfo o) {
        return Long.compare(startTime, o.startTime);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DevFileInfo && Objects.equals(name, ((DevFileInfo) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return "DevFileInfo{name=" + name + ", startTime=" + startTime + ", endTime=" + endTime + ", compressRaito=" + compressRaito + "}";
    }
}
