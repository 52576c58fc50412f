/*
 * Builds the single-device panel for a 4G device. The constructors inflate the layout and look up
 * its views, and initView, which has to run before setCurrentPos, fills in the device name and
 * connection status. It also wires two tabs, a feature list for the device and quick settings,
 * into a ViewPager with a MagicIndicator title bar. Tab positions posted under the "tab_pos" key
 * are forwarded to setCurrentPos.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.fragment.FunctionListFragment;
import com.bririrex.app.ui.fragment.QuickSettingFragment;
import com.bririrex.app.ui.onroad.bean.CommonTab;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.widget.github.magicindicator.ViewPagerHelper;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class DeviceSingle4GView extends AbsHandlerView {

    private Device device;
    private TextView tvName;
    private TextView tvStatus;
    private MagicIndicator indicator;
    private ViewPager viewPager;
    private View llRemoteContainer;

    public DeviceSingle4GView(Context context) {
        super(context);
        init();
    }

    public DeviceSingle4GView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The refresh and lifecycle hooks inherited from AbsHandlerView do nothing for this panel; its
     * content is set in initView.
     */
    @Override
    public void refreshUI() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Inflates part_single_device_4g into this view as its children, so the lookups below search
     * that layout; both constructors call it, so the fields are ready before initView.
     */
    private void init() {
        LinearLayout.inflate(context, R.layout.part_single_device_4g, this);

        tvName = findViewById(R.id.tv_device_name);
        tvStatus = findViewById(R.id.tv_connect_status);
        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.vp_device_single);
        llRemoteContainer = findViewById(R.id.ll_remote_container);


    }

    public void initView(FragmentManager fragmentManager, LifecycleOwner owner, Device device) {
        this.device = device;
        tvName.setText(device.getName());

        boolean nativeConnected = device.isNativeConnected();
        // The status text and its visibility both follow isNativeConnected.
        tvStatus.setText(nativeConnected ? "已连接" : "未连接");
        ViewUtils.fillVisibleOrGone(nativeConnected, tvStatus);

        // Fixed two-tab list built once per call; the title navigator and the pager adapter both
        // read from it, so index i means the same tab and the same fragment instance in both.
        final List<CommonTab> tabs = Arrays.asList(
                new CommonTab(R.string.single_device_features_list,
                        FunctionListFragment.newInstance(device)),
                new CommonTab(R.string.single_device_function_list_quick_settings,
                        new QuickSettingFragment())
        );

        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int position) {
                // Each title is a custom layout inside a CommonPagerTitleView; selection switches
                // it to black, bold 14sp text and deselection to grey, normal 13sp text, with no
                // in-between styling because onEnter and onLeave do nothing.
                CommonPagerTitleView title = new CommonPagerTitleView(context);

                View view = LayoutInflater.from(context).inflate(R.layout.item_common_tab, null);
                TextView titleText = view.findViewById(R.id.tv_common_tab_title);
                titleText.setText(tabs.get(position).getTitleId());

                title.setContentView(view);

                title.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleText.setTextColor(context.getResources().getColor(R.color.black_full));
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        titleText.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(Color.parseColor("#6D6D6D"));
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }
                });

                // Tapping a title moves the pager to that tab's index.
                title.setOnClickListener(v -> viewPager.setCurrentItem(position));

                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null draws no indicator under the titles.
                return null;
            }
        });

        // Adjust mode spreads the two titles across the navigator's full width instead of letting
        // them scroll.
        commonNavigator.setAdjustMode(true);

        indicator.setNavigator(commonNavigator);
        // Returns the fragments already built in tabs instead of creating new ones per position.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).getFragment();
            }
        };
        viewPager.setAdapter(adapter);

        ViewPagerHelper.bind(indicator, viewPager);

        // 拦截所有点击
        llRemoteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Null payloads are skipped because setCurrentPos takes a primitive int, and unboxing null
        // would throw.
        LiveEventBusUtils.observeInt(owner, "tab_pos", pos -> {
            if (null != pos) {
                setCurrentPos(pos);
            }
        });
    }

    /**
     * ViewPager clamps the index to the existing pages, so with two tabs any value above 1 lands
     * on the second tab and any negative value on the first.
     */
    public void setCurrentPos(int pos) {
        viewPager.setCurrentItem(pos);
    }
}
