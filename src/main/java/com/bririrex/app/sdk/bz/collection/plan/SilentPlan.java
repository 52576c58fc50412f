/*
 * Only caches each event, and nothing here sends it; exit has nothing to release.
 */
package com.bririrex.app.sdk.bz.collection.plan;

import com.bririrex.app.sdk.bz.collection.model.CollectionBusiness;
import com.bririrex.app.sdk.bz.collection.service.IReportCore;

/**
 * 只缓存，由定时上报任务批量发送
 */
public class SilentPlan implements ICollectionPlan {
    @Override
    public void handleEvent(CollectionBusiness event, IReportCore core) {
        core.cacheEvent(event);
    }

    @Override
    public void exit() {
    }
}
