package com.bririrex.app.sdk.bz.devmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.handler.DeviceMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.ui.activity.CameraLiveActivity;
import com.bririrex.app.ui.activity.SearchDeviceActivity;
import com.cam.ddpai_overseas.R;

import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The WiFi camera through the app's device code against the camera stand-in on 127.0.0.1; the
 * base-info rules are fed to the device handler as camera replies; album names.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiCameraTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** The program's own start of its modules, as the splash runs it (once: it probes a fixed host). */
    @Before
    public void appLib() {
        if (AppLib.getInstance().alarmMgr != null) {
            return;
        }
        TestApp.provider();
        AppLib lib = AppLib.getInstance();
        lib.appContext = RuntimeEnvironment.getApplication();
        lib.globalHandler = VApplication.getApplication().globalUiHanlder;
        lib.preUiInit();
        lib.firstInit();
    }

    /** liveView turns real view animations on for the JVM: the next test finds them off, as a new JVM starts them. */
    @After
    public void animationsOff() {
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false);
    }

    /** Discovery finds the camera over HTTP, the login passes, and the camera of an overseas model is added. */
    @Test
    public void connectAddsTheCamera() {
        Device dev = new Device();
        dev.ssid = "standin_cam_0001";
        dev.bssid = "02:00:00:00:00:01";
        assertEquals(0, AppLib.getInstance().devMgr.connectToDev(dev, dev.loginLevel, false));
        assertEquals("127.0.0.1", dev.ipAddrStr);
        assertEquals(0, dev.devApiType);
        assertTrue(dev.isConnected);
        assertEquals(VerConstant.CAM_MODEL_DDPAI_X2P_OVERSEAS, dev.model);
    }

    /**
     * A new user adds the camera from the connect screen: the phone's scan lists its WiFi, the password is typed
     * and the row's connect button tapped; the camera is kept and its live view opens.
     */
    @Test
    public void connectScreenAddsTheCameraFromTheScan() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("standin_cam_0001");
        shadowOf(info).setBSSID("02:00:00:00:00:02");
        shadowOf(wm).setConnectionInfo(info);
        wm.setWifiEnabled(true);
        shadowOf(wm).setScanResults(java.util.Collections.singletonList(org.robolectric.shadows.ShadowScanResult
                .newInstance("standin_cam_0001", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
        // the app's phone services on this test's application, whose WiFi gives the scan
        TestApp.init();
        SearchDeviceActivity screen = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        android.widget.ListView list = screen.findViewById(R.id.lv_device_wifi);
        // the scan row (a camera already kept would not be listed again), then the hint row
        TestApp.until(() -> list.getAdapter().getCount() > 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        ((android.widget.EditText) row.findViewById(R.id.et_device_pwd)).setText("1234567890");
        row.findViewById(R.id.btn_connect_device).performClick();
        android.content.Intent live = TestApp.await(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals(CameraLiveActivity.class.getName(), live.getComponent().getClassName());
        Device dev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(live.getStringExtra("extra_uuid"), "02:00:00:00:00:02");
        assertTrue(dev.isConnected);
        assertEquals(VerConstant.CAM_MODEL_DDPAI_X2P_OVERSEAS, dev.model);
        assertTrue(AppLib.getInstance().devMgr.getDevs().contains(dev));
    }

    /**
     * The live view's snapshot, tapped as a finger does under the picture: the camera takes the picture
     * (API_PreviewCapture) and the capture dialog downloads it into the camera's picture folder on the phone, a row
     * of the phone album.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void snapshotLandsAsAPictureOnThePhone() throws Exception {
        Device dev = new Device();
        dev.ssid = "standin_cam_0001";
        dev.bssid = "02:00:00:00:00:03";
        onCameraWifi(dev);
        TestApp.init();
        // the phone's part: the app may write its folders
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowStatFs.registerStats(com.bririrex.app.sdk.bz.phone.bs.StorageMgr.SDCARD_ROOT_PATH, 1 << 20, 1 << 20, 1 << 20);
        assertEquals(0, AppLib.getInstance().devMgr.connectToDev(dev, dev.loginLevel, false));
        java.io.File dir = new java.io.File(com.bririrex.app.sdk.bz.phone.bs.StorageMgr.getTrunkPath(dev, 0));
        CameraLiveActivity live = liveView(dev, new java.util.concurrent.CopyOnWriteArrayList<>());
        TestApp.tap(live.findViewById(R.id.iv_snapshot_btn));
        TestApp.until(() -> {
            java.io.File[] pics = dir.listFiles((d, n) -> n.startsWith("A_") && n.endsWith(".jpg"));
            return pics != null && pics.length == 1 && android.graphics.BitmapFactory.decodeFile(pics[0].getPath()) != null;
        });
        // in the phone album's database, which its Pictures tab lists
        java.io.File pic = dir.listFiles((d, n) -> n.startsWith("A_"))[0];
        TestApp.until(() -> AppLib.getInstance().localResMgr.imageDao.queryAllExist().stream().anyMatch(i -> i.localUrl.equals(pic.getPath())));
        live.finish();
    }

    /**
     * The live view's lens switch, tapped as a finger does once the stream shows: the rear lens (which the camera
     * reports connected) becomes the one operated and the player is given its stream, /liveRTSP/av5.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void liveViewSwitchesToTheRearLens() throws Exception {
        java.util.List<ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        Device dev = new Device();
        dev.ssid = "standin_cam_0001";
        dev.bssid = "02:00:00:00:00:05";
        TestApp.init();
        assertEquals(0, AppLib.getInstance().devMgr.connectToDev(dev, dev.loginLevel, false));
        TestApp.until(() -> dev.isSupportSwitch());
        CameraLiveActivity live = liveView(dev, players);
        android.view.View lens = live.findViewById(R.id.media_switch_btn2);
        TestApp.until(lens::isEnabled);
        TestApp.tap(lens);
        TestApp.until(() -> dev.getCurOprDev().isPostCamDev());
        assertTrue(dev.getCurOprDev().getLiveUrl().endsWith("/liveRTSP/av5"));
        TestApp.await(() -> playing(players, dev.getCurOprDev().getLiveUrl()));
        live.finish();
    }

    /**
     * A camera whose WiFi is named "Hi- DDPAI-": its live view asks for the forced password change,
     * and a finger on "Use the default password" saves that password on the camera under the HiLink name the change gives.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aHiLinkCameraTakesTheForcedPasswordChange() throws Exception {
        Device dev = new Device();
        dev.ssid = "Hi- DDPAI-0009";
        dev.bssid = "02:00:00:00:00:0e";
        System.setProperty("standin.camera.ssid", dev.ssid);
        try {
            onCameraWifi(dev);
            TestApp.init();
            assertEquals(0, AppLib.getInstance().devMgr.connectToDev(dev, dev.loginLevel, false));
            CameraLiveActivity live = liveView(dev, new java.util.concurrent.CopyOnWriteArrayList<>());
            TestApp.tap(TestApp.await(() -> shownInDialog(v -> v.getId() == R.id.btn_force_modify_default)));
            android.app.Activity settings = Robolectric.buildActivity(com.bririrex.app.ui.activity.DeviceSettingNewActivity.class,
                    shadowOf(live).getNextStartedActivity()).setup().get();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); // its delay
            TestApp.until(settings::isFinishing); // saved, and the phone back on the camera's WiFi
            JSONObject info = ((JsonRspMsg) com.bririrex.app.sdk.api.RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GetBaseInfo, null)).jsonRstData;
            assertEquals("HiLink-CAMERA-Hi- DDPAI-0009", info.getString("nickname"));
            assertEquals("1234567890", info.getString("password"));
            live.finish();
        } finally {
            System.clearProperty("standin.camera.ssid");
            // the camera's WiFi name and password as the other tests find them
            new com.bririrex.app.sdk.bz.devmgr.router.DDPDeviceRouterImpl().setDeviceWifiAccount(dev, "standin_cam_0001",
                    System.getProperty("standin.camera.wifipwd", "1234567890"));
            AppLib.getInstance().devMgr.deviceDisconnected(dev);
            org.robolectric.shadows.ShadowView.setUseRealViewAnimations(false); // liveView's
        }
    }

    /**
     * A rear-lens model off isNotSupportPictureInPicture, reversing: a finger on its
     * picture-in-picture window makes the rear lens the big picture, which shows the reversing view.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pictureInPictureTapShowsTheReversingRearLens() throws Exception {
        java.util.List<ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        Device dev = new Device();
        dev.ssid = "standin_cam_0001";
        dev.bssid = "02:00:00:00:00:0d";
        System.setProperty("standin.camera.model", "DDPai S1000_Overseas");
        System.setProperty("standin.camera.reversing", "on");
        try {
            TestApp.init();
            assertEquals(0, AppLib.getInstance().devMgr.connectToDev(dev, dev.loginLevel, false));
            TestApp.until(() -> dev.isSupportSwitch());
            CameraLiveActivity live = liveView(dev, players);
            android.view.View small = live.findViewById(R.id.small_surface_layout);
            TestApp.until(() -> small.isShown() && small.getHeight() > 0);
            TestApp.tap(small);
            TestApp.until(() -> dev.getCurOprDev().isPostCamDev() && live.findViewById(R.id.cl_reversing_container).isShown());
            assertTrue(dev.getCurOprDev().getLiveUrl().endsWith("/liveRTSP/av5"));
            live.finish();
            // the live view's tasks end while the camera is still of this kind
            settle();
        } finally {
            System.clearProperty("standin.camera.model");
            System.clearProperty("standin.camera.reversing");
        }
    }

    /** Lets the app's tasks of a test end before the next test (up to 15 s; a main screen's cloud query may outlast them). */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 300 && com.bririrex.app.sdk.utils.VThreadPool.getInstance().getThreadPool().getActiveCount() > 1; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The last live view that liveView opened, for the system's stop and restart. */
    static org.robolectric.android.controller.ActivityController<CameraLiveActivity> lastLiveView;

    /**
     * The camera's live view as its card opens it, once the front lens's stream shows its first frame (the
     * controls answer from then on) and the first view's guide has been closed by its "Got it".
     */
    static CameraLiveActivity liveView(Device dev, java.util.List<ShadowMediaPlayer> players) throws Exception {
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), CameraLiveActivity.class)
                .putExtra("extra_uuid", dev.devUuid).putExtra("extra_bssid", dev.bssid);
        CameraLiveActivity live = (lastLiveView = Robolectric.buildActivity(CameraLiveActivity.class, intent).setup()).get();
        TestApp.await(() -> playing(players, dev.getLiveUrl())).invokeInfoListener(android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        for (android.view.View known; (known = live.getWindow().getDecorView().findViewById(R.id.btn_guide_known)) != null
                && known.isShown(); ) {
            TestApp.tap(known);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        return live;
    }

    /** The player that plays this address, or null. */
    static ShadowMediaPlayer playing(java.util.List<ShadowMediaPlayer> players, String url) {
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED
                    && org.robolectric.shadows.util.DataSource.toDataSource(url).equals(p.getDataSource())) {
                return p;
            }
        }
        return null;
    }

    /**
     * The card's format from the camera settings by finger (Storage, Format, Confirm): its progress dialog, which the
     * storage page fixes at 70% x 30% of the screen's width, shows the whole of its sentence.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the words' real widths
    public void formatDialogShowsItsWholeSentence() throws Exception {
        Device dev = new Device();
        dev.ssid = "standin_cam_0001";
        dev.bssid = "02:00:00:00:00:07";
        TestApp.init();
        android.app.Activity settings = storagePage(dev);
        // the page has read the card
        TestApp.until(() -> settings.findViewById(R.id.tv_total_storage) != null
                && ((android.widget.TextView) settings.findViewById(R.id.tv_total_storage)).length() > 0);
        TestApp.tap(settings.findViewById(R.id.btn_storage_format));
        String sentence = settings.getString(R.string.dialog_operate_storage_format);
        // the format command is held, so the camera's card, which other tests read, is kept
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(command -> { });
        try {
            TestApp.tap(TestApp.await(() -> shownInDialog(v -> v.getId() == R.id.btn_info_confirm)));
            android.widget.TextView words = (android.widget.TextView) TestApp.await(() -> shownInDialog(v -> v instanceof android.widget.TextView
                    && sentence.contentEquals(((android.widget.TextView) v).getText()) && v.getHeight() > 0));
            android.graphics.Rect seen = new android.graphics.Rect();
            assertTrue(words.getGlobalVisibleRect(seen) && seen.height() == words.getHeight()); // inside the window
            assertTrue(words.getLayout().getHeight() + words.getTotalPaddingTop() + words.getTotalPaddingBottom() <= words.getHeight());
        } finally {
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /** The camera connected, its settings' Storage page opened by a finger on its row. */
    private static android.app.Activity storagePage(Device dev) {
        assertEquals(0, AppLib.getInstance().devMgr.connectToDev(dev, dev.loginLevel, false));
        android.app.Activity settings = Robolectric.buildActivity(com.bririrex.app.ui.activity.DeviceSettingNewActivity.class,
                new android.content.Intent().putExtra("extra_uuid", dev.devUuid).putExtra("extra_bssid", dev.bssid)).setup().get();
        android.view.View storage = settings.findViewById(R.id.tv_setting_storage);
        settings.findViewById(R.id.device_setting_scroll_view).scrollTo(0, storage.getTop());
        TestApp.tap(storage);
        return settings;
    }

    /**
     * A camera with a second card (the stand-in's standin.camera.extcard): its Storage page shows both cards' sizes, and
     * a finger on each tab title (card health, usage) turns the tabs' pager to that page and marks the title.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void storagePageOfTwoCardsShowsBothAndItsTabs() throws Exception {
        Device dev = new Device();
        dev.ssid = "standin_cam_0001";
        dev.bssid = "02:00:00:00:00:08";
        TestApp.init();
        System.setProperty("standin.camera.extcard", "true");
        try {
            android.app.Activity settings = storagePage(dev);
            androidx.viewpager.widget.ViewPager tabs = settings.findViewById(R.id.viewpager_device_storage);
            TestApp.until(() -> tabs.isShown());
            android.view.View cards = settings.findViewById(R.id.vp_multi_device_storage);
            for (long size : new long[]{dev.resStatis.storeAllSize, dev.resStatis.ext_storeAllSize}) {
                String shown = com.bririrex.app.sdk.utils.FileUtils.showFileSize(size);
                assertTrue(shown, TestApp.find(cards, v -> v instanceof android.widget.TextView
                        && ((android.widget.TextView) v).getText().toString().endsWith(": " + shown)) != null);
            }
            // a finger on Usage, then on Card health: the pager turns to that page and the title is marked
            for (int page : new int[]{1, 0}) {
                android.widget.TextView title = settings.findViewById(page == 1 ? R.id.btn_use_frequency : R.id.btn_health_monitor);
                TestApp.tap(title);
                assertEquals(page, tabs.getCurrentItem());
                assertEquals(settings.getColor(R.color.black_full), title.getCurrentTextColor());
            }
        } finally {
            System.clearProperty("standin.camera.extcard");
        }
    }

    /** The shown view of a shown dialog that passes the test, or null. */
    private static android.view.View shownInDialog(java.util.function.Predicate<android.view.View> which) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.view.View v = d.isShowing() ? TestApp.find(d.getWindow().getDecorView(), x -> x.isShown() && which.test(x)) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * The camera's microphone from the Device tab's quick-setting sheet: its tile is tapped off, the camera keeps
     * the setting, and the sheet opened again reads it back from the camera; a second tap turns it on again.
     */
    @Test
    public void quickSettingTogglesTheMicrophone() throws Exception {
        Device dev = new Device();
        dev.ssid = "standin_cam_0001";
        dev.bssid = "02:00:00:00:00:06";
        onCameraWifi(dev);
        TestApp.init();
        com.bririrex.app.ui.activity.MainActivity main = deviceTab();
        // the camera is connected once the app has started (its first feed load leaves a camera's WiFi)
        TestApp.until(() -> main.findViewById(R.id.tv_add_btn).isShown());
        assertEquals(0, AppLib.getInstance().devMgr.connectToDev(dev, dev.loginLevel, false));
        android.view.View menu = main.findViewById(R.id.tv_menu_action);
        TestApp.until(() -> menu.isShown());
        android.view.View known = main.getWindow().getDecorView().findViewById(R.id.btn_guide_known);
        if (known != null) {
            TestApp.until(() -> known.getHeight() > 0);
            TestApp.tap(known);
        }
        String on = String.format(main.getString(R.string.quick_setting_mic), main.getString(R.string.common_on));
        String off = String.format(main.getString(R.string.quick_setting_mic), main.getString(R.string.common_off));
        TestApp.tap(menu);
        TestApp.tap(TestApp.await(() -> micTile(on)));
        TestApp.until(() -> "off".equals(micSwitch(dev)));
        TestApp.tap(latestSheet().findViewById(R.id.iv_dismiss_bottom_dialog));
        dev.params.isOpenMIC = true; // a stale value on the phone: the sheet opened again reads the camera's
        TestApp.tap(menu);
        TestApp.tap(TestApp.await(() -> micTile(off)));
        TestApp.until(() -> "on".equals(micSwitch(dev)));
        TestApp.tap(latestSheet().findViewById(R.id.iv_dismiss_bottom_dialog));
    }

    /** The phone's part: its WiFi joined to the camera's. */
    private static void onCameraWifi(Device dev) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(dev.ssid);
        shadowOf(wifi).setBSSID(dev.bssid);
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** The main screen, as the splash opens it, on its Device tab. */
    private static com.bririrex.app.ui.activity.MainActivity deviceTab() {
        com.bririrex.app.sdk.utils.VCacheUtil.init(VApplication.getContext()); // as the splash does
        com.bririrex.app.ui.activity.MainActivity main = Robolectric.buildActivity(com.bririrex.app.ui.activity.MainActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (main.getString(R.string.device).contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i, false);
            }
        }
        return main;
    }

    /** The card's connect button on the Device tab, once shown and the first view's guide is closed by its "Got it". */
    private static android.view.View cardConnect(com.bririrex.app.ui.activity.MainActivity main) throws Exception {
        android.view.View connect = main.findViewById(R.id.btn_connect_device);
        TestApp.until(() -> connect.isShown() && connect.getHeight() > 0);
        android.view.View known = main.getWindow().getDecorView().findViewById(R.id.btn_guide_known);
        if (known != null) {
            TestApp.until(() -> known.getHeight() > 0);
            TestApp.tap(known);
        }
        return connect;
    }

    private static android.view.View latestSheet() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The shown quick-setting tile with this text, once the sheet has read the camera. */
    private static android.view.View micTile(String text) {
        android.widget.PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return sheet == null || !sheet.isShowing() ? null : TestApp.find(sheet.getContentView(),
                v -> v.getId() == R.id.tv_device_quick_setting && text.contentEquals(((android.widget.TextView) v).getText()));
    }

    /** The camera's microphone setting, asked through the app's own query. */
    private static String micSwitch(Device dev) {
        JsonRspMsg rsp = AppLib.getInstance().devMgr.generalQueryParams(dev, new String[]{"mic_switch"});
        return rsp.faultNo != 0 ? "" : com.bririrex.app.sdk.utils.JsonUtils.unpackGeneralRes2Comm(rsp.jsonRstData).optString("mic_switch");
    }

    /**
     * The camera is removed from the Device tab's menu: its quick-setting sheet's "Delete camera" row, then the
     * confirm button; the camera leaves the app's list and the tab shows how to add one again.
     */
    @Test
    public void deviceMenuRemovesTheCamera() throws Exception {
        Device dev = new Device();
        dev.ssid = "standin_cam_0001";
        dev.bssid = "02:00:00:00:00:04";
        TestApp.init();
        assertEquals(0, AppLib.getInstance().devMgr.connectToDev(dev, dev.loginLevel, false));
        com.bririrex.app.ui.activity.MainActivity main = deviceTab();
        android.view.View menu = main.findViewById(R.id.tv_menu_action);
        TestApp.until(() -> menu.isShown() && kept(dev.devUuid));
        // the add-device guide (shown once) covers the tab until its "Got it" is tapped
        android.view.View known = main.getWindow().getDecorView().findViewById(R.id.btn_guide_known);
        if (known != null) {
            TestApp.until(() -> known.getHeight() > 0);
            TestApp.tap(known);
        }
        TestApp.tap(menu);
        android.widget.PopupWindow sheet = TestApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        sheet.getContentView().findViewById(R.id.tv_quick_setting_delete_device).performClick();
        android.app.Dialog confirm = TestApp.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog());
        confirm.findViewById(R.id.btn_simple_dialog_confirm).performClick();
        TestApp.until(() -> !kept(dev.devUuid));
        TestApp.until(() -> main.findViewById(R.id.tv_add_btn).isShown());
    }

    /**
     * A camera woken over Bluetooth (a Mini5 that reports its Bluetooth address), its WiFi off, its card's connect tapped
     * on the home WiFi: Bluetooth is turned on from the app's dialog; out of reach the link fails with its toast; in
     * reach it switches the camera's WiFi on, and the phone joins it and the live view opens.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aCameraWokenOverBluetoothConnectsFromItsCard() throws Exception {
        System.setProperty("standin.camera.model", "DDPai Mini5_Overseas");
        System.setProperty("standin.camera.btmac", "B8:2D:28:11:07:02");
        Device dev = new Device();
        dev.ssid = "standin_cam_0001";
        dev.bssid = "b8:2d:28:11:07:15"; // not like the phone's own WiFi MAC (02:00:00:00:00:00), which 4 equal parts would match
        Device home = new Device();
        home.ssid = "home";
        home.bssid = "a4:5e:60:12:34:56";
        try {
            onCameraWifi(dev);
            TestApp.init();
            assertEquals(0, AppLib.getInstance().devMgr.connectToDev(dev, dev.loginLevel, false));
            AppLib.getInstance().devMgr.deviceDisconnected(dev);
            System.setProperty("standin.camera.wifi", "off");
            onCameraWifi(home);
            TestApp.init(); // a new start, on the home WiFi
            android.app.Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            com.bririrex.app.ui.activity.MainActivity main = deviceTab();
            android.view.View connect = cardConnect(main);
            TestApp.tap(connect);
            String open = main.getString(R.string.title_open_ble);
            TestApp.await(() -> shownInDialog(v -> v instanceof android.widget.TextView && open.contentEquals(((android.widget.TextView) v).getText())));
            TestApp.tap(shownInDialog(v -> v.getId() == R.id.btn_simple_dialog_confirm));
            assertTrue(android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
            Thread.sleep(1100); // the card's 1 s debounce, on the wall clock
            TestApp.tap(connect);
            String fail = main.getString(R.string.connect_ble_fail);
            TestApp.until(() -> {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the link's time-out
                android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
                return toast != null && TestApp.find(toast.getView(), v -> v instanceof android.widget.TextView
                        && fail.contentEquals(((android.widget.TextView) v).getText())) != null;
            });
            standin.camera.CameraBluetooth.play();
            Thread.sleep(1100);
            TestApp.tap(connect);
            android.content.Intent live = TestApp.await(() -> {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // the link's delays
                if ("on".equals(System.getProperty("standin.camera.wifi"))) {
                    onCameraWifi(dev); // the phone's part: it joins the camera's WiFi, known to it, once it is on
                }
                return shadowOf(app).getNextStartedActivity();
            });
            assertEquals(CameraLiveActivity.class.getName(), live.getComponent().getClassName());
            assertTrue(AppLib.getInstance().devMgr.getDevByUuidAndBssid(live.getStringExtra("extra_uuid"), dev.bssid).isConnected);
        } finally {
            AppLib.getInstance().devMgr.deviceDisconnected(AppLib.getInstance().devMgr.getDevByUuidAndBssid(dev.devUuid, dev.bssid));
            com.github.symevik.BluetoothBleMgr.getInstance().disAllConnectBle();
            for (String key : new String[]{"standin.camera.model", "standin.camera.btmac", "standin.camera.wifi"}) {
                System.clearProperty(key);
            }
            // the main screen's serial check ends before the next test's restart, as the ended process would end it: the
            // restart's new database under its reads failed it, and its end then met no list
            for (int i = 0; i < 400 && com.bririrex.app.sdk.utils.VThreadPool.getInstance().getThreadPool().getActiveCount() > 0; i++) {
                Thread.sleep(50);
            }
        }
    }

    /**
     * A camera of the car link (an S5) in privacy mode, its card's connect tapped on a phone of EMUI 11 while the car is
     * linked: the password dialog offers its Confirm, refuses a wrong password once, and the right one connects.
     */
    @Test
    @Config(shadows = TestApp.Emui11Phone.class)
    public void carLinkCameraAsksItsPrivacyPassword() throws Exception {
        System.setProperty("standin.camera.model", VerConstant.CAM_MODEL_S5 + "_Overseas");
        System.setProperty("standin.camera.privacypwd", "246810");
        try {
            Device dev = new Device();
            dev.ssid = "standin_cam_0001";
            dev.bssid = "02:00:00:00:00:0a";
            onCameraWifi(dev);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            TestApp.init();
            assertEquals(0, AppLib.getInstance().devMgr.connectToDev(dev, dev.loginLevel, false));
            AppLib.getInstance().devMgr.deviceDisconnected(dev);
            // the car's part: linked, it reports the camera's WiFi
            System.setProperty("hicar.channel", "127.0.0.1:80");
            System.setProperty("hicar.wifiinfo", String.join(",", dev.ssid, dev.wifiPwd, dev.model,
                    com.bririrex.app.sdk.utils.AESCrypt.encrypt(dev.macAddr), dev.devUuid, dev.sn, dev.version));
            com.bririrex.app.ui.activity.MainActivity main = deviceTab();
            android.view.View connect = cardConnect(main);
            TestApp.tap(connect);
            android.app.Dialog dialog = TestApp.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                    instanceof com.bririrex.app.ui.widget.dialog.PrivacyPasswordDialog ? org.robolectric.shadows.ShadowDialog.getLatestDialog() : null);
            android.widget.TextView confirm = dialog.findViewById(R.id.confirm_btn);
            android.view.View error = dialog.findViewById(R.id.tv_edit_input_error);
            assertEquals(main.getString(R.string.comm_btn_confirm), confirm.getText().toString());
            assertFalse(error.isShown());
            android.widget.EditText password = dialog.findViewById(R.id.et_visitor_password);
            password.setText("111111");
            TestApp.tap(confirm);
            TestApp.until(error::isShown);
            assertFalse(dev.isConnected);
            password.setText("246810");
            TestApp.tap(confirm);
            TestApp.until(() -> dev.isConnected && !dialog.isShowing());
            // the connect ends as the live view opens: its end frees the app's guard against a second connect for the next test
            android.content.Intent live = TestApp.await(() -> shadowOf(main).getNextStartedActivity());
            assertEquals(CameraLiveActivity.class.getName(), live.getComponent().getClassName());
            AppLib.getInstance().devMgr.deviceDisconnected(dev);
            settle();
        } finally {
            for (String key : new String[]{"standin.camera.model", "standin.camera.privacypwd", "hicar.channel", "hicar.wifiinfo"}) {
                System.clearProperty(key);
            }
        }
    }

    /** The car link drops as the phone asks the car for its WiFi: the failed command answers with no camera. */
    @Test
    public void aFailedCarWifiCommandAnswersNoCamera() throws Exception {
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        System.setProperty("hicar.channel", "127.0.0.1:80");
        try {
            // the car's worker held, so that the link drops between the check and the command
            com.huawei.hicarsdk.capability.carservice.CarCommandMgr.getInstance().connectCar(RuntimeEnvironment.getApplication(), r -> {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            java.util.List<Device> answers = new java.util.ArrayList<>();
            com.bririrex.app.ui.hicar.HicarUtils.getHicarDevice(answers::add);
            System.clearProperty("hicar.channel");
            held.countDown();
            TestApp.until(() -> answers.size() == 1);
            assertNull(answers.get(0));
        } finally {
            held.countDown();
            System.clearProperty("hicar.channel");
        }
    }

    private static boolean kept(String uuid) {
        for (Device d : AppLib.getInstance().devMgr.getDevs()) {
            if (uuid.equals(d.devUuid)) {
                return true;
            }
        }
        return false;
    }

    /** The probe needs no connected camera; a stored camera is recognised by its uuid or its sn. */
    @Test
    public void probeAcceptsOnlyTheStoredCamera() {
        Device dev = new Device();
        assertTrue(AppLib.getInstance().phoneMgr.netMgr.pingHostByQueryInfo("127.0.0.1", dev));
        dev.devUuid = "SBCM20190101A0000009";
        dev.sn = "SN0009";
        assertFalse(AppLib.getInstance().phoneMgr.netMgr.pingHostByQueryInfo("127.0.0.1", dev));
        dev.sn = System.getProperty("standin.camera.sn", "SBC21110500001");
        assertTrue(AppLib.getInstance().phoneMgr.netMgr.pingHostByQueryInfo("127.0.0.1", dev));
    }

    private static int baseInfo(Device dev, String json) throws Exception {
        JsonRspMsg rsp = new JsonRspMsg();
        rsp.device = dev;
        rsp.jsonRstData = new JSONObject(json);
        new DeviceMsgHandler().handleSynMsg(AbsApi.DEV_GetBaseInfo, rsp);
        return rsp.faultNo;
    }

    private static Device device() {
        Device dev = new Device();
        dev.bssid = "02:00:00:00:00:09";
        return dev;
    }

    /** A stored camera answers with its uuid or its sn (letters and digits only), else 8195. */
    @Test
    public void baseInfoChecksTheStoredIdentity() throws Exception {
        Device dev = device();
        dev.devUuid = "SBCM20190101A0000009";
        dev.sn = "SN0009";
        assertEquals(8195, baseInfo(dev, "{uuid:'SBCM20190101A0000010',sn:'SN0010',model:'M1',sdcapacity:100}"));
        assertNull(dev.model);
        assertEquals(0, baseInfo(dev, "{uuid:'SBCM20190101A0000010',sn:'SN-00 09',model:'M1',sdcapacity:100}"));
        assertEquals("SBCM20190101A0000010", dev.devUuid);
        assertEquals("M1", dev.model);
    }

    /** Characters 4-7 of the uuid are its year: 2022 and later is refused (8197) unless overseas. */
    @Test
    public void baseInfoRefusesCamerasFrom2022() throws Exception {
        Device dev = device();
        assertEquals(8197, baseInfo(dev, "{uuid:'SBCM20220101A0000001',sn:'S1',model:'M1',sdcapacity:100}"));
        assertEquals("", dev.devUuid);
        assertEquals(0, baseInfo(device(), "{uuid:'SBCM20211231A0000001',sn:'S1',model:'M1',sdcapacity:100}"));
        // no uuid: the mac address is the identity, and a year that does not parse is let through
        Device mac = device();
        assertEquals(0, baseInfo(mac, "{macaddr:'02:00:00:21:11:05',model:'M1',sdcapacity:100}"));
        assertEquals("02:00:00:21:11:05", mac.devUuid);
        assertEquals(-2, baseInfo(device(), "{uuid:'SBCM20211231A0000001',sn:'S1'}"));
    }

    /** sdcapacity 0 is no card, -1 a card being formatted (kept as 0), a size a working card. */
    @Test
    public void baseInfoGivesTheSdCardState() throws Exception {
        Device dev = device();
        String reply = "{uuid:'SBCM20190101A0000009',sn:'S1',model:'M1',sdcapacity:%d}";
        baseInfo(dev, String.format(reply, 0));
        assertEquals(2, dev.sdcardState);
        baseInfo(dev, String.format(reply, -1));
        assertEquals(3, dev.sdcardState);
        assertEquals(0, dev.params.sdCapacity);
        baseInfo(dev, String.format(reply, 1000));
        assertTrue(dev.isSdcardStatsOK());
        assertEquals(1000, dev.params.sdCapacity);
    }

    /** Command URL prefix and method per camera family: 0/3 POST to /vcam/cmd.cgi, 1 GET /?, 2 GET /cgi-bin/. */
    @Test
    public void commandUrlPerDevApiType() {
        String[] pre = {"/vcam/cmd.cgi?cmd=", "/?", "/cgi-bin/", "/vcam/cmd.cgi?cmd="};
        int[] method = {NetworkContast.HTTP_METHOD_POST, NetworkContast.HTTP_METHOD_GET,
                NetworkContast.HTTP_METHOD_GET, NetworkContast.HTTP_METHOD_POST};
        for (int type = 0; type < 4; type++) {
            Device dev = new Device();
            dev.devApiType = type;
            dev.setIpAddr("127.0.0.1");
            HttpConnInfo con = (HttpConnInfo) dev.getTransportLayer(Device.CMD_TP).getConInfo();
            assertEquals("http://127.0.0.1" + pre[type], con.getBaseUrl() + con.httpUrlPre);
            assertEquals(method[type], DevApiTypeMgr.getInstance().getCmdHttpMethod(type));
        }
        // the MStar family (2) has device commands only
        assertNull(DevApiTypeMgr.getInstance().getMsgHandler(DevApiTypeMgr.ALBUM_MODULE, 2));
    }

    /**
     * A camera of the car family (appfunc 1: a C100 made in 2021, whose SN the cloud knows as sold in no one region),
     * added by finger from the series screen (Dash cameras, the guide's Next, the scan row's password, Connect camera):
     * the search hands it to the main screen (message 143409), which the series screen no longer covers; the network
     * switch, the SN check, the camera activated (read back from the camera), and its settings open on About, which shows
     * its WiFi name and no sign-in list.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void carCameraIsActivatedAndOpensOnAbout() throws Exception {
        String[] car = {"uuid", "SBCM20210601C1000001", "sn", "SBC21060100001", "model", VerConstant.CAM_MODEL_C100, "appfunc", "1"};
        for (int i = 0; i < car.length; i += 2) {
            System.setProperty("standin.camera." + car[i], car[i + 1]);
        }
        Device dev = new Device();
        dev.ssid = "standin_cam_0001";
        dev.bssid = "02:00:00:00:00:0c";
        com.baidu.location.LocationClient.setAgreePrivacy(true); // as agreed at the splash: with a fix the SN check ends at once
        System.setProperty(com.baidu.location.LocationClient.PROPERTY, "52.5163,13.3777");
        try {
            onCameraWifi(dev);
            android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
            shadowOf(wm).setScanResults(java.util.Collections.singletonList(org.robolectric.shadows.ShadowScanResult
                    .newInstance(dev.ssid, dev.bssid, "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
            TestApp.init();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            com.bririrex.app.ui.activity.MainActivity main = deviceTab();
            android.app.Activity series = Robolectric.buildActivity(com.bririrex.app.ui.activity.ChooseDeviceSeriesOverseasActivity.class).setup().get();
            TestApp.tap(TestApp.await(() -> TestApp.find(series.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
                    && "Dash cameras".contentEquals(((android.widget.TextView) v).getText()) && v.isShown())));
            android.app.Activity guide = Robolectric.buildActivity(com.bririrex.app.ui.activity.CameraGuideActivity.class, shadowOf(series).getNextStartedActivity()).setup().get();
            TestApp.tap(guide.findViewById(R.id.btn_camera_guide_next));
            SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
            android.widget.ListView list = search.findViewById(R.id.lv_device_wifi);
            TestApp.until(() -> list.getChildCount() > 1); // the scan row, then the hint row
            android.widget.EditText pwd = list.getChildAt(0).findViewById(R.id.et_device_pwd);
            TestApp.tap(pwd);
            pwd.setText("1234567890");
            TestApp.tap(list.getChildAt(0).findViewById(R.id.btn_connect_device));
            android.content.Intent about = TestApp.await(() -> {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // its delays
                if (search.isFinishing() && VApplication.getApplication().curActivity == search) {
                    // the system's part: the screen under the search comes back
                    androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(series.isFinishing() ? main : series);
                }
                android.content.Intent next = shadowOf(main).getNextStartedActivity();
                return next == null || next.getBooleanExtra("key_device_about", false) ? next : null;
            });
            dev = AppLib.getInstance().devMgr.getDevByBSSID(dev.bssid);
            assertEquals(3, dev.getSnStatus().getCheckStatus());
            assertEquals("{\"result\":0}", new JSONObject(TestApp.get("http://127.0.0.1:" + System.getProperty("app.camera_http_port")
                    + "/vcam/cmd.cgi?cmd=API_GetActivateResult")).getString("data"));
            android.app.Activity settings = Robolectric.buildActivity(com.bririrex.app.ui.activity.DeviceSettingNewActivity.class, about).setup().get();
            TestApp.until(() -> settings.findViewById(R.id.ll_device_ssid) != null && settings.findViewById(R.id.ll_device_ssid).isShown());
            assertEquals(dev.ssid, ((android.widget.TextView) settings.findViewById(R.id.tv_device_ssid)).getText().toString());
            assertFalse(settings.findViewById(R.id.ll_connected_layout).isShown());
        } finally {
            AppLib.getInstance().devMgr.deviceDisconnected(dev);
            System.clearProperty(com.baidu.location.LocationClient.PROPERTY);
            for (int i = 0; i < car.length; i += 2) {
                System.clearProperty("standin.camera." + car[i]);
            }
        }
    }

    /** Card names: the prefix gives the type (G event 0, N normal 1, A picture 2), then stamp, rate, seconds. */
    @Test
    public void albumNamesGiveTypeTimeAndRate() throws Exception {
        long t = new SimpleDateFormat("yyyyMMddHHmmss").parse("20231105120000").getTime();
        String dir = "/sdcard/album/";
        VVideo n = new VVideo("N_20231105120000_B_60.mp4", dir);
        assertEquals(1, n.type);
        assertEquals(t, n.createTime);
        assertEquals(60000, n.duration);
        VVideo g = new VVideo("G_20231105120000_S_30_15.mp4", dir);
        assertEquals(0, g.type);
        assertEquals(t + 30000, g.createTime);
        assertEquals(15000, g.duration);
        assertEquals(VVideo.CODE_RATE_SMALL, g.codeRate);
        VVideo tag = new VVideo("N_20231105120000_T_60.mp4", dir);
        assertEquals(VVideo.CODE_RATE_THIRD, tag.codeRate);
        assertTrue(VBaseFile.isTagFile(tag.name));
        assertFalse(VBaseFile.isTagFile(n.name));
        VImage a = new VImage("A_20231105120005.jpg", dir);
        assertEquals(2, a.type);
        assertEquals(t + 5000, a.createTime);
        VImage gi = new VImage("G_20231105120000_30.jpg", dir);
        assertEquals(0, gi.type);
        assertEquals(t + 30000, gi.createTime);
        // a thumbnail ("<stamp>_T.jpg") is outside the album's names
        assertEquals(4, new VImage("20231105120000_T.jpg", dir).type);
    }
}
