// Stand-in for the BLE library used by BluetoothBleMgr (not served by any registry): only the members this app calls.
package com.github.symevik.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
