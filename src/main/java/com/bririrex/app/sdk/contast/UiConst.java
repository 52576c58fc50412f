/*
 * Shared UI constants: input length bounds for accounts, Wi-Fi credentials and verification codes,
 * cache, share and scale limits, timing values, default resource names, Intent extra keys and
 * activity request codes. Every field is static final with a constant initializer. Java therefore
 * inlines the values into the classes that use them, and a change here reaches only code
 * recompiled against it.
 */
package com.bririrex.app.sdk.contast;

public class UiConst {
    /**
     * Minimum and maximum are both 11, so a valid logon name has exactly 11 characters.
     */
    public static final int ACCOUNT_LOGONNAME_MIN_LENGTH = 11;
    public static final int ACCOUNT_LOGONNAME_MAX_LENGTH = 11;

    /**
     * Bounds pair up as MIN and MAX: SSID 2 to 32, Wi-Fi password 8 to 24 and account password 6
     * to 16. Whether each end is inclusive is decided by the code that checks them.
     */
    public static final int WIFI_SSID_MIN_LENGTH = 2;
    public static final int WIFI_SSID_MAX_LENGTH = 32;

    public static final int WIFI_PWD_MIN_LENGTH = 8;
    public static final int WIFI_PWD_MAX_LENGTH = 24;

    public static final int ACCOUNT_PWD_MIN_LENGTH = 6;
    public static final int ACCOUNT_PWD_MAX_LENGTH = 16;

    public static final int VERTIFY_CODE_LENGTH = 4;
    public static final int EXPOSURE_VIDEO_DURATION_MAX = 15;
    public static final int EXPOSURE_VIDEO_DURATION_MIN = 10;

    public static final int COMM_SCALE = 100;
    public static final int UPDATE_MAX_SCALE = 100;

    /**
     * Cache caps grow from 20 to 5000 by kind; CACHE_MEMORY_MAX_SIZE is a separate cap of 10 and
     * is not one of these four.
     */
    public static final int CACHE_MAX_SIZE = 20;
    public static final int CACHE_MAX_TRACK = 100;
    public static final int CACHE_MAX_VOTE = 1000;
    public static final int CACHE_MAX_NORMAL = 5000;

    public static final int CACHE_MEMORY_MAX_SIZE = 10;

    public static final int SHARE_MAX_IMAGE_SIZE = 9;

    /**
     * Only CONNECT_TIME_OUT states its unit, milliseconds; this value and CONTINUE_DELAY_TIME
     * carry no unit of their own.
     */
    public static final int WIFI_RESTART_TIME = 15000;

    /**
     * 连接超时时间(ms)
     */
    public static final int CONNECT_TIME_OUT = 20000;

    public static final int CONTINUE_DELAY_TIME = 30000;

    public static final String EXTRA_IMAGE_CACHE_W = "extra_image_cache_width";
    public static final String EXTRA_IMAGE_CACHE_H = "extra_image_cache_height";

    public static final float UPDATE_DELAY = 0.15f;

    public static final int DEVICE_REBOOT_TIME = 35;
    public static final String LIVE_THUMB = "/assets/live_thumb.png";
    public final static long CITY_TOPIC_ID = 2;
    public final static long REPORT_TOPIC_ID = 1;

    public final static String DEF_QRCODE = "qrcode";
    public final static String DEF_WATER_MARK = "watermark00001";
    public final static String DEF_SR_SKIN = "srSkin00001";
    public final static String DEF_BOO_TONE = "bootTone00001";
    public final static String DEF_FLOW_CARD = "flowCard";
    public final static String DEF_FLOW = "flow";
    public final static String DEF_WARRANTY = "warranty";
    /**
     * Custom Intent action string; any sender and any intent filter that should meet must use this
     * exact value.
     */
    public static final String ACTION_PROCESS_HEARTBEAT = "com.bririrex.intent.action.PROCESS_HEARTBEAT";

