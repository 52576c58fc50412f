/*
 * Stores usage counts per name, code and date in the statisticcount table through the app's
 * content provider. insert writes a row as given, while update merges into the existing row with
 * the same name, code and date by adding the counts. Every query maps cursor columns to
 * StatisticCountInfo in the same way; queryAllNeedUpdate keeps only rows flagged for upload, and
 * delect removes rows that match name, code and date. getNewAddColumns lists the uuid and model
 * columns that CREATE_SQL lacks, so they can be added to an existing table.
 */
package com.bririrex.app.sdk.bz.statistic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

public class StatisticCountDao extends DbDao<StatisticCountInfo> {
    public static final String TAG = "StatisticCountDao";
    public static final String PATH = "statisticcount";
    public static final String PATH_ITEM = "statisticcount/*";

    /**
     * Appends the statisticcount path to the provider base URI; every read and write in this class
     * goes through this URI.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.statisticcount";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.statisticcount";
    /**
     * Creates the table without the uuid and mode columns, which getNewAddColumns supplies. The
     * reads and writes below assume both columns exist.
     */
    public static final String CREATE_SQL = "CREATE TABLE statisticcount (_id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR,code BIGINT,config_type BIGINT,count BIGINT,date BIGINT,is_need_update TINYINT)";

    /**
     * 添加新字段
     * @return
     */
    public static List<VColumn> getNewAddColumns(){
        List<VColumn> mColums = new ArrayList<>();
        // The column names come from the UUID and MODEL constants, so MODEL adds a column named
        // mode; both new columns are typed VARCHAR.
        mColums.add(new VColumn(StatisticCountDao.UUID, "VARCHAR", null));
        mColums.add(new VColumn(StatisticCountDao.MODEL, "VARCHAR", null));
        return mColums;
    }

    public StatisticCountDao(Context ctx) {
        super(ctx);
    }

    @Override
    public void insert(StatisticCountInfo data) {
        ContentValues values = new ContentValues();
        values.put(NAME, data.name);
        values.put(CODE, data.code);
        values.put(CONFIG_TYPE, data.configType);
        values.put(COUNT, data.count);
        values.put(DATE, data.date);
        // SQLite stores the boolean as 1 or 0, which is the value the readers and
        // queryAllNeedUpdate compare against.
        values.put(IS_NEED_UPDATE, data.isNeedUpload);
        values.put(UUID, data.uuid);
        values.put(MODEL, data.model);

        mContext.getContentResolver().insert(StatisticCountDao.CONTENT_URI, values);
    }

    @Override
    public int update(StatisticCountInfo data) {
        ContentValues values = new ContentValues();
        values.put(NAME, data.name);
        values.put(CODE, data.code);
        values.put(CONFIG_TYPE, data.configType);
        // Finds the existing row by name, code and date; that row's id, not those fields, then
        // selects the row to update.
        StatisticCountInfo flInfo = queryStatisticCountInfoByDate(data.name, data.code, data.date);
        if (flInfo != null) {
            // Adds to the stored count rather than replacing it: a stored 5 and an incoming 3
            // write 8. Config type, date, flag, uuid and model take the incoming values.
            values.put(COUNT, flInfo.count + data.count);
            values.put(DATE, data.date);
            values.put(IS_NEED_UPDATE, data.isNeedUpload);
            values.put(UUID, data.uuid);
            values.put(MODEL, data.model);
            // Returns the number of rows updated. -1 means no matching row existed and nothing was
            // written, so the first count for a name, code and date must go through insert.
            return mContext.getContentResolver().update(StatisticCountDao.CONTENT_URI, values, BaseColumns._ID + "=?",
                    new String[]{flInfo.id + ""});
        } else {

            VLog.e(TAG, "dbInfo == null, can not update.");
        }
        return -1;
    }

