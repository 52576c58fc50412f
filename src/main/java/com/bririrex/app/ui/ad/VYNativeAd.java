/*
 * Keeps the container it was last shown in; show empties and hides it, and unbindView or destroy
 * empty it and let it go.
 */
package com.bririrex.app.ui.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 信息流原生广告位。此构建不接入广告网络，没有可展示的广告时广告位收起。
 */
public class VYNativeAd {
    private ViewGroup container;

    public VYNativeAd(Activity activity) {
    }

    public void show(ViewGroup container) {
        this.container = container;
        // Views already in the container are removed and it is hidden, so the slot takes no space.
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    /**
     * A second call finds container null and does nothing.
     */
    public void unbindView() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }

    public void resume() {
    }

    public void destroy() {
        unbindView();
    }
}
