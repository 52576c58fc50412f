/*
 * Serves a fixed list of fragments as the pages of a FragmentPagerAdapter, and reads each page's
 * tab title from a second list at the same index.
 */
package com.bririrex.app.ui.adapter.media;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Music pages with their tab titles, in the same order.
 */
public class MoreMusicFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Only this list sets the page count, so titles needs at least as many entries, or
     * getPageTitle throws for the later pages.
     */
    private final List<Fragment> fragments;
    private final List<String> titles;

    public MoreMusicFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
