/*
 * Reads and writes app settings in a single private SharedPreferences file named after the
 * package. Every public key constant ends in a type suffix, and putParam/getParam choose the
 * matching typed SharedPreferences call from that ending, so the key alone fixes the stored type.
 * Keys containing %s are templates that callers fill with String.format before use; the suffix
 * stays at the end, so dispatch still works. init must run once before any other method, because
 * they all read the static params field. The typed helpers append a suffix themselves and take
 * bare keys.
 */
package com.bririrex.app.sdk.sharedata;

import android.content.Context;
import android.content.SharedPreferences;

import com.bririrex.app.sdk.AppLib;

import java.util.Set;

/**
 * 持久化参数
 */
public class VParams {
    /**
     * These endings are the type tags that putParam and getParam test with endsWith. Changing one
     * renames every stored key of that type, so values saved under the old ending can no longer be
     * read.
     */
    private static final String  DATA_BOOLEAN              = "_tagboolean";
    private static final String  DATA_INT                  = "_tagint";
    private static final String  DATA_LONG                 = "_taglong";
    private static final String  DATA_STRING               = "_tagstring";
    private static final String  DATA_FLOAT                = "_tagfloat";
    private static final String  DATA_SET                  = "_tagset";

    /**
     * Stays null until init runs; every other method dereferences it without a check.
     */
    private static SharedPreferences params;

    /** 判断是否为第一安装运行  */
    public static final String APP_FIRST_INSTALL_AND_RUN = "app_first_install_and_run"+DATA_STRING;
    /** 判断是否为第一次运行  */
    public static final String APP_FIRST_RUN = "app_first_run"+DATA_BOOLEAN;
    /**
     * 隐私政策是否同意
     */
    public static final String APP_PRIVACY_POLICY_IS_AGREE = "app_privacy_policy_is_agree"+DATA_BOOLEAN;

    public static final String  APP_SHOW_SWITCH_TIP = "app_show_switch_tip"+DATA_BOOLEAN;

    // app上次检测版本号
    public static final String APP_LASR_VERSION = "app_last_version"+DATA_STRING;
    //app 上次退出时间
    public static final String APP_LAST_RUNNING_TIME = "app_last_running_time"+DATA_LONG;
    // 上次位置
    public static final String APP_LAST_LOCATION = "app_last_location"+DATA_STRING;
    // 是否首次进入轨迹详情界面
    public static final String APP_FIRST_INTO_TRACEDETAILACTIVITY = "app_first_into_tracedetailactivity"+DATA_BOOLEAN;

    public static final String HAS_NEW_URGENT = "has_new_urgent" + DATA_BOOLEAN;
    /** 违章是否离线 */
    public static final String IS_VIOLATION_OFFLINE = "is_violation_offline"+DATA_BOOLEAN;
    /** 是否查询车辆信息 */
    public static final String APP_IS_QUERY_CAR_INFO = "app_is_query_car_info"+DATA_BOOLEAN;
    public static final String APP_LAUNCH_PERMISSION_REQUEST = "app_launch_permission_request"+DATA_BOOLEAN;
    public static final String PHONE_ID = "phone_id"+DATA_STRING;
    public static final String APP_PUSH_ID = "app_push_id"+DATA_STRING;
    public static final String APP_PUSH_IS_BIND = "app_push_is_bind"+DATA_BOOLEAN;
    //用于UI中显示当前真是的推送设置状态
    public static final String APP_PUSH_IS_BIND_VYCOUNT = "app_push_is_bind_vy"+DATA_BOOLEAN;
    public static final String APP_PUSH_BIND_ALIAS = "app_push_bind_alias"+DATA_STRING;
    public static final String APP_HARD_DECODE_SUPPORT = "app_hard_decode_support"+DATA_STRING;
    /** 测速效果文字提示  */
    public static final String MEASURE_SPEED_RISK_INFO_FLAG = "measure_speed_risk_info_flag"+DATA_BOOLEAN;
    /** 测速成功标记  */
    public static final String MEASURE_SPEED_SUCCESS_FLAG = "measure_speed_success_flag"+DATA_BOOLEAN;
    public static final String WLAN_PLUS_CLOSE_DIALOG = "wlan_plus_close_dialog"+DATA_BOOLEAN;
    public static final String REPAIR_SHOW_LOCATION_DIALOG = "repair_show_location_dialog"+DATA_BOOLEAN;
    public static final String REPAIR_SHOW_ILLEGAL_DIALOG = "repair_show_illegal_dialog"+DATA_BOOLEAN;
    /**
     * A template: the %s must be filled, for example String.format(REPAIR_IS_INTO_INPUT_ADDRESS,
     * id), to get one boolean per argument.
     */
    public static final String REPAIR_IS_INTO_INPUT_ADDRESS = "repair_is_into_input_address%s"+DATA_BOOLEAN;
    public static final String HICAR_ADD_DEVICE_GUIDE = "hicar_add_device_guide%s"+DATA_BOOLEAN;
    /**
     * 聚合广告-展示时间
     */
    public static final String AD_DDP_SHOW_DATE = "ad_ddp_show_date" + DATA_LONG;
    /**
     * 聚合广告-播放次数
     */
    public static final String AD_DDP_FREQUENCY = "ad_frequency" + DATA_LONG;
    /**
     * 获取轨道汇总信息
     */
    public static final String TRACK_GRADE_BASEINFO = "track_total_info"+DATA_SET;
    /**
     * Shares its base name with TRACK_GRADE_BASEINFO, but the different suffix makes it a separate
     * key holding a string rather than a string set.
     */
    public static final String TRACK_TOTAL_INFO = "track_total_info"+DATA_STRING;
    public static final String TRACK_SPLIT_TIME = "track_split_time"+DATA_INT;

