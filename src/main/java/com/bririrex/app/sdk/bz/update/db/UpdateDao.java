/*
 * Persists update info per model through the content provider, storing the whole object as JSON in
 * one column beside the model key. update falls back to insert when no row has the model, and
 * queries turn each stored JSON value back into an UpdateInfo.
 */
package com.bririrex.app.sdk.bz.update.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.utils.GsonUtils;

import java.util.List;

/**
 * 升级信息表：每个型号一行(App也是一行)，信息以json保存
 */
public class UpdateDao extends DbDao<UpdateInfo> {
    public static final String PATH = "vupdateinfo";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE vupdateinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,model VARCHAR,data TEXT)";

    public UpdateDao(Context ctx) {
        super(ctx);
    }

    private ContentValues values(UpdateInfo info) {
        ContentValues values = new ContentValues();
        values.put("model", info.model);
        values.put("data", GsonUtils.toJson(info));
        return values;
    }

    @Override
    public void insert(UpdateInfo info) {
        mContext.getContentResolver().insert(CONTENT_URI, values(info));
    }

    /** 按型号更新，不存在时插入 */
    @Override
    public int update(UpdateInfo info) {
        // Returns the number of updated rows, so a call that ended up inserting a new row returns
        // 0.
        int n = mContext.getContentResolver().update(CONTENT_URI, values(info), "model=?", new String[]{String.valueOf(info.model)});
        if (n <= 0) {
            insert(info);
        }
        return n;
    }

    private List<UpdateInfo> query(String selection, String[] args) {
        // Only the data column is read; the model column serves just as the lookup key.
        return query(CONTENT_URI, selection, args, null,
                cursor -> GsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("data")), UpdateInfo.class));
    }

    @Override
    public List<UpdateInfo> queryAll() {
        return query(null, null);
    }

    /**
     * A null model returns null without querying. When several rows share a model, the first one
     * the provider returns is used.
     */
    public UpdateInfo queryByModel(String model) {
        if (model == null) {
            return null;
        }
        List<UpdateInfo> list = query("model=?", new String[]{model});
        return list.isEmpty() ? null : list.get(0);
    }
}
