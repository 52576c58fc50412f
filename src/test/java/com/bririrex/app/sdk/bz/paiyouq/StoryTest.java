package com.bririrex.app.sdk.bz.paiyouq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Community: a story published as the share screen submits it, read back in the author's feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** The last text the cloud mailed to the address that matches the pattern. */
    private static String mail(String to, String pattern) throws Exception {
        Matcher m = Pattern.compile(pattern).matcher(get(System.getProperty("vsdk.server_api_pre_release_http") + "/standin/mail?to=" + to));
        String last = null;
        while (m.find()) {
            last = m.group();
        }
        assertNotNull(last);
        return last;
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void aPublishedStoryIsInTheAuthorsFeed() throws Exception {
        AppLib lib = TestApp.init();
        User u = new User();
        u.loginName = "story" + System.nanoTime() + "@example.test";
        u.plainPassword = "secret12";
        u.language = "en";
        assertEquals(0, lib.userMgr.requestVertifyCode(u.loginName));
        u.vcode = mail(u.loginName, "\\b\\d{4}\\b");
        assertEquals(0, lib.userMgr.registerUserByEmail(u));
        get(mail(u.loginName, "http[^\"]*/standin/confirm\\?token=[\\w-]+"));
        assertEquals(0, lib.userMgr.requestUpdateSessionAndLogin(u));
        StorageService stories = lib.userMgr.storageMgr;
        Resfrag story = new Resfrag();
        story.title = "Sunrise";
        story.des = "Sunrise over the pass " + System.nanoTime();
        String id = stories.insertResFrag2Svr(story, Collections.emptyList()).obj;
        assertTrue(id, Long.parseLong(id) > 0);
        boolean found = false;
        for (Resfrag f : stories.queryHotFragByUser(1, 50, lib.userMgr.getUser().serverUserId)) {
            found |= f.id == Long.parseLong(id) && story.des.equals(f.des);
        }
        assertTrue(found);
    }
}
