/*
 * Stores track event points in the trackpoint table through the content provider, one row per
 * device, time and type, with the full point as JSON in data. insertAndUpdate is the upsert path,
 * and it also records the owning track's start in track_start. Plain insert and update write only
 * the columns that values() builds. queryAll rebuilds every point in time order and sets its id
 * from _id, which update then matches on.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹事件点表，按设备、时间、类型唯一
 */
public class TrackPointDao extends DbDao<TrackPointData> {
    private static final String TAG = "TrackPointDao";
    public static final String PATH = "trackpoint";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE trackpoint (_id INTEGER PRIMARY KEY AUTOINCREMENT,bssid VARCHAR,track_start BIGINT,"
            + "time BIGINT,type INTEGER,data TEXT)";

    public TrackPointDao(Context ctx) {
        super(ctx);
    }

    /**
     * track_start is not set here, so insert leaves it empty and an update by _id leaves it
     * unchanged.
     */
    private ContentValues values(TrackPointData p) {
        ContentValues v = new ContentValues();
        v.put("bssid", p.devBssid);
        v.put("time", p.time);
        v.put("type", p.type);
        try {
            v.put("data", JsonUtils.getObjectMapper().writeValueAsString(p));
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return v;
    }

    @Override
    public void insert(TrackPointData p) {
        mContext.getContentResolver().insert(CONTENT_URI, values(p));
    }

    @Override
    public int update(TrackPointData p) {
        return mContext.getContentResolver().update(CONTENT_URI, values(p), BaseColumns._ID + "=?", new String[]{String.valueOf(p.id)});
    }

    /** 写入轨迹(开始于trackStart)的事件点，已存在时覆盖 */
    public void insertAndUpdate(TrackPointData p, long trackStart, long duration) {
        ContentValues v = values(p);
        v.put("track_start", trackStart);
        String[] args = {String.valueOf(p.devBssid), String.valueOf(p.time), String.valueOf(p.type)};
        // Tries an update first, matching bssid, time and type. A new row is inserted only when no
        // row matched, so repeat calls replace the point instead of adding duplicates.
        if (mContext.getContentResolver().update(CONTENT_URI, v, "bssid=? and time=? and type=?", args) <= 0) {
            mContext.getContentResolver().insert(CONTENT_URI, v);
        }
    }

    @Override
    public List<TrackPointData> queryAll() {
        List<TrackPointData> list = new ArrayList<>();
        // Ascending time across all devices and tracks. Rows that fail to parse are logged and
        // skipped.
        Cursor c = mContext.getContentResolver().query(CONTENT_URI, null, null, null, "time");
        if (c != null) {
            while (c.moveToNext()) {
                try {
                    TrackPointData p = JsonUtils.getObjectMapper().readValue(c.getString(c.getColumnIndex("data")), TrackPointData.class);
                    // The row's _id replaces any id in the JSON, so update() targets this row.
                    p.id = c.getLong(c.getColumnIndex(BaseColumns._ID));
                    list.add(p);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
            c.close();
        }
        return list;
    }
}
