/*
 * One message of a feedback topic, read from server JSON with unknown fields ignored and cached
 * whole as JSON.
 */
package com.bririrex.app.sdk.bz.feedback.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;

/**
 * 反馈的一条互动消息，按时间倒序排列
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackMsg implements Comparable<FeedbackMsg> {
    public long id;
    public long feedbackId;
    public String msg;
    public long commitDate;
    public boolean unread;
    public User user;

    @Override
    public int compareTo(FeedbackMsg o) {
        // The arguments are swapped so that a larger commitDate sorts first.
        return Long.compare(o.commitDate, commitDate);
    }
}
