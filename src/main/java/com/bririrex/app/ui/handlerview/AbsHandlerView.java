/*
 * Base for vertical LinearLayout views that carry their own logic; the page calls refreshUI,
 * onResume, onPause, onLowMemory, onSaveInstanceState and onDestroy on it. Each constructor
 * records the context, and also keeps it as activity when it is one. runOnUi lets subclasses reach
 * the main thread from any thread.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;

/**
 * A view with its own logic that a page holds and forwards its lifecycle to.
 */
public abstract class AbsHandlerView extends LinearLayout {
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    protected Context context;
    /** The page, when the view was made with one. */
    protected Activity activity;
    /**
     * Stays null when the app has no phoneMgr, so subclasses have to check it before use.
     */
    protected NetworkMgr networkConnectivity = AppLib.getInstance().phoneMgr == null ? null : AppLib.getInstance().phoneMgr.netMgr;

    public AbsHandlerView(Context context) {
        super(context);
        this.context = context;
        // Stays null for a context that is not itself an Activity, such as the application
        // context.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        setOrientation(VERTICAL);
    }

    public AbsHandlerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        setOrientation(VERTICAL);
    }

    public AbsHandlerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        setOrientation(VERTICAL);
    }

    public abstract void refreshUI();

    public abstract void onDestroy();

    public abstract void onLowMemory();

    public abstract void onSaveInstanceState(Bundle outState);

    public void onResume() {
    }

    public void onPause() {
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * The runnable is queued even when called on the UI thread, so it runs after the current work
     * rather than at once.
     */
    public void runOnUi(Runnable r) {
        uiHandler.post(r);
    }
}
