package com.bririrex.app.sdk.jni.model.output;

/**
 * 一次驾驶事件: type(加速1/减速2, 左转1/右转2), 起止采样下标, 开始时刻(ms), 统计值
 */
public class SR_S_RES_INFO {
    public int type;
    public int start;
    public int end;
    public double startTime;
    public float total;
    public float average;
    public float max;
    public float all;
}
