/*
 * A fragment base for the MVP pattern. initPresenter runs in onAttach, mPresenter is set through
 * setPresenter, and onDestroy destroys the presenter if one is set.
 */
package com.bririrex.app.ui.basemvp;

import android.content.Context;

import com.bririrex.app.ui.fragment.AbsTabFragment;

public abstract class BaseMvpFragment<Presenter extends BaseContract.Presenter> extends AbsTabFragment implements BaseContract.View<Presenter>{
    public Presenter mPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The return value is dropped, and the presenter reaches mPresenter through setPresenter.
        initPresenter();
    }

    protected abstract Presenter initPresenter();

    /**
     * These are no-op defaults that subclasses may override.
     */
    @Override
    public void showLoading(boolean pullToRefresh) {

    }

    @Override
    public void showError(int errorCode) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips the call when no presenter was registered.
        if (mPresenter != null) mPresenter.destroy();
    }


    @Override
    public void setPresenter(Presenter presenter) {
        this.mPresenter = presenter;
    }

}
