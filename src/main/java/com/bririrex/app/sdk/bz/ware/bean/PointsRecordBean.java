/*
 * Holds one points-history entry as plain fields with getters and setters. isAdd decides gain or
 * deduction from type alone.
 */
package com.bririrex.app.sdk.bz.ware.bean;


/**
 * 积分记录：type 1 为获得，其余为扣除
 */
public class PointsRecordBean {
    private long id;
    private long time;
    private int points;
    private int type;
    private String username;
    private String des;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * Only type 1 counts as a gain. 0, 2 or any other value reads as a deduction, and the points
     * field plays no part in the test.
     */
    public boolean isAdd() {
        return type == 1;
    }
}
