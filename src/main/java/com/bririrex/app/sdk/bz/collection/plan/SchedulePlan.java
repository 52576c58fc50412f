/*
 * Batches events by time on its own HandlerThread. Each event is cached through the report core
 * and queued, and the first event with no tick pending starts a loop. Each tick reports the whole
 * queue and then schedules the next tick countdown milliseconds later. The loop keeps running,
 * even over empty queues, until exit clears the handler and quits the looper, or the plan is
 * garbage collected.
 */
package com.bririrex.app.sdk.bz.collection.plan;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bririrex.app.sdk.bz.collection.model.CollectionBusiness;
import com.bririrex.app.sdk.bz.collection.service.IReportCore;
import com.bririrex.app.sdk.utils.VLog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 定时上报方案
 *
 */
public class SchedulePlan implements ICollectionPlan {

    private final CustomHandler handler;
    private final HandlerThread thread;
    private final LinkedList<CollectionBusiness> waitReportList;
    private final long countdown;
    private IReportCore reportCore;

    private static class CustomHandler extends Handler {

        /**
         * Weak so that queued messages do not keep the plan alive; once it is cleared, the tick
         * loop stops at the next message.
         */
        private final WeakReference<SchedulePlan> owner;

        public CustomHandler(Looper looper, SchedulePlan owner) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SchedulePlan plan = owner.get();
            if (plan != null) {
                try {
                    plan.reportAllEvents();
                } catch (Throwable e) {
                    VLog.e("SchedulePlan", e);
                }
                // Dropping any pending tick first, such as an immediate one that handleEvent
                // posted while this tick ran, keeps at most one tick queued.
                removeMessages(0);
                sendEmptyMessageDelayed(0, plan.countdown);
            }
        }

        public void remove() {
            owner.clear();
            removeMessages(0);
        }
    }

    public SchedulePlan(long countdown) {
        this.countdown = countdown;
        waitReportList = new LinkedList<>();
        thread = new HandlerThread("SchedulePlanInitThread");
        thread.start();
        handler = new CustomHandler(thread.getLooper(), this);
    }

    private void reportAllEvents() {
        if (reportCore != null && waitReportList != null && !waitReportList.isEmpty()) {
            synchronized (waitReportList) {
                reportCore.reportEvents(waitReportList);
                waitReportList.clear();
            }
        }
    }

    @Override
    public void exit() {
        if (handler != null) {
            handler.remove();
        }
        if (thread != null) {
            Looper looper = thread.getLooper();
            if (looper != null) {
                looper.quitSafely();
            }
        }
    }

    @Override
    public void handleEvent(CollectionBusiness event, IReportCore core) {
        // The core from the latest event is the one the timer thread reports to.
        reportCore = core;
        core.cacheEvent(event);
        synchronized (waitReportList) {
            waitReportList.add(event);
        }
        if (!handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }
}
