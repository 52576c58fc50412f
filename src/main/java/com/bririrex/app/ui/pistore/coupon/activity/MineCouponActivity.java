/*
 * Shows the user's coupons in three pages: usable, used and expired. Each page is a
 * MineCouponFragment built with status 1, 2 or 3. initView wires a MagicIndicator tab strip and a
 * ViewPager to the same tab list. updateTab can later rewrite the usable tab's title with a count,
 * but it only takes effect after initView has run.
 */
package com.bririrex.app.ui.pistore.coupon.activity;

import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.ui.activity.BaseAbsActivity;
import com.bririrex.app.ui.onroad.bean.CommonTab;
import com.bririrex.app.ui.pistore.adapter.TitleDotsNavigatorAdapter;
import com.bririrex.app.ui.pistore.coupon.fragment.MineCouponFragment;
import com.bririrex.app.ui.widget.adapter.BaseViewStatePagerAdapter;
import com.bririrex.app.ui.widget.github.magicindicator.ViewPagerHelper;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 我的优惠券
 * 共3个页面。
 * 1. 可用优惠券。
 * 2. 已使用。
 * 3. 已过期。
 */
public class MineCouponActivity extends BaseAbsActivity {

    /**
     * Kept so updateTab can retitle the first tab; it stays null until initTabAndViewPager assigns
     * it.
     */
    private CommonTab usableTab;

    private CommonNavigator commonNavigator;

    private void initTabAndViewPager(MagicIndicator magicIndicator, ViewPager viewPager){
        // One list feeds both the navigator titles and the pager fragments, so tab i always
        // matches page i. The usable title starts with a count of 0 formatted into label_usable.
        List<CommonTab> tabList = Arrays.asList(
                usableTab = new CommonTab(getString(R.string.label_usable, 0), MineCouponFragment.newInstance(1)),
                new CommonTab(R.string.label_used, MineCouponFragment.newInstance(2)),
                new CommonTab(R.string.label_expired, MineCouponFragment.newInstance(3))
        );

        commonNavigator = new CommonNavigator(this);
        TitleDotsNavigatorAdapter navAdapter = new TitleDotsNavigatorAdapter(tabList, viewPager);
        commonNavigator.setAdapter(navAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator's selected tab in step with the pager's swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        BaseViewStatePagerAdapter viewPagerAdapter = new BaseViewStatePagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.setDestroyItem(false);
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 2 with three pages keeps all pages alive whichever one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPagerAdapter.update(CollectionUtils.map(tabList, CommonTab::getFragment));
    }

    @Override
    protected String genTitle() {
        return getString(R.string.mine_coupon);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_coupon;
    }

    @Override
    public void initView() {
        super.initView();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        initTabAndViewPager((MagicIndicator) findViewById(R.id.indicator), viewPager);
    }

    /**
     * The null check makes calls that come before initView do nothing. After the title string is
     * replaced, both the adapter and the navigator are notified so the strip redraws the new
     * count.
     */
    public void updateTab(int usableCount) {
        if (usableTab != null) {
            usableTab.setTitleStr(getString(R.string.label_usable, usableCount));
            commonNavigator.getAdapter().notifyDataSetInvalidated();
            commonNavigator.notifyDataSetChanged();
        }
    }
}
