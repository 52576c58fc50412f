/*
 * Ports are read once at class load through Integer.getInteger, so later property changes have no
 * effect. A missing or non-numeric property falls back to the default. The IP is a non-final
 * static that can be reassigned at runtime.
 */
package com.bririrex.app.sdk.transport.constant;

/**
 * 与设备通信的网络常量. 地址与端口可由系统属性改写(app.camera_ip, app.camera_http_port,
 * app.camera_ctrl_port, app.camera_av_port), 默认即设备出厂值.
 */
public class NetworkContast {
    public static final int HTTP_METHOD_GET = 0;
    public static final int HTTP_METHOD_POST = 1;

    /** 设备默认IP, 连接时按设备类型改写 */
    public static String VYOU_DFT_IPADDR = System.getProperty("app.camera_ip", "193.168.0.1");
    public static final int HTTP_PORT = Integer.getInteger("app.camera_http_port", 80);
    /** 设备推送消息的长连接端口 */
    public static final int ctrlPort = Integer.getInteger("app.camera_ctrl_port", 6000);
    /** 实时流数据端口 */
    public static final int avDataPort = Integer.getInteger("app.camera_av_port", 6200);
    /** 多线程下载的线程数 */
    public static final int COMM_DOWN_THREAD_NUM = 3;
}
