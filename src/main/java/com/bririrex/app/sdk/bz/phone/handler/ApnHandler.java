package com.bririrex.app.sdk.bz.phone.handler;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Holds what the phone's mobile data (APN) settings need.
 */
public class ApnHandler {
    private final Context context;
    private final ConnectivityManager connMgr;

    public ApnHandler(Context context, ConnectivityManager connMgr) {
        this.context = context;
        this.connMgr = connMgr;
    }
}
