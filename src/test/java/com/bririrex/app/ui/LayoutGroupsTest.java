package com.bririrex.app.ui;

import static com.bririrex.app.TestApp.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.LocationClient;
import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.sharemgr.service.ShareOnceMgr;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.ui.activity.AppSettingActivity;
import com.bririrex.app.ui.activity.DeviceSettingNewActivity;
import com.bririrex.app.ui.activity.LoginActivity;
import com.bririrex.app.ui.activity.ProblemHelpActivity;
import com.bririrex.app.ui.activity.SaveAndShareActivity;
import com.bririrex.app.ui.activity.ShareEditActivity;
import com.bririrex.app.ui.activity.SimManage4UcpaasActivity;
import com.bririrex.app.ui.activity.VideoFilterActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.hicar.activity.HicarHelpActivity;
import com.bririrex.app.ui.hicar.activity.HicarSearchDeviceActivity;
import com.bririrex.app.ui.pistore.coupon.activity.MineCouponActivity;
import com.bririrex.app.ui.privatemsg.PrivateMsgActivity;
import com.bririrex.app.ui.widget.StoryVoteEditView;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.cam.ddpai_overseas.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Screens whose groups the code shows and hides: what a tap shows depends on the layout's nesting. */
@RunWith(RobolectricTestRunner.class)
public class LayoutGroupsTest {
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void leave() {
        AppLib.getInstance().destroy();
    }

    /** A tap on the camera settings' resolution row shows its page in place of the list; back shows the list again. */
    @Test
    public void settingsPageReplacesTheList() throws Exception {
        Device dev = wifiCamera();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingNewActivity.class);
        it.putExtra("extra_uuid", dev.devUuid);
        it.putExtra("extra_bssid", dev.bssid);
        DeviceSettingNewActivity a = Robolectric.buildActivity(DeviceSettingNewActivity.class, it).setup().get();
        View list = a.findViewById(R.id.device_setting_scroll_view);
        View page = a.findViewById(R.id.fl_device_setting_fragment_container);
        assertTrue(list.isShown());

        View row = a.findViewById(R.id.tv_setting_record_resolution);
        TestApp.tap(row);
        until(() -> page.isShown() && ((android.view.ViewGroup) page).getChildCount() > 0);
        assertEquals(View.GONE, list.getVisibility());

