package com.bririrex.app.sdk.bz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.repairmgr.model.SnStatus;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

/** Checks that stay in force refuse through the app's own code: account posting ban, SN sales-region match. */
@RunWith(RobolectricTestRunner.class)
public class ChecksInForceTest {
    private AppLib lib;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** What SplashActivity does: preUiInit, then initInner's module init. */
    @Before
    public void init() {
        lib = TestApp.init();
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL(System.getProperty("vsdk.server_api_pre_release_http") + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static String lastMail(String to) throws Exception {
        JSONArray mails = new JSONObject(get("/standin/mail?to=" + to)).getJSONArray("error_info");
        return mails.getJSONObject(mails.length() - 1).getString("text");
    }

    /** A staff ban read from the log-in answer keeps the user from posting until its end, shown as the lock time;
     *  once the self answer carries an ended ban, posting is allowed again. */
    @Test
    public void bannedAccountIsRefusedPostingUntilTheLockTime() throws Exception {
        AccountService userMgr = lib.userMgr;
        User u = new User();
        u.loginName = "b" + System.nanoTime() + "@example.org";
        u.nickName = u.loginName;
        u.plainPassword = "secret1";
        u.language = "en";
        assertEquals(0, userMgr.requestVertifyCode(u.loginName));
        u.vcode = lastMail(u.loginName);
        assertEquals(0, userMgr.registerUserByEmail(u));
        assertEquals(SErrCode.ACCOUNT_ERR_LOGON_EMAIL_TO_ACTIVATE, userMgr.requestUpdateSessionAndLogin(u));
        String link = lastMail(u.loginName);
        get(link.substring(link.indexOf("/standin/")));
        long until = System.currentTimeMillis() + 3600_000L;
        get("/standin/lock?login=" + u.loginName + "&until=" + until);

        assertEquals(0, userMgr.requestUpdateSessionAndLogin(u));
        assertTrue(userMgr.isBannedToPost());
        assertEquals(TimeUtils.formatFull(until, true), userMgr.getLockTime());

        get("/standin/lock?login=" + u.loginName + "&until=" + (System.currentTimeMillis() - 1000));
        userMgr.queryAndUpdateSelfUser(userMgr.getUser());
        assertFalse(userMgr.isBannedToPost());
        assertEquals("", userMgr.getLockTime());
    }

    /** A camera whose SN the region's sales list lacks: the source query leaves it to be matched, the match makes
     *  it illegal (4), its name is returned for the warning and the stored record keeps the status. */
    @Test
    public void cameraNotSoldInTheRegionIsIllegal() {
        Device dev = new Device();
        dev.devUuid = "U" + System.nanoTime();
        dev.sn = "SN" + System.nanoTime();
        dev.model = "TM1";
        dev.deviceName = "cam-" + dev.sn;
        dev.lastAccessDate = System.currentTimeMillis();
        String names = lib.repairMgr.handleSnMatch(Collections.singletonList(dev), null);

        assertEquals(dev.getName(), names);
        SnStatus kept = lib.repairMgr.queryByUuid(dev.devUuid);
        assertEquals(4, kept.getCheckStatus());
        assertEquals(2, kept.getSource());
    }
}
