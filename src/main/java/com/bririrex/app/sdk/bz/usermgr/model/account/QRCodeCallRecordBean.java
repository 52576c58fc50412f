/*
 * JSON model for one call record, read and written by Jackson through its getters and setters,
 * with unknown properties ignored. The unfold flag is kept out of JSON entirely and serves only as
 * local state.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 挪车二维码通话记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QRCodeCallRecordBean {
    private long id;
    private String phoneB;      //来电号码
    private long startTime;
    private long callTime;
    private long releaseTime;
    /**
     * Jackson reads this through isIsBlacklist and setIsBlacklist, so the JSON key is isBlacklist.
     * Renaming the accessors to isBlacklist/setBlacklist would change the key to blacklist.
     */
    private boolean isBlacklist;
    /**
     * Ignored on the field and on both accessors, so Jackson neither fills nor emits it; it starts
     * false after deserialization.
     */
    @JsonIgnore
    private boolean unfold;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhoneB() {
        return phoneB;
    }

    public void setPhoneB(String phoneB) {
        this.phoneB = phoneB;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public boolean isIsBlacklist() {
        return isBlacklist;
    }

    public void setIsBlacklist(boolean isBlacklist) {
        this.isBlacklist = isBlacklist;
    }

    @JsonIgnore
    public boolean isUnfold() {
        return unfold;
    }

    @JsonIgnore
    public void setUnfold(boolean unfold) {
        this.unfold = unfold;
    }
}
