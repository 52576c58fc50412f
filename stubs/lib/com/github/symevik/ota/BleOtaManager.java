// Stand-in for the BLE library used by BluetoothBleMgr (not served by any registry): only the members this app calls.
package com.github.symevik.ota;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.github.symevik.BleManager;
import com.github.symevik.callback.BleWriteCallback;
import com.github.symevik.data.BleDevice;
import com.github.symevik.exception.BleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Firmware update over the device's transparent BLE channel (service fff0, characteristic fff2):
 * the file is written in packets, progress in percent of packets. A link drop during the update
 * ends it with onUpdateError(true).
 */
public class BleOtaManager {
    private static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTERISTIC_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    private static final BleOtaManager INSTANCE = new BleOtaManager();
    private Context context;
    private String mac;
    private String firmwarePath;
    private OnOtaUpdateListener listener;
    private boolean burning;
    private BroadcastReceiver receiver;

    public interface OnOtaUpdateListener {
        void onUpdateStart();

        void onUpdateProgress(int progress);

        void onUpdateFinish();

        void onUpdateError(boolean isCloseBleConn);
    }

    public static BleOtaManager getInstance() {
        return INSTANCE;
    }

    /** Targets the connected device mac and watches for its link dropping. */
    public void init(Context context, String mac) {
        unregisterReceiver();
        this.context = context.getApplicationContext();
        this.mac = mac;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (burning && device != null && device.getAddress().equals(BleOtaManager.this.mac)) {
                    fail(true);
                }
            }
        };
        this.context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void init(String firmwarePath, OnOtaUpdateListener listener) {
        this.firmwarePath = firmwarePath;
        this.listener = listener;
    }

    public void gxBleStartBurnGx8008() {
        if (listener == null || burning) {
            return;
        }
        BleDevice target = null;
        List<BleDevice> devices = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice d : devices) {
            if (d.getMac().equals(mac)) {
                target = d;
            }
        }
        byte[] firmware = read(firmwarePath);
        if (target == null || firmware == null || firmware.length == 0) {
            listener.onUpdateError(target == null);
            return;
        }
        burning = true;
        listener.onUpdateStart();
        BleManager.getInstance().write(target, SERVICE_UUID, CHARACTERISTIC_UUID, firmware, new BleWriteCallback() {
            private int lastProgress = -1;

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                if (!burning) {
                    return;
                }
                int progress = current * 100 / total;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    listener.onUpdateProgress(progress);
                }
                if (current == total) {
                    burning = false;
                    listener.onUpdateFinish();
                }
            }

            @Override
            public void onWriteFailure(BleException exception) {
                if (burning) {
                    fail(false);
                }
            }
        });
    }

    private void fail(boolean linkClosed) {
        burning = false;
        if (listener != null) {
            listener.onUpdateError(linkClosed);
        }
    }

    private static byte[] read(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