    // 轨迹界面格道分享弹窗显示
    public static final String TRACK_RANK_DIALOG_SHOW_TIME = "track_rank_dialog_show_time"+DATA_LONG;
    // 上次日常登陆领取弹窗显示时间
    public static final String DAILY_LOGIN_DLG_SHOW_TIME = "daily_login_dlg_show_time"+DATA_LONG;
    // 道路分享上次执行时间记录
    public static final String ONROAD_SHARE_LAST_TIME = "onroad_share_last_time"+DATA_LONG;

    // app流控级别
    public static final String APP_FLOW_CONTROL_LEVEL = "app_is_flow_control_level"+DATA_BOOLEAN;
    // 当前流量值
    public static final String APP_CURRENT_FLOW = "app_current_flow"+DATA_LONG;
    // 当前是否是上一次提醒流量值（防止重复提醒）
    public static final String APP_CURRENT_LAST_REMIND_FLOW = "app_last_remind_flow"+DATA_LONG;
    // 高德地图绑定设备SSID
    public static final String AMAP_BIND_SSID = "amap_bind_ssid" + DATA_STRING;
    // 高德地图绑定设备密码
    public static final String AMAP_BIND_PWD = "amap_bind_pwd" + DATA_STRING;
    // IOV绑定设备SSID
    public static final String IOV_BIND_SSID = "iov_bind_ssid" + DATA_STRING;
    // IOV绑定设备密码
    public static final String IOV_BIND_PWD = "iov_bind_pwd" + DATA_STRING;
    public static final String ADD_DEVICE_GUIDE = "add_device_guide"+DATA_BOOLEAN;
    /**
     * The whole base name comes from the format argument. ALREADY_SHOW_GUIDE and
     * TRY_SYSTEM_WIFI_CONNECT_DEVICE are the same template, so the same argument reaches the same
     * stored boolean through either constant. REFERENCE_LINE_GUIDE differs only by its int suffix.
     */
    public static final String ALREADY_SHOW_GUIDE = "%s"+DATA_BOOLEAN;
    /*x屏全面屏适配,界面依据此值动态设置*/
    public static final String APP_FULL_SCREEN_ADATER = "app_full_screen_adater"+DATA_BOOLEAN;
    /*震动灵敏度*/
    public static final String SR_STYLE = "sr_style"+DATA_INT;
    /*震动灵敏度点击标识*/
    public static final String SR_STYLE_CLICK = "sr_style_click_flag"+DATA_BOOLEAN;
    /*R3 震动灵敏度新提示方式*/
    public static final String SR3_STYLE_TIPS = "sr3_style_tips"+DATA_BOOLEAN;
    /** 虚拟按键显示 */
    public static final String SCREEN_FULL = "screen_full"+DATA_BOOLEAN;
    /** 屏幕宽度 */
    public static final String SCREEN_WIDTH = "screen_width"+DATA_INT;
    /** 相机列表-上下边距 */
    public static final String SCREEN_FULL_MAGIN4_3 = "screen_full_magin4_3"+DATA_INT;
    /** 相机列表-上下边距 */
    public static final String SCREEN_FULL_MAGIN3_4 = "screen_full_magin3_4"+DATA_INT;
    /** 相机列表-上下边距 */
    public static final String SCREEN_FULL_MAGIN16_9 = "screen_full_magin16_9"+DATA_INT;
    /** 相机列表-上下边距 */
    public static final String SCREEN_FULL_MAGIN24_9 = "screen_full_magin24_9"+DATA_INT;
    /** 社区广告推荐 */
    public static final String COMMUNITY_AD_RECOMMEND = "community_ad_recommend"+DATA_BOOLEAN;
    /*是否提醒修改相机密码*/
    public static final String REMIND_MODIFY_CAMERA_PASSWORD = "remind_modify_camera_password%s"+DATA_BOOLEAN;
    /*是否提醒相机ADAS校准*/
    public static final String REMIND_MODIFY_CAMERA_ADAS_VALIDATE = "remind_modify_camera_adas_validate%s"+DATA_BOOLEAN;
    /*相机设置前置模式是否需要提醒引导线用户*/
    public static final String REFERENCE_LINE_GUIDE = "%s"+DATA_INT;
    /*上次轨迹时间*/
    public static final String TRACK_LAST_TIME = "track_last_time"+DATA_STRING;
    /*是否尝试用系统Wi-Fi连接设备*/
    public static final String TRY_SYSTEM_WIFI_CONNECT_DEVICE = "%s"+ DATA_BOOLEAN;
    /*前置相机是否需要提示安装引导*/
    public static final String DEVICE_INSTALL_FRONT_GUIDELINE = "device_install_front_guideline%s"+ DATA_BOOLEAN;
    /*后置相机是否需要提示安装引导*/
    public static final String DEVICE_INSTALL_REAR_GUIDELINE = "device_install_rear_guideline%s"+ DATA_BOOLEAN;
    /*是否需要提示安装引导*/
    public static final String DEVICE_INSTALL_GUIDELINE = "device_install_guideline%s"+ DATA_BOOLEAN;
    /*已关闭安装引导*/
    public static final String DEVICE_INSTALL_GUIDELINE_CLOSE = "device_guideline_close%s"+ DATA_BOOLEAN;
    /*蓝牙版本*/
    public static final String BLE_VERSION = "ble_version"+DATA_STRING;
    /*蓝牙FM值*/
    public static final String BLE_FM_VALUE = "ble_fm_value"+DATA_STRING;
    /*不下载离线地图*/
    public static final String NOT_DOWNLOAD_OFFLINE_MAP = "not_download_offline_map"+DATA_INT;
    /*检测到正在下载中是否取消*/
    public static final String NON_TOAST_CANCEL_DOWNLOAD = "non_toast_cancel_download"+DATA_BOOLEAN;
    /*是否允许系统设置*/
    public static final String IS_ALLOW_SYSTEM_SETTING = "is_allow_system_setting"+DATA_BOOLEAN;
    /*设备型号存储KEY*/
    public static final String KEY_DEV_MODEL = "dev_model"+DATA_STRING;
    /*设备系统版本号*/
    public static final String SYSTEM_VERSION = "system_version"+DATA_STRING;
    /*广告点击次数存储*/
    public static final String KEY_DDP_AD = "ddp_advertising"+DATA_STRING;
    /*上次CDN信息*/
    public static final String LAST_CDN_INFOS = "last_cdn_info"+DATA_STRING;
    /* 是否为HiCar模式 */
    public static final String IS_HICARMODE = "is_hicarmode" + DATA_BOOLEAN;
    /* 英里/公里切换设置 */
    public static final String LENGTH_UNIT = "length_unit" + DATA_INT;
    /* 当前时间格式 */
    public static final String TIME_FORMAT_CURRENT = "time_format_current" + DATA_STRING;
    /* 延长质保购的 orderId */
    public static final String EXTEND_WARRANTY_ORDER_ID = "extend_warranty_order_id"+DATA_SET;
    public static final String WARE_ACTIVITY_DIALOG = "ware_activity_dialog"+DATA_STRING;
    /* 各界面提示是否已显示 */
    public static final String TIPS_SHOW_LIVEPLAYERACTIVITY_PORTRAIT = "port_liveplayeractivity"+DATA_BOOLEAN;
    public static final String TIPS_SHOW_LIVEPLAYERACTIVITY_LANDSCAPE = "land_liveplayeractivity"+DATA_BOOLEAN;
    public static final String TIPS_SHOW_VIDEOCROPACTIVITY = "videocropactivity"+DATA_BOOLEAN;
    public static final String TIPS_SHOW_CAMERASFRAGMENT = "camerasfragment"+DATA_BOOLEAN;
    //原厂车规服务更新版本
    public static final String SERVICE_PI_STORE_VERSION = "service_pi_store_version"+DATA_STRING;
    // 车友分享地图获取上次的省份
    public static final String ONROAD_NEARBY_LAST_PROVINCE = "onroad_nearby_last_province"+DATA_INT;
    // 车友分享地图获取上次的状态
    public static final String ONROAD_NEARBY_LAST_MAP_STATUS = "onroad_nearby_last_map_status"+DATA_STRING;

