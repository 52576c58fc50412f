/*
 * Holds the version-1 server endpoint URLs as string constants, built once at class initialization
 * by appending fixed paths to prefixes inherited from ServerApiPre. Most endpoints hang off API.
 * The shop, order, coupon, address, points and event-collection paths hang off MICRO, and two
 * market-order paths are appended straight to SERVER_URL_SHOPPING with no /api/v1 added here.
 * Constants containing %s are templates that callers must fill with String.format before use; the
 * rest are complete URLs as they stand. Nothing here sends requests; the class only supplies the
 * strings.
 */
package com.bririrex.app.sdk.bz.usermgr;

/**
 * 服务器API定义(V1)。值在类加载时由ServerApiPre的前缀拼成；带%s的需先String.format。
 */
public class ServerApiV1 extends ServerApiPre {
    /**
     * Base for the account, story, feedback, repair, traffic and statistic paths. It is declared
     * above every constant that reads it because Java rejects a forward reference to a static
     * field by simple name inside another static initializer.
     */
    private static final String API = SERVER_URL_PRE + "/api/v1";
    /**
     * Second base, built on the micro-service prefix from ServerApiPre. It shares the /api/v1
     * suffix with API but not its prefix, so moving an endpoint between the two groups changes
     * which server address it resolves to.
     */
    private static final String MICRO = SERVER_MICRO_URL_PRE + "/api/v1";

    //账号
    public static final String ACCOUNT_LOGIN = API + "/account/login";
    public static final String ACCOUNT_LOGIN_THIRD = API + "/account/loginThird";
    public static final String ACCOUNT_LOGOUT = API + "/account/logout";
    public static final String ACCOUNT_REGISTER_EMAIL = API + "/account/registerByEmail";
    public static final String ACCOUNT_VCODE = API + "/account/vcode";
    public static final String ACCOUNT_RESET_PWD = API + "/account/resetPwd";
    public static final String ACCOUNT_RESET_EMAIL_PWD = API + "/account/resetEmailPwd";
    public static final String ACCOUNT_MODIFY_PWD = API + "/account/modifyPwd";
    public static final String ACCOUNT_CLOSE = API + "/account/close";
    public static final String ACCOUNT_QUERY_SELF = API + "/account/self";
    public static final String ACCOUNT_QUERY_USER = API + "/account/user";
    public static final String ACCOUNT_UPDATE = API + "/account/update";
    public static final String ACCOUNT_PUSH_SWITCH = API + "/account/pushSwitch";
    public static final String ACCOUNT_CANCEL_AUTHOR = API + "/account/cancelAuthor";
    public static final String ACCOUNT_NEW_MSG = API + "/account/newMsg";
    public static final String ACCOUNT_POLICY = API + "/account/policy";

    //关注
    public static final String ATTENTION_ADD = API + "/attention/add";
    public static final String ATTENTION_CANCEL = API + "/attention/cancel";
    public static final String ATTENTION_QURRY_FANS_LIST = API + "/attention/fans";
    public static final String ATTENTION_QURRY_ATTENYION_LIST = API + "/attention/follows";
    public static final String ATTENTION_QURRY_ATTENYION_COUNT = API + "/attention/count";
    public static final String ATTENTION_QURRY_ATTENYION_RECOMMEND = API + "/attention/recommend";

