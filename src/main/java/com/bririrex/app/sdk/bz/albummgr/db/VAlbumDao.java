/*
 * Reads and writes album rows through the app's content provider and maps each row to a VAlbum.
 * All reads go through one query helper that orders rows by ascending id. insert writes a row and
 * then looks it up again by folder key to learn its id. update matches on that id, so an album
 * needs an id from insert or a read before it can be updated.
 */
package com.bririrex.app.sdk.bz.albummgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;

import java.util.List;

/**
 * One album per camera folder (table valbum): folder key, shown name and camera BSSID.
 */
public class VAlbumDao extends DbDao<VAlbum> {
    public static final String PATH = "valbum";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String COLUMN_KEY = "folder_key";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DEV_NAME = "dev_name";
    public static final String CREATE_SQL = "CREATE TABLE " + PATH + " (" + BaseColumns._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_KEY + " VARCHAR," + COLUMN_NAME + " VARCHAR,"
            + COLUMN_DEV_NAME + " VARCHAR)";

    public VAlbumDao(Context context) {
        super(context);
    }

    private List<VAlbum> query(String selection, String[] args) {
        // Ascending id order puts the most recently inserted row last.
        return query(CONTENT_URI, selection, args, BaseColumns._ID + " ASC", c -> {
            VAlbum album = new VAlbum();
            album.id = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
            album.key = c.getString(c.getColumnIndexOrThrow(COLUMN_KEY));
            album.name = c.getString(c.getColumnIndexOrThrow(COLUMN_NAME));
            album.devName = c.getString(c.getColumnIndexOrThrow(COLUMN_DEV_NAME));
            return album;
        });
    }

    private ContentValues values(VAlbum album) {
        ContentValues v = new ContentValues();
        v.put(COLUMN_KEY, album.key);
        v.put(COLUMN_NAME, album.name);
        v.put(COLUMN_DEV_NAME, album.devName);
        return v;
    }

    @Override
    public List<VAlbum> queryAll() {
        return query(null, null);
    }

    public List<VAlbum> queryByDevName(String devName) {
        // String.valueOf turns a null name into the text "null", so the query never binds a null.
        return query(COLUMN_DEV_NAME + "=?", new String[]{String.valueOf(devName)});
    }

    @Override
    public void insert(VAlbum album) {
        mContext.getContentResolver().insert(CONTENT_URI, values(album));
        // The id comes from re-querying by key. With duplicate keys the last, most recently
        // inserted row wins, and if nothing matches album.id keeps its value.
        List<VAlbum> list = query(COLUMN_KEY + "=?", new String[]{String.valueOf(album.key)});
        if (!list.isEmpty()) {
            album.id = list.get(list.size() - 1).id;
        }
    }

    @Override
    public int update(VAlbum album) {
        return mContext.getContentResolver().update(CONTENT_URI, values(album), BaseColumns._ID + "=?",
                new String[]{String.valueOf(album.id)});
    }
}
