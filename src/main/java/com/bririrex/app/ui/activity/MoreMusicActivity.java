/*
 * Builds two fragments, a discover tab and an import tab, and hands each the video duration. It
 * shows them in a ViewPager tied to a TabLayout. This class only sets up the tabs; no result is
 * set here.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.adapter.media.MoreMusicFragmentPagerAdapter;
import com.bririrex.app.ui.fragment.DiscoverMusicFragment;
import com.bririrex.app.ui.fragment.ImportMusicFragment;
import com.bririrex.app.ui.util.StartActivityHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks music for a video (VIDEO_DURATION): the built-in tracks and the phone's own music,
 * one tab each. A pick ends this screen with RESULT_OK and USE_OFTEN_FIRST.
 */
public class MoreMusicActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_music);
        Bundle args = new Bundle();
        // A missing duration is passed on as 0. The same Bundle object is set on both fragments,
        // so each sees identical arguments.
        args.putLong(StartActivityHelper.VIDEO_DURATION, getIntent().getLongExtra(StartActivityHelper.VIDEO_DURATION, 0L));
        Fragment discover = new DiscoverMusicFragment();
        discover.setArguments(args);
        Fragment importMusic = new ImportMusicFragment();
        importMusic.setArguments(args);
        List<Fragment> fragments = new ArrayList<>(Arrays.asList(discover, importMusic));
        // Titles follow the fragment order: the first labels the discover tab and the second the
        // import tab.
        List<String> titles = Arrays.asList(getString(R.string.tab_more_music_discover), getString(R.string.tab_more_music_import));
        ViewPager viewPager = findViewById(R.id.vp_more_music);
        viewPager.setAdapter(new MoreMusicFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles));
        TabLayout tabLayout = findViewById(R.id.tl_more_music);
        // setupWithViewPager builds the tabs from the pager's adapter and keeps tab and page
        // selection in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
