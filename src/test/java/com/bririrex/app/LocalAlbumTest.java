package com.bririrex.app;

import static com.bririrex.app.TestApp.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.fragment.app.FragmentActivity;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.widget.dialog.CustomPermissionDialog;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.activity.ImageFilterActivity;
import com.bririrex.app.ui.activity.LocalAlbumActivity;
import com.bririrex.app.ui.activity.ReportEditActivity;
import com.bririrex.app.ui.activity.SaveAndShareActivity;
import com.bririrex.app.ui.activity.ShareEditActivity;
import com.bririrex.app.ui.activity.SharingImageSelectActivity;
import com.bririrex.app.ui.router.CommonIntents;
import com.bririrex.app.ui.router.onroad.OnRoadIntents;
import com.cam.ddpai_overseas.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's album: files put into the app's folders, found by the app's scan, listed by the
 * album's tabs, opened, deleted and shared into the story editor.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {
    private AppLib lib;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** A phone with its card mounted (the app's folders in this test's storage), after the splash's init. */
    @Before
    public void app() {
        lib = TestApp.init();
    }

    /** A small file of camera 02:00:00:00:00:01 in the app's folder (fileType 0 pictures, 1 videos), as a download leaves it. */
    private static File put(int fileType, String name) throws Exception {
        File dir = new File(StorageMgr.getTrunkPathByName("020000000001", fileType));
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (fileType == 0) {
                Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
            }
        }
        return f;
    }

    /** The file cells the screen's grid shows (laid out on a phone-sized screen). */
    private static List<View> cells(Activity screen) throws Exception {
        GridView grid = screen.findViewById(R.id.gridview);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1800);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.tv_time) != null) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }

    /** The viewer as a finger on the album's first file opens it. */
    private static org.robolectric.android.controller.ActivityController<ImageAndVideoActivity> openViewer() throws Exception {
        LocalAlbumActivity screen = openAlbum();
        cells(screen).get(0).performClick();
        return Robolectric.buildActivity(ImageAndVideoActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
    }

    /** The user's language set to Chinese (Settings -> Language), in which the viewer and the player offer the traffic report. */
    private void chinese() throws Exception {
        lib.configMgr.setCurLocal(java.util.Locale.CHINA);
        until(() -> "zh".equals(lib.configMgr.getCurLocale().getLanguage()));
    }

    private static boolean shows(Activity screen, int files) {
        try {
            return cells(screen).size() == files;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The album as the app opens it (CommonIntents.toAlbum): the storage permission is explained,
     * asked and granted, the app makes its folders and scans them, then the album screen opens.
     */
    private static LocalAlbumActivity openAlbum() throws Exception {
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonIntents.toAlbum(from);
        ShadowLooper.idleMainLooper();
        ((CustomPermissionDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        ShadowLooper.idleMainLooper();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, storage)
                .putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, new int[]{0, 0}));
        ShadowLooper.idleMainLooper();
        Intent album = shadowOf(from).getNextStartedActivity();
        assertEquals(LocalAlbumActivity.class.getName(), album.getComponent().getClassName());
        return Robolectric.buildActivity(LocalAlbumActivity.class, album).setup().get();
    }

    @Test
    public void theAlbumOpenedAfterTheStorageGrantListsTheVideosPicturesAndEventsOnThePhone() throws Exception {
        put(1, "N_20240301120000_B_60.mp4");
        put(1, "G_20240301121000_B_30.mp4");
        put(0, "A_20240301120500.jpg");
        LocalAlbumActivity screen = openAlbum();
        int[] tabs = {R.id.btn_album_video, R.id.btn_album_image, R.id.btn_album_urgent};
        String[] times = {"12:00", "12:05", "12:10"};
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(tabs[i]).performClick();
            List<View> cells = cells(screen);
            assertEquals(1, cells.size());
            assertEquals(times[i], ((TextView) cells.get(0).findViewById(R.id.tv_time)).getText().toString());
        }
    }

    @Test
    public void aVideoFoundByTheScanAfterTheStorageGrantGetsItsCover() throws Exception {
        File video = put(1, "N_20240306120000_B_60.mp4");
        // the phone's decoder gives the video's first frame
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        until(() -> lib.localResMgr.thumbUtil != null); // the start's thumbnail maker has run (initData, 1-7 s in)
        LocalAlbumActivity screen = openAlbum();
        until(() -> shows(screen, 1));
        String cover = lib.localResMgr.videoDao.queryByFilePath(video.getPath()).createThumbPath(true);
        until(() -> new File(cover).exists());
    }

    @Test
    public void theVideoPageTheViewerMovesToPlaysFromItsPlayMark() throws Exception {
        for (int m = 1; m <= 3; m++) {
            put(1, "N_2024030208" + m + "000_B_60.mp4");
        }
        List<android.media.MediaPlayer> players = new ArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        ImageAndVideoActivity viewer = openViewer().get();
        until(() -> !players.isEmpty() && players.get(0).isPlaying());
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.rv_download_image);
        pager.setCurrentItem(1, false); // the first page's player is released, the next page shows its cover and play mark
        ShadowLooper.idleMainLooper();
        com.bririrex.app.ui.fragment.LocalPlayerFragment next = (com.bririrex.app.ui.fragment.LocalPlayerFragment)
                ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        TestApp.tap(next.frameSurfaceView.ivFrameSurfacePlayButton);
        android.media.MediaPlayer played = players.get(players.size() - 1);
        until(() -> played.isPlaying());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(next.getCurrentVideoPath()), shadowOf(played).getDataSource());
        until(next.getView().findViewById(R.id.vtsb_local_player)::isShown);
    }

    @Test
    public void aTappedVideoOpensInTheViewer() throws Exception {
        put(1, "N_20240302083000_B_60.mp4");
        java.util.concurrent.atomic.AtomicReference<android.media.MediaPlayer> played = new java.util.concurrent.atomic.AtomicReference<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> played.set(player));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        LocalAlbumActivity screen = openAlbum();
        cells(screen).get(0).performClick();
        ImageAndVideoActivity viewer = Robolectric.buildActivity(ImageAndVideoActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(viewer.isFinishing());
        TextView title = viewer.findViewById(cn.smssdk.gui.R.id.tv_title);
        assertEquals("2024/03/02 08:30:00", title.getText().toString());
        // the viewer's player starts from the pool 200 ms later (and so within this test)
        TestApp.until(() -> played.get() != null && played.get().isPlaying());
        // the 60 s video plays from its start
        assertTrue(String.valueOf(played.get().getCurrentPosition()), played.get().getCurrentPosition() < 1000);
        // a finger drags the seek bar (the strip of the video's pictures) by a third of its length
        View bar = viewer.findViewById(R.id.vtsb_local_player);
        TestApp.until(bar::isShown);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getWidth() * 0.75f, y = at[1] + bar.getHeight() / 2f, dp = bar.getResources().getDisplayMetrics().density;
        long t = android.os.SystemClock.uptimeMillis();
        View window = viewer.getWindow().getDecorView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 50, android.view.MotionEvent.ACTION_MOVE, x - i * 16 * dp, y, 0));
        }
        // held still, then lifted (no fling)
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1500, android.view.MotionEvent.ACTION_UP, x - 160 * dp, y, 0));
        ShadowLooper.idleMainLooper();
        // 160 dp of the strip's 480 (40 dp a picture, 12 pictures for a minute): the video plays on from 20 s
        assertTrue(String.valueOf(played.get().getCurrentPosition()), played.get().getCurrentPosition() >= 15000);
        // Back closes the viewer and the phone destroys it (recycling its strip's pictures), while the resources'
        // cover picture is still in use; a viewer opened next draws a strip of its own
        android.graphics.drawable.Drawable cover = viewer.getResources().getDrawable(R.drawable.ic_media_cover_default);
        viewer.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(viewer);
        cells(screen).get(0).performClick();
        View strip = Robolectric.buildActivity(ImageAndVideoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get().findViewById(R.id.vtsb_local_player);
        TestApp.until(strip::isShown);
        android.widget.ImageView slot = (android.widget.ImageView) TestApp.find(strip, v -> v instanceof android.widget.ImageView);
        assertFalse(((android.graphics.drawable.BitmapDrawable) slot.getDrawable()).getBitmap().isRecycled());
        assertFalse(((android.graphics.drawable.BitmapDrawable) cover).getBitmap().isRecycled());
    }

    @Test
    public void theViewersSnapshotWordSavesThePlayingVideosPictureToTheAlbum() throws Exception {
        File video = put(1, "N_20240302093000_B_60.mp4");
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        for (long ms = 0; ms < 60000; ms++) { // the phone's decoder gives the video's frame at each millisecond
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(video.getPath(), ms * 1000, frame);
        }
        java.util.concurrent.atomic.AtomicReference<android.media.MediaPlayer> played = new java.util.concurrent.atomic.AtomicReference<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> played.set(player));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        ImageAndVideoActivity viewer = openViewer().get();
        until(() -> played.get() != null && played.get().isPlaying());
        View snapshot = viewer.findViewById(R.id.fl_menu_snapshot).findViewById(R.id.menu_snapshot);
        until(snapshot::isShown);
        TestApp.tap(snapshot);
        // the picture is a file of the phone's album (the app's own pictures folder and a row of its pictures)
        File pictures = new File(StorageMgr.getTrunkPath(null, 0));
        until(() -> pictures.listFiles() != null && java.util.Arrays.stream(pictures.listFiles())
                .anyMatch(p -> lib.localResMgr.imageDao.queryByFilePath(p.getPath()) != null));
    }

    /** The viewer's more button on a video that may be reported (in Chinese) opens a sheet on its own panel with Delete and the report alone. */
    @Test
    public void theViewersReportSheetHoldsDeleteAndReportOnItsPanel() throws Exception {
        put(1, "N_20240307120000_B_15.mp4");
        chinese();
        try {
            ImageAndVideoActivity viewer = openViewer().get();
            View more = viewer.findViewById(R.id.btn_delete);
            until(more::isShown);
            TestApp.tap(more);
            View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            List<String> words = new ArrayList<>();
            TestApp.find(sheet, v -> {
                if (v.isShown() && v instanceof TextView) {
                    words.add(((TextView) v).getText().toString());
                }
                return false;
            });
            assertEquals(java.util.Arrays.asList(viewer.getString(R.string.comm_btn_delete), viewer.getString(R.string.share_exposure_title)), words);
            assertTrue(sheet.getBackground() != null);
        } finally {
            lib.configMgr.setCurLocal(java.util.Locale.US, false, lib.appContext);
        }
    }

    @Test
    public void theFullScreenPlayersReportOpensTheReportScreen() throws Exception {
        TestApp.logInNewUser(lib, "reporter");
        chinese();
        put(1, "N_20240309120000_B_15.mp4");
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(15000, 0));
        try {
            org.robolectric.android.controller.ActivityController<ImageAndVideoActivity> built = openViewer();
            ImageAndVideoActivity viewer = built.get();
            ShadowLooper.idleMainLooper();
            TestApp.tap(TestApp.await(() -> viewer.findViewById(R.id.btn_player_switch_landscape))); // the player's controls, once its page is made
            RuntimeEnvironment.setQualifiers("+land"); // the phone turns as the viewer asks
            built.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
            ShadowLooper.idleMainLooper();
            View more = viewer.findViewById(R.id.btn_player_more);
            until(more::isShown);
            TextView length = viewer.findViewById(R.id.tv_player_total_time);
            until(() -> "00:15".contentEquals(length.getText())); // the video plays: a report before it has a length is refused as too short
            TestApp.tap(more);
            View bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            TestApp.tap(TestApp.find(bubble, v -> v instanceof TextView && viewer.getString(R.string.comm_btn_report).contentEquals(((TextView) v).getText())));
            assertEquals(ReportEditActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        } finally {
            lib.configMgr.setCurLocal(java.util.Locale.US, false, lib.appContext);
        }
    }

    @Test
    public void aPictureAddedWhileTheVideosTabIsOpenIsAtTheTopOfThePicturesTab() throws Exception {
        put(0, "A_20240306120500.jpg");
        LocalAlbumActivity screen = openAlbum();
        TestApp.tap(screen.findViewById(R.id.btn_album_image));
        GridView grid = screen.findViewById(R.id.gridview);
        until(() -> grid.getChildCount() > 1);
        android.widget.ImageView cover = (android.widget.ImageView) TestApp.find(grid, v -> v.getId() == R.id.file_cover_img);
        until(() -> cover.getDrawable() != null); // the tab shows its picture, cover and all
        TestApp.tap(screen.findViewById(R.id.btn_album_video));
        put(0, "A_20240307090000.jpg");
        lib.localResMgr.scanLocalFile(); // the album reloads while the pictures' grid is out of the window
        until(() -> grid.getAdapter().getCount() == 4 * grid.getNumColumns()); // two days: each a header row and a row of pictures
        TestApp.tap(screen.findViewById(R.id.btn_album_image));
        TextView first = (TextView) TestApp.find(grid, v -> v.getId() == R.id.tv_time);
        assertEquals("09:00", first.getText().toString());
    }

    /** The viewer's report opens the report screen while the frames are being written: it shows each once written, not the previous report's. */
    @Test
    public void theReportScreenShowsEachFrameTheViewerWritesAfterItOpened() throws Exception {
        TestApp.logInNewUser(lib, "report");
        chinese();
        File video = put(1, "N_20240308120000_B_10.mp4");
        for (int s : new int[]{2, 5, 8}) { // the phone's decoder gives the frames the report takes
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(video.getPath(), s * 1000000L, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        }
        for (String f : new String[]{ReportEditActivity.TRAFFIC_IMAGE_PATH1, ReportEditActivity.TRAFFIC_IMAGE_PATH2, ReportEditActivity.TRAFFIC_IMAGE_PATH3}) {
            new File(f).getParentFile().mkdirs(); // the previous report's frames, left in the cache
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        try {
            ImageAndVideoActivity viewer = openViewer().get();
            ShadowLooper.idleMainLooper();
            TestApp.tap(viewer.findViewById(R.id.btn_delete));
            List<Runnable> writer = new ArrayList<>(); // the viewer's frame writer, held until the report screen has opened
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(writer::add);
            TestApp.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_local_player_bottom_traffic));
            Activity report = Robolectric.buildActivity(ReportEditActivity.class,
                    shadowOf(viewer).getNextStartedActivity()).setup().get();
            writer.forEach(Runnable::run);
            ShadowLooper.idleMainLooper();
            ViewGroup frames = (ViewGroup) ((ViewGroup) report.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < 3; i++) { // each frame as written, at the video's resolution (1920x1080 when the phone can't tell it)
                assertEquals(1920, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) frames.getChildAt(i)).getDrawable()).getBitmap().getWidth());
            }
        } finally {
            lib.configMgr.setCurLocal(java.util.Locale.US, false, lib.appContext);
        }
    }

    @Test
    public void aDeletedVideoLeavesThePhoneAndTheAlbum() throws Exception {
        File video = put(1, "N_20240303120000_B_60.mp4");
        LocalAlbumActivity screen = openAlbum();
        cells(screen).get(0).performLongClick();
        put(1, "N_20240303130000_B_60.mp4");
        lib.localResMgr.scanLocalFile(); // another video lands while this one is selected: the grid reloads
        until(() -> shows(screen, 2));
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertFalse(sheet.findViewById(R.id.ll_file_move).isShown()); // the phone's own files are not moved
        TestApp.tap(sheet.findViewById(R.id.file_delete_btn_lay));
        assertFalse(video.exists());
        assertTrue(lib.localResMgr.videoDao.queryByFilePath(video.getPath()).isDeleted);
        until(() -> shows(screen, 1));
    }

    @Test
    public void aPictureSharedFromTheViewerReachesTheStoryEditorThroughSaveAndShare() throws Exception {
        TestApp.logInNewUser(lib, "album");
        put(0, "A_20240305120500.jpg");
        LocalAlbumActivity screen = openAlbum();
        screen.findViewById(R.id.btn_album_image).performClick();
        cells(screen).get(0).performClick();
        ImageAndVideoActivity viewer = Robolectric.buildActivity(ImageAndVideoActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        viewer.findViewById(R.id.btn_share_image).performClick();
        Activity filter = Robolectric.buildActivity(ImageFilterActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) filter.findViewById(android.R.id.content)).getChildAt(0);
        page.getChildAt(page.getChildCount() - 1).performClick(); // confirm
        Intent save = shadowOf(filter).getNextStartedActivity();
        SaveAndShareActivity saveShare = Robolectric.buildActivity(SaveAndShareActivity.class, save).setup().get();
        ShadowLooper.idleMainLooper();
        ((GridView) saveShare.findViewById(R.id.gridview)).performItemClick(null, 0, 0); // the community tile
        ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class,
                shadowOf(saveShare).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        GridView media = editor.findViewById(R.id.image_girdView);
        assertEquals(save.getStringExtra("extra_image_path"), ((ResObj) media.getAdapter().getItem(0)).localPath);
    }

    @Test
    public void aPicturePickedFromTheAlbumGoesToTheStoryEditor() throws Exception {
        File pic = put(0, "A_20240304120500.jpg");
        lib.localResMgr.scanLocalFile();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OnRoadIntents.toSharingImageSelect(from, 0, false, true, 1);
        SharingImageSelectActivity select = Robolectric.buildActivity(SharingImageSelectActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        cells(select).get(0).performClick();
        select.findViewById(R.id.select_complete_text_ly).performClick();
        Intent edit = shadowOf(select).getNextStartedActivity();
        assertEquals(ShareEditActivity.class.getName(), edit.getComponent().getClassName());
        assertArrayEquals(new String[]{pic.getPath()}, edit.getStringArrayExtra(SharingImageSelectActivity.SELECT_RESULT_LIST_KEY));
    }
}
