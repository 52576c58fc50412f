/*
 * Stores Device objects as rows of the vdev table, always through the ContentResolver at
 * CONTENT_URI rather than by opening the database. createValues turns a Device into ContentValues
 * for insert and whole-row updates, and unpack turns a cursor back into a list of Devices. The
 * narrow updaters each write only a few columns to every row with a given BSSID. insert copies the
 * row id back into the Device, and update then uses that id. A Device still at INVALID_ID is
 * matched by BSSID instead.
 */
package com.bririrex.app.sdk.bz.devmgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved cameras (table vdev, path "device"), keyed in practice by the camera Wi-Fi BSSID.
 */
public class DeviceDao extends DbDao<Device> {
    public static final String PATH = "device";
    public static final String TABLE = "vdev";
    /**
     * CONTENT_URI is the provider's base URI with PATH appended; every query, insert, update and
     * delete in this class goes through it.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    /**
     * These names are shared by CREATE_SQL, createValues and unpack, so a renamed constant no
     * longer matches tables already created with the old name.
     */
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_BSSID = "bssid";
    public static final String COLUMN_SSID = "ssid";
    public static final String COLUMN_WIFI_PWD = "wifi_pwd";
    public static final String COLUMN_MAC = "mac";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_MODEL = "model";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_SN = "sn";
    public static final String COLUMN_USER = "user";
    public static final String COLUMN_PWD = "pwd";
    public static final String COLUMN_LOGIN_LEVEL = "login_level";
    public static final String COLUMN_API_TYPE = "api_type";
    public static final String COLUMN_DEV_TYPE = "dev_type";
    public static final String COLUMN_IP = "ip";
    public static final String COLUMN_EQUIP_TIME = "equip_time";
    public static final String COLUMN_LAST_ACCESS = "last_access";
    public static final String COLUMN_COVER = "cover";
    public static final String COLUMN_BINDED_PHONE = "binded_phone";
    public static final String COLUMN_UPLOAD_FLAG = "upload_flag";
    public static final String COLUMN_AUTO_DOWN_IMAGE = "auto_down_image";
    public static final String COLUMN_AUTO_DOWN_VIDEO = "auto_down_video";
    public static final String COLUMN_AUTO_RECONN = "auto_reconn";
    public static final String COLUMN_LAST_GPS = "last_gps";
    public static final String COLUMN_MODULE_STATE = "module_state";
    public static final String COLUMN_PARENT_MAC = "parent_mac";
    public static final String COLUMN_ASSOCIATION_TYPE = "association_type";
    public static final String COLUMN_BLE_MAC = "ble_mac";
    public static final String COLUMN_APP_FUNC = "app_func";
    public static final String COLUMN_SUPPORT_CLOUD_ALBUM = "support_cloud_album";
    public static final String COLUMN_SUPPORT_GPS = "support_gps";
    public static final String COLUMN_SUPPORT_ONE_KEY_REPORT = "support_one_key_report";
    public static final String COLUMN_SIM_CCID = "sim_ccid";
    public static final String COLUMN_SIM_IMEI = "sim_imei";
    public static final String COLUMN_SIM_LIFE_STATE = "sim_life_state";
    public static final String COLUMN_SIM_ASSISTANT_FLAG = "sim_assistant_flag";
    public static final String COLUMN_SIM_MODIFY_DATE = "sim_modify_date";
    public static final String COLUMN_SIM_CARD_TYPE = "sim_card_type";

