/*
 * Feeds a MagicIndicator navigator with one title per tab and a single line indicator, tying both
 * to a ViewPager. The tab count comes straight from the tabs list, and clicking a title switches
 * the pager to that position. The title-change callbacks set the selected title to 18sp and apply
 * TypefaceMgr to it, while deselected titles go back to 14sp with the default normal typeface.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.onroad.bean.CommonTab;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.TypefaceMgr;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class PiStoreNavigatorAdapter extends CommonNavigatorAdapter {
    private final List<CommonTab> tabs;
    private final ViewPager       viewPager;
    private final TypefaceMgr     typefaceMgr;

    public PiStoreNavigatorAdapter(List<CommonTab> tabs, ViewPager viewPager) {
        this.tabs = tabs;
        this.viewPager = viewPager;
        // One TypefaceMgr instance, taken from the pager's context, is shared by every title view.
        typefaceMgr = TypefaceMgr.getInstance(viewPager.getContext(), TypefaceMgr.YOU_SHE_REGULAR);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // The indicator is a rounded line in color_e60a14, with radius, width and vertical offset
        // of 2, 28 and 3 passed through DisplayUtils.dip2px. MODE_EXACTLY keeps the line at that
        // set width instead of the title's width.
        indicator.setColors(context.getResources().getColor(R.color.color_e60a14));
        indicator.setRoundRadius(DisplayUtils.dip2px(context, 2));
        indicator.setLineWidth(DisplayUtils.dip2px(context, 28));
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setYOffset(DisplayUtils.dip2px(context, 3));
        return indicator;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int position) {
        CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
        // With a null parent, the root element's layout attributes in item_common_tab are not
        // applied. CommonPagerTitleView then holds the inflated view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_common_tab, null);
        TextView titleText = contentView.findViewById(R.id.tv_common_tab_title);
        titleText.setText(tabs.get(position).getTitleId());
        titleText.setTextColor(Color.BLACK);
        commonPagerTitleView.setContentView(contentView);
        // The lambda captures this title's position, so each title switches the pager to its own
        // page.
        commonPagerTitleView.setOnClickListener(v -> viewPager.setCurrentItem(position));
        commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
            @Override
            public void onSelected(int index, int totalCount) {
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                typefaceMgr.initView(titleText);
            }

            @Override
            public void onDeselected(int index, int totalCount) {
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            // Leave and enter are empty, so size and font change in one step on select and
            // deselect rather than gradually during a swipe.
            @Override
            public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            }

            @Override
            public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            }
        });
        return commonPagerTitleView;
    }
}
