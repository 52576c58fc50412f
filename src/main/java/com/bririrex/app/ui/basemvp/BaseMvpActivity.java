/*
 * An activity base for the MVP pattern. onCreate calls initPresenter, mPresenter is filled only
 * through setPresenter (which BasePresenter's constructor calls), and onDestroy destroys the
 * presenter if one is set.
 */
package com.bririrex.app.ui.basemvp;

import android.os.Bundle;

import com.bririrex.app.ui.activity.AbsActionbarActivity;

public abstract class BaseMvpActivity<Presenter extends BaseContract.Presenter> extends
        AbsActionbarActivity implements BaseContract.View<Presenter> {
    public Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned presenter is not stored here. mPresenter comes from setPresenter.
        initPresenter();
    }

    protected abstract Presenter initPresenter();

    /**
     * The empty defaults let subclasses override only the callbacks they need.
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
        // The null check covers a presenter that was never registered or was already cleared.
        if (mPresenter != null) mPresenter.destroy();
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.mPresenter = presenter;
    }
}
