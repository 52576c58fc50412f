/*
 * Tests how a camera setting and FM-unit commands leave the phone over Bluetooth, using
 * Robolectric's shadow GATT to record the bytes written. Each FM test first calls fmUnit, which
 * makes the remote device answer a GATT connect with the setting service and its write
 * characteristic. fmUnit then connects through BleManager, waits for the success callback and puts
 * the device in the static BluetoothBleMgr.bleDevice before the test writes. The class setup runs
 * once, TestApp.init runs before every test, and every BLE link is dropped after each one.
 */
package com.bririrex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.util.DeviceUtils;
import com.github.symevik.BleManager;
import com.github.symevik.BluetoothBleMgr;
import com.github.symevik.callback.BleGattCallback;
import com.github.symevik.data.BleDevice;
import com.github.symevik.exception.BleException;
import com.github.symevik.utils.HexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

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

    @After
    public void bluetoothOff() {
        // Closes the link that fmUnit opened, so the next test starts with no connected unit.
        BluetoothBleMgr.getInstance().disAllConnectBle();
    }

    /** A camera not joined over Wi-Fi gets the setting over Bluetooth; a write that fails is reported as a fault. */
    @Test
    public void bluetoothWriteThatFailsIsReported() throws Exception {
        Device dev = new Device();
        // With isConnected false the change takes the Bluetooth path, and no unit is connected in
        // this test, so the write fails with -1.
        dev.isConnected = false;
        // A one-slot array lets the callback lambda store its result code; the slot stays null
        // until the callback runs.
        Integer[] result = new Integer[1];
        DeviceUtils.modifyDeviceParam(dev, DeviceUtils.getCommonParams("horizontal_mirror", true), r -> result[0] = r);
        assertEquals(-1, (int) TestApp.await(() -> result[0]));
    }

    /** The version query to the FM unit ends with the CRC of its payload 00 04 01 00 85, as its other frames do. */
    @Test
    public void bleVersionQueryCarriesItsPayloadsCrc() throws Exception {
        ShadowBluetoothGatt unit = fmUnit();
        BluetoothBleMgr.getInstance().getBleVersion();
        // Lets 600 ms of main-looper work run, so the work that getBleVersion posted reaches the
        // shadow GATT before its bytes are read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        byte[] sent = TestApp.await(unit::getLatestWrittenBytes);
        // The expected frame is the leading byte 1b, then the payload, then the CRC from
        // caculateCRC8 over the payload alone, without the leading byte.
        assertEquals("1b0004010085" + BluetoothBleMgr.getInstance().caculateCRC8(HexUtil.hexStringToBytes("0004010085")),
                HexUtil.encodeHexStr(sent));
    }

    /** The FM channel 76.2 is sent as 76 (4c) and its tenths 2, not as 76.19 from the float's rounding. */
    @Test
    public void fmChannelIsSentWithItsTenths() throws Exception {
        ShadowBluetoothGatt unit = fmUnit();
        BluetoothBleMgr.getInstance().setFmValue(76.2f);
        byte[] sent = TestApp.await(unit::getLatestWrittenBytes);
        // Same frame layout: 76.2f must give the whole part 4c and the tenths 02 in the payload
        // before the CRC.
        assertEquals("1b00060100814c02" + BluetoothBleMgr.getInstance().caculateCRC8(HexUtil.hexStringToBytes("00060100814c02")),
                HexUtil.encodeHexStr(sent));
    }

    /** A connected FM unit (service fff0, written on fff2), whose GATT link records what the phone writes. */
    private static ShadowBluetoothGatt fmUnit() throws Exception {
        String mac = "02:00:00:00:00:0F";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is switched on so that the remote device and the connect below can
        // work.
        adapter.enable();
        ShadowBluetoothGatt[] unit = new ShadowBluetoothGatt[1];
        // This runs when the app opens GATT to this address; it adds the service and its writable
        // characteristic and reports the link as connected.
        shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(BluetoothBleMgr.settingServerUUID),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BluetoothBleMgr.settingWriteCharacteristicUUID),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            // The shadow is captured here, so the connect's success does not come before unit[0]
            // is set.
            unit[0] = shadowOf(gatt);
            unit[0].addDiscoverableService(service);
            unit[0].notifyConnection(mac);
        });
        BleDevice[] connected = new BleDevice[1];
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice device, BleException exception) {
            }

            @Override
            public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
                connected[0] = device;
            }

            @Override
            public void onDisConnected(boolean active, BleDevice device, BluetoothGatt gatt, int status) {
            }
        });
        // Blocks until onConnectSuccess stores the device; a failed connect never sets the slot.
        BluetoothBleMgr.bleDevice = TestApp.await(() -> connected[0]);
        return unit[0];
    }
}
