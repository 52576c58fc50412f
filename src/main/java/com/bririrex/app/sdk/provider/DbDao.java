/*
 * Base for table access objects that read through the app's ContentResolver. Subclasses implement
 * queryAll, insert and update, and can call query with a RowReader that turns each cursor row into
 * an object.
 */
package com.bririrex.app.sdk.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 经 VYProvider 读写一张表的数据访问基类
 */
public abstract class DbDao<T> {
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;

    /** 读出游标当前行；返回null时跳过该行 */
    protected interface RowReader<T> {
        T read(Cursor c);
    }

    public DbDao(Context context) {
        mContext = context;
    }

    public abstract List<T> queryAll();

    public abstract void insert(T obj);

    public abstract int update(T obj);

    /** 查询uri并逐行读出，没有游标时返回空列表 */
    protected List<T> query(Uri uri, String selection, String[] args, String sortOrder, RowReader<T> reader) {
        List<T> list = new ArrayList<>();
        // A null projection asks for every column, so the reader can look up any column by name.
        Cursor c = mContext.getContentResolver().query(uri, null, selection, args, sortOrder);
        if (c != null) {
            while (c.moveToNext()) {
                // Rows the reader turns into null are dropped, so the list can be shorter than the
                // cursor.
                T row = reader.read(c);
                if (row != null) {
                    list.add(row);
                }
            }
            c.close();
        }
        return list;
    }
}
