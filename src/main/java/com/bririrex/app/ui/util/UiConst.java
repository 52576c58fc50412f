/*
 * Shared constants for the UI layer: intent extra keys, request and result codes, timeouts, cache
 * sizes and input length limits. A sender and a receiver of an extra or a result must use the same
 * constant for the two to match. Time constants mix units: CONNECT_TIME_OUT, CONTINUE_DELAY_TIME
 * and WIFI_RESTART_TIME are seconds times 1000, while SEARCG_DEV_DLG_TIMEOUT is documented as 25
 * seconds, so check the unit before each use. With min and max both 11, a logon name must have
 * exactly eleven characters.
 */
package com.bririrex.app.ui.util;

public class UiConst {
    /** launcher activity传参 */
    public static final String LAUNCH_TYPE = "launch_type";

    /** from page传参 */
    public static final String FROM_PAGE = "from_page";

    /**
     * 本地相册活动扩展参数-用户
     */
    public static final String EXTRA_USER = "extra_user";
    /**
     * 本地相册活动扩展参数-用户ID
     */
    public static final String EXTRA_USER_ID = "extra_user_id";

    /**
     * 本地相册活动扩展参数-资源列表
     */
    public static final String EXTRA_RESFRAG = "extra_resfrag";

    /**
     * 本地相册活动扩展参数-列表类型
     */
    public static final String RES_LIST_TYPE = "list_type";
    /**
     * More extra keys; a sender and a receiver must both use these exact strings.
     */
    public static final String IMG_OPT_ACTIVITY_EXTR = "img_opt";
    public static final String VIDEO_POS_ACTIVITY_EXTR = "video_pos";
    public static final String IMG_POS_ACTIVITY_EXTR = "img_pos";
    public static final String IMGS_ACTIVITY_EXTR = "imgs_extr";
    public static final String VIDEOS_ACTIVITY_EXTR = "videos_extr";

    /**
     * Extra keys for the resource operation mode and the store-delete option.
     */
    public static final String RES_OPT_MODE = "opt_mode";
    public static final String STORE_DELETE = "store_delete";
    public static final int EXPOSURE_VIDEO_DURATION_MIN = 10;
    public static final int EXPOSURE_VIDEO_DURATION_MAX = 15;

    public static final String UPLOAD_FORUM = "upload_forum";

    /**
     * Kept separate from IMGS_ACTIVITY_EXTR and IMGS_ACTIVITY_EXTR_SHOW, so all three lists can
     * travel in one intent without overwriting each other.
     */
    public static final String IMGS_SELECTED_ACTIVITY_EXTR = "imgs_selected_extr";
    public static final String IMGS_ACTIVITY_EXTR_SHOW       = "imgs_extr_show";

    /** 最大分享图片数 */
    public final static int SHARE_MAX_IMAGE_SIZE = 9;
    public final static String LIVE_THUMB = "/assets/live_thumb.png";

    /**连接超时20秒*/
    public final static int CONNECT_TIME_OUT = 20 * 1000;
    public static final float UPDATE_DELAY = 0.15f;

    public static final int UPDATE_MAX_SCALE = 100;
    public static final int COMM_SCALE = 100;
    
    /**缓存最大数*/
    public static final int CACHE_MAX_SIZE = 20;
    /**缓存最大数*/
    public static final int CACHE_MEMORY_MAX_SIZE = 10;
    /**缓存轨迹，最大数*/
    public static final int CACHE_MAX_TRACK = 100;
    
    /***
     * 重试下载最大次数
     */
    public static final int TRY_ENABLE_DOWNLOAD_NUM = 3;
    
    /** 
     * 同步事件列表时间
     * */
    public final static int SYNCH_EVENT_LIST_TIME = 5 * 60 * 1000;

    /** activity resulst code*/

    /** 从拍照获取图片*/
    public static final int ACTIVITY_RST_CAMERA                     = 1;
    /** 从相册选图片*/
    public static final int ACTIVITY_RST_PHOTO_CHOOSE               = 2;
    /** 图片裁剪*/
    public static final int ACTIVITY_RST_PHOTO_CROP                 = 3;

