package com.bririrex.app.sdk.jni.model.input;

/**
 * 运动分析的输入: 视频文件名(含开始时间), 轨迹文件或目录, 每秒采样数, 结果轨迹的保存路径(可空)
 */
public class SR_S_INPUT_INFO {
    public String videoName;
    public String srFilePath;
    public int dataRate;
    public String dataSavePath;
}
