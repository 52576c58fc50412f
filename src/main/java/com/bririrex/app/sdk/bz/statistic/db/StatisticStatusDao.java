/*
 * Stores device status statistics through the app's content provider, one row per code and device
 * uuid. insert updates first and adds a row only when none matched. queryAll returns the rows
 * waiting for upload. delete removes a row by the same code and uuid key once the server has
 * accepted it.
 */
package com.bririrex.app.sdk.bz.statistic.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.statistic.model.StatisticStatusInfo;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;

import java.util.List;

/**
 * 设备状态统计表：每个设备每项一行，保存最新值
 */
public class StatisticStatusDao extends DbDao<StatisticStatusInfo> {
    public static final String PATH = "statisticstatus";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    /**
     * The model field is stored in the column named mode, and isNeedUpload in is_need_update.
     */
    public static final String CREATE_SQL = "CREATE TABLE statisticstatus (_id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR,code BIGINT,uuid VARCHAR,mode VARCHAR,value INTEGER,date BIGINT,is_need_update TINYINT)";
    private static final String WHERE = "code=? and uuid=?";

    public StatisticStatusDao(Context ctx) {
        super(ctx);
    }

    private ContentValues values(StatisticStatusInfo data) {
        ContentValues values = new ContentValues();
        values.put("name", data.name);
        values.put("code", data.code);
        values.put("uuid", data.uuid);
        values.put("mode", data.model);
        values.put("value", data.value);
        values.put("date", data.date);
        values.put("is_need_update", data.isNeedUpload);
        return values;
    }

    @Override
    public void insert(StatisticStatusInfo data) {
        // This is an upsert: update returns the number of matched rows, so zero means no row
        // exists yet for this code and uuid.
        if (update(data) <= 0) {
            mContext.getContentResolver().insert(CONTENT_URI, values(data));
        }
    }

    @Override
    public int update(StatisticStatusInfo data) {
        return mContext.getContentResolver().update(CONTENT_URI, values(data), WHERE,
                new String[]{String.valueOf(data.code), String.valueOf(data.uuid)});
    }

    /**
     * Uses the same code-and-uuid key as update, so it removes the single row that insert keeps
     * for that pair.
     */
    public int delete(StatisticStatusInfo data) {
        return mContext.getContentResolver().delete(CONTENT_URI, WHERE, new String[]{String.valueOf(data.code), String.valueOf(data.uuid)});
    }

    @Override
    public List<StatisticStatusInfo> queryAll() {
        // Only rows flagged 1 are read. is_need_update itself is not read back, so each returned
        // object keeps the default isNeedUpload of true.
        return query(CONTENT_URI, "is_need_update=?", new String[]{"1"}, null, cursor -> {
            StatisticStatusInfo info = new StatisticStatusInfo();
            info.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            info.name = cursor.getString(cursor.getColumnIndex("name"));
            info.code = cursor.getInt(cursor.getColumnIndex("code"));
            info.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            info.model = cursor.getString(cursor.getColumnIndex("mode"));
            info.value = cursor.getInt(cursor.getColumnIndex("value"));
            info.date = cursor.getLong(cursor.getColumnIndex("date"));
            return info;
        });
    }
}
