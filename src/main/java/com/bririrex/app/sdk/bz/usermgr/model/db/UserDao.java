/*
 * Stores users in a content-provider table with one row per login name, keeping the whole User as
 * JSON in the data column and login state in a separate is_logon column. Before the JSON is
 * stored, the password is taken out of it and replaced by an AES-GCM ciphertext made with a key
 * kept in the Android keystore. When the JSON is read back, that ciphertext is decrypted into
 * plainPassword again. update removes the old row and inserts a new one, so queryAll, which sorts
 * by _id descending, lists the most recently saved account first.
 */
package com.bririrex.app.sdk.bz.usermgr.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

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
    /**
     * is_logon lives outside the JSON so that clearLogonExcept can change it without rewriting
     * data.
     */
    public static final String CREATE_SQL = "CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT,login_name VARCHAR,is_logon TINYINT,data TEXT)";
    /** 密码不以明文存入json：以Android密钥库中的密钥加密后存在此字段，旧行中明文的plainPassword照常读出 */
    private static final String SEALED_PASSWORD = "sealedPassword";
    private static final String KEY_ALIAS = "user_password";
    /**
     * GCM needs a fresh IV for each encryption; seal stores the IV next to the ciphertext so
     * unseal can rebuild the parameters.
     */
    private static final String CIPHER = "AES/GCM/NoPadding";

    public UserDao(Context ctx) {
        super(ctx);
    }

    private ContentValues toValues(User user) {
        ContentValues values = new ContentValues();
        values.put(LOGIN_NAME, user.loginName);
        values.put(IS_LOGON, user.isLogon);
        try {
            // Serializing the whole User via Jackson; @JsonIgnore getters are skipped, so only
            // fields go into the JSON.
            ObjectNode data = JsonUtils.getObjectMapper().valueToTree(user);
            // The plaintext is dropped before storing; when sealing returns null the stored field
            // is null and the password is lost on the next read.
            data.remove("plainPassword");
            data.put(SEALED_PASSWORD, seal(user.plainPassword));
            values.put(DATA, data.toString());
        } catch (Exception e) {
            // If serialization fails, the values keep only login_name and is_logon, with no data
            // column.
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
        // Delete then insert, rather than update in place, gives the row a new, larger _id, which
        // is what moves it to the front of queryAll.
        mContext.getContentResolver().delete(CONTENT_URI, LOGIN_NAME + "=?", new String[]{String.valueOf(user.loginName)});
        insert(user);
        return 1;
    }

    /** 其他账号置为未登录 */
    public void clearLogonExcept(String loginName) {
        ContentValues values = new ContentValues();
        values.put(IS_LOGON, false);
        // Changes only the column, so the JSON in other rows may still say isLogon true; queryAll
        // reads the column for this reason.
        mContext.getContentResolver().update(CONTENT_URI, values, LOGIN_NAME + "<>?", new String[]{String.valueOf(loginName)});
    }

    @Override
    public List<User> queryAll() {
        List<User> users = new ArrayList<>();
        // Newest _id first, so the account saved most recently comes first; the account service
        // depends on this order.
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, BaseColumns._ID + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    // Each row is parsed in its own try block, so one bad row is logged and
                    // skipped while the rest still load.
                    JsonNode data = JsonUtils.getObjectMapper().readTree(cursor.getString(cursor.getColumnIndex(DATA)));
                    User user = JsonUtils.getObjectMapper().treeToValue(data, User.class);
                    // Older rows carry plainPassword directly in the JSON and treeToValue already
                    // filled it in; only rows with a ciphertext go through unseal.
                    if (data.hasNonNull(SEALED_PASSWORD)) {
                        user.plainPassword = unseal(data.get(SEALED_PASSWORD).asText());
                    }
                    // The column overrides whatever isLogon the JSON held.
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

    /** 应用专有的密钥，首次使用时在Android密钥库中生成，不出密钥库 */
    private static SecretKey passwordKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance must be loaded, with null, before any alias lookups.
        keyStore.load(null);
        // Reuses the key once it exists, so data sealed before stays readable; a new key would
        // make older ciphertexts fail in unseal.
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    /** "iv:密文"(Base64)；没有密码、Android 6.0以下无此密钥库或加密失败时为空，密码不保存 */
    private static String seal(String password) {
        // The keystore key parameters used here need API 23 (M); below that nothing is sealed.
        if (password == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            // No IV is passed, so the provider picks one, which getIV reads back just below.
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey());
            byte[] sealed = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // The result is the Base64 IV, then ":", then the Base64 ciphertext with its GCM tag;
            // Base64 never contains ":", so the split in unseal is unambiguous.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return null;
        }
    }

    /** 解不开(如密钥已不在)时为空，需重新输入密码 */
    private static String unseal(String sealed) {
        try {
            String[] parts = sealed.split(":");
            Cipher cipher = Cipher.getInstance(CIPHER);
            // A tag length of 128 bits is the GCM default that encryption used; parts[0] is the IV
            // written by seal.
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            // A missing ":" ends in an index error, and a wrong key or altered data ends in a tag
            // failure; both are caught and give null.
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return null;
        }
    }
}
