package com.bririrex.app.sdk.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bririrex.app.sdk.bz.advertising.db.AdvertisingDao;
import com.bririrex.app.sdk.bz.albummgr.db.VAlbumDao;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.collection.db.CollectionDao;
import com.bririrex.app.sdk.bz.confmgr.db.VConfigDao;
import com.bririrex.app.sdk.bz.devmgr.db.DeviceDao;
import com.bririrex.app.sdk.bz.devnet.dao.ApnDao;
import com.bririrex.app.sdk.bz.devnet.dao.OfflineDao;
import com.bririrex.app.sdk.bz.factest.db.UuidDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackMsgDao;
import com.bririrex.app.sdk.bz.gpsmgr.db.MeasureSpeedLocalDao;
import com.bririrex.app.sdk.bz.gpsmgr.db.TrackDeleteDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocResFragDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocTrackDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.TrackPointDao;
import com.bririrex.app.sdk.bz.product.db.ProductInfoDao;
import com.bririrex.app.sdk.bz.push.db.InteractMsgDao;
import com.bririrex.app.sdk.bz.push2.db.UserMsgDao;
import com.bririrex.app.sdk.bz.repairmgr.db.RepairDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticCountDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticStatusDao;
import com.bririrex.app.sdk.bz.update.db.UpdateDao;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserDao;
import com.bririrex.app.sdk.bz.vod.db.BoughtRatePlanDao;
import com.bririrex.app.sdk.bz.vod.db.DevUserAuthorityModelDao;
import com.bririrex.app.sdk.bz.vod.db.LocalSaveUserOptBeanDao;
import com.bririrex.app.sdk.bz.ware.WareDao;
import com.bririrex.app.sdk.bz.ware.WarePointsRecordDao;
import com.bririrex.app.sdk.bz.ware.WareStatusDao;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * VYProvider 的数据库: 每张表由其Dao的CREATE_SQL建立, 表名取VYProvider所用的名字;
 * Dao的getNewAddColumns列出建表语句之外的列, 建表与升级时补上.
 */
public class VYDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "vyou.db";
    /**
     * SQLiteOpenHelper calls onUpgrade only when this number exceeds the stored one, so existing
     * installs pick up new tables or columns only after it is raised.
     */
    private static final int DB_VERSION = 1;

    /** {VYProvider中的表名, 建表语句} */
    private static final String[][] TABLES = {
            {"vdev", DeviceDao.CREATE_SQL},
            {"valbum", VAlbumDao.CREATE_SQL},
            {"vimage", VImageDao.CREATE_SQL},
            {"vvideo", VVideoDao.CREATE_SQL},
            {"vupdate", UpdateDao.CREATE_SQL},
            {"vconfig", VConfigDao.CREATE_SQL},
            {"user", UserDao.CREATE_SQL},
            {"story", LocResFragDao.CREATE_SQL},
            {"track", LocTrackDao.CREATE_SQL},
            {"trackpoint", TrackPointDao.CREATE_SQL},
            {"measurespeed", MeasureSpeedLocalDao.CREATE_SQL},
            {"uuid", UuidDao.CREATE_SQL},
            {"interact", InteractMsgDao.CREATE_SQL},
            {"push2", UserMsgDao.CREATE_SQL},
            {"feedback", FeedBackDao.CREATE_SQL},
            {"feedbackmsg", FeedBackMsgDao.CREATE_SQL},
            {"boughtrateplan", BoughtRatePlanDao.CREATE_SQL},
            {"advertising", AdvertisingDao.CREATE_SQL},
            {"statisticcount", StatisticCountDao.CREATE_SQL},
            {"statisticstatus", StatisticStatusDao.CREATE_SQL},
            {"svrofflinedata", OfflineDao.CREATE_SQL},
            {"localsaveuseroptbean", LocalSaveUserOptBeanDao.CREATE_SQL},
            {"devuserauthoritymodel", DevUserAuthorityModelDao.CREATE_SQL},
            {"trackdelete", TrackDeleteDao.CREATE_SQL},
            {"repair", RepairDao.CREATE_SQL},
            {"product_info", ProductInfoDao.CREATE_SQL},
            {"ware", WareDao.CREATE_SQL},
            {"ware_status", WareStatusDao.CREATE_SQL},
            {"ware_points_record", WarePointsRecordDao.CREATE_SQL},
            {"collection", CollectionDao.CREATE_SQL},
            {"apnconfig", ApnDao.CREATE_SQL},
    };

    public VYDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database takes the same path as an upgrade, so both end with the same schema.
        createMissing(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are ignored; the pass adds what is missing and drops nothing.
        createMissing(db);
    }

    private void createMissing(SQLiteDatabase db) {
        // Tables are created in array order. Each CREATE_SQL must start with CREATE TABLE and its
        // name: the case-insensitive pattern swaps that prefix, so "create table devices (id ...)"
        // under vdev becomes "CREATE TABLE IF NOT EXISTS vdev (id ...)". Text that does not match
        // is run unchanged.
        for (String[] t : TABLES) {
            // 建表语句的表名换成VYProvider的表名, 已存在则跳过
            db.execSQL(t[1].replaceFirst("(?i)^\\s*CREATE\\s+TABLE\\s+\\S+", "CREATE TABLE IF NOT EXISTS " + t[0]));
        }
        addColumns(db, "collection", CollectionDao.getNewAddColumns());
        addColumns(db, "statisticcount", StatisticCountDao.getNewAddColumns());
        addColumns(db, "product_info", ProductInfoDao.getNewAddColumns());
        addColumns(db, "ware_status", WareStatusDao.getNewAddColumns());
        addColumns(db, "ware_points_record", WarePointsRecordDao.getNewAddColumns());
    }

    private void addColumns(SQLiteDatabase db, String table, List<VColumn> columns) {
        Set<String> have = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                have.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
            }
        }
        for (VColumn col : columns) {
            // Only missing columns are added, so repeating the pass on a later upgrade does not
            // raise a duplicate-column error.
            if (!have.contains(col.name.toLowerCase())) {
                // SQLite appends the column at the end, and existing rows read its default value,
                // or NULL when none is given.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + col.toColumnDef());
            }
        }
    }
}
