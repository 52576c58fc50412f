/*
 * Keeps product records in the product_info table, reached through the content resolver at
 * CONTENT_URI rather than through a database handle. createNewValue turns a ProductInfo into
 * ContentValues for inserts and updates, and unpackData turns any cursor back into a list and
 * closes it. Lookups by model or product id return the newest matching row, meaning the highest
 * _id. Two flag columns record whether each logo has been fetched, and queryAllUnDownMini and
 * queryAllUnDownBig select the rows still pending. insertOrUpdate looks up the product id first
 * and then picks insert or update.
 */
package com.bririrex.app.sdk.bz.product.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.Nullable;

import com.bririrex.app.sdk.bz.resmgr.model.ProductInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoDao extends DbDao<ProductInfo> {
    /**
     * 产品库相关
     */
    // 数据库表名
    public static final String PATH = "product_info";

    public static final String PATH_ITEM = "product_info/*";
    /**
     * The dir type describes the whole collection and the item type a single row, following the
     * Android vnd.android.cursor MIME convention.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.product_info";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.product_info";
    /**
     * Built by appending PATH to the contract's base URI; every query, insert, update and delete
     * in this class goes through this URI.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    // 数据库表列名
    public static final String COLUMN_PRODUCT_ID = "product_id"; // 产品ID
    public static final String COLUMN_MARKET_NAME = "market_name"; // 市场名
    public static final String COLUMN_MODEL = "model"; // 型号
    public static final String COLUMN_STATUS = "status"; // 产品状态
    public static final String COLUMN_DELIST_TIME = "delist_time"; // 下市时间
    public static final String COLUMN_MARKET_TIME = "market_time"; // 上市时间
    public static final String COLUMN_MINI_LOGO = "mini_logo"; // 小logo
    public static final String COLUMN_BIG_LOGO = "big_logo"; // 大logo
    public static final String COLUMN_EXPLAIN_URL = "explain_url"; // 使用说明
    public static final String COLUMN_EXPLAIN_NAME = "explain_name"; // 使用说明名称
    public static final String COLUMN_BUY_URL = "buy_url"; // 购买地址
    public static final String COLUMN_BUY_OPEN_AS = "buy_open_as"; // 购买地址打开方式

    public static final String COLUMN_LABEL_SERIES = "label_series"; // 标签：系列
    public static final String COLUMN_LABEL_SALE_CHANNEL = "label_sale_channel"; // 标签：销售渠道
    public static final String COLUMN_LABEL_SALE_STATUS = "label_sale_status"; // 标签：销售状态
    public static final String COLUMN_LABEL_BUY_OPEN_AS = "label_buy_open_as"; // 标签：购买打开方式
    public static final String COLUMN_UPDATE_TIME = "update_time"; // 更新时间

    /**
     * These two flag columns are not in CREATE_SQL and exist only after the columns from
     * getNewAddColumns are added; createNewValue writes them as 1 or 0.
     */
    public static final String COLUMN_ISDOWNMINILOGO = "isDownMiniLogo"; // 是否下载过小logo
    public static final String COLUMN_ISDOWNBIGLOGO = "isDownBigLogo"; // 是否下载过大logo

    /**
     * Nothing in this schema makes product_id unique, so several rows can share a product id; the
     * single-row lookups sort by _id descending to pick the newest.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + PATH + " (" + BaseColumns._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_PRODUCT_ID + " BIGINT," + COLUMN_MARKET_NAME
            + " VARCHAR," + COLUMN_MODEL + " VARCHAR," + COLUMN_STATUS + " TINYINT," + COLUMN_DELIST_TIME + " BIGINT,"
            + COLUMN_MARKET_TIME + " BIGINT," + COLUMN_MINI_LOGO + " VARCHAR," + COLUMN_BIG_LOGO + " VARCHAR,"
            + COLUMN_EXPLAIN_URL + " VARCHAR," + COLUMN_EXPLAIN_NAME + " VARCHAR," + COLUMN_BUY_URL + " VARCHAR,"
            + COLUMN_BUY_OPEN_AS + " TINYINT," + COLUMN_UPDATE_TIME + " BIGINT," + COLUMN_LABEL_SERIES + " VARCHAR,"
            + COLUMN_LABEL_SALE_CHANNEL + " VARCHAR," + COLUMN_LABEL_SALE_STATUS + " VARCHAR," + COLUMN_LABEL_BUY_OPEN_AS + " VARCHAR" + ")";

    public ProductInfoDao(Context context) {
        super(context);
    }

    /**
     * Every column, both flags included, is written on each insert and update, so the object
     * passed in must carry the current flag values; an object whose flags are false writes 0 and
     * marks its logos as pending again. _ID is never put, so the provider assigns it on insert.
     */
    private ContentValues createNewValue(ProductInfo info) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PRODUCT_ID, info.id);
        values.put(COLUMN_MARKET_NAME, info.marketName);
        values.put(COLUMN_MODEL, info.model);
        values.put(COLUMN_STATUS, info.status);
        values.put(COLUMN_DELIST_TIME, info.delistTime);
        values.put(COLUMN_MARKET_TIME, info.marketTime);
        values.put(COLUMN_MINI_LOGO, info.miniLogo);
        values.put(COLUMN_BIG_LOGO, info.bigLogo);
        values.put(COLUMN_EXPLAIN_URL, info.explainUrl);
        values.put(COLUMN_EXPLAIN_NAME, info.explainName);
        values.put(COLUMN_BUY_URL, info.buyUrl);
        values.put(COLUMN_BUY_OPEN_AS, info.buyOpenas);
        values.put(COLUMN_UPDATE_TIME, info.updateTime);
        values.put(COLUMN_LABEL_SERIES, info.labelSeries);
        values.put(COLUMN_LABEL_SALE_CHANNEL, info.labelSaleChannel);
        values.put(COLUMN_LABEL_SALE_STATUS, info.labelSaleStatus);
        values.put(COLUMN_LABEL_BUY_OPEN_AS, info.labelBuyOpenAs);
        values.put(COLUMN_ISDOWNMINILOGO, info.isDownMiniLogo ? 1 : 0);
        values.put(COLUMN_ISDOWNBIGLOGO, info.isDownBigLogo ? 1 : 0);
        return values;
    }

    /**
     * Columns added to an existing table after CREATE_SQL. Their default is null, and a NULL flag
     * is treated as not fetched by queryAllUnDownMini and queryAllUnDownBig.
     */
    public static List<VColumn> getNewAddColumns() {
        List<VColumn> columns = new ArrayList<>();
        columns.add(new VColumn(COLUMN_ISDOWNMINILOGO, "TINYINT", null));
        columns.add(new VColumn(COLUMN_ISDOWNBIGLOGO, "TINYINT", null));
        return columns;
    }

    /**
     * 解析获取到的数据
     */
    private List<ProductInfo> unpackData(Cursor cursor) {
        // A null cursor gives an empty list, never null. The cursor is closed after reading, so
        // callers must not use it again.
        List<ProductInfo> resultList = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ProductInfo info = new ProductInfo();
                info.dbId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                info.id = cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_ID));
                info.marketName = cursor.getString(cursor.getColumnIndex(COLUMN_MARKET_NAME));
                info.model = cursor.getString(cursor.getColumnIndex(COLUMN_MODEL));
                info.status = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
                info.delistTime = cursor.getLong(cursor.getColumnIndex(COLUMN_DELIST_TIME));
                info.marketTime = cursor.getLong(cursor.getColumnIndex(COLUMN_MARKET_TIME));
                info.miniLogo = cursor.getString(cursor.getColumnIndex(COLUMN_MINI_LOGO));
                info.bigLogo = cursor.getString(cursor.getColumnIndex(COLUMN_BIG_LOGO));
                info.explainUrl = cursor.getString(cursor.getColumnIndex(COLUMN_EXPLAIN_URL));
                info.explainName = cursor.getString(cursor.getColumnIndex(COLUMN_EXPLAIN_NAME));
                info.buyUrl = cursor.getString(cursor.getColumnIndex(COLUMN_BUY_URL));
                info.buyOpenas = cursor.getInt(cursor.getColumnIndex(COLUMN_BUY_OPEN_AS));
                info.updateTime = cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME));
                info.labelSeries = cursor.getString(cursor.getColumnIndex(COLUMN_LABEL_SERIES));
                info.labelSaleChannel = cursor.getString(cursor.getColumnIndex(COLUMN_LABEL_SALE_CHANNEL));
                info.labelSaleStatus = cursor.getString(cursor.getColumnIndex(COLUMN_LABEL_SALE_STATUS));
                info.labelBuyOpenAs = cursor.getString(cursor.getColumnIndex(COLUMN_LABEL_BUY_OPEN_AS));
                // Only a stored 1 reads as true; 0 and any other value read as false.
                info.isDownMiniLogo = cursor.getInt(cursor.getColumnIndex(COLUMN_ISDOWNMINILOGO)) == 1;
                info.isDownBigLogo = cursor.getInt(cursor.getColumnIndex(COLUMN_ISDOWNBIGLOGO)) == 1;
                resultList.add(info);
            }
            cursor.close();
        }
        return resultList;
    }

    /**
     * A null cursor counts as empty. The count comes from querying the whole table.
     */
    public boolean isEmpty() {
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return true;
        }
        boolean isEmpty = cursor.getCount() <= 0;
        cursor.close();
        return isEmpty;
    }

    @Override
    public List<ProductInfo> queryAll() {
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
        return unpackData(cursor);
    }

    /**
     * Only rows whose big-logo flag is 0 or NULL, meaning not yet fetched.
     */
    public List<ProductInfo> queryAllUnDownBig() {
        // The extra IS NULL test is needed because in SQL a NULL flag is not equal to 0, and rows
        // from before the column was added hold NULL.
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, "(" + COLUMN_ISDOWNBIGLOGO + "=? OR " + COLUMN_ISDOWNBIGLOGO + " IS NULL)", new String[]{String.valueOf(0)}, null);
        return unpackData(cursor);
    }

    /**
     * Only rows whose mini-logo flag is 0 or NULL, meaning not yet fetched.
     */
    public List<ProductInfo> queryAllUnDownMini() {
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, "(" + COLUMN_ISDOWNMINILOGO + "=? OR " + COLUMN_ISDOWNMINILOGO + " IS NULL)", new String[]{String.valueOf(0)}, null);
        return unpackData(cursor);
    }

    /**
     * Returns the newest row whose model equals the argument, or, failing that, the newest row for
     * the converted model; it returns null when both lookups miss. Each lookup reads every
     * matching row into a list before taking the first.
     */
    @Nullable
    public ProductInfo queryInfoByModel(String model) {
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, COLUMN_MODEL + "=?",
                new String[]{model}, BaseColumns._ID + " desc");
        List<ProductInfo> list = unpackData(cursor);
        if(list.size() > 0){
            return list.get(0);
        }

        // 原型号查不到时，按型号匹配规则转换后再查一次
        model = VerConstant.modeMatchMethod(model);
        cursor = mContext.getContentResolver().query(CONTENT_URI, null, COLUMN_MODEL + "=?",
                new String[]{model}, BaseColumns._ID + " desc");

        list = unpackData(cursor);
        // The converted value has replaced model, so there is no third attempt; a second miss
        // gives null.
        return (list.size() > 0) ? list.get(0) : null;
    }


    /**
     * The id is passed as a string selection argument; when several rows share it, the one with
     * the highest _id is returned.
     */
    @Nullable
    public ProductInfo queryInfoByProductId(long productId) {
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, COLUMN_PRODUCT_ID + "=?",
                new String[]{String.valueOf(productId)}, BaseColumns._ID + " desc");
        List<ProductInfo> list = unpackData(cursor);
        return (list.size() > 0) ? list.get(0) : null;
    }

    @Override
    public void insert(ProductInfo data) {
        ContentValues values = createNewValue(data);
        mContext.getContentResolver().insert(CONTENT_URI, values);
    }

    /**
     * An existing product id leads to update, which rewrites every row with that id; otherwise a
     * new row is inserted with a fresh _id.
     */
    public void insertOrUpdate(ProductInfo data){
        if (queryInfoByProductId(data.id) != null){
            int result = update(data);
            VLog.d(TAG, "update result = " + result);
        } else {
            insert(data);
        }
    }

    /**
     * 根据产品ID 更新
     */
    @Override
    public int update(ProductInfo data) {
        // Rows are matched by product_id and not by dbId, so all rows sharing the id receive the
        // same values. The return value is the number of rows changed, 0 when none match.
        ContentValues values = createNewValue(data);
        return mContext.getContentResolver().update(CONTENT_URI, values, COLUMN_PRODUCT_ID + "=?",
                new String[]{String.valueOf(data.id)});
    }

    /**
     * A null selection deletes every row; the count of removed rows is returned.
     */
    public int deleteAll() {
        return mContext.getContentResolver().delete(CONTENT_URI, null, null);
    }
}
