/*
 * Runs doInBackground for list items on one single-thread executor per group name, kept in a
 * static map, and delivers onResult on the main thread. Each start raises a per-task sequence
 * number, and work or results tagged with an older number are dropped, so only the latest item
 * given to a task counts. destroyTaskGroup marks a name as destroyed for the life of the process,
 * so later starts in that group are ignored.
 */
package com.bririrex.app.sdk.utils.bean;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.VLog;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 列表项的异步任务: 同组任务共用一个线程, 一项重新start后旧结果丢弃, destroyTaskGroup丢弃整组
 */
public abstract class VItemTask<P, R> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Executors are created on demand by executor() and removed only by destroyTaskGroup.
     */
    private static final Map<String, ExecutorService> GROUPS = new ConcurrentHashMap<>();
    private static final AtomicInteger GROUP_SEQ = new AtomicInteger();
    /**
     * Names stay here for the life of the process; obtainGroupName gives each new group a fresh
     * numbered name.
     */
    private static final Set<String> DESTROYED = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private final String groupName;
    private final AtomicInteger seq = new AtomicInteger();

    public VItemTask(String groupName) {
        this.groupName = groupName == null ? "" : groupName; // a task built before its group is known runs in the shared group
    }

    public static String obtainGroupName() {
        return "VItemTaskGroup-" + GROUP_SEQ.incrementAndGet();
    }

    public static void destroyTaskGroup(String groupName) {
        ExecutorService e;
        synchronized (GROUPS) {
            // Marking and removal happen under the same lock as creation, so executor() cannot
            // recreate the group in between.
            DESTROYED.add(groupName);
            e = GROUPS.remove(groupName);
        }
        if (e != null) {
            e.shutdownNow();
        }
    }

    private ExecutorService executor() {
        ExecutorService e = GROUPS.get(groupName);
        if (e == null) {
            // Double-checked: the lock-free get serves the common case, and the locked recheck
            // keeps one name from getting two executors.
            synchronized (GROUPS) {
                e = GROUPS.get(groupName);
                if (e == null) {
                    if (DESTROYED.contains(groupName)) {
                        // Caught in start, so tasks for a destroyed group are dropped quietly.
                        throw new java.util.concurrent.RejectedExecutionException();
                    }
                    e = Executors.newSingleThreadExecutor();
                    GROUPS.put(groupName, e);
                }
            }
        }
        return e;
    }

    public void start(final P item) {
        final int mySeq = seq.incrementAndGet();
        try {
            executor().execute(new Runnable() {
                @Override
                public void run() {
                    // A newer start makes this queued run skip the work, e.g. starts 1, 2 and 3 in
                    // quick succession may run only 3.
                    if (mySeq != seq.get()) {
                        return;
                    }
                    R result = null;
                    try {
                        // An exception becomes a null result, which is still delivered to
                        // onResult.
                        result = doInBackground(item);
                    } catch (Exception e) {
                        VLog.e("VItemTask", groupName, e);
                    }
                    final R r = result;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread: a newer start or a
                            // destroyTaskGroup after the work finished discards this result.
                            if (mySeq == seq.get() && GROUPS.containsKey(groupName)) {
                                onResult(r);
                            }
                        }
                    });
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException ignored) {
            // 组已销毁
        }
    }

    protected abstract R doInBackground(P item);

    protected abstract void onResult(R result);
}
