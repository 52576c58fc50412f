package com.bririrex.app.ui.fragment;

import android.view.View;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

/**
 * A page of a tab pager: the host tells it when it becomes the shown tab through
 * tabFragmentAppear, once isInitOk says its view exists.
 */
public abstract class AbsTabFragment extends AbsFragment {
    private View rootView;
    /** True while this is the tab the host shows. */
    protected boolean isShowing;
    /** The account whose page this tab shows, where the host hands one in. */
    public User user;

    public abstract void tabFragmentAppear(boolean isAppear);

    /** Called by subclasses at the end of onCreateView with the view they return. */
    protected void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public boolean isInitOk() {
        return rootView != null || getView() != null;
    }

    /** The host marks the shown tab. */
    public void setVisibility(boolean visible) {
        isShowing = visible;
    }

    /** A tab that shows a warning badge on its icon overrides this. */
    public boolean isHasWarn() {
        return false;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }
}
