/*
 * Records the newest private message's text and time in VParams under two fixed keys, overwriting
 * the previous pair on each call.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.sharedata.VParams;

/**
 * 私信：记住最近一条私信的内容与时间，用于消息入口的摘要
 */
public class PrivateMsgNao {
    public static final String KEY_RECENT_CONTENT = "recent_private_msg_content_tagstring";
    public static final String KEY_RECENT_TIME = "recent_private_msg_time_taglong";

    public void saveRecentPrivateMsg(String content, long time) {
        // Null content is stored as an empty string, so readers of this key always get a string.
        VParams.putParam(KEY_RECENT_CONTENT, content == null ? "" : content);
        VParams.putParam(KEY_RECENT_TIME, time);
    }
}
