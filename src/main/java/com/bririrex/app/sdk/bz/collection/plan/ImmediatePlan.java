/*
 * Caches each event and then reports it at once, so the event is stored before any send is tried.
 */
package com.bririrex.app.sdk.bz.collection.plan;

import com.bririrex.app.sdk.bz.collection.model.CollectionBusiness;
import com.bririrex.app.sdk.bz.collection.service.IReportCore;

/**
 * 缓存后立即上报
 */
public class ImmediatePlan implements ICollectionPlan {
    @Override
    public void handleEvent(CollectionBusiness event, IReportCore core) {
        core.cacheEvent(event);
        core.reportEvent(event);
    }

    @Override
    public void exit() {
    }
}
