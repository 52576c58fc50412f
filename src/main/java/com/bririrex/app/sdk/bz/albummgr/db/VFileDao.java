/*
 * The base for the album's image and video tables. It owns the shared columns and their SQL, maps
 * a file to ContentValues and back, and builds the filtered reads the album screens use.
 * Subclasses supply the table URI and an empty file object. They also add their own columns
 * through putExtra and readExtra, which run after the shared ones. Most reads are sorted newest
 * create_time first and can be capped with a size. Rows are matched by id or, when the id is
 * negative, by local path.
 */
package com.bririrex.app.sdk.bz.albummgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.provider.DbDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows shared by the album's images and videos. "Exist" rows are downloaded and not deleted.
 */
public abstract class VFileDao<T extends VBaseFile> extends DbDao<T> {
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LOCAL_URL = "local_url";
    public static final String COLUMN_REMOTE_URL = "remote_url";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ALBUM_ID = "albums_id";
    public static final String COLUMN_SIZE = "file_size";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_IS_NEW = "is_new";
    public static final String COLUMN_IS_FAVE = "is_fave";
    public static final String COLUMN_IS_DELETED = "is_deleted";
    public static final String COLUMN_DOWN_FINISH = "down_finish";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_MODEL = "model";
    public static final String COLUMN_CAMID = "camid";
    public static final String COLUMN_IS_ASSOCIATE = "is_associate";
    public static final String COLUMN_THUM_URL = "thum_url";
    public static final String COLUMN_CLOUD_ALBUM_ID = "cloud_album_id";

    /**
     * Ends without a trailing comma, so any column definitions added after it need their own
     * separator.
     */
    protected static final String BASE_COLUMNS_SQL = BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_NAME + " VARCHAR," + COLUMN_LOCAL_URL + " VARCHAR," + COLUMN_REMOTE_URL + " VARCHAR,"
            + COLUMN_TYPE + " INTEGER," + COLUMN_ALBUM_ID + " INTEGER," + COLUMN_SIZE + " BIGINT,"
            + COLUMN_CREATE_TIME + " BIGINT," + COLUMN_IS_NEW + " TINYINT," + COLUMN_IS_FAVE + " TINYINT,"
            + COLUMN_IS_DELETED + " TINYINT," + COLUMN_DOWN_FINISH + " TINYINT," + COLUMN_LONGITUDE + " VARCHAR,"
            + COLUMN_LATITUDE + " VARCHAR," + COLUMN_LOCATION + " VARCHAR," + COLUMN_MODEL + " VARCHAR,"
            + COLUMN_CAMID + " VARCHAR," + COLUMN_IS_ASSOCIATE + " TINYINT," + COLUMN_THUM_URL + " VARCHAR,"
            + COLUMN_CLOUD_ALBUM_ID + " BIGINT";

    /**
     * A file counts as present only when it is both downloaded and not marked deleted; this text
     * has no placeholders.
     */
    private static final String EXIST = COLUMN_IS_DELETED + "=0 AND " + COLUMN_DOWN_FINISH + "=1";
    private static final String NEWEST = COLUMN_CREATE_TIME + " DESC";

    public VFileDao(Context context) {
        super(context);
    }

    /**
     * Every read and write in this class goes to this URI.
     */
    protected abstract Uri uri();

    /**
     * Called once per cursor row, before the shared fields are filled in.
     */
    protected abstract T newFile();

    /** Columns of the subclass. */
    protected abstract void putExtra(T file, ContentValues values);

    /**
     * Runs after the shared fields are read, on the same cursor row.
     */
    protected abstract void readExtra(T file, Cursor c);

    private ContentValues values(T file) {
        ContentValues v = new ContentValues();
        v.put(COLUMN_NAME, file.name);
        v.put(COLUMN_LOCAL_URL, file.localUrl);
        v.put(COLUMN_REMOTE_URL, file.remoteUrl);
        v.put(COLUMN_TYPE, file.type);
        v.put(COLUMN_ALBUM_ID, file.albumsId);
        v.put(COLUMN_SIZE, file.fileSize);
        v.put(COLUMN_CREATE_TIME, file.createTime);
        // Booleans are stored as 0 and 1 and read back as value == 1.
        v.put(COLUMN_IS_NEW, file.isNew ? 1 : 0);
        v.put(COLUMN_IS_FAVE, file.isFave ? 1 : 0);
        v.put(COLUMN_IS_DELETED, file.isDeleted ? 1 : 0);
        v.put(COLUMN_DOWN_FINISH, file.isDownFinish ? 1 : 0);
        v.put(COLUMN_LONGITUDE, file.longitude);
        v.put(COLUMN_LATITUDE, file.latitude);
        v.put(COLUMN_LOCATION, file.location);
        v.put(COLUMN_MODEL, file.model);
        v.put(COLUMN_CAMID, file.camid);
        v.put(COLUMN_IS_ASSOCIATE, file.isAssociateFile ? 1 : 0);
        v.put(COLUMN_THUM_URL, file.thumUrl);
        v.put(COLUMN_CLOUD_ALBUM_ID, file.cloudAlbumId);
        // Runs last, so a subclass can also overwrite a shared column.
        putExtra(file, v);
        return v;
    }

