/*
 * Stores collected events and sends them, one at a time or as a batch; plans call it from
 * handleEvent.
 */
package com.bririrex.app.sdk.bz.collection.service;

import com.bririrex.app.sdk.bz.collection.model.CollectionBusiness;

import java.util.Collection;

/**
 * 收集事件的缓存与上报
 */
public interface IReportCore {
    void cacheEvent(CollectionBusiness business);

    void reportEvent(CollectionBusiness business);

    void reportEvents(Collection<CollectionBusiness> businesses);
}
