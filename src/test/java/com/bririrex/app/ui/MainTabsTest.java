package com.bririrex.app.ui;

import static com.bririrex.app.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.LocationClient;
import com.bririrex.app.StandIns;
import com.bririrex.app.VApplication;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.ui.activity.AvataActivity;
import com.bririrex.app.ui.activity.CameraLiveActivity;
import com.bririrex.app.ui.activity.LoginActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.ScanQRCodeActivity;
import com.bririrex.app.ui.activity.ShareEditActivity;
import com.bririrex.app.ui.pistore.activity.PointsCenterActivity;
import com.bririrex.app.ui.pistore.detail.activity.PiStoreWareDetailActivity;
import com.bririrex.app.ui.usermsg.ui.UsermsgListActivity;
import com.cam.ddpai_overseas.R;
import com.yalantis.ucrop.UCropActivity;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The main screen's Community and Mine tabs as a new user sees and taps them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TestApp.PhoneGeocoder.class)
public class MainTabsTest {
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    private static ActivityController<MainActivity> shown;

    /** The main screen is closed, so that its lists' late loads lay out no window of a finished test. */
    @After
    public void closeMain() {
        if (shown != null) {
            shown.pause().stop().destroy();
            shown = null;
        }
    }

    /** The main screen, as the splash opens it, showing the tab with this title. */
    private static MainActivity mainOn(int title) {
        TestApp.init();
        VCacheUtil.init(VApplication.getContext()); // as the splash does
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shown.get();
        ViewPager pager = main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (main.getString(title).contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i, false);
            }
        }
        return main;
    }

    @Test
    public void communityTabGivesItsPagerTheRoomUnderTheTitlesAndListsTheStories() throws Exception {
        MainActivity main = mainOn(R.string.main_fragment_onroad);
        View titles = main.findViewById(R.id.mi_square_tab);
        View pager = main.findViewById(R.id.vp_square);
        until(() -> pager.getHeight() > 0);
        assertTrue("title row " + titles.getHeight(), titles.getHeight() > 0 && titles.getHeight() < pager.getHeight() / 4);
        RecyclerView feed = main.findViewById(R.id.rv_on_road_category);
        until(() -> feed.getHeight() > 0 && feed.getChildCount() > 0);
    }

    @Test
    public void communityTitlesStartBelowTheActionBar() throws Exception {
        MainActivity main = mainOn(R.string.main_fragment_onroad);
        View titles = main.findViewById(R.id.rl_on_road_tab_container);
        View bar = main.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar_container);
        until(() -> titles.isShown() && titles.getHeight() > 0);
        for (int i = 0; i < 20; i++) { // the tab's window flags (content under the bars) lay it out again
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        int[] at = new int[2];
        titles.getLocationInWindow(at);
        assertTrue("titles at " + at[1] + ", bar " + bar.getHeight(), at[1] >= bar.getBottom());
    }

    @Test
    public void storyEditorsTopicAndPublishTakeAFinger() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "editor");
        User me = lib.userMgr.getUser();
        LocationClient.setAgreePrivacy(true);
        System.setProperty(LocationClient.PROPERTY, "52.5163,13.3777"); // the phone's geocoder names the fix
        String[] pictures = TestApp.pictures("2024030512060");
        ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, new Intent().putExtra("select_result_list", pictures)).setup().get();
        ((TextView) editor.findViewById(R.id.story_desc_edit)).setText("Published by a finger");
        RecyclerView topics = editor.findViewById(R.id.rv_share_topic);
        until(() -> topics.getChildCount() > 0 && topics.getChildAt(0).getHeight() > 0);
        TestApp.tap(topics.getChildAt(0));
        TestApp.tap(editor.findViewById(R.id.location_layout));
        TextView place = editor.findViewById(R.id.location_text);
        until(() -> "Pariser Platz".contentEquals(place.getText()));
        System.clearProperty(LocationClient.PROPERTY);
        Thread.sleep(1000); // the app drops a publish within a second of the editor's opening, by the wall clock
        TestApp.tap(editor.findViewById(R.id.btn_common_right));
        until(() -> {
            try {
                return !lib.userMgr.storageMgr.queryHotFragByUser(1, 50, me.id).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** With a journey shown (and no speed test card, which this build doesn't support), the Mine tab's QR code row lies above the tab bar and a finger opens the scanner; its Messages word is finger-high and a finger opens the messages. */
    @Test
    public void mineTabsQrCodeTakesAFingerBesideAJourney() throws Exception {
        MainActivity main = mainOn(R.string.main_fragment_onroad);
        TestApp.logInNewUser(AppLib.getInstance(), "qr");
        MotionTrack track = new MotionTrack();
        track.createTime = System.currentTimeMillis();
        track.totalTime = 1800;
        LocalStoryService.instance().trackDao.insert(track);
        TestApp.tap(TestApp.find(main.findViewById(R.id.main_tabs), v -> v instanceof TextView && main.getString(R.string.main_fragment_setting).contentEquals(((TextView) v).getText())));
        until(() -> main.findViewById(R.id.drive_score_layout).isShown());
        View messages = main.findViewById(R.id.tv_row_msg);
        assertTrue(messages.getHeight() >= 48 * messages.getResources().getDisplayMetrics().density);
        TestApp.tap(messages);
        assertEquals(UsermsgListActivity.class.getName(), TestApp.await(() -> shadowOf(main).getNextStartedActivity()).getComponent().getClassName());
        TestApp.tap(main.findViewById(R.id.table_row_qr_move_the_car));
        Intent next = TestApp.await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(ScanQRCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The avatar changed twice from the album, each pick cropped (to the same file): the Mine tab shows the second picture. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // a picture is drawn only when it is decoded
    public void mineTabShowsTheSecondAvatarChange() throws Exception {
        MainActivity main = mainOn(R.string.main_fragment_setting);
        AppLib lib = AppLib.getInstance();
        TestApp.logInNewUser(lib, "avatar");
        View avatar = main.findViewById(R.id.table_row_personal).findViewById(R.id.avatar_view);
        for (int colour : new int[]{Color.GREEN, Color.BLUE}) {
            java.io.File picked = new java.io.File(main.getCacheDir(), "picked.png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
                Bitmap.createBitmap(new int[]{colour}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            AvataActivity screen = Robolectric.buildActivity(AvataActivity.class, new Intent().putExtra("extra_user", (android.os.Parcelable) lib.userMgr.getUser())).setup().get();
            TestApp.tap(screen.findViewById(R.id.iv_img_menu));
            TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_local_pic));
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
            UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
            shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            until(() -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // Glide's fade
                return TestApp.pixels(avatar, p -> Math.abs(Color.green(p) - Color.green(colour)) + Math.abs(Color.blue(p) - Color.blue(colour)) < 60) > avatar.getWidth() * avatar.getHeight() / 4;
            });
        }
    }

    /** The Community square's titles stand apart, each its own finger target: a tap on "Popular" shows its page. */
    @Test
    public void communitySquareTitlesStandApart() throws Exception {
        MainActivity main = mainOn(R.string.main_fragment_onroad);
        View titles = main.findViewById(R.id.mi_square_tab);
        until(() -> titles.getHeight() > 0);
        View first = TestApp.find(titles, v -> v.getId() == R.id.tv_square_tab_title);
        View popular = TestApp.find(titles, v -> v instanceof TextView && main.getString(R.string.on_road_tab_hottest).contentEquals(((TextView) v).getText()));
        int[] a = new int[2], b = new int[2];
        first.getLocationInWindow(a);
        popular.getLocationInWindow(b);
        assertTrue("gap " + (b[0] - a[0] - first.getWidth()), b[0] - a[0] - first.getWidth() >= first.getHeight());
        TestApp.tap(popular);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_square)).getCurrentItem());
    }

    /**
     * A finger's pull-down on the Community square's Latest list refreshes it: a story posted after the list loaded shows;
     * once a swipe up has scrolled the list, a swipe down scrolls it back rather than refreshing.
     */
    @Test
    public void fingerPullDownOnLatestListsANewStory() throws Exception {
        MainActivity main = mainOn(R.string.main_fragment_onroad);
        AppLib lib = AppLib.getInstance();
        TestApp.logInNewUser(lib, "pull");
        ViewPager square = main.findViewById(R.id.vp_square);
        square.setCurrentItem(2, false); // Latest
        androidx.fragment.app.Fragment latest = ((FragmentPagerAdapter) square.getAdapter()).getItem(2);
        until(() -> latest.getView() != null);
        RecyclerView list = latest.getView().findViewById(R.id.rv_on_road_category);
        until(() -> list.getHeight() > 0 && list.getChildCount() > 0);
        Resfrag story = new Resfrag();
        story.des = "Pulled in " + System.nanoTime();
        lib.userMgr.storageMgr.insertResFrag2Svr(story, Collections.emptyList());
        swipe(list, 40, 300);
        until(() -> TestApp.find(list, v -> v instanceof TextView && story.des.contentEquals(((TextView) v).getText())) != null);
        swipe(list, 400, -500);
        int scrolled = list.computeVerticalScrollOffset();
        assertTrue(scrolled > 0);
        swipe(list, 40, 200);
        assertTrue(list.computeVerticalScrollOffset() < scrolled);
    }

    /** A finger's swipe from y px below the view's top, dy px down (up when negative), held still before it lifts. */
    private static void swipe(View v, int y, int dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        View window = v.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, at[1] + y, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at[1] + y + dy * i / 10f, 0));
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, at[1] + y + dy, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void fingerOnTheSignInNameOpensTheLoginScreen() throws Exception {
        MainActivity main = mainOn(R.string.main_fragment_setting);
        View name = main.findViewById(R.id.tv_nickname);
        until(() -> name.isShown() && name.getHeight() > 0);
        assertEquals(main.getString(R.string.login_and_register), ((android.widget.TextView) name).getText().toString());
        TestApp.tap(name);
        Intent next = TestApp.await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A signed-in user's camera added while the app runs: once the add guide's "Got it" brings back the add button, the
     * Device tab's card takes a finger on its connect button at once (the live view opens) and on the store's "See the
     * product", whose "Your points" leads on to the points centre.
     */
    @Test
    public void theCameraCardsButtonsTakeAFinger() throws Exception {
        Device dev = new Device();
        dev.ssid = "standin_cam_0001";
        dev.bssid = "02:00:00:00:00:01";
        LocationClient.setAgreePrivacy(true); // as agreed at the splash: with a fix the main screen's serial check ends in this test
        System.setProperty(LocationClient.PROPERTY, "52.5163,13.3777");
        // the phone's part: its WiFi joined to the camera's, the storage and location the live view asks for
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(dev.ssid);
        shadowOf(wifi).setBSSID(dev.bssid);
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = mainOn(R.string.device);
        // a new install's guide, not yet seen: VParams keeps an earlier test's settings, where a camera's card showed it
        com.bririrex.app.sdk.sharedata.VParams.putParam("add_device_guide_tagboolean", false);
        AppLib lib = AppLib.getInstance();
        TestApp.logInNewUser(lib, "card");
        assertEquals(0, lib.devMgr.connectToDev(dev, dev.loginLevel, false));
        View known = TestApp.await(() -> main.getWindow().getDecorView().findViewById(R.id.btn_guide_known));
        until(() -> known.getHeight() > 0);
        TestApp.tap(known);
        View add = main.findViewById(R.id.iv_menu_add);
        until(() -> add.isShown() && add.getHeight() > 0);
        View connect = main.findViewById(R.id.btn_connect_device);
        assertTrue(connect.getHeight() >= 96);
        TestApp.tap(connect);
        assertEquals(CameraLiveActivity.class.getName(), TestApp.await(() -> shadowOf(main).getNextStartedActivity()).getComponent().getClassName());
        lib.shoppingService.asyncQueryRecommendProduct(); // the store's answer for the kept camera, as the tab asks it at its start
        until(() -> main.findViewById(R.id.product_link) != null && main.findViewById(R.id.product_link).isShown());
        View product = main.findViewById(R.id.product_link);
        assertTrue(product.getHeight() >= 96);
        TestApp.tap(product);
        PiStoreWareDetailActivity ware = Robolectric.buildActivity(PiStoreWareDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View points = ware.findViewById(R.id.tv_current_points);
        assertTrue(points.getHeight() >= 96);
        Thread.sleep(1600); // the app drops a tap within 1.5 s of the last one, by the wall clock
        TestApp.tap(points);
        assertEquals(PointsCenterActivity.class.getName(), shadowOf(ware).getNextStartedActivity().getComponent().getClassName());
        lib.devMgr.deviceDisconnected(dev); // the next tests' phone is off the camera's WiFi
        until(() -> com.bririrex.app.sdk.utils.VThreadPool.getInstance().getThreadPool().getActiveCount() == 0);
        System.clearProperty(LocationClient.PROPERTY);
    }
}
