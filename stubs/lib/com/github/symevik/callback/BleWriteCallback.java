// Stand-in for the BLE library used by BluetoothBleMgr (not served by any registry): only the members this app calls.
package com.github.symevik.callback;

import com.github.symevik.exception.BleException;

public abstract class BleWriteCallback {
    /** Packet current of total (1-based) was written. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
