/*
 * Serializable message record, filled from push JSON and stored as JSON by UserMsgDao; unknown
 * JSON fields are ignored.
 */
package com.bririrex.app.sdk.bz.push2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 用户消息：推送消息、运营消息(100000)与设备告警(10101 停车碰撞，10102 碰撞)；status 1 已读；screens pass it as a serializable extra (extra_UserMsg)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserMsg implements Serializable {
    /**
     * Local row id, set from the provider's row. msgId, by contrast, comes with the message, and
     * when it is above zero UserMsgService uses it to skip duplicates.
     */
    private long id;
    private long msgId;
    private int type;
    private long time;
    /**
     * 0 means unread: UserMsgService counts rows with status 0 as new and sets 1 when it hands out
     * a camera alarm.
     */
    private int status;
    private String title;
    private String detail;
    private String msgLink;
    /**
     * Read through isisStoryLink; this class has no setter for it.
     */
    private boolean isStoryLink;
    private String uuid;
    private String picName;
    private String username;
    private String devicename;

    public void setId(long id) {
        this.id = id;
    }

    public long getMsgId() {
        return msgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * UserMsgService replaces a time of 0 with System.currentTimeMillis() before saving.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getMsgLink() {
        return msgLink;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public boolean isisStoryLink() {
        return isStoryLink;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "UserMsg{msgId=" + msgId + ", type=" + type + ", time=" + time + ", title=" + title + "}";
    }

    /**
     * Gives JSON libraries a no-argument constructor for creating instances.
     */
    public UserMsg() {
    }
}