    protected List<T> query(String selection, String[] args, String order, int limit) {
        // The limit rides on the order clause: create_time DESC with limit 20 becomes create_time
        // DESC LIMIT 20, and zero or a negative limit means no limit.
        if (limit > 0) {
            order = order + " LIMIT " + limit;
        }
        // getColumnIndexOrThrow makes a missing column throw instead of reading a wrong index.
        return query(uri(), selection, args, order, c -> {
            T f = newFile();
            f.id = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
            f.name = c.getString(c.getColumnIndexOrThrow(COLUMN_NAME));
            f.localUrl = c.getString(c.getColumnIndexOrThrow(COLUMN_LOCAL_URL));
            f.remoteUrl = c.getString(c.getColumnIndexOrThrow(COLUMN_REMOTE_URL));
            f.type = c.getInt(c.getColumnIndexOrThrow(COLUMN_TYPE));
            f.albumsId = c.getInt(c.getColumnIndexOrThrow(COLUMN_ALBUM_ID));
            f.fileSize = c.getLong(c.getColumnIndexOrThrow(COLUMN_SIZE));
            f.createTime = c.getLong(c.getColumnIndexOrThrow(COLUMN_CREATE_TIME));
            f.isNew = c.getInt(c.getColumnIndexOrThrow(COLUMN_IS_NEW)) == 1;
            f.isFave = c.getInt(c.getColumnIndexOrThrow(COLUMN_IS_FAVE)) == 1;
            f.isDeleted = c.getInt(c.getColumnIndexOrThrow(COLUMN_IS_DELETED)) == 1;
            f.isDownFinish = c.getInt(c.getColumnIndexOrThrow(COLUMN_DOWN_FINISH)) == 1;
            f.longitude = c.getString(c.getColumnIndexOrThrow(COLUMN_LONGITUDE));
            f.latitude = c.getString(c.getColumnIndexOrThrow(COLUMN_LATITUDE));
            f.location = c.getString(c.getColumnIndexOrThrow(COLUMN_LOCATION));
            f.model = c.getString(c.getColumnIndexOrThrow(COLUMN_MODEL));
            f.camid = c.getString(c.getColumnIndexOrThrow(COLUMN_CAMID));
            f.isAssociateFile = c.getInt(c.getColumnIndexOrThrow(COLUMN_IS_ASSOCIATE)) == 1;
            f.thumUrl = c.getString(c.getColumnIndexOrThrow(COLUMN_THUM_URL));
            f.cloudAlbumId = c.getLong(c.getColumnIndexOrThrow(COLUMN_CLOUD_ALBUM_ID));
            readExtra(f, c);
            return f;
        });
    }

