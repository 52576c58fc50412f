/*
 * Thin service over FunctionCountDao: preInit creates the dao, initData hands off to it, and
 * updateData forwards a key to it.
 */
package com.bririrex.app.sdk.bz.statistic.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.statistic.db.FunctionCountDao;
import com.bririrex.app.sdk.framework.AbsService;

/**
 * 功能使用次数统计，计数保存在FunctionCountDao中并在启动后上传
 */
public class FunctionCountService extends AbsService {
    private FunctionCountDao dao;

    public FunctionCountService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        dao = new FunctionCountDao(mContext);
    }

    @Override
    public void initData() {
        dao.initData();
    }

    public void updateData(String key) {
        // Calls that arrive before preInit has created the dao are dropped rather than failing.
        if (dao != null) {
            dao.updateData(key);
        }
    }
}
