/*
 * Stores and reads APN entries through the app's content provider at CONTENT_URI, with one VARCHAR
 * column per field named in COLUMNS. The static block builds CREATE_SQL from the same COLUMNS
 * array. values() lists the ApnConfig fields in that same order, so insert writes column i from
 * value i, and queryAll reads the columns back by name and assigns them by position. Adding a
 * field means changing COLUMNS, values() and the assignments in queryAll together.
 */
package com.bririrex.app.sdk.bz.devnet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.devnet.model.ApnConfig;
import com.bririrex.app.sdk.provider.VYDdpContract;

import java.util.ArrayList;
import java.util.List;

/**
 * APN settings the user added for 4G cameras (table apnconfig, path "apn").
 */
public class ApnDao {
    public static final String PATH = "apn";
    public static final String TABLE = "apnconfig";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    /**
     * Order matters: values() and queryAll index into this array by position, so index 12 is
     * protocol in all three places.
     */
    private static final String[] COLUMNS = {"countryCode", "brand", "operators", "apnCode", "apnType", "userName",
            "password", "authType", "proxy", "port", "mcc", "mnc", "protocol"};
    public static final String CREATE_SQL;

    static {
        // Example result: "CREATE TABLE apnconfig (_id INTEGER PRIMARY KEY
        // AUTOINCREMENT,countryCode VARCHAR,brand VARCHAR,...,protocol VARCHAR)".
        StringBuilder sb = new StringBuilder("CREATE TABLE " + TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String c : COLUMNS) {
            sb.append(',').append(c).append(" VARCHAR");
        }
        CREATE_SQL = sb.append(')').toString();
    }

    private final Context context;

    public ApnDao(Context context) {
        this.context = context;
    }

    private static String[] values(ApnConfig a) {
        return new String[]{a.countryCode, a.brand, a.operators, a.apnCode, a.apnType, a.userName, a.password,
                a.authType, a.proxy, a.port, a.mcc, a.mnc, a.protocol};
    }

    public List<ApnConfig> queryAll() {
        List<ApnConfig> list = new ArrayList<>();
        // Rows come back in ascending _id order, which is insert order. A null cursor gives an
        // empty list rather than null.
        Cursor c = context.getContentResolver().query(CONTENT_URI, null, null, null, BaseColumns._ID + " ASC");
        if (c == null) {
            return list;
        }
        while (c.moveToNext()) {
            ApnConfig a = new ApnConfig();
            // The id is read on its own because it is not part of COLUMNS.
            a.id = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
            String[] v = new String[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                v[i] = c.getString(c.getColumnIndexOrThrow(COLUMNS[i]));
            }
            a.countryCode = v[0];
            a.brand = v[1];
            a.operators = v[2];
            a.apnCode = v[3];
            a.apnType = v[4];
            a.userName = v[5];
            a.password = v[6];
            a.authType = v[7];
            a.proxy = v[8];
            a.port = v[9];
            a.mcc = v[10];
            a.mnc = v[11];
            a.protocol = v[12];
            list.add(a);
        }
        c.close();
        return list;
    }

    public void insert(ApnConfig apn) {
        ContentValues values = new ContentValues();
        String[] v = values(apn);
        for (int i = 0; i < COLUMNS.length; i++) {
            values.put(COLUMNS[i], v[i]);
        }
        context.getContentResolver().insert(CONTENT_URI, values);
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has that id.
     */
    public int deleteById(int id) {
        return context.getContentResolver().delete(CONTENT_URI, BaseColumns._ID + "=?", new String[]{String.valueOf(id)});
    }
}
