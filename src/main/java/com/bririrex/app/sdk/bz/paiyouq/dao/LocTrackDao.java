/*
 * Keeps local driving-track summaries in the track table through the content provider. The device
 * bssid and create_time are query columns, and the whole MotionTrack is stored as JSON in data.
 * Rows are addressed by the provider's _id: insert copies the new row id back into track.id, and
 * query() overwrites each parsed track's id with _id, so update and deleteTrack depend on that id.
 * The update helpers read the stored track, change one field and write the whole JSON back; they
 * do nothing if no row matches.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地行车轨迹表，统计信息以json保存
 */
public class LocTrackDao extends DbDao<MotionTrack> {
    private static final String TAG = "LocTrackDao";
    public static final String PATH = "track";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE track (_id INTEGER PRIMARY KEY AUTOINCREMENT,bssid VARCHAR,create_time BIGINT,data TEXT)";

    public LocTrackDao(Context ctx) {
        super(ctx);
    }

    /**
     * Only devBssid and createTime get their own columns, for the bssid and create_time lookups.
     * If JSON writing fails, the error is logged and the row has no data column.
     */
    private ContentValues values(MotionTrack track) {
        ContentValues v = new ContentValues();
        v.put("bssid", track.devBssid);
        v.put("create_time", track.createTime);
        try {
            v.put("data", JsonUtils.getObjectMapper().writeValueAsString(track));
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return v;
    }

    @Override
    public void insert(MotionTrack track) {
        // The row id is taken from the last segment of the returned Uri, e.g. a Uri ending in
        // /track/42 gives id 42. A null Uri or a non-numeric segment leaves track.id unchanged.
        Uri uri = mContext.getContentResolver().insert(CONTENT_URI, values(track));
        if (uri != null && uri.getLastPathSegment() != null) {
            try {
                track.id = Long.parseLong(uri.getLastPathSegment());
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    public int update(MotionTrack track) {
        return mContext.getContentResolver().update(CONTENT_URI, values(track), BaseColumns._ID + "=?", new String[]{String.valueOf(track.id)});
    }

    private ArrayList<MotionTrack> query(String selection, String[] args) {
        ArrayList<MotionTrack> list = new ArrayList<>();
        // Every read sorts newest create_time first. Rows that fail to parse are logged and
        // dropped.
        Cursor c = mContext.getContentResolver().query(CONTENT_URI, null, selection, args, "create_time DESC");
        if (c != null) {
            while (c.moveToNext()) {
                try {
                    MotionTrack track = JsonUtils.getObjectMapper().readValue(c.getString(c.getColumnIndex("data")), MotionTrack.class);
                    // The _id column wins over any id stored inside the JSON, keeping id aligned
                    // with the row that update and deleteTrack match on.
                    track.id = c.getLong(c.getColumnIndex(BaseColumns._ID));
                    list.add(track);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
            c.close();
        }
        return list;
    }

    @Override
    public List<MotionTrack> queryAll() {
        return query(null, null);
    }

    private MotionTrack queryById(long id) {
        List<MotionTrack> list = query(BaseColumns._ID + "=?", new String[]{String.valueOf(id)});
        // Returns null when no row has this id.
        return list.isEmpty() ? null : list.get(0);
    }

    /** 该设备的全部轨迹记录，用于比对设备上已删除的轨迹 */
    public ArrayList<MotionTrack> queryAlreadyDelete(String bssid) {
        // Returns every track of the device, newest first, whatever its state.
        return query("bssid=?", new String[]{String.valueOf(bssid)});
    }

    public MotionTrack queryByCreateTime(String bssid, long createTime) {
        // Exact match on device and start time. If several rows match, the one first in
        // create_time order is returned, and null if none match.
        List<MotionTrack> list = query("bssid=? and create_time=?", new String[]{String.valueOf(bssid), String.valueOf(createTime)});
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteTrack(MotionTrack track) {
        // Removes by _id, so track.id must come from insert or from a query of this DAO.
        mContext.getContentResolver().delete(CONTENT_URI, BaseColumns._ID + "=?", new String[]{String.valueOf(track.id)});
    }

    public void updateDoneTag(long id, boolean isDone) {
        MotionTrack track = queryById(id);
        if (track != null) {
            track.isDone = isDone;
            update(track);
        }
    }

    public void updateResourcePath(long id, String resourcePath) {
        MotionTrack track = queryById(id);
        if (track != null) {
            track.resourcePath = resourcePath;
            update(track);
        }
    }

    public void updateThumeb(long id, String thumbUrl) {
        MotionTrack track = queryById(id);
        if (track != null) {
            track.thumbUrl = thumbUrl;
            update(track);
        }
    }

    /** 轨迹文件夹改名(时长变化)后同步时长与文件夹名 */
    public void updateDuration(String bssid, GpsTrack gpsTrack) {
        // The stored track is found by its start time, so gpsTrack.start must equal the createTime
        // saved when the track was inserted.
        MotionTrack track = queryByCreateTime(bssid, gpsTrack.start);
        if (track != null) {
            // The division by 1000 drops the remainder: 125900 is stored as 125.
            track.totalTime = gpsTrack.duration / 1000;
            track.trackFolderName = gpsTrack.trackFolderName;
            update(track);
        }
    }
}
