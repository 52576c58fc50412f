// Stand-in for the BLE library used by BluetoothBleMgr (not served by any registry): only the members this app calls.
package com.github.symevik.callback;

import android.bluetooth.BluetoothGatt;

import com.github.symevik.data.BleDevice;
import com.github.symevik.exception.BleException;

public abstract class BleGattCallback {
    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    /** Called once the services are discovered. */
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /** isActiveDisConnected: the app asked for the disconnect. */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
