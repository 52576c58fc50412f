/*
 * Keeps each UserMsg as JSON in the data column, with type, time and status copied into their own
 * columns for filtering and sorting. insert writes the new row id back into the message, and reads
 * restore it from _id.
 */
package com.bririrex.app.sdk.bz.push2.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.utils.GsonUtils;

import java.util.List;

/**
 * 用户消息表
 */
public class UserMsgDao extends DbDao<UserMsg> {
    public static final String PATH = "push2";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE push2 (_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER,time BIGINT,status INTEGER,data TEXT)";
    public static final int TYPE_YUNYING = 100000;

    public UserMsgDao(Context ctx) {
        super(ctx);
    }

    /**
     * Serializes the whole message into data, so an update also refreshes the stored JSON to match
     * the status column.
     */
    private ContentValues values(UserMsg msg) {
        ContentValues v = new ContentValues();
        v.put("type", msg.getType());
        v.put("time", msg.getTime());
        v.put("status", msg.getStatus());
        v.put("data", GsonUtils.toJson(msg));
        return v;
    }

    @Override
    public void insert(UserMsg msg) {
        Uri uri = mContext.getContentResolver().insert(CONTENT_URI, values(msg));
        // The provider returns the new row's URI, whose last segment is the row id; a non-numeric
        // segment leaves the id unchanged.
        if (uri != null && uri.getLastPathSegment() != null) {
            try {
                msg.setId(Long.parseLong(uri.getLastPathSegment()));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    public int update(UserMsg msg) {
        return mContext.getContentResolver().update(CONTENT_URI, values(msg), BaseColumns._ID + "=?", new String[]{String.valueOf(msg.getId())});
    }

    public List<UserMsg> query(String selection, String[] args) {
        return query(CONTENT_URI, selection, args, "time DESC", c -> {
            UserMsg msg = GsonUtils.fromJson(c.getString(c.getColumnIndex("data")), UserMsg.class);
            if (msg != null) {
                // The row's _id overrides the id inside the JSON, which was serialized before
                // insert assigned an id.
                msg.setId(c.getLong(c.getColumnIndex(BaseColumns._ID)));
            }
            return msg;
        });
    }

    @Override
    public List<UserMsg> queryAll() {
        return query(null, null);
    }

    /** 时间段内的运营消息 */
    public List<UserMsg> queryUserMsgByYunYing(long startTime, long endTime) {
        // Both ends are inclusive: start 1000 and end 2000 return type 100000 rows with times 1000
        // through 2000, newest first.
        return query("type=? and time>=? and time<=?",
                new String[]{String.valueOf(TYPE_YUNYING), String.valueOf(startTime), String.valueOf(endTime)});
    }
}
