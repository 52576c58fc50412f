/*
 * Exposes a set of local SQLite tables to other components through Android's ContentProvider
 * interface, with a collection path and a single-row path for each table. A static UriMatcher
 * turns each incoming Uri into an int code. getType maps that code to a MIME type, and insert
 * picks the target table through a switch of its own. query resolves both path forms through
 * buildExpandedSelection, while delete and update resolve only collection paths through
 * buildSimpleSelection. Every method relies on the database helper built in onCreate, writes
 * notify observers of the Uri they were given, and applyBatch wraps a list of operations in one
 * transaction.
 */
package com.bririrex.app.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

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

import java.util.ArrayList;

/**
 * The path, code, table and MIME type for each kind of row are spread over buildUriMatcher,
 * getType, insert, buildExpandedSelection and buildSimpleSelection. Adding a table means adding a
 * case to each of them; any method that is skipped throws UnsupportedOperationException for the
 * new path from its default branch.
 */
public class VYProvider extends ContentProvider {
	/**
	 * Set in onCreate and shared by every read and write. query asks it for a readable database,
	 * and insert, update, delete and applyBatch ask it for a writable one.
	 */
	private VYDatabase mOpenHelper;

    /**
     * Built once when the class loads. The int codes below are compile-time constants, so they
     * already hold their values here even though they are declared after this field.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Each kind of row has a pair of codes. The first matches the bare path, meaning the whole
     * table, and the ID code, always one more, matches the path with one extra segment. Every
     * switch here keys on these values, so each code must stay distinct; UriMatcher.NO_MATCH,
     * which is -1, falls to the default branches.
     */
    private static final int VALBUM = 257;   
    private static final int VALBUM_ID = 258;   
    
    private static final int VIMAGE = 769;
    private static final int VIMAGE_ID = 770;
    
    private static final int VVIDEO = 513;
    private static final int VVIDEO_ID = 514;
    
    /**
     * Matched by the vupdateinfo paths, but rows are stored in the vupdate table, so the path and
     * table names differ.
     */
    private static final int UPDATE = 1025;
    private static final int UPDATE_ID = 1026;
    
    private static final int DEVICE = 1;
    private static final int DEVICE_ID = 2;
    
    private static final int USER = 1537;
    private static final int USER_ID = 1538;
    
    private static final int TRACK = 2049;
    private static final int TRACK_ID = 2050;
    
    private static final int MEASURESPEED = 6145;
    private static final int MEASURESPEED_ID = 6146;
    
    private static final int TRACKPOINT = 3585;
    private static final int TRACKPOINT_ID = 3586;
    
    private static final int STORY = 2305;
    private static final int STORY_ID = 2306;
    
    /**
     * Matched by the devuuid paths, while rows are stored in the uuid table.
     */
    private static final int UUID = 1793;
	private static final int UUID_ID = 1794;
    
    private static final int INTERACT = 2561;
    private static final int INTERACT_ID = 2562;
    
    private static final int PUSH2 = 8449;
    private static final int PUSH2_ID = 8450;
    
    private static final int FEEDBACK = 3073;
    private static final int FEEDBACK_ID = 3074;
    
    private static final int FEEDBACKMSG = 3329;
    private static final int FEEDBACKMSG_ID = 3330;
    
    /**
     * Matched only by the mixed-case BoughtRatePlan paths; rows are stored in the lower-case
     * boughtrateplan table.
     */
    private static final int BOUGHTRATEPLAN = 3841;
    private static final int BOUGHTRATEPLAN_ID = 3842;
    
    /**
     * Matched by the advertising paths; rows live in the advertising table and inserts answer
     * through AdvertisingDao.
     */
    private static final int APPBOOTSCREEN = 4097;
	private static final int APPBOOTSCREEN_ID = 4098;
    
    private static final int STATISTICCOUNT = 4865;
	private static final int STATISTICCOUNT_ID = 4866;
    private static final int STATISTICSTATUS = 5121;
	private static final int STATISTICSTATUS_ID = 5122;
	
	
	private static final int SVROFFLINEDATA = 5377;
	private static final int SVROFFLINEDATA_ID = 5378;
	
	/**
	 * Matched only by the mixed-case LocalSaveUserOptBean paths; the table name is all lower case.
	 */
	private static final int LOCALSAVEUSEROPTBEAN = 4353;
	private static final int LOCALSAVEUSEROPTBEAN_ID = 4354;
	
