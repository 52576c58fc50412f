/*
 * Builds CollectionBusiness events in two JSON shapes for later storage and upload. The community
 * builders put their own fields into a JSON object and pass it to buildBasicEvent. That method
 * stamps time, user and cached location into the object, wraps it under a named topic, adds phone
 * and app details, and sets TYPE_COMMUNITY and the buried-point upload path. The 4G device
 * builders instead combine phone, device, time and optional GPS data from obtainBaseInfo with an
 * eventInfo object, and target a locator or monitor subpath. Each step catches and logs its own
 * JSON errors, so a failure yields a partial payload rather than an exception; no builder here
 * sets status or create time.
 */
package com.bririrex.app.sdk.bz.collection.service;

import android.os.Build;
import android.text.TextUtils;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.collection.model.CollectionBusiness;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionFactory {

    private static final String TAG = CollectionFactory.class.getSimpleName();

    /**
     * Output shape: {"topicDatas":[{"topic":topic,"data":[data]}],"basic":{...}}. data is modified
     * in place by completionDataParameters before it is added, and if any put throws, the keys
     * added so far are still serialised.
     */
    private static CollectionBusiness buildBasicEvent(String topic, JSONObject data) {
        CollectionBusiness event = new CollectionBusiness();
        event.setType(CollectionConstants.TYPE_COMMUNITY);
        event.setPath(ServerApiV1.BURIED_POINT_UPLOAD_EVENT);

        JSONObject object = new JSONObject();
        JSONArray root = new JSONArray();
        JSONObject topicData = new JSONObject();
        JSONArray dataList = new JSONArray();

        try {
            topicData.put("topic", topic);
            completionDataParameters(data);
            dataList.put(data);
            topicData.put("data", dataList);
            root.put(topicData);
            object.put("topicDatas", root);
            completionBasicParameters(object);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        event.setData(object.toString());
        return event;
    }

    /**
     * The platform goes out as the number 1. phonePlatVer is joined without a space, so release 10
     * gives "Android10", while phoneSystemVer is the brand, a space and the release. phoneImei is
     * left out when phoneMgr is null. An exception logs and drops the remaining keys, and with
     * them the whole basic object, since that object is attached last.
     */
    private static void completionBasicParameters(JSONObject object){
        JSONObject basicObject = new JSONObject();
        try {
            if(AppLib.getInstance().phoneMgr != null) {
                String imei = AppLib.getInstance().phoneMgr.getImei();
                basicObject.put("phoneImei", imei);
            }
            String phoneBrand = Build.BRAND;
            basicObject.put("phoneBrand",phoneBrand);
            String phoneModel  = Build.MODEL;
            basicObject.put("phoneModel",phoneModel);
            basicObject.put("phonePlat",1);
            String phonePlatVer = Build.VERSION.RELEASE;
            basicObject.put("phonePlatVer","Android"+ phonePlatVer);
            basicObject.put("phoneSystemVer",phoneBrand + " "+ phonePlatVer );
            basicObject.put("appVersion",AppLib.getInstance().appVer);

            object.put("basic",basicObject);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }

    }
    /**
     * time is the current epoch milliseconds. username is the login name, an empty string when no
     * user is signed in, and absent when userMgr is null. The four location keys are added only
     * when a cached location exists.
     */
    private static void completionDataParameters(JSONObject object){
        try {
            object.put("time",System.currentTimeMillis());
            if(AppLib.getInstance().userMgr != null){
                User user = AppLib.getInstance().userMgr.getUser();
                object.put("username",user == null ? "" : user.loginName);
            }

            VLocationInfo locationInfo  = VCacheUtil.getLocationCache();
            if(locationInfo != null){
                object.put("longitude",locationInfo.longitude);
                object.put("latitude",locationInfo.latitude);
                object.put("province",locationInfo.province);
                object.put("city",locationInfo.city);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * 入口广告曝光
     * @param type 广告类型
     * @param id 广告ID
     * @param index 图片索引
     * @param count 当天点击次数，第一次点击传1
     * @param action 操作（1：创建；2：曝光；3：点击）
     */
    public static CollectionBusiness createAdvertEvent(int type, long id, int index, int count, int action){
        // Keys differ from the parameter names: type becomes adType, count becomes times and id
        // becomes adId.
        JSONObject json = new JSONObject();
        try {
            json.put("adType",type);
            json.put("times",count);
            json.put("adId",id);
            json.put("index",index);
            json.put("action",action);
        } catch (Exception e) {
           VLog.e(TAG, e);
        }
        return buildBasicEvent("advert",json);
    }

    /**
     * 创作故事（视频/图片）
     * @param type 视频图片类型（视频,图片）
     * @param videoDuration 视频时长（秒）
     * @param createDuration 创作时长（秒）
     * @param model 产品型号
     * @param from 素材来源
     *             1.自由创建 2.紧急事件 3.精彩视频 4.细节视频 5.外链 d分享
     *             当素材来源不为自由创建时，提交创建故事接口使用
     * @param shareStatus 是否分享到第三方平台： 1 分享了 2 没有分享
     * @param isPublic 是否发表故事， 1= 发表 2= 未发表
     * @param srStatus 是否SR，0=默认值，1=SR素材，2=重点素材故事
     * @param vote 是否投票 0= 默认值 1= 投票 2= 未投票
     * @param topic 主题个数 1= 单主题 2=多主题
     */
    public static CollectionBusiness createCreateStoryEvent(int type, int videoDuration, int createDuration, String model, int from, int shareStatus,
                                                int isPublic, int srStatus, int vote, int topic){
        // Several keys rename their parameters, for example from becomes createFrom, shareStatus
        // becomes shareToThird and topic becomes themeNum; the topic name is createStory.
        JSONObject json = new JSONObject();
        try {
            json.put("storyType",type);
            json.put("storyDuration",videoDuration);
            json.put("createDuration",createDuration);
            json.put("devModel",model);
            json.put("createFrom",from);
            json.put("shareToThird",shareStatus);
            json.put("public",isPublic);
            json.put("srState",srStatus);
            json.put("storyVote",vote);
            json.put("themeNum",topic);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return buildBasicEvent("createStory",json);
    }

    /**
     * 功能入口
     * @param type 功能类型
     * @param count 当天点击次数，第一次点击传1
     * @param action 操作（1：创建；2：曝光；3：点击）
     */
    public static CollectionBusiness createFunctionEntryEvent(int type, int count, int action){
        // Topic functionEntry; type is sent as functionType and count as times.
        JSONObject json = new JSONObject();
        try {
            json.put("functionType", type);
            json.put("times",count);
            json.put("action",action);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return buildBasicEvent("functionEntry",json);
    }

    /**
     * 公众号链接点击
     * @param type 点击来源（1，公众号链接点击，2：公众号历史消息链接点击）
     * @param count 当天点击次数，第一次点击传1
     * @param id 公众号或历史消息ID
     * @param index 当类型为公众号历史消息时存在
     * @param action 操作（1：创建；2：曝光；3：点击）
     * @return 公共号点击事件
     */
    public static CollectionBusiness createPopularizeLinkEvent(int type, int count, long id, int index, int action){
        // Topic popularizeLink; index is written for every link type.
        JSONObject json = new JSONObject();
        try {
            json.put("linkType", type);
            json.put("times", count);
            json.put("linkId", id);
            json.put("index", index);
            json.put("action",action);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return buildBasicEvent("popularizeLink",json);
    }

    /**
     * 故事 AB 测试 统计
     * @param storyCreateTime 故事发布时间
     * @param storyVote 故事是否有投票
     * @param storyType (1 图片， 2 视频，3 回传)
     * @param devModel 设备型号
     * @param srState (1= sr视频，2= 重点视频)
     * @param official (1= 官方， 2= 非官方)
     * @param hasProExplain（1= 有介绍，2= 无介绍）
     * @param listViewDuration (列表页面停留时间 秒)
     * @param hasBoughtSame (1= 有购买按钮，2= 无购买按钮)
     * @param detailViewDuration  (详情页面停留时间 秒)
     * @param viewedAction （观看故事行为（1：创建，2：曝光，3：点击）
     * @param times （当天点击次数）
     */
    public static CollectionBusiness createStoryActiveEvent(long storyId, long storyCreateTime, int storyVote,int storyType, String devModel, int srState,
                                                int official, int hasProExplain, int listViewDuration,int hasBoughtSame,
                                                int detailViewDuration, int viewedAction,int times){
        // Every argument is sent unchanged under the key of the same name, in topic storyActive;
        // the Resfrag overload derives most of them from a story.
        JSONObject json = new JSONObject();
        try {
            json.put("storyId",storyId);
            json.put("storyCreateTime",storyCreateTime);
            json.put("storyVote",storyVote);
            json.put("storyType",storyType);
            json.put("devModel", devModel);
            json.put("srState",srState);
            json.put("official",official);
            json.put("hasProExplain",hasProExplain);
            json.put("listViewDuration",listViewDuration);
            json.put("hasBoughtSame",hasBoughtSame);
            json.put("detailViewDuration",detailViewDuration);
            json.put("viewedAction",viewedAction);
            json.put("times",times);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return buildBasicEvent("storyActive",json);
    }

    /**
     * 主题统计
     * @param type  故事来源（1：瞬间页面；2：发现主题标签；3：搜索结果页
     * @param id  主题ID
     * @param viewDuration 在页面停留时间
     */
    public static CollectionBusiness createThemeEvent(int type, long id, int viewDuration){
        // Topic theme; type goes out as entryType and id as themeId.
        JSONObject json = new JSONObject();
        try {
            json.put("entryType", type);
            json.put("themeId", id);
            json.put("viewDuration", viewDuration);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return buildBasicEvent("theme",json);
    }


    /**
     * Output is the base info from obtainBaseInfo plus an eventInfo object holding result,
     * httpCode, error_code and error_info, sent to the locator subpath of the 4G event URL. The
     * event type is not set here.
     */
    public static CollectionBusiness createRemoteLocationEvent(String deviceUuid, String deviceModel, int result, int httpCode, int errorCode, String errorMsg) {
        CollectionBusiness event = new CollectionBusiness();
        event.setPath(ServerApiV1.REPORT_EVENT_DEVICE_4G + "/locator");

        JSONObject baseInfo = obtainBaseInfo(deviceUuid, deviceModel);
        JSONObject infoJSON = new JSONObject();
        try {
            infoJSON.put("result", result);
            infoJSON.put("httpCode", httpCode);
            infoJSON.put("error_code", errorCode);
            infoJSON.put("error_info", errorMsg);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        setEventInfo(baseInfo, infoJSON);

        event.setData(baseInfo.toString());
        return event;
    }

    /**
     * Same shape as the locator event, with type, result and cause in eventInfo and the monitor
     * subpath.
     */
    public static CollectionBusiness createRemoteMonitorEvent(String deviceUuid, String deviceModel, int type, int result, int cause) {
        CollectionBusiness event = new CollectionBusiness();
        event.setPath(ServerApiV1.REPORT_EVENT_DEVICE_4G + "/monitor");
        JSONObject baseInfo = obtainBaseInfo(deviceUuid, deviceModel);
        JSONObject infoJSON = new JSONObject();
        try {
            infoJSON.put("type",type);
            infoJSON.put("result",result);
            infoJSON.put("cause",cause);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        setEventInfo(baseInfo, infoJSON);
        event.setData(baseInfo.toString());
        return event;
    }

    /**
     * time is taken when the payload is built. gpsInfo appears only when a cached location exists
     * and is that location's own JSON form. Phone info errors are caught inside obtainPhoneInfo,
     * so deviceInfo and time still follow them.
     */
    private static JSONObject obtainBaseInfo(String deviceUuid, String deviceModel) {
        JSONObject baseInfo = new JSONObject();
        try {
            JSONObject phoneInfo = obtainPhoneInfo();
            baseInfo.put("phoneInfo", phoneInfo);
            JSONObject deviceInfo = obtainDeviceInfo(deviceUuid, deviceModel);
            baseInfo.put("deviceInfo", deviceInfo);
            baseInfo.put("time", System.currentTimeMillis());
            VLocationInfo gpsInfo = VCacheUtil.getLocationCache();
            if (gpsInfo != null) {
                baseInfo.put("gpsInfo", gpsInfo.toJSONObject());
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return baseInfo;
    }

    /**
     * A null uuid or model leaves that key out, because JSONObject.put removes the key when given
     * a null value.
     */
    private static JSONObject obtainDeviceInfo(String deviceUuid, String deviceModel) {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("uuid", deviceUuid);
            deviceInfo.put("model", deviceModel);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return deviceInfo;
    }

    /**
     * platformVersion keeps a space, e.g. "Android 10". imei is left out when phoneMgr is null; if
     * getImei throws, the exception is logged and the fields after it are left out.
     */
    private static JSONObject obtainPhoneInfo() {
        JSONObject phoneInfo = new JSONObject();
        try {
            if (AppLib.getInstance().phoneMgr != null) {
                phoneInfo.put("imei", AppLib.getInstance().phoneMgr.getImei());
            }
            phoneInfo.put("brand", Build.BRAND);
            phoneInfo.put("model", Build.MODEL);
            phoneInfo.put("platform", 1);
            phoneInfo.put("platformVersion", "Android " + Build.VERSION.RELEASE);
            phoneInfo.put("appVersion", AppLib.getInstance().appVer);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return phoneInfo;
    }

    /**
     * eventInfo is attached last, after time and gpsInfo; a failure is only logged, leaving the
     * payload without eventInfo.
     */
    private static void setEventInfo(JSONObject baseInfo, JSONObject eventInfo) {
        try {
            baseInfo.put("eventInfo", eventInfo);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }
    /**
     * Derives the full-form arguments from a story. vote is 1 when resfrag.vote is non-null, else
     * 0. storyType is 4 for a story with a trafficEvt, otherwise contentType plus one, so
     * contentType 0 gives 1 and 1 gives 2. srState is 1 or 0 from isHasSportPath. hasProExplain
     * and hasBoughtSame are the product service's integers for the story's model, passed through
     * unchanged.
     */
    public static CollectionBusiness createStoryActiveEvent(Resfrag resfrag,int listViewDuration, int detailViewDuration, int viewedAction, int times){
        int vote = resfrag.vote == null ? 0 :1;
        int storyType = resfrag.trafficEvt != null ? 4 : resfrag.contentType + 1;
        int hasSrSport = resfrag.isHasSportPath() ? 1 : 0;
        // adLink passes through StringUtils.removeNull before the emptiness test.
        int official = !TextUtils.isEmpty(StringUtils.removeNull(resfrag.adLink)) ? 1 : 0;  //不为空就是官方
        int hasProExplain = AppLib.getInstance().productService.isHasExplainUrl(resfrag.getModel()) ;
        int hasBoughtSame = AppLib.getInstance().productService.isHasProductBuyUrl(resfrag.getModel());

        return CollectionFactory.createStoryActiveEvent(resfrag.id,resfrag.commitDate,vote,storyType,resfrag.getModel(),
                hasSrSport,official,hasProExplain,listViewDuration,hasBoughtSame,detailViewDuration,
                viewedAction,times);
    }
}
