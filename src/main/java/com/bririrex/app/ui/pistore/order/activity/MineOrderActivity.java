/*
 * Shows the user's store orders as three swipeable tabs: all, waiting for delivery and delivered.
 * initView looks up the views and builds each tab's title and its MineOrderFragment together, so
 * titles and pages stay aligned. initListener wires the home icon, which is only assigned in
 * initView, so initView has to run first.
 */
package com.bririrex.app.ui.pistore.order.activity;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.ui.activity.BaseAbsActivity;
import com.bririrex.app.ui.onroad.bean.CommonTab;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.pistore.adapter.TitleDotsNavigatorAdapter;
import com.bririrex.app.ui.pistore.order.fragment.MineOrderFragment;
import com.bririrex.app.ui.widget.adapter.BaseViewStatePagerAdapter;
import com.bririrex.app.ui.widget.github.magicindicator.ViewPagerHelper;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * description：我的订单
 */
public class MineOrderActivity extends BaseAbsActivity {

    private ImageView ivPiStoreHome;


    /**
     * The same tabs list feeds both the indicator adapter and the pager adapter, so tab index i
     * and page index i always refer to the same fragment.
     */
    private void initTabAndViewPager(MagicIndicator magicIndicator, ViewPager viewPager) {
        // 1 = all, 2 = waiting for delivery, 3 = delivered
        List<CommonTab> tabs = Arrays.asList(new CommonTab(R.string.common_all, MineOrderFragment.newInstance(1))
                , new CommonTab(R.string.label_wait_delivery, MineOrderFragment.newInstance(2))
                , new CommonTab(R.string.label_has_delivery, MineOrderFragment.newInstance(3))
        );
        CommonNavigator commonNavigator = new CommonNavigator(this);
        TitleDotsNavigatorAdapter titleDotsNavigatorAdapter = new TitleDotsNavigatorAdapter(tabs, viewPager);
        commonNavigator.setAdapter(titleDotsNavigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Binding connects the two views both ways: swiping the pager moves the indicator, and the
        // indicator adapter also receives the pager for tab clicks.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        BaseViewStatePagerAdapter viewPagerAdapter = new BaseViewStatePagerAdapter(
                getSupportFragmentManager());
        viewPagerAdapter.setDestroyItem(false);
        viewPager.setAdapter(viewPagerAdapter);
        // With three pages, a limit of 2 keeps both other pages alive from any position, so
        // switching tabs does not recreate an order list.
        viewPager.setOffscreenPageLimit(2);
        // Fragments are passed in the same order as the titles.
        viewPagerAdapter.update(CollectionUtils.map(tabs, CommonTab::getFragment));
    }


    @Override
    protected String genTitle() {
        return getString(R.string.mine_order);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Posts the store-home event before closing, so whatever listens for "to_pi_store" can
        // show the store home once this screen is gone.
        ivPiStoreHome.setOnClickListener(v -> {
            LiveEventBusUtils.post("to_pi_store");
            finish();
        });
    }

    @Override
    public void initView() {
        super.initView();
        ivPiStoreHome = findViewById(R.id.iv_pi_store_home);
        ViewPager viewPager = findViewById(R.id.viewpager);
        MagicIndicator magicIndicator = findViewById(R.id.indicator);
        initTabAndViewPager(magicIndicator, viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_order;
    }

}
