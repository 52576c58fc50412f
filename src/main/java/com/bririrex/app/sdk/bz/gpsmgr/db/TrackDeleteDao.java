/*
 * Stores, per camera and keyed by bssid, whether its tracks were deleted, when that happened, and
 * the three local folders used for them, all through the provider's trackdelete URI. values turns
 * a TrackDeleteInfo into a row and the private query turns rows back into objects, so both must
 * list the same columns. Rows are found and updated by bssid rather than by _id.
 */
package com.bririrex.app.sdk.bz.gpsmgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.gpsmgr.model.TrackDeleteInfo;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;

import java.util.List;

/**
 * Cameras whose tracks the user deleted (table track_delete).
 */
public class TrackDeleteDao extends DbDao<TrackDeleteInfo> {
    public static final String PATH = "trackdelete";
    public static final String TABLE = "track_delete";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String COLUMN_BSSID = "bssid";
    public static final String COLUMN_DELETE = "is_delete";
    public static final String COLUMN_TIME = "delete_time";
    public static final String COLUMN_TRACK_DIR = "track_dir";
    public static final String COLUMN_SPORT_DIR = "sport_dir";
    public static final String COLUMN_CACHE_DIR = "cache_dir";
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE + " (" + BaseColumns._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_BSSID + " VARCHAR," + COLUMN_DELETE + " TINYINT,"
            + COLUMN_TIME + " BIGINT," + COLUMN_TRACK_DIR + " VARCHAR," + COLUMN_SPORT_DIR + " VARCHAR,"
            + COLUMN_CACHE_DIR + " VARCHAR)";

    public TrackDeleteDao(Context context) {
        super(context);
    }

    /**
     * Leaves _id out, so insert gets a new autoincrement id and update keeps the row's id. The
     * delete flag is stored as 1 or 0.
     */
    private ContentValues values(TrackDeleteInfo info) {
        ContentValues v = new ContentValues();
        v.put(COLUMN_BSSID, info.getBssid());
        v.put(COLUMN_DELETE, info.isDelete() ? 1 : 0);
        v.put(COLUMN_TIME, info.getDeleteTime());
        v.put(COLUMN_TRACK_DIR, info.getLocalTrackDirPath());
        v.put(COLUMN_SPORT_DIR, info.getLocalSportDirPath());
        v.put(COLUMN_CACHE_DIR, info.getCacheTrackDirPath());
        return v;
    }

    /**
     * Hands a per-row mapper to the inherited query. getColumnIndexOrThrow throws if a column is
     * missing from the cursor. A stored is_delete counts as deleted only when it is exactly 1.
     */
    private List<TrackDeleteInfo> query(String selection, String[] args) {
        return query(CONTENT_URI, selection, args, null, c -> {
            TrackDeleteInfo info = new TrackDeleteInfo();
            info.setId(c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID)));
            info.setBssid(c.getString(c.getColumnIndexOrThrow(COLUMN_BSSID)));
            info.setDelete(c.getInt(c.getColumnIndexOrThrow(COLUMN_DELETE)) == 1);
            info.setDeleteTime(c.getLong(c.getColumnIndexOrThrow(COLUMN_TIME)));
            info.setLocalTrackDirPath(c.getString(c.getColumnIndexOrThrow(COLUMN_TRACK_DIR)));
            info.setLocalSportDirPath(c.getString(c.getColumnIndexOrThrow(COLUMN_SPORT_DIR)));
            info.setCacheTrackDirPath(c.getString(c.getColumnIndexOrThrow(COLUMN_CACHE_DIR)));
            return info;
        });
    }

    @Override
    public List<TrackDeleteInfo> queryAll() {
        return query(null, null);
    }

    public TrackDeleteInfo queryByBssid(String bssid) {
        // Only the first matching row is returned, so duplicate rows for one camera are ignored.
        // String.valueOf turns a null bssid into the text "null".
        List<TrackDeleteInfo> list = query(COLUMN_BSSID + "=?", new String[]{String.valueOf(bssid)});
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void insert(TrackDeleteInfo info) {
        mContext.getContentResolver().insert(CONTENT_URI, values(info));
    }

    @Override
    public int update(TrackDeleteInfo info) {
        // Matches on bssid, so every row of that camera is rewritten. Returns the number of rows
        // changed, which is 0 when the camera has no row.
        return mContext.getContentResolver().update(CONTENT_URI, values(info), COLUMN_BSSID + "=?",
                new String[]{String.valueOf(info.getBssid())});
    }
}
