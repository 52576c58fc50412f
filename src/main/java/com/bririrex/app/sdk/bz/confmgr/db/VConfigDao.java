/*
 * Maps VConfig objects to rows of the vconfig table through the app's content provider. values
 * builds the columns for insert and update, and queryAll reads every row back into objects. Each
 * field lives in three places: CREATE_SQL, values and the queryAll lambda. Adding one means
 * changing all three with matching column names.
 */
package com.bririrex.app.sdk.bz.confmgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;

import java.util.List;

/**
 * 应用配置表
 */
public class VConfigDao extends DbDao<VConfig> {
    public static final String PATH = "vconfig";
    /**
     * Every call goes through this URI, so the provider must route the vconfig path to this table.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE vconfig (_id INTEGER PRIMARY KEY AUTOINCREMENT,language VARCHAR,country VARCHAR,"
            + "app_use_times INTEGER,crash_num INTEGER,app_storage_size INTEGER,auto_wifi_ctrl TINYINT,auto_down_image TINYINT,"
            + "auto_down_video TINYINT,show_player_dial TINYINT,collect_drive TINYINT,collect_bainian TINYINT)";

    public VConfigDao(Context ctx) {
        super(ctx);
    }

    private ContentValues values(VConfig c) {
        // _id is not put, so an insert gets a new autoincrement id and an update never changes it.
        ContentValues v = new ContentValues();
        v.put("language", c.language);
        v.put("country", c.country);
        v.put("app_use_times", c.appUseTimes);
        v.put("crash_num", c.crashNum);
        v.put("app_storage_size", c.appStorageSize);
        // The booleans are stored as 1 or 0 in the TINYINT columns, which is why queryAll compares
        // them with 1.
        v.put("auto_wifi_ctrl", c.autoWifiCtrl);
        v.put("auto_down_image", c.isAutoDownImageOnWifi);
        v.put("auto_down_video", c.isAutoDownVideoOnWifi);
        v.put("show_player_dial", c.isShwoPlayerDial);
        v.put("collect_drive", c.allowCollectDriveData);
        v.put("collect_bainian", c.allowCollectBainianData);
        return v;
    }

    @Override
    public void insert(VConfig c) {
        mContext.getContentResolver().insert(CONTENT_URI, values(c));
    }

    @Override
    public int update(VConfig c) {
        // Matches the row by c.id. An object never read from the table still has id 0, so it
        // updates no row, since autoincrement ids start at 1. Returns the provider's count of
        // changed rows.
        return mContext.getContentResolver().update(CONTENT_URI, values(c), BaseColumns._ID + "=?", new String[]{String.valueOf(c.id)});
    }

    @Override
    public List<VConfig> queryAll() {
        return query(CONTENT_URI, null, null, BaseColumns._ID, cursor -> {
            VConfig c = new VConfig();
            // Columns are found by name, so their order in CREATE_SQL does not matter here.
            c.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            c.language = cursor.getString(cursor.getColumnIndex("language"));
            c.country = cursor.getString(cursor.getColumnIndex("country"));
            c.appUseTimes = cursor.getInt(cursor.getColumnIndex("app_use_times"));
            c.crashNum = cursor.getInt(cursor.getColumnIndex("crash_num"));
            c.appStorageSize = cursor.getInt(cursor.getColumnIndex("app_storage_size"));
            c.autoWifiCtrl = cursor.getInt(cursor.getColumnIndex("auto_wifi_ctrl")) == 1;
            c.isAutoDownImageOnWifi = cursor.getInt(cursor.getColumnIndex("auto_down_image")) == 1;
            c.isAutoDownVideoOnWifi = cursor.getInt(cursor.getColumnIndex("auto_down_video")) == 1;
            c.isShwoPlayerDial = cursor.getInt(cursor.getColumnIndex("show_player_dial")) == 1;
            c.allowCollectDriveData = cursor.getInt(cursor.getColumnIndex("collect_drive")) == 1;
            c.allowCollectBainianData = cursor.getInt(cursor.getColumnIndex("collect_bainian")) == 1;
            return c;
        });
    }
}
