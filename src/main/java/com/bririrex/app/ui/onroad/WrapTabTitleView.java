/*
 * Builds a pager tab title from a CommonTab using the item_wrap_tab layout and wider content
 * insets, with text taken from the resource id or, when that id is 0, from the plain string.
 * Between selected and deselected states only the text colour and the left icon change. Every
 * callback from the base view is first applied to the title and then forwarded to an optional
 * OnPagerTitleChangeAdapter, so outside code can react to selection and swipe progress. The title
 * text can also be replaced after construction through setTitleTex.
 */
package com.bririrex.app.ui.onroad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.onroad.bean.CommonTab;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

@SuppressLint("ViewConstructor")
public class WrapTabTitleView extends CommonPagerTitleView {

    /**
     * Kept as a field so setTitleTex can change the text later; the constructor's call to init
     * assigns it, so it is non-null once construction finishes.
     */
    private TextView tvTitle;

    public WrapTabTitleView(Context context, CommonTab item) {
        super(context);
        init(context, item);
    }

    /**
     * Optional target for forwarded title callbacks and may be null, so each callback checks it
     * first. The listener reads this field on every call, so the adapter can be set or replaced at
     * any time.
     */
    private OnPagerTitleChangeAdapter onPagerTitleChangeAdapter;

    @SuppressLint("InflateParams")
    private void init(final Context context, CommonTab item) {
        //自定义布局
        View view = LayoutInflater.from(context).inflate(R.layout.item_wrap_tab, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_wrap_tab_title);
        if (item.getTitleId() == 0) {
            tvTitle.setText(item.getTitleStr());
        } else {
            tvTitle.setText(item.getTitleId());
        }
        setContentView(view);

        final int normalIconId = item.getIconNormalId();
        final int selectedIconId = item.getIconSelectedId();
        // Both icon ids must be non-zero for icons to be shown and swapped; otherwise the drawable
        // padding is 0.
        boolean useIcon = normalIconId != 0 && selectedIconId != 0;
        final boolean finalUseIcon = useIcon;
        final int padding_VERTICAL = DisplayUtils.dip2px(context, 12);
        final int padding_HORIZONTAL = DisplayUtils.dip2px(context, 18);

        if (finalUseIcon) {
            DrawableUtils.updateLeftDrawable(context, tvTitle, normalIconId);
        }
        tvTitle.setCompoundDrawablePadding(DisplayUtils.dip2px(context, finalUseIcon ? 4 : 0));

        setOnPagerTitleChangeListener(new OnPagerTitleChangeListener() {
            @Override
            public void onSelected(int index, int totalCount) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.black_full));
                if (finalUseIcon) {
                    DrawableUtils.updateLeftDrawable(context, tvTitle, selectedIconId);
                }

                // The adapter is called after the local restyle, so an adapter that also styles
                // the title overrides these colours.
                if (onPagerTitleChangeAdapter != null) {
                    onPagerTitleChangeAdapter.onSelected(index, totalCount);
                }
            }

            @Override
            public void onDeselected(int index, int totalCount) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.gray_4c4c4c));
                if (finalUseIcon) {
                    DrawableUtils.updateLeftDrawable(context, tvTitle, normalIconId);
                }

                if (onPagerTitleChangeAdapter != null) {
                    onPagerTitleChangeAdapter.onDeselected(index, totalCount);
                }
            }

            @Override
            public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                // Swipe progress is not used here; it is only passed on to the adapter.
                if (onPagerTitleChangeAdapter != null) {
                    onPagerTitleChangeAdapter.onLeave(index, totalCount, leavePercent, leftToRight);
                }
            }

            @Override
            public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                if (onPagerTitleChangeAdapter != null) {
                    onPagerTitleChangeAdapter.onEnter(index, totalCount, enterPercent, leftToRight);
                }
            }
        });

        // The content box is the view's bounds inset by the pixel values for 18 horizontally and
        // 12 vertically. For example, a view spanning y 0 to 100 with a 12-pixel inset reports
        // content top 12 and bottom 88.
        setContentPositionDataProvider(new ContentPositionDataProvider() {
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

    public void setPagerTitleChangeAdapter(OnPagerTitleChangeAdapter onPagerTitleChangeAdapter) {
        this.onPagerTitleChangeAdapter = onPagerTitleChangeAdapter;
    }

    /**
     * Replaces the text that came from the CommonTab but leaves the selection colours and icons
     * unchanged.
     */
    public void setTitleTex(String text) {
        if (tvTitle != null) {
            tvTitle.setText(text);
        }

    }

    /**
     * All four callbacks have empty bodies, so a subclass given to setPagerTitleChangeAdapter
     * overrides only the ones it needs.
     */
    public abstract static class OnPagerTitleChangeAdapter implements OnPagerTitleChangeListener {

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        }

        @Override
        public void onSelected(int index, int totalCount) {
        }

        @Override
        public void onDeselected(int index, int totalCount) {
        }

    }
}
