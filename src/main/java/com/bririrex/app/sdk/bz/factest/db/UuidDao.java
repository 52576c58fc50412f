/*
 * Holds the content URI and the CREATE statement for the local table of device uuids, each with
 * its model and creation time.
 */
package com.bririrex.app.sdk.bz.factest.db;

import android.net.Uri;

import com.bririrex.app.sdk.provider.VYDdpContract;

/**
 * 产测记录的设备uuid表
 */
public class UuidDao {
    public static final String PATH = "devuuid";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE devuuid (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid VARCHAR,model VARCHAR,create_time BIGINT)";
}
