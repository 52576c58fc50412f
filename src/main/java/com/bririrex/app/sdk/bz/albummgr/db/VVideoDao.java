/*
 * Maps VVideo objects to rows of the vvideo table, reached through the content URI under the
 * provider's base URI. The table has the columns that BASE_COLUMNS_SQL declares plus four video
 * columns. putExtra and readExtra write and read those four columns as a pair, so a column added
 * to one must be added to the other and to CREATE_SQL. The query helpers pass their work to the
 * inherited queries and only adjust the limit.
 */
package com.bririrex.app.sdk.bz.albummgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.provider.VYDdpContract;

import java.util.List;

/**
 * The album's videos (table vvideo).
 */
public class VVideoDao extends VFileDao<VVideo> {
    public static final String PATH = "vvideo";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String COLUMN_START = "start_time";
    public static final String COLUMN_END = "end_time";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_CODE_RATE = "code_rate";
    /**
     * Start, end and duration are stored as BIGINT to hold the long fields; code_rate is an
     * INTEGER to hold the int field.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + PATH + " (" + BASE_COLUMNS_SQL + ","
            + COLUMN_START + " BIGINT," + COLUMN_END + " BIGINT," + COLUMN_DURATION + " BIGINT,"
            + COLUMN_CODE_RATE + " INTEGER)";

    public VVideoDao(Context context) {
        super(context);
    }

    @Override
    protected Uri uri() {
        return CONTENT_URI;
    }

    @Override
    protected VVideo newFile() {
        return new VVideo();
    }

    @Override
    protected void putExtra(VVideo file, ContentValues values) {
        values.put(COLUMN_START, file.startTime);
        values.put(COLUMN_END, file.endTime);
        values.put(COLUMN_DURATION, file.duration);
        values.put(COLUMN_CODE_RATE, file.codeRate);
    }

    @Override
    protected void readExtra(VVideo file, Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
        // cursor, so every query whose rows reach readExtra must include all four video columns.
        file.startTime = c.getLong(c.getColumnIndexOrThrow(COLUMN_START));
        file.endTime = c.getLong(c.getColumnIndexOrThrow(COLUMN_END));
        file.duration = c.getLong(c.getColumnIndexOrThrow(COLUMN_DURATION));
        file.codeRate = c.getInt(c.getColumnIndexOrThrow(COLUMN_CODE_RATE));
    }

    /** The newest downloaded videos; size -1 for all. */
    public List<VBaseFile> queryAllLocal(int size, boolean isAdmin) {
        return queryAllLocal(size);
    }

    /** The album's files of the types not yet downloaded, as the live event tabs list them (the first page without its limit). */
    public List<VVideo> queryVideoByAlbumIdAndType(int albumId, int[] types) {
        // A size of -1 asks the inherited query for every matching row instead of a first page.
        return queryTopSizeByAlbumIdAndType(albumId, -1, types);
    }

    /**
     * Takes the whole list from queryExistByAlbumIdAndType and cuts it afterwards. With size 5 and
     * 8 rows it returns the first 5. With size 0 or -1, or with 5 rows or fewer, it returns the
     * list unchanged. The cut list is a subList view backed by the full list.
     */
    public List<VVideo> queryTopSizeByAlbumIdAndTypeDownloadEnd(int albumId, int size, int[] types) {
        List<VVideo> list = queryExistByAlbumIdAndType(albumId, types);
        return size > 0 && list.size() > size ? list.subList(0, size) : list;
    }
}
