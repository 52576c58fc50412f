/*
 * Client for the community server and cloud storage: uploads files, submits stories and event
 * entries, pages through a user's stories, collections and comments, and turns server messages
 * into local user messages. Uploads run on a background VRunnable. Each object is named by the
 * file's MD5 plus extension, and progress from the cloud manager is copied back onto the caller's
 * UploadInfo. Server calls go through the private Nao helper. Write calls reduce the reply to an
 * int code (0 success, the server code otherwise, -1 for a failure without code or an exception);
 * queries return lists that are empty or null on failure.
 */
package com.bririrex.app.sdk.bz.paiyouq.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.cloud.TokenMgr;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.paiyouq.dao.PrivateMsgNao;
import com.bririrex.app.sdk.bz.paiyouq.dao.ResCommentNao;
import com.bririrex.app.sdk.bz.paiyouq.dao.ResFragDao;
import com.bririrex.app.sdk.bz.paiyouq.model.EventInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.paiyouq.model.ResEnshrine;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.bz.push2.service.UserMsgService;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.listener.AbsSvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区存储服务：资源上传、故事与活动投稿提交、用户分享/收藏查询、系统消息
 */
public class StorageService extends AbsService {
    private static final String TAG = "StorageService";
    /**
     * Type given to the locally built open-location message in buildOpenLocationMsg.
     */
    public static final int MSG_TYPE_OPEN_LOCATION = 100002;
    public final ResFragDao fragDao = new ResFragDao();
    public final ResCommentNao commentDao = new ResCommentNao();
    public final PrivateMsgNao msgNao = new PrivateMsgNao();
    /**
     * Private DAO used for every server call of this service, reaching AbsSrvDao's postJson
     * through Nao.post.
     */
    private final Nao nao = new Nao();

    /** 本服务自己的接口调用 */
    private static class Nao extends AbsSrvDao {
        /**
         * Thin pass-through that gives this class access to the inherited postJson.
         */
        ServerRst<JSONObject> post(String url, JSONObject body) throws CommNetworkException {
            return postJson(url, body);
        }
    }

    public StorageService(Context context) {
        super(context);
    }

    /** 在后台上传到云存储，完成后upload.remotePath为远程地址 */
    public void upload(final UploadInfo upload, final ISvrUploadListener listener) {
        // Returns without waiting; the listener later receives the same UploadInfo object that was
        // passed in, updated with progress and remotePath.
        new VRunnable("storage_upload") {
            @Override
            public void vrun() {
                uploadNow(upload, listener);
            }
        }.start();
    }

    private void uploadNow(final UploadInfo upload, final ISvrUploadListener listener) {
        File file = new File(upload.localPath);
        String ext = FileUtils.getFileExtension(upload.localPath);
        // Object name is the content MD5 plus the original extension, e.g. "<md5>.jpg", or the
        // bare digest when there is no extension; TokenMgr.getS3 builds the destination from it
        // and the UploadInfo.
        String dest = TokenMgr.getS3(upload, md5(file) + (ext.isEmpty() ? "" : "." + ext)).getRelativePath();
        // Adapter that forwards each cloud event to the caller's listener with the original upload
        // object, copying the counters and remotePath only when the event carries an UploadInfo.
        AppLib.getInstance().cloudMgr.upload2ALiYun(file, dest, new AbsSvrUploadListener<Object>() {
            @Override
            public void onStart(Object obj) {
                listener.onStart(upload);
            }

            @Override
            public void onUploadSize(Object obj) {
                // A payload that is not an UploadInfo still triggers the callback, with the
                // counters left as they were.
                if (obj instanceof UploadInfo) {
                    upload.current = ((UploadInfo) obj).current;
                    upload.total = ((UploadInfo) obj).total;
                }
                listener.onUploadSize(upload);
            }

            @Override
            public void onFinish(Object obj) {
                if (obj instanceof UploadInfo) {
                    upload.remotePath = ((UploadInfo) obj).remotePath;
                }
                listener.onFinish(upload);
            }

            @Override
            public void onUpError(Object obj, Exception e) {
                listener.onUpError(upload, e);
            }
        }, true);
    }

