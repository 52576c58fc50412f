package com.bririrex.app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.util.DDPFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** A network video downloaded into the phone album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoDownloadTest {

    /** A video the player has already cached is copied from the cache, and the caller hears that it is done. */
    @Test
    public void aCachedVideosDownloadTellsItsListener() throws Exception {
        TestApp.init();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1/N_20240307150000_B_10.mp4";
        File cache = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(url));
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), new byte[]{1, 2, 3});
        String[] done = new String[1];
        DDPFileUtils.downloadVideo(screen, url, null, path -> done[0] = path);
        assertEquals(3, new File(String.valueOf(done[0])).length());
    }
}
