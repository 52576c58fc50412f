/*
 * Caches feedback messages locally, one row per message id. The whole message is stored as JSON in
 * data, and msg_id and feedback_id are copied to columns for lookup. insert works as an upsert
 * built on update, and reads parse the JSON back into FeedbackMsg.
 */
package com.bririrex.app.sdk.bz.feedback.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bririrex.app.sdk.bz.feedback.model.FeedbackMsg;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;

/**
 * 反馈互动消息的本地缓存，按消息id一行
 */
public class FeedBackMsgDao extends DbDao<FeedbackMsg> {
    public static final String PATH = "feedbackmsg";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE feedbackmsg (_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_id BIGINT,feedback_id BIGINT,data TEXT)";

    public FeedBackMsgDao(Context ctx) {
        super(ctx);
    }

    private ContentValues values(FeedbackMsg m) {
        ContentValues v = new ContentValues();
        v.put("msg_id", m.id);
        v.put("feedback_id", m.feedbackId);
        try {
            // If serialisation fails, the error is logged and the row is written without data.
            v.put("data", JsonUtils.getObjectMapper().writeValueAsString(m));
        } catch (Exception e) {
            VLog.e("FeedBackMsgDao", e);
        }
        return v;
    }

    /** 按消息id插入或覆盖 */
    @Override
    public void insert(FeedbackMsg m) {
        // update returns the count of rows with this msg_id. Only when that count is 0 is a new
        // row added, so inserting one message again keeps a single row.
        if (update(m) <= 0) {
            mContext.getContentResolver().insert(CONTENT_URI, values(m));
        }
    }

    @Override
    public int update(FeedbackMsg m) {
        return mContext.getContentResolver().update(CONTENT_URI, values(m), "msg_id=?", new String[]{String.valueOf(m.id)});
    }

    private List<FeedbackMsg> query(String selection, String[] args) {
        // No sort order is given, so callers sort. A row whose JSON fails to parse is logged and
        // mapped to null.
        return query(CONTENT_URI, selection, args, null, c -> {
            try {
                return JsonUtils.getObjectMapper().readValue(c.getString(c.getColumnIndex("data")), FeedbackMsg.class);
            } catch (Exception e) {
                VLog.e("FeedBackMsgDao", e);
                return null;
            }
        });
    }

    @Override
    public List<FeedbackMsg> queryAll() {
        return query(null, null);
    }

    public List<FeedbackMsg> queryByFeedbackId(long feedbackId) {
        // All cached messages of one topic, unsorted.
        return query("feedback_id=?", new String[]{String.valueOf(feedbackId)});
    }
}
