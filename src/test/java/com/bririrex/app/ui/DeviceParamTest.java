package com.bririrex.app.ui;

import static org.junit.Assert.assertEquals;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.util.DeviceUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera setting changed from the phone (DeviceUtils.modifyDeviceParam). */
@RunWith(RobolectricTestRunner.class)
public class DeviceParamTest {
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Before
    public void init() {
        TestApp.init();
    }

    /** A camera not joined over Wi-Fi gets the setting over Bluetooth; a write that fails is reported as a fault. */
    @Test
    public void bluetoothWriteThatFailsIsReported() throws Exception {
        Device dev = new Device();
        dev.isConnected = false;
        Integer[] result = new Integer[1];
        DeviceUtils.modifyDeviceParam(dev, DeviceUtils.getCommonParams("horizontal_mirror", true), r -> result[0] = r);
        assertEquals(-1, (int) TestApp.await(() -> result[0]));
    }
}
