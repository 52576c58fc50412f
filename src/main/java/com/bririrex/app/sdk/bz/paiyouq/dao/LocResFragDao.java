/*
 * Stores locally saved stories in the story table through the app's content provider, keyed by
 * each story's own id in frag_id. values() turns a Resfrag into a row: a few columns used for
 * filtering and sorting, plus the whole object as JSON in data. insert and update write that row.
 * Reads rebuild each object from data alone, so only fields the JSON keeps survive a save and
 * load.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的故事(我的行程)
 */
public class LocResFragDao extends DbDao<Resfrag> {
    public static final String PATH = "story";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE story (_id INTEGER PRIMARY KEY AUTOINCREMENT,frag_id BIGINT,is_deleted TINYINT,commit_date BIGINT,data TEXT)";

    public LocResFragDao(Context ctx) {
        super(ctx);
    }

    /**
     * Copies id, isDeleted and commitDate into their own columns so rows can be matched and
     * sorted. If JSON writing fails, the error is logged and the row goes out without a data
     * column.
     */
    private ContentValues values(Resfrag frag) {
        ContentValues v = new ContentValues();
        v.put("frag_id", frag.id);
        v.put("is_deleted", frag.isDeleted);
        v.put("commit_date", frag.commitDate);
        try {
            v.put("data", JsonUtils.getObjectMapper().writeValueAsString(frag));
        } catch (Exception e) {
            VLog.e("LocResFragDao", e);
        }
        return v;
    }

    @Override
    public void insert(Resfrag frag) {
        mContext.getContentResolver().insert(CONTENT_URI, values(frag));
    }

    @Override
    public int update(Resfrag frag) {
        // Matches on frag_id, not _id, so every row holding this story id is overwritten. The
        // return is how many rows matched, and is 0 when the story was never inserted.
        return mContext.getContentResolver().update(CONTENT_URI, values(frag), "frag_id=?", new String[]{String.valueOf(frag.id)});
    }

    @Override
    public List<Resfrag> queryAll() {
        List<Resfrag> list = new ArrayList<>();
        // Newest commitDate first. A row whose data fails to parse is logged and skipped, so the
        // list can be shorter than the cursor.
        Cursor c = mContext.getContentResolver().query(CONTENT_URI, null, null, null, "commit_date DESC");
        if (c != null) {
            while (c.moveToNext()) {
                try {
                    list.add(JsonUtils.getObjectMapper().readValue(c.getString(c.getColumnIndex("data")), Resfrag.class));
                } catch (Exception e) {
                    VLog.e("LocResFragDao", e);
                }
            }
            c.close();
        }
        return list;
    }

    /** 未删除的故事数 */
    public int queryUndeleteCount() {
        // Counts rows whose is_deleted column equals 0. A null cursor counts as 0.
        Cursor c = mContext.getContentResolver().query(CONTENT_URI, null, "is_deleted=?", new String[]{"0"}, null);
        int count = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        return count;
    }
}
