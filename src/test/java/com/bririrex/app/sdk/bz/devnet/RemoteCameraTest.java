package com.bririrex.app.sdk.bz.devnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.model.DevnetStatus;
import com.bririrex.app.sdk.bz.devnet.mqttlib.MqttResponse;
import com.bririrex.app.sdk.bz.devnet.service.DevnetMgr;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;

import android.os.Looper;
import android.widget.TextView;

import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.WechatServiceBindActivity;
import com.cam.ddpai_overseas.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The 4G camera through the app's DevnetMgr: MQTT to the broker and camera stand-ins, the cloud
 * stand-in for its state and live URL. The camera is known to the app as the cloud lists it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteCameraTest {
    private static final String UUID = System.getProperty("standin.mqtt.uuid",
            System.getProperty("standin.camera.uuid", "SBCM20231105A0000001"));
    private DevnetMgr mgr;
    private Device dev;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** What SplashActivity's init runs, and a new user registered (mailed code, activation link) and logged in. */
    @Before
    public void app() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "remote");
        mgr = lib.devnetMgr;
        dev = new Device();
        dev.devUuid = UUID;
        dev.deviceName = dev.ssid = "car";
        dev.macAddr = dev.bssid = "02:00:00:00:00:02";
        dev.model = "standin";
        dev.simCardParamInfo.simCcid = System.getProperty("standin.mqtt.iccid", "89860000000000000001");
    }



    /** Live start as the live screen runs it: its outcome, "url" or "step:code". */
    private String liveStart() throws Exception {
        CompletableFuture<String> out = new CompletableFuture<>();
        new Thread(() -> mgr.liveStart(true, dev, new OnDevnetConnectListener() {
            public void onCancel(int what) {
                out.complete("cancel " + what);
            }

            public void onException(int what, int reason) {
                out.complete(what + ":" + reason);
            }

            public void onResult(String url) {
                out.complete(url);
            }

            public boolean onStep(int step) {
                return false;
            }
        })).start();
        return out.get(40, TimeUnit.SECONDS);
    }

    /** The camera's card is the operator's, without a plan: the SIM plan check (in force) stops live start. */
    @Test
    public void liveStartIsRefusedWhileTheCamerasCardHasNoPlan() throws Exception {
        assertEquals("1:102", liveStart());
    }

    @Test
    public void captureAnswersTheThumbnailAndMailsTheFullPicture() throws Exception {
        CompletableFuture<Object> mail = new CompletableFuture<>();
        mgr.register(2228225, (id, obj) -> mail.complete(obj));
        MqttResponse r = mgr.liveCapture(dev, 0);
        assertTrue(r.isSuccess());
        assertTrue(((String) r.myData).endsWith(".JPG"));
        String full = (String) mail.get(10, TimeUnit.SECONDS);
        assertTrue(full, full.endsWith(".JPG"));
        HttpURLConnection c = (HttpURLConnection) new URL(full).openConnection();
        assertEquals("image/jpeg", c.getContentType());
    }

    @Test
    public void playbackListHoldsTheRecordedMinutesOfTheCameraAsked() throws Exception {
        MqttResponse r = mgr.getPlaybackFileList(UUID, "1");
        assertTrue(r.isSuccess());
        List<DevFileInfo> files = (List<DevFileInfo>) r.myData;
        assertTrue(files.size() >= 30);
        for (DevFileInfo f : files) {
            assertTrue(f.name, f.name.startsWith("R_"));
            assertEquals("1", f.camid);
            assertEquals(60, f.endTime - f.startTime);
        }
    }

    @Test
    public void findMyCarGivesTheCameraOnlineWithItsPosition() {
        DevnetStatus s = mgr.devnetDao.checkStatus(UUID, true);
        assertTrue(s.isOnline());
        assertEquals(Double.parseDouble(System.getProperty("standin.mqtt.lat", "52.5200")), s.lastLatlng.latitude, 1e-6);
        assertEquals(Double.parseDouble(System.getProperty("standin.mqtt.lng", "13.4050")), s.lastLatlng.longitude, 1e-6);
        assertNull(mgr.devnetDao.checkStatus("SBCM20231105A0000099", true).lastLatlng);
    }

    @Test
    public void aCommandTheCameraRefusesOrNoCameraAnswersFails() {
        long start = System.currentTimeMillis();
        MqttResponse r = mgr.remoteDownFile(UUID, "F_19700101000000_60.mp4");
        assertTrue("a refusal ends the wait", System.currentTimeMillis() - start < 5000);
        assertFalse(r.isSuccess());
        assertNull(r.myData);
        Device none = new Device();
        none.devUuid = "SBCM20231105A0000099";
        MqttResponse silent = mgr.liveSwitchCam(none, 1);
        assertEquals(-188001, silent.code);
        assertNull(silent.myData);
    }

    /** The device sync: the account's list gives the 4G camera back with its card and capabilities, so it stays a 4G camera. */
    @Test
    public void theAccountsDeviceListGivesTheCameraBackWithItsCard() {
        assertTrue(mgr.clouddevDao.pushDevices(Collections.singletonList(dev)));
        List<Device> back = mgr.clouddevDao.pullDevices();
        assertEquals(1, back.size());
        assertEquals(UUID, back.get(0).devUuid);
        assertTrue(back.get(0).isSupport4G());
        assertEquals(dev.simCardParamInfo.simCcid, back.get(0).simCardParamInfo.simCcid);
        // what the camera reports of itself: its card offers Geofence (GPS) and Cloud album
        assertTrue(back.get(0).isSupportGps);
        assertEquals(1, back.get(0).supportCloudAlbum);
    }

    /**
     * The card's "Authorize the account": the ticket kept for the sync reaches the cloud, the camera then reads as
     * this account's, and its card on the Device tab no longer reads "not linked" once the sync ends.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anAuthorizedCameraReadsAsBoundToThisAccount() throws Exception {
        assertTrue(mgr.clouddevDao.pushDevices(Collections.singletonList(dev)));
        assertTrue(mgr.devnetDao.checkStatus(UUID).isBindedNone());
        AppLib.getInstance().devMgr.addDevsFromServer(new java.util.ArrayList<>(mgr.clouddevDao.pullDevices()));
        com.bririrex.app.sdk.utils.VCacheUtil.init(com.bririrex.app.VApplication.getContext()); // as the splash does
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shown.get();
        TestApp.tap(TestApp.find(main.getWindow().getDecorView(),
                v -> v instanceof TextView && main.getString(R.string.device).contentEquals(((TextView) v).getText())));
        TestApp.until(() -> main.findViewById(R.id.tv_error_4g).isShown());
        try {
            assertTrue(mgr.bindAuthority(UUID));
            TestApp.until(() -> mgr.devnetDao.getLastStatus(UUID).isBindedMyself());
            TestApp.until(() -> !main.findViewById(R.id.tv_error_4g).isShown());
        } finally {
            shown.pause().stop().destroy();
            mgr.devnetDao.bindMyDeviceAuhtority(false);
        }
    }

    /** The messaging service's bind screen shows the code the cloud gives the signed-in account (a plain stand-in). */
    @Test
    public void theBindScreenShowsTheAccountsCode() throws Exception {
        WechatServiceBindActivity screen = Robolectric.buildActivity(WechatServiceBindActivity.class).setup().get();
        TextView code = screen.findViewById(R.id.tv_bind_code);
        for (int i = 0; i < 100 && code.getText().toString().endsWith(": "); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(code.getText().toString(), code.getText().toString().matches(".*: [\\w-]{8}"));
        assertFalse(screen.isFinishing());
    }
}
