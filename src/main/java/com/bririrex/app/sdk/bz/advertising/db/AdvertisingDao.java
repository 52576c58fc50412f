/*
 * Names the advertising table for the content provider: its path, its URI under the contract's
 * base URI, and the SQL that creates it.
 */
package com.bririrex.app.sdk.bz.advertising.db;

import android.net.Uri;

import com.bririrex.app.sdk.provider.VYDdpContract;

/**
 * 开屏广告表
 */
public class AdvertisingDao {
    public static final String PATH = "advertising";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CREATE_SQL = "CREATE TABLE advertising (_id INTEGER PRIMARY KEY AUTOINCREMENT,ad_id BIGINT,data TEXT)";
}
