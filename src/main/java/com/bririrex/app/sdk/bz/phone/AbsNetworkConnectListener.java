package com.bririrex.app.sdk.bz.phone;

/**
 * Listener that only needs the result: an already available network is reported at once.
 */
public abstract class AbsNetworkConnectListener extends NetworkConnectListener {
    @Override
    public boolean onPreConn(boolean isConnected, boolean isWifiConnected) {
        if (isConnected) {
            onConnectResult(true, isWifiConnected);
            return true;
        }
        return false;
    }

    @Override
    public boolean onConnecting() {
        return false;
    }

    @Override
    public void onException(int errorCode) {
    }
}
