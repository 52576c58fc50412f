package com.bririrex.app.sdk.player;

/**
 * 回放文件的时间段: startTime/endTime 单位秒, compressRaito 为缩时倍率
 */
public class VPlayerFile {
    public long startTime;
    public long endTime;
    public float compressRaito = 1.0f;
}
