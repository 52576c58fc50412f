/*
 * Works the account flows through AccountService against the servers StandIns.start brings up. The
 * flows covered are a code mailed and read back from the server's mail list, registration, the
 * activation link, login, password change, logout, closing the account, and feedback. Each
 * registration uses a fresh address built from System.nanoTime, so accounts from different tests
 * do not meet. To act as the next app start, several tests build a second AccountService on the
 * same application and call preInit, sometimes followed by initData. That second service reads
 * what the first wrote through UserDao's content provider.
 */
package com.bririrex.app.sdk.bz.usermgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.feedback.model.Feedback;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackMsg;
import com.bririrex.app.sdk.bz.feedback.service.FeedBackService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserDao;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** The account jobs through the app's AccountService, and a logged-in user's feedback, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Taken from the lib that TestApp.init builds before each test.
     */
    private AccountService userMgr;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** What SplashActivity does: preUiInit (showSplash), then initInner's module init. */
    @Before
    public void init() {
        AppLib lib = TestApp.init();
        userMgr = lib.userMgr;
    }

    /**
     * Reads the whole response body as one string: the \A delimiter matches only the start of
     * input, so next returns everything. An empty body makes next throw NoSuchElementException.
     * The base comes from the vsdk.server_api_pre_release_http property.
     */
    private static String get(String path) throws Exception {
        try (InputStream in = new URL(System.getProperty("vsdk.server_api_pre_release_http") + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The newest text the cloud mailed to the address. */
    private static String lastMail(String to) throws Exception {
        // The mails arrive under the error_info key, and the last element is taken as the newest.
        // An empty array makes getJSONObject(-1) throw a JSONException.
        JSONArray mails = new JSONObject(get("/standin/mail?to=" + to)).getJSONArray("error_info");
        return mails.getJSONObject(mails.length() - 1).getString("text");
    }

    /** Registers as RegisterActivity does (mailed code) and follows the activation link. */
    private User register(String password) throws Exception {
        User u = new User();
        u.loginName = "u" + System.nanoTime() + "@example.org";
        u.nickName = u.loginName;
        u.plainPassword = password;
        u.language = "en";
        // A zero return means the call succeeded.
        assertEquals(0, userMgr.requestVertifyCode(u.loginName));
        // The mailed text is used as the verification code exactly as it arrives.
        u.vcode = lastMail(u.loginName);
        assertEquals(0, userMgr.registerUserByEmail(u));
        // Before activation, the login must be refused with ACCOUNT_ERR_LOGON_EMAIL_TO_ACTIVATE.
        // The next mail is then expected to hold the activation link.
        assertEquals(SErrCode.ACCOUNT_ERR_LOGON_EMAIL_TO_ACTIVATE, userMgr.requestUpdateSessionAndLogin(u));
        // Only the part from /standin/ onward is sent to the API base, whatever host the link
        // names. If /standin/ is absent, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        String link = lastMail(u.loginName);
        get(link.substring(link.indexOf("/standin/")));
        return u;
    }

    private User registerAndLogIn(String password) throws Exception {
        User u = register(password);
        assertEquals(0, userMgr.requestUpdateSessionAndLogin(u));
        return u;
    }

    @Test
    public void registerLogInAndQuerySelfWithTheSession() throws Exception {
        User u = registerAndLogIn("secret1");
        assertTrue(userMgr.isLogon());
        // A successful login leaves a session cookie in the service.
        assertFalse(userMgr.cookie.isEmpty());
        // Clearing the email first shows that the query refilled it from the server rather than
        // keeping the login's value.
        userMgr.getUser().email = "";
        userMgr.queryAndUpdateSelfUser(userMgr.getUser());
        // If the session had been refused, isLogon would be false, so passing here shows the
        // cookie was accepted.
        assertTrue("session refused", userMgr.isLogon());
        assertEquals(u.loginName, userMgr.getUser().email);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersCode() throws Exception {
        User u = register("secret1");
        u.plainPassword = "secret9";
        assertEquals(SErrCode.ACCOUNT_ERR_LOGON_AUTH, userMgr.requestUpdateSessionAndLogin(u));
        assertFalse(userMgr.isLogon());
    }

    /** The new password is kept: the next start logs in with it, the old one is refused. */
    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        User u = registerAndLogIn("secret1");
        // A wrong old password must be refused with ACCOUNT_OLD_PASSWORD_ERR before the right one
        // is accepted.
        assertEquals(SErrCode.ACCOUNT_OLD_PASSWORD_ERR, userMgr.modifyPwd("wrong1", "secret2"));
        assertEquals(0, userMgr.modifyPwd("secret1", "secret2"));
        // A second service on the same application acts as the next start. It must be logged on
        // with a cookie after preInit and initData, using only what was stored.
        AccountService restarted = new AccountService(RuntimeEnvironment.getApplication());
        restarted.preInit();
        restarted.initData();
        assertTrue(restarted.isLogon());
        assertFalse(restarted.cookie.isEmpty());
        // The first service now tries the old password, which the server must refuse.
        u.plainPassword = "secret1";
        assertEquals(SErrCode.ACCOUNT_ERR_LOGON_AUTH, userMgr.requestUpdateSessionAndLogin(u));
    }

    /** The account's row holds no clear password, yet the next start reads it back, as it reads a row written with it as text. */
    @Test
    public void thePasswordIsStoredSealedAndReadAtTheNextStart() throws Exception {
        User u = registerAndLogIn("secret1");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each stored row's DATA column is checked for the clear password text.
        try (Cursor rows = resolver.query(UserDao.CONTENT_URI, null, null, null, null)) {
            while (rows.moveToNext()) {
                assertFalse(rows.getString(rows.getColumnIndex(UserDao.DATA)).contains("secret1"));
            }
        }
        ContentValues earlier = new ContentValues(); // a row as an earlier version wrote it
        earlier.put(UserDao.LOGIN_NAME, "old@example.org");
        earlier.put(UserDao.IS_LOGON, false);
        // DATA holds plain JSON with the password in the clear. The restarted service must read it
        // as well as it reads the sealed row.
        earlier.put(UserDao.DATA, "{\"loginName\":\"old@example.org\",\"plainPassword\":\"secret3\"}");
        resolver.insert(UserDao.CONTENT_URI, earlier);
        // preInit alone, without initData, must restore the logged-in user and its password from
        // the sealed row.
        AccountService restarted = new AccountService(RuntimeEnvironment.getApplication());
        restarted.preInit();
        assertEquals(u.loginName, restarted.getUser().loginName);
        assertEquals("secret1", restarted.getUser().plainPassword);
        // The first entry of queryAll is expected to be the old address's row, and its clear
        // password must come back unchanged.
        assertEquals("secret3", restarted.userDao.queryAll().get(0).plainPassword);
    }

    @Test
    public void logoutIsRememberedAtTheNextStart() throws Exception {
        registerAndLogIn("secret1");
        // The logout must return 0 and leave the cookie an empty string rather than null.
        assertEquals(0, userMgr.logoutServer());
        assertFalse(userMgr.isLogon());
        assertEquals("", userMgr.cookie);
        // A fresh service still logged out after preInit shows that the logout reached the stored
        // data read at start.
        AccountService restarted = new AccountService(RuntimeEnvironment.getApplication());
        restarted.preInit();
        assertFalse(restarted.isLogon());
    }

    /** Closing ends the session on the server: the next call is a session-out that logs the app out. */
    @Test
    public void closedAccountEndsTheSessionAndCannotLogInAgain() throws Exception {
        User u = registerAndLogIn("secret1");
        // closeAccount reports success as a boolean, unlike the int codes of the other calls.
        assertTrue(userMgr.closeAccount());
        // This query runs on the ended session, and its answer must log the service out.
        userMgr.queryAndUpdateSelfUser(userMgr.getUser());
        assertFalse(userMgr.isLogon());
        // Logging in again with the closed account's credentials returns ACCOUNT_ERR_NONE_EIXT.
        assertEquals(SErrCode.ACCOUNT_ERR_NONE_EIXT, userMgr.requestUpdateSessionAndLogin(u));
    }

    @Test
    public void feedbackIsSubmittedAndItsThreadReadBack() throws Exception {
        // Feedback is sent as a logged-in user, whose id the thread's message must carry.
        registerAndLogIn("secret1");
        FeedBackService fb = AppLib.getInstance().fbserver;
        // Zero means the server accepted the feedback.
        assertEquals(0, fb.submitFeedback("the screen stays dark", Arrays.asList(1, 3), null));
        // The first entry of queryRecentlyList is taken as the feedback just submitted.
        Feedback mine = fb.queryRecentlyList().get(0);
        assertEquals("the screen stays dark", mine.feedbackDes);
        FeedbackMsg reply = new FeedbackMsg();
        reply.feedbackId = mine.feedbackId;
        reply.msg = "since the update";
        assertEquals(0, fb.insertFeedbackMsg(reply));
        // Page 1 with up to 10 entries, so the single reply fits on the first page.
        List<FeedbackMsg> thread = fb.queryInteractionsByTheme(mine.feedbackId, 1, 10);
        assertEquals(1, thread.size()); // the submitted text opens the thread, it is no message of it
        assertEquals("since the update", thread.get(0).msg);
        assertEquals(userMgr.getUser().id, thread.get(0).user.id);
    }
}
