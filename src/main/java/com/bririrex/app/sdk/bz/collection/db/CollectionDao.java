/*
 * Stores collected events through the app's content provider at the "collection" URI and turns
 * cursor rows back into CollectionBusiness objects. insert writes all fields and copies the
 * provider's new row id onto the event. update later rewrites only the status, the two unreported
 * queries pick rows to send, and delete and deleteHasReportedEvent remove rows by id or by the
 * reported status. Every read goes through unpackData, which closes the cursor it is given.
 */
package com.bririrex.app.sdk.bz.collection.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.bririrex.app.sdk.bz.collection.model.CollectionBusiness;
import com.bririrex.app.sdk.bz.collection.service.CollectionConstants;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionDao extends DbDao<CollectionBusiness> {

    /**
     * One segment serves as the URI path and, in CREATE_SQL, as the table name; PATH_ITEM matches
     * one row below it.
     */
    public static final String PATH = "collection";
    public static final String PATH_ITEM = PATH + "/*";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app." + PATH;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app." + PATH;

    public static final String COLUMN_DATA = "event_data";
    public static final String COLUMN_PATH = "event_path";
    public static final String COLUMN_STATUS = "event_status";
    public static final String COLUMN_CREATE_TIME = "event_create_time";
    public static final String COLUMN_TYPE = "event_type";

    public static final String CREATE_SQL = "CREATE TABLE " + PATH + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_DATA + " VARCHAR," + COLUMN_PATH + " VARCHAR,"
            + COLUMN_STATUS + " INTEGER," + COLUMN_CREATE_TIME + " BIGINT)";

    public CollectionDao(Context context) {
        super(context);
    }

    /**
     * event_type is the one column CREATE_SQL omits; it is described here as TINYINT with
     * TYPE_DEFAULT as its third argument, in a new list on each call.
     */
    public static List<VColumn> getNewAddColumns() {
        List<VColumn> addlist = new ArrayList<>();
        addlist.add(new VColumn(COLUMN_TYPE, "TINYINT", CollectionConstants.TYPE_DEFAULT));
        return addlist;
    }

    /**
     * Column indexes are looked up by name for each row, and event_type is read too, so the cursor
     * must carry all six columns; every query here passes a null projection for that. A null
     * cursor yields an empty list, not null.
     */
    private List<CollectionBusiness> unpackData(Cursor cursor) {
        List<CollectionBusiness> data = new ArrayList<>();
        if (cursor != null) {
            CollectionBusiness item;
            while (cursor.moveToNext()) {
                item = new CollectionBusiness();
                item.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
                item.setData(cursor.getString(cursor.getColumnIndex(COLUMN_DATA)));
                item.setPath(cursor.getString(cursor.getColumnIndex(COLUMN_PATH)));
                item.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
                item.setCreateTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
                item.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
                data.add(item);
            }
            cursor.close();
        }
        return data;
    }

    public void delete(CollectionBusiness event) {
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = CONTENT_URI;
        String selection = BaseColumns._ID + "=?";
        // Matches on id alone, so only the id set by insert or read back by a query matters.
        String[] selectionArgs = new String[] { String.valueOf(event.getId()) };
        contentResolver.delete(uri, selection, selectionArgs);
    }

    /**
     * 删除已上报的数据
     */
    public void deleteHasReportedEvent() {
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = CONTENT_URI;
        String selection = COLUMN_STATUS + "=?";
        // Unreported and failed rows stay for a later attempt.
        String[] selectionArgs = new String[] { String.valueOf(CollectionConstants.EVENT_STATUS_REPORTED) };
        contentResolver.delete(uri, selection, selectionArgs);
    }

    @Override
    public List<CollectionBusiness> queryAll() {
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
        return unpackData(cursor);
    }

    /**
     * 获取未上报的数据，并排除指定type的数据
     * @param exclude 排除的type
     * @param timeOffset 事件创建时间在timeOffset以前
     * @param size 最大获取的个数
     */
    public List<CollectionBusiness> queryUnreportedEventExclude(int exclude, long timeOffset, int size) {
        // Rows still waiting, unreported or failed last time, and created strictly before
        // timeOffset.
        String selection = "(" + COLUMN_STATUS + "=? or " + COLUMN_STATUS + "=?) and " + COLUMN_CREATE_TIME + "<?";
        String[] selectionArgs = new String[] { String.valueOf(CollectionConstants.EVENT_STATUS_UNREPORTED),
                String.valueOf(CollectionConstants.EVENT_STATUS_REPORT_ERROR), String.valueOf(timeOffset) };
        // -1 means no type filter; otherwise a fourth argument is needed, so the array grows from
        // three slots to four before index 3 is filled.
        if (-1 != exclude) {
            selection = selection + " and " + COLUMN_TYPE + "!=?";
            selectionArgs = Arrays.copyOf(selectionArgs, 4);
            selectionArgs[3] = String.valueOf(exclude);
        }
        // Newest first, with the row cap clamped to 1..50 and carried inside the sort-order text:
        // size 0 gives limit 1, 20 gives 20, 200 gives 50.
        String sortOrder = COLUMN_CREATE_TIME + " desc" + " limit " + Math.max(1, Math.min(50, size));
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(CONTENT_URI, null, selection, selectionArgs, sortOrder);
        return unpackData(cursor);
    }

    /**
     * 获取未上报的数据，并包含指定type的数据
     * @param include 包含的type
     * @param timeOffset 事件创建时间在timeOffset以前
     * @param size 最大获取的个数
     */
    public List<CollectionBusiness> queryUnreportedEventInclude(int include, long timeOffset, int size) {
        String selection = "(" + COLUMN_STATUS + "=? or " + COLUMN_STATUS + "=?) and " + COLUMN_CREATE_TIME + "<?";
        String[] selectionArgs = new String[] { String.valueOf(CollectionConstants.EVENT_STATUS_UNREPORTED),
                String.valueOf(CollectionConstants.EVENT_STATUS_REPORT_ERROR), String.valueOf(timeOffset) };
        // Same as the exclude query, but keeps only rows whose type equals include.
        if (-1 != include) {
            selection = selection + " and " + COLUMN_TYPE + "=?";
            selectionArgs = Arrays.copyOf(selectionArgs, 4);
            selectionArgs[3] = String.valueOf(include);
        }
        String sortOrder = COLUMN_CREATE_TIME + " desc" + " limit " + Math.max(1, Math.min(50, size));
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(CONTENT_URI, null, selection, selectionArgs, sortOrder);
        return unpackData(cursor);
    }

    @Override
    public void insert(CollectionBusiness event) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATA, event.getData());
        values.put(COLUMN_PATH, event.getPath());
        values.put(COLUMN_STATUS, event.getStatus());
        values.put(COLUMN_CREATE_TIME, event.getCreateTime());
        values.put(COLUMN_TYPE, event.getType());
        ContentResolver contentResolver = mContext.getContentResolver();
        // The returned URI ends in the new row id: a path ending "/collection/42" is cut after its
        // last slash to "42", giving id 42. A null URI or empty path leaves the id unchanged; a
        // non-numeric tail is logged and also leaves it unchanged.
        Uri uri = contentResolver.insert(CONTENT_URI, values);
        if (null != uri) {
            try {
                String uriStr = uri.getPath();
                if (!TextUtils.isEmpty(uriStr)) {
                    uriStr = uriStr.substring(uriStr.lastIndexOf("/") + 1);
                    event.setId(Long.parseLong(uriStr));
                }
            } catch (Exception e) {
                VLog.e(TAG, "insert bean error, uri=" + uri + ", Exception:" + e);
            }
        }
    }

    @Override
    public int update(CollectionBusiness event) {
        ContentValues values = new ContentValues();
        // Only status is written back, matched by id; the method returns the resolver's count of
        // updated rows.
        values.put(COLUMN_STATUS, event.getStatus());

        ContentResolver contentResolver = mContext.getContentResolver();

        Uri uri = CONTENT_URI;
        String selection = BaseColumns._ID + "=?";
        String[] selectionArgs = new String[] { String.valueOf(event.getId()) };
        return contentResolver.update(uri, values, selection, selectionArgs);
    }
}
