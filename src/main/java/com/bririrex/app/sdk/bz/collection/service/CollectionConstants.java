package com.bririrex.app.sdk.bz.collection.service;

public interface CollectionConstants {
    // 所有事件通过POST请求上报，格式：JSON

    int REASON_SEND_LIVE_FAILURE = 1;// 发送直播信令失败
    int REASON_PLAY_URL_NULL = 2;// 播放地址为空
    int REASON_DEVICE_WEAK_SIGNAL = 3;// 摄像头信号弱
    int REASON_APP_NETWORK_ERROR = 4;// APP网络故障
    int REASON_DEVICE_FLOW_ABNORMAL = 5;// 设备流量异常
    int REASON_OTHER = 0;// 其他

    /**
     * Stored in event_status. UNREPORTED and REPORT_ERROR are both picked up again by the
     * unreported queries.
     */
    int EVENT_STATUS_UNREPORTED = 0;// 未上报
    int EVENT_STATUS_REPORTED = 1; // 已上报
    int EVENT_STATUS_REPORT_ERROR = 2; // 上报出错

    /**
     * TYPE_COMMUNITY
     * play_type
     * 播放类型
     */
    int PLAY_LIVE_FIRST    = 1;//第1次请求直播
    int PLAY_LIVE_AGAIN    = 2;//第2次请求直播
    /**
     * TYPE_COMMUNITY
     * play_status
     * 播放状况
     */
    int PLAY_SUCCESS    = 1;//播放成功
    int PLAY_FAILURE    = 2;//播放失败



    /**
     * Stored in event_type. The query filters treat -1 as "no type", so -1 must not be used as a
     * type.
     */
    int TYPE_DEFAULT     = 0;// 0：默认
    int TYPE_COMMUNITY    = 1;// 1：社区

}