    /** "column IN (?,...)" (or NOT IN) for the types; their values go into args after head. */
    private static String typeIn(String column, int[] types, boolean in) {
        // One placeholder per type: types {2,5} with in false give type NOT IN (?,?).
        StringBuilder sb = new StringBuilder(column).append(in ? " IN (" : " NOT IN (");
        for (int i = 0; i < types.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    /**
     * Head values come first to line up with the placeholders that precede the type list: head [7]
     * with types {2,5} gives [7, 2, 5].
     */
    private static String[] args(String[] head, int[] types) {
        String[] all = new String[head.length + types.length];
        System.arraycopy(head, 0, all, 0, head.length);
        for (int i = 0; i < types.length; i++) {
            all[head.length + i] = String.valueOf(types[i]);
        }
        return all;
    }

    @Override
    public List<T> queryAll() {
        return query(null, null, NEWEST, -1);
    }

    public T queryByFilePath(String path) {
        // Deleted and undownloaded rows match too, and when paths repeat the newest create_time
        // wins.
        List<T> list = query(COLUMN_LOCAL_URL + "=?", new String[]{String.valueOf(path)}, NEWEST, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** onlyExist leaves out deleted ones. */
    public T queryByFilePath(String path, boolean onlyExist) {
        List<T> list = query(COLUMN_LOCAL_URL + "=?" + (onlyExist ? " AND " + COLUMN_IS_DELETED + "=0" : ""),
                new String[]{String.valueOf(path)}, NEWEST, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean isContainPath(String path) {
        // True even for a row marked deleted, because it uses the unfiltered lookup.
        return queryByFilePath(path) != null;
    }

    public List<T> queryAllExist() {
        return query(EXIST, null, NEWEST, -1);
    }

    public List<T> queryAllExistByType(int type) {
        return query(EXIST + " AND " + COLUMN_TYPE + "=?", new String[]{String.valueOf(type)}, NEWEST, -1);
    }

    public List<T> queryAllExistByType(int albumId, int type) {
        return query(EXIST + " AND " + COLUMN_ALBUM_ID + "=? AND " + COLUMN_TYPE + "=?",
                new String[]{String.valueOf(albumId), String.valueOf(type)}, NEWEST, -1);
    }

    public List<T> queryAllExistExcludeType(int[] types) {
        // The args head is empty because EXIST binds nothing.
        return query(EXIST + " AND " + typeIn(COLUMN_TYPE, types, false), args(new String[0], types), NEWEST, -1);
    }

    /** The newest downloaded files; size -1 for all. */
    public List<VBaseFile> queryAllLocal(int size) {
        // Copied into a list of the base type so images and videos can be mixed.
        return new ArrayList<VBaseFile>(query(EXIST, null, NEWEST, size));
    }

    public List<T> queryTopSizeExist(int size) {
        return query(EXIST, null, NEWEST, size);
    }

    public List<T> queryTopSizeExistByType(int type, int size) {
        return query(EXIST + " AND " + COLUMN_TYPE + "=?", new String[]{String.valueOf(type)}, NEWEST, size);
    }

    public List<T> queryTopSizeExistExcludeType(int size, int[] types) {
        return query(EXIST + " AND " + typeIn(COLUMN_TYPE, types, false), args(new String[0], types), NEWEST, size);
    }

    /**
     * Files of an album with one of the types that are still on the camera alone (not downloaded, not deleted):
     * the live event tabs list these after the files downloaded while they are open.
     */
    public List<T> queryTopSizeByAlbumIdAndType(int albumId, int size, int[] types) {
        // Uses down_finish=0, unlike the EXIST filters, and puts albumId before the types in args
        // to match the SQL.
        return query(COLUMN_IS_DELETED + "=0 AND " + COLUMN_DOWN_FINISH + "=0 AND " + COLUMN_ALBUM_ID + "=? AND " + typeIn(COLUMN_TYPE, types, true),
                args(new String[]{String.valueOf(albumId)}, types), NEWEST, size);
    }

    /** Downloaded files of an album with one of the types. */
    protected List<T> queryExistByAlbumIdAndType(int albumId, int[] types) {
        return query(EXIST + " AND " + COLUMN_ALBUM_ID + "=? AND " + typeIn(COLUMN_TYPE, types, true),
                args(new String[]{String.valueOf(albumId)}, types), NEWEST, -1);
    }

    /** The album's files that are not deleted, downloaded or not. */
    public List<T> queryUndownAndDelByAlbumId(int albumId) {
        return queryUndownAndDelByAlbumId(albumId, -1);
    }

    public List<T> queryUndownAndDelByAlbumId(int albumId, int size) {
        // Only the deleted flag filters here; the download state is ignored.
        return query(COLUMN_IS_DELETED + "=0 AND " + COLUMN_ALBUM_ID + "=?", new String[]{String.valueOf(albumId)},
                NEWEST, size);
    }

    @Override
    public void insert(T file) {
        // The new id is recovered by re-querying the same local path with the highest id first, so
        // with duplicate paths the row just written is picked. A null path is bound as the text
        // "null", and if nothing matches file.id keeps its value.
        mContext.getContentResolver().insert(uri(), values(file));
        List<T> rows = query(COLUMN_LOCAL_URL + "=?", new String[]{String.valueOf(file.localUrl)},
                BaseColumns._ID + " DESC", 1);
        T saved = rows.isEmpty() ? null : rows.get(0);
        if (saved != null) {
            file.id = saved.id;
        }
    }

    @Override
    public int update(T file) {
        // A negative id falls back to matching by local path, which updates every row that shares
        // that path.
        if (file.id < 0) {
            return updateByLocalUrl(file);
        }
        return mContext.getContentResolver().update(uri(), values(file), BaseColumns._ID + "=?",
                new String[]{String.valueOf(file.id)});
    }

    public int updateByLocalUrl(T file) {
        return mContext.getContentResolver().update(uri(), values(file), COLUMN_LOCAL_URL + "=?",
                new String[]{String.valueOf(file.localUrl)});
    }

    /** Lets the phone's gallery see the files. */
    public void scanFileByPath(String[] paths) {
        // Only the first path is checked for emptiness; null MIME types let the scanner infer
        // them, and no completion callback is given.
        if (paths != null && paths.length > 0 && !TextUtils.isEmpty(paths[0])) {
            MediaScannerConnection.scanFile(mContext, paths, null, null);
        }
    }
}
