/*
 * Keeps one row per device in the ware_status table through the app's ContentResolver, keyed by
 * device uuid, with the device's list of WareUnlockedBean entries stored as JSON text.
 * createValues turns a bean into a row for insert and update, and unpackData turns a query cursor
 * back into beans by parsing that JSON with wareUnlockedType. Every update method reads, changes,
 * then writes: it queries the row by uuid, edits the decoded entries in memory, and writes the
 * whole bean back through update. insert checks for an existing row first, so repeated inserts for
 * one uuid overwrite that row instead of adding another.
 */
package com.bririrex.app.sdk.bz.ware;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.amazonaws.com.google.gson.reflect.TypeToken;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.ware.bean.WareStatusBean;
import com.bririrex.app.sdk.bz.ware.bean.unlock.DeviceActiveSkillBean;
import com.bririrex.app.sdk.bz.ware.bean.unlock.WareDetailBean;
import com.bririrex.app.sdk.bz.ware.bean.unlock.WareUnlockedBean;
import com.bririrex.app.sdk.bz.ware.constant.PiStoreGroupCode;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.GsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WareStatusDao extends DbDao<WareStatusBean> {
    /**
     * 表名
     */
    public static final String PATH = "ware_status";
    /**
     * 数据总操作Url
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    /**
     * 单条数据的路径
     */
    public static final String PATH_ITEM = PATH + "/*";
    /**
     * ContentProvider中多条数据Content-type定义
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app." + PATH;
    /**
     * ContentProvider中单条数据Content-type定义
     */
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app." + PATH;
    /**
     * 表字段定义。
     */
    public static final String COLUMN_DEV_UUID = "dev_uuid";
    public static final String COLUMN_DEV_MODEL = "dev_model";
    /**
     * Holds the whole WareUnlockedBean list as one JSON string, so any change to one entry
     * rewrites the full column.
     */
    public static final String COLUMN_DEV_WARE_UNLOCKED_BEAN = "dev_ware_unlocked_bean";

    /**
     * 建表语句
     */
    public static final String CREATE_SQL = "CREATE TABLE " + PATH + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_DEV_UUID + " VARCHAR,"
            + COLUMN_DEV_MODEL + " VARCHAR,"
            + COLUMN_DEV_WARE_UNLOCKED_BEAN + " VARCHAR"
            + ")";
    /**
     * 数据表中新增的字段。如果数据表结构发生变化，该数不断累计
     */
    public static List<VColumn> getNewAddColumns() {
        // An empty list means no columns beyond those in CREATE_SQL are reported as added.
        return new ArrayList<>();
    }

    /**
     * Gson type token for ArrayList<WareUnlockedBean>, which unpackData passes to fromJson so the
     * column parses back into a typed list.
     */
    private final Type wareUnlockedType = new TypeToken<ArrayList<WareUnlockedBean>>() {}.getType();

    public WareStatusDao(Context context) {
        super(context);
    }

    /**
     * The _id column is never put, so the database assigns it on insert and update leaves it
     * unchanged.
     */
    private ContentValues createValues(WareStatusBean statusBean) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DEV_UUID, statusBean.getDevUUid());
        values.put(COLUMN_DEV_MODEL, statusBean.getDevModel());
        values.put(COLUMN_DEV_WARE_UNLOCKED_BEAN, GsonUtils.toJson(statusBean.getWareUnlockedBeans()));
        return values;
    }

    /**
     * Reads every row the cursor yields into a new bean, including the assigned _id, then closes
     * the cursor. A null cursor gives an empty list, which query treats as no row.
     */
    private List<WareStatusBean> unpackData(Cursor cursor) {
        List<WareStatusBean> statusBeans = new ArrayList<>();

        if (cursor == null) {
            return statusBeans;
        }
        while (cursor.moveToNext()) {
            WareStatusBean bean = new WareStatusBean();
            bean.setDbId(cursor.getInt(cursor.getColumnIndex("_id")));
            bean.setDevUUid(cursor.getString(cursor.getColumnIndex(COLUMN_DEV_UUID)));
            bean.setDevModel(cursor.getString(cursor.getColumnIndex(COLUMN_DEV_MODEL)));
            bean.setWareUnlockedBeans(GsonUtils.fromJson(cursor.getString(cursor.getColumnIndex(COLUMN_DEV_WARE_UNLOCKED_BEAN)), wareUnlockedType));
            statusBeans.add(bean);
        }
        // The cursor is closed here, so callers must not use it after passing it in.
        cursor.close();
        return statusBeans;
    }

    /**
     * Deletes every row with this uuid and returns the count the provider reports.
     */
    public int delete(String uuid) {
        return mContext.getContentResolver().delete(CONTENT_URI, COLUMN_DEV_UUID + "=?", new String[]{String.valueOf(uuid)});
    }

    public int deleteAll() {
        return mContext.getContentResolver().delete(CONTENT_URI, null, null);
    }

    /**
     * A null cursor counts as an empty table; otherwise any row at all makes it non-empty.
     */
    public boolean isEmpty() {
        boolean isEmpty = true;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return isEmpty;
        }
        isEmpty = cursor.getCount() <= 0;
        cursor.close();
        return isEmpty;
    }

    /**
     * Returns the first row for the uuid, or null when none matches. insert only adds a row when
     * none exists for the uuid, so the first row is the device's row.
     */
    @Nullable
    public WareStatusBean query(String devUUid) {
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, COLUMN_DEV_UUID + "=?", new String[]{String.valueOf(devUUid)}, null);
        List<WareStatusBean> statusBeans = unpackData(cursor);
        if (statusBeans.isEmpty()) {
            return null;
        }
        return statusBeans.get(0);
    }

    @Override
    public List<WareStatusBean> queryAll() {
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
        return unpackData(cursor);
    }

    /**
     * Sets which ware detail is active in the entry whose ware code equals groupCode, stores the
     * given sync status, and writes the row back. A non-empty activeCode must match a detail that
     * is unlocked; an empty or null activeCode is stored without checking details. Example:
     * groupCode "watermark" with activeCode "w2" succeeds only if that entry lists a detail coded
     * "w2" whose isUnlock() is true. Returns false when the row, its entries, or the matched
     * entry's details are missing, or no unlocked match exists.
     */
    public boolean updateActiveStatus(String devUUid, @PiStoreGroupCode String groupCode, String activeCode, int status) {
        WareStatusBean wareStatusBean = query(devUUid);
        if (wareStatusBean == null) {
            VLog.e(TAG, "statusBean == null devUUid=" + devUUid + " groupCode=" + groupCode + " activeCode=" + activeCode);
            return false;
        }
        List<WareUnlockedBean> unlockedBeans = wareStatusBean.getWareUnlockedBeans();
        if (CollectionUtils.isNullOrEmpty(unlockedBeans)) {
            VLog.e(TAG, "unlockedBeans == null devUUid=" + devUUid + " groupCode=" + groupCode + " activeCode=" + activeCode);
            return false;
        }
        for (WareUnlockedBean unlockedBean : unlockedBeans) {
            if (!Objects.equals(unlockedBean.getWareCode(), groupCode)) {
                continue;
            }
            // 非默认值激活
            if (!TextUtils.isEmpty(activeCode)) {
                List<WareDetailBean> wareDetails = unlockedBean.getWareDetails();
                if (CollectionUtils.isNullOrEmpty(wareDetails)) {
                    VLog.e(TAG, "wareDetails == null devUUid=" + devUUid + " groupCode=" + groupCode + " activeCode=" + activeCode);
                    return false;
                }
                // A matching but locked detail is only logged; the scan goes on to later entries
                // with the same ware code and may end at the final false.
                for (WareDetailBean detailBean : wareDetails) {
                    if (Objects.equals(detailBean.getWareDetailCode(), activeCode)) {
                        // 判断是否解锁
                        if (detailBean.isUnlock()) {
                            unlockedBean.setActivedWareDetail(activeCode);
                            unlockedBean.setSynServiceStatus(status);
                            update(wareStatusBean);
                            return true;
                        } else {
                            VLog.e(TAG, "未解锁，不允许启用 devUUid=" + devUUid + " groupCode=" + groupCode + " activeCode=" + activeCode);
                        }
                    }
                }
            }
            // 默认值激活
            else {
                // With no activeCode, the first entry with a matching ware code is updated at
                // once, storing the empty or null code as the active detail.
                unlockedBean.setActivedWareDetail(activeCode);
                unlockedBean.setSynServiceStatus(status);
                update(wareStatusBean);
                return true;
            }
        }
        // Reached when no entry has the group code, or when no matching entry has an unlocked
        // detail with activeCode.
        VLog.e(TAG, "没有找到需要更新的数据 devUUid=" + devUUid + " groupCode=" + groupCode + " activeCode=" + activeCode);
        return false;
    }

    /**
     * Merges skills reported for the device into its row. With no row, a bean from
     * assembleDeviceSkill is inserted; with a row but no entries, that fresh bean is written
     * through update instead. Otherwise each skill adds a new entry or refreshes the one with the
     * same ware code, and the row is written once at the end.
     */
    public void updateDeviceActiveSkill(Device device, List<DeviceActiveSkillBean> skillBeans) {
        final WareStatusBean statusBean = query(device.devUuid);
        if (statusBean == null) {
            WareStatusBean newStatusBean = WareStatusBean.assembleDeviceSkill(device, skillBeans);
            insert(newStatusBean);
            return;
        }

        List<WareUnlockedBean> unlockedBeans = statusBean.getWareUnlockedBeans();
        if (CollectionUtils.isNullOrEmpty(unlockedBeans)) {
            WareStatusBean newStatusBean = WareStatusBean.assembleDeviceSkill(device, skillBeans);
            update(newStatusBean);
            return;
        }
        for (DeviceActiveSkillBean skillBean : skillBeans) {
            WareUnlockedBean unlockedBean = CollectionUtils.findOrNull(unlockedBeans,
                    item -> Objects.equals(item.getWareCode(), skillBean.getWareCode()));
            // The enable flag comes from the device's own parameters, not the skill bean; codes
            // other than bootTone and watermark always give false.
            boolean skillEnable = WareUtils.getDeviceSkillEnable(device, skillBean.getWareCode());
            if (unlockedBean == null) {
                unlockedBeans.add(WareUnlockedBean.assemble(skillBean, skillEnable));
            } else {
                // 将开关状态更新为跟进设备的状态
                unlockedBean.setEnable(skillEnable);
                // An existing entry takes the skill's ware id as its active detail and is marked
                // with sync status 1.
                unlockedBean.setActivedWareDetail(skillBean.getWareId());
                unlockedBean.setSynServiceStatus(1);
            }
        }
        update(statusBean);
    }

    /**
     * 根据设备端的设置更新开关类技能的启用状态，并标记为已同步
     * <p>
     * 目前只有开机音和水印这2项需要同步
     *
     * @param device
     * @param wareCode
     */
    public void updateDeviceSettingEnable(Device device, @PiStoreGroupCode String wareCode) {
        WareStatusBean statusBean = query(device.devUuid);
        if (statusBean == null) {
            WareStatusBean newStatusBean = WareStatusBean.assembleEnable(device, wareCode);
            insert(newStatusBean);
            return;
        }
        List<WareUnlockedBean> unlockedBeans = statusBean.getWareUnlockedBeans();
        if (CollectionUtils.isNullOrEmpty(unlockedBeans)) {
            WareStatusBean newStatusBean = WareStatusBean.assembleEnable(device, wareCode);
            update(newStatusBean);
            return;
        }
        // Same merge as updateDeviceActiveSkill for a single ware code, except that an existing
        // entry keeps its active detail and only gets the device's enable flag and sync status 1.
        WareUnlockedBean unlockedBean = CollectionUtils.findOrNull(unlockedBeans,
                item -> Objects.equals(item.getWareCode(), wareCode));
        boolean skillEnable = WareUtils.getDeviceSkillEnable(device, wareCode);
        if (unlockedBean == null) {
            unlockedBeans.add(WareUnlockedBean.assemble(wareCode, skillEnable));
        } else {
            unlockedBean.setEnable(skillEnable);
            unlockedBean.setSynServiceStatus(1);
        }
        update(statusBean);
    }

    public void updateLockStatus(List<Device> devices, @PiStoreGroupCode String wareCode, String wareId, boolean lock) {}

    /**
     * Works as an upsert: when a row for the uuid already exists the bean is written over it
     * through update and only the changed-row count is logged.
     */
    @Override
    public void insert(WareStatusBean statusBean) {
        WareStatusBean oldStatusBean = query(statusBean.getDevUUid());
        if (oldStatusBean != null) {
            int result = update(statusBean);
            VLog.d(TAG, "update result = " + result);
            return;
        }
        ContentValues values = createValues(statusBean);
        mContext.getContentResolver().insert(CONTENT_URI, values);
    }

    /**
     * Rows are matched by uuid, not by the bean's db id, so a bean built without an id still
     * replaces the device's row; returns the rows changed, 0 when none exists.
     */
    @Override
    public int update(WareStatusBean statusBean) {
        ContentValues values = createValues(statusBean);
        return mContext.getContentResolver().update(CONTENT_URI, values, COLUMN_DEV_UUID + "=?", new String[]{String.valueOf(statusBean.getDevUUid())});
    }
}
