/*
 * Runs onStep on demand and collapses repeated resume calls into one pending run.
 */
package com.bririrex.app.sdk.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 每次resume执行一步onStep; 上一步未执行完时合并请求
 */
public abstract class VStepRunnable extends VRunnable {
    /**
     * When null, each resume starts a new thread through VRunnable.start.
     */
    private Executor executor;
    private final AtomicBoolean pending = new AtomicBoolean();
    private volatile boolean destroyed;

    public VStepRunnable(String name) {
        super(name);
    }

    public abstract void onStep();

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void vrun() {
        // Clearing the flag before onStep lets a resume that arrives during the step schedule one
        // more run.
        pending.set(false);
        if (!destroyed) {
            onStep();
        }
    }

    public void resume() {
        // After destroy, resume does nothing, and a run already queued skips onStep.
        if (destroyed || !pending.compareAndSet(false, true)) {
            return;
        }
        if (executor != null) {
            executor.execute(this);
        } else {
            start();
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
