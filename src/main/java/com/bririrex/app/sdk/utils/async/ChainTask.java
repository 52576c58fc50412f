package com.bririrex.app.sdk.utils.async;

/**
 * 任务链中的一步: execute 中(可异步)完成后调用 onTaskSuccess 或 onTaskFailure
 */
public abstract class ChainTask {
    TaskChain chain;

    public abstract void execute();

    /** 成功, 继续下一步 */
    public void onTaskSuccess() {
        onTaskSuccess(false);
    }

    /** 成功; finish为true时整个链到此结束 */
    public void onTaskSuccess(boolean finish) {
        if (chain != null) {
            chain.next(this, !finish);
        }
    }

    /** 失败, 链到此结束 */
    public void onTaskFailure() {
        if (chain != null) {
            chain.next(this, false);
        }
    }
}