    // 是否是远程直播首次提示
    public static final String FIRST_REMOTE_LIVE_TIPS_QUALITY = "first_remote_live_tips_quality%s"+DATA_BOOLEAN;
    // 记录账号登陆
    public static final String LAST_LOGIN_USER_LOGIN_NAME = "last_login_user_login_name"+DATA_STRING;
    // 主副设备关联记录
    public static final String ASSOCIATED_DEVICE_FRONT = "associated_device_front"+DATA_SET;
    public static final String ASSOCIATED_DEVICE_MIAN = "associated_device_main"+DATA_SET;
    // 首次进入当前的直播状态提示框
    public static final String FIRST_TIPS_CURRENT_LIVE_STATUS = "first_tips_current_live_status%s"+DATA_BOOLEAN;
    // 视频音乐点击标记
    public static final String VIDEO_MUSIC_CLICK = "video_music_click_flag"+DATA_BOOLEAN;
    // 云相册点击标记
    public static final String CLOUD_ALBUM_CLICK_FALG = "cloud_album_click_flag"+DATA_BOOLEAN;
    // 是否首次使用播放详情界面
    public static final String APP_FIRST_USE_PLAYER_DETAIL_VIEW = "app_first_use_player_detail_view"+DATA_BOOLEAN;
    /* 产品包解压失败标记 */
    public static final String PRODUCT_UNTAR_FAIL = "product_untar_fail"+DATA_BOOLEAN;
    // 开机提示音记录
    public static final String BOOT_TONE_RECORD = "boot_tone_record"+DATA_LONG;
    // 用户指南下载ID
    public static final String ROADEYES_USER_GUIDE_DOWNLAD_ID = "roadeyes_user_guide_downlad_id"+DATA_LONG;
    public static final String CAR_BRAND_MD5 = "car_brand_file_md5"+DATA_STRING;
    public static final String USER_HANDLE_OSD = "userATTENTION_LATEST_MSG_handle_osd"+DATA_BOOLEAN;
    public static final String YOUMERA_ALREADY_HINT_GPS = "youmera_first_hint_gps"+DATA_BOOLEAN;
    /** 是否打开调试模式  */
    public static final String APP_DEBUG_MODE = "app_debug_mode"+DATA_BOOLEAN;
    /** 是否打开beta模式  */
    public static final String APP_BETA_MODE = "app_beta_mode"+DATA_BOOLEAN;
    /** APN 配置参数  */
    public static final String COUNTRY_APN = "server_country_apnconfig"+DATA_STRING;
    /** 是否强制国外4G配置(内测)  */
    public static final String KEY_SERVER_4G_INNER_TEST = "server_4g_inner_test"+DATA_BOOLEAN;

