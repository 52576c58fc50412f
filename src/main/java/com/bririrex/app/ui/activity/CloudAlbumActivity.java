/*
 * Builds two tabs over two views stacked in one frame, with only one visible at a time; current
 * holds the index of the shown view. Both views get the uuid and bssid and load their type at
 * once. Switching tabs ends the old view's selection and hides it. Resume and pause reach only the
 * shown view, destroy reaches both, and the first view queries its collections again on every
 * resume.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.handlerview.CloudAlbumCaptureView;
import com.bririrex.app.ui.handlerview.CloudCommonView;
import com.google.android.material.tabs.TabLayout;

import java.text.MessageFormat;

/**
 * A 4G camera's cloud album (extra_uuid, extra_bssid): its snapshots and its emergency
 * files, one tab each. While files are selected the title counts them and back leaves the
 * selection.
 */
public class CloudAlbumActivity extends AbsActionbarActivity {
    /** Snapshots; every other type lists emergency files. */
    private static final int ALARM_TYPE_CAPTURE = 74;
    /**
     * Passed with index 1, the emergency tab.
     */
    private static final int ALARM_TYPE_URGENT = 0;

    private CloudCommonView[] views;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.cloudalbum_exp_hint);
        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        views = new CloudCommonView[]{new CloudAlbumCaptureView(this), new CloudCommonView(this)};
        // types[i] pairs with views[i] and with tab i: index 0 is snapshots, index 1 is emergency
        // files.
        int[] types = {ALARM_TYPE_CAPTURE, ALARM_TYPE_URGENT};

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabLayout = new TabLayout(this);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.cloudalbum_tab_capture));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.hicar_app_tab_short_urgent));
        root.addView(tabLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout content = new FrameLayout(this);
        root.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < views.length; i++) {
            CloudCommonView view = views[i];
            view.setUuid(uuid);
            view.setBssid(bssid);
            view.setonRefreshListener(new CloudCommonView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                }

                @Override
                public void loadMore() {
                }
            });
            // Both views share this listener, which changes the one action bar title. In select
            // mode it shows the count, for example 3 files; otherwise it shows the plain album
            // title.
            view.setOnFileSelectListener((allCount, isSelectMode, isSelectAll) ->
                    getSupportActionBar().setTitle(isSelectMode
                            ? MessageFormat.format(getString(R.string.comm_title_choice_nums), allCount)
                            : getString(R.string.cloudalbum_exp_hint)));
            // Only index 0 starts visible, matching the first tab, which starts selected, and
            // current, which starts at 0.
            view.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each view starts loading its type as soon as it is built, so the hidden tab is
            // filled too.
            view.setData(types[i]);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The old view leaves select mode before it is hidden, so a hidden tab never keeps
                // a selection.
                views[current].exitSelectMode();
                views[current].setVisibility(View.GONE);
                // The tab position equals the view index because tabs and views were added in the
                // same order.
                current = tab.getPosition();
                views[current].setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        // The first back press only clears the selection; a second press leaves the page.
        if (views[current].getSelectMode()) {
            views[current].exitSelectMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the shown view is resumed.
        views[current].onResume();
        ((CloudAlbumCaptureView) views[0]).queryCollectionData(); // the collections header; read again on return from the collections screen, which deletes
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the shown view is paused.
        views[current].onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every view is destroyed, including the hidden one.
        for (CloudCommonView view : views) {
            view.onDestroy();
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
