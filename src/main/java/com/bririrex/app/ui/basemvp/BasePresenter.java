/*
 * A base presenter that holds its view through a WeakReference, so the presenter alone does not
 * keep the view reachable. The constructor registers the presenter with the view, and destroy
 * unregisters it and clears the reference.
 */
package com.bririrex.app.ui.basemvp;

import java.lang.ref.WeakReference;

public class BasePresenter<T extends BaseContract.View> implements BaseContract.Presenter {
    private final WeakReference<T> viewReference;

    public BasePresenter(T view) {
        viewReference = new WeakReference<>(view);
        T v = viewReference.get();
        if (v != null) {
            v.setPresenter(this);
        }
    }

    @Override
    public void start() {

    }

    protected final T getView() {
        // Returns null once the view has been collected or the reference has been cleared by
        // destroy.
        return viewReference == null ? null : viewReference.get();
    }

    @Override
    public void destroy() {
        // If the view is already gone, nothing is unregistered or cleared.
        if (getView() != null) {
            getView().setPresenter(null);
            viewReference.clear();
        }
    }
}
