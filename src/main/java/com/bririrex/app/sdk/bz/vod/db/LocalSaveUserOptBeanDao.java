/*
 * Stores LocalSaveUserOptBean rows through the content resolver at CONTENT_URI: values() maps a
 * bean to columns and query() maps rows back, setting the row id. The public queries and deletes
 * filter by user_id and opt_type, one method family per operation type. For type 2 the dev_uuid
 * column carries the authority ticket instead of a device uuid.
 */
package com.bririrex.app.sdk.bz.vod.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.vod.model.LocalSaveUserOptBean;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;

import java.util.List;

/**
 * 用户对云端设备操作的本地记录
 */
public class LocalSaveUserOptBeanDao extends DbDao<LocalSaveUserOptBean> {
    public static final String PATH = "LocalSaveUserOptBean";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE LocalSaveUserOptBean (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id BIGINT,"
            + "dev_uuid VARCHAR,opt_type INTEGER,uploaded TINYINT,opt_time BIGINT)";

    public LocalSaveUserOptBeanDao(Context ctx) {
        super(ctx);
    }

    /**
     * _id is never put, so inserts get a fresh AUTOINCREMENT id and updates leave it as is.
     */
    private ContentValues values(LocalSaveUserOptBean b) {
        ContentValues v = new ContentValues();
        v.put("user_id", b.userServerId);
        v.put("dev_uuid", b.devUuid);
        v.put("opt_type", b.optType);
        // The boolean is stored by SQLite as 1 or 0, which the reader turns back with ==1.
        v.put("uploaded", b.isUploadToServer);
        v.put("opt_time", b.optTime);
        return v;
    }

    @Override
    public void insert(LocalSaveUserOptBean b) {
        // The new row id is not written back into b, so b.id stays as it was.
        mContext.getContentResolver().insert(CONTENT_URI, values(b));
    }

    @Override
    public int update(LocalSaveUserOptBean b) {
        // Matches by b.id alone; a bean never read from the table has id 0, matches no row and
        // returns 0.
        return mContext.getContentResolver().update(CONTENT_URI, values(b), BaseColumns._ID + "=?", new String[]{String.valueOf(b.id)});
    }

    private List<LocalSaveUserOptBean> query(String selection, String[] args) {
        // Uses DbDao's query with a null sort order and this row mapper.
        return query(CONTENT_URI, selection, args, null, c -> {
            LocalSaveUserOptBean b = new LocalSaveUserOptBean(c.getLong(c.getColumnIndex("user_id")),
                    c.getString(c.getColumnIndex("dev_uuid")), c.getInt(c.getColumnIndex("opt_type")),
                    c.getInt(c.getColumnIndex("uploaded")) == 1, c.getLong(c.getColumnIndex("opt_time")));
            b.id = c.getLong(c.getColumnIndex(BaseColumns._ID));
            return b;
        });
    }

    @Override
    public List<LocalSaveUserOptBean> queryAll() {
        return query(null, null);
    }

    private List<LocalSaveUserOptBean> queryByType(long userServerId, int type) {
        return query("user_id=? and opt_type=?", new String[]{String.valueOf(userServerId), String.valueOf(type)});
    }

    public List<LocalSaveUserOptBean> queryCloudDeviceNeedDelete(long userServerId) {
        return queryByType(userServerId, LocalSaveUserOptBean.OPT_NEED_DELETE);
    }

    public List<LocalSaveUserOptBean> queryCloudDeviceRemoteBindInfo(long userServerId) {
        return queryByType(userServerId, LocalSaveUserOptBean.OPT_REMOTE_BIND);
    }

    /** 记录云端绑定时间(每台设备一条) */
    public void saveCloudDeviceRemoteBindInfo(String devUuid, long userServerId, long bindTime) {
        // String.valueOf turns a null devUuid into the text "null" for the match.
        String[] args = {String.valueOf(userServerId), String.valueOf(devUuid), String.valueOf(LocalSaveUserOptBean.OPT_REMOTE_BIND)};
        // Delete then insert leaves one bind row per user and device, marked uploaded, with
        // bindTime as its time.
        mContext.getContentResolver().delete(CONTENT_URI, "user_id=? and dev_uuid=? and opt_type=?", args);
        insert(new LocalSaveUserOptBean(userServerId, devUuid, LocalSaveUserOptBean.OPT_REMOTE_BIND, true, bindTime));
    }

    public void cleanCloudDeviceNeedDelete(long userServerId) {
        // Removes the pending-delete rows of every device of this user.
        mContext.getContentResolver().delete(CONTENT_URI, "user_id=? and opt_type=?",
                new String[]{String.valueOf(userServerId), String.valueOf(LocalSaveUserOptBean.OPT_NEED_DELETE)});
    }

    /** 删除该设备在beforeTime之前记录的待删除项 */
    public void cleanCloudDeviceNeedDelete(String devUuid, long userServerId, long beforeTime) {
        // opt_time<? is strict: with beforeTime 100 a row at 99 goes and one at exactly 100 stays.
        mContext.getContentResolver().delete(CONTENT_URI, "user_id=? and dev_uuid=? and opt_type=? and opt_time<?",
                new String[]{String.valueOf(userServerId), String.valueOf(devUuid), String.valueOf(LocalSaveUserOptBean.OPT_NEED_DELETE),
                        String.valueOf(beforeTime)});
    }

    public void deleteDeviceById(long id) {
        // Deletes one row by _id whatever its type.
        mContext.getContentResolver().delete(CONTENT_URI, BaseColumns._ID + "=?", new String[]{String.valueOf(id)});
    }

    public List<LocalSaveUserOptBean> queryDevnetBindAuthority(long userServerId) {
        return queryByType(userServerId, LocalSaveUserOptBean.OPT_BIND_AUTHORITY);
    }

    /** 保存4G设备授权票据，待同步到服务器 */
    public void saveDevnetBindAuthority(long userServerId, String ticket, long time) {
        // Each call adds a new row, not uploaded, with the ticket in dev_uuid; equal tickets are
        // not merged.
        insert(new LocalSaveUserOptBean(userServerId, ticket, LocalSaveUserOptBean.OPT_BIND_AUTHORITY, false, time));
    }
}
