/*
 * One feedback topic: its server id, its text and its date. When read from the cache it also holds
 * its messages and their count.
 */
package com.bririrex.app.sdk.bz.feedback.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一条反馈主题及其互动消息
 */
public class Feedback {
    public long feedbackId;
    public String feedbackDes;
    public Date feedbackDate = new Date();
    public int msgCount;
    public List<FeedbackMsg> msgList = new ArrayList<>();
}