    //路况/社区
    public static final String ON_ROAD_STORY_LIST = API + "/story/list";
    public static final String ON_ROAD_STORY_LIST_BY_LOCATION = API + "/story/listByLocation";
    public static final String ON_ROAD_STORY_LIST_BY_TOPIC = API + "/story/listByTopic";
    public static final String ON_ROAD_STORY_ATTENTION_SHARE = API + "/story/attentionShare";
    public static final String ON_ROAD_STORY_VOTE_ITEM = API + "/story/vote";
    public static final String ON_ROAD_TOPIC_LIST = API + "/story/topics";
    /**
     * Template whose %s is the fragment id: String.format(STO_FRAGMENT_SINGLE_OPT, 42) yields API
     * + '/story/frag/42'. A null argument is formatted as the text null, giving
     * .../story/frag/null, so callers need a real id.
     */
    public static final String STO_FRAGMENT_SINGLE_OPT = API + "/story/frag/%s";
    /**
     * Fills the same single %s with the fragment id, then appends /exist; for id 42 the result
     * ends in /story/frag/42/exist.
     */
    public static final String STO_FRAGMENT_SINGLE_EXIST_OPT = API + "/story/frag/%s/exist";
    public static final String STO_FRAGMENT_ADD_VIEW_COUNT = API + "/story/frag/%s/view";
    public static final String STO_FRAGMENT_ADD = API + "/story/frag/add";
    public static final String STO_FRAGMENT_PRIVATE_MSG = API + "/story/privateMsg";
    public static final String STO_FRAGMENT_REPLY_MSG = API + "/story/replyMsg";
    /**
     * STO_FAV_OPT_ADD and STO_FAV_OPT_DEL hold the identical template /story/frag/%s/fav. The
     * formatted URL alone therefore cannot tell an add from a delete, and whatever separates them
     * has to travel outside this string.
     */
    public static final String STO_FAV_OPT_ADD = API + "/story/frag/%s/fav";
    public static final String STO_FAV_OPT_DEL = API + "/story/frag/%s/fav";
    public static final String STO_ENSHRINE_OPT = API + "/story/enshrine";
    public static final String STO_USER_FRAG_COUNT = API + "/story/userFragCount";
    public static final String STO_USER_ENSHRINE_COUNT = API + "/story/userEnshrineCount";
    public static final String STO_USER_FRAGS = API + "/story/userFrags";
    public static final String STO_USER_ENSHRINES = API + "/story/userEnshrines";
    public static final String STO_FRAGMENT_REPORT = API + "/story/report";
    public static final String STO_COMMENT_REPORT = API + "/story/comment/report";
    public static final String STO_COMMENTS = API + "/story/comments";
    public static final String STO_SUB_COMMENTS = API + "/story/comment/replies";
    /**
     * Comment templates take a comment id, not a fragment id; STO_COMMENT_FAV_OPT below puts the
     * same id before /fav.
     */
    public static final String STO_COMMENT_SINGLE_OPT = API + "/story/comment/%s";
    public static final String STO_COMMENT_FAV_OPT = API + "/story/comment/%s/fav";
    public static final String STO_EVENT_CREATE = API + "/story/event/create";
    public static final String STO_EVENT_AUDIT = API + "/story/event/audit";
    public static final String STO_EVENT_UPDATE = API + "/story/event/update";
    public static final String SQUARE_BANNER = API + "/square/banner";
    public static final String SQUARE_ACTIVITIES = API + "/square/activities";
    public static final String SQUARE_NEWS = API + "/square/news";
    public static final String STO_UPTOKEN_QINIU = API + "/storage/uptoken";
    public static final String MAP_UGC_CHECK_AUTHORIZED = API + "/mapugc/checkAuthorized";
    public static final String MAP_UGC_SET_AUTHORIZED = API + "/mapugc/setAuthorized";

    //云相册
    public static final String GET_CLOUDALBUM_LIST_URL = API + "/cloudalbum/list";
    public static final String DEL_CLOUDALBUM_LIST_URL = API + "/cloudalbum/delete";
    public static final String GET_COLLECTION_NEW_MSG = API + "/cloudalbum/newMsg";

    //消息
    public static final String QUERY_MESSAGE_DETAIL_URL = API + "/message/%s";
    public static final String QUERY_USER_MSG = API + "/message/list";

    //反馈、维修、违章
    public static final String FEEDBACK_SUBMIT = API + "/feedback/submit";
    public static final String FEEDBACK_LIST = API + "/feedback/list";
    public static final String FEEDBACK_TYPES = API + "/feedback/types";
    public static final String FEEDBACK_REPLY = API + "/feedback/reply";
    public static final String FEEDBACK_READ = API + "/feedback/read";
    public static final String REPAIR_SN_SOURCE = API + "/repair/snSource";
    public static final String REPAIR_SN_MATCH = API + "/repair/snMatch";
    public static final String REPAIR_APPLY = API + "/repair/apply";
    public static final String REPAIR_LIST = API + "/repair/list";
    public static final String REPAIR_DETAIL = API + "/repair/detail";
    public static final String REPAIR_ACCESSORIES = API + "/repair/accessories";
    public static final String REPAIR_LOGISTIC = API + "/repair/logistic";
    public static final String REPAIR_SAVE_LOGISTIC = API + "/repair/saveLogistic";
    public static final String TRAFFIC_RULES = API + "/traffic/rules";
    public static final String TRAFFIC_CAR_BRANDS = API + "/traffic/carBrands";
    public static final String TRAFFIC_AUTO_REPORT = API + "/traffic/autoReport";
    public static final String TRAFFIC_AUTO_REPORT_SET = API + "/traffic/autoReport/set";
    public static final String TRAFFIC_VIOLATION_ORDERS = API + "/traffic/violationOrders";
    public static final String GOODS_ORDER_LIST = API + "/goods/orders";

