package com.bririrex.app.sdk.bz.devmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devmgr.router.NPDDeviceRouterImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import java.util.List;

import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.ui.activity.DeviceSettingUI6S3Activity;
import com.bririrex.app.ui.activity.SlideAboutActivity;
import com.bririrex.app.ui.activity.UpdateActivity;
import com.cam.ddpai_overseas.R;

/**
 * A camera of the first commit's second family (devApiType 2, "/cgi-bin/" commands) through the app's own code,
 * the camera stand-in playing it (standin.camera.family=2). Discovery names no port: these run on port 80.
 */
@RunWith(RobolectricTestRunner.class)
public class MStarCameraTest {

    @Before
    public void family2() throws Exception {
        StandIns.start();
        System.setProperty("standin.camera.family", "2");
        // WifiCameraTest's live view turns real view animations on for the JVM; a page's taps here come after its slide-in
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
        TestApp.init();
    }

    @After
    public void defaultFamily() {
        System.clearProperty("standin.camera.family");
    }

    private static Device connected(String bssid) {
        Device dev = new Device();
        dev.ssid = "standin_mstar_0001";
        dev.bssid = bssid;
        assertEquals(0, AppLib.getInstance().devMgr.connectToDev(dev, dev.loginLevel, false));
        AppLib.getInstance().devMgr.getDevs().add(dev);
        return dev;
    }

