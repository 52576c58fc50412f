package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.ui.fragment.CollectionFragment;
import com.bririrex.app.ui.fragment.ShareFragment;
import com.bririrex.app.ui.util.UiConst;
import com.google.android.material.tabs.TabLayout;

/**
 * A user's page (extra_user): their posts and their favourites, one tab each, with the count
 * of each in the tab title. Each page leads on to its user's profile.
 */
public class PersonalHomePageActivity extends AbsActionbarActivity {
    private TabLayout tabLayout;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getParcelableExtra(UiConst.EXTRA_USER);
        if (user == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(StringUtils.getAnonymousName(user.nickName, user.id));
        final AbsTabFragment[] pages = {new ShareFragment(), new CollectionFragment()};
        for (AbsTabFragment page : pages) {
            page.user = user;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tabLayout = new TabLayout(this);
        root.addView(tabLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages[position].getTitle();
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.activity_title_userinfo).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM).setOnMenuItemClickListener(item -> {
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra(UiConst.EXTRA_USER, (Parcelable) user);
            startActivity(intent);
            return true;
        });
        return true;
    }

    public void upDateSharedNum(int sharedNum) {
        updateTabCount(0, R.string.user_personal_works, sharedNum);
    }

    public void upDateCollectNum(int collectNum) {
        updateTabCount(1, R.string.activity_title_collect, collectNum);
    }

    private void updateTabCount(int index, int titleRes, int count) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            tab.setText(getString(titleRes) + " " + count);
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