    //资源、统计、升级
    public static final String GET_PRODUCT_INFO = API + "/product/info/%s";
    public static final String AD_BOOT_SCREEN = API + "/ad/bootScreen";
    public static final String RESOURCE_CHECK = API + "/resource/check";
    public static final String SERVER_UPDATE_STATISTIC = API + "/statistic/function";
    public static final String STATISTIC_COUNT_UPLOAD = API + "/statistic/count";
    /**
     * The three collect endpoints use MICRO, not API, so event and 4G device reports go to the
     * micro-service prefix. SERVER_UPDATE_STATISTIC and STATISTIC_COUNT_UPLOAD above stay on API.
     */
    public static final String BURIED_POINT_UPLOAD_EVENT = MICRO + "/collect/event";
    public static final String REPORT_EVENT_DEVICE_4G = MICRO + "/collect/device4gEvent";
    public static final String REPORT_DEVICE_4G_LOG = MICRO + "/collect/device4gLog";
    public static final String update_version_check = API + "/update/check";

    //商城
    public static final String QUERY_WARE_LIST_BY_TYPE = MICRO + "/ware/listByType";
    public static final String QUERY_WARE_DETAIL = MICRO + "/ware/detail";
    public static final String QUERY_WARE_DETAIL_PRICE = MICRO + "/ware/price";
    public static final String QUERY_UNLOCKED_WARE = MICRO + "/ware/unlocked";
    public static final String ACTIVE_WARE = MICRO + "/ware/active";
    public static final String UNLOCK_BY_POINTS = MICRO + "/ware/unlockByPoints";
    public static final String REMOVE_AVATAR_PENDANT = MICRO + "/ware/removeAvatarPendant";
    public static final String QUERY_DEVICE_RECOMMEND = MICRO + "/ware/deviceRecommend";
    public static final String PURCHASE_USER_LIST = MICRO + "/ware/purchaseUsers";
    public static final String CREATE_BY_WARE_ORDER = MICRO + "/order/createByWare";
    /**
     * These two skip both API and MICRO and append /market/order/... to SERVER_URL_SHOPPING from
     * ServerApiPre. CREATE_BY_WARE_ORDER above instead creates ware orders on MICRO, under
     * /order/createByWare.
     */
    public static final String MARKET_ORDER_CREATE_BY_WARE = SERVER_URL_SHOPPING + "/market/order/createByWare";
    public static final String MARKET_ORDER_REMAKE = SERVER_URL_SHOPPING + "/market/order/remake";
    public static final String PAY_PREPAY = MICRO + "/pay/prepay";
    public static final String ORDER_DETAIL = MICRO + "/order/detail";
    public static final String ORDER_DETAIL_NEW = MICRO + "/order/detailNew";
    /**
     * Warranty devices sit under MICRO, while REPAIR_LIST and the other repair paths above use
     * API, so the two repair lists resolve to different prefixes.
     */
    public static final String REPAIR_NEW_LIST = MICRO + "/warranty/devices";
    public static final String QUERY_MINE_ORDER_LIST = MICRO + "/order/mine";
    public static final String QUERY_MINE_COUPON_LIST = MICRO + "/coupon/mine";
    public static final String QUERY_MINE_COUPON_NUM = MICRO + "/coupon/mineNum";
    public static final String QUERY_MINE_AVAILABLE_COUPON = MICRO + "/coupon/available";
    public static final String RECEIVE_COUPON = MICRO + "/coupon/receive";
    public static final String QUERY_USER_ADDRESS = MICRO + "/address/list";
    public static final String ADD_USER_ADDRESS = MICRO + "/address/add";
    public static final String UPDATE_USER_ADDRESS = MICRO + "/address/update";
    /**
     * Template whose %s is the address id. Unlike the add and update paths, the string carries no
     * action word of its own.
     */
    public static final String DELETE_USER_ADDRESS = MICRO + "/address/%s";
    public static final String QUERY_USER_POINTS = MICRO + "/points/mine";
    public static final String QUERY_USER_POINTS_RECORD = MICRO + "/points/records";
    public static final String QUERY_USER_TASK_NEW = MICRO + "/points/tasks";
    public static final String SUBMIT_TASK = MICRO + "/points/submitTask";
    public static final String QUERY_DURATION_TASK = MICRO + "/points/durationTask";
    public static final String SUBMIT_DURATION_TASK = MICRO + "/points/submitDurationTask";
}
