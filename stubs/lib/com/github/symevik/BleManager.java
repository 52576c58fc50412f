// Stand-in for the BLE library used by BluetoothBleMgr (not served by any registry): only the members this app calls.
package com.github.symevik;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.symevik.callback.BleGattCallback;
import com.github.symevik.callback.BleIndicateCallback;
import com.github.symevik.callback.BleMtuChangedCallback;
import com.github.symevik.callback.BleScanCallback;
import com.github.symevik.callback.BleWriteCallback;
import com.github.symevik.data.BleDevice;
import com.github.symevik.data.BleScanState;
import com.github.symevik.exception.BleException;
import com.github.symevik.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans, connects and talks GATT to BLE devices with the platform API. Every callback runs on the
 * main thread. GATT operations of a device run one at a time; each fails after the operate
 * time-out. A connect that fails is retried reConnectCount times, reConnectInterval ms apart.
 */
@SuppressLint("MissingPermission")
public class BleManager {
    private static final String TAG = "BleManager";
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;
    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private Context context;
    private BluetoothAdapter adapter;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long operateTimeout = 5000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private ScanCallback platformScanCallback;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMs) {
        reConnectCount = Math.max(0, count);
        reConnectInterval = intervalMs;
        return this;
    }

    public BleManager setOperateTimeout(long timeoutMs) {
        operateTimeout = timeoutMs;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        if (adapter != null) {
            adapter.enable();
        }
    }

    private void log(String message) {
        if (log) {
            Log.d(TAG, message);
        }
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void scan(BleScanCallback callback) {
        BluetoothLeScanner scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanState == BleScanState.STATE_SCANNING) {
            callback.onScanStarted(false);
            return;
        }
        scanResults.clear();
        scanCallback = callback;
        platformScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                handler.post(() -> onFound(new BleDevice(result.getDevice(), result.getRssi())));
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("scan failed " + errorCode);
                handler.post(BleManager.this::cancelScan);
            }
        };
        scanState = BleScanState.STATE_SCANNING;
        scanner.startScan(platformScanCallback);
        callback.onScanStarted(true);
        if (scanRule.getScanTimeOut() > 0) {
            handler.postDelayed(scanTimeout, scanRule.getScanTimeOut());
        }
    }

    private void onFound(BleDevice device) {
        if (scanCallback == null) {
            return;
        }
        scanCallback.onLeScan(device);
        if (!scanRule.matchesName(device.getName())) {
            return;
        }
        for (BleDevice d : scanResults) {
            if (d.getMac().equals(device.getMac())) {
                return;
            }
        }
        scanResults.add(device);
        scanCallback.onScanning(device);
    }

    /** Stops a running scan and reports what it found. */
    public void cancelScan() {
        handler.removeCallbacks(scanTimeout);
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        scanState = BleScanState.STATE_IDLE;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(platformScanCallback);
        }
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        if (callback != null) {
            callback.onScanFinished(new ArrayList<>(scanResults));
        }
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            callback.onStartConnect();
            callback.onConnectFail(null, new BleException(BleException.ERROR_CODE_OTHER, "invalid address " + mac));
            return null;
        }
        return connect(new BleDevice(adapter.getRemoteDevice(mac), 0), callback);
    }

    public BluetoothGatt connect(BleDevice device, BleGattCallback callback) {
        callback.onStartConnect();
        if (!isBlueEnable()) {
            callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_OTHER, "bluetooth not enabled"));
            return null;
        }
        Connection old = connections.remove(device.getMac());
        if (old != null) {
            old.close();
        }
        Connection connection = new Connection(device, callback);
        connections.put(device.getMac(), connection);
        return connection.open();
    }

    public boolean isConnected(BleDevice device) {
        return device != null && isConnected(device.getMac());
    }

    public boolean isConnected(String mac) {
        Connection c = mac == null ? null : connections.get(mac);
        return c != null && c.connected;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection c : connections.values()) {
            if (c.connected) {
                list.add(c.device);
            }
        }
        return list;
    }

    public void disconnect(BleDevice device) {
        Connection c = device == null ? null : connections.get(device.getMac());
        if (c != null) {
            c.activeDisconnect = true;
            c.gatt.disconnect();
        }
    }

    public void write(BleDevice device, String serviceUuid, String characteristicUuid, byte[] data, BleWriteCallback callback) {
        write(device, serviceUuid, characteristicUuid, data, true, callback);
    }

    /** split: send data in packets of 20 bytes, reporting each; otherwise in one write. */
    public void write(BleDevice device, String serviceUuid, String characteristicUuid, byte[] data, boolean split, BleWriteCallback callback) {
        Connection c = connectionOf(device);
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(serviceUuid, characteristicUuid);
        if (ch == null || data == null) {
            handler.post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    data == null ? "no data" : "characteristic " + characteristicUuid + " not available")));
            return;
        }
        int size = split ? PACKET_SIZE : Math.max(1, data.length);
        int total = Math.max(1, (data.length + size - 1) / size);
        for (int i = 0; i < total; i++) {
            byte[] packet = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
            int current = i + 1;
            c.enqueue(new Operation() {
                @Override
                boolean start() {
                    ch.setValue(packet);
                    return c.gatt.writeCharacteristic(ch);
                }

                @Override
                void done(int status, int value) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onWriteSuccess(current, total, packet);
                    } else {
                        callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "write status " + status));
                    }
                }
            });
        }
    }

    public void indicate(BleDevice device, String serviceUuid, String characteristicUuid, BleIndicateCallback callback) {
        Connection c = connectionOf(device);
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(serviceUuid, characteristicUuid);
        BluetoothGattDescriptor descriptor = ch == null ? null : ch.getDescriptor(CCC_DESCRIPTOR);
        if (descriptor == null) {
            handler.post(() -> callback.onIndicateFailure(new BleException(BleException.ERROR_CODE_OTHER,
                    "characteristic " + characteristicUuid + " cannot indicate")));
            return;
        }
        c.enqueue(new Operation() {
            @Override
            boolean start() {
                if (!c.gatt.setCharacteristicNotification(ch, true)) {
                    return false;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                return c.gatt.writeDescriptor(descriptor);
            }

            @Override
            void done(int status, int value) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    c.indicateCallbacks.put(ch.getUuid(), callback);
                    callback.onIndicateSuccess();
                } else {
                    callback.onIndicateFailure(new BleException(BleException.ERROR_CODE_GATT, "indicate status " + status));
                }
            }
        });
    }

    public void setMtu(BleDevice device, int mtu, BleMtuChangedCallback callback) {
        Connection c = connectionOf(device);
        if (c == null) {
            handler.post(() -> callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_OTHER, "not connected")));
            return;
        }
        c.enqueue(new Operation() {
            @Override
            boolean start() {
                return c.gatt.requestMtu(mtu);
            }

            @Override
            void done(int status, int value) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onMtuChanged(value);
                } else {
                    callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_GATT, "mtu status " + status));
                }
            }
        });
    }

    private Connection connectionOf(BleDevice device) {
        Connection c = device == null ? null : connections.get(device.getMac());
        return c != null && c.connected ? c : null;
    }

    /** One queued GATT operation; done gets the GATT status and, for MTU, the new size. */
    private abstract static class Operation {
        abstract boolean start();

        abstract void done(int status, int value);
    }

    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleIndicateCallback> indicateCallbacks = new HashMap<>();
        private final ArrayDeque<Operation> queue = new ArrayDeque<>();
        private Operation current;
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        private int retries;
        private final Runnable connectTimeout = () -> connectFailed(new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
        private final Runnable operationTimeout = () -> finish(BluetoothGatt.GATT_FAILURE, 0);

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGatt open() {
            log("connect " + device.getMac());
            gatt = device.getDevice().connectGatt(context, scanRule.isAutoConnect(), this, BluetoothDevice.TRANSPORT_LE);
            handler.postDelayed(connectTimeout, operateTimeout);
            return gatt;
        }

        void close() {
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(operationTimeout);
            connected = false;
            if (gatt != null) {
                gatt.close();
            }
        }

        BluetoothGattCharacteristic characteristic(String serviceUuid, String characteristicUuid) {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        void enqueue(Operation operation) {
            handler.post(() -> {
                queue.add(operation);
                next();
            });
        }

        private void next() {
            if (current != null || queue.isEmpty()) {
                return;
            }
            current = queue.poll();
            handler.postDelayed(operationTimeout, operateTimeout);
            if (!current.start()) {
                finish(BluetoothGatt.GATT_FAILURE, 0);
            }
        }

        private void finish(int status, int value) {
            handler.removeCallbacks(operationTimeout);
            Operation op = current;
            current = null;
            if (op != null) {
                op.done(status, value);
            }
            next();
        }

        private void connectFailed(BleException exception) {
            handler.removeCallbacks(connectTimeout);
            close();
            if (retries < reConnectCount) {
                retries++;
                log("reconnect " + device.getMac() + " #" + retries);
                handler.postDelayed(this::open, reConnectInterval);
                return;
            }
            connections.remove(device.getMac());
            callback.onConnectFail(device, exception);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    g.discoverServices();
                } else if (connected) {
                    close();
                    connections.remove(device.getMac());
                    for (Operation op : queue) {
                        op.done(BluetoothGatt.GATT_FAILURE, 0);
                    }
                    queue.clear();
                    callback.onDisConnected(activeDisconnect, device, g, status);
                } else {
                    connectFailed(new BleException(BleException.ERROR_CODE_GATT, "connect status " + status));
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (connected) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    connectFailed(new BleException(BleException.ERROR_CODE_GATT, "discover status " + status));
                    return;
                }
                handler.removeCallbacks(connectTimeout);
                connected = true;
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> finish(status, 0));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(() -> finish(status, 0));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            handler.post(() -> finish(status, mtu));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            deliver(c.getUuid(), value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            deliver(c.getUuid(), c.getValue());
        }

        private void deliver(UUID uuid, byte[] value) {
            byte[] copy = value == null ? new byte[0] : value.clone();
            handler.post(() -> {
                BleIndicateCallback cb = indicateCallbacks.get(uuid);
                if (cb != null) {
                    cb.onCharacteristicChanged(copy);
                }
            });
        }
    }
}