    //默认围栏标记
    public static final String APP_DFT_FENCE_1 = "app_dft_fence_1"+DATA_BOOLEAN;
    //是否默认创建驻车围栏
    public static final String APP_DFT_FENCE_2 = "app_dft_fence_2"+DATA_BOOLEAN;

    /**
     * Later calls keep the first preferences instance, so passing a different Context afterwards
     * has no effect.
     */
    public static void init(Context context){
        if(params == null){
            params = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }
    }

    /**
     * The stored type follows the key's suffix, not paramValue's runtime type. A mismatched value
     * throws ClassCastException, and a null value for a boolean, int, long or float key throws on
     * unboxing. A key with none of the suffixes writes nothing.
     */
    public static void putParam(String paramKey, Object paramValue){
        SharedPreferences.Editor mEditor = params.edit();
        if(paramKey.endsWith(DATA_BOOLEAN)){
            mEditor.putBoolean(paramKey, (Boolean) paramValue);
        }else if(paramKey.endsWith(DATA_INT)){
            mEditor.putInt(paramKey, (Integer) paramValue);
        }else if(paramKey.endsWith(DATA_LONG)){
            mEditor.putLong(paramKey, (Long) paramValue);
        }else if(paramKey.endsWith(DATA_STRING)){
            mEditor.putString(paramKey, (String) paramValue);
        }else if(paramKey.endsWith(DATA_FLOAT)){
            mEditor.putFloat(paramKey, (Float) paramValue);
        }else if(paramKey.endsWith(DATA_SET)){
            mEditor.putStringSet(paramKey, (Set<String>) paramValue);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // getParam right after this call sees the new value.
        mEditor.apply();
    }

    /**
     * Mirrors putParam. For example, getParam(APP_FIRST_RUN, true) matches the "_tagboolean"
     * ending and returns getBoolean's result boxed as Object, which the caller must cast back. For
     * primitive-typed keys, defaultValue must be the matching non-null wrapper, or the cast or
     * unboxing throws.
     */
    public static Object getParam(String paramKey, Object defaultValue){
        if(paramKey.endsWith(DATA_BOOLEAN)){
            return params.getBoolean(paramKey, (Boolean) defaultValue);
        }else if(paramKey.endsWith(DATA_INT)){
            return params.getInt(paramKey, (Integer) defaultValue);
        }else if(paramKey.endsWith(DATA_LONG)){
            return params.getLong(paramKey, (Long) defaultValue);
        }else if(paramKey.endsWith(DATA_STRING)){
            return params.getString(paramKey, (String) defaultValue);
        }else if(paramKey.endsWith(DATA_FLOAT)){
            return params.getFloat(paramKey, (Float) defaultValue);
        }else if(paramKey.endsWith(DATA_SET)){
            return params.getStringSet(paramKey, (Set<String>)defaultValue);
        }
        // No known suffix: the default is returned without touching the preferences.
        return defaultValue;
    }

    /**
     * Takes a bare key and adds the long suffix. Passing APP_CURRENT_FLOW would read
     * "app_current_flow_taglong_taglong", a different key from the one putParam writes. A null
     * defaultValue throws on unboxing.
     */
    public static long getParamLong(String paramKey, Long defaultValue){
        return params.getLong(paramKey+DATA_LONG, defaultValue);
    }

    public static void putParamLong(String paramKey, long paramValue){
        SharedPreferences.Editor mEditor = params.edit();
        mEditor.putLong(paramKey+DATA_LONG, paramValue);
        mEditor.apply();
    }

    /**
     * Same convention as getParamLong: a bare key gets the string suffix appended, so
     * putParamString("x", v) and getParam("x_tagstring", d) reach the same entry.
     */
    public static String getParamString(String paramKey, String defaultValue){
        return params.getString(paramKey+DATA_STRING, defaultValue);
    }

    public static void putParamString(String paramKey, String paramValue){
        SharedPreferences.Editor mEditor = params.edit();
        mEditor.putString(paramKey + DATA_STRING, paramValue);
        mEditor.apply();
    }

    /**
     * Unlike the typed helpers, this takes the full key with its suffix; a bare key removes
     * nothing.
     */
    public static void remove(String paramKey){
        SharedPreferences.Editor mEditor = params.edit();
        mEditor.remove(paramKey);
        mEditor.apply();
    }

    // 最新动态的消息缓存 一个用户肯定对应一对
    private final static String ATTENTION_LATEST_MSG_PRE = "attention_latest_msg_%s" + DATA_STRING;
    /**
     * Gives a per-user key. Writes through it should go via putParam or getParam, since the result
     * already carries the string suffix.
     */
    public static String getAttentionLatestMsgKey(){
        return getLatestMsgKey(ATTENTION_LATEST_MSG_PRE);
    }
    /**
     * Fills the template with the current user's id, or with -1 when there is no user manager or
     * no logged-in user. With id 42 this gives "attention_latest_msg_42_tagstring"; with no user,
     * "attention_latest_msg_-1_tagstring". Every logged-out session therefore shares the -1 entry.
     */
    private static String getLatestMsgKey(String keyPre){
        if(AppLib.getInstance().userMgr == null || AppLib.getInstance().userMgr.getUser() == null){
            return String.format(keyPre, -1);
        }
        return String.format(keyPre, AppLib.getInstance().userMgr.getUser().id);
    }
    // 私信的最新动态消息内容
    private final static String PRIVATE_LATEST_MSG_PRE = "private_latest_msg_%s" + DATA_STRING;
    public static String getPrivateLatestMsgKey(){
        return getLatestMsgKey(PRIVATE_LATEST_MSG_PRE);
    }
}
