/*
 * Names the measure_speed table for saved speed tests and its content URI under the provider's
 * base URI. CREATE_SQL builds the table with an autoincrement _id and the bssid, slog_name,
 * start_time (BIGINT) and data (TEXT) columns.
 */
package com.bririrex.app.sdk.bz.gpsmgr.db;

import android.net.Uri;

import com.bririrex.app.sdk.provider.VYDdpContract;

/**
 * The saved speed tests (table measure_speed): one row per test with its result as JSON.
 */
public class MeasureSpeedLocalDao {
    public static final String PATH = "measure_speed";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String COLUMN_BSSID = "bssid";
    public static final String COLUMN_SLOG_NAME = "slog_name";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String COLUMN_DATA = "data";
    public static final String CREATE_SQL = "CREATE TABLE " + PATH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_BSSID + " VARCHAR," + COLUMN_SLOG_NAME + " VARCHAR," + COLUMN_START_TIME + " BIGINT,"
            + COLUMN_DATA + " TEXT)";
}