        a.onBackPressed();
        until(list::isShown);
        assertFalse(a.isFinishing());
    }

    /** Once a letter to the staff is listed, the letters' "no messages" picture and words are gone. */
    @Test
    public void lettersHideTheEmptyHint() throws Exception {
        TestApp.logInNewUser(TestApp.init(), "letters");
        PrivateMsgActivity a = Robolectric.buildActivity(PrivateMsgActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_input)).setText("Is my camera covered?");
        TestApp.tap(a.findViewById(R.id.tv_send_msg));
        RecyclerView list = a.findViewById(R.id.rv_official);
        until(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(a.findViewById(R.id.empty_view).isShown());
        assertFalse(a.findViewById(R.id.iv_empty).isShown());
    }

    /** A vote option chosen in the story editor's vote panel shows once among the options, after the add button. */
    @Test
    public void aChosenVoteOptionShowsOnce() throws Exception {
        TestApp.init();
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StoryVoteEditView panel = new StoryVoteEditView(a);
        a.setContentView(panel);
        panel.initView(a, a.getSupportFragmentManager());
        ViewGroup options = (ViewGroup) a.findViewById(R.id.tv_add_vote_btn).getParent();
        until(() -> options.getChildCount() > 1);
        int count = options.getChildCount();
        TextView first = (TextView) options.getChildAt(1);
        String option = first.getText().toString();
        TestApp.tap(first);
        until(() -> ((TextView) options.getChildAt(1)).getText().length() > option.length());
        assertEquals(count, options.getChildCount());
        int shown = 0;
        for (int i = 0; i < count; i++) {
            shown += ((TextView) options.getChildAt(i)).getText().toString().endsWith(option) ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    /** The 4G camera's SIM card screen: a finger tap on the new card's enable button enables it, and the button leaves with the new-card block (the card stays enabled for later tests). */
    @Test
    public void theSimCardsEnableButtonLeavesOnceTheCardIsEnabled() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "sim");
        Device dev = fourGCamera(lib);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SimManage4UcpaasActivity.class)
                .putExtra("extra_uuid", dev.devUuid).putExtra("extra_bssid", dev.bssid);
        SimManage4UcpaasActivity a = Robolectric.buildActivity(SimManage4UcpaasActivity.class, it).setup().get();
        View enable = a.findViewById(R.id.sim_enable_btn);
        View gift = a.findViewById(R.id.tv_flow_activate_give);
        until(() -> ((android.widget.TextView) a.findViewById(R.id.tv_sim_card_number)).getText().toString().contains(dev.simCardParamInfo.simCcid));
        if (enable.isShown()) {
            TestApp.tap(enable);
            until(gift::isShown);
        }
        assertFalse(enable.isShown());
    }

    /** The editor opened on a minute's recording of the camera in the app's folder (as a download leaves it). */
    /** The WiFi camera stand-in, connected as the camera list's tap connects it. */
    private static Device wifiCamera() throws Exception {
        AppLib lib = TestApp.init();
        Device dev = new Device();
        dev.ssid = System.getProperty("standin.camera.ssid", "standin_cam_0001");
        dev.bssid = "02:00:00:00:00:01";
        assertEquals(0, lib.devMgr.connectToDev(dev, dev.loginLevel, false));
        return dev;
    }

    private static Intent videoEditor() throws Exception {
        File dir = new File(StorageMgr.getTrunkPathByName("020000000001", 1));
        dir.mkdirs();
        File video = new File(dir, "N_20240306120000_B_60.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        }
        return new Intent(RuntimeEnvironment.getApplication(), VideoFilterActivity.class)
                .putExtra("key_src_video_path", video.getPath()).putExtra("key_video_duration", 60000L);
    }

    /** The video editor opens on its clip panel alone; a finger tap on the Music tab shows the music list in its place. */
    @Test
    public void theVideoEditorShowsOnePanelAtATime() throws Exception {
        TestApp.init();
        Activity a = Robolectric.buildActivity(VideoFilterActivity.class, videoEditor()).setup().get();
        View clip = a.findViewById(R.id.range_seek_parent_layout);
        View music = a.findViewById(R.id.music_recycler_view);
        assertTrue(clip.isShown());
        assertFalse(music.isShown() || a.findViewById(R.id.rv_sr_style).isShown());

        TestApp.tap(a.findViewById(R.id.btn_video_filter_music));
        until(music::isShown);
        assertFalse(clip.isShown());
    }

    /**
     * A finger picks the first track of the editor's Cheerful list, which the cloud serves; Confirm takes it
     * with the edited video to save-and-share, where a finger on the Community tile saves the video and opens
     * the story editor with it; Publish leaves the story in the cloud with the video, at an address that serves it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TestApp.PhoneWavExtractor.class)
    public void aCheerfulTrackFromTheCloudGoesWithTheEditedVideoToTheStoryEditor() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "cheerful");
        User me = lib.userMgr.getUser();
        Intent it = videoEditor().putExtra("key_is_share_video", true); // as the viewer's Share opens it
        // what earlier tests' screens left in this JVM is not this start's (a new start is a new process): the shared
        // waiting dialog, the story's media
        WaitingDialog.dismissGeneralDialog();
        ShareOnceMgr.destroy();
        // the phone's part: its media framework reads the recording's track and the files' lengths, its player
        // goes to its error state on a call in the wrong state, and animations are off
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(it.getStringExtra("key_src_video_path")),
                MediaFormat.createVideoFormat("video/avc", 1920, 1080), new byte[16]);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ValueAnimator.setDurationScale(0);
        lib.localResMgr.scanLocalFile();
        Activity a = Robolectric.buildActivity(VideoFilterActivity.class, it).setup().get();
        TestApp.tap(a.findViewById(R.id.btn_video_filter_music));
        TestApp.tap(a.findViewById(R.id.tv_rejoice_music));
        RecyclerView list = a.findViewById(R.id.music_recycler_view);
        until(() -> list.getChildCount() > 0);
        TestApp.tap(list.getChildAt(0));
        until(a.findViewById(R.id.iv_music_tailor)::isShown);
        assertTrue(new File(StorageMgr.CACHE_PATH_MUSIC, "sunny-road.wav").exists());
        // the first frame of the edited copy (its first 30 s), as the phone's media framework gives it: the story's cover
        ShadowMediaMetadataRetriever.addFrame(VideoOperateService.getCropVideoTargetName(it.getStringExtra("key_src_video_path"), 0, 30000),
                0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        TestApp.tap(a.findViewById(R.id.btn_confirm));
        Intent save = TestApp.await(() -> shadowOf(a).getNextStartedActivity());
        assertEquals(SaveAndShareActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(new File(save.getStringExtra("key_mix_audio_path")).exists());

        // the edited copy's video track, as the phone's media framework reads it
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(save.getStringExtra("key_target_crop_file")),
                MediaFormat.createVideoFormat("video/avc", 1920, 1080), new byte[16]);
        SaveAndShareActivity share = Robolectric.buildActivity(SaveAndShareActivity.class, save).setup().get();
        TestApp.tap(TestApp.find(share.findViewById(R.id.gridview), v -> v instanceof TextView && share.getString(R.string.share_community).contentEquals(((TextView) v).getText())));
        Intent edit = TestApp.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shadowOf(share).getNextStartedActivity();
        });
        ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, edit).setup().get();
        ResObj video = (ResObj) ((GridView) editor.findViewById(R.id.image_girdView)).getAdapter().getItem(0);
        assertEquals(edit.getStringExtra(ShareEditActivity.EXTRA_ZIP_VIDEO_PATH), video.localPath);
        assertTrue(new File(video.localPath).length() > 0);

        // a topic, words and Publish: the cloud's story holds the video, whose address serves the file
        RecyclerView topics = editor.findViewById(R.id.rv_share_topic);
        until(() -> topics.getChildCount() > 0 && topics.getChildAt(0).getHeight() > 0);
        TestApp.tap(topics.getChildAt(0));
        ((TextView) editor.findViewById(R.id.story_desc_edit)).setText("A cheerful drive");
        Thread.sleep(1000); // the app drops a publish within a second of the editor's opening, by the wall clock
        TestApp.tap(editor.findViewById(R.id.btn_common_right));
        List<Resfrag> stories = TestApp.await(() -> {
            try {
                List<Resfrag> l = lib.userMgr.storageMgr.queryHotFragByUser(1, 50, me.id);
                return l.isEmpty() ? null : l;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(1, stories.get(0).resobjs.size());
        ResObj sent = stories.get(0).resobjs.get(0);
        assertEquals(2, sent.type);
        File served = new File(video.localPath + ".served");
        try (InputStream in = new URL(sent.remotePath).openStream()) {
            Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertArrayEquals(Files.readAllBytes(new File(video.localPath).toPath()), Files.readAllBytes(served.toPath()));
    }

    /** On a car display the progress dialog (its SD card format, its downloads) opens, and a tap on its Cancel closes it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCarDisplaysProgressDialogCancels() throws Exception {
        TestApp.init();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        HicarServiceMgr.isHiCarMode = true;
        try {
            FileOperateProgressDialog dialog = new FileOperateProgressDialog(a);
            dialog.show();
            until(() -> dialog.findViewById(R.id.btn_dialog_cancel).getHeight() > 0);
            TestApp.tap(dialog.findViewById(R.id.btn_dialog_cancel));
            assertFalse(dialog.isShowing());
        } finally {
            HicarServiceMgr.isHiCarMode = false;
        }
    }

    /** In English the language check leaves out one-key reports and third-party sign-in: the advanced settings' report row and the login's Facebook square stay hidden. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theLanguageCheckHidesReportsAndThirdPartySignIn() throws Exception {
        TestApp.init();
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        TestApp.tap(settings.findViewById(R.id.advanced_setting_layout));
        View reports = TestApp.await(() -> settings.findViewById(R.id.ll_reporter));
        assertFalse(reports.isShown());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.findViewById(R.id.btn_login_facebook).isShown());
    }

    /** The help page's bar shows its title between Close and Refresh, and a finger on Refresh reloads the page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theWebBarsTitleAndRefreshShow() throws Exception {
        TestApp.init();
        ProblemHelpActivity help = Robolectric.buildActivity(ProblemHelpActivity.class).setup().get();
        TestApp.tap(help.findViewById(R.id.use_help_table_row));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        assertTrue(web.findViewById(R.id.title_text).getGlobalVisibleRect(new Rect()));
        TestApp.tap(web.findViewById(R.id.refresh_btn));
        assertEquals(1, shadowOf((WebView) TestApp.find(web.getWindow().getDecorView(), v -> v instanceof WebView)).getReloadInvocations());
    }

    /** On a car display the camera search's "Cannot find your camera?" takes a finger and opens the connect help. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCarDisplaysConnectHelpTakesAFinger() throws Exception {
        TestApp.init();
        HicarServiceMgr.isHiCarMode = true;
        try {
            HicarSearchDeviceActivity search = Robolectric.buildActivity(HicarSearchDeviceActivity.class).setup().get();
            until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); // the camera search's dialog
            TestApp.tap(search.findViewById(R.id.tv_connect_help));
            assertEquals(new ComponentName(search, HicarHelpActivity.class), shadowOf(search).getNextStartedActivity().getComponent());
        } finally {
            HicarServiceMgr.isHiCarMode = false;
        }
    }

    /** The coupon screen's titles stand above the list, finger-high, and a tap on "Used" shows the used coupons. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCouponTitlesStandAboveTheList() throws Exception {
        TestApp.init();
        MineCouponActivity a = Robolectric.buildActivity(MineCouponActivity.class).setup().get();
        View strip = a.findViewById(R.id.indicator);
        ViewPager pager = a.findViewById(R.id.viewpager);
        until(() -> strip.getHeight() > 0);
        assertTrue(strip.getBottom() <= pager.getTop() && strip.getHeight() >= 48 * a.getResources().getDisplayMetrics().density);
        TestApp.tap(TestApp.find(strip, v -> v instanceof TextView && a.getString(R.string.label_used).contentEquals(((TextView) v).getText())));
        assertEquals(1, pager.getCurrentItem());
    }

    /** The save-and-share screen's black top bar shows its words: "Back" and "Share to" are drawn light. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theSaveAndShareBarShowsItsWords() throws Exception {
        TestApp.init();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SaveAndShareActivity.class).putExtra("extra_image_path", TestApp.pictures("2024030512080")[0]);
        SaveAndShareActivity a = Robolectric.buildActivity(SaveAndShareActivity.class, it).setup().get();
        for (int id : new int[]{R.id.btn_common_left, R.id.tv_common_title}) {
            assertTrue(Color.luminance(((TextView) a.findViewById(id)).getCurrentTextColor()) > 0.5f);
        }
    }

    /**
     * The avatar's change menu and the points centre's menu (the way to the points history) take a finger: each opens
     * its menu, whose finger-high rows open the phone's pictures and the points history.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theAvatarAndPointsMenusTakeAFinger() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "menus");
        Activity avatar = Robolectric.buildActivity(com.bririrex.app.ui.activity.AvataActivity.class,
                new Intent().putExtra("extra_user", (android.os.Parcelable) lib.userMgr.getUser())).setup().get();
        View menu = avatar.findViewById(R.id.iv_img_menu);
        assertTrue(menu.getHeight() >= 96 && menu.getWidth() >= 96);
        TestApp.tap(menu);
        View album = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_local_pic);
        assertTrue(album.getHeight() >= 96);
        TestApp.tap(album);
        assertEquals(Intent.ACTION_PICK, shadowOf(avatar).getNextStartedActivityForResult().intent.getAction());

        Activity points = Robolectric.buildActivity(com.bririrex.app.ui.pistore.activity.PointsCenterActivity.class).setup().get();
        View more = points.findViewById(R.id.iv_more);
        assertTrue(more.getHeight() >= 96 && more.getWidth() >= 96);
        TestApp.tap(more);
        View history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_bubble_item);
        assertTrue(history.getHeight() >= 96);
        TestApp.tap(history);
        assertEquals(com.bririrex.app.ui.pistore.activity.PointsRecordActivity.class.getName(), shadowOf(points).getNextStartedActivity().getComponent().getClassName());
    }

    /** The app storage page: the clear-cache button lies on screen at a finger's height, and a tap clears the cache. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void clearCacheTakesAFinger() throws Exception {
        TestApp.init();
        org.robolectric.shadows.ShadowStatFs.registerStats(StorageMgr.SDCARD_ROOT_PATH, 1 << 20, 1 << 19, 1 << 19);
        File cache = new File(StorageMgr.CACHE_TEMP_CACHE, "left.bin");
        cache.getParentFile().mkdirs();
        java.nio.file.Files.write(cache.toPath(), new byte[4096]);
        Activity a = Robolectric.buildActivity(com.bririrex.app.ui.activity.AppSettingActivity.class).setup().get();
        TestApp.tap(a.findViewById(R.id.app_storage_layout));
        View clear = TestApp.await(() -> a.findViewById(R.id.btn_clear_cache));
        until(() -> clear.getHeight() >= 96);
        int[] at = new int[2];
        clear.getLocationInWindow(at);
        assertTrue(at[1] + clear.getHeight() <= a.getWindow().getDecorView().getHeight());
        TestApp.tap(clear);
        until(() -> !cache.exists());
    }

    /** The report screen's Submit in the action bar has a word and takes a finger: the story is reported and the screen closes. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theReportSubmitTakesAFinger() throws Exception {
        AppLib lib = TestApp.init();
        com.bririrex.app.ui.util.ErrCodeStr.loadErrorInfo(lib.appContext);
        TestApp.logInNewUser(lib, "reporter");
        com.bririrex.app.sdk.bz.paiyouq.model.Resfrag story = new com.bririrex.app.sdk.bz.paiyouq.model.Resfrag();
        story.des = "Cut in at the lights";
        long id = Long.parseLong(lib.userMgr.storageMgr.insertResFrag2Svr(story, java.util.Collections.emptyList()).obj);
        Activity a = Robolectric.buildActivity(com.bririrex.app.ui.activity.OnRoadReportActivity.class, new Intent().putExtra("story_id", id)).setup().get();
        android.widget.ListView reasons = a.findViewById(R.id.listView);
        until(() -> reasons.getChildCount() > 0);
        TestApp.tap(reasons.getChildAt(0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        TestApp.tap(a.getWindow().getDecorView().findViewById(R.id.text_1));
        until(a::isFinishing);
    }

    /** The 4G camera with its SIM card, as the signed-in account's device list gives it back. */
    private static Device fourGCamera(AppLib lib) {
        Device dev = new Device();
        dev.devUuid = System.getProperty("standin.mqtt.uuid", System.getProperty("standin.camera.uuid", "SBCM20231105A0000001"));
        dev.deviceName = dev.ssid = "car";
        dev.macAddr = dev.bssid = "02:00:00:00:00:02";
        dev.model = "standin";
        dev.simCardParamInfo.simCcid = System.getProperty("standin.mqtt.iccid", "89860000000000000001");
        lib.devnetMgr.clouddevDao.pushDevices(java.util.Collections.singletonList(dev));
        lib.devMgr.addDevsFromServer(new java.util.ArrayList<>(lib.devnetMgr.clouddevDao.pullDevices()));
        return dev;
    }

    /**
     * The 4G camera's card, once a finger has authorized the account (which connects to the camera, so its quick settings
     * show above the grid), lays its entries in a grid of equal cells above the tab bar: a finger on "Cloud album" and
     * one on "Camera settings" open them; after the app's restart the kept camera's card still lists "Cloud album".
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theFourGCardsSettingsEntryTakesAFinger() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "card");
        Device dev = fourGCamera(lib);
        lib.devnetMgr.devnetDao.checkStatus(dev.devUuid); // the camera's and its SIM card's state, read from the cloud
        lib.devnetMgr.simflowDao.checkSimBaseinfo(dev.simCardParamInfo.simCcid);
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance(); // the phone on the camera's WiFi
        shadowOf(wifi).setSSID(dev.ssid);
        shadowOf(wifi).setBSSID(dev.bssid);
        shadowOf((android.net.wifi.WifiManager) lib.appContext.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.bririrex.app.sdk.utils.VCacheUtil.init(lib.appContext); // as the splash does
        LocationClient.setAgreePrivacy(true); // as agreed at the splash: with a fix the main screen's serial check ends in this test
        System.setProperty(LocationClient.PROPERTY, "52.5163,13.3777");
        com.bririrex.app.ui.activity.MainActivity main = Robolectric.buildActivity(com.bririrex.app.ui.activity.MainActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (main.getString(R.string.device).contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i, false);
            }
        }
        View known = main.getWindow().getDecorView().findViewById(R.id.btn_guide_known);
        if (known != null && known.isShown()) {
            TestApp.tap(known);
        }
        View notLinked = main.findViewById(R.id.tv_error_4g);
        until(notLinked::isShown);
        TestApp.tap(notLinked);
        // the authorize dialog, not one that the main screen's start shows beside it (the traffic programme's, a region check's)
        String authorize = main.getString(R.string.devnet_title_authbind_hint);
        android.app.Dialog dialog = TestApp.await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof com.bririrex.app.ui.widget.dialog.SimpleDialog
                && authorize.contentEquals(((com.bririrex.app.ui.widget.dialog.SimpleDialog) d).getSimpleTitleBig().getText())).findFirst().orElse(null));
        TestApp.tap(dialog.findViewById(R.id.btn_simple_dialog_confirm));
        try {
            until(() -> main.findViewById(R.id.rv_single_device_setting).isShown() && !notLinked.isShown());
            ViewGroup grid = main.findViewById(R.id.gridview);
            for (int i = 1; i < grid.getChildCount(); i++) {
                assertEquals(grid.getChildAt(0).getHeight(), grid.getChildAt(i).getHeight()); // rows do not overlap
            }
            String[] words = {main.getString(R.string.cloudalbum_exp_hint), main.getString(R.string.device_setting)};
            Class<?>[] screens = {com.bririrex.app.ui.activity.CloudAlbumActivity.class, com.bririrex.app.ui.activity.DeviceSetting4gActivity.class};
            for (int i = 0; i < 2; i++) {
                String word = words[i];
                TestApp.tap(TestApp.find(grid, v -> v.isShown() && v instanceof TextView && word.contentEquals(((TextView) v).getText())));
                org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
                Intent next = TestApp.await(() -> {
                    Intent started = shadowOf(main).getNextStartedActivity();
                    return started == null || started.getComponent() == null ? null : started; // past the permission request
                });
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
            }
            // the first start's serial check (MainActivity's task) ends before the restart, as the ended process would end it:
            // the restart's new database under its reads failed it, and its end then met no list
            until(() -> com.bririrex.app.sdk.utils.VThreadPool.getInstance().getThreadPool().getActiveCount() == 0);
            TestApp.init(); // the app's restart, its database kept: the kept camera's card still lists the cloud album
            View card = Robolectric.buildActivity(com.bririrex.app.ui.activity.MainActivity.class).setup().get().getWindow().getDecorView();
            until(() -> TestApp.find(card, v -> v.isShown() && v instanceof TextView && words[0].contentEquals(((TextView) v).getText())) != null);
        } finally {
            lib.devnetMgr.devnetDao.bindMyDeviceAuhtority(false); // the camera is nobody's again for later tests
            until(() -> com.bririrex.app.sdk.utils.VThreadPool.getInstance().getThreadPool().getActiveCount() == 0);
            System.clearProperty(LocationClient.PROPERTY);
        }
    }

    /** The car type screen gives its brand list the room beside the letter bar: a finger opens a brand and picks a car type. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aCarTypeIsPickedByFinger() throws Exception {
        TestApp.logInNewUser(TestApp.init(), "cartype");
        Activity a = Robolectric.buildActivity(com.bririrex.app.ui.activity.CarTypeSelectedActivity.class).setup().get();
        android.widget.ExpandableListView list = a.findViewById(R.id.expandablelistview);
        until(() -> list.getChildCount() > 0);
        int brands = list.getChildCount();
        TestApp.tap(list.getChildAt(0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        until(() -> list.getChildCount() > brands);
        TestApp.tap(list.getChildAt(1));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(a.isFinishing());
        assertTrue(org.robolectric.Shadows.shadowOf(a).getResultIntent().getParcelableExtra("extra_car_series") != null);
    }

    /**
     * The cloud album lists its snapshots four to a row under its collections header, whose collections (today's,
     * yesterday's) show their covers and each opens by a finger on its own pictures, titled by its day, a picture by a finger; a finger on a snapshot
     * opens the viewer with it drawn from the cloud, whose Delete removes it at the cloud; without the empty words or the Download/Delete menu; a finger held on a snapshot turns to choosing, and a finger on each chooses both; its
     * collections screen shows its select word and back picture, and a finger on select turns back into "Select all".
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // a picture is drawn only when it is decoded
    public void theCloudAlbumGridAndCollectionsBar() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "cloudgrid");
        com.bririrex.app.sdk.bz.cloud.TokenMgr.getQiniu(null, true);
        System.setProperty("standin.cloud.albumtime", String.valueOf(System.currentTimeMillis() - 86400000L));
        TestApp.upload(lib, 1, "yesterday.jpg");
        System.clearProperty("standin.cloud.albumtime");
        for (int i = 0; i < 2; i++) {
            TestApp.upload(lib, 1, "snap" + i + ".jpg");
        }
        String uuid = "SBCM20231105A0000001";
        Activity album = Robolectric.buildActivity(com.bririrex.app.ui.activity.CloudAlbumActivity.class, new Intent().putExtra("extra_uuid", uuid)).setup().get();
        android.widget.GridView grid = (android.widget.GridView) TestApp.await(() -> TestApp.find(album.getWindow().getDecorView(),
                v -> v instanceof android.widget.GridView && v.isShown() && ((android.widget.GridView) v).getChildCount() == 3));
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        int[] header = new int[2], cells = new int[2];
        album.findViewById(R.id.tv_collcts).getLocationInWindow(header);
        grid.getLocationInWindow(cells);
        assertTrue(header[1] < cells[1]); // the collections header stands above the grid
        // each of the header's collections shows its cover, and a finger on it opens that collection on its own pictures
        View cover = TestApp.await(() -> TestApp.find(album.getWindow().getDecorView(), v -> v.getId() == R.id.iv_cover && v.getHeight() > 0 && v.getParent().getParent() instanceof RecyclerView));
        String[] days = {album.getString(R.string.title_today), album.getString(R.string.title_yestoday)};
        for (int i = 0; i < 2; i++) {
            TestApp.tap(((ViewGroup) cover.getParent().getParent()).getChildAt(i).findViewById(R.id.iv_cover));
            org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent open = shadowOf(album).getNextStartedActivity();
            assertEquals(com.bririrex.app.ui.activity.SingleCloudCollectionsActivity.class.getName(), open.getComponent().getClassName());
            Activity one = Robolectric.buildActivity(com.bririrex.app.ui.activity.SingleCloudCollectionsActivity.class, open).setup().get();
            android.widget.GridView pictures = (android.widget.GridView) ((ViewGroup) one.findViewById(android.R.id.content)).getChildAt(0);
            until(() -> pictures.getChildCount() > 0);
            assertEquals(days[i], one.getTitle().toString());
            assertEquals(2 - i, pictures.getChildCount());
            assertEquals(i == 1, ((com.bririrex.app.sdk.bz.cloudalbum.model.CloudAlbumData) pictures.getItemAtPosition(0)).hdurl.endsWith("/yesterday.jpg"));
            TestApp.tap(pictures.getChildAt(0)); // a finger on a picture opens it as the album's grid does
            org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals(com.bririrex.app.ui.activity.ImageAndVideoActivity.class.getName(), shadowOf(one).getNextStartedActivity().getComponent().getClassName());
        }
        // a finger on a snapshot of the grid opens the viewer with it drawn, and a finger on the viewer's Delete (confirmed) removes it at the cloud
        long id = ((com.bririrex.app.sdk.bz.cloudalbum.model.CloudAlbumData) grid.getItemAtPosition(0)).id;
        TestApp.tap(grid.getChildAt(0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        Activity viewer = Robolectric.buildActivity(com.bririrex.app.ui.activity.ImageAndVideoActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        until(() -> TestApp.find(viewer.getWindow().getDecorView(), v -> v instanceof com.bririrex.app.ui.widget.photoview.PhotoView
                && ((View) v.getParent()).getLeft() == 0 && ((android.widget.ImageView) v).getDrawable() != null) != null);
        TestApp.tap(viewer.findViewById(R.id.btn_delete));
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_simple_dialog_confirm));
        until(() -> new com.bririrex.app.sdk.bz.cloudalbum.db.CloudAlbumDao().queryCloudAlbum(74, 1, uuid).stream().noneMatch(d -> d.id == id));
        assertTrue(TestApp.find(album.getWindow().getDecorView(), v -> v.isShown() && (v.getId() == R.id.empty_layout
                || v instanceof TextView && album.getString(R.string.comm_btn_download).contentEquals(((TextView) v).getText()))) == null);
        RecyclerView strip = (RecyclerView) cover.getParent().getParent(); // the covers fill their cards, so the strip is scrolled to its last tile
        strip.scrollToPosition(strip.getAdapter().getItemCount() - 1);
        TestApp.tap(TestApp.await(() -> TestApp.find(album.getWindow().getDecorView(), v -> v.getId() == R.id.fl_last_container && v.isShown()))); // and one on the strip's last tile opens the collections screen
        assertEquals(com.bririrex.app.ui.activity.CloudCollectionsActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        // a finger held on a snapshot turns to choosing (held again if the grid was laid out anew under it, which ends a press)
        androidx.appcompat.app.ActionBar bar = ((androidx.appcompat.app.AppCompatActivity) album).getSupportActionBar();
        String chosen = album.getString(R.string.comm_title_choice_nums);
        View window = album.getWindow().getDecorView();
        for (int i = 0; i < 5 && !java.text.MessageFormat.format(chosen, 0).contentEquals(bar.getTitle()); i++) {
            int[] at = new int[2];
            grid.getChildAt(0).getLocationInWindow(at);
            long t = android.os.SystemClock.uptimeMillis();
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
        }
        for (int i = 0; i < 2; i++) {
            TestApp.tap(grid.getChildAt(i));
            org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals(java.text.MessageFormat.format(chosen, 2), bar.getTitle().toString());

        Activity collections = Robolectric.buildActivity(com.bririrex.app.ui.activity.CloudCollectionsActivity.class, new Intent().putExtra("extra_uuid", uuid)).setup().get();
        TextView select = collections.findViewById(R.id.tv_select);
        TextView back = collections.findViewById(R.id.tv_back);
        assertTrue(select.isShown() && select.getText().length() > 0 && back.getCompoundDrawables()[0] != null);
        until(() -> TestApp.find(collections.getWindow().getDecorView(), v -> v.getId() == R.id.tv_time && v.isShown()) != null);
        TestApp.tap(select);
        assertEquals(collections.getString(R.string.comm_btn_check_all), back.getText().toString());
    }

    /** On a car display (its 16:9 sizes) the camera search's row holds the password field: a finger types a short password into it and Connect refuses it. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi")
    public void theCarDisplaysPasswordTakesAFinger() throws Exception {
        android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(java.util.Collections.singletonList(org.robolectric.shadows.ShadowScanResult
                .newInstance("standin_cam_0001", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        TestApp.init();
        HicarServiceMgr.isHiCarMode = true;
        try {
            com.bririrex.app.ui.hicar.AdaptiveMgr.getInstance().initScreen(RuntimeEnvironment.getApplication()); // as the car link's start does
            HicarSearchDeviceActivity search = Robolectric.buildActivity(HicarSearchDeviceActivity.class).setup().get();
            android.widget.ListView list = search.findViewById(R.id.lv_device_wifi);
            until(() -> list.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing()); // the search has ended
            EditText pwd = list.getChildAt(0).findViewById(R.id.et_device_pwd);
            TestApp.tap(pwd);
            assertTrue(pwd.isFocused());
            pwd.setText("1234567"); // the keyboard's words go to the focused field
            TestApp.tap(list.getChildAt(0).findViewById(R.id.btn_connect_device));
            assertTrue(pwd.getError() != null);
        } finally {
            HicarServiceMgr.isHiCarMode = false;
        }
    }

    /** The phone album's top bar has its back picture and select word, finger-high: a tap on select turns back into "Select all"; My orders' titles stand above the list and a finger on one shows its page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void thePhoneAlbumsSelectAndTheOrderTitlesTakeAFinger() throws Exception {
        AppLib lib = TestApp.init();
        videoEditor(); // a video in the app's folder
        lib.localResMgr.scanLocalFile();
        Activity album = Robolectric.buildActivity(com.bririrex.app.ui.activity.LocalAlbumActivity.class).setup().get();
        TextView select = album.findViewById(R.id.btn_album_select);
        TextView back = album.findViewById(R.id.btn_album_back);
        assertTrue(select.getHeight() >= 96 && back.getCompoundDrawables()[0] != null);
        TestApp.tap(select);
        assertEquals(album.getString(R.string.comm_btn_check_all), back.getText().toString());

        Activity orders = Robolectric.buildActivity(com.bririrex.app.ui.pistore.order.activity.MineOrderActivity.class).setup().get();
        View strip = orders.findViewById(R.id.indicator);
        ViewPager pager = orders.findViewById(R.id.viewpager);
        assertTrue(strip.getBottom() <= pager.getTop() && strip.getHeight() >= 96);
        TestApp.tap(TestApp.find(strip, v -> v instanceof TextView && orders.getString(R.string.label_has_delivery).contentEquals(((TextView) v).getText())));
        assertEquals(2, pager.getCurrentItem());
    }

    /** On a car display (its 16:9 sizes) the album, as the car main screen's album entry opens it, lists the phone's video: a cell with its time. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi")
    public void theCarDisplaysAlbumListsThePhonesFiles() throws Exception {
        AppLib lib = TestApp.init();
        videoEditor(); // a video in the app's folder, taken at 12:00
        lib.localResMgr.scanLocalFile();
        HicarServiceMgr.isHiCarMode = true;
        try {
            com.bririrex.app.ui.hicar.AdaptiveMgr.getInstance().initScreen(RuntimeEnvironment.getApplication()); // as the car link's start does
            Activity album = Robolectric.buildActivity(com.bririrex.app.ui.hicar.activity.HicarAlbumListActivity.class).setup().get();
            GridView grid = album.findViewById(R.id.gridview);
            View cell = TestApp.await(() -> TestApp.find(grid, v -> v.getId() == R.id.tv_time));
            assertEquals("12:00", ((TextView) cell).getText().toString());
        } finally {
            HicarServiceMgr.isHiCarMode = false;
        }
    }

    /** On a car display (1280x720, its 16:9 sizes) the camera settings' parking options show their words whole: each word's ink lies in its box and on the screen. */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words are measured by the font only there
    public void theCarDisplaysParkingOptionsShowTheirWordsWhole() throws Exception {
        Device dev = wifiCamera();
        HicarServiceMgr.isHiCarMode = true;
        try {
            com.bririrex.app.ui.hicar.AdaptiveMgr.getInstance().initScreen(RuntimeEnvironment.getApplication()); // as the car link's start does
            Intent it = new Intent(RuntimeEnvironment.getApplication(), com.bririrex.app.ui.hicar.activity.HicarSettingDeviceActivity.class)
                    .putExtra("extra_uuid", dev.devUuid).putExtra("extra_bssid", dev.bssid);
            Activity settings = Robolectric.buildActivity(com.bririrex.app.ui.hicar.activity.HicarSettingDeviceActivity.class, it).setup().get();
            until(() -> settings.findViewById(R.id.parking_video_mode_suoshi).isSelected()); // the camera's parking mode read
            ShadowLooper.idleMainLooper(); // laid out with the camera's values
            for (int id : new int[]{R.id.parking_video_mode_suoshi, R.id.parking_video_mode_normal, R.id.parking_video_mode_sleep}) {
                TextView option = settings.findViewById(id);
                option.requestRectangleOnScreen(new Rect(0, 0, option.getWidth(), option.getHeight()), true);
                android.text.Layout words = option.getLayout();
                int last = words.getLineCount() - 1;
                Rect ink = new Rect();
                option.getPaint().getTextBounds(option.getText().toString(), words.getLineStart(last), words.getLineEnd(last), ink);
                float right = 0;
                for (int i = 0; i <= last; i++) {
                    right = Math.max(right, words.getLineRight(i));
                }
                Rect shown = new Rect(0, 0, (int) Math.ceil(right), words.getLineBaseline(last) + ink.bottom); // down to the last line's ink
                assertTrue(option.getText() + " " + shown, new Rect(0, 0, option.getWidth(), option.getHeight()).contains(shown));
                Rect seen = new Rect(shown); // what the parents that clip leave of it
                ((ViewGroup) option.getParent()).getChildVisibleRect(option, seen, null);
                assertEquals(option.getText() + " on the screen", shown.width() + "x" + shown.height(), seen.width() + "x" + seen.height());
            }
        } finally {
            HicarServiceMgr.isHiCarMode = false;
        }
    }

    /** The WiFi camera stand-in logged in at its address, without the discovery (whose probes name no port). */
    private static Device cameraAtItsAddress() throws Exception {
        AppLib lib = TestApp.init();
        Device dev = new Device();
        dev.ssid = System.getProperty("standin.camera.ssid", "standin_cam_0001");
        dev.bssid = "02:00:00:00:00:01";
        dev.setIpAddr(System.getProperty("app.camera_ip"));
        assertEquals(0, lib.devMgr.connectDev(dev, 0, true, true, false));
        return dev;
    }

    private static DeviceSettingNewActivity settings(Device dev) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingNewActivity.class)
                .putExtra("extra_uuid", dev.devUuid).putExtra("extra_bssid", dev.bssid);
        return Robolectric.buildActivity(DeviceSettingNewActivity.class, it).setup().get();
    }

    /** A finger on the settings row with this word, once the camera's answer shows it; returns the page's box. */
    private static View openRow(DeviceSettingNewActivity a, int word) throws Exception {
        View row = TestApp.await(() -> TestApp.find(a.findViewById(R.id.device_setting_scroll_view),
                v -> v.isShown() && v instanceof TextView && a.getString(word).contentEquals(((TextView) v).getText())));
        a.findViewById(R.id.device_setting_scroll_view).scrollTo(0, row.getTop());
        TestApp.tap(row);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return a.findViewById(R.id.fl_device_setting_fragment_container);
    }

    private static String cameraHolds(Device dev, String key) {
        return com.bririrex.app.sdk.utils.JsonUtils.unpackGeneralRes2Comm(AppLib.getInstance().devMgr.generalQueryParams(dev, new String[]{key}).jsonRstData).optString(key);
    }

    /**
     * The camera settings list a row for each further page whose value the camera reports, with the page's title;
     * a finger's pick on the screen brightness page is saved on the camera and checked again when the settings reopen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theSettingsOpenTheCamerasFurtherPagesAndKeepTheirPicks() throws Exception {
        Device dev = cameraAtItsAddress();
        DeviceSettingNewActivity a = settings(dev);
        for (int word : new int[]{R.string.title_aigorithm_tips, R.string.device_setting_speaker_volume, R.string.function_screen_saver,
                R.string.device_setting_format_sd_card_periodically, R.string.device_setting_battery_protect, R.string.device_setting_car_flame_out,
                R.string.device_setting_record_frame, R.string.setting_lable_camera_power_time, R.string.device_setting_capture_relation_video}) {
            TestApp.await(() -> TestApp.find(a.findViewById(R.id.device_setting_scroll_view),
                    v -> v.isShown() && v instanceof TextView && a.getString(word).contentEquals(((TextView) v).getText())));
        }
        View box = openRow(a, R.string.device_setting_screen_brightness_level);
        RecyclerView levels = (RecyclerView) TestApp.await(() -> TestApp.find(box, v -> v instanceof RecyclerView && ((RecyclerView) v).getChildCount() == 4));
        String[] words = {"high", "mid", "low", "auto"};
        int now = java.util.Arrays.asList(words).indexOf(cameraHolds(dev, "screen_brightness_level"));
        assertTrue(((android.widget.CheckBox) levels.getChildAt(now).findViewById(R.id.cb_change_param)).isChecked());
        int pick = (now + 1) % 4;
        TestApp.tap(levels.getChildAt(pick));
        until(() -> words[pick].equals(cameraHolds(dev, "screen_brightness_level")));
        a.finish();
        dev.params.screenBrightnessLevel = now;
        DeviceSettingNewActivity again = settings(dev);
        until(() -> dev.params.screenBrightnessLevel == pick); // read from the camera
        View reopened = openRow(again, R.string.device_setting_screen_brightness_level);
        RecyclerView shown = (RecyclerView) TestApp.await(() -> TestApp.find(reopened, v -> v instanceof RecyclerView && ((RecyclerView) v).getChildCount() == 4));
        assertTrue(((android.widget.CheckBox) shown.getChildAt(pick).findViewById(R.id.cb_change_param)).isChecked());
    }

    /**
     * The AI algorithm page: a finger's sensitivity is saved on the camera; its installation guide's Confirm opens the
     * calibration screen over the camera's live picture, whose Done resets the camera's calibration and closes it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theAiAlgorithmPagesGuideCalibratesOverTheLivePicture() throws Exception {
        Device dev = cameraAtItsAddress();
        DeviceSettingNewActivity a = settings(dev);
        View page = openRow(a, R.string.title_aigorithm_tips);
        View high = TestApp.await(() -> page.findViewById(R.id.cl_adas_high));
        boolean wasHigh = ((android.widget.CheckBox) page.findViewById(R.id.cb_adas_high)).isChecked();
        TestApp.tap(wasHigh ? page.findViewById(R.id.cl_adas_low) : high);
        until(() -> (wasHigh ? "low" : "high").equals(cameraHolds(dev, "ai_algorithm_sensitivity")));
        TestApp.tap(page.findViewById(R.id.cl_guide_install));
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_simple_dialog_confirm));
        List<ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Activity check = Robolectric.buildActivity(com.bririrex.app.ui.activity.CommonFragmentActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        until(() -> players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED
                && DataSource.toDataSource(dev.getLiveUrl()).equals(p.getDataSource())));
        TestApp.tap(check.findViewById(R.id.tv_validate_finish));
        until(check::isFinishing);
    }
}
