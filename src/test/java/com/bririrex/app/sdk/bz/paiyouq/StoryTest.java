package com.bririrex.app.sdk.bz.paiyouq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/** Community: a story published as the share screen submits it, read back in the author's feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }



    @Test
    public void aPublishedStoryIsInTheAuthorsFeed() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "story");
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
