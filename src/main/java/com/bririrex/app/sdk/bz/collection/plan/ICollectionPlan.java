/*
 * Decides what happens to each new event, given the core that caches and reports it; exit ends the
 * plan.
 */
package com.bririrex.app.sdk.bz.collection.plan;

import com.bririrex.app.sdk.bz.collection.model.CollectionBusiness;
import com.bririrex.app.sdk.bz.collection.service.IReportCore;

/**
 * 收集事件的上报策略
 */
public interface ICollectionPlan {
    void handleEvent(CollectionBusiness event, IReportCore core);

    void exit();
}
