// Stand-in for the BLE library used by BluetoothBleMgr (not served by any registry): only the members this app calls.
package com.github.symevik.callback;

import com.github.symevik.exception.BleException;

public abstract class BleIndicateCallback {
    public abstract void onIndicateSuccess();

    public abstract void onIndicateFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
