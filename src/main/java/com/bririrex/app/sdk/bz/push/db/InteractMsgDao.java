/*
 * Constants for the interact table: its content URI is the base provider URI plus "interact", and
 * CREATE_SQL creates it with an autoincrement _id key.
 */
package com.bririrex.app.sdk.bz.push.db;

import android.net.Uri;

import com.bririrex.app.sdk.provider.VYDdpContract;

/**
 * 互动消息表(点赞、评论等推送)
 */
public class InteractMsgDao {
    public static final String PATH = "interact";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE interact (_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_id BIGINT,type INTEGER,time BIGINT,status INTEGER,data TEXT)";
}
