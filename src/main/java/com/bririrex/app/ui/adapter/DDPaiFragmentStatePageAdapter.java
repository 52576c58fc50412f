/*
 * Wraps a caller-owned fragment list for a ViewPager and returns its stored fragments by index.
 */
package com.bririrex.app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of fragments held in fragmentList; after the list changes, notifyDataSetChanged
 * rebuilds the pages.
 */
public class DDPaiFragmentStatePageAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference, not copied here, so the caller's changes show after notifyDataSetChanged.
     */
    public final List<Fragment> fragmentList;

    public DDPaiFragmentStatePageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE for every object makes the pager treat each page as gone on
        // notifyDataSetChanged and ask getItem again, so removed or reordered fragments are not
        // left on screen.
        return POSITION_NONE;
    }
}
