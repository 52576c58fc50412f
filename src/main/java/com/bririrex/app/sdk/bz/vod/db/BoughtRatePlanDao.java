/*
 * Names the BoughtRatePlan table, its content URI under VYDdpContract.BASE_CONTENT_URI and its
 * create statement, rows keyed by dev_uuid and user_id.
 */
package com.bririrex.app.sdk.bz.vod.db;

import android.net.Uri;

import com.bririrex.app.sdk.provider.VYDdpContract;

/**
 * 已购买的套餐表
 */
public class BoughtRatePlanDao {
    public static final String PATH = "BoughtRatePlan";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE BoughtRatePlan (_id INTEGER PRIMARY KEY AUTOINCREMENT,dev_uuid VARCHAR,user_id BIGINT,data TEXT)";
}
