// Stand-in for the BannerViewPager library, 2.x API (not served by any registry): only the members this app calls.
package com.zhpan.bannerview.adapter;

import androidx.viewpager.widget.ViewPager;

/** A page change listener whose methods do nothing until overridden. */
public class OnPageChangeListenerAdapter implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
