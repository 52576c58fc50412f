/*
 * Handles user feedback with the server and the local cache. A submission posts the text, the
 * chosen type ids, device details and an optional log URL, and stores the new topic locally when
 * it succeeds. submitLogFile first uploads the newest log file on a background thread. A topic's
 * messages are fetched from the server page by page and cached by message id, and replies and read
 * marks are posted before they are cached. preInit must run before any method that touches the
 * cache, because it creates both daos.
 */
package com.bririrex.app.sdk.bz.feedback.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackMsgDao;
import com.bririrex.app.sdk.bz.feedback.model.Feedback;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackMsg;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackTypeGroup;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.listener.AbsSvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户反馈：提交反馈(可附日志)，反馈互动消息的收发与本地缓存
 */
public class FeedBackService extends AbsService {
    private static final String TAG = "FeedBackService";
    public FeedBackDao localDao;
    private FeedBackMsgDao msgDao;

    public FeedBackService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        localDao = new FeedBackDao(mContext);
        msgDao = new FeedBackMsgDao(mContext);
    }

    /**
     * Folds a result into one int: -1 when there is no result, 0 on success, otherwise the
     * server's code. For example, a failed reply with code 1003 gives 1003.
     */
    private static int code(ServerRst<JSONObject> rst) {
        return rst == null ? -1 : (rst.isSuccess() ? 0 : rst.code);
    }

    public List<FeedbackTypeGroup> loadFeedbackTypeData() {
        ServerRst<JSONObject> rst = postJson(ServerApiV1.FEEDBACK_TYPES, new JSONObject());
        // Returns null when the request fails or the reply has no data array.
        if (rst == null || !rst.isSuccess() || rst.result == null || rst.result.optJSONArray("data") == null) {
            return null;
        }
        try {
            // Each element of the data array is mapped to a FeedbackTypeGroup; a mapping error is
            // logged and gives null.
            return JsonUtils.toObjectList(JsonUtils.getObjectMapper(), rst.result.optJSONArray("data").toString(), ArrayList.class, FeedbackTypeGroup.class);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return null;
        }
    }

    public int submitFeedback(String opinion, List<Integer> typeIds, Device device) {
        return submit(opinion, typeIds, device, null);
    }

    /**
     * Returns 0 on success, the server's code on failure, or -1 if anything throws.
     */
    private int submit(String opinion, List<Integer> typeIds, Device device, String logUrl) {
        try {
            JSONObject body = new JSONObject();
            body.put("content", opinion);
            body.put("types", new JSONArray(typeIds));
            if (device != null) {
                // Model, version and uuid are sent only when a device is given.
                body.put("model", device.model).put("version", device.version).put("uuid", device.devUuid);
            }
            body.put("appVer", AppLib.getInstance().appVer);
            // logUrl may be null; org.json removes a key that is put with null, so no logUrl is
            // sent then.
            body.put("logUrl", logUrl);
            ServerRst<JSONObject> rst = postJson(ServerApiV1.FEEDBACK_SUBMIT, body);
            if (code(rst) == 0) {
                Feedback feedback = new Feedback();
                // The topic id returned by the server keys the local row, and the date is the
                // local time of submission.
                feedback.feedbackId = rst.result.optLong("id");
                feedback.feedbackDes = opinion;
                feedback.feedbackDate = new Date();
                localDao.insert(feedback);
            }
            return code(rst);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }

    /** 在后台上传最新的应用日志后再提交反馈；结果通过listener返回 */
    public void submitLogFile(final Device device, final List<Integer> typeIds, final String opinion, final ISvrUploadListener<Void> listener) {
        new VRunnable("feedback_log") {
            @Override
            public void vrun() {
                uploadLogAndSubmit(device, typeIds, opinion, listener);
            }
        }.start();
    }

    private void uploadLogAndSubmit(final Device device, final List<Integer> typeIds, final String opinion, final ISvrUploadListener<Void> listener) {
        File newest = null;
        // listFiles returns null for a missing directory, and the loop condition then skips the
        // scan.
        File[] logs = new File(StorageMgr.CACHE_PATH_LOG).listFiles();
        for (int i = 0; logs != null && i < logs.length; i++) {
            // Keeps the regular file with the largest lastModified, that is, the most recently
            // written log.
            if (logs[i].isFile() && (newest == null || logs[i].lastModified() > newest.lastModified())) {
                newest = logs[i];
            }
        }
        // onStart fires before either branch, so the listener sees the start before any result.
        listener.onStart(null);
        if (newest == null) {
            // With no log file, the feedback is submitted without a log URL.
            finishSubmit(opinion, typeIds, device, null, listener);
            return;
        }
        // Example: user id 42 and log app.log give the path feedback/42/app.log.
        String dest = "feedback/" + AppLib.getInstance().userMgr.getUser().id + "/" + newest.getName();
        AppLib.getInstance().cloudMgr.upload2ALiYun(newest, dest, new AbsSvrUploadListener<Object>() {
            @Override
            public void onFinish(Object obj) {
                // If the upload result is not an UploadInfo, the feedback is still submitted, with
                // no log URL.
                String url = obj instanceof UploadInfo ? ((UploadInfo) obj).remotePath : null;
                finishSubmit(opinion, typeIds, device, url, listener);
            }

            @Override
            public void onUpError(Object obj, Exception e) {
                // When the upload fails, the feedback is not submitted.
                listener.onUpError(null, e);
            }
        }, true);
    }

    /**
     * Passes the outcome of submit to the listener: 0 calls onFinish, and any other value calls
     * onUpError.
     */
    private void finishSubmit(String opinion, List<Integer> typeIds, Device device, String logUrl, ISvrUploadListener<Void> listener) {
        if (submit(opinion, typeIds, device, logUrl) == 0) {
            listener.onFinish(null);
        } else {
            listener.onUpError(null, new Exception("submit feedback failed"));
        }
    }

    /** 本人提交过的反馈，新的在前 */
    public List<Feedback> queryRecentlyList() {
        return localDao.queryAll();
    }

    /** 本地缓存的互动消息，没有时返回null */
    public Feedback queryFromRecentlyList(long feedbackId) {
        // Reads only the cache, never the server.
        List<FeedbackMsg> msgs = msgDao.queryByFeedbackId(feedbackId);
        if (msgs.isEmpty()) {
            return null;
        }
        Feedback feedback = new Feedback();
        feedback.feedbackId = feedbackId;
        // Sorted by FeedbackMsg.compareTo, so the newest commitDate comes first. msgCount is the
        // number of cached messages.
        Collections.sort(msgs);
        feedback.msgList = msgs;
        feedback.msgCount = msgs.size();
        return feedback;
    }

    /** 从服务器分页查询互动消息并缓存 */
    public List<FeedbackMsg> queryInteractionsByTheme(long feedbackId, int pageNum, int pageSize) throws Exception {
        ServerRst<JSONObject> rst = postJson(ServerApiV1.FEEDBACK_LIST,
                new JSONObject().put("feedbackId", feedbackId).put("pageNum", pageNum).put("pageSize", pageSize));
        // Returns null when the request fails, and an empty list when the reply has no data array.
        if (rst == null || !rst.isSuccess() || rst.result == null) {
            return null;
        }
        JSONArray data = rst.result.optJSONArray("data");
        List<FeedbackMsg> msgs = data == null ? null
                : JsonUtils.toObjectList(JsonUtils.getObjectMapper(), data.toString(), ArrayList.class, FeedbackMsg.class);
        if (msgs == null) {
            return new ArrayList<>();
        }
        for (FeedbackMsg msg : msgs) {
            // Each message is tagged with the topic id before caching, so queryByFeedbackId finds
            // it. Inserting replaces a cached row with the same message id.
            msg.feedbackId = feedbackId;
            msgDao.insert(msg);
        }
        return msgs;
    }

    public int insertFeedbackMsg(FeedbackMsg msg) {
        try {
            ServerRst<JSONObject> rst = postJson(ServerApiV1.FEEDBACK_REPLY,
                    new JSONObject().put("feedbackId", msg.feedbackId).put("msg", msg.msg));
            if (code(rst) == 0) {
                // The id the server gives the reply keys the cached row, and the reply is cached
                // only after the server accepts it.
                msg.id = rst.result.optLong("id");
                msgDao.insert(msg);
            }
            return code(rst);
        } catch (Exception e) {
            return -1;
        }
    }

    /** 标记消息已读 */
    public int setFbMsgStatu(FeedbackMsg msg) {
        try {
            // msg is cached as passed. This method does not change msg.unread, so the cached row
            // holds whatever value the caller set.
            int rst = code(postJson(ServerApiV1.FEEDBACK_READ, new JSONObject().put("id", msg.id)));
            if (rst == 0) {
                msgDao.insert(msg);
            }
            return rst;
        } catch (Exception e) {
            return -1;
        }
    }
}
