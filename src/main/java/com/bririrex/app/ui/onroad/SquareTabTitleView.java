/*
 * Builds a pager tab title from a CommonTab by inflating item_square_tab and setting its text from
 * the title resource id or, when that id is 0, from the plain title string. A listener on the base
 * title view restyles the text on selection (black, 14sp, bold) and deselection (grey, 13sp,
 * normal), and swaps the left icon when both icon ids are set. A position provider reports the
 * content box as the view's own bounds inset by fixed vertical and horizontal padding.
 */
package com.bririrex.app.ui.onroad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.onroad.bean.CommonTab;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

@SuppressLint("ViewConstructor")
public class SquareTabTitleView extends CommonPagerTitleView {

    private final int TOPIC_INDEX = 3;

    public SquareTabTitleView(Context context, CommonTab item) {
        super(context);
        init(context, item);
    }

    @SuppressLint("InflateParams")
    private void init(final Context context, CommonTab item) {
        // 自定义布局
        View view = LayoutInflater.from(context).inflate(R.layout.item_square_tab, null);
        final TextView title = (TextView) view.findViewById(R.id.tv_square_tab_title);
        // A title resource id of 0 is treated as having no resource, so the raw string is shown
        // instead.
        if (item.getTitleId() == 0) {
            title.setText(item.getTitleStr());
        } else {
            title.setText(item.getTitleId());
        }
        setContentView(view);

        final int normalIconId = item.getIconNormalId();
        final int selectedIconId = item.getIconSelectedId();
        // Icons are used only when both ids are non-zero; if either is missing, no icon is shown
        // in any state and the drawable padding below is 0.
        boolean useIcon = normalIconId != 0 && selectedIconId != 0;
        final boolean finalUseIcon = useIcon;
        final int padding_VERTICAL = DisplayUtils.dip2px(context, 8);
        final int padding_HORIZONTAL = DisplayUtils.dip2px(context, 16);

        if (finalUseIcon) {
            DrawableUtils.updateLeftDrawable(context, title, normalIconId);
        }
        title.setCompoundDrawablePadding(DisplayUtils.dip2px(context, finalUseIcon ? 4 : 0));
        // Only selection changes restyle the title; onLeave and onEnter are empty, so nothing
        // changes gradually while the user swipes between pages.
        setOnPagerTitleChangeListener(new OnPagerTitleChangeListener() {
            @Override
            public void onSelected(int index, int totalCount) {
                title.setTextColor(context.getResources().getColor(R.color.black_full));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                if (finalUseIcon) {
                    DrawableUtils.updateLeftDrawable(context, title, selectedIconId);
                }

            }

            @Override
            public void onDeselected(int index, int totalCount) {
                // Each deselection also forces the title visible again.
                title.setVisibility(VISIBLE);
                title.setTextColor(Color.parseColor("#6D6D6D"));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (finalUseIcon) {
                    DrawableUtils.updateLeftDrawable(context, title, normalIconId);
                }
            }

            @Override
            public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

            }

            @Override
            public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            }
        });
        // Content bounds are the view's current edges inset by the pixel values computed from 16
        // and 8. For example, with a 16-pixel horizontal inset, a view spanning x 100 to 300
        // reports content from 116 to 284.
        setContentPositionDataProvider(new CommonPagerTitleView.ContentPositionDataProvider() {
            @Override
            public int getContentLeft() {
                return getLeft() + padding_HORIZONTAL;
            }

            @Override
            public int getContentTop() {
                return getTop() + padding_VERTICAL;
            }

            @Override
            public int getContentRight() {
                return getRight() - padding_HORIZONTAL;
            }

            @Override
            public int getContentBottom() {
                return getBottom() - padding_VERTICAL;
            }
        });
    }

}
