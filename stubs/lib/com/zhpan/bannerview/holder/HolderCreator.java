// Stand-in for the BannerViewPager library, 2.x API (not served by any registry): only the members this app calls.
package com.zhpan.bannerview.holder;

public interface HolderCreator<VH extends ViewHolder> {
    VH createViewHolder();
}
