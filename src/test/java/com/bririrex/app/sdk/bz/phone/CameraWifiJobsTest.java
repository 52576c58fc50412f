package com.bririrex.app.sdk.bz.phone;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarWifiHandler;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Collections;

/** The phone's camera Wi-Fi jobs: scanning for car mode cameras and joining a camera's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class CameraWifiJobsTest {
    private AppLib lib;

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Before
    public void init() {
        lib = TestApp.init();
    }

    /** A car mode camera in range is listed once, however often the scan results are read. */
    @Test
    public void carModeScanListsACameraOnceOnEachRead() throws Exception {
        ScanResult cam = new ScanResult();
        cam.SSID = "hc_cam1";
        cam.BSSID = "02:00:00:00:00:01";
        cam.level = -50;
        HicarWifiHandler.getInstance().mContext = RuntimeEnvironment.getApplication();
        HicarWifiHandler.getInstance().init();
        // the phone's scan results, on the manager the handler holds (an earlier start's, when one made it)
        Field wifiMgr = HicarWifiHandler.class.getDeclaredField("wifiMgr");
        wifiMgr.setAccessible(true);
        Shadows.shadowOf((WifiManager) wifiMgr.get(HicarWifiHandler.getInstance())).setScanResults(Collections.singletonList(cam));
        HicarWifiHandler.getInstance().getCameraWifiList();
        assertEquals(1, HicarWifiHandler.getInstance().getCameraWifiList().size());
    }

    /** Joining a camera's Wi-Fi (Android 10 and later) before the Wi-Fi watch is set up does not fail. */
    @Test
    public void joiningACameraBeforeTheWifiWatchIsSetUpDoesNotFail() throws Exception {
        WifiHandler handler = lib.phoneMgr.netMgr.wifiHandler;
        Field callback = WifiHandler.class.getDeclaredField("networkCallback");
        callback.setAccessible(true);
        TestApp.until(() -> {
            try {
                return callback.get(handler) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        callback.set(handler, null); // as it is before the pool task that makes it has run
        Device dev = new Device();
        dev.ssid = "cam_wifi";
        dev.wifiPwd = "12345678";
        dev.bssid = "02:00:00:00:00:02";
        handler.weakConnToWifi(dev);
    }
}