    /**
     * These three result values (1 to 3) coincide with REQUEST_CODE_BIG_IMAGE, SMALL_IMAGE and
     * CAMERA_PHOTO, so the two sets are told apart only by where they are used.
     */
    public final static int ACTIVITY_RST_CAMERA = 1;
    public final static int ACTIVITY_RST_PHOTO_CHOOSE = 2;
    public final static int ACTIVITY_RST_PHOTO_CROP = 3;
    /**
     * Request codes are unique within this list, running 1 to 21 and then 26 to 29. A new code
     * must avoid those values so onActivityResult can still tell the callers apart.
     */
    public final static int REQUEST_CODE_BIG_IMAGE = 1;
    public final static int REQUEST_CODE_SMALL_IMAGE = 2;
    public final static int REQUEST_CODE_CAMERA_PHOTO = 3;
    public final static int REQUEST_CODE_CROP_PHOTO = 4;
    public final static int REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT = 5;
    public final static int REQUEST_CODE_SEARCH_DEV = 6;
    public final static int REQUEST_CODE_MSG_LIST = 7;
    public final static int REQUEST_CODE_LOCAL_ALBUM_FAVE_OPERATE_RESULT = 8;
    public final static int REQUEST_CODE_IMG_SUBTITLES = 9;
    public final static int REQUEST_CODE_ONROAD_EIDT_OPERATE_RESULT = 10;
    public final static int REQUEST_CODE_ONROAD_EIDT_IMGVIEW_OPERATE_RESULT = 11;
    public final static int REQUEST_CODE_SHARE_COVER_CHOOSE = 12;
    public final static int REQUEST_CODE_SHARE_IMAGE_CHOOSE = 13;
    public final static int REQUEST_CODE_SHARE_IMAGE_FULL_SCREEN = 14;
    public final static int REQUEST_CODE_IMG_FILM_FRAME = 15;
    public final static int REQUEST_CODE_IMG_CROP = 16;
    public final static int REQUEST_CODE_SHARE_VIDEO_COVER = 17;
    public final static int REQUEST_CODE_LOGIN_MORE_ACCOUNT = 18;
    public final static int REQUEST_CODE_REPORT_REASON_ACCOUNT = 19;
    public final static int REQUEST_CODE_WEB_ACTIVITY = 20;
    public final static int REQUEST_CODE_TRACK_DETAIL = 21;
    public final static int REQUEST_CODE_REGIST_EMAIL_ACCOUNT = 26;
    public final static int REQUEST_CODE_WRITE_SETTING_TO_OPEN_ROTATION = 27;
    public final static int REQUEST_CODE_WRITE_SETTING_TO_CLOSE_ROTATION = 28;
    public final static int REQUEST_CODE_POLICY = 29;

    /**
     * Generic keys such as id, type and data are plain words, so a second putExtra with the same
     * key on one Intent replaces the first value.
     */
    public static final String ID = "id";
    public static final String UUID = "uuid";
    public static final String UPLOAD_FORUM = "upload_forum";
    public static final String TYPE = "type";
    public static final String DATA = "data";
    public static final String WARE_CODE = "wareCode";
    public static final String WARE_DETAIL_CODE = "wareDetailCode";
    public static final String WARE_DETAIL_CODES = "wareDetailCodes";
    public static final String STORE_DELETE = "store_delete";

    public static final int ON_ROAD_VIEW_COUNT_PAYLOAD = 10000;

    public final static String DEV_ALL = "dev_all";

    /**
     * 点击类型
     */
    public static final int CLICK_TYPE_REPLAY = 0; // 回复
    public static final int CLICK_TYPE_DEL_COMMENT = 1; // 删除评论
    public static final int CLICK_TYPE_USER_INFO = 2; // 用户信息

    public static final int TRY_ENABLE_DOWNLOAD_NUM = 3;

    /**
     * Keys for Intent extras; the side that puts a value and the side that reads it must use the
     * same constant for the value to arrive.
     */
    public static final String IMG_OPT_ACTIVITY_EXTR = "img_opt";
    public static final String VIDEO_POS_ACTIVITY_EXTR = "video_pos";
    public static final String IMGS_ACTIVITY_EXTR = "imgs_extr";
    public static final String IMGS_ACTIVITY_EXTR_SHOW = "imgs_extr_show";
    public static final String IMG_POS_ACTIVITY_EXTR = "img_pos";
    public static final String VIDEOS_ACTIVITY_EXTR = "videos_extr";
    public static final String IMGS_SELECTED_ACTIVITY_EXTR = "imgs_selected_extr";
    public static final String EXTRA_IS_JUMP_INTO_MAIN_ACTIVITY = "extra_jumpInto_main";
    public static final String EXTRA_USER = "extra_user";
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_QRCODE_IS_BLACKLIST = "extra_qrcode_is_blacklist";
    public static final String EXTRA_QRCODELISTBEAN = "extra_qrcodelistbean";
    public static final String EXTRA_QRCODECHECKCODE = "extra_qrcode_check_code";
    public static final String EXTRA_RESFRAG = "extra_resfrag";

    public static final String RES_OPT_MODE = "opt_mode";

    public final static int DEFAULT_DEVICE_DLG_SHOW_DURATION = 20;
    public static final String RES_LIST_TYPE = "list_type";
    public static final String LAUNCH_TYPE = "launch_type";
    public static final String FROM_PAGE = "from_page";
    public static final String START_ID = "startId";
    /**
     * 5 * 60 * 1000 folds to 300000 at compile time, which is five minutes when read as
     * milliseconds.
     */
    public static final int SYNCH_EVENT_LIST_TIME = 5 * 60 * 1000;
    public static final int SEARCG_DEV_DLG_TIMEOUT = 25;
}
