/*
 * Wraps the follow, unfollow, follower-list, following-list and follow-count endpoints as blocking
 * HTTP calls. Each call carries the session cookie from the base DAO's getCookie(). Each method
 * builds a JSON body from its arguments, sends it, logs the URL, body, status and response, and
 * then maps the outcome to a code. The code is 0 on HTTP 200, -3 on any other status after the
 * body goes to ServerUtils.handleErrRsp, and -1 when an exception is thrown inside the try. The
 * query methods return their parsed data together with that code in an SvrRstWrapper, with null
 * data on failure. Only a successful follow records a statistic event.
 */
package com.bririrex.app.sdk.bz.usermgr.model.db;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.account.Attention;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 关注自动请求接口dao实现
 * 
 */
public class AttentionNao extends AbsSrvDao{
    private static final String TAG="AttentionNao";
    
    /**
     * Adds one COMMUNITY_ATTENTION count event to the app-wide statistic manager; it is called
     * only after the server answers a follow with 200.
     */
    private void statisticsAttention() {
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.COMMUNITY_ATTENTION));
    }
    
    /**
     * 添加关注
     * @param accountId 用户id
     * @param attentionId 关注id
     */
    public int doAttentionAdd(long accountId,long attentionId){
        String url = ServerApiV1.ATTENTION_ADD;
        // The request is built and its headers are set before the try, so an exception from get,
        // contentType or header reaches the caller instead of becoming -1.
        HttpRequest request = HttpRequest.get(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            // accountId goes under the key "atentionId" and attentionId under "byAttentionId";
            // these key strings are the payload as sent, so changing them changes the request.
            object.put("atentionId", accountId);
            object.put("byAttentionId", attentionId);
            // send writes the body; code() then blocks until the status arrives, and body() reads
            // the reply text.
            request.send(object.toString());
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, object.toString(),rsp, rbody));
            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // returns -3.
            if(rsp != 200){
                ServerUtils.handleErrRsp(rbody);
                return -3;
            }
            // This runs inside the try, so if recording the statistic throws, the method returns
            // -1 even though the server has already answered 200.
            statisticsAttention();
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
        return 0;
    }
    
    /**
     * 取消关注
     * @param accountId 用户id
     * @param attentionId 关注id
     */
    public int doAttentionCancel(long accountId,long attentionId){
        // Same request shape and result codes as doAttentionAdd, sent to the cancel endpoint, and
        // no statistic is recorded.
        String url = ServerApiV1.ATTENTION_CANCEL;
        HttpRequest request = HttpRequest.get(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("atentionId", accountId);
            object.put("byAttentionId", attentionId);
            request.send(object.toString());
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, object.toString(),rsp, rbody));
            if(rsp != 200){
                ServerUtils.handleErrRsp(rbody);
                return -3;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
        return 0;
    }
    
    /**
     * 查询关注用户分页接口
     * @param myUserId 我的用户id
     * @param page_num 页码
     * @param page_size 每页大小
     */
    public SvrRstWrapper<List<Attention>> queryAttentonFans(long myUserId,int page_num,int page_size){
        String url = ServerApiV1.ATTENTION_QURRY_FANS_LIST;
        // The list queries use POST with userId, page_num and page_size; the page values are
        // passed through without checks.
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("userId",myUserId);
            object.put("page_num",page_num);
            object.put("page_size",page_size);
            request.send(object.toString());
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, object.toString(),rsp, rbody));
            if(rsp != 200){
                ServerUtils.handleErrRsp(rbody);
                return new SvrRstWrapper<List<Attention>>(null, -3);
            }
            // The body is read as a JSON array of Attention using the base class's omapper; a body
            // that cannot be parsed goes to the catch and yields -1 with null data.
            List<Attention> attentions =  JsonUtils.toObjectList(omapper, rbody, ArrayList.class, Attention.class);
            return new SvrRstWrapper<List<Attention>>(attentions, 0);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return new SvrRstWrapper<List<Attention>>(null, -1);
        }
    }
    
    /**
     * 查询关注列表分页接口
     * @param myUserId 我的用户id
     * @param page_num 页码
     * @param page_size 每页大小
     */
    public SvrRstWrapper<List<Attention>> queryAttentonFollow(long myUserId,int page_num,int page_size){
        // Same as queryAttentonFans except for the endpoint, which returns the users this user
        // follows.
        String url = ServerApiV1.ATTENTION_QURRY_ATTENYION_LIST;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("userId",myUserId);
            object.put("page_num",page_num);
            object.put("page_size",page_size);
            request.send(object.toString());
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, object.toString(),rsp, rbody));
            if(rsp != 200){
                ServerUtils.handleErrRsp(rbody);
                return new SvrRstWrapper<List<Attention>>(null, -3);
            }
            // Parsing works as in queryAttentonFans, so a malformed body also gives -1.
            List<Attention> attentions =  JsonUtils.toObjectList(omapper, rbody, ArrayList.class, Attention.class);
            return new SvrRstWrapper<List<Attention>>(attentions, 0);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return new SvrRstWrapper<List<Attention>>(null, -1);
        }
    }
    
    /**
     * 查询关注用户数量与被关注数量
     * @param myUserId 我的用户id
     * @return 数组:[0]：每关注我的粉丝数量，[1]：关注人数量
     */
    public SvrRstWrapper<int[]> queryAttentonNums(long myUserId){
        // Returns a two-element array: index 0 is the follower count and index 1 is the following
        // count.
        String url = ServerApiV1.ATTENTION_QURRY_ATTENYION_COUNT;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("userId",myUserId);
            request.send(object.toString());
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, object.toString(),rsp, rbody));
            if(rsp != 200){
                ServerUtils.handleErrRsp(rbody);
                return new SvrRstWrapper<int[]>(null, -3);
            }
            int [] rst = new int[2];
            // A body that is not a JSON object throws here and becomes -1.
            JSONObject jo = new JSONObject(rbody);
            // optInt gives 0 when a key is missing or not numeric, so a body of {"fans":5} yields
            // [5, 0] with code 0 rather than an error.
            rst[0] = jo.optInt("fans");
            rst[1] = jo.optInt("attention");
            VLog.v(TAG, "rst[0]="+rst[0]+",rst[1]="+rst[1]);
            return new SvrRstWrapper<int[]>(rst, 0);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return new SvrRstWrapper<int[]>(null, -1);
        }
    }
}