    /**
     * _ID is the autoincrement key copied into Device.id; flags are TINYINT 0 or 1 and times are
     * BIGINT. Nothing makes bssid unique, so several rows may carry one BSSID and every
     * BSSID-keyed method here touches all of them.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE + " (" + BaseColumns._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_UUID + " VARCHAR," + COLUMN_BSSID + " VARCHAR,"
            + COLUMN_SSID + " VARCHAR," + COLUMN_WIFI_PWD + " VARCHAR," + COLUMN_MAC + " VARCHAR,"
            + COLUMN_NAME + " VARCHAR," + COLUMN_MODEL + " VARCHAR," + COLUMN_VERSION + " VARCHAR,"
            + COLUMN_SN + " VARCHAR," + COLUMN_USER + " VARCHAR," + COLUMN_PWD + " VARCHAR,"
            + COLUMN_LOGIN_LEVEL + " INTEGER," + COLUMN_API_TYPE + " INTEGER," + COLUMN_DEV_TYPE + " INTEGER,"
            + COLUMN_IP + " VARCHAR," + COLUMN_EQUIP_TIME + " BIGINT," + COLUMN_LAST_ACCESS + " BIGINT,"
            + COLUMN_COVER + " VARCHAR," + COLUMN_BINDED_PHONE + " VARCHAR," + COLUMN_UPLOAD_FLAG + " TINYINT,"
            + COLUMN_AUTO_DOWN_IMAGE + " TINYINT," + COLUMN_AUTO_DOWN_VIDEO + " TINYINT,"
            + COLUMN_AUTO_RECONN + " TINYINT," + COLUMN_LAST_GPS + " VARCHAR," + COLUMN_MODULE_STATE + " VARCHAR,"
            + COLUMN_PARENT_MAC + " VARCHAR," + COLUMN_ASSOCIATION_TYPE + " INTEGER," + COLUMN_BLE_MAC + " VARCHAR,"
            + COLUMN_APP_FUNC + " INTEGER," + COLUMN_SUPPORT_CLOUD_ALBUM + " INTEGER," + COLUMN_SUPPORT_GPS + " TINYINT,"
            + COLUMN_SUPPORT_ONE_KEY_REPORT + " INTEGER," + COLUMN_SIM_CCID + " VARCHAR," + COLUMN_SIM_IMEI + " VARCHAR,"
            + COLUMN_SIM_LIFE_STATE + " VARCHAR," + COLUMN_SIM_ASSISTANT_FLAG + " INTEGER," + COLUMN_SIM_MODIFY_DATE + " BIGINT,"
            + COLUMN_SIM_CARD_TYPE + " INTEGER)";

    public DeviceDao(Context context) {
        super(context);
    }

    /**
     * Fills every column except _ID, so insert leaves the id to the database and update rewrites
     * the whole row. dev.moduleState and dev.simCardParamInfo are dereferenced, so both must be
     * non-null.
     */
    private ContentValues createValues(Device dev) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_UUID, dev.devUuid);
        values.put(COLUMN_BSSID, dev.bssid);
        values.put(COLUMN_SSID, dev.ssid);
        values.put(COLUMN_WIFI_PWD, dev.wifiPwd);
        values.put(COLUMN_MAC, dev.macAddr);
        values.put(COLUMN_NAME, dev.deviceName);
        values.put(COLUMN_MODEL, dev.model);
        values.put(COLUMN_VERSION, dev.version);
        values.put(COLUMN_SN, dev.sn);
        values.put(COLUMN_USER, dev.userName);
        values.put(COLUMN_PWD, dev.userPwd);
        values.put(COLUMN_LOGIN_LEVEL, dev.loginLevel);
        values.put(COLUMN_API_TYPE, dev.devApiType);
        values.put(COLUMN_DEV_TYPE, dev.devType);
        values.put(COLUMN_IP, dev.ipAddrStr);
        values.put(COLUMN_EQUIP_TIME, dev.equipTime);
        values.put(COLUMN_LAST_ACCESS, dev.lastAccessDate);
        values.put(COLUMN_COVER, dev.coverImgPath);
        values.put(COLUMN_BINDED_PHONE, dev.bindedPhoneFlag);
        // Booleans are written as 1 or 0, and unpack treats only 1 as true, so any other stored
        // number reads back as false.
        values.put(COLUMN_UPLOAD_FLAG, dev.isUploadToServer ? 1 : 0);
        // The auto-download flags are read through getters here and restored together through
        // updateAutoDownloadFlag in unpack.
        values.put(COLUMN_AUTO_DOWN_IMAGE, dev.canAutoDownImage() ? 1 : 0);
        values.put(COLUMN_AUTO_DOWN_VIDEO, dev.canAutoDownVideo() ? 1 : 0);
        values.put(COLUMN_AUTO_RECONN, dev.isNeedAutoReConn ? 1 : 0);
        values.put(COLUMN_LAST_GPS, dev.lastGpsRmc);
        values.put(COLUMN_MODULE_STATE, dev.moduleState.state);
        values.put(COLUMN_PARENT_MAC, dev.getParentDevMac());
        values.put(COLUMN_ASSOCIATION_TYPE, dev.associationType);
        values.put(COLUMN_BLE_MAC, dev.bleMac);
        values.put(COLUMN_APP_FUNC, dev.appFunc);
        values.put(COLUMN_SUPPORT_CLOUD_ALBUM, dev.supportCloudAlbum);
        values.put(COLUMN_SUPPORT_GPS, dev.isSupportGps ? 1 : 0);
        values.put(COLUMN_SUPPORT_ONE_KEY_REPORT, dev.supportOneKeyReport);
        values.put(COLUMN_SIM_CCID, dev.simCardParamInfo.simCcid);
        values.put(COLUMN_SIM_IMEI, dev.simCardParamInfo.imei);
        values.put(COLUMN_SIM_LIFE_STATE, dev.simCardParamInfo.lifeState);
        values.put(COLUMN_SIM_ASSISTANT_FLAG, dev.simCardParamInfo.assistantflag);
        values.put(COLUMN_SIM_MODIFY_DATE, dev.simCardParamInfo.lastModifyDate);
        values.put(COLUMN_SIM_CARD_TYPE, dev.simCardParamInfo.simCardType);
        return values;
    }

    /**
     * Maps SQL NULL to "", so fields read through str are never null. getColumnIndexOrThrow throws
     * IllegalArgumentException when the cursor lacks the column, so queries here must keep the
     * full projection (null).
     */
    private static String str(Cursor c, String column) {
        String value = c.getString(c.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }

    /**
     * Reads the column as an int with no null handling; _ID, flags and type codes all go through
     * it.
     */
    private static int num(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    /**
     * Builds one new Device per row, in cursor order. A null cursor, which ContentResolver.query
     * may return, gives an empty list. The cursor is closed after the last row, so it is finished
     * once this returns.
     */
    private List<Device> unpack(Cursor c) {
        List<Device> list = new ArrayList<>();
        if (c == null) {
            return list;
        }
        while (c.moveToNext()) {
            Device dev = new Device();
            // Device.id is an int here, while the column is a 64-bit autoincrement.
            dev.id = num(c, BaseColumns._ID);
            dev.devUuid = str(c, COLUMN_UUID);
            dev.bssid = str(c, COLUMN_BSSID);
            dev.ssid = str(c, COLUMN_SSID);
            dev.wifiPwd = str(c, COLUMN_WIFI_PWD);
            dev.macAddr = str(c, COLUMN_MAC);
            dev.deviceName = str(c, COLUMN_NAME);
            dev.model = str(c, COLUMN_MODEL);
            dev.version = str(c, COLUMN_VERSION);
            dev.sn = str(c, COLUMN_SN);
            dev.userName = str(c, COLUMN_USER);
            dev.userPwd = str(c, COLUMN_PWD);
            dev.loginLevel = num(c, COLUMN_LOGIN_LEVEL);
            dev.devApiType = num(c, COLUMN_API_TYPE);
            dev.devType = num(c, COLUMN_DEV_TYPE);
            // ip, last_gps, sim_imei and sim_life_state bypass str, so these fields can come back
            // null rather than "".
            dev.setIpAddr(c.getString(c.getColumnIndexOrThrow(COLUMN_IP)));
            dev.equipTime = c.getLong(c.getColumnIndexOrThrow(COLUMN_EQUIP_TIME));
            dev.lastAccessDate = c.getLong(c.getColumnIndexOrThrow(COLUMN_LAST_ACCESS));
            dev.coverImgPath = str(c, COLUMN_COVER);
            dev.bindedPhoneFlag = str(c, COLUMN_BINDED_PHONE);
            dev.isUploadToServer = num(c, COLUMN_UPLOAD_FLAG) == 1;
            dev.updateAutoDownloadFlag(num(c, COLUMN_AUTO_DOWN_IMAGE) == 1, num(c, COLUMN_AUTO_DOWN_VIDEO) == 1);
            dev.isNeedAutoReConn = num(c, COLUMN_AUTO_RECONN) == 1;
            dev.lastGpsRmc = c.getString(c.getColumnIndexOrThrow(COLUMN_LAST_GPS));
            // updateState turns a NULL state into "", matching the default of DeviceModuleState.
            dev.moduleState.updateState(c.getString(c.getColumnIndexOrThrow(COLUMN_MODULE_STATE)));
            String parentMac = c.getString(c.getColumnIndexOrThrow(COLUMN_PARENT_MAC));
            // The parent MAC is applied only when non-empty, so a NULL or "" column leaves the
            // Device's own default parent untouched.
            if (parentMac != null && !parentMac.isEmpty()) {
                dev.setParentDevMac(parentMac);
            }
            dev.associationType = num(c, COLUMN_ASSOCIATION_TYPE);
            dev.bleMac = str(c, COLUMN_BLE_MAC);
            dev.appFunc = num(c, COLUMN_APP_FUNC);
            dev.supportCloudAlbum = num(c, COLUMN_SUPPORT_CLOUD_ALBUM);
            dev.isSupportGps = num(c, COLUMN_SUPPORT_GPS) == 1;
            dev.supportOneKeyReport = num(c, COLUMN_SUPPORT_ONE_KEY_REPORT);
            dev.simCardParamInfo.simCcid = str(c, COLUMN_SIM_CCID);
            dev.simCardParamInfo.imei = c.getString(c.getColumnIndexOrThrow(COLUMN_SIM_IMEI));
            dev.simCardParamInfo.lifeState = c.getString(c.getColumnIndexOrThrow(COLUMN_SIM_LIFE_STATE));
            dev.simCardParamInfo.assistantflag = num(c, COLUMN_SIM_ASSISTANT_FLAG);
            dev.simCardParamInfo.lastModifyDate = c.getLong(c.getColumnIndexOrThrow(COLUMN_SIM_MODIFY_DATE));
            dev.simCardParamInfo.simCardType = num(c, COLUMN_SIM_CARD_TYPE);
            list.add(dev);
        }
        c.close();
        return list;
    }

    @Override
    public List<Device> queryAll() {
        // Every row in ascending _ID order, which with autoincrement is the order they were
        // inserted.
        return unpack(mContext.getContentResolver().query(CONTENT_URI, null, null, null, BaseColumns._ID + " asc"));
    }

    /**
     * Exact match on bssid. String.valueOf turns a null bssid into the text "null", which does not
     * match rows whose bssid is SQL NULL.
     */
    public Device queryDeviceByBSSID(String bssid) {
        List<Device> list = unpack(mContext.getContentResolver().query(CONTENT_URI, null, COLUMN_BSSID + "=?",
                new String[]{String.valueOf(bssid)}, null));
        // With several matching rows, the first the provider returns wins, since no sort order is
        // given.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void insert(Device dev) {
        // The URI returned by insert is not used; the new id is found by looking the BSSID up
        // again. If other rows share that BSSID, the id copied is that of the first one returned.
        mContext.getContentResolver().insert(CONTENT_URI, createValues(dev));
        Device saved = queryDeviceByBSSID(dev.bssid);
        // When the lookup finds nothing, dev.id keeps its previous value, so a later update falls
        // back to the BSSID if that was INVALID_ID.
        if (saved != null) {
            dev.id = saved.id;
        }
    }

    /** Updates the row of dev.id, or the row of its BSSID when it has no id yet. */
    @Override
    public int update(Device dev) {
        // A Device built in memory and never inserted still has INVALID_ID, so its row is located
        // through its BSSID instead.
        if (dev.id == Device.INVALID_ID) {
            return updateByBssid(dev);
        }
        // Returns the number of rows changed: 0 when no row has this id, at most 1 since _ID is
        // the primary key.
        return mContext.getContentResolver().update(CONTENT_URI, createValues(dev), BaseColumns._ID + "=?",
                new String[]{String.valueOf(dev.id)});
    }

    /**
     * Writes all columns from dev to every row with its BSSID and returns how many rows changed.
     */
    public int updateByBssid(Device dev) {
        return updateByBssid(dev.bssid, createValues(dev));
    }

    /**
     * Only the upload flag column is written; every other column of the matching rows stays as
     * stored.
     */
    public int updateUploadToServerFlag(Device dev) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_UPLOAD_FLAG, dev.isUploadToServer ? 1 : 0);
        return updateByBssid(dev.bssid, values);
    }

    /**
     * Writes only the module state text, which is the JSON the camera sent.
     */
    public int updateModuleState(Device dev) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MODULE_STATE, dev.moduleState.state);
        return updateByBssid(dev.bssid, values);
    }

    /**
     * Writes the Wi-Fi name, Wi-Fi password and device name together, leaving the rest of the row
     * as stored.
     */
    public int updateDeviceWifiInfoByBssid(Device dev) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SSID, dev.ssid);
        values.put(COLUMN_WIFI_PWD, dev.wifiPwd);
        values.put(COLUMN_NAME, dev.deviceName);
        return updateByBssid(dev.bssid, values);
    }

    /**
     * Writes only last_gps, taking the BSSID directly instead of a Device.
     */
    public int updateLastGpsRmsByBssid(String bssid, String lastGpsRmc) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LAST_GPS, lastGpsRmc);
        return updateByBssid(bssid, values);
    }

    /**
     * Shared by every BSSID-keyed update above. It returns the changed row count, which is 0 when
     * no row has the BSSID, and null becomes "null" as in queryDeviceByBSSID.
     */
    private int updateByBssid(String bssid, ContentValues values) {
        return mContext.getContentResolver().update(CONTENT_URI, values, COLUMN_BSSID + "=?",
                new String[]{String.valueOf(bssid)});
    }

    /**
     * Removes every row with this BSSID and returns how many were deleted.
     */
    public int deleteDeviceByBSSID(String bssid) {
        return mContext.getContentResolver().delete(CONTENT_URI, COLUMN_BSSID + "=?", new String[]{String.valueOf(bssid)});
    }
}
