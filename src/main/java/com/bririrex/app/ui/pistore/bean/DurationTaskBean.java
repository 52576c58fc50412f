/*
 * Read-only record of one points task with getters only; nothing in the class assigns its fields,
 * so every value comes from whatever populates the object.
 */
package com.bririrex.app.ui.pistore.bean;

import com.bririrex.app.ui.pistore.constants.TaskCode;

public class DurationTaskBean {

    /**
     * 任务描述
     */
    private String des;

    /**
     * 距可领取的剩余时长（毫秒），0 表示可领取
     */
    private long leftTime;

    /**
     * 可获得的积分
     */
    private int points;

    /**
     * 任务代号，{@link TaskCode}
     */
    @TaskCode
    private String taskCode;

    public String getDes() {
        return des;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public int getPoints() {
        return points;
    }

    public String getTaskCode() {
        return taskCode;
    }
}