    @Override
    public List<StatisticCountInfo> queryAll() {
        List<StatisticCountInfo> userFunctionStatisticInfos = new ArrayList<StatisticCountInfo>();
        // A null cursor gives an empty list; otherwise the cursor is closed after all rows have
        // been read.
        Cursor cursor = mContext.getContentResolver().query(StatisticCountDao.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                StatisticCountInfo userFunctionStatisticInfo = new StatisticCountInfo();
                userFunctionStatisticInfo.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                userFunctionStatisticInfo.name = cursor.getString(cursor.getColumnIndex(NAME));
                userFunctionStatisticInfo.code = cursor.getInt(cursor.getColumnIndex(CODE));
                // Any flag value other than 1 reads as false.
                userFunctionStatisticInfo.isNeedUpload = cursor.getInt(cursor.getColumnIndex(IS_NEED_UPDATE)) == 1;
                userFunctionStatisticInfo.configType = cursor.getInt(cursor.getColumnIndex(CONFIG_TYPE));
                userFunctionStatisticInfo.count = cursor.getInt(cursor.getColumnIndex(COUNT));
                userFunctionStatisticInfo.date = cursor.getLong(cursor.getColumnIndex(DATE));
                userFunctionStatisticInfo.uuid = cursor.getString(cursor.getColumnIndex(UUID));
                userFunctionStatisticInfo.model = cursor.getString(cursor.getColumnIndex(MODEL));
                userFunctionStatisticInfos.add(userFunctionStatisticInfo);
            }
            cursor.close();
        }
        return userFunctionStatisticInfos;
    }

    /**
     * Deletes every row that matches all three values and returns the number removed. The numbers
     * are passed as strings to fill the ? placeholders.
     */
    public int delect(String name,int code,long date){
        String[] param = new String[]{ name, "" + code,""+date};
        return mContext.getContentResolver().delete(StatisticCountDao.CONTENT_URI, NAME + "=? and " +CODE+"=? and "+DATE+"=?", param);
    }

    public List<StatisticCountInfo> queryAllNeedUpdate() {
        List<StatisticCountInfo> userFunctionStatisticInfos = new ArrayList<StatisticCountInfo>();
        String[] param = new String[]{ "1" };
        // Returns only the rows whose is_need_update equals 1.
        Cursor cursor = mContext.getContentResolver().query(StatisticCountDao.CONTENT_URI, null, IS_NEED_UPDATE + "=?", param, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                StatisticCountInfo userFunctionStatisticInfo = new StatisticCountInfo();
                userFunctionStatisticInfo.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                userFunctionStatisticInfo.name = cursor.getString(cursor.getColumnIndex(NAME));
                userFunctionStatisticInfo.code = cursor.getInt(cursor.getColumnIndex(CODE));
                userFunctionStatisticInfo.isNeedUpload = cursor.getInt(cursor.getColumnIndex(IS_NEED_UPDATE)) == 1;
                userFunctionStatisticInfo.configType = cursor.getInt(cursor.getColumnIndex(CONFIG_TYPE));
                userFunctionStatisticInfo.count = cursor.getInt(cursor.getColumnIndex(COUNT));
                userFunctionStatisticInfo.date = cursor.getLong(cursor.getColumnIndex(DATE));
                userFunctionStatisticInfo.uuid = cursor.getString(cursor.getColumnIndex(UUID));
                userFunctionStatisticInfo.model = cursor.getString(cursor.getColumnIndex(MODEL));
                userFunctionStatisticInfos.add(userFunctionStatisticInfo);
            }
            cursor.close();
        }
        return userFunctionStatisticInfos;
    }

    public StatisticCountInfo queryStatisticCountInfoByDate(String name, int code,long date){
        String[] param = new String[]{ name, ""+code, date + "" };
        // Reads only the first matching row and closes the cursor on both the match and the
        // no-match path. Null means there was no matching row or no cursor.
        Cursor cursor = mContext.getContentResolver().query(StatisticCountDao.CONTENT_URI, null, NAME + "=? and " + CODE + "=? and " + DATE + "=?", param, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                StatisticCountInfo userFunctionStatisticInfo = new StatisticCountInfo();
                userFunctionStatisticInfo.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                userFunctionStatisticInfo.name = cursor.getString(cursor.getColumnIndex(NAME));
                userFunctionStatisticInfo.code = cursor.getInt(cursor.getColumnIndex(CODE));
                userFunctionStatisticInfo.isNeedUpload = cursor.getInt(cursor.getColumnIndex(IS_NEED_UPDATE)) == 1;
                userFunctionStatisticInfo.configType = cursor.getInt(cursor.getColumnIndex(CONFIG_TYPE));
                userFunctionStatisticInfo.count = cursor.getInt(cursor.getColumnIndex(COUNT));
                userFunctionStatisticInfo.date = cursor.getLong(cursor.getColumnIndex(DATE));
                userFunctionStatisticInfo.uuid = cursor.getString(cursor.getColumnIndex(UUID));
                userFunctionStatisticInfo.model = cursor.getString(cursor.getColumnIndex(MODEL));
                cursor.close();
                return userFunctionStatisticInfo;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * These column names are shared by the create statement, the ContentValues writes and the
     * cursor reads. The constant, not the field name, decides the column, so MODEL maps to the
     * column mode.
     */
    public static final String NAME = "name";
    public static final String CODE = "code";
    public static final String COUNT = "count";//统计次数
    public static final String DATE = "date";//统计日期
    public static final String IS_NEED_UPDATE = "is_need_update";
    public static final String CONFIG_TYPE = "config_type";
    public static final String UUID = "uuid";
    public static final String MODEL = "mode";
}
