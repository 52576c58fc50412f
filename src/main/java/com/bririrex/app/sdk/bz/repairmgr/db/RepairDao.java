/*
 * Keeps SN check records in the repair table through the content provider, one column per SnStatus
 * field. Updates, deletes and lookups all match on uuid, and queryByUuid returns the first
 * matching row or null.
 */
package com.bririrex.app.sdk.bz.repairmgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bririrex.app.sdk.bz.repairmgr.model.SnStatus;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;

import java.util.List;

/**
 * 设备SN校验状态表，按uuid一行
 */
public class RepairDao extends DbDao<SnStatus> {
    public static final String PATH = "repair";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    /**
     * uuid carries no unique constraint. update and delete act on every row with the given uuid,
     * and queryByUuid takes the first one.
     */
    public static final String CREATE_SQL = "CREATE TABLE repair (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid VARCHAR,sn VARCHAR,model VARCHAR,"
            + "pro_code VARCHAR,check_status INTEGER,source INTEGER,use_date BIGINT,device_name VARCHAR,mac_address VARCHAR)";

    public RepairDao(Context ctx) {
        super(ctx);
    }

    private ContentValues values(SnStatus s) {
        ContentValues v = new ContentValues();
        v.put("uuid", s.getUuid());
        v.put("sn", s.getSn());
        v.put("model", s.getModel());
        v.put("pro_code", s.getProCode());
        v.put("check_status", s.getCheckStatus());
        v.put("source", s.getSource());
        v.put("use_date", s.getUseDateMs());
        v.put("device_name", s.getDeviceName());
        v.put("mac_address", s.getMacAddress());
        return v;
    }

    @Override
    public void insert(SnStatus s) {
        mContext.getContentResolver().insert(CONTENT_URI, values(s));
    }

    @Override
    public int update(SnStatus s) {
        // Returns the number of rows changed, so 0 means no row had this uuid. A null uuid is sent
        // as the text "null", which does not match a NULL uuid column.
        return mContext.getContentResolver().update(CONTENT_URI, values(s), "uuid=?", new String[]{String.valueOf(s.getUuid())});
    }

    public void deleteByUuid(String uuid) {
        mContext.getContentResolver().delete(CONTENT_URI, "uuid=?", new String[]{String.valueOf(uuid)});
    }

    private List<SnStatus> query(String selection, String[] args) {
        // A null sort order leaves row order to the provider, so the first row in queryByUuid is
        // not fixed when several rows match.
        return query(CONTENT_URI, selection, args, null, c -> {
            SnStatus s = new SnStatus();
            // Reads every column back into a new SnStatus; these column names must stay in step
            // with CREATE_SQL and values.
            s.setUuid(c.getString(c.getColumnIndex("uuid")));
            s.setSn(c.getString(c.getColumnIndex("sn")));
            s.setModel(c.getString(c.getColumnIndex("model")));
            s.setProCode(c.getString(c.getColumnIndex("pro_code")));
            s.setCheckStatus(c.getInt(c.getColumnIndex("check_status")));
            s.setSource(c.getInt(c.getColumnIndex("source")));
            s.setUseDateMs(c.getLong(c.getColumnIndex("use_date")));
            s.setDeviceName(c.getString(c.getColumnIndex("device_name")));
            s.setMacAddress(c.getString(c.getColumnIndex("mac_address")));
            return s;
        });
    }

    @Override
    public List<SnStatus> queryAll() {
        return query(null, null);
    }

    public SnStatus queryByUuid(String uuid) {
        List<SnStatus> list = query("uuid=?", new String[]{String.valueOf(uuid)});
        // An empty result gives null, so callers must check before use.
        return list.isEmpty() ? null : list.get(0);
    }
}
