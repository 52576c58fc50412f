/*
 * Caches shop item specs in one table: each bean is stored whole as JSON in data, with code and
 * group_code copied out as columns to filter on. insert works as an upsert by code, clearNonExist
 * removes cached codes missing from a fresh list, and reads go through select, which parses the
 * JSON back and fills in the row id.
 */
package com.bririrex.app.sdk.bz.ware;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WareDevConfigBean;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 商城商品规格的本地缓存：每个规格一行，内容以json保存
 */
public class WareDao extends DbDao<WareDetailInfoBean> {
    public static final String PATH = "ware";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE ware (_id INTEGER PRIMARY KEY AUTOINCREMENT,code VARCHAR,group_code VARCHAR,data TEXT)";

    public WareDao(Context ctx) {
        super(ctx);
    }

    private ContentValues values(WareDetailInfoBean bean) {
        ContentValues values = new ContentValues();
        values.put("code", bean.getCode());
        values.put("group_code", bean.getGroupCode());
        values.put("data", GsonUtils.toJson(bean));
        return values;
    }

    /** 按规格编码插入或覆盖 */
    @Override
    public void insert(WareDetailInfoBean bean) {
        // Tries an update by code first and inserts only when no row matched; the two resolver
        // calls are separate, not one transaction.
        if (update(bean) <= 0) {
            mContext.getContentResolver().insert(CONTENT_URI, values(bean));
        }
    }

    @Override
    public int update(WareDetailInfoBean bean) {
        // Every row sharing the code is overwritten; a null code becomes the text "null".
        return mContext.getContentResolver().update(CONTENT_URI, values(bean), "code=?", new String[]{String.valueOf(bean.getCode())});
    }

    /** 删除不在新列表中的规格 */
    public void clearNonExist(List<WareDetailInfoBean> list) {
        // Builds the set of new codes, then deletes each cached code not in it; an empty list
        // deletes every row.
        Set<String> codes = new HashSet<>();
        for (WareDetailInfoBean bean : list) {
            codes.add(bean.getCode());
        }
        for (WareDetailInfoBean old : queryAll()) {
            if (!codes.contains(old.getCode())) {
                mContext.getContentResolver().delete(CONTENT_URI, "code=?", new String[]{String.valueOf(old.getCode())});
            }
        }
    }

    private List<WareDetailInfoBean> select(String selection, String[] args) {
        List<WareDetailInfoBean> list = new ArrayList<>();
        // Sorted by _id, so rows come back in insert order.
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, args, BaseColumns._ID);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WareDetailInfoBean bean = GsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("data")), WareDetailInfoBean.class);
                // Rows that GsonUtils.fromJson gives back as null are skipped; the rest get their
                // _id as dbId.
                if (bean != null) {
                    bean.setDbId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
                    list.add(bean);
                }
            }
            cursor.close();
        }
        return list;
    }

    @Override
    public List<WareDetailInfoBean> queryAll() {
        return select(null, null);
    }

    /** 按规格编码查询，没有时为null */
    public WareDetailInfoBean query(String code) {
        List<WareDetailInfoBean> list = select("code=?", new String[]{String.valueOf(code)});
        // null when no row matches; with several, the oldest by _id.
        return list.isEmpty() ? null : list.get(0);
    }

    /** 某分组下的全部规格 */
    public List<WareDetailInfoBean> queryAll(String groupCode) {
        return queryAll(groupCode, null);
    }

    /** 某分组下适用于该型号的规格；model为空时不按型号过滤 */
    public List<WareDetailInfoBean> queryAll(String groupCode, String model) {
        List<WareDetailInfoBean> list = select("group_code=?", new String[]{String.valueOf(groupCode)});
        // A null or empty model returns the whole group unfiltered.
        if (TextUtils.isEmpty(model)) {
            return list;
        }
        List<WareDetailInfoBean> res = new ArrayList<>();
        for (WareDetailInfoBean bean : list) {
            // Beans not limited by device, or with no device config list, fit every model.
            if (!bean.isLimitDev() || bean.getDevConfig() == null) {
                res.add(bean);
                continue;
            }
            // Otherwise a bean is kept once, on the first config whose model equals the given one;
            // e.g. configs A and B keep the bean for model B but not for C.
            for (WareDevConfigBean config : bean.getDevConfig()) {
                if (model.equals(config.getModel())) {
                    res.add(bean);
                    break;
                }
            }
        }
        return res;
    }
}