    private static void swipe(android.view.View v, float fromY, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** The family's settings screen, as the live view's menu opens it. */
    private static Activity settings(Device dev) {
        return Robolectric.buildActivity(DeviceSettingUI6S3Activity.class, new android.content.Intent()
                .putExtra("extra_uuid", dev.devUuid).putExtra("extra_bssid", dev.bssid)).setup().get();
    }

    /** A finger sets the screen-off time on its page; the screen opened again shows the camera's new value. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void settingsScreenSetsTheScreenOffTimeReadBackFromTheCamera() throws Exception {
        Device dev = connected("02:00:00:00:02:03");
        Activity screen = settings(dev);
        TestApp.until(() -> screen.findViewById(R.id.ll_automatic_breath_screen).isShown());
        TestApp.tap(screen.findViewById(R.id.ll_automatic_breath_screen));
        androidx.recyclerview.widget.RecyclerView list = TestApp.await(() -> screen.findViewById(R.id.device_setting_recycler_view));
        TestApp.until(() -> list.findViewHolderForAdapterPosition(2) != null);
        TestApp.tap(list.findViewHolderForAdapterPosition(2).itemView);
        TestApp.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        Activity again = settings(dev);
        TestApp.until(() -> "Off".contentEquals(((TextView) again.findViewById(R.id.tv_automatic_breath_screen)).getText()));
    }

    /**
     * A package published on the cloud is downloaded and, from the settings' About by finger taps, uploaded to the
     * family's upload address; the camera, installing it, reports the newer version, and once it is restarted the
     * screen's wait ends on its end screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void firmwareUpdateUploadsToTheFamilysAddress() throws Exception {
        Device dev = connected("02:00:00:00:02:04");
        TestApp.publish("DDPai%20Mini_V5_1.0.0.9.bin?updateTime=2", "firmware".getBytes("UTF-8"));
        Activity screen = settings(dev);
        TestApp.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        android.view.View about = screen.findViewById(R.id.device_about_layout);
        screen.findViewById(R.id.device_setting_scroll_view).scrollTo(0, about.getBottom());
        TestApp.tap(about);
        TestApp.tap(TestApp.await(() -> screen.findViewById(R.id.version_layout)));
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_simple_dialog_confirm));
        Activity check = Robolectric.buildActivity(SlideAboutActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        TestApp.tap(TestApp.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_simple_dialog_confirm)));
        Activity update = Robolectric.buildActivity(UpdateActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        TestApp.tap(TestApp.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_info_confirm)));
        TestApp.until(() -> {
            RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_BASEINFO, null);
            return "v1.0.0.9".equals(dev.version);
        });
        // restarted by its button, as the screen asks; the screen waits the package's install time and ends
        TextView restarted = update.findViewById(R.id.update_again_btn);
        TestApp.until(() -> restarted.isShown() && update.getString(R.string.reboot_device_already).contentEquals(restarted.getText()));
        ((android.view.ViewGroup) update.findViewById(android.R.id.content)).getChildAt(0).scrollTo(0, 10000);
        TestApp.tap(restarted);
        TestApp.until(() -> update.findViewById(R.id.update_animation_success_layout).isShown());
    }

    /**
     * The photo list the live view's snapshot tab asks this family's camera for (a camera the app loads serially,
     * its 9Eagles model): the camera's pictures enter its album as not downloaded, the rows the tab lists.
     */
    @Test
    public void photoListPutsTheCamerasPicturesInTheTabsAlbum() throws Exception {
        Device dev = connected("02:00:00:00:02:16");
        ((NPDDeviceRouterImpl) DeviceRouterService.getInstance().deviceRouter).getPhotoList(dev);
        List<VImage> listed = AppLib.getInstance().localResMgr.imageDao.queryTopSizeByAlbumIdAndType(VAlbum.getIdByDevice(dev), -1, new int[]{1});
        assertTrue(!listed.isEmpty() && listed.get(0).remoteUrl.startsWith("/SD/Photo/C_"));
    }

    /**
     * The live view's clip button opens the family's paging list (for the model the app marks as not concurrent): both
     * pages of the camera's recordings listed as a finger reaches the list's end; a recording tapped plays from the
     * camera's card and its Download lands it in the phone album.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void recordingsListReachesTheSecondPageAndADownloadLandsInTheAlbum() throws Exception {
        System.setProperty("standin.camera.model", "9Eagles_tianyu100Pro");
        // the phone's part: the app may write its folders, 4 GB free on the storage that holds them
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowStatFs.registerStats(com.bririrex.app.sdk.bz.phone.bs.StorageMgr.SDCARD_ROOT_PATH, 1 << 20, 1 << 20, 1 << 20);
        Device dev = connected("02:00:00:00:02:05");
        try {
            java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
            Activity live = WifiCameraTest.liveView(dev, players);
            TestApp.tap(live.findViewById(R.id.iv_crop_btn));
            Activity list = Robolectric.buildActivity(com.bririrex.app.ui.activity.PlaybackVideoListActivity.class,
                    TestApp.await(() -> shadowOf(live).getNextStartedActivity())).setup().get();
            android.widget.AdapterView<?> grid = list.findViewById(R.id.gridview);
            java.util.List<VBaseFile> files = new java.util.ArrayList<>();
            TestApp.until(() -> {
                // a finger pulls the list down and up again: at its end, it asks for the next page (MStarPlaybackAlbumView.onScroll)
                swipe(grid, 10, grid.getHeight() - 10);
                swipe(grid, grid.getHeight() - 10, 10);
                files.clear();
                for (int i = 0; i < grid.getCount(); i++) {
                    if (grid.getItemAtPosition(i) instanceof VBaseFile) {
                        files.add((VBaseFile) grid.getItemAtPosition(i));
                    }
                }
                return files.size() == 20;
            });
            // the list comes to rest first: a finger on a list still flinging from the last swipe stops it and opens nothing
            org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            android.view.View cell = TestApp.find(grid, v -> v.getParent() == grid && v.getTop() >= 0
                    && grid.getItemAtPosition(grid.getPositionForView(v)) instanceof VBaseFile);
            VBaseFile file = (VBaseFile) grid.getItemAtPosition(grid.getPositionForView(cell));
            TestApp.tap(cell);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            Activity viewer = Robolectric.buildActivity(com.bririrex.app.ui.activity.ImageAndVideoActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            TestApp.await(() -> WifiCameraTest.playing(players, "http://" + dev.ipAddrStr + file.remoteUrl));
            TestApp.tap(viewer.findViewById(R.id.btn_download_image));
            TestApp.until(() -> {
                VVideo row = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(file.localUrl);
                return row != null && row.isDownFinish && row.name.equals(file.name);
            });
            viewer.finish();
            list.finish();
            // the whole list's read (AlbumListDisplay's, for a camera whose list is empty) starts at the first recordings
            AppLib.getInstance().liveMgr.queryPlaybackList(dev);
            assertEquals(16, AppLib.getInstance().liveMgr.getDevVideoFiles(dev).size());
            live.finish();
        } finally {
            System.clearProperty("standin.camera.model");
            org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
            AppLib.getInstance().devMgr.deviceDisconnected(dev);
        }
    }

    /**
     * A format by finger from the settings screen (its row, then the dialog's Confirm) empties the recordings the app
     * keeps for the camera, which the clip button's list (AlbumListDisplay) shows instead of asking the camera.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void formatEmptiesTheKeptRecordings() throws Exception {
        Device dev = connected("02:00:00:00:02:28");
        AppLib.getInstance().liveMgr.queryPlaybackList(dev);
        // the camera's card, written back after: later tests list its recordings
        java.io.File card = null;
        for (java.io.File d : new java.io.File(System.getProperty("java.io.tmpdir")).listFiles()) {
            card = new java.io.File(d, "mstar" + AppLib.getInstance().liveMgr.getDevVideoFiles(dev).get(0).name).exists() ? new java.io.File(d, "mstar/SD") : card;
        }
        try (AutoCloseable kept = TestApp.keep(card)) {
            Activity screen = settings(dev);
            TestApp.until(() -> !ShadowDialog.getLatestDialog().isShowing());
            android.view.View format = screen.findViewById(R.id.ll_s3_device_sd_format);
            screen.findViewById(R.id.device_setting_scroll_view).scrollTo(0, format.getTop() - 200);
            TestApp.tap(format);
            TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_info_confirm));
            TestApp.until(() -> !dev.isConnected);
            assertEquals(0, AppLib.getInstance().liveMgr.getDevVideoFiles(dev).size());
            screen.finish();
        } finally {
            // the screen's waiting dialog closes after its 4 s (the next screen would reuse it)
            org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
            AppLib.getInstance().devMgr.deviceDisconnected(dev);
        }
    }

    /** Discovery finds the camera by its "/cgi-bin/" base info and connects it through the family's router. */
    @Test
    public void connectFindsTheCameraOfTheSecondFamily() {
        Device dev = new Device();
        dev.ssid = "standin_mstar_0001";
        dev.bssid = "02:00:00:00:02:01";
        assertEquals(0, AppLib.getInstance().devMgr.connectToDev(dev, dev.loginLevel, false));
        assertEquals(2, dev.devApiType);
        assertTrue(dev.isConnected);
        assertEquals("DDPai Mini_V5", dev.model);
        assertEquals("v1.0.0.0", dev.version);
    }
}