    /**
     * Matched only by the mixed-case DevUserAuthorityModel paths; the table name is all lower
     * case.
     */
    private static final int DEVUSERAUTHORITYMODEL = 4609;
	private static final int DEVUSERAUTHORITYMODEL_ID = 4610;
	
    private static final int TRACKDELETE = 5633;
	private static final int TRACKDELETE_ID = 5634;
	
    private static final int REPAIR = 5889;
	private static final int REPAIR_ID = 5890;
	
    private static final int PRODUCT_INFO = 8193;
	private static final int PRODUCT_INFO_ID = 8194;
	
    private static final int WARE = 8705;
	private static final int WARE_ID = 8706;
	
	private static final int WARE_STATUS = 8961;
	private static final int WARE_STATUS_ID = 8962;
	
	private static final int WARE_POINTS_RECORD = 9217;
	private static final int WARE_POINTS_RECORD_ID = 9218;

	private static final int COLLECTION = 6401;
	private static final int COLLECTION_ID = 6402;  


	private static final int APN = 9473;
	private static final int APN_ID = 9474;  
    
    private static final int CONFIG = 1281;
    private static final int CONFIG_ID = 1282;
    /**
     * Build and return a {@link UriMatcher} that catches all {@link android.net.Uri} variations supported by
     * this {@link android.content.ContentProvider}.
     */
    private static UriMatcher buildUriMatcher() {
        // Starting from NO_MATCH means any Uri not registered below makes match return -1. Every
        // switch in this class then rejects it with UnsupportedOperationException.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Every path is registered under this single authority, so a Uri carrying any other
        // authority gets no match.
        final String authority = "com.ddpai_overseas.apps.camera.c05";
        matcher.addURI(authority, "device", DEVICE);
        matcher.addURI(authority, "device/*", DEVICE_ID);
        matcher.addURI(authority, "valbum", VALBUM);
        matcher.addURI(authority, "valbum/*", VALBUM_ID);
        matcher.addURI(authority, "vvideo", VVIDEO);
        matcher.addURI(authority, "vvideo/*", VVIDEO_ID);
        matcher.addURI(authority, "vimage", VIMAGE);
        matcher.addURI(authority, "vimage/*", VIMAGE_ID);
        matcher.addURI(authority, "vupdateinfo", UPDATE);
        matcher.addURI(authority, "vupdateinfo/*", UPDATE_ID);
        matcher.addURI(authority, "user", USER);
        matcher.addURI(authority, "user/*", USER_ID);
        matcher.addURI(authority, "story", STORY);
        matcher.addURI(authority, "story/*", STORY_ID);    
        matcher.addURI(authority, "track", TRACK);
        matcher.addURI(authority, "track/*", TRACK_ID);
        matcher.addURI(authority, "measure_speed", MEASURESPEED);
        matcher.addURI(authority, "measure_speed/*", MEASURESPEED_ID);
        matcher.addURI(authority, "trackpoint", TRACKPOINT);
        matcher.addURI(authority, "trackpoint/*", TRACKPOINT_ID);    
        matcher.addURI(authority, "devuuid", UUID);
        matcher.addURI(authority, "devuuid/*", UUID_ID);    
		matcher.addURI(authority, "interact", INTERACT);
		matcher.addURI(authority, "interact/*", INTERACT_ID);
		matcher.addURI(authority, "push2", PUSH2);
		matcher.addURI(authority, "push2/*", PUSH2_ID);
		matcher.addURI(authority, "feedback", FEEDBACK);
		matcher.addURI(authority, "feedback/*", FEEDBACK_ID);
		matcher.addURI(authority, "feedbackmsg", FEEDBACKMSG);
		matcher.addURI(authority, "feedbackmsg/*", FEEDBACKMSG_ID);
		// UriMatcher compares path segments with exact case, so callers must use BoughtRatePlan
		// spelled this way; the lower-case table name would not match.
		matcher.addURI(authority, "BoughtRatePlan", BOUGHTRATEPLAN);
		matcher.addURI(authority, "BoughtRatePlan/*", BOUGHTRATEPLAN_ID);
		matcher.addURI(authority, "advertising", APPBOOTSCREEN);
		matcher.addURI(authority, "advertising/*", APPBOOTSCREEN_ID);
		matcher.addURI(authority, "statisticcount", STATISTICCOUNT);
		matcher.addURI(authority, "statisticcount/*", STATISTICCOUNT_ID);
		matcher.addURI(authority, "statisticstatus", STATISTICSTATUS);
		matcher.addURI(authority, "statisticstatus/*", STATISTICSTATUS_ID);
		
		matcher.addURI(authority, "svrofflinedata", SVROFFLINEDATA);
		matcher.addURI(authority, "svrofflinedata/*", SVROFFLINEDATA_ID);
		
		matcher.addURI(authority, "LocalSaveUserOptBean", LOCALSAVEUSEROPTBEAN);
		matcher.addURI(authority, "LocalSaveUserOptBean/*", LOCALSAVEUSEROPTBEAN_ID);
		
		matcher.addURI(authority, "DevUserAuthorityModel", DEVUSERAUTHORITYMODEL);
		matcher.addURI(authority, "DevUserAuthorityModel/*", DEVUSERAUTHORITYMODEL_ID);
		
		matcher.addURI(authority, "trackdelete", TRACKDELETE);
		matcher.addURI(authority, "trackdelete/*", TRACKDELETE_ID);
		matcher.addURI(authority, "repair", REPAIR);
		matcher.addURI(authority, "repair/*", REPAIR_ID);
		matcher.addURI(authority, "product_info", PRODUCT_INFO);
		matcher.addURI(authority, "product_info/*", PRODUCT_INFO_ID);
		matcher.addURI(authority, "ware", WARE);
		matcher.addURI(authority, "ware/*", WARE_ID);
		matcher.addURI(authority, "ware_status", WARE_STATUS);
		matcher.addURI(authority, "ware_status/*", WARE_STATUS_ID);
		matcher.addURI(authority, "ware_points_record", WARE_POINTS_RECORD);
		matcher.addURI(authority, "ware_points_record/*", WARE_POINTS_RECORD_ID);
		matcher.addURI(authority, "collection", COLLECTION);
		matcher.addURI(authority, "collection/*", COLLECTION_ID);
		matcher.addURI(authority, "apn", APN);
		matcher.addURI(authority, "apn/*", APN_ID);
		matcher.addURI(authority, "vconfig", CONFIG);
        matcher.addURI(authority, "vconfig/*", CONFIG_ID);
        return matcher;
    }
    /**
     * Apply the given set of {@link android.content.ContentProviderOperation}, executing inside
     * a {@link android.database.sqlite.SQLiteDatabase} transaction. All changes will be rolled back if
     * any single one fails.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Each operation's apply calls back into insert, update or delete on this provider, and
        // those methods fetch the writable database again. Their writes therefore join this
        // transaction as long as the helper hands back the same database object.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // An empty list yields an empty result array and commits a transaction that made no
            // changes.
            final int size = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[size];
            for (int i = 0; i < size; i++) {
                // Passing the shared results array and the current index lets an operation use
                // results of earlier operations in the same batch as back-references. For that
                // reason the operations must run in list order.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only if no operation threw. An OperationApplicationException, or a
            // SQLException from insertOrThrow, skips this line.
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Commits if the transaction was marked successful; otherwise every change made in the
            // loop is rolled back. Change notifications sent by the individual operations have
            // already gone out by this point.
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The Uri is compared by reference, not with equals, so only the very same object as the
        // contract's base Uri takes this branch. That branch reports one row without touching the
        // database.
        if (uri == VYDdpContract.BASE_CONTENT_URI) {
            return 1;
        }
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Only collection paths resolve here. An ID path such as vimage/42 throws
        // UnsupportedOperationException, so callers remove single rows by passing a selection such
        // as _id=? with the id as its argument.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // The count returned by the builder's delete is handed back to the caller as the number of
        // rows removed.
        int retVal = builder.where(selection, selectionArgs).delete(db);
        // Observers of the exact Uri passed in are notified after the delete, even when no row
        // matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    @Override
    public String getType(Uri uri) {
        // The dir types describe a cursor over many rows and the item types a single row,
        // following the platform's vnd.android.cursor convention. Each collection code maps to dir
        // and its ID code to item.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case APN:
                return "vnd.android.cursor.dir/vnd.vy.app.apn";   
            case APN_ID:
                return "vnd.android.cursor.item/vnd.vy.app.apn"; 
			case APPBOOTSCREEN:
				return "vnd.android.cursor.dir/vnd.vy.app.advertising";
			case APPBOOTSCREEN_ID:
				return "vnd.android.cursor.item/vnd.vy.app.advertising";
			case FEEDBACK:
				return "vnd.android.cursor.dir/vnd.vy.app.feedback";
			case FEEDBACK_ID:
				return "vnd.android.cursor.item/vnd.vy.app.feedback";
			case FEEDBACKMSG:
				return "vnd.android.cursor.dir/vnd.vy.app.feedbackmsg";
			case FEEDBACKMSG_ID:
				return "vnd.android.cursor.item/vnd.vy.app.feedbackmsg";
			case INTERACT:
				return "vnd.android.cursor.dir/vnd.vy.app.interact";
			case INTERACT_ID:
				return "vnd.android.cursor.item/vnd.vy.app.interact";
			case STORY_ID:
				return "vnd.android.cursor.item/vnd.vy.app.story";
			case STORY:
				return "vnd.android.cursor.dir/vnd.vy.app.story";
			case PUSH2:
				return "vnd.android.cursor.dir/vnd.vy.app.push2";
			case PUSH2_ID:
				return "vnd.android.cursor.item/vnd.vy.app.push2";
			case TRACK:
				return "vnd.android.cursor.dir/vnd.vy.app.track";
			case TRACK_ID:
				return "vnd.android.cursor.item/vnd.vy.app.track";
			case TRACKPOINT:
				return "vnd.android.cursor.dir/vnd.vy.app.trackpoint";
			case TRACKPOINT_ID:
				return "vnd.android.cursor.item/vnd.vy.app.trackpoint";
			case MEASURESPEED:
				return "vnd.android.cursor.dir/vnd.vy.app.measurespeed";
			case MEASURESPEED_ID:
				return "vnd.android.cursor.item/vnd.vy.app.measurespeed";
            case DEVICE:
                return "vnd.android.cursor.dir/vnd.vy.app.device";
            case DEVICE_ID:
                return "vnd.android.cursor.item/vnd.vy.app.device";
            case VIMAGE:
                return "vnd.android.cursor.dir/vnd.vy.app.vimage";
            case VIMAGE_ID:
                return "vnd.android.cursor.item/vnd.vy.app.vimage";
            case VVIDEO:
                return "vnd.android.cursor.dir/vnd.vy.app.vvideo";
            case VVIDEO_ID:
                return "vnd.android.cursor.item/vnd.vy.app.vvideo";
            case UPDATE:
                return "vnd.android.cursor.dir/vnd.vy.app.vupdateinfo";
            case UPDATE_ID:
                return "vnd.android.cursor.item/vnd.vy.app.vupdateinfo";
            case USER:
                return "vnd.android.cursor.dir/vnd.vy.app.user";
            case USER_ID:
                return "vnd.android.cursor.item/vnd.vy.app.user";
            case UUID:
                return "vnd.android.cursor.dir/vnd.vy.app.devuuid";
            case UUID_ID:
                return "vnd.android.cursor.item/vnd.vy.app.devuuid";   
            case VALBUM_ID:
                return "vnd.android.cursor.item/vnd.vy.app.valbum";
            case VALBUM:
                return "vnd.android.cursor.dir/vnd.vy.app.valbum";   
            case BOUGHTRATEPLAN:
				// The subtype keeps the path's mixed case, unlike the lower-case table behind it.
				return "vnd.android.cursor.dir/vnd.vy.app.BoughtRatePlan";   
			case BOUGHTRATEPLAN_ID:
				return "vnd.android.cursor.item/vnd.vy.app.BoughtRatePlan";  
			case STATISTICCOUNT:
				return "vnd.android.cursor.dir/vnd.vy.app.statisticcount";   
			case STATISTICCOUNT_ID:
				return "vnd.android.cursor.item/vnd.vy.app.statisticcount";  
			case SVROFFLINEDATA:
                return "vnd.android.cursor.dir/vnd.vy.app.svrofflinedata";
            case SVROFFLINEDATA_ID:
                return "vnd.android.cursor.item/vnd.vy.app.svrofflinedata";  
			case STATISTICSTATUS:
                return "vnd.android.cursor.dir/vnd.vy.app.statisticstatus";
            case STATISTICSTATUS_ID:
                return "vnd.android.cursor.item/vnd.vy.app.statisticstatus";
            case LOCALSAVEUSEROPTBEAN:
				return "vnd.android.cursor.dir/vnd.vy.app.LocalSaveUserOptBean";   
			case LOCALSAVEUSEROPTBEAN_ID:
				return "vnd.android.cursor.item/vnd.vy.app.LocalSaveUserOptBean";  
            case DEVUSERAUTHORITYMODEL:
				return "vnd.android.cursor.dir/vnd.vy.app.DevUserAuthorityModel";   
			case DEVUSERAUTHORITYMODEL_ID:
				return "vnd.android.cursor.item/vnd.vy.app.DevUserAuthorityModel";  
            case TRACKDELETE:
				// This subtype spells track_delete with an underscore, while the path and the
				// table are trackdelete.
				return "vnd.android.cursor.dir/vnd.vy.app.track_delete";   
			case TRACKDELETE_ID:
				return "vnd.android.cursor.item/vnd.vy.app.track_delete";  
            case REPAIR:
				return "vnd.android.cursor.dir/vnd.vy.app.repair";   
			case REPAIR_ID:
				return "vnd.android.cursor.item/vnd.vy.app.repair";  
            case CONFIG:
                return "vnd.android.cursor.dir/vnd.vy.app.vconfig"; 
            case CONFIG_ID:
                return "vnd.android.cursor.item/vnd.vy.app.vconfig";  
			case PRODUCT_INFO:
                return "vnd.android.cursor.dir/vnd.vy.app.product_info";   
			case PRODUCT_INFO_ID:
                return "vnd.android.cursor.item/vnd.vy.app.product_info";  
			case WARE:
                return "vnd.android.cursor.dir/vnd.vy.app.ware";   
			case WARE_ID:
                return "vnd.android.cursor.item/vnd.vy.app.ware";
			case WARE_STATUS:
                return "vnd.android.cursor.dir/vnd.vy.app.ware_status";  
			case WARE_STATUS_ID:
                return "vnd.android.cursor.item/vnd.vy.app.ware_status";
			case WARE_POINTS_RECORD:
                return "vnd.android.cursor.dir/vnd.vy.app.ware_points_record";  
			case WARE_POINTS_RECORD_ID:
                return "vnd.android.cursor.item/vnd.vy.app.ware_points_record";
			case COLLECTION:
                return "vnd.android.cursor.dir/vnd.vy.app.collection";
			case COLLECTION_ID:
                return "vnd.android.cursor.item/vnd.vy.app.collection";
            default:
                // Unregistered Uris, including NO_MATCH, throw here instead of returning null.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The writable database is fetched before the Uri is checked, so an unknown Uri still asks
        // the helper for it before throwing.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Only collection codes have a case here. An ID path such as user/7 falls to default and
        // throws.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            // user method
            case USER: {
                // insertOrThrow raises SQLException on a failed insert, for example a duplicate
                // key. In that case neither the notification nor the return below runs.
                db.insertOrThrow("user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The new row's Uri is built from the caller's own _id value, not from the row id
                // SQLite returns. For example, inserting values with _id=abc returns UserDao's
                // content Uri with /abc appended, so the values must carry _id for the result to
                // name the row.
                return UserDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            // device_info method
            case DEVICE: {
                // Device rows are written to vdev, the same table query and delete use for the
                // device paths.
                db.insertOrThrow("vdev", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return DeviceDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            //valbum method
            case VALBUM: {
                db.insertOrThrow("valbum", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return VAlbumDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            //vimage method
            case VIMAGE: {
                db.insertOrThrow("vimage", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return VImageDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            //vvideo method
            case VVIDEO: {
                db.insertOrThrow("vvideo", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return VVideoDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            //vupdate method
            case UPDATE: {
                // Writes to vupdate, matching the table the selection builders use for the
                // vupdateinfo paths.
                db.insertOrThrow("vupdate", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return UpdateDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case CONFIG: {
                db.insertOrThrow("vconfig", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return VConfigDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case STORY: {
                db.insertOrThrow("story", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The story table's result Uri comes from LocResFragDao rather than a DAO named
                // after the table.
                return LocResFragDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case INTERACT: {
				db.insertOrThrow("interact", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return InteractMsgDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
            case PUSH2: {
				db.insertOrThrow("push2", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return UserMsgDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
            case FEEDBACK: {
                db.insertOrThrow("feedback", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return FeedBackDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case FEEDBACKMSG: {
                db.insertOrThrow("feedbackmsg", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return FeedBackMsgDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            
            case TRACK: {
                db.insertOrThrow("track", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return LocTrackDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            
            //measurespeed method
            case MEASURESPEED: {
                // Writes to measurespeed even though the matched path is measure_speed.
                db.insertOrThrow("measurespeed", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return MeasureSpeedLocalDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            
            //trackpoint method
            case TRACKPOINT: {
                db.insertOrThrow("trackpoint", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return TrackPointDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            
            //uuid method
            case UUID: {
                // Writes to uuid even though the matched path is devuuid.
                db.insertOrThrow("uuid", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return UuidDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case BOUGHTRATEPLAN: {
				// Writes to the lower-case boughtrateplan table, while the Uri that matched used
				// BoughtRatePlan.
				db.insertOrThrow("boughtrateplan", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return BoughtRatePlanDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
			case APPBOOTSCREEN: {
				// The APPBOOTSCREEN code writes to the advertising table.
				db.insertOrThrow("advertising", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return AdvertisingDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
			case STATISTICCOUNT: {
				db.insertOrThrow("statisticcount", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return StatisticCountDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
			case SVROFFLINEDATA: {
                db.insertOrThrow("svrofflinedata", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return OfflineDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
			case STATISTICSTATUS: {
                db.insertOrThrow("statisticstatus", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return StatisticStatusDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
			case LOCALSAVEUSEROPTBEAN: {
				db.insertOrThrow("localsaveuseroptbean", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return LocalSaveUserOptBeanDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
            case DEVUSERAUTHORITYMODEL: {
				db.insertOrThrow("devuserauthoritymodel", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return DevUserAuthorityModelDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
            case TRACKDELETE: {
				db.insertOrThrow("trackdelete", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return TrackDeleteDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
            case REPAIR: {
				db.insertOrThrow("repair", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return RepairDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
            case PRODUCT_INFO: {
				db.insertOrThrow("product_info", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ProductInfoDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
            case WARE: {
				db.insertOrThrow("ware", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return WareDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
            case WARE_STATUS: {
				db.insertOrThrow("ware_status", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return WareStatusDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
            case WARE_POINTS_RECORD: {
				db.insertOrThrow("ware_points_record", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return WarePointsRecordDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
			case COLLECTION: {
				// collection rows are addressed by the generated row id
				long id = db.insertOrThrow("collection", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				// The id is converted to text and appended. If SQLite returns row id 15, the
				// result is CollectionDao's content Uri with /15 appended, whatever other values
				// were given.
				return CollectionDao.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
			}
			case APN: {
				// Writes to apnconfig even though the matched path is apn.
				db.insertOrThrow("apnconfig", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				return ApnDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
			
            default: {
                // Reached for ID codes as well as unregistered Uris, since no ID code is handled
                // by insert.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public boolean onCreate() {
        // This only constructs the helper; no database is requested here, so reads and writes
        // obtain it on first use.
        mOpenHelper = new VYDatabase(getContext());
        // Returning true tells the platform the provider loaded successfully.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // A readable database is enough because this path never writes.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        // Unlike delete and update, query accepts both path forms. For an ID path the _id filter
        // is placed in the builder before the caller's selection.
        SelectionBuilder builder = buildExpandedSelection(uri, match);
        // The caller's selection and arguments are added through the same builder after any _id
        // clause. The projection and sort order are passed straight to the builder's query.
        return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
    }

    /**
     * Maps a match code to a SelectionBuilder aimed at the right table. For ID codes it adds an
     * _id=? clause bound to the path's second segment.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case CONFIG:
                return builder.table("vconfig");
            case CONFIG_ID:{
                // getPathSegments leaves out the authority, so for vconfig/5 the list is [vconfig,
                // 5] and index 1 is "5". The id is passed as a bound argument, not spliced into
                // the SQL text.
                String id = uri.getPathSegments().get(1);
                return builder.table("vconfig").where("_id=?", id);
            }
            case PRODUCT_INFO:
                return builder.table("product_info");
            case PRODUCT_INFO_ID:{
                String id = uri.getPathSegments().get(1);
                return builder.table("product_info").where("_id=?", id);
            }
            case WARE:
                return builder.table("ware");
            case WARE_ID:{
                String id = uri.getPathSegments().get(1);
                return builder.table("ware").where("_id=?", id);
            }
			case WARE_STATUS:
			    return builder.table("ware_status");
			case WARE_STATUS_ID:{
			    String id = uri.getPathSegments().get(1);
			    return builder.table("ware_status").where("_id=?", id);
			}
			case WARE_POINTS_RECORD:
			    return builder.table("ware_points_record");
			case WARE_POINTS_RECORD_ID:{
			    String id = uri.getPathSegments().get(1);
			    return builder.table("ware_points_record").where("_id=?", id);
			}
            case REPAIR:
                return builder.table("repair");
			case REPAIR_ID:{
                String id = uri.getPathSegments().get(1);
                return builder.table("repair").where("_id=?", id);
            }
			case TRACKDELETE:
                return builder.table("trackdelete");
			case TRACKDELETE_ID:{
                String id = uri.getPathSegments().get(1);
                return builder.table("trackdelete").where("_id=?", id);
            }
            case DEVICE:
                // The device paths are served from vdev, the same table insert writes to.
                return builder.table("vdev");
            case DEVICE_ID:{
                String id = uri.getPathSegments().get(1);
                return builder.table("vdev").where("_id=?", id);
            }
            case VALBUM:
                return builder.table("valbum");
            case VALBUM_ID:{
                String id = uri.getPathSegments().get(1);
                return builder.table("valbum").where("_id=?", id);
            }
            case VIMAGE:
                return builder.table("vimage");
            case VIMAGE_ID:{
                String id = uri.getPathSegments().get(1);
                return builder.table("vimage").where("_id=?", id);
            }
            case VVIDEO:
                return builder.table("vvideo");
            case VVIDEO_ID:{
                String id = uri.getPathSegments().get(1);
                return builder.table("vvideo").where("_id=?", id);
            }
            case UPDATE:
                // vupdateinfo paths are read from the vupdate table.
                return builder.table("vupdate");
            case UPDATE_ID:{
                String id = uri.getPathSegments().get(1);
                return builder.table("vupdate").where("_id=?", id);
            }
            case USER:{
                return builder.table("user");
            }
            case USER_ID: {
                // User query
                String id = uri.getPathSegments().get(1);
                return builder.table("user").where("_id=?", id);
            }
            case STORY:{
                return builder.table("story");
            }
            case INTERACT:{
				return builder.table("interact");
			}
            case INTERACT_ID:{
				String id = uri.getPathSegments().get(1);
				return builder.table("interact").where("_id=?", id);
			}
            case PUSH2: {
				return builder.table("push2");
			}
            case PUSH2_ID: {
				String id = uri.getPathSegments().get(1);
				return builder.table("push2").where("_id=?", id);
			}
            case STORY_ID: {
            	String id = uri.getPathSegments().get(1);
            	return builder.table("story").where("_id=?", id);
            }
            case FEEDBACK:{
                return builder.table("feedback");
            }
            case FEEDBACK_ID: {
            	String id = uri.getPathSegments().get(1);
            	return builder.table("feedback").where("_id=?", id);
            }
            case FEEDBACKMSG:{
                return builder.table("feedbackmsg");
            }
            case FEEDBACKMSG_ID: {
            	String id = uri.getPathSegments().get(1);
            	return builder.table("feedbackmsg").where("_id=?", id);
            }
            
            case TRACK: {
                return builder.table("track");
            }
            case TRACK_ID: {
                // Track query
                String id = uri.getPathSegments().get(1);
                return builder.table("track").where("_id=?", id);
            }
            
            case MEASURESPEED: {
                return builder.table("measurespeed");
            }
            case MEASURESPEED_ID: {
                // MeasureSpeedLocal query
                String id = uri.getPathSegments().get(1);
                return builder.table("measurespeed").where("_id=?", id);
            }
            
            case TRACKPOINT:{
                return builder.table("trackpoint");
            }
            case TRACKPOINT_ID: {
                // Trackpoint query
                String id = uri.getPathSegments().get(1);
                return builder.table("trackpoint").where("_id=?", id);
            }
            
            case UUID:{
                // devuuid paths are read from the uuid table.
                return builder.table("uuid");
            }
            case UUID_ID:{
                String id = uri.getPathSegments().get(1);
                return builder.table("uuid").where("_id=?", id);
            }
            case BOUGHTRATEPLAN:
				return builder.table("boughtrateplan");
			case BOUGHTRATEPLAN_ID:{
				String id = uri.getPathSegments().get(1);
				return builder.table("boughtrateplan").where("_id=?", id);
			}
            case APPBOOTSCREEN:{
				// APPBOOTSCREEN codes read from the advertising table.
				return builder.table("advertising");
			}
			case APPBOOTSCREEN_ID:{
				String id = uri.getPathSegments().get(1);
				return builder.table("advertising").where("_id=?", id);
			} 
			case STATISTICCOUNT:{
				return builder.table("statisticcount");
			}
			case STATISTICCOUNT_ID:{
				String id = uri.getPathSegments().get(1);
				return builder.table("statisticcount").where("_id=?", id);
			} 
			case SVROFFLINEDATA:{
                return builder.table("svrofflinedata");
            }
            case SVROFFLINEDATA_ID: {
                String id = uri.getPathSegments().get(1);
                return builder.table("svrofflinedata").where("_id=?", id);
            }
            case STATISTICSTATUS:{
                return builder.table("statisticstatus");
            }
            case STATISTICSTATUS_ID: {
                String id = uri.getPathSegments().get(1);
                return builder.table("statisticstatus").where("_id=?", id);
            }
            case LOCALSAVEUSEROPTBEAN:{
				return builder.table("localsaveuseroptbean");
			}
			case LOCALSAVEUSEROPTBEAN_ID:{
				String id = uri.getPathSegments().get(1);
				return builder.table("localsaveuseroptbean").where("_id=?", id);
			} 
            case DEVUSERAUTHORITYMODEL:{
				return builder.table("devuserauthoritymodel");
			}
			case DEVUSERAUTHORITYMODEL_ID:{
				String id = uri.getPathSegments().get(1);
				return builder.table("devuserauthoritymodel").where("_id=?", id);
			} 
            case APN:
                // apn paths read from the apnconfig table.
                return builder.table("apnconfig");
            case APN_ID:{
                String id = uri.getPathSegments().get(1);
                return builder.table("apnconfig").where("_id=?", id);
            }
            case COLLECTION:
                return builder.table("collection");
			case COLLECTION_ID:{
                String id = uri.getPathSegments().get(1);
                return builder.table("collection").where("_id=?", id);
            }
            // Reached for NO_MATCH as well as for any code that has no case here.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Covers only collection codes, because delete and update address rows through the caller's
     * selection. Every ID code lands in default and throws.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case CONFIG:
                return builder.table("vconfig");
            case PRODUCT_INFO:
                return builder.table("product_info");
            case WARE:
                return builder.table("ware");
			case WARE_STATUS:
			    return builder.table("ware_status");
			case WARE_POINTS_RECORD:
			    return builder.table("ware_points_record");
            case REPAIR:
                return builder.table("repair");
			case TRACKDELETE:
                return builder.table("trackdelete");
            case DEVICE:
                return builder.table("vdev");
            case VALBUM:
                return builder.table("valbum");
            case VIMAGE:
                return builder.table("vimage");
            case VVIDEO:
                return builder.table("vvideo");
            case UPDATE:
                return builder.table("vupdate");
            case USER:
                return builder.table("user");
            case STORY:{
                return builder.table("story");
            }
            case INTERACT:{
				return builder.table("interact");
			}
            case PUSH2: {
				return builder.table("push2");
			}
            case FEEDBACK:{
                return builder.table("feedback");
            }
            case FEEDBACKMSG:{
                return builder.table("feedbackmsg");
            }
            
            case TRACK: {
                return builder.table("track");
            }
            
            case MEASURESPEED: {
                return builder.table("measurespeed");
            }
            
            case TRACKPOINT:{
                return builder.table("trackpoint");
            }
            case UUID:{
                return builder.table("uuid");
            }
            case BOUGHTRATEPLAN:
				return builder.table("boughtrateplan");
            case APPBOOTSCREEN:{
				return builder.table("advertising");
			}	
			case STATISTICCOUNT:{
				return builder.table("statisticcount");
			}
			case SVROFFLINEDATA:{
                return builder.table("svrofflinedata");
            }
            case STATISTICSTATUS:{
                return builder.table("statisticstatus");
            }
            case LOCALSAVEUSEROPTBEAN:{
				return builder.table("localsaveuseroptbean");
			}
            case DEVUSERAUTHORITYMODEL:{
				return builder.table("devuserauthoritymodel");
			}
            case APN:
                return builder.table("apnconfig");
            case COLLECTION:
                return builder.table("collection");
            default: {
                // The message includes the match code, for example 258 for valbum/3 or -1 for an
                // unregistered path. This tells an unsupported ID path apart from an unknown one.
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
            }
        }
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A writable database is needed even when no row ends up matching the selection.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // As with delete, an ID path such as vimage/42 throws here. To update a single row, pass
        // the selection _id=? with the id as its argument.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // values supplies the new column values for every row the selection matches, and the count
        // the builder returns goes back to the caller.
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        // Observers of the exact Uri passed in are notified after the update, whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }
}
