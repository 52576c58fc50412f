/*
 * Shows two swipeable tabs under a TabLayout, monthly traffic use and top-up orders, in a layout
 * built in code. onCreate makes both fragments and their titles up front. The FragmentPagerAdapter
 * serves them by index, and setupWithViewPager turns the adapter's titles into tabs.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.fragment.SimTheFlowOfSubsidiaryFragment;
import com.bririrex.app.ui.fragment.SimTrafficTopUpFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * A 4G camera's SIM traffic: the monthly use and the top-up orders, one tab each. The tabs
 * read extra_uuid and extra_bssid from this screen's intent.
 */
public class SimTheFlowOfSubsidiaryActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.sim_manage);
        // Index 0 is the use tab and index 1 the top-up tab; titles must keep the same order.
        final Fragment[] pages = {new SimTheFlowOfSubsidiaryFragment(), new SimTrafficTopUpFragment()};
        final String[] titles = {getString(R.string.sim_flow_use_detail), getString(R.string.title_sim_recharge)};
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabLayout = new TabLayout(this);
        root.addView(tabLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewPager viewPager = new ViewPager(this);
        // FragmentPagerAdapter needs the pager to have an id, which it builds into the tags of the
        // fragments it adds.
        viewPager.setId(android.R.id.tabcontent);
        root.addView(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The adapter calls this only when the fragment manager has no fragment under that
                // position's tag, so after a recreation the restored fragments are shown instead
                // of these.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Runs after setAdapter, so the tabs are created from getPageTitle at once and stay in
        // step with the pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
