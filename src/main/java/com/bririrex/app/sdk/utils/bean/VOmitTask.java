/*
 * Queues requests in a bounded deque and drains them on one background thread, posting each result
 * to the main thread. The running flag, guarded by the pending lock, allows one drain loop at a
 * time, and start launches a loop only when none is active. destroy blocks new requests, clears
 * the queue, shuts down the executor and discards results that have not yet been delivered.
 */
package com.bririrex.app.sdk.utils.bean;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.VLog;

import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 只处理最新请求的异步任务: 执行中到来的请求最多保留maxPending个(最新的), 其余丢弃
 */
public abstract class VOmitTask<P, R> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final int maxPending;
    private final Deque<P> pending = new LinkedList<>(); // a request may be null
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean running;
    private volatile boolean destroyed;

    public VOmitTask(int maxPending) {
        // Values below 1 become 1, so the newest request is always kept.
        this.maxPending = Math.max(1, maxPending);
    }

    public void start(P arg) {
        synchronized (pending) {
            if (destroyed) {
                return;
            }
            pending.addLast(arg);
            // The oldest requests go first, e.g. with maxPending 1, requests A, B and C that
            // arrive during a run leave only C.
            while (pending.size() > maxPending) {
                pending.removeFirst();
            }
            if (running) {
                return;
            }
            // Set inside the lock, so two concurrent starts cannot both launch a loop.
            running = true;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    P next;
                    synchronized (pending) {
                        if (pending.isEmpty() || destroyed) {
                            // Clearing running in the same lock as the empty check means a start
                            // that adds a request after this sees running as false and launches a
                            // new loop.
                            running = false;
                            return;
                        }
                        next = pending.pollFirst();
                    }
                    R result = null;
                    try {
                        result = doInBackground(next);
                    } catch (Exception e) {
                        VLog.e("VOmitTask", "doInBackground", e);
                    }
                    final R r = result;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Results posted before destroy are discarded if they reach the main
                            // thread after it.
                            if (!destroyed) {
                                onPostExecute(r);
                            }
                        }
                    });
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        synchronized (pending) {
            pending.clear();
        }
        executor.shutdownNow();
    }

    protected abstract R doInBackground(P arg);

    protected void onPostExecute(R result) {
    }
}
