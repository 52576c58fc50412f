/*
 * Subclasses supply onNext. onSubscribe hands the Disposable to whichever owner the chosen
 * constructor stored, and the final onError forwards every error to safeOnError, whose default
 * only logs.
 */
package com.bririrex.app.ui.rx;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.BaseAbsActivity;
import com.bririrex.app.ui.viewmodel.BaseViewModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands its subscription to the owner (view model or activity), which disposes it when it goes
 * away, and routes errors to safeOnError.
 */
public abstract class SafeObserver<T> implements Observer<T> {
    private static final String TAG = "SafeObserver";
    /**
     * Each constructor sets exactly one of viewModel and activity. The view model is checked
     * first, and if the owner passed in was null, the Disposable is registered nowhere.
     */
    private BaseViewModel viewModel;
    private BaseAbsActivity activity;

    public SafeObserver(BaseViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public SafeObserver(BaseAbsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (viewModel != null) {
            viewModel.addDisposable(d);
        } else if (activity != null) {
            activity.addDisposable(d);
        }
    }

    /**
     * onError is final, so subclasses override safeOnError instead. The default logs the error and
     * swallows it, so nothing is rethrown.
     */
    @Override
    public final void onError(Throwable e) {
        safeOnError(e);
    }

    protected void safeOnError(Throwable e) {
        VLog.e(TAG, e);
    }

    @Override
    public void onComplete() {
    }
}
