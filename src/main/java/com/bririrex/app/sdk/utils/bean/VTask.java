/*
 * Construction alone starts the job: the constructor posts to the main looper, so doPre runs on a
 * later main-thread message, then VThreadPool runs doBackground, and its result is posted back to
 * the main thread for doPost.
 */
package com.bririrex.app.sdk.utils.bean;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadPool;

/**
 * 创建即执行的异步任务: 主线程doPre, 线程池doBackground, 主线程doPost.
 * 执行推迟到主线程的下一轮消息, 子类构造函数中赋的字段在doBackground中可见.
 */
public abstract class VTask<P, R> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public VTask() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                doPre();
                VThreadPool.start(new Runnable() {
                    @Override
                    public void run() {
                        R result = null;
                        try {
                            // The param is always null on this path, so subclasses take their
                            // inputs from fields instead.
                            result = doBackground(null);
                        } catch (Exception e) {
                            // After a failure doPost still runs, with a null result, so subclasses
                            // must treat null as a failure.
                            VLog.e("VTask", getClass().getName(), e);
                        }
                        final R r = result;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                doPost(r);
                            }
                        });
                    }
                });
            }
        });
    }

    protected void doPre() {
    }

    protected abstract R doBackground(P param);

    protected void doPost(R result) {
    }
}
