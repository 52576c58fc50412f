/*
 * Service with no state or behaviour of its own beyond what AbsService provides.
 */
package com.bririrex.app.sdk.bz.trackRank.service;

import android.content.Context;

import com.bririrex.app.sdk.framework.AbsService;

/**
 * 轨迹排名服务(排名数据由界面通过参数传入)
 */
public class TrackRankService extends AbsService {
    public TrackRankService(Context context) {
        super(context);
    }
}
