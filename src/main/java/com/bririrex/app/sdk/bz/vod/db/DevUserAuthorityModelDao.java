/*
 * Names the DevUserAuthorityModel table, its content URI under VYDdpContract.BASE_CONTENT_URI and
 * its create statement, with a data text per device and user.
 */
package com.bririrex.app.sdk.bz.vod.db;

import android.net.Uri;

import com.bririrex.app.sdk.provider.VYDdpContract;

/**
 * 设备用户授权表
 */
public class DevUserAuthorityModelDao {
    public static final String PATH = "DevUserAuthorityModel";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE DevUserAuthorityModel (_id INTEGER PRIMARY KEY AUTOINCREMENT,dev_uuid VARCHAR,user_id BIGINT,data TEXT)";
}
