/*
 * Holds one process-wide ThreadPoolExecutor behind a lazily created singleton, with static start
 * as the usual entry point. init sets the sizes only when called before the first getInstance or
 * start. reset swaps in a fresh executor with the same settings.
 */
package com.bririrex.app.sdk.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VThreadPool {
    private static VThreadPool instance;
    private volatile ThreadPoolExecutor threadPool;

    private VThreadPool(int core, int max, int keepAliveSec) {
        threadPool = create(core, max, keepAliveSec);
    }

    private static ThreadPoolExecutor create(int core, int max, long keepAliveSec) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(core, Math.max(core, max), keepAliveSec, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Core threads also exit after keepAliveSec of idleness, so an idle pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /** 中断所有任务并换一个新的线程池 */
    public synchronized void reset() {
        ThreadPoolExecutor old = threadPool;
        threadPool = create(old.getCorePoolSize(), old.getMaximumPoolSize(), old.getKeepAliveTime(TimeUnit.SECONDS));
        // The new pool is published first, so tasks submitted during shutdown go to it;
        // shutdownNow interrupts running tasks and drops queued ones.
        old.shutdownNow();
    }

    public static synchronized void init(int core, int max, int keepAliveSec) {
        if (instance == null) {
            instance = new VThreadPool(core, max, keepAliveSec);
        }
    }

    public static synchronized VThreadPool getInstance() {
        if (instance == null) {
            int cpu = Runtime.getRuntime().availableProcessors();
            // Default sizes, e.g. 4 CPUs give 9 core threads, a maximum of 17 and a 30-second
            // keep-alive.
            instance = new VThreadPool(cpu * 2 + 1, cpu * 4 + 1, 30);
        }
        return instance;
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public static void start(Runnable r) {
        getInstance().threadPool.execute(r);
    }
}
