// Stand-in for the BannerViewPager library, 2.x API (not served by any registry): only the members this app calls.
package com.zhpan.bannerview.holder;

import android.view.View;

/** Builds one banner page: the layout to inflate and how to fill it. */
public interface ViewHolder<T> {
    int getLayoutId();

    void onBind(View itemView, T data, int position, int size);
}
