package com.bririrex.app.sdk.bz.devmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        TestApp.init();
    }

    @After
    public void defaultFamily() {
        System.clearProperty("standin.camera.family");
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
