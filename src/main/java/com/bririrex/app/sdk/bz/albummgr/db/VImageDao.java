package com.bririrex.app.sdk.bz.albummgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.provider.VYDdpContract;

import java.util.List;

/**
 * The album's pictures (table vimage).
 */
public class VImageDao extends VFileDao<VImage> {
    public static final String PATH = "vimage";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String COLUMN_ATTACH_VIDEO = "attach_video_url";
    public static final String CREATE_SQL = "CREATE TABLE " + PATH + " (" + BASE_COLUMNS_SQL + ","
            + COLUMN_ATTACH_VIDEO + " VARCHAR)";

    public VImageDao(Context context) {
        super(context);
    }

    @Override
    protected Uri uri() {
        return CONTENT_URI;
    }

    @Override
    protected VImage newFile() {
        return new VImage();
    }

    @Override
    protected void putExtra(VImage file, ContentValues values) {
        values.put(COLUMN_ATTACH_VIDEO, file.attachVideoUrl);
    }

    @Override
    protected void readExtra(VImage file, Cursor c) {
        file.attachVideoUrl = c.getString(c.getColumnIndexOrThrow(COLUMN_ATTACH_VIDEO));
    }

    /** The album's files of the types not yet downloaded, as the live event tabs list them (the first page without its limit). */
    public List<VImage> queryImageByAlbumIdAndType(int albumId, int[] types) {
        return queryTopSizeByAlbumIdAndType(albumId, -1, types);
    }

    /** The picture taken with a video; onlyExist leaves out deleted ones. */
    public VImage queryByAttachVideoPath(String videoPath, boolean onlyExist) {
        List<VImage> list = query(COLUMN_ATTACH_VIDEO + "=?" + (onlyExist ? " AND " + COLUMN_IS_DELETED + "=0" : ""),
                new String[]{String.valueOf(videoPath)}, COLUMN_CREATE_TIME + " DESC", 1);
        return list.isEmpty() ? null : list.get(0);
    }
}
