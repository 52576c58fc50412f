// Stand-in for the BannerViewPager library, 2.x API (not served by any registry): only the members this app calls.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;
import com.zhpan.bannerview.indicator.BaseIndicatorView;
import com.zhpan.bannerview.manager.IndicatorOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager of banner pages built by a holder, with looping, auto play every 3 s, a dot
 * indicator (or one given by setIndicatorView) and page clicks. Page style 2 shows the
 * neighbouring pages revealWidth wide at each side.
 */
public class BannerViewPager<T, VH extends ViewHolder<T>> extends RelativeLayout {
    public static final int PAGE_STYLE_MULTI_PAGE = 2;
    public static final int INDICATOR_GRAVITY_CENTER = 0;
    public static final int INDICATOR_GRAVITY_START = 2;
    public static final int INDICATOR_GRAVITY_END = 4;
    /**
     * The auto-play interval is fixed at 3 s in this stub; the library lets the caller change it
     * with setInterval.
     */
    private static final int INTERVAL = 3000;
    private static final int LOOP_COUNT = 10000;

    private final ViewPager viewPager;
    private final DotIndicatorView dotIndicator;
    private BaseIndicatorView indicatorView;
    private final List<T> list = new ArrayList<>();
    private HolderCreator<VH> holderCreator;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private OnPageClickListener onPageClickListener;
    private int pageStyle;
    private int pageMargin;
    private int revealWidth;
    private boolean canLoop = true;
    private boolean autoPlay = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * In this stub, auto play keeps stepping every interval even while the user is dragging,
     * because no touch handling stops it; the library pauses its loop on touch down and resumes it
     * on release.
     */
    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (list.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1 < getCount() ? viewPager.getCurrentItem() + 1 : 0);
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotIndicator = new DotIndicatorView(context);
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = size;
        addView(dotIndicator, lp);
        indicatorView = dotIndicator;
        setIndicatorGravity(INDICATOR_GRAVITY_CENTER);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.onPageSelected(realPosition(position));
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(realPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public BannerViewPager<T, VH> setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
        return this;
    }

    public BannerViewPager<T, VH> setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
        return this;
    }

    public BannerViewPager<T, VH> setRevealWidth(int revealWidth) {
        this.revealWidth = revealWidth;
        return this;
    }

    public BannerViewPager<T, VH> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public BannerViewPager<T, VH> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorVisibility(int visibility) {
        indicatorView.setVisibility(visibility);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderGap(int gap) {
        dotIndicator.getIndicatorOptions().setSliderGap(gap);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderRadius(int radius) {
        dotIndicator.getIndicatorOptions().setSliderRadius(radius);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderColor(int normalColor, int checkedColor) {
        dotIndicator.getIndicatorOptions().setSliderColor(normalColor, checkedColor);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorGravity(int gravity) {
        LayoutParams lp = (LayoutParams) dotIndicator.getLayoutParams();
        lp.removeRule(CENTER_HORIZONTAL);
        lp.removeRule(ALIGN_PARENT_START);
        lp.removeRule(ALIGN_PARENT_END);
        lp.addRule(gravity == INDICATOR_GRAVITY_START ? ALIGN_PARENT_START
                : gravity == INDICATOR_GRAVITY_END ? ALIGN_PARENT_END : CENTER_HORIZONTAL);
        lp.setMarginStart(lp.height * 2);
        lp.setMarginEnd(lp.height * 2);
        dotIndicator.setLayoutParams(lp);
        return this;
    }

    /** Uses an indicator view placed elsewhere in the layout instead of the built-in dots. */
    public BannerViewPager<T, VH> setIndicatorView(BaseIndicatorView indicatorView) {
        dotIndicator.setVisibility(GONE);
        this.indicatorView = indicatorView;
        return this;
    }

    public BannerViewPager<T, VH> setHolderCreator(HolderCreator<VH> holderCreator) {
        this.holderCreator = holderCreator;
        return this;
    }

    public BannerViewPager<T, VH> setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
        return this;
    }

    public BannerViewPager<T, VH> setOnPageClickListener(OnPageClickListener listener) {
        onPageClickListener = listener;
        return this;
    }

    public List<T> getList() {
        return list;
    }

    /** Shows the pages for data, from its first item. */
    public void create(List<T> data) {
        handler.removeCallbacks(playRunnable);
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        if (pageStyle == PAGE_STYLE_MULTI_PAGE) {
            viewPager.setPadding(revealWidth + pageMargin, 0, revealWidth + pageMargin, 0);
            viewPager.setClipToPadding(false);
        }
        viewPager.setPageMargin(pageMargin);
        IndicatorOptions options = indicatorView.getIndicatorOptions();
        options.setPageSize(list.size());
        options.setCurrentPosition(0);
        indicatorView.notifyDataChanged();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return BannerViewPager.this.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int real = realPosition(position);
                VH holder = holderCreator.createViewHolder();
                View view = LayoutInflater.from(container.getContext()).inflate(holder.getLayoutId(), container, false);
                holder.onBind(view, list.get(real), real, list.size());
                view.setOnClickListener(v -> {
                    if (onPageClickListener != null) {
                        onPageClickListener.onPageClick(real);
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setCurrentItem(isLooping() ? LOOP_COUNT / 2 * list.size() : 0, false);
        if (autoPlay && list.size() > 1) {
            handler.postDelayed(playRunnable, INTERVAL);
        }
    }

    private boolean isLooping() {
        return canLoop && list.size() > 1;
    }

    private int getCount() {
        return isLooping() ? list.size() * LOOP_COUNT : list.size();
    }

    private int realPosition(int position) {
        return list.isEmpty() ? 0 : position % list.size();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(playRunnable);
        if (autoPlay && list.size() > 1) {
            handler.postDelayed(playRunnable, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(playRunnable);
        super.onDetachedFromWindow();
    }

    /** Draws one dot per page, the current one in the checked colour. */
    private static class DotIndicatorView extends BaseIndicatorView {
        DotIndicatorView(Context context) {
            super(context, null, 0);
        }

        private float radius() {
            int r = getIndicatorOptions().getSliderRadius();
            return r > 0 ? r : 3 * getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            IndicatorOptions o = getIndicatorOptions();
            float r = radius();
            int width = (int) (o.getPageSize() * 2 * r + Math.max(0, o.getPageSize() - 1) * o.getSliderGap());
            setMeasuredDimension(width, (int) (2 * r));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            IndicatorOptions o = getIndicatorOptions();
            float r = radius();
            for (int i = 0; i < o.getPageSize(); i++) {
                // This stub draws plain circles and moves the checked colour only when a page is
                // selected, with no sliding between dots; the library's indicators can animate
                // across pages according to their slide mode.
                mPaint.setColor(i == o.getCurrentPosition() ? o.getCheckedColor() : o.getNormalColor());
                canvas.drawCircle(r + i * (2 * r + o.getSliderGap()), r, r, mPaint);
            }
        }
    }
}
