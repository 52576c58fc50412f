/*
 * Horizontally scrolling row of equal-width tabs kept in step with a ViewPager. setViewPager
 * attaches an internal page listener, which records the selected position, refreshes tab selection
 * through onPagePostSelected and forwards every callback to the optional delegate.
 * notifyDataSetChanged rebuilds the tabs from the adapter, as icons when it implements
 * IconTabProvider and as titles otherwise. A tab click passes through the intercept hook, then the
 * click listener, and then switches the pager without animation.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;

/**
 * 与ViewPager联动的标签栏；适配器实现IconTabProvider时显示图标标签
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface IconTabProvider {
        Drawable getPageIconRes(int position);

        Drawable getPageSelectedIconRes(int position);
    }

    public interface OnPageClickListener {
        void onClick(int index);
    }

    /** 返回true时拦截点击，不切换页面 */
    public interface OnPageClickIntercept {
        boolean intercept(int index);
    }

    /**
     * Holds one child per tab at the index of its page, so child index and page position match.
     */
    protected LinearLayout tabsContainer;
    protected ViewPager pager;
    /**
     * Page count read at the last rebuild; isCenterPosion relies on it.
     */
    protected int tabCount;
    protected boolean isIconShowText;
    protected int tabIconSize;
    protected int tabTextSize;
    private int currentPosition;
    private boolean pagerCanSelectCenterItem;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnPageClickListener pageClickListener;
    private OnPageClickIntercept pageClickIntercept;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the container to the strip's width, so the weighted tabs share
        // it when they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Defaults for absent attributes: 24 dp for icons and 10 sp for text, converted to pixels
        // and truncated to int.
        int defIcon = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        int defText = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        isIconShowText = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsIconShowText, false);
        tabIconSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabIconSize, defIcon);
        tabTextSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabTextSize, defText);
        a.recycle();
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // currentPosition changes before the subclass hook and the delegate run, so both see
            // the new selection.
            currentPosition = position;
            onPagePostSelected(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public void setViewPager(ViewPager pager, int position) {
        // The internal listener is removed from the previous pager so that only one pager drives
        // the strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        // position only sets the highlighted tab; it does not move the pager.
        this.currentPosition = position;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.pageClickListener = listener;
    }

    public void setOnPageClickIntercept(OnPageClickIntercept intercept) {
        this.pageClickIntercept = intercept;
    }

    public void setPagerCanSelectCenterItem(boolean canSelect) {
        this.pagerCanSelectCenterItem = canSelect;
    }

    /** 切换到指定页（无动画） */
    public void toggleViewPage(int index) {
        if (pager != null) {
            pager.setCurrentItem(index, false);
        }
    }

    public void notifyDataSetChanged() {
        // Without a pager or an adapter the existing tabs stay as they are.
        if (pager == null || pager.getAdapter() == null) return;
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            if (pager.getAdapter() instanceof IconTabProvider) {
                addIconTab(i, ((IconTabProvider) pager.getAdapter()).getPageIconRes(i));
            } else {
                addTextTab(i, String.valueOf(pager.getAdapter().getPageTitle(i)));
            }
        }
        // Rebuilt tabs start unselected, so the current selection is applied again.
        onPagePostSelected(currentPosition);
    }

    /**
     * 奇数个标签且中间项不可选中时，中间项是只显示图标的按钮
     */
    protected boolean isCenterPosion(int position) {
        // With 5 tabs and pagerCanSelectCenterItem false, position 2 is the centre; with 4 tabs no
        // position is.
        return !pagerCanSelectCenterItem && tabCount % 2 == 1 && position == tabCount / 2;
    }

    protected void addIconTab(int position, Drawable res) {
        android.widget.ImageView tab = new android.widget.ImageView(getContext());
        tab.setImageDrawable(res);
        addTab(position, tab);
    }

    protected void addTextTab(int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        addTab(position, tab);
    }

    protected void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(v -> {
            // A true result stops everything here: neither the click listener nor the page switch
            // runs.
            if (pageClickIntercept != null && pageClickIntercept.intercept(position)) {
                return;
            }
            if (pageClickListener != null) {
                pageClickListener.onClick(position);
            }
            if (pager != null) {
                pager.setCurrentItem(position, false);
            }
        });
        // Width 0 with weight 1 splits the container width equally among all tabs.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    /** 页面选中后更新标签外观，子类覆盖 */
    public void onPagePostSelected(int position) {
        // Selection is shown only through setSelected, so any visual change must come from
        // selector resources on the tab views or from an override.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }
}
