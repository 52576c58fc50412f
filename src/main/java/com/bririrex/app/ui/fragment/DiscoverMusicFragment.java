/*
 * Hosts the music tabs: three fixed category tabs, plus an often-used tab only when the saved
 * often-used count is above zero. onLazyViewCreated builds the titles first, then one
 * DiscoverMusicChildFragment per title, and then wires the tabs to the pager. That order matters
 * because both later steps read tabList. Losing visibility is passed on to every child.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.google.android.material.tabs.TabLayout;
import com.bririrex.app.ui.adapter.media.MoreMusicFragmentPagerAdapter;
import com.bririrex.app.ui.fragment.lazy.LazyFragment;
import com.bririrex.app.ui.util.LocalMediaUtils;
import com.bririrex.app.ui.util.StartActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class DiscoverMusicFragment extends LazyFragment {
    private TabLayout tabLayout;
    private List<String> tabList;
    private ViewPager vpDiscoverMusic;
    private ArrayList<Fragment> fragments;

    private void initTabLayout() {
        for (int i = 0; i < tabList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabList.get(i)));
        }
        // When the pager already has an adapter, TabLayout rebuilds its tabs from the adapter's
        // page titles, which replaces the tabs added above.
        tabLayout.setupWithViewPager(vpDiscoverMusic);
    }

    private void initTabList() {
        tabList = new ArrayList<>();
        tabList.add(getString(R.string.title_video_music_dynamic));
        tabList.add(getString(R.string.title_video_music_rejoice));
        tabList.add(getString(R.string.title_video_music_leisure));

        // 如果常用音乐大于0，则添加
        if (getContext() != null && LocalMediaUtils.getOftenUseMusicCount(getContext()) > 0) {
            tabList.add(getString(R.string.title_video_music_often_use));
        }
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        Bundle bundle = getArguments();
        // Without arguments, fragments stays empty and the pager gets no adapter.
        if (bundle == null) {
            return;
        }
        long videoDuration = bundle.getLong(StartActivityHelper.VIDEO_DURATION, 0);
        for (int i = 0 ; i<tabList.size(); i++) {
            Fragment fragment = new DiscoverMusicChildFragment();
            Bundle args = new Bundle();
            // Child types start at 1: the first tab gets 1 and the often-used tab (index 3) gets
            // 4, which is the value the child checks before reloading.
            args.putInt(StartActivityHelper.COMMON_KEY_TYPE, i + 1);
            args.putLong(StartActivityHelper.VIDEO_DURATION, videoDuration);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        MoreMusicFragmentPagerAdapter adapter = new MoreMusicFragmentPagerAdapter(getChildFragmentManager(), fragments, tabList);
        // A limit of 5 is more than the pages on either side of any tab (there are at most four
        // tabs), so no child view is dropped when switching.
        vpDiscoverMusic.setOffscreenPageLimit(5);
        vpDiscoverMusic.setAdapter(adapter);
    }

    @Override
    public View onLazyCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_music_discover, container, false);
        vpDiscoverMusic = view.findViewById(R.id.vp_discover_music);
        tabLayout = view.findViewById(R.id.tl_music_discover);
        return view;
    }

    @Override
    public void onLazyViewCreated() {
        initTabList();
        initViewPager();
        initTabLayout();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // fragments is null until onLazyViewCreated runs, so an early hint does nothing.
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            // Only hiding is passed on; becoming visible does not mark any child as visible.
            if (!isVisibleToUser) {
                fragment.setUserVisibleHint(false);
            }
        }
    }
}
