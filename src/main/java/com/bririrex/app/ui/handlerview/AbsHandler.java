package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.view.View;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;

/**
 * A piece of page logic bound to a context and, optionally, to the view it serves; the page
 * forwards its lifecycle to it.
 */
public abstract class AbsHandler {
    protected Context context;
    protected View view;
    protected NetworkMgr networkConnectivity;

    public AbsHandler(Context context, View view) {
        this.context = context;
        this.view = view;
        if (AppLib.getInstance().phoneMgr != null) {
            this.networkConnectivity = AppLib.getInstance().phoneMgr.netMgr;
        }
    }

    /** A view inside the one this handler serves; null without one. */
    public <T extends View> T findViewById(int id) {
        return view == null ? null : view.findViewById(id);
    }

    public abstract void refreshUI();

    public abstract void onDestroy();

    public void onResume() {
    }

    public void onPause() {
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }
}
