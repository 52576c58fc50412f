package com.bririrex.app.sdk.provider;

import android.content.Context;

import java.util.List;

/**
 * 经 VYProvider 读写一张表的数据访问基类
 */
public abstract class DbDao<T> {
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;

    public DbDao(Context context) {
        mContext = context;
    }

    public abstract List<T> queryAll();

    public abstract void insert(T obj);

    public abstract int update(T obj);
}