    /** 文件内容的MD5，读不到时为文件名 */
    private static String md5(File file) {
        // Reads in 64 KB chunks, so large files are hashed without loading them whole.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking with 0xff keeps negative bytes to two hex digits, so the 16-byte digest
                // becomes 32 lowercase characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            VLog.e(TAG, e);
            // Any failure, such as a missing file, falls back to the file name, so the upload
            // still gets a destination name.
            return file.getName();
        }
    }

    /** 上传头像并更新用户资料 */
    public void updateAvatar(String localPath, final User user, final ISvrUploadListener listener) {
        UploadInfo info = new UploadInfo();
        // resType 6 is the avatar type, which UploadInfo maps to the avatar folder.
        info.resType = 6;
        info.localPath = localPath;
        upload(info, new AbsSvrUploadListener<UploadInfo>() {
            @Override
            public void onFinish(UploadInfo obj) {
                // coverPath is written into the given User before updateUser, so the object keeps
                // the new path even when the update fails.
                user.coverPath = obj.remotePath;
                // updateUser returning 0 counts as success; any other value goes to onUpError with
                // the user.
                if (AppLib.getInstance().userMgr.updateUser(user) == 0) {
                    listener.onFinish(user);
                } else {
                    listener.onUpError(user, new Exception("update avatar failed"));
                }
            }

            @Override
            public void onUpError(UploadInfo obj, Exception e) {
                listener.onUpError(user, e);
            }
        });
    }

    private static int code(ServerRst<JSONObject> rst) {
        // Success maps to 0, and a failure whose code is 0 maps to -1 so a failed call never reads
        // as 0; other codes pass through, e.g. a code of 5 stays 5.
        return rst.isSuccess() ? 0 : (rst.code == 0 ? -1 : rst.code);
    }

    /**
     * Posts and reduces the reply to a code; any exception, network ones included, becomes -1
     * after logging.
     */
    private int postFrag(String url, JSONObject body) {
        try {
            return code(nao.post(url, body));
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }

    private JSONObject eventBody(EventInfo eventInfo) throws Exception {
        // resfrag goes through Jackson and is reparsed into an org.json object, so it nests as a
        // JSON object rather than as a string.
        return new JSONObject().put("id", eventInfo.id).put("eventId", eventInfo.eventId)
                .put("resfrag", new JSONObject(JsonUtils.getObjectMapper().writeValueAsString(eventInfo.resfrag)));
    }

    public int creatEvent(EventInfo eventInfo) {
        try {
            ServerRst<JSONObject> rst = nao.post(ServerApiV1.STO_EVENT_CREATE, eventBody(eventInfo));
            // On success the server's new id is written back into eventInfo; optLong gives 0 if
            // the reply has no id.
            if (rst.isSuccess() && rst.result != null) {
                eventInfo.id = rst.result.optLong("id");
            }
            return code(rst);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }

    /**
     * A failure while building the body also gives -1, without logging; updateEvent follows the
     * same rule.
     */
    public int auditEvent(EventInfo eventInfo) {
        try {
            return postFrag(ServerApiV1.STO_EVENT_AUDIT, eventBody(eventInfo));
        } catch (Exception e) {
            return -1;
        }
    }

    public int updateEvent(EventInfo eventInfo) {
        try {
            return postFrag(ServerApiV1.STO_EVENT_UPDATE, eventBody(eventInfo));
        } catch (Exception e) {
            return -1;
        }
    }

    /** 提交故事，成功时obj为故事id */
    public SvrRstWrapper<String> insertResFrag2Svr(Resfrag resfrag, List<Long> topicIds) {
        try {
            // The whole Resfrag is serialized by Jackson, and topicIds is added beside its fields.
            JSONObject body = new JSONObject(JsonUtils.getObjectMapper().writeValueAsString(resfrag));
            body.put("topicIds", new JSONArray(topicIds));
            ServerRst<JSONObject> rst = nao.post(ServerApiV1.STO_FRAGMENT_ADD, body);
            if (rst.isSuccess() && rst.result != null) {
                // Success carries the new id as text; optLong gives "0" if the reply has none.
                return new SvrRstWrapper<>(String.valueOf(rst.result.optLong("id")));
            }
            // Failure gives the text "-1" with the code from code(); an exception gives "-1" with
            // -1.
            return new SvrRstWrapper<>(String.valueOf(-1), code(rst));
        } catch (Exception e) {
            VLog.e(TAG, e);
            return new SvrRstWrapper<>(String.valueOf(-1), -1);
        }
    }

    /**
     * Shared pager for a user's story lists: network errors are rethrown to the caller, while a
     * failed reply or any other error yields an empty list.
     */
    private List<Resfrag> queryFrags(String url, int pageNum, int pageSize, long userId) throws CommNetworkException {
        List<Resfrag> list = new ArrayList<>();
        try {
            ServerRst<JSONObject> rst = nao.post(url, new JSONObject().put("userId", userId).put("pageNum", pageNum).put("pageSize", pageSize));
            JSONArray data = rst.isSuccess() && rst.result != null ? rst.result.optJSONArray("data") : null;
            if (data != null) {
                list.addAll(JsonUtils.toObjectList(JsonUtils.getObjectMapper(), data.toString(), ArrayList.class, Resfrag.class));
            }
        } catch (CommNetworkException e) {
            // Rethrown before the general catch so the caller can tell a network failure from an
            // empty page.
            throw e;
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return list;
    }

    public List<Resfrag> queryHotFragByUser(int pageNum, int pageSize, long userId) throws CommNetworkException {
        return queryFrags(ServerApiV1.STO_USER_FRAGS, pageNum, pageSize, userId);
    }

    public List<Resfrag> queryEnshireFragByUser(int pageNum, int pageSize, long userId) throws CommNetworkException {
        List<Resfrag> list = queryFrags(ServerApiV1.STO_USER_ENSHRINES, pageNum, pageSize, userId);
        for (Resfrag frag : list) {
            // Every story from the collections endpoint is flagged enshrineByMe, which
            // LocalStoryService.isCollectByMe also checks.
            frag.enshrineByMe = true;
        }
        return list;
    }

    /** 故事的一级评论(带前几条回复)，失败时为null */
    public List<ResComment> queryResComments(long fragId, int pageNum, int pageSize) {
        // Unlike the story lists, failure here gives null rather than an empty list, and network
        // errors are logged, not rethrown.
        try {
            ServerRst<JSONObject> rst = nao.post(ServerApiV1.STO_COMMENTS, new JSONObject().put("fragId", fragId)
                    .put("pageNum", pageNum).put("pageSize", pageSize));
            JSONArray data = rst.isSuccess() && rst.result != null ? rst.result.optJSONArray("data") : null;
            if (data != null) {
                return JsonUtils.toObjectList(JsonUtils.getObjectMapper(), data.toString(), ArrayList.class, ResComment.class);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /** 二级评论(回复) */
    public List<ResComment.SubComment> querySecondResComments(long lastId, long commentId, int pageNum, int pageSize) {
        // Same null-on-failure rule as queryResComments; lastId is sent along with the commentId
        // and paging values.
        try {
            ServerRst<JSONObject> rst = nao.post(ServerApiV1.STO_SUB_COMMENTS, new JSONObject().put("lastId", lastId)
                    .put("commentId", commentId).put("pageNum", pageNum).put("pageSize", pageSize));
            JSONArray data = rst.isSuccess() && rst.result != null ? rst.result.optJSONArray("data") : null;
            if (data != null) {
                return JsonUtils.toObjectList(JsonUtils.getObjectMapper(), data.toString(), ArrayList.class, ResComment.SubComment.class);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /** 收藏(add为true)或取消收藏故事，返回0成功 */
    public int optResEnshrine(ResEnshrine enshrine, boolean add, long fragId) {
        try {
            // A null enshrine sends createTime 0; any failure, including building the body, gives
            // -1.
            return postFrag(ServerApiV1.STO_ENSHRINE_OPT, new JSONObject().put("fragId", fragId).put("add", add)
                    .put("createTime", enshrine == null ? 0 : enshrine.createTime));
        } catch (Exception e) {
            return -1;
        }
    }

    /** 提示用户为设备打开定位的本地消息 */
    public void buildOpenLocationMsg(String deviceNames) {
        UserMsg msg = new UserMsg();
        msg.setType(MSG_TYPE_OPEN_LOCATION);
        msg.setTime(System.currentTimeMillis());
        msg.setDetail(deviceNames);
        // The message exists only locally and is delivered through the same push-arrival path that
        // queryNewComMsgs uses for server messages.
        UserMsgService.getInstance().onPushMsgArrive(msg, true);
    }

    /** 查询新的系统消息并保存 */
    public void queryNewComMsgs() {
        try {
            ServerRst<JSONObject> rst = nao.post(ServerApiV1.QUERY_USER_MSG, new JSONObject());
            JSONArray data = rst.isSuccess() && rst.result != null ? rst.result.optJSONArray("data") : null;
            // A failed reply, or one without a data array, adds no messages.
            if (data == null) {
                return;
            }
            List<UserMsg> msgs = JsonUtils.toObjectList(JsonUtils.getObjectMapper(), data.toString(), ArrayList.class, UserMsg.class);
            // Each message goes through the push-arrival path in the order the server listed them.
            for (UserMsg msg : msgs) {
                UserMsgService.getInstance().onPushMsgArrive(msg, true);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }
}