    /** activity request code */
    public final static int REQUEST_CODE_BIG_IMAGE                  = 1;
    /**
     * Request codes are unique within this group but overlap the ACTIVITY_RST values 1 to 3, so a
     * handler must know which group a code came from.
     */
    public final static int REQUEST_CODE_SMALL_IMAGE                = 2;
    public final static int REQUEST_CODE_CAMERA_PHOTO               = 3;
    public final static int REQUEST_CODE_CROP_PHOTO                 = 4;
    public final static int REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT = 5;
    public final static int REQUEST_CODE_SEARCH_DEV                 = 6;
    public final static int REQUEST_CODE_MSG_LIST                   = 7;
    public final static int REQUEST_CODE_LOCAL_ALBUM_FAVE_OPERATE_RESULT   = 8;
    public final static int REQUEST_CODE_IMG_SUBTITLES              = 9;
    /**实时直播编辑请求码*/
    public final static int REQUEST_CODE_ONROAD_EIDT_OPERATE_RESULT = 10;
    /**实时图片编辑请求码*/
    public final static int REQUEST_CODE_ONROAD_EIDT_IMGVIEW_OPERATE_RESULT = 11;
    /** 分享时选封面*/
    public final static int REQUEST_CODE_SHARE_COVER_CHOOSE         = 12;
    /** 分享时选图片*/
    public final static int REQUEST_CODE_SHARE_IMAGE_CHOOSE         = 13;
    public final static int REQUEST_CODE_SHARE_IMAGE_FULL_SCREEN         = 14;
    public final static int REQUEST_CODE_IMG_FILM_FRAME             = 15;
    public final static int REQUEST_CODE_IMG_CROP                   = 16;
    public final static int REQUEST_CODE_SHARE_VIDEO_COVER          = 17;
    public final static int REQUEST_CODE_LOGIN_MORE_ACCOUNT         = 18;
    public final static int REQUEST_CODE_REPORT_REASON_ACCOUNT  = 19;
    public final static int REQUEST_CODE_WEB_ACTIVITY           = 20;
    public final static int REQUEST_CODE_TRACK_DETAIL           = 21;
    /**
     * Codes 22 to 25 are not defined here, so new codes can take them without clashing within this
     * class.
     */
    public final static int REQUEST_CODE_REGIST_EMAIL_ACCOUNT      = 26;
    /**
     * Two distinct codes let a result handler tell these two requests apart.
     */
    public final static int REQUEST_CODE_WRITE_SETTING_TO_OPEN_ROTATION      = 27;
    public final static int REQUEST_CODE_WRITE_SETTING_TO_CLOSE_ROTATION      = 28;

    /**搜索设备dialog不接收设备时的超时dismiss时间25S*/
    public final static int SEARCG_DEV_DLG_TIMEOUT  = 25;
    /**默认显示时长,msg传递不能传送0，待命名*/
    public final static int DEFAULT_DEVICE_DLG_SHOW_DURATION  = 20;
    /**连续播放默认延迟时间*/
    public final static int CONTINUE_DELAY_TIME = 30 * 1000;

    /** 设备重启时间*/
    public final static int DEVICE_REBOOT_TIME            = 35;

    /**登录账号密码最小长度*/
    public static final int ACCOUNT_PWD_MIN_LENGTH      = 6;
    /**登录账号密码最大长度*/
    public static final int ACCOUNT_PWD_MAX_LENGTH      = 16;
    /**登录账号最小长度*/
    public static final int ACCOUNT_LOGONNAME_MIN_LENGTH   = 11;
    /**登录账号最大长度*/
    public static final int ACCOUNT_LOGONNAME_MAX_LENGTH   = 11;
    /** 验证码最大长度*/
    public static final int VERTIFY_CODE_LENGTH         = 4;

    /**Wifi名最小长度*/
    public static final int WIFI_SSID_MIN_LENGTH        = 2;
    /**Wifi名最大长度*/
    public static final int WIFI_SSID_MAX_LENGTH        = 22;
    /**Wifi密码最小长度*/
    public static final int WIFI_PWD_MIN_LENGTH         = 8;
    /**Wifi密码最大长度*/
    public static final int WIFI_PWD_MAX_LENGTH         = 32;

    /** 相机重启需要的时间*/
    public final static int WIFI_RESTART_TIME = 15 * 1000;
    
    /** 图片缓存宽高参数 */
	public static final String EXTRA_IMAGE_CACHE_W = "extra_image_cache_width";
	/**
	 * Width and height keys for the image cache, read as a pair.
	 */
	public static final String EXTRA_IMAGE_CACHE_H = "extra_image_cache_height";
	/**
	 * 是否跳转到主界面
	 */
	public static final String EXTRA_IS_JUMP_INTO_MAIN_ACTIVITY = "extra_jumpInto_main";

	/**
	 * Intent action name; the sender and the receiver must use this exact string.
	 */
	public final static String ACTION_PROCESS_HEARTBEAT = "com.bririrex.intent.action.PROCESS_HEARTBEAT";
}
