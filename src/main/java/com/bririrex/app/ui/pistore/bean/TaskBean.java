/*
 * Holds one point-earning task: its description, how many times it has been completed against a
 * cap, the points it awards and its task code. Only points and taskCode have setters.
 */
package com.bririrex.app.ui.pistore.bean;

import com.bririrex.app.ui.pistore.constants.TaskCode;

public class TaskBean {

    /**
     * 任务id
     */
    private long id;

    /**
     * 任务描述
     */
    private String des;

    /**
     * 当前任务完成次数
     */
    private int times;

    /**
     * 当前可完成的最多次数
     */
    private int maxTimes;

    /**
     * 可获得的积分
     */
    private int points;

    /**
     * 用户名
     */
    private String username;

    /**
     * 任务代号，{@link TaskCode}
     */
    @TaskCode
    private String taskCode;

    public String getDes() {
        return des;
    }

    public long getId() {
        return id;
    }

    public int getMaxTimes() {
        return maxTimes;
    }

    public int getPoints() {
        return points;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public int getTimes() {
        return times;
    }

    public String getUsername() {
        return username;
    }

    /**
     * A cap of zero or less never counts as done. For example, times 3 with maxTimes 3 is done,
     * times 2 with maxTimes 3 is not, and times 0 with maxTimes 0 is not.
     */
    public boolean isDone() {
        return maxTimes > 0 && times >= maxTimes;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }
}
