/*
 * Wraps server calls for stories: per-user counts, lists for the square page, and story reports.
 * Each call posts a JSON body through postJson from AbsSrvDao. The count and list helpers fold
 * failures into 0 or an empty list, while reportFrag lets its exceptions reach the caller.
 * getResFragTitleFromDes is a pure string helper that needs no server call.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.paiyouq.model.ActivitiesBean;
import com.bririrex.app.sdk.bz.paiyouq.model.BannerData;
import com.bririrex.app.sdk.bz.paiyouq.model.HeadlinesBean;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 故事相关的服务器接口：用户分享/收藏数，广场的横幅、活动与头条，举报
 */
public class ResFragDao extends AbsSrvDao {
    private static final String TAG = "ResFragDao";
    private static final int TITLE_MAX = 30;

    /** 没有标题时取描述的第一行(最多30字) */
    public static String getResFragTitleFromDes(String des) {
        if (StringUtils.isEmpty(des)) {
            return "";
        }
        // Takes the first line before any newline, trims it, then cuts it to 30 chars. For
        // example, "  Sunset at the pier \nmore" gives "Sunset at the pier".
        String line = des.split("\n")[0].trim();
        return line.length() > TITLE_MAX ? line.substring(0, TITLE_MAX) : line;
    }

    private int queryCount(String url, long userId) throws CommNetworkException {
        try {
            ServerRst<JSONObject> rst = postJson(url, new JSONObject().put("userId", userId));
            // A failed reply, a missing result and a missing count field all give 0, so a 0 does
            // not tell a failure from an empty count.
            return rst.isSuccess() && rst.result != null ? rst.result.optInt("count") : 0;
        } catch (org.json.JSONException e) {
            // Only JSON building errors are caught here; other errors from postJson, such as
            // CommNetworkException, go to the caller.
            return 0;
        }
    }

    public int queryUserFragCount(long userId) throws CommNetworkException {
        return queryCount(ServerApiV1.STO_USER_FRAG_COUNT, userId);
    }

    public int queryUserEnshriseCount(long userId) throws CommNetworkException {
        return queryCount(ServerApiV1.STO_USER_ENSHRINE_COUNT, userId);
    }

    private <T> List<T> queryList(String url, JSONObject body, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try {
            ServerRst<JSONObject> rst = postJson(url, body);
            // The list is read from the data array of the result. A failed reply or a missing
            // array yields an empty list, and any exception is logged and also ends with the empty
            // list.
            JSONArray data = rst.isSuccess() && rst.result != null ? rst.result.optJSONArray("data") : null;
            if (data != null) {
                list.addAll(JsonUtils.toObjectList(omapper, data.toString(), ArrayList.class, clazz));
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return list;
    }

    /**
     * type selects the kind of square content: 0 for the banner, 1 and 2 for the two activity
     * lists. If put throws, the body is sent with whatever fields were already set.
     */
    private static JSONObject city(String city, int type) {
        JSONObject body = new JSONObject();
        try {
            body.put("city", city).put("type", type);
        } catch (org.json.JSONException ignored) {
        }
        return body;
    }

    public List<BannerData> queryBannerData(String city) {
        return queryList(ServerApiV1.SQUARE_BANNER, city(city, 0), BannerData.class);
    }

    public List<ActivitiesBean> queryActivitiesData(String city) {
        return queryList(ServerApiV1.SQUARE_ACTIVITIES, city(city, 1), ActivitiesBean.class);
    }

    public List<ActivitiesBean> queryActivitiesType2Data(String city) {
        return queryList(ServerApiV1.SQUARE_ACTIVITIES, city(city, 2), ActivitiesBean.class);
    }

    public List<HeadlinesBean> queryNewsData() {
        // Headlines are not filtered by city, so an empty body is posted.
        return queryList(ServerApiV1.SQUARE_NEWS, new JSONObject(), HeadlinesBean.class);
    }

    /** 举报故事，返回0成功 */
    public int reportFrag(long fragId, int typeCode) throws Exception {
        // Unlike reportComment, JSON and network exceptions propagate here. Otherwise 0 means
        // success and any other value is the server's code.
        ServerRst<JSONObject> rst = postJson(ServerApiV1.STO_FRAGMENT_REPORT, new JSONObject().put("fragId", fragId).put("type", typeCode));
        return rst.isSuccess() ? 0 : rst.code;
    }
}
