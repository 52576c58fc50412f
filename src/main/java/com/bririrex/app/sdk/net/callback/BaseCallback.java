/*
 * Contract for reply handling: parseResponse takes the raw reply string, the on* methods take an
 * error message or a code and message, and each post* method has a matching on* method.
 */
package com.bririrex.app.sdk.net.callback;

import android.os.Handler;

import com.bririrex.app.sdk.AppLib;

public abstract class BaseCallback {
    /**
     * Read once per instance when it is constructed, so AppLib must already be set up before any
     * callback is created.
     */
    protected final Handler handler = AppLib.getInstance().globalHandler;
    public abstract void onNetworkError(String errMsg);
    public abstract void onParseError(String errMsg);
    public abstract void onFailure(int code, String msg);
    public abstract void parseResponse(String respStr);

    protected abstract void postParseError(String errMsg);
    public abstract void postNetworkError(String errMsg);
    public abstract void postFailure(int code, String msg);
}
