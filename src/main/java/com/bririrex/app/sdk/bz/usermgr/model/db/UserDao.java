package com.bririrex.app.sdk.bz.usermgr.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地用户表：每个登录名一行，资料以json保存
 */
public class UserDao extends DbDao<User> {
    private static final String TAG = "UserDao";
    public static final String PATH = "user";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String LOGIN_NAME = "login_name";
    public static final String IS_LOGON = "is_logon";
    public static final String DATA = "data";
    public static final String CREATE_SQL = "CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT,login_name VARCHAR,is_logon TINYINT,data TEXT)";

    public UserDao(Context ctx) {
        super(ctx);
    }

    private ContentValues toValues(User user) {
        ContentValues values = new ContentValues();
        values.put(LOGIN_NAME, user.loginName);
        values.put(IS_LOGON, user.isLogon);
        try {
            values.put(DATA, JsonUtils.getObjectMapper().writeValueAsString(user));
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return values;
    }

    @Override
    public void insert(User user) {
        mContext.getContentResolver().insert(CONTENT_URI, toValues(user));
    }

    /** 按登录名存一行：删掉旧行再插入，最近写入的账号(如刚退出的)在queryAll中排最前 */
    @Override
    public int update(User user) {
        mContext.getContentResolver().delete(CONTENT_URI, LOGIN_NAME + "=?", new String[]{String.valueOf(user.loginName)});
        insert(user);
        return 1;
    }

    /** 其他账号置为未登录 */
    public void clearLogonExcept(String loginName) {
        ContentValues values = new ContentValues();
        values.put(IS_LOGON, false);
        mContext.getContentResolver().update(CONTENT_URI, values, LOGIN_NAME + "<>?", new String[]{String.valueOf(loginName)});
    }

    @Override
    public List<User> queryAll() {
        List<User> users = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, BaseColumns._ID + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    User user = JsonUtils.getObjectMapper().readValue(cursor.getString(cursor.getColumnIndex(DATA)), User.class);
                    user.isLogon = cursor.getInt(cursor.getColumnIndex(IS_LOGON)) == 1;
                    users.add(user);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
            cursor.close();
        }
        return users;
    }
}
