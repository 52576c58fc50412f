/*
 * Batches events by count: each event is cached through the report core at once, and when the
 * in-memory list reaches count events the whole list goes to reportEvents and is emptied, under
 * the list's lock. A count of 1 or less reports on every event.
 */
package com.bririrex.app.sdk.bz.collection.plan;

import com.bririrex.app.sdk.bz.collection.model.CollectionBusiness;
import com.bririrex.app.sdk.bz.collection.service.IReportCore;

import java.util.LinkedList;

/**
 * 数量上报方案
 */
public class QuantityPlan implements ICollectionPlan {

    private final int count;
    private final LinkedList<CollectionBusiness> waitReportList;

    public QuantityPlan(int count) {
        this.count = count;
        waitReportList = new LinkedList<>();
    }

    @Override
    public void exit() {
        // do nothing
    }

    @Override
    public void handleEvent(CollectionBusiness event, IReportCore core) {
        core.cacheEvent(event);
        synchronized (waitReportList) {
            waitReportList.add(event);
            if (waitReportList.size() >= count) {
                core.reportEvents(waitReportList);
                waitReportList.clear();
            }
        }
    }
}
