/*
 * getItemId calls getItem on every lookup, so a page keeps its id only while getItem returns the
 * same fragment instance for that position.
 */
package com.bririrex.app.ui.widget;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * FragmentPagerAdapter：页面通过setUserVisibleHint得知可见性（供懒加载），
 * 以Fragment实例区分页面，替换同位置的Fragment时会新建页面而不是复用旧的。
 */
public abstract class FragmentPagerAdapterFix extends FragmentPagerAdapter {

    @SuppressWarnings("deprecation")
    public FragmentPagerAdapterFix(FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(getItem(position));
    }
}
