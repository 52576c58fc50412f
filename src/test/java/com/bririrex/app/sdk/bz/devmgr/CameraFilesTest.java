package com.bririrex.app.sdk.bz.devmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.graphics.BitmapFactory;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.router.DDPDeviceRouterImpl;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.ui.activity.DeviceSettingNewActivity;
import com.bririrex.app.ui.activity.SlideAboutActivity;
import com.bririrex.app.ui.activity.UpdateActivity;
import com.cam.ddpai_overseas.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The WiFi camera's album, settings and firmware jobs through the app's own device code against the
 * camera and cloud stand-ins. The card's format empties the shared camera, so it runs last (names sort) and writes the card back.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CameraFilesTest {
    private AppLib lib;
    private Device dev;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** The app as the splash starts it, and the camera connected as the Device tab's connect does. */
    @Before
    public void connect() {
        lib = TestApp.init();
        // the phone's part: 4 GB free on the storage that holds the app's files
        ShadowStatFs.registerStats(StorageMgr.SDCARD_ROOT_PATH, 1 << 20, 1 << 20, 1 << 20);
        dev = new Device();
        dev.ssid = System.getProperty("standin.camera.ssid", "standin_cam_0001");
        dev.bssid = "02:00:00:00:00:01";
        assertEquals(0, lib.devMgr.connectToDev(dev, dev.loginLevel, false));
    }

    /** The next class starts its own app (WifiCameraTest keeps one it finds). */
    @After
    public void leave() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) { // the car screen's live start, whose end reads the app's devices
            if (t.getName().equals("HicarMainActivity_toLive")) {
                t.join(15000);
            }
        }
        AppLib.getInstance().destroy();
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false); // WifiCameraTest.liveView's, on for the JVM
    }

    /** The event list (as the live screen asks it) becomes the album's rows; their download writes the files on the phone. */
    @Test
    public void albumEventsAreListedAndDownloadedToThePhone() throws Exception {
        assertEquals(0, RemoteOptor.synSendCtrlCmd(dev, AbsApi.RES_EVENT_QUERY, null).faultNo);
        int album = VAlbum.getIdByDevice(dev);
        List<VBaseFile> rows = new ArrayList<>(lib.localResMgr.imageDao.queryUndownAndDelByAlbumId(album));
        rows.addAll(lib.localResMgr.videoDao.queryUndownAndDelByAlbumId(album));
        assertEquals(dev.remoteFileNum, rows.size());
        lib.localResMgr.downMgr.download(rows);
        for (VBaseFile f : rows) {
            TestApp.until(() -> {
                VBaseFile row = (f.isVideoFile() ? lib.localResMgr.videoDao : lib.localResMgr.imageDao).queryByFilePath(f.localUrl);
                return row != null && row.isDownFinish;
            });
            assertTrue(new File(f.localUrl).length() > 0);
        }
        // the emergency tab lists the files still on the camera alone (those downloaded while it is open come first)
        assertTrue(lib.localResMgr.videoDao.queryVideoByAlbumIdAndType(album, new int[]{0}).isEmpty());
    }

    /** The emergency and snapshot tabs' rows before any download: the camera's files, each with the camera's thumbnail as its cover. */
    @Test
    public void albumEventRowsShowTheCamerasThumbnails() throws Exception {
        assertEquals(0, RemoteOptor.synSendCtrlCmd(dev, AbsApi.RES_EVENT_QUERY, null).faultNo);
        int album = VAlbum.getIdByDevice(dev);
        List<VBaseFile> rows = new ArrayList<>(lib.localResMgr.imageDao.queryImageByAlbumIdAndType(album, new int[]{0, 1}));
        rows.addAll(lib.localResMgr.videoDao.queryVideoByAlbumIdAndType(album, new int[]{0, 1}));
        assertTrue(rows.size() > 1);
        assertEquals(rows.size(), dev.remoteFileNum);
        for (VBaseFile f : rows) {
            assertFalse(f.isDownFinish);
            f.updateCacheImgUrl();
            assertTrue(BitmapFactory.decodeFile(f.cacheImgUrl).getWidth() > 0);
        }
    }

    /**
     * The live view's emergency tab by finger: a long press on one row and a tap on another choose both, and the
     * sheet's Download brings them to the phone, where the phone album's events list them; the tab keeps both, downloaded.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void emergencyRowsChosenByFingerAreDownloadedToThePhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.bririrex.app.ui.activity.CameraLiveActivity live = WifiCameraTest.liveView(dev, new java.util.concurrent.CopyOnWriteArrayList<>());
        // the live view's own event query has put the camera's events on the phone (the tab lists what it finds then)
        TestApp.until(() -> !lib.localResMgr.videoDao.queryVideoByAlbumIdAndType(VAlbum.getIdByDevice(dev), new int[]{0}).isEmpty());
        TestApp.tap(live.findViewById(R.id.btn_urgent_event));
        android.widget.AdapterView<?> grid = TestApp.await(() -> live.findViewById(R.id.gridview));
        List<View> rows = new ArrayList<>();
        TestApp.until(() -> {
            rows.clear();
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getChildAt(i).findViewById(R.id.item_image_layout) != null) {
                    rows.add(grid.getChildAt(i));
                }
            }
            return rows.size() >= 2;
        });
        // the tab's second (full) load laid out before the finger comes (a new layout ends a press)
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // no download ring while the app's auto download is off (a new user's setting)
        assertFalse(rows.get(0).findViewById(R.id.round_progress_bar).isShown());
        // a finger held on the first row (a long press), then a tap on the last
        int[] at = new int[2];
        rows.get(0).getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        View window = live.getWindow().getDecorView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
        TestApp.tap(rows.get(rows.size() - 1));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        List<String> chosen = new ArrayList<>();
        for (View row : new View[]{rows.get(0), rows.get(rows.size() - 1)}) {
            chosen.add(((VBaseFile) grid.getItemAtPosition(grid.getPositionForView(row))).localUrl);
        }
        // the tab's reloads (as each file is saved, and as it is listed downloaded) wait at their sorting till both are in
        synchronized (live.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.btn_urgent_event)).getView()) {
            TestApp.tap(TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.file_down_btn_lay)));
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the sheet starts the download 500 ms later
            // both on the phone, among the phone album's events (the downloaded files of type 0)
            TestApp.until(() -> {
                List<String> events = new ArrayList<>();
                lib.localResMgr.videoDao.queryAllExistByType(0).forEach(f -> events.add(f.localUrl));
                lib.localResMgr.imageDao.queryAllExistByType(0).forEach(f -> events.add(f.localUrl));
                return events.containsAll(chosen);
            });
            Thread.sleep(500); // and the reload as the second is listed downloaded has started
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // once they are all in, the tab lists both, downloaded
        Thread.sleep(1000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i) instanceof VBaseFile && ((VBaseFile) grid.getItemAtPosition(i)).isDownFinish) {
                listed.add(((VBaseFile) grid.getItemAtPosition(i)).localUrl);
            }
        }
        assertTrue(listed.toString(), listed.containsAll(chosen));
        for (String path : chosen) {
            assertTrue(new File(path).length() > 0);
        }
        live.finish();
    }

    /**
     * The live view's Snapshots tab by finger: the camera's snapshot (taken as the live view's snapshot button asks) is
     * listed with the camera's thumbnail as its picture, and a finger on it opens it in the viewer. Back from the viewer,
     * a finger on Playback plays the live stream again.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void snapshotsTabListsTheCamerasSnapshotAndOpensIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String shot = lib.liveMgr.captureImg(dev, null).dataStr;
        java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.bririrex.app.ui.activity.CameraLiveActivity live = WifiCameraTest.liveView(dev, players);
        // the live view's own event query has put the snapshot on the phone (the tab lists what it finds then)
        TestApp.until(() -> lib.localResMgr.imageDao.queryImageByAlbumIdAndType(VAlbum.getIdByDevice(dev), new int[]{1}).stream()
                .anyMatch(f -> shot.endsWith("/" + f.name)));
        TestApp.tap(live.findViewById(R.id.btn_snapshot_event));
        android.widget.AdapterView<?> grid = TestApp.await(() -> live.findViewById(R.id.gridview));
        View row = TestApp.await(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View r = grid.getChildAt(i);
                if (r.findViewById(R.id.item_image_layout) != null && shot.endsWith("/" + ((VBaseFile) grid.getItemAtPosition(grid.getPositionForView(r))).name)) {
                    return r;
                }
            }
            return null;
        });
        VBaseFile file = (VBaseFile) grid.getItemAtPosition(grid.getPositionForView(row));
        file.updateCacheImgUrl();
        assertTrue(BitmapFactory.decodeFile(file.cacheImgUrl).getWidth() > 0);
        // the tab's second (full) load laid out before the finger comes (a new layout ends a press)
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        TestApp.tap(row);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.content.Intent viewer = shadowOf(live).getNextStartedActivity();
        assertEquals(com.bririrex.app.ui.activity.ImageAndVideoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(file.localUrl, com.bririrex.app.ui.util.AlbumPathHolder.getInstance().getAlbumPathArray()[viewer.getIntExtra("key_download_image_position", -1)]);
        // the viewer covers the live screen, which the system stops, and closes with the tab still on Snapshots
        WifiCameraTest.lastLiveView.pause();
        org.robolectric.android.controller.ActivityController<?> shown = Robolectric.buildActivity(
                com.bririrex.app.ui.activity.ImageAndVideoActivity.class, viewer).setup();
        WifiCameraTest.lastLiveView.stop();
        shown.pause();
        WifiCameraTest.lastLiveView.restart().resume();
        shown.stop().destroy();
        // a finger on Playback shows the live view again, which plays the live stream again
        TestApp.tap(live.findViewById(R.id.btn_live_playback));
        TestApp.await(() -> WifiCameraTest.playing(players, dev.getLiveUrl()));
        live.finish();
    }

    /**
     * The live view's track, opened by a finger on its map button: the map draws the camera's current.gpx, the
     * drive so far, as the track's line.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void liveTrackIsTheCamerasCurrentDrive() throws Exception {
        com.bririrex.app.ui.activity.CameraLiveActivity live = WifiCameraTest.liveView(dev, new java.util.concurrent.CopyOnWriteArrayList<>());
        View mapButton = live.findViewById(R.id.iv_mapmode_btn);
        TestApp.until(mapButton::isShown);
        TestApp.tap(mapButton);
        View map = live.findViewById(R.id.track_data_mapview);
        TestApp.until(() -> map.getHeight() > 0 && TestApp.pixels(map, p -> android.graphics.Color.green(p) - android.graphics.Color.red(p) > 60) > 100);
        live.finish();
    }

    /** The card's recordings as the playback list shows them: newest first, each with its span, its length in ms and a cover path. */
    @Test
    public void playbackListGivesTheCardsRecordings() {
        lib.liveMgr.queryPlaybackList(dev);
        List<VBaseFile> files = lib.liveMgr.getDevPlaybackFiles(dev, 0);
        assertEquals(3, files.size());
        VVideo newest = (VVideo) files.get(0);
        assertTrue(newest.startTime > ((VVideo) files.get(1)).startTime);
        assertEquals(60, newest.endTime - newest.startTime);
        assertEquals("01:00", newest.getShowDuration());
        assertNotNull(newest.cacheImgUrl);
    }

    /**
     * Playback from the card on the live view: a finger drags the ruler to a recorded time and holds it; the
     * camera is switched to playback and the player is given that recording's stream from the card.
     */
    @Test
    public void rulerDraggedToARecordingPlaysItFromTheCard() throws Exception {
        java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.bririrex.app.ui.activity.CameraLiveActivity live = WifiCameraTest.liveView(dev, players);
        com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo held = holdRulerOnARecording(live, players);
        // the recording plays to its end: the card's next recording plays on
        WifiCameraTest.playing(players, "http://" + dev.ipAddrStr + "/" + held.name.replace(".mp4", "_S.mp4")).invokeCompletionListener();
        String next = dev.devFileInfoList.get(dev.devFileInfoList.indexOf(held) + 1).name.replace(".mp4", "_S.mp4");
        TestApp.await(() -> WifiCameraTest.playing(players, "http://" + dev.ipAddrStr + "/" + next));
        live.finish();
    }

    /**
     * The live view's clip by finger: live, it shows the guide to swipe right (closed by its timer, with no "Got it");
     * in playback it opens the clip screen, whose player reads the camera's clip through the app's proxy, which
     * lands the clip in the phone's album.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void liveClipLandsInThePhoneAlbum() throws Exception {
        // the phone's part: the app may write its folders
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.bririrex.app.ui.activity.CameraLiveActivity live = WifiCameraTest.liveView(dev, players);
        View clip = live.findViewById(R.id.iv_crop_btn);
        TestApp.tap(clip);
        View known = TestApp.await(() -> live.getWindow().getDecorView().findViewById(R.id.btn_guide_known));
        assertEquals(0, known.getAlpha(), 0);
        TestApp.until(() -> !known.isShown());
        holdRulerOnARecording(live, players);
        TestApp.tap(clip);
        android.app.Activity crop = Robolectric.buildActivity(com.bririrex.app.ui.activity.VideoCropNewActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        // the player's part (Robolectric's player fetches nothing): it reads its source
        TestApp.get(TestApp.await(() -> players.stream().map(CameraFilesTest::source).filter(s -> s.contains("/L_")).findFirst().orElse(null)));
        TestApp.until(() -> lib.localResMgr.videoDao.queryAll().stream().anyMatch(v -> v.isDownFinish && v.name.startsWith("L_") && new File(v.localUrl).length() > 0));
        crop.finish();
        live.finish();
    }

    /** The address a player was given (no getter: Robolectric keeps it in its data source's one field). */
    /** The car display's main screen, sized as the car link's start sizes it, whose live view plays (a player error would disconnect the camera). */
    private static android.app.Activity carMain() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600000, 0));
        com.bririrex.app.ui.hicar.AdaptiveMgr.getInstance().initScreen(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(com.bririrex.app.ui.hicar.activity.HicarMainActivity.class).setup().get();
    }

    private static String source(org.robolectric.shadows.ShadowMediaPlayer player) {
        try {
            java.lang.reflect.Field f = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return player.getDataSource() == null ? "" : (String) f.get(player.getDataSource());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A finger drags the live view's ruler to the middle of the card's recordings and holds it there: the camera is
     * switched to playback and the player is given the recording's stream from the card.
     */
    private com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo holdRulerOnARecording(com.bririrex.app.ui.activity.CameraLiveActivity live,
            java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players) throws Exception {
        // the card's recordings, as the app asked for them when it connected
        java.util.List<com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo> files = dev.devFileInfoList;
        // the middle of the card's recordings, and the recording that holds it
        long mid = (files.get(0).startTime + files.get(files.size() - 1).endTime) * 500;
        com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo held = null;
        for (com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo f : files) {
            if (f.startTime * 1000 <= mid && mid < f.endTime * 1000) {
                held = f;
            }
        }
        android.view.View ruler = live.findViewById(R.id.scroll_ruler_view);
        com.bririrex.app.ui.widget.seekbar.rulerseek.RulerScaleView scale = live.findViewById(R.id.ruler_view);
        TestApp.until(() -> scale.getWidth() > ruler.getWidth());
        // a finger moved right by the distance to that time, past the touch slop, scrolls back to it
        float dx = ruler.getScrollX() - (scale.getPositionByTime(mid) - ruler.getWidth() / 2)
                + android.view.ViewConfiguration.get(live).getScaledTouchSlop();
        int[] at = new int[2];
        ruler.getLocationInWindow(at);
        float x = at[0] + ruler.getWidth() / 4f;
        float y = at[1] + ruler.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        android.view.View window = live.getWindow().getDecorView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 30, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
        // the ruler held still for two seconds
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        String stream = "http://" + dev.ipAddrStr + "/" + held.name.replace(".mp4", "_S.mp4");
        TestApp.await(() -> WifiCameraTest.playing(players, stream));
        return held;
    }

    /**
     * The car display's album from its main screen by finger: the album button's entry screen offers the connected
     * camera's album, which lists the recordings on the camera's card.
     */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-mdpi")
    public void carAlbumEntryListsTheCamerasRecordings() throws Exception {
        com.bririrex.app.sdk.bz.hicar.HicarServiceMgr.isHiCarMode = true;
        try {
            android.app.Activity main = carMain();
            TestApp.tap(main.findViewById(R.id.album_img));
            android.app.Activity into = Robolectric.buildActivity(com.bririrex.app.ui.hicar.activity.HicarAlbumIntoActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            TestApp.tap(TestApp.await(() -> TestApp.find(into.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                    && into.getString(R.string.into_device_album).contentEquals(((TextView) v).getText()))));
            android.app.Activity album = Robolectric.buildActivity(com.bririrex.app.ui.hicar.activity.HicarAlbumListActivity.class,
                    shadowOf(into).getNextStartedActivity()).setup().get();
            android.widget.AdapterView<?> grid = album.findViewById(R.id.gridview);
            List<String> card = new ArrayList<>();
            dev.devFileInfoList.forEach(f -> card.add(f.name));
            TestApp.until(() -> {
                List<String> listed = new ArrayList<>();
                for (int i = 0; i < grid.getCount(); i++) {
                    if (grid.getItemAtPosition(i) instanceof VBaseFile) {
                        listed.add(((VBaseFile) grid.getItemAtPosition(i)).name);
                    }
                }
                return !card.isEmpty() && listed.containsAll(card);
            });
            album.finish();
            main.finish();
        } finally {
            com.bririrex.app.sdk.bz.hicar.HicarServiceMgr.isHiCarMode = false;
        }
    }

    /**
     * The car display's camera album marks the recordings already on the phone: a recording its Download brought over
     * reads "Downloaded" in its Playback tab when the album is opened again.
     */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-mdpi")
    public void carAlbumMarksARecordingOnThePhoneDownloaded() throws Exception {
        com.bririrex.app.sdk.bz.hicar.HicarServiceMgr.isHiCarMode = true;
        try {
            com.bririrex.app.ui.hicar.AdaptiveMgr.getInstance().initScreen(RuntimeEnvironment.getApplication()); // as the car link's start does
            android.content.Intent open = new android.content.Intent(RuntimeEnvironment.getApplication(), com.bririrex.app.ui.hicar.activity.HicarAlbumListActivity.class)
                    .putExtra(com.bririrex.app.ui.hicar.activity.HicarAlbumListActivity.ISFROM_LIVE, true)
                    .putExtra("extra_uuid", dev.devUuid).putExtra("extra_bssid", dev.bssid);
            android.app.Activity album = Robolectric.buildActivity(com.bririrex.app.ui.hicar.activity.HicarAlbumListActivity.class, open).setup().get();
            android.widget.AdapterView<?> grid = album.findViewById(R.id.gridview);
            VBaseFile recording = TestApp.await(() -> {
                for (int i = 0; i < grid.getCount(); i++) {
                    if (grid.getItemAtPosition(i) instanceof VBaseFile) {
                        return (VBaseFile) grid.getItemAtPosition(i);
                    }
                }
                return null;
            });
            // its Download (HicarAlbumListDisplay.downFile hands the chosen rows to the download manager)
            List<VBaseFile> chosen = new ArrayList<>();
            chosen.add(recording);
            lib.localResMgr.downMgr.download(chosen);
            TestApp.until(() -> {
                VVideo row = lib.localResMgr.videoDao.queryByFilePath(recording.localUrl);
                return row != null && row.isDownFinish;
            });
            album.finish();
            android.app.Activity again = Robolectric.buildActivity(com.bririrex.app.ui.hicar.activity.HicarAlbumListActivity.class, open).setup().get();
            android.widget.AdapterView<?> cells = again.findViewById(R.id.gridview);
            TestApp.until(() -> {
                for (int i = 0; i < cells.getChildCount(); i++) {
                    int at = cells.getPositionForView(cells.getChildAt(i));
                    View mark = cells.getChildAt(i).findViewById(R.id.tv_file_item_download);
                    if (mark != null && cells.getItemAtPosition(at) instanceof VBaseFile
                            && recording.name.equals(((VBaseFile) cells.getItemAtPosition(at)).name)) {
                        return mark.isShown();
                    }
                }
                return false;
            });
            again.finish();
        } finally {
            com.bririrex.app.sdk.bz.hicar.HicarServiceMgr.isHiCarMode = false;
        }
    }

    /**
     * The car display's settings from its main screen by finger: the collision sensitivity the camera holds, and then
     * the one a finger picks, is drawn in a colour none of the row's other options has.
     */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-mdpi")
    public void carSettingsShowTheChosenOption() throws Exception {
        com.bririrex.app.sdk.bz.hicar.HicarServiceMgr.isHiCarMode = true;
        try {
            android.app.Activity main = carMain();
            TestApp.tap(main.findViewById(R.id.setting_img));
            android.app.Activity settings = Robolectric.buildActivity(com.bririrex.app.ui.hicar.activity.HicarSettingDeviceActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            android.view.ViewGroup row = (android.view.ViewGroup) settings.findViewById(R.id.sensor_low).getParent();
            TextView chosen = (TextView) TestApp.await(() -> TestApp.find(row, View::isSelected)); // the camera's value, read
            row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true); // scrolled into sight
            for (int pick = 0; pick < 2; pick++) {
                if (pick == 1) { // a finger picks another option
                    chosen = (TextView) row.getChildAt(row.indexOfChild(chosen) == 0 ? 1 : 0);
                    TestApp.tap(chosen);
                    assertTrue(chosen.isSelected());
                }
                for (int i = 0; i < row.getChildCount(); i++) {
                    TextView option = (TextView) row.getChildAt(i);
                    assertEquals(option.getText() + " drawn as the chosen " + chosen.getText(), option == chosen,
                            option.getCurrentTextColor() == chosen.getCurrentTextColor());
                }
            }
            settings.finish();
            main.finish();
        } finally {
            com.bririrex.app.sdk.bz.hicar.HicarServiceMgr.isHiCarMode = false;
        }
    }

    /** Two settings as the settings page saves them, read back from the camera. */
    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        GeneralParam p = new GeneralParam.Builder().param("gsensor_mode", 0).param("parking_mode_switch", "on").build();
        assertEquals(0, lib.devMgr.generalSaveParams(dev, p).faultNo);
        JsonRspMsg rsp = lib.devMgr.generalQueryParams(dev, new String[]{"gsensor_mode", "parking_mode_switch"});
        assertEquals(0, rsp.faultNo);
        JSONArray ints = rsp.jsonRstData.getJSONArray("int_params");
        JSONArray strs = rsp.jsonRstData.getJSONArray("string_params");
        assertEquals(0, ints.getJSONObject(0).getInt("value"));
        assertEquals("on", strs.getJSONObject(0).getString("value"));
    }

    /**
     * From the Device tab with finger taps (the card's menu, "More settings", the resolution row): the page
     * checks the resolution the camera holds, and a tap on another row saves it on the camera.
     */
    @Test
    public void settingsScreenFromTheDeviceTabShowsAndSavesTheCamerasResolution() throws Exception {
        assertEquals(0, lib.devMgr.generalSaveParams(dev, new GeneralParam.Builder().param("image_quality", "low").build()).faultNo);
        com.bririrex.app.sdk.utils.VCacheUtil.init(com.bririrex.app.VApplication.getContext()); // as the splash does
        android.app.Activity main = Robolectric.buildActivity(com.bririrex.app.ui.activity.MainActivity.class).setup().get();
        assertEquals(0, lib.devMgr.connectToDev(dev, dev.loginLevel, false)); // the tab's card follows the connection
        View menu = main.findViewById(R.id.tv_menu_action);
        TestApp.until(menu::isShown);
        View known = main.getWindow().getDecorView().findViewById(R.id.btn_guide_known);
        if (known != null) {
            TestApp.until(() -> known.getHeight() > 0);
            TestApp.tap(known);
        }
        TestApp.tap(menu);
        View more = TestApp.await(() -> TestApp.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                v -> v instanceof TextView && v.isShown() && main.getString(R.string.quick_setting_more).contentEquals(((TextView) v).getText())));
        TestApp.tap(more);
        android.content.Intent open = shadowOf(main).getNextStartedActivity();
        android.app.Activity settings = Robolectric.buildActivity(DeviceSettingNewActivity.class, open).setup().get();
        Device shown = lib.devMgr.getDevByUuidAndBssid(dev.devUuid, dev.bssid);
        TestApp.until(() -> shown.params.graphicQC == 2);
        TestApp.tap(settings.findViewById(R.id.tv_setting_record_resolution));
        RecyclerView rows = (RecyclerView) TestApp.await(() -> TestApp.find(settings.findViewById(R.id.fl_device_setting_fragment_container),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getChildCount() == 3));
        assertTrue(((CheckBox) rows.getChildAt(2).findViewById(R.id.cb_change_param)).isChecked());
        TestApp.tap(rows.getChildAt(0));
        TestApp.until(() -> "high".equals(imageQuality()));
    }

    private String imageQuality() {
        try {
            JsonRspMsg rsp = lib.devMgr.generalQueryParams(dev, new String[]{"image_quality"});
            return rsp.jsonRstData.getJSONArray("string_params").getJSONObject(0).getString("value");
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** Connecting sets the camera's clock to the phone's: a camera whose clock had run off names its next picture by the phone's time. */
    @Test
    public void connectSetsTheCamerasClock() throws Exception {
        // the camera's own clock, off by years (a camera that lost its time)
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("app.camera_http_port")
                + "/vcam/cmd.cgi?cmd=API_SetDate").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{\"date\":\"20200101000000\"}".getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        assertEquals(0, lib.devMgr.connectToDev(dev, dev.loginLevel, false));
        String url = lib.liveMgr.captureImg(dev, null).dataStr;
        long named = new SimpleDateFormat("yyyyMMddHHmmss").parse(url.replaceAll(".*C_(\\d{14}).*", "$1")).getTime();
        assertTrue(url, Math.abs(named - System.currentTimeMillis()) < 60_000);
    }

    /** The WiFi account page's save: the camera answers with its new name and password. */
    @Test
    public void wifiNameAndPasswordChangeOnTheCamera() throws Exception {
        DDPDeviceRouterImpl router = new DDPDeviceRouterImpl();
        String name = dev.ssid + "_car";
        try {
            assertEquals(0, router.setDeviceWifiAccount(dev, name, "abcd1234"));
            JSONObject info = ((JsonRspMsg) RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GetBaseInfo, null)).jsonRstData;
            assertEquals(name, info.getString("nickname"));
            assertEquals("abcd1234", info.getString("password"));
        } finally {
            router.setDeviceWifiAccount(dev, System.getProperty("standin.camera.ssid", "standin_cam_0001"),
                    System.getProperty("standin.camera.wifipwd", "1234567890"));
        }
    }

    /**
     * A package published on the cloud, for the camera that has its rear lens (the same model), is downloaded, uploaded
     * to the camera and installed from the settings' finger taps: About the camera, Firmware version, Update, Update now, Confirm.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void firmwareIsDownloadedAndUploadedToTheCamera() throws Exception {
        String next = "3.1.0.9";
        TestApp.publish(URLEncoder.encode(dev.model, "UTF-8").replace("+", "%20") + "_" + next + ".bin", "firmware".getBytes("UTF-8"));
        assertNotNull(lib.devMgr.getDevByUuidAndBssid(dev.devUuid, dev.bssid).getSlaveDev());
        android.app.Activity settings = Robolectric.buildActivity(DeviceSettingNewActivity.class, new android.content.Intent()
                .putExtra("extra_uuid", dev.devUuid).putExtra("extra_bssid", dev.bssid)).setup().get();
        View about = settings.findViewById(R.id.tv_setting_about);
        settings.findViewById(R.id.device_setting_scroll_view).scrollTo(0, about.getBottom());
        TestApp.tap(about);
        TestApp.tap(TestApp.await(() -> settings.findViewById(R.id.version_layout)));
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_simple_dialog_confirm));
        android.app.Activity check = Robolectric.buildActivity(SlideAboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        TestApp.tap(TestApp.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_simple_dialog_confirm)));
        Robolectric.buildActivity(UpdateActivity.class, shadowOf(check).getNextStartedActivity()).setup();
        TestApp.tap(TestApp.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_info_confirm)));
        TestApp.until(() -> {
            JsonRspMsg base = (JsonRspMsg) RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GetBaseInfo, null);
            return base.jsonRstData != null && base.jsonRstData.optString("version").endsWith(next);
        });
    }

    /** Formatting empties the card: the storage statistics read back no recordings. */
    @Test
    public void zCardFormatEmptiesTheCard() throws Exception {
        // the camera's card, written back after: later classes list its recordings and download its track
        String track = ((JsonRspMsg) RemoteOptor.synSendCtrlCmd(dev, AbsApi.TRACK_FILES_QUERY, null)).jsonRstData
                .getJSONArray("file").getJSONObject(0).getString("name");
        File card = null;
        for (File d : new File(System.getProperty("java.io.tmpdir")).listFiles()) {
            card = new File(d, track).isFile() ? d : card;
        }
        try (AutoCloseable kept = TestApp.keep(card)) {
            assertTrue(lib.devMgr.getRemoteStorageStatis(dev).nbNum > 0);
            assertEquals(0, lib.devMgr.formatDeviceSDCard(dev).faultNo);
            assertEquals(0, lib.devMgr.getRemoteStorageStatis(dev).nbNum);
        }
    }

}
