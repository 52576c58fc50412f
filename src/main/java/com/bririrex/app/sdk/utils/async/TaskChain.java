/*
 * action rebuilds the task list and starts the first task; each ChainTask callback lands in next,
 * which starts the following task only when told to go on.
 */
package com.bririrex.app.sdk.utils.async;

import java.util.List;

/**
 * 依次执行 createTasks 给出的任务; 一步失败或要求结束时停止
 */
public abstract class TaskChain {
    private List<ChainTask> tasks;

    protected abstract List<ChainTask> createTasks();

    public void action() {
        tasks = createTasks();
        for (ChainTask t : tasks) {
            t.chain = this;
        }
        run(0);
    }

    private void run(int index) {
        // Past the last task, the chain simply ends.
        if (index < tasks.size()) {
            tasks.get(index).execute();
        }
    }

    synchronized void next(ChainTask done, boolean goOn) {
        int index = tasks.indexOf(done);
        // Detaching the finished task makes a second callback from it do nothing.
        done.chain = null;
        if (goOn && index >= 0) {
            run(index + 1);
        }
    }
}
