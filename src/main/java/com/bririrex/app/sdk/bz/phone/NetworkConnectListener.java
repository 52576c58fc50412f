package com.bririrex.app.sdk.bz.phone;

/**
 * Callback of a network connect task (camera Wi-Fi or internet). uCode holds the last error code.
 */
public abstract class NetworkConnectListener {
    private int uCode;

    /** Called before the task starts; true ends the request there. */
    public abstract boolean onPreConn(boolean isConnected, boolean isWifiConnected);

    /** Polled while connecting; true cancels the task. */
    public abstract boolean onConnecting();

    public abstract void onException(int errorCode);

    public abstract void onConnectResult(boolean isConnected, boolean isSwitch);

    public void setUCode(int uCode) {
        this.uCode = uCode;
    }

    public int getUCode() {
        return uCode;
    }
}
