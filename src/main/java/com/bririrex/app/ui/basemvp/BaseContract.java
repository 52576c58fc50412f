package com.bririrex.app.ui.basemvp;

/**
 * The view and presenter roles of the MVP screens.
 */
public interface BaseContract {

    interface View<T extends Presenter> {
        void showLoading(boolean pullToRefresh);

        void showError(int errorCode);

        void setPresenter(T presenter);
    }

    interface Presenter {
        void start();

        void destroy();
    }
}
