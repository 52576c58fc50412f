package com.bririrex.app.ui.player;

import android.view.View;

import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.activity.AbsActionbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The on-screen controls over a player: mOsdRoot is the control layer, shown and hidden here,
 * and OsdShowListeners hear each switch.
 */
public abstract class MediaController {
    protected final AbsActionbarActivity activity;
    protected AbsMediaPlayerLib mediaPlayerLib;
    public final View mOsdRoot;
    /** Whether the controls offer the lock that keeps them on screen. */
    protected final boolean locker;
    private final List<OsdShowListener> osdListeners = new ArrayList<>();

    public interface OsdShowListener {
        void osdShowSwitch(boolean osdShow);
    }

    public MediaController(AbsActionbarActivity activity, AbsMediaPlayerLib mediaPlayerLib, View parentView, boolean locker) {
        this.activity = activity;
        this.mediaPlayerLib = mediaPlayerLib;
        this.mOsdRoot = parentView;
        this.locker = locker;
    }

    /** Looks up the controls in mOsdRoot. */
    protected abstract void initControllerView(View parentView);

    /** Runs before the controls are shown. */
    public abstract void showPre();

    /** Runs before the controls are hidden by a caller that wants the callback. */
    public abstract void hidePre(boolean needCallback);

    /** Looks up the controls; controls that start shown get their showPre as a later show gives it. */
    public void init() {
        initControllerView(mOsdRoot);
        if (isShowing()) {
            showPre();
        }
    }

    public void updateMediaPlayerLib(AbsMediaPlayerLib mediaPlayerLib) {
        this.mediaPlayerLib = mediaPlayerLib;
    }

    public void addOsdListener(OsdShowListener listener) {
        if (listener != null && !osdListeners.contains(listener)) {
            osdListeners.add(listener);
        }
    }

    public boolean isShowing() {
        return mOsdRoot != null && mOsdRoot.getVisibility() == View.VISIBLE;
    }

    public boolean isSupportHide() {
        return true;
    }

    public void show() {
        showPre();
        setOsdMenuVisible(true);
    }

    public void hide(boolean needCallback) {
        hidePre(needCallback);
        setOsdMenuVisible(false);
    }

    public void setOsdMenuVisible(boolean visible) {
        if (mOsdRoot == null || isShowing() == visible) {
            return;
        }
        mOsdRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
        for (OsdShowListener listener : new ArrayList<>(osdListeners)) {
            listener.osdShowSwitch(visible);
        }
    }

    /**
     * Asks whether the player may close. Returns true when it may close at once; otherwise
     * the answer comes later through callBack(Boolean).
     */
    public boolean exitOsd(boolean isUser, VCallBack callBack) {
        return true;
    }

    public void destroy() {
        osdListeners.clear();
    }
}
