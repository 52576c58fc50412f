/*
 * Keeps the current account session: it restores the logged-on user from the local table at
 * startup, logs in and out against the server, and writes each profile change back both to the
 * table and to the in-memory user. Every call goes through post, which attaches the session cookie
 * and keeps an offset between local and server clocks, and which returns null on any failure.
 * Return codes treat 0 as success and -1 as a local or network failure. A successful login
 * replaces the user and cookie, saves the cookie under SESSION, marks every other row logged out
 * and sends MSG_LOGON. Call preInit before initData, since initData uses the user that preInit
 * restored.
 */
package com.bririrex.app.sdk.bz.usermgr.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.policy.bs.PolicyMgr;
import com.bririrex.app.sdk.bz.policy.model.PolicyInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.db.AttentionNao;
import com.bririrex.app.sdk.bz.usermgr.model.db.QRCodeNao;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserDao;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 账号服务：登录会话、用户资料的本地保存与服务器同步
 */
public class AccountService extends AbsService {
    private static final String TAG = "AccountService";
    public static final int MSG_LOGON = 655361;
    public static final int MSG_LOGOUT = 655362;
    public static final int MSG_USER_UPDATE = 655363;
    /** 登录会话在VParams中的名字：重启后登录中的用户沿用它 */
    private static final String SESSION = "account_session";

    /**
     * Empty string, not null, means no session; getCookie in the server base class reads this
     * field directly.
     */
    public String cookie = "";
    public UserDao userDao;
    public StorageService storageMgr;
    public QRCodeNao qrCodeNao;
    private AttentionNao attentionNao;
    /** 设备uuid -> 设备模块告警信息 */
    public Map<String, List<String>> devModuleAlarmInfos = new ConcurrentHashMap<>();

    /**
     * Volatile because other threads read it; methods such as onSessionOut copy it to a local
     * first so they check and change the same object.
     */
    private volatile User user;
    /**
     * Server time minus local time at the last reply that carried serverTime.
     */
    private long serverTimeOffset;
    /**
     * Server-clock end of a posting ban; 0 when the reply had no lockTime.
     */
    private long lockEndTime;

