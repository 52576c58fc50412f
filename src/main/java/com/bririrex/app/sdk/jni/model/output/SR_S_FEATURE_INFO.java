package com.bririrex.app.sdk.jni.model.output;

/**
 * 运动分析结果, 每个采样一项: sx/sy 轨迹平面坐标(米), gx/gy 横向/纵向加速度(g),
 * pitch 坡度角, bend 航向变化角(度); 及加减速、转弯、变道事件
 */
public class SR_S_FEATURE_INFO {
    public int length;
    public float[] sx;
    public float[] sy;
    public float[] gx;
    public float[] gy;
    public float[] pitch;
    public float[] bend;
    public SR_S_RES_BUF accXBuf = new SR_S_RES_BUF();
    public SR_S_RES_BUF turnBuf = new SR_S_RES_BUF();
    public SR_S_RES_BUF changeLaneBuf = new SR_S_RES_BUF();
}
