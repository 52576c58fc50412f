/*
 * Drives the app's cloud-backed services end to end through their services, DAOs and screens: the
 * cloud album from upload to download and deletion, traffic rules and brands with a device's
 * auto-report status, resource and weather lookups, the help and website links, feedback threads
 * and collection event caching. StandIns.start runs once before any test, so every HTTP call
 * reaches the servers it starts. Each test then builds a fresh AppLib with TestApp.init, and tests
 * that need an account log in a new user first. Screens are built with Robolectric and driven by
 * taps and looper idling, and TestApp.until and await poll for results that arrive asynchronously.
 */
package com.bririrex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.cloud.TokenMgr;
import com.bririrex.app.sdk.bz.cloudalbum.db.CloudAlbumDao;
import com.bririrex.app.sdk.bz.cloudalbum.db.CloudCollectionsDao;
import com.bririrex.app.sdk.bz.cloudalbum.model.CloudAlbumData;
import com.bririrex.app.sdk.bz.cloudalbum.model.CloudCollections;
import com.bririrex.app.sdk.bz.collection.db.CollectionDao;
import com.bririrex.app.sdk.bz.collection.model.CollectionBusiness;
import com.bririrex.app.sdk.bz.collection.service.CollectionConstants;
import com.bririrex.app.sdk.bz.collection.service.CollectionService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.WeatherInfo;
import com.bririrex.app.sdk.bz.report.service.TrafficService;
import com.bririrex.app.sdk.bz.resmgr.model.ResourceModel;
import com.bririrex.app.sdk.utils.WeatherUtil;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.ui.activity.CloudAlbumActivity;
import com.bririrex.app.ui.activity.FeedBackInteractActivity;
import com.bririrex.app.ui.activity.ProblemHelpActivity;
import com.bririrex.app.ui.activity.SlideAboutActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.handlerview.CloudCommonView;
import com.bririrex.app.ui.util.CloudAlbumutils;
import com.google.android.material.tabs.TabLayout;
import com.cam.ddpai_overseas.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Cloud album, traffic reports, resource check and weather through the app's services and DAOs, on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    /**
     * Device id shared by the album and traffic tests: the album queries, the album screen's
     * extra_uuid and the auto-report calls all key on it.
     */
    private static final String UUID = "SBCM20231105A0000001";

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void sharedPicturesAndVideosShowInTheCloudAlbumUntilDeleted() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "album");
        CloudAlbumDao album = new CloudAlbumDao();
        // An upload token fetched with the second argument true must come back non-null before the
        // uploads are attempted.
        assertTrue(TokenMgr.getQiniu(null, true) != null);
        TestApp.upload(lib, 1, "snap.jpg");
        TestApp.upload(lib, 2, "G_20231105120000_30.mp4"); // a 30 s event, named as the camera names it
        // Both uploads set the new-message flag; it reads false again once the two queries below
        // have run.
        assertTrue(album.hasNewCloudAlbumMsg(UUID));

        // The picture comes back under type 74 and the video under type 0, each as the single
        // entry of page 1; their hdurl and id are reused below for the saved paths and for
        // deletion.
        ArrayList<CloudAlbumData> snaps = album.queryCloudAlbum(74, 1, UUID);
        assertEquals(1, snaps.size());
        assertTrue(snaps.get(0).hdurl.endsWith("/snap.jpg"));
        assertFalse(snaps.get(0).isVideo);
        ArrayList<CloudAlbumData> events = album.queryCloudAlbum(0, 1, UUID);
        assertEquals(1, events.size());
        assertTrue(events.get(0).isVideo);
        assertFalse(album.hasNewCloudAlbumMsg(UUID));

        // the 4G camera's album: a chosen picture (Snapshots) and video (Emergency) downloaded from the cloud land on the phone
        Device cam = new Device();
        cam.devUuid = UUID;
        // Download save paths are built from the bssid, so the same value goes to the screen as
        // extra_bssid and to the path checks after the loop.
        cam.bssid = "02:00:00:00:00:02"; // never joined over WiFi
        cam.simCardParamInfo.simCcid = "89860000000000000001";
        lib.devMgr.addDevsFromServer(new ArrayList<>(java.util.Collections.singletonList(cam)));
        // Each of the three counts is 1 << 20 (1,048,576 blocks), so StatFs on the SD card root
        // reports non-zero space; with the storage permissions granted next, the download runs
        // with space and permission available.
        ShadowStatFs.registerStats(StorageMgr.SDCARD_ROOT_PATH, 1 << 20, 1 << 20, 1 << 20);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = Robolectric.buildActivity(CloudAlbumActivity.class, new Intent().putExtra("extra_uuid", UUID).putExtra("extra_bssid", cam.bssid)).setup().get();
        TabLayout tabs = (TabLayout) TestApp.find(screen.getWindow().getDecorView(), v -> v instanceof TabLayout);
        // Tab 0 holds the picture and tab 1 the video; each pass selects the tab's single cell and
        // downloads it before moving on.
        for (int tab = 0; tab < 2; tab++) {
            TestApp.tap(tabs.getTabAt(tab).view);
            // isShown leaves out the other tab's grid, which stays in the hierarchy while hidden;
            // requiring exactly one child waits until the grid is filled.
            GridView grid = (GridView) TestApp.await(() -> TestApp.find(screen.getWindow().getDecorView(), v -> v instanceof GridView && v.isShown() && ((GridView) v).getChildCount() == 1));
            CloudCommonView view = (CloudCommonView) TestApp.find(screen.getWindow().getDecorView(), v -> v instanceof CloudCommonView && v.isShown());
            if (tab == 1) { // the video's cell shows its seconds
                assertEquals("00:30", ((android.widget.TextView) grid.getChildAt(0).findViewById(R.id.tv_video_duration)).getText().toString());
            }
            view.toSelectMode();
            view.toSelectAll();
            // Idling lays out the selection sheet so that its download button exists in the latest
            // popup window before it is tapped.
            ShadowLooper.idleMainLooper(); // the sheet laid out
            TestApp.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.file_down_btn_lay));
            // Waiting for both the cell's downloaded tag and the latest dialog to close keeps the
            // second tab's download from starting while the first is still running.
            TestApp.until(() -> grid.getChildAt(0).findViewById(R.id.tv_download_tag).isShown() && !ShadowDialog.getLatestDialog().isShowing());
        }
        // Checked once after the loop, since ShadowToast looks across every toast shown so far.
        assertTrue(ShadowToast.showedCustomToast(screen.getString(R.string.title_download_finish), R.id.message));
        // in the phone album
        assertTrue(lib.localResMgr.imageDao.isContainPath(CloudAlbumutils.getImagePath(cam.bssid, snaps.get(0).hdurl, false)));
        assertTrue(lib.localResMgr.videoDao.isContainPath(CloudAlbumutils.getVideoSavePath(cam.bssid, events.get(0).hdurl, false)));
        screen.finish();

        // One day's collection holds the picture as its cover; deleting that story empties the
        // type-74 query, while the video is removed separately by its id.
        CloudCollectionsDao collections = new CloudCollectionsDao();
        List<CloudCollections> days = collections.queryCloudCollections(1, 10, UUID);
        assertEquals(1, days.size());
        assertEquals(snaps.get(0).hdurl, days.get(0).coverUrl);
        assertTrue(collections.delCloudAlbumCollections("{\"storyIds\":[" + days.get(0).storyId + "]}"));
        assertTrue(album.queryCloudAlbum(74, 1, UUID).isEmpty());
        assertTrue(album.deleteCloudAlbum("{\"ids\":[" + events.get(0).id + "]}"));
        assertTrue(album.queryCloudAlbum(0, 1, UUID).isEmpty());

        // Another user sees no new-message flag for the same device id, so the flag follows the
        // account.
        TestApp.logInNewUser(lib, "other");
        assertFalse(album.hasNewCloudAlbumMsg(UUID));
    }

    @Test
    public void trafficRulesBrandsAndTheAutoReportSwitchReadBack() throws Exception {
        AppLib lib = TestApp.init();
        TrafficService traffic = lib.reportMgr;
        // City 100 yields rules, and city 999 yields an empty list rather than null.
        traffic.queryTraEventRules(true, 100);
        assertEquals("Running a red light", traffic.getAllRullsByCity(100).get(0).wzDes);
        traffic.queryTraEventRules(true, 999);
        assertTrue(traffic.getAllRullsByCity(999).isEmpty());
        // A return of 0 means the brand file was loaded; the brand and series lists read from it,
        // taking the second series of the first brand.
        assertEquals(0, traffic.queryCarBrandFileMd5());
        assertEquals("A Wagon", traffic.getAllCarSerues(traffic.getAllCarBrands().get(0)).get(1).name);

        Device dev = new Device();
        dev.devUuid = UUID;
        // With no login yet the update returns non-zero; after login it returns 0.
        assertTrue(traffic.updateDevAutoReportStatus(dev, Device.REPORT_STATUS_OPEND) != 0);
        TestApp.logInNewUser(lib, "traffic");
        assertEquals(0, traffic.updateDevAutoReportStatus(dev, Device.REPORT_STATUS_OPEND));
        // A fresh Device with the same id reads the status back, so the value comes from the query
        // and not from the object that was updated.
        Device again = new Device();
        again.devUuid = UUID;
        traffic.queryDevAutoReportStatus(again);
        assertEquals(Device.REPORT_STATUS_OPEND, again.autoReportStatus);
        assertTrue(traffic.queryViolationOrderList(1, 20).isEmpty());
    }

    @Test
    public void noProductPackageAndWeatherByCity() throws Exception {
        AppLib lib = TestApp.init();
        // The query succeeds (errorCode 0) yet resourceStatus is not 1, which is the no-package
        // case this test checks.
        ResourceModel res = lib.resMgr.queryResource(3);
        assertNotNull(res);
        assertEquals(0, res.errorCode);
        assertTrue(res.resourceStatus != 1);

        VLocationInfo here = new VLocationInfo();
        here.city = "Default City";
        // Weather is looked up by city alone; an unknown city gives null, not an empty
        // WeatherInfo.
        WeatherInfo w = WeatherUtil.fetchWeatherInfoByAddress(lib.appContext, here);
        assertEquals("Sunny", w.getWeather());
        assertEquals("21℃", w.getTemperature());
        here.city = "Nowhere";
        assertNull(WeatherUtil.fetchWeatherInfoByAddress(lib.appContext, here));
    }

    /** The help screen's help row opens the online help page, which the cloud serves, through the setting app.help_address_url. */
    @Test
    public void theHelpRowOpensTheServedHelpPage() throws Exception {
        TestApp.init();
        ProblemHelpActivity screen = Robolectric.buildActivity(ProblemHelpActivity.class).setup().get();
        screen.findViewById(R.id.use_help_table_row).performClick();
        // performClick starts the screen synchronously, so the intent is read at once; the About
        // test below must await because its tap goes through touch events.
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("web_url");
        assertEquals(System.getProperty("app.help_address_url"), url);
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Online help"));
        }
    }

    /** The About screen's website row, tapped by a finger, opens the website page that the cloud serves (app.main_website_url). */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theAboutScreensWebsiteRowOpensTheServedWebsite() throws Exception {
        TestApp.init();
        SlideAboutActivity about = Robolectric.buildActivity(SlideAboutActivity.class).setup().get();
        TestApp.tap(about.findViewById(R.id.app_main_website_layout));
        // A finger tap is dispatched as touch events and the click is posted, so the started
        // intent is polled for.
        Intent web = TestApp.await(() -> shadowOf(about).getNextStartedActivity());
        String url = web.getStringExtra("web_url");
        assertEquals(System.getProperty("app.main_website_url"), url);
        assertTrue(TestApp.get(url).contains("Camera companion"));
    }

    /** A submitted feedback's thread opens with its text once: the screen's opening row, not a message the cloud repeats. */
    @Test
    public void aFeedbackThreadShowsItsTextOnce() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "feedback");
        // A return of 0 means success; the newest entry in the recent list then supplies the
        // thread id that opens the screen.
        assertEquals(0, lib.fbserver.submitFeedback("the card is not found", java.util.Collections.singletonList(1), null));
        long id = lib.fbserver.queryRecentlyList().get(0).feedbackId;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FeedBackInteractActivity.class)
                .putExtra(FeedBackInteractActivity.EXTRA_FEEDBACK_THEME_ID, id);
        FeedBackInteractActivity screen = Robolectric.buildActivity(FeedBackInteractActivity.class, open).setup().get();
        // A fixed 40 rounds of idling plus 50 ms sleeps (about 2 s) with no exit condition,
        // because the check is that no duplicate appears; polling until one row shows would pass
        // before a repeated row could arrive.
        for (int i = 0; i < 40; i++) { // the thread's page is fetched (it holds no message) and the rows drawn
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        int shown = count(screen.getWindow().getDecorView(), "the card is not found");
        assertEquals(1, shown);
    }

    /** A collection service made after an earlier one was destroyed still takes events: a community event is cached. */
    @Test
    public void aCollectionServiceAfterADestroyedOneCachesEvents() throws Exception {
        AppLib lib = TestApp.init();
        // The first service is destroyed before the second is built, and preInit runs before
        // addEvent.
        new CollectionService(lib.appContext).destroy();
        CollectionService service = new CollectionService(lib.appContext);
        service.preInit();
        CollectionBusiness event = new CollectionBusiness();
        event.setType(CollectionConstants.TYPE_COMMUNITY); // cached, sent later in a batch
        event.setData("{\"mark\":\"after-destroy\"}");
        service.addEvent(event);
        CollectionDao dao = new CollectionDao(lib.appContext);
        // String.valueOf turns null data into "null", so rows without data don't throw while the
        // DAO is polled.
        TestApp.until(() -> dao.queryAll().stream().anyMatch(e -> String.valueOf(e.getData()).contains("after-destroy")));
    }

    /**
     * Depth-first count of shown TextViews whose text equals the given string exactly;
     * contentEquals compares styled text by its characters, and isShown also requires every
     * ancestor to be visible.
     */
    private static int count(android.view.View v, String text) {
        int n = v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText()) ? 1 : 0;
        // Non-group views fail the instanceof test and add nothing, which ends the recursion.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            n += count(((android.view.ViewGroup) v).getChildAt(i), text);
        }
        return n;
    }
}
