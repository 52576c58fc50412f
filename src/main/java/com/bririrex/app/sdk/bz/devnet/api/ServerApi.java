/*
 * Holds the remote server's endpoint URLs as string constants, each made by joining one of two
 * prefixes inherited from ServerApiPre with a fixed path. SERVER_URL_PRE serves the cloud-device,
 * owner-binding and WeChat endpoints, and SERVER_MICRO_URL_PRE serves all the others. Constants
 * containing %s are templates that need String.format with one argument before use. The values are
 * built once when the class is initialized, so they reflect the prefixes as read at that moment.
 */
package com.bririrex.app.sdk.bz.devnet.api;

import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;

/**
 * 远程连接服务器接口定义类
 */
public class ServerApi extends ServerApiPre {
    /**
     * Push, pull and delete share one authority-management path and differ only in the last
     * segment.
     */
    public static final String CLOUD_DEVICE_PUSH = SERVER_URL_PRE
        + "/ddpai/api/v1/termdev/authorityMgr/bindDevs";
    public static final String CLOUD_DEVICE_PULL = SERVER_URL_PRE
        + "/ddpai/api/v1/termdev/authorityMgr/queryUserDevs";
    public static final String CLOUD_DEVICE_DELETE = SERVER_URL_PRE
        + "/ddpai/api/v1/termdev/authorityMgr/deleteDevs";

    /**
     * The status, play-URL and recent-event queries use the micro prefix, while DEVNET_BINE_OWNER
     * below uses the other prefix.
     */
    public static final String DEVNET_CHECK_STATUS = SERVER_MICRO_URL_PRE
        + "/device/api/v2/device2c/checkDevnetStatus";
    /**
     * Format template: the single %s becomes the last path segment, so
     * String.format(DEVNET_CHECK_PLAY_URL, "x") ends in playUrl/x.
     */
    public static final String DEVNET_CHECK_PLAY_URL = SERVER_MICRO_URL_PRE
        + "/device/api/v2/device2c/zhibo/playUrl/%s";
    public static final String DEVNET_BINE_OWNER = SERVER_URL_PRE
        + "/ddpai/api/v1/termdev/authorityMgr/userAndDevAuthorization";
    public static final String DEVNET_CHECK_RECENT_EVENT = SERVER_MICRO_URL_PRE
        + "/device/api/v2/device2c/queryDeviceEventByUuid";//最近的订阅事件信息

    //sim
    public static final String SIM_CHECK_STATUS = SERVER_MICRO_URL_PRE + "/sim/api/v1/sim/checkStatus";//检查sim
    public static final String SIM_QUERY_FLOW = SERVER_MICRO_URL_PRE + "/sim/api/v1/sim/queryFlow";//查询流量
    public static final String SIM_FIRST_ACTIVATION = SERVER_MICRO_URL_PRE + "/sim/api/v1/sim/firstAction";//首次激活
    public static final String SIM_SET_FLAG_HALT = SERVER_MICRO_URL_PRE
        + "/sim/api/v1/sim/changeToDeactive";//sim停机
    public static final String SIM_SET_FLAG_ACTIVATION = SERVER_MICRO_URL_PRE
        + "/sim/api/v1/sim/activation";//激活sim
    public static final String SIM_SEND_SMS = SERVER_MICRO_URL_PRE + "/sim/api/v1/sim/sendSMS";//发送短信
    public static final String SIM_PACKAGE_PURCHASABLE = SERVER_MICRO_URL_PRE
        + "/sim/api/v1/sim/querySalesRatePlan";//获取可购买的套餐
    public static final String SIM_FLOW_BUY_AND_USE = SERVER_MICRO_URL_PRE
        + "/sim/api/v1/sim/perMonthFlow";//购买且立即使用
    public static final String SIM_FLOW_BUY = SERVER_MICRO_URL_PRE
        + "/sim/api/v1/sim/queryOrderPageByIccid";//查询流量订单
    /**
     * Unlike the other SIM endpoints, order creation uses a v3 inner path.
     */
    public static final String SIM_CREATE_ORDER = SERVER_MICRO_URL_PRE
        + "/sim/api/v3/inner/sim/createNewOrder";//创建订单
    public static final String SIM_CHECK_ORDER = SERVER_MICRO_URL_PRE
            + "/sim/api/v1/sim/orderEnsure";//支付完成确认订单

