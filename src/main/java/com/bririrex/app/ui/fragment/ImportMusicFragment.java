/*
 * Hosts a two-page pager of music sources, local and extracted, with a TabLayout above it. Both
 * child fragments receive the video duration from this fragment's arguments. onViewCreated builds
 * the tab titles first because initViewPager hands that list to the pager adapter; the tabs are
 * then tied to the pager. When this fragment is hidden it marks both children hidden too.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.google.android.material.tabs.TabLayout;
import com.bririrex.app.ui.adapter.media.MoreMusicFragmentPagerAdapter;
import com.bririrex.app.ui.util.StartActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入音乐
 *
 */
public class ImportMusicFragment extends AbsFragment {
    private TabLayout tabLayout;
    private List<String> tabList;
    private ViewPager vpImportMusic;
    /**
     * Stays empty when there are no arguments, and then setUserVisibleHint has nothing to pass on.
     */
    private ArrayList<Fragment> fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_import, null);
        tabLayout = view.findViewById(R.id.tl_import_music);
        vpImportMusic = view.findViewById(R.id.vp_import_music);
        return view;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabList();
        initViewPager();
        initTabLayout();
    }

    private void initTabLayout() {
        for (int i = 0; i < tabList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabList.get(i)));
        }

        // Links the TabLayout to the pager so that selecting a tab and swiping pages follow each
        // other.
        tabLayout.setupWithViewPager(vpImportMusic);
    }

    private void initTabList() {
        tabList = new ArrayList<>();
        tabList.add(getString(R.string.tab_more_music_local));
        tabList.add(getString(R.string.tab_more_music_extract));

    }

    /**
     * 设置viewPager
     */
    private void initViewPager() {
        fragments = new ArrayList<>();
        Bundle arguments = getArguments();

        // Without arguments no adapter is set, so the pager shows no pages.
        if (arguments == null) {
            return;
        }

        // A missing duration becomes 0 and is forwarded as is.
        long videoDuration = arguments.getLong(StartActivityHelper.VIDEO_DURATION, 0L);
        Bundle bun = new Bundle();
        bun.putLong(StartActivityHelper.VIDEO_DURATION,videoDuration);

        LocalMusicFragment localMusicFragment = new LocalMusicFragment();
        ExtractMusicFragment extractMusicFragment = new ExtractMusicFragment();

        // Both children get the same Bundle instance carrying only the duration.
        localMusicFragment.setArguments(bun);
        extractMusicFragment.setArguments(bun);

        fragments.add(localMusicFragment);
        fragments.add(extractMusicFragment);

        MoreMusicFragmentPagerAdapter adapter = new MoreMusicFragmentPagerAdapter(getChildFragmentManager(), fragments, tabList);
        vpImportMusic.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (fragments == null){
            return;
        }

        for(Fragment item:fragments){
            if (!isVisibleToUser){
                item.setUserVisibleHint(false);
            }
        }
    }

    @Override
    public String getTitle() {
        return null;
    }
}