    public AccountService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        userDao = new UserDao(mContext);
        storageMgr = new StorageService(mContext);
        qrCodeNao = new QRCodeNao();
        attentionNao = new AttentionNao();
        try {
            // Rows come newest first, so if several are marked logged on, the most recently saved
            // one wins.
            for (User u : userDao.queryAll()) {
                if (u.isLogon) {
                    user = u;
                    // The cookie is restored only for a logged-on user; with no session row it
                    // stays "".
                    cookie = VParams.getParamString(SESSION, "");
                    break;
                }
            }
            // With no logged-on row, falls back to the newest row (typically the account that just
            // logged out) so its details can prefill a login; isLogon stays false.
            if (!isLogon()) {
                List<User> users = userDao.queryAll();
                if (!users.isEmpty()) {
                    user = users.get(0);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void initData() {
        if (isLogon()) {
            // Logs in again with the saved password to get a fresh session; this makes a network
            // call on the calling thread.
            requestUpdateSessionAndLogin(user);
        }
    }

    /** 当前用户：登录中的，或退出后的上一个账号(isLogon为false)；手机上还没有账号登录过时为空 */
    public User getUser() {
        return user;
    }

    public boolean isLogon() {
        return user != null && user.isLogon;
    }

    public boolean isAdmin(User u) {
        return u != null && u.authType == 1;
    }

    /** 本地时间按最近一次服务器应答校正 */
    public long getServerTime() {
        // E.g. local 1,000,000 with offset 5,000 gives 1,005,000.
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /** 禁言中 */
    public boolean isBannedToPost() {
        // A lockEndTime of 0 is always in the past, so no ban applies.
        return lockEndTime > getServerTime();
    }

    /** 禁言截止时间，未禁言时为空 */
    public String getLockTime() {
        return isBannedToPost() ? TimeUtils.formatFull(lockEndTime, true) : "";
    }

    private ServerRst<JSONObject> post(String url, JSONObject param) {
        try {
            HttpRequest request = HttpRequest.post(url);
            request.contentType("application/json");
            request.header("Cookie", cookie);
            request.send(param.toString());
            int code = request.code();
            String body = request.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, code, body));
            ServerRst<JSONObject> rst = ServerRst.makeJson(code, body);
            // Only successful replies move the clock offset, and a missing or zero serverTime
            // leaves the old offset in place.
            if (rst.isSuccess() && rst.result != null) {
                long time = rst.result.optLong("serverTime");
                if (time > 0) {
                    serverTimeOffset = time - System.currentTimeMillis();
                }
            }
            return rst;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return null;
        }
    }

    private static int code(ServerRst<JSONObject> rst) {
        return rst == null ? -1 : rst.code;
    }

    /** 应答中的用户资料与会话保存为当前登录用户 */
    private void saveLogonUser(JSONObject info, User src) throws Exception {
        User u = JsonUtils.getObjectMapper().readValue(info.toString(), User.class);
        // Keeps the login name the user typed when the reply does not return one, so the table row
        // keeps the same key.
        u.loginName = StringUtils.isEmpty(u.loginName) ? src.loginName : u.loginName;
        // The reply never holds the password, so it is carried over from the request user so
        // session refresh can reuse it.
        u.plainPassword = src.plainPassword;
        u.isLogon = true;
        u.isManualLogout = false;
        if (u.serverUserId == 0) {
            u.serverUserId = u.id;
        }
        // Keeps the current cookie when the reply has no session field.
        cookie = info.optString("session", cookie);
        VParams.putParamString(SESSION, cookie);
        lockEndTime = info.optLong("lockTime");
        user = u;
        // Saves before clearing the others, so the new row is written with is_logon true and then
        // every other row is set to false.
        userDao.update(u);
        userDao.clearLogonExcept(u.loginName);
        // Downloads the avatar synchronously before MSG_LOGON is sent, so listeners may already
        // find localCoverPath set.
        updateUserAvatar(u);
        notifyMessage(MSG_LOGON, u);
    }

    private int logon(String url, JSONObject param, User src) {
        ServerRst<JSONObject> rst = post(url, param);
        if (rst == null || !rst.isSuccess()) {
            // A failed reply that still carries code 0 is turned into -1, so callers never take a
            // failure for success.
            return code(rst) == 0 ? -1 : code(rst);
        }
        try {
            saveLogonUser(rst.result, src);
            return 0;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }

    /** 账号密码登录(也用于刷新会话) */
    public int requestUpdateSessionAndLogin(User u) {
        try {
            JSONObject param = new JSONObject();
            param.put("loginName", u.loginName);
            // Sends the saved plaintext password; this is why the table keeps a recoverable copy.
            param.put("password", u.plainPassword);
            param.put("language", u.language);
            return logon(ServerApiV1.ACCOUNT_LOGIN, param, u);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }

    /** 第三方账号登录 */
    public int logonServer(User u) {
        try {
            JSONObject param = new JSONObject();
            param.put("uid", u.uid);
            param.put("authType", u.authType);
            param.put("nickName", u.nickName);
            return logon(ServerApiV1.ACCOUNT_LOGIN_THIRD, param, u);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }

    /** 本地退出登录，会话失效时也调用 */
    public void onSessionOut() {
        User u = user;
        // Does something only while logged on, so repeated session-out signals send MSG_LOGOUT
        // once.
        if (u != null && u.isLogon) {
            u.isLogon = false;
            userDao.update(u);
            cookie = "";
            notifyMessage(MSG_LOGOUT, null);
        }
    }

    public int logoutServer() {
        // The server result is taken first, but local logout goes ahead whatever it is.
        int rst = code(post(ServerApiV1.ACCOUNT_LOGOUT, new JSONObject()));
        User u = user;
        u.isLogon = false;
        u.isManualLogout = true;
        userDao.update(u);
        cookie = "";
        notifyMessage(MSG_LOGOUT, null);
        // A network failure (-1) is reported as 0, since the local logout has still happened.
        return rst == -1 ? 0 : rst;
    }

    private int simplePost(String url, Object... kv) {
        try {
            JSONObject param = new JSONObject();
            // Arguments alternate key, value; a trailing key without a value is skipped, e.g.
            // ("a", 1, "b") sends only {"a":1}.
            for (int i = 0; i + 1 < kv.length; i += 2) {
                // A non-String key throws ClassCastException, caught below as -1.
                param.put((String) kv[i], kv[i + 1]);
            }
            return code(post(url, param));
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }

    public int requestVertifyCode(String phoneNo) {
        return simplePost(ServerApiV1.ACCOUNT_VCODE, "phoneNo", phoneNo);
    }

    public int registerUserByEmail(User u) {
        return simplePost(ServerApiV1.ACCOUNT_REGISTER_EMAIL, "loginName", u.loginName, "password", u.plainPassword,
                "language", u.language, "vcode", u.vcode);
    }

    public int resetUserPwd(String phoneNo, String password, String vcode) {
        return simplePost(ServerApiV1.ACCOUNT_RESET_PWD, "phoneNo", phoneNo, "password", password, "vcode", vcode);
    }

    public int resetEmailPwd(String email, String password, String language, String vcode) {
        return simplePost(ServerApiV1.ACCOUNT_RESET_EMAIL_PWD, "email", email, "password", password,
                "language", language, "vcode", vcode);
    }

    public int modifyPwd(String oldPassword, String newPassword) {
        int rst = simplePost(ServerApiV1.ACCOUNT_MODIFY_PWD, "oldPassword", oldPassword, "password", newPassword);
        if (rst == 0) {
            // Updated only after the server accepts it, so the saved password always matches the
            // server's.
            user.plainPassword = newPassword;
            userDao.update(user);
        }
        return rst;
    }

    public boolean closeAccount() {
        // No key-value pairs, so the body is an empty JSON object.
        return simplePost(ServerApiV1.ACCOUNT_CLOSE) == 0;
    }

    public int queryPolicy() {
        ServerRst<JSONObject> rst = post(ServerApiV1.ACCOUNT_POLICY, new JSONObject());
        if (rst == null || !rst.isSuccess()) {
            // Same code-0 mapping as logon.
            return code(rst) == 0 ? -1 : code(rst);
        }
        try {
            PolicyMgr.setNewsPolicyInfo(JsonUtils.getObjectMapper().readValue(rst.result.toString(), PolicyInfo.class));
            return 0;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }

    /** 撤回已登录用户的协议授权 */
    public int cancleAuthor() {
        // Reads user directly, so a current user must exist.
        return simplePost(ServerApiV1.ACCOUNT_CANCEL_AUTHOR, "userId", user.serverUserId);
    }

    public int cancleAuthorWithNotLogin(User u) {
        return simplePost(ServerApiV1.ACCOUNT_CANCEL_AUTHOR, "loginName", u.loginName, "uid", u.uid);
    }

    public boolean savePushSwitch(boolean open) {
        int rst = simplePost(ServerApiV1.ACCOUNT_PUSH_SWITCH, "pushSwitch", open ? 1 : 0);
        if (rst == 0) {
            // Local state changes only after the server confirms.
            user.pushSwitch = open ? 1 : 0;
            userDao.update(user);
        }
        return rst == 0;
    }

    public boolean queryWhetherHasNewMsg() {
        ServerRst<JSONObject> rst = post(ServerApiV1.ACCOUNT_NEW_MSG, new JSONObject());
        // False for a network error, a failed reply or a missing flag alike.
        return rst != null && rst.isSuccess() && rst.result != null && rst.result.optBoolean("hasNewMsg");
    }

    /** 上传修改后的资料，成功后保存到本地 */
    public int updateUser(User u) {
        try {
            JSONObject param = new JSONObject(JsonUtils.getObjectMapper().writeValueAsString(u));
            // Removes the password from the upload; only JSON-visible fields are sent.
            param.remove("plainPassword");
            int rst = code(post(ServerApiV1.ACCOUNT_UPDATE, param));
            if (rst == 0) {
                // Stores the given object; the in-memory current user is not replaced here.
                userDao.update(u);
            }
            return rst;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }

    private User parseUser(ServerRst<JSONObject> rst) {
        if (rst == null || !rst.isSuccess() || rst.result == null) {
            return null;
        }
        try {
            return JsonUtils.getObjectMapper().readValue(rst.result.toString(), User.class);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return null;
        }
    }

    public User queryUserById(long userId) {
        try {
            // JSONObject.put declares a checked exception, hence the catch.
            return parseUser(post(ServerApiV1.ACCOUNT_QUERY_USER, new JSONObject().put("userId", userId)));
        } catch (Exception e) {
            return null;
        }
    }

    public User queryUser(User u) {
        return queryUserById(u.id);
    }

    /** 从服务器刷新当前用户资料(积分、挂件、徽章等) */
    public void queryAndUpdateSelfUser(User u) {
        ServerRst<JSONObject> rst = post(ServerApiV1.ACCOUNT_QUERY_SELF, new JSONObject());
        User remote = parseUser(rst);
        if (remote == null) {
            return;
        }
        // The ban end comes from this reply as well, so the ban state refreshes with the profile.
        lockEndTime = rst.result.optLong("lockTime");
        // The reply lacks local-only fields, so login name, password, cached avatar path and login
        // state are copied over from u before it is saved.
        remote.loginName = u.loginName;
        remote.plainPassword = u.plainPassword;
        remote.localCoverPath = u.localCoverPath;
        remote.isLogon = u.isLogon;
        if (remote.serverUserId == 0) {
            remote.serverUserId = remote.id;
        }
        user = remote;
        // Replaces the in-memory user and the row without sending MSG_USER_UPDATE.
        userDao.update(remote);
        updateUserAvatar(remote);
    }

    public int[] queryAttentonNums(User u) {
        return attentionNao.queryAttentonNums(u.id).obj;
    }

    public void updateUserAvatar(User u) {
        updateUserAvatar(u, false);
    }

    /** 下载头像到本地，force时覆盖已存在的文件 */
    public void updateUserAvatar(User u, boolean force) {
        // Only URLs beginning with "http" (which also covers https) are downloaded; local or empty
        // paths are left alone.
        if (u == null || StringUtils.isEmpty(u.coverPath) || !u.coverPath.startsWith("http")) {
            return;
        }
        File file = new File(u.getLocalDftCoverPath());
        // Reuses a cached file without downloading, and without saving the row again.
        if (file.exists() && !force) {
            u.localCoverPath = file.getAbsolutePath();
            return;
        }
        FileUtils.createIfNoExists(file.getParent());
        try (InputStream in = new URL(u.coverPath).openStream()) {
            // REPLACE_EXISTING is needed for the force case, where the file already exists.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            u.localCoverPath = file.getAbsolutePath();
            // Saving re-inserts the row, which also moves it to the front of queryAll.
            userDao.update(u);
        } catch (Exception e) {
            // A failed download leaves localCoverPath as it was and is only logged.
            VLog.e(TAG, "avatar download failed: " + u.coverPath);
        }
    }
}