    //地区
    public static final String PROVINCE_LIST_GET = SERVER_MICRO_URL_PRE
            + "/staticData/api/v1/info/area/listProvince";//获取省份列表
    /**
     * Both the city and county templates need one argument through String.format, which is
     * appended as the last segment.
     */
    public static final String CITY_LIST_GET = SERVER_MICRO_URL_PRE
            + "/staticData/api/v1/info/area/listCity/%s";//获取城市列表
    public static final String AREA_LIST_GET = SERVER_MICRO_URL_PRE
            + "/staticData/api/v1/info/area/listCounty/%s";//获取区县列表
    /**
     * The APN lookup shares the static-data base with the region lists, but sits under region
     * rather than info/area.
     */
    public static final String QUERY_DEVICE_APN = SERVER_MICRO_URL_PRE
            + "/staticData/api/v1/region/getApns";//查询设备apn

    //电子围栏
    public static final String FENCE_ADD = SERVER_MICRO_URL_PRE
            + "/device/api/v2/device2c/setPoint";//增加电子围栏
    /**
     * The fence id fills %s through String.format.
     */
    public static final String FENCE_DELETE = SERVER_MICRO_URL_PRE
            + "/device/api/v2/device2c/deletePoint/%s";//根据电子围栏id删除电子围栏
    public static final String FENCE_UPDATE = SERVER_MICRO_URL_PRE
            + "/device/api/v2/device2c/updatePoint";//编辑电子围栏
    public static final String FENCE_QUERY = SERVER_MICRO_URL_PRE
            + "/device/api/v2/device2c/getPoint";//获取电子围栏

    //微信绑定
    public static final String WECHAT_BINDED_TOKEN = SERVER_URL_PRE
            + "/ddpai/api/v1/account/etr/wechatBindToken";//获取微信绑定凭据
    public static final String WECHAT_BINDED_STATUS = SERVER_URL_PRE
            + "/ddpai/api/v1/account/etr/getWechatOpenId";//查询微信绑定状态
    /**
     * Uses the micro prefix and the same static-data base as the region lists.
     */
    public static final String MQTT_TMP_ACCOUNT = SERVER_MICRO_URL_PRE
            + "/staticData/api/v1/cloud/mgr/getServerAddress";//获取服务器地址

    // 对讲二维码
    public static final String QRCODE_CHECK_CODE = SERVER_MICRO_URL_PRE
            + "/qrcode/api/v1/privacy/qrcode/check";//查询二维码的业务信息
    public static final String QRCODE_BIND = SERVER_MICRO_URL_PRE
            + "/qrcode/api/v1/privacy/qrcode/bind";//绑定二维码
    public static final String QRCODE_REBIND = SERVER_MICRO_URL_PRE
            + "/qrcode/api/v1/privacy/qrcode/update";//重新绑定二维码
    public static final String QRCODE_UNBIND = SERVER_MICRO_URL_PRE
            + "/qrcode/api/v1/privacy/qrcode/unbind";//解绑二维码
    public static final String QRCODE_LIST = SERVER_MICRO_URL_PRE
            + "/qrcode/api/v1/privacy/qrcode/list";//二维码列表
    public static final String QRCODE_CALL_RECORDS = SERVER_MICRO_URL_PRE
            + "/qrcode/api/v1/privacy/qrcode/records";//对讲通话记录
    public static final String QRCODE_ADD_BLACKLIST = SERVER_MICRO_URL_PRE
            + "/qrcode/api/v1/privacy/qrcode/blacklist/add";//加入黑名单
    public static final String QRCODE_REMOVE_BLACKLIST = SERVER_MICRO_URL_PRE
            + "/qrcode/api/v1/privacy/qrcode/blacklist/remove";//移除黑名单
}
