/*
 * Builds the tab strip for a MagicIndicator CommonNavigator that is tied to a ViewPager: one title
 * view per CommonTab in the list, plus a small fixed-size line indicator under the selected tab.
 * Each title view inflates a shared item layout, restyles its text when the navigator reports a
 * change of selection, and moves the ViewPager to its own index when clicked. The tab list is
 * stored by reference, so the count and the titles follow whatever the list holds when the
 * navigator asks for them.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.onroad.bean.CommonTab;
import com.bririrex.app.ui.util.DisplayUtils;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class TitleDotsNavigatorAdapter extends CommonNavigatorAdapter {


    private final List<CommonTab> tabs;
    private final ViewPager viewPager;

    public TitleDotsNavigatorAdapter(List<CommonTab> tabs, ViewPager viewPager) {
        this.tabs = tabs;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        // The navigator creates this many title views, and an empty list gives no tabs.
        return tabs.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setColors(context.getResources().getColor(R.color.black_full));
        // The radius is far larger than the 4 dp line, so the small square line is drawn fully
        // rounded.
        indicator.setRoundRadius(DisplayUtils.dip2px(context, 20000));
        indicator.setLineWidth(DisplayUtils.dip2px(context, 4));
        indicator.setLineHeight(DisplayUtils.dip2px(context, 4));
        // MODE_EXACTLY keeps the line at the set 4 dp width instead of stretching it to the title,
        // and the Y offset moves it 2 dp from the bottom edge.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setYOffset( DisplayUtils.dip2px(context, 2));
        return indicator;
    }


    @Override
    public IPagerTitleView getTitleView(Context context, int index) {

        CommonPagerTitleView patternTitleView = new CommonPagerTitleView(context);
        // The item is inflated with no parent, and setContentView below attaches it to the title
        // view.
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_common_tab, null);
        TextView titleText = inflate.findViewById(R.id.tv_common_tab_title);
        // A non-zero titleId is used as a string resource, and zero means the tab supplies its
        // text through getTitleStr instead.
        if (tabs.get(index).getTitleId() != 0) {
            titleText.setText(tabs.get(index).getTitleId());
        } else {
            titleText.setText(tabs.get(index).getTitleStr());
        }
        patternTitleView.setContentView(inflate);
        patternTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
            // A selected title gets the black color at 14 sp bold and a deselected one a fixed hex
            // color at 13 sp normal weight, so the active title grows slightly when chosen.
            @Override
            public void onSelected(int index, int totalCount) {
                titleText.setTextColor(ContextCompat.getColor(titleText.getContext(), R.color.black_full));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                titleText.setTypeface(Typeface.DEFAULT_BOLD);
            }

            @Override
            public void onDeselected(int index, int totalCount) {
                titleText.setTextColor(Color.parseColor("#6D6D6D"));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            // The scroll callbacks are empty, so the styling switches all at once instead of
            // blending during a swipe.
            @Override
            public void onLeave(int index, int totalCount, float enterPercent, boolean leftToRight) {

            }

            @Override
            public void onEnter(int index, int totalCount, float leavePercent, boolean leftToRight) {

            }
        });
        // This uses the index passed to getTitleView, not the index parameter that the listener
        // methods shadow, so each title jumps to its own page.
        patternTitleView.setOnClickListener(v -> {
            viewPager.setCurrentItem(index);
        });
        return patternTitleView;
    }
}
