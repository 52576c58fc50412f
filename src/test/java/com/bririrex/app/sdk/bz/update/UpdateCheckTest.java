/*
 * Drives UpdateMgr's version check and download against the update server that StandIns.start
 * brings up, where TestApp.publish places packages named model_version.bin or
 * android_app_version.apk. Each test first rebuilds AppLib and waits for the start check's
 * MSG_UPDATE_LIST_CHANGED, so its own check does not overlap that one. It then registers a camera
 * whose model name is new on every run, so a package another test published for its own model is
 * not offered to it. The check helper turns the asynchronous MSG_VERSION_CHECKED into a blocking
 * result. After each test, withdrawApp deletes the app package.
 */
package com.bririrex.app.sdk.bz.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app and camera firmware update check and download through UpdateMgr against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Taken from the rebuilt AppLib in init, so each test uses the manager whose start check it
     * awaited.
     */
    private UpdateMgr updateMgr;
    /**
     * The camera the checks run for; init gives it a fresh model, version and BSSID.
     */
    private Device dev;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** What SplashActivity does: preUiInit, the app version (initAppVer) and initInner's module init, whose start check
     *  is awaited; then a camera the app knows. */
    @Before
    public void init() throws Exception {
        TestApp.provider();
        // Destroyed before getInstance, so each test's firstInit runs on a lib whose earlier state
        // was torn down.
        AppLib.getInstance().destroy();
        AppLib lib = AppLib.getInstance();
        lib.appContext = RuntimeEnvironment.getApplication();
        lib.globalHandler = VApplication.getApplication().globalUiHanlder;
        // The app's own version. Publishing android_app_1.0.1.apk makes a newer app than this
        // 1.0.0, which appNeedUpdate then reports.
        lib.appVer = "1.0.0";
        lib.preUiInit();
        lib.firstInit();
        updateMgr = lib.updateMgr;
        LinkedBlockingQueue<Object> started = new LinkedBlockingQueue<>();
        // Registered before the wait. If no list change arrives within 20 seconds, poll returns
        // null and the assert fails.
        updateMgr.register(UpdateMgr.MSG_UPDATE_LIST_CHANGED, (what, obj) -> started.add(what));
        assertTrue(started.poll(20, TimeUnit.SECONDS) != null);
        dev = new Device();
        // System.nanoTime gives a model no earlier test has published for. For example, model
        // TM123456789 gives BSSID 02:00:00:00:00:89, from the model's last two characters.
        dev.model = "TM" + System.nanoTime();
        // The camera's current firmware: a 1.0.2 package is newer, a 1.0.1 package is not.
        dev.version = "v1.0.1";
        dev.bssid = "02:00:00:00:00:" + dev.model.substring(dev.model.length() - 2);
        // Added the way the server's device list adds devices, so the update checks include this
        // camera.
        lib.devMgr.addDevsFromServer(new ArrayList<>(Collections.singletonList(dev)));
    }

    /** The newer app withdrawn from the cloud: left published, it would turn a later test's camera update into the app's, which goes first. */
    @After
    public void withdrawApp() throws Exception {
        // Joins the update server base from the vsdk.server_update_pre_release property with the
        // app package name the first test publishes. Any status other than 200 fails the teardown.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vsdk.server_update_pre_release") + "android_app_1.0.1.apk").openConnection();
        c.setRequestMethod("DELETE");
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Registers a listener, starts the check for dev and waits up to 20 seconds for
     * MSG_VERSION_CHECKED's payload. On a timeout the payload is null, and unboxing it to boolean
     * throws a NullPointerException.
     */
    private boolean check() throws Exception {
        LinkedBlockingQueue<Object> done = new LinkedBlockingQueue<>();
        // false: the message goes on to the observers of later checks
        updateMgr.register(UpdateMgr.MSG_VERSION_CHECKED, (what, obj) -> !done.add(obj));
        updateMgr.asyncUpdateAllUpdateVerInfo(dev);
        return (Boolean) done.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void newerAppAndFirmwareAreFoundAndDownloaded() throws Exception {
        // The bytes are unique to this model, so a matching downloaded file can only be this
        // package.
        byte[] fw = ("firmware of " + dev.model).getBytes("UTF-8");
        TestApp.publish(dev.model + "_1.0.2.bin", fw);
        TestApp.publish("android_app_1.0.1.apk", "app".getBytes("UTF-8"));
        assertTrue(check());
        assertTrue(updateMgr.appNeedUpdate());
        assertTrue(updateMgr.isDevNedUpdate(dev));
        List<UpdateInfo> shown = updateMgr.getUpdateShowInfo(dev);
        // Two entries: the app at 1.0.1 and the camera at 1.0.2.
        assertEquals(2, shown.size());
        updateMgr.startAsynDownloadAllUpdate();
        // Polls every 100 ms for at most 20 seconds. The assert after the loop tells a timeout
        // apart from success.
        long end = System.currentTimeMillis() + 20_000;
        while (!updateMgr.isAllUpdateFileReady() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(updateMgr.isAllUpdateFileReady());
        for (UpdateInfo info : shown) {
            // Only the camera entry's local file is compared with the published bytes.
            if (info.updateType == UpdateInfo.UPDATE_TYPE_CAMERA) {
                assertArrayEquals(fw, Files.readAllBytes(Paths.get(info.localFilePath)));
            }
        }
    }

    @Test
    public void firmwareAtTheNewestVersionNeedsNoUpdate() throws Exception {
        // Published at the camera's own version, 1.0.1, which the check must not count as newer.
        TestApp.publish(dev.model + "_1.0.1.bin", "same".getBytes("UTF-8"));
        assertTrue(check());
        assertFalse(updateMgr.isDevNedUpdate(dev));
        // No shown entry may carry this camera's model.
        assertTrue(updateMgr.getUpdateShowInfo(dev).stream().noneMatch(i -> dev.model.equals(i.model)));
    }

    /** Only a package the server marks forced (suggest 10) makes the camera's update forced, as the update screen asks. */
    @Test
    public void firmwareMarkedForcedForcesTheCameraUpdate() throws Exception {
        TestApp.publish(dev.model + "_1.0.2.bin", "optional".getBytes("UTF-8"));
        assertTrue(check());
        // With 1.0.2 published, the camera needs an update, but the package carries no suggest
        // parameter, so the update stays optional.
        assertTrue(updateMgr.isOnlyDevNedUpdate(dev));
        assertFalse(dev.isNeedForceUpdate());
        // A higher version, 1.0.3, published with suggest=10; the second check must see it and
        // mark dev for a forced update.
        TestApp.publish(dev.model + "_1.0.3.bin?suggest=10", "forced".getBytes("UTF-8"));
        assertTrue(check());
        assertTrue(dev.isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(dev));
    }
}
