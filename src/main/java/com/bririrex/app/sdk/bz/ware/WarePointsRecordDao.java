/*
 * Stores points records in a table reached through the app's content provider at CONTENT_URI, with
 * records keyed by the bean's id, which is kept in the service_id column. Every read goes through
 * unpackData, which turns a cursor into beans and closes it. The public insert is an upsert: it
 * looks the id up first, then updates the matching rows or adds a new one, so callers can
 * re-insert the same record without duplicating it.
 */
package com.bririrex.app.sdk.bz.ware;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.bririrex.app.sdk.bz.ware.bean.PointsRecordBean;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

public class WarePointsRecordDao extends DbDao<PointsRecordBean> {
    public static final String COLUMN_SERVICE_ID = "service_id";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_POINTS = "points";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_DES = "des";

    public static final String PATH = "ware_points_record";

    /**
     * The _id column is only the provider's row id; lookups, updates and deletes all match on
     * service_id, which has no UNIQUE constraint, so insert's check-then-write keeps it unique.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + PATH +" ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_SERVICE_ID + " BIGINT,"
            + COLUMN_TIME + " BIGINT,"
            + COLUMN_POINTS + " DOUBLE,"
            + COLUMN_TYPE + " TINYINT,"
            + COLUMN_USERNAME + " VARCHAR,"
            + COLUMN_DES + " VARCHAR"
            + ")";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.ware_points_record";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.ware_points_record";
    public static final String PATH_ITEM = PATH + "/*";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    /**
     * Returns an empty list, meaning the table needs no columns beyond those in CREATE_SQL.
     */
    public static List<VColumn> getNewAddColumns() {
        return new ArrayList<>();
    }


    public WarePointsRecordDao(Context context) {
        super(context);
    }

    /**
     * Maps the bean onto every data column except _id; the bean's id goes to service_id, so update
     * can rewrite a whole row from one bean.
     */
    private ContentValues createValues(PointsRecordBean bean) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SERVICE_ID, bean.getId());
        values.put(COLUMN_TIME, bean.getTime());
        values.put(COLUMN_POINTS, bean.getPoints());
        values.put(COLUMN_TYPE, bean.getType());
        values.put(COLUMN_USERNAME, bean.getUsername());
        values.put(COLUMN_DES, bean.getDes());
        return values;
    }

    /**
     * A null cursor yields an empty list. Otherwise each row becomes one bean, and the cursor is
     * closed after the loop, so callers must not reuse it.
     */
    private List<PointsRecordBean> unpackData(Cursor cursor) {
        List<PointsRecordBean> res = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PointsRecordBean bean = new PointsRecordBean();

                bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_SERVICE_ID)));
                bean.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME)));
                bean.setPoints(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_POINTS)));
                bean.setType(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TYPE)));
                bean.setUsername(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_USERNAME)));
                bean.setDes(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DES)));

                res.add(bean);
            }
            cursor.close();
        }

        return res;
    }

    /**
     * Deletes every row whose service_id equals id and returns the provider's count of removed
     * rows.
     */
    public int delete(long id) {
        return mContext.getContentResolver().delete(CONTENT_URI, COLUMN_SERVICE_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Each bean goes through the upsert in insert, so if two beans share an id, the later one's
     * values win.
     */
    public void insertAll(List<PointsRecordBean> list) {
        for (PointsRecordBean bean : list) {
            insert(bean);
        }
    }

    public boolean isEmpty() {
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI
                , null, null, null
                , null);
        // A null cursor from the provider is reported as empty rather than as an error.
        if (null == cursor) {
            return true;
        }
        boolean res = (cursor.getCount() <= 0);
        cursor.close();
        return res;
    }

    @Nullable
    public PointsRecordBean query(long id) {
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI
                , null, COLUMN_SERVICE_ID + "=?", new String[]{String.valueOf(id)}
                , null);
        List<PointsRecordBean> resList = unpackData(cursor);
        // Only the first matching row is returned; null means no row has this service_id.
        return resList.isEmpty()?null:resList.get(0);
    }

    @Override
    public List<PointsRecordBean> queryAll() {
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI
                , null, null, null
                , null);
        return unpackData(cursor);
    }

    public List<PointsRecordBean> queryByPage(int page, int count) {
        // Pages are 1-based and sorted newest first, with the LIMIT clause appended to the sort
        // order. For example, page 3 with count 10 gives "time desc limit 20, 10", which skips the
        // first 20 rows.
        String orderBy = COLUMN_TIME + " desc limit " + (page - 1) * count + ", " + count;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI
                , null, null, null
                , orderBy);
        return unpackData(cursor);
    }

    @Override
    public void insert(PointsRecordBean obj) {
        // The lookup by id decides between update and insert, so the two calls are not atomic.
        PointsRecordBean recordBean = query(obj.getId());
        if (recordBean != null) {
            int res = update(obj);
            VLog.d(TAG, "update result = " + res);
        } else {
            ContentValues values = createValues(obj);
            mContext.getContentResolver().insert(CONTENT_URI, values);
        }
    }

    @Override
    public int update(PointsRecordBean obj) {
        ContentValues values = createValues(obj);
        int res = mContext.getContentResolver().update(CONTENT_URI
                , values
                , COLUMN_SERVICE_ID + "=?"
                , new String[]{String.valueOf(obj.getId())});
        return res;
    }


}
