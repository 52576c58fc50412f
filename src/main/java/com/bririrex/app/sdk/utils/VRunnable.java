/*
 * Runs vrun so that an Exception is logged and passed to onError, and the three end hooks run in
 * order whether vrun failed or not.
 */
package com.bririrex.app.sdk.utils;

/**
 * 带名字的任务: vrun在run中执行(出错时回调onError), 之后依次回调afterRun/onRunEnd/onEnd
 */
public abstract class VRunnable implements Runnable {
    protected String name;

    public VRunnable(String name) {
        this.name = name;
    }

    public abstract void vrun();

    @Override
    public void run() {
        try {
            vrun();
        } catch (Exception e) {
            VLog.e("VRunnable", name, e);
            onError(e);
        } finally {
            afterRun();
            onRunEnd();
            onEnd();
        }
    }

    /** vrun抛出异常时 */
    protected void onError(Exception e) {
    }

    protected void afterRun() {
    }

    protected void onRunEnd() {
    }

    protected void onEnd() {
    }

    public void start() {
        // The thread takes name, which must not be null, since Thread rejects a null name.
        Thread t = new Thread(this, name);
        t.start();
    }
}
