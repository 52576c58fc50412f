/*
 * Key-value store for server replies on top of the app's content provider, with one row per unique
 * data_key. save upserts: it tries an update first and inserts only when no row matched. findOne
 * returns the stored text for a key, or null when the key is absent or the query gives no cursor.
 */
package com.bririrex.app.sdk.bz.devnet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.devnet.model.OfflineData;
import com.bririrex.app.sdk.provider.VYDdpContract;

/**
 * Server replies kept by key (table svrofflinedata).
 */
public class OfflineDao {
    public static final String PATH = "svrofflinedata";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String COLUMN_KEY = "data_key";
    public static final String COLUMN_VALUE = "data_value";
    /**
     * UNIQUE on the key column lets the table hold at most one value per key.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + PATH + " (" + BaseColumns._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_KEY + " VARCHAR UNIQUE," + COLUMN_VALUE + " TEXT)";
    private final Context context;

    public OfflineDao(Context context) {
        this.context = context;
    }

    public OfflineData findOne(String key) {
        Cursor c = context.getContentResolver().query(CONTENT_URI, null, COLUMN_KEY + "=?", new String[]{key}, null);
        if (c == null) {
            return null;
        }
        OfflineData data = c.moveToFirst() ? new OfflineData(key, c.getString(c.getColumnIndexOrThrow(COLUMN_VALUE))) : null;
        c.close();
        return data;
    }

    public void save(OfflineData data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, data.key);
        values.put(COLUMN_VALUE, data.value);
        // Update-then-insert keeps a single row per key, so saving the same key twice replaces the
        // value instead of adding a row.
        if (context.getContentResolver().update(CONTENT_URI, values, COLUMN_KEY + "=?", new String[]{data.key}) == 0) {
            context.getContentResolver().insert(CONTENT_URI, values);
        }
    }
}
