/*
 * FragmentStatePagerAdapter over a replaceable list of fragments, where only the current page is
 * resumed. update() swaps the list and refreshes the pager. getItemPosition keeps fragments that
 * are still in the list and drops the others. destroyItem is skipped after setDestroyItem(false).
 */
package com.bririrex.app.ui.widget.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a list of fragments. With setDestroyItem(false) pages that leave the screen keep
 * their fragment instead of being removed.
 */
public class BaseViewStatePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private boolean destroyItem = true;

    public BaseViewStatePagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setDestroyItem(boolean destroyItem) {
        this.destroyItem = destroyItem;
    }

    /**
     * Null clears the list; fragment objects passed again keep their pages because getItemPosition
     * still finds them.
     */
    public void update(List<Fragment> list) {
        fragments.clear();
        if (list != null) {
            fragments.addAll(list);
        }
        notifyDataSetChanged();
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
    public int getItemPosition(@NonNull Object object) {
        // Returning the new index keeps a fragment that is still present; POSITION_NONE makes the
        // pager remove one that is gone.
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // When false, the base class is never told to remove the page, so its fragment stays with
        // the fragment manager.
        if (destroyItem) {
            super.destroyItem(container, position, object);
        }
    }
}
