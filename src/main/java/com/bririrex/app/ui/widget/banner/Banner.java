/*
 * Runs an endless image carousel: the adapter reports Integer.MAX_VALUE pages and maps each page
 * index onto the banner list with a modulo, so swiping and auto-advance never reach an end. A
 * Handler-driven runnable moves one page forward per interval. Touching a page stops it, and
 * lifting or cancelling the touch restarts it. A short, nearly stationary tap is passed to the
 * click listener with the real index and reported as an event. notifyDataSetChanged replaces the
 * list, rebuilds the dot indicators and rebuilds the pages. Page callbacks then move the selected
 * dot and, when an OnRoadViewModel is attached, push background URLs and a cross-fade alpha into
 * it.
 */
package com.bririrex.app.ui.widget.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.paiyouq.model.BannerData;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.onroad.model.OnRoadViewModel;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VViewInflate;
import com.bririrex.app.ui.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义Banner轮播图控件
 * 支持手动轮播(左右滑动)、支持自动定时轮播，可设置轮播时间
 * 支持点击回调监听，可方便获取点击的轮播图片的索引Position
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener{
    private static final String TAG = "Banner";

    private static final float GRID_WH_RATE = 9 / 16.0f;

    // 自动轮播定时器
    private AutoRollTimer mAutoRollTimer;

    // 主线程Handler
    private Handler mHandler;

    // 轮播图集合
    private List<BannerData> bannerDataList = new ArrayList<>();

    /**
     * Pager whose swiping is turned off in notifyDataSetChanged when there is at most one banner.
     */
    private MyViewPager viewPager;
    private BannerAdapter bannerAdapter;

    // 当前轮播索引
    private int indicatorPosition = 0;
    /**
     * Row that holds one dot view per banner, built in notifyDataSetChanged.
     */
    private LinearLayout indicator;
    /**
     * Same dot views as the indicator row, kept in list order so a dot can be picked by its real
     * index.
     */
    private List<View> indicators;

    // 轮播图点击回调监听
    private OnBannerClickListener mOnClickListener;

    private final Context mContext;

    /**
     * Set only through setOnRoadViewModel; every push of background data checks it for null first.
     */
    @Nullable
    private OnRoadViewModel vmOnRoad;

    public Banner(Context context) {
        this(context,null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * 轮播图点击回调接口
     */
    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

    /**
     * <p>自定义的自动轮播定时器<p/>
     */
    private class AutoRollTimer implements Runnable {
        // 间隔时间
        long intervalMillis = 3 * 1000;
        // 当前定时器状态(是否正在轮播.)
        boolean running = false;

        /**
         * 定时器尝试更新数据
         * @param delayMillis
         */
        void schedule(long delayMillis) {
            // Guards repeated starts, such as every ACTION_UP, so only one runnable is ever queued
            // and the advance rate never doubles.
            if (running) {
                return;
            }
            // A single banner never auto-rolls, which matches paging being disabled for it.
            if (bannerDataList.size() == 1) {
                return;
            }
            running = true;
            // Removes any leftover post before queuing, so a stale callback cannot fire early.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, delayMillis);
        }

        /**
         * 停止定时器更新数据
         */
        void cancel() {
            if (running) {
                mHandler.removeCallbacks(this);
                running = false;
            }
        }

        @Override
        public void run() {
            // Moves one page forward and reposts itself, so it repeats every intervalMillis until
            // cancel. For example, with 3 banners on page 7 (real index 1), a tick goes to page 8
            // (real index 2).
            if (running) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                mHandler.postDelayed(this, intervalMillis);
            }
        }
    }

    /**
     * <p>轮播图片适配</p>
     */
    private class BannerAdapter extends PagerAdapter {
        private final List<ImageView> imgCache;

        BannerAdapter() {
            imgCache = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // With any data the page count is effectively endless, and instantiateItem folds the
            // index back with a modulo. An empty list reports 0 pages, so no page is built and no
            // modulo by zero happens.
            return bannerDataList != null && !bannerDataList.isEmpty() ? Integer.MAX_VALUE : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Built pages are rebuilt on every data change so they show the current items.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Destroyed pages are parked in imgCache, and instantiateItem takes from there first,
            // so ImageViews are reused rather than created for every page passed.
            if (object instanceof ImageView) {
                ImageView imageView = (ImageView) object;
                container.removeView(imageView);
                imgCache.add(imageView);
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            ImageView imageView;
            if (imgCache.size() > 0) {
                imageView = imgCache.remove(0);
            } else {
                imageView = new ImageView(mContext);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The page index is folded onto the list, e.g. 5 banners and position 12 give index 2.
            final BannerData bannerData =
                    bannerDataList.get(position % bannerDataList.size());

            // A new listener is set on every build, because a recycled ImageView would otherwise
            // keep the position and data of its previous page.
            imageView.setOnTouchListener(new OnTouchListener() {
                // 按下时X坐标
                private int downX = 0;
                // 按下时时间(ms)
                private long downTime = 0;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 手指按到Banner上停止自动轮播
                            stopRoll();
                            // 记录手指按下时一些信息
                            downX = (int) event.getX();
                            downTime = System.currentTimeMillis();
                            break;
                        // A tap needs horizontal movement below the system touch slop and less
                        // than 500 ms between down and up. A swipe fails the distance check.
                        case MotionEvent.ACTION_UP:
                            // 手指离开Banner重启自动轮播
                            startRoll();
                            // 获取手指抬起时抬起坐标(相对自身坐标)
                            int upX = (int) event.getX();
                            // 记录手指抬起时时间(ms)
                            long upTime = System.currentTimeMillis();
                            // 1.条件：对比手指按下和抬起坐标 && 按下和抬起时间差
                            // 2.意义：判断是否为短时间点击轮播图行为
                            if (Math.abs(downX - upX) < ViewConfiguration.get(mContext).getScaledTouchSlop() && upTime - downTime < 500) {
                                // The click report is sent only when a listener is set.
                                if (mOnClickListener != null) {
                                    mOnClickListener.onBannerClick(position % bannerDataList.size());
                                    // 轮播点击率上报
                                    AppLib.getInstance().reportService.
                                            addEvent(CollectionFactory.createAdvertEvent(3,bannerData.getId(),position % bannerDataList.size(),1, 3));
                                }
                            }
                            break;
                        // When the pager takes over a drag, the child gets ACTION_CANCEL instead
                        // of ACTION_UP, so the roll must be restarted here too.
                        case MotionEvent.ACTION_CANCEL:
                            // 手指离开Banner重启自动轮播
                            startRoll();
                            break;
                    }
                    return true;
                }
            });
            // Loads and the impression report happen only for an AbsActionbarActivity that is
            // neither destroyed nor finishing. Otherwise the page is added blank.
            if(mContext != null
                    && mContext instanceof AbsActionbarActivity && !((AbsActionbarActivity) mContext).isDestroy() && !((Activity) mContext).isFinishing()) {
                try {
                    Glide.with(mContext).load(bannerData.getCoverPath()).asBitmap().into(imageView);
                    // 缓存数据不需要上报
                    if(!bannerData.isCacheData){
                        // 轮播展示率上报
                        AppLib.getInstance().reportService.
                                addEvent( CollectionFactory.createAdvertEvent(3,bannerData.getId(),position % bannerDataList.size(),1,2));
                    }

                }catch (IllegalArgumentException e){
                    // Glide throws IllegalArgumentException for a destroyed activity. The error is
                    // logged, and the page still gets added below.
                    VLog.e(TAG,e.toString());
                }
            }

            container.addView(imageView);
            return imageView;
        }
    }

    private void init() {
        // The layout must be inflated before the lookups below can find the pager and indicator
        // row.
        VViewInflate.inflate(R.layout.widget_banner_layout,this);
        viewPager = (MyViewPager) findViewById(R.id.banner_viewpager);
        indicator = (LinearLayout)findViewById(R.id.banner_indicator);
        bannerDataList = new ArrayList<>();
        indicators = new ArrayList<>();
        mAutoRollTimer = new AutoRollTimer();
        // The Handler binds to the looper of the constructing thread, and the timer posts every
        // page change through it.
        mHandler = new Handler();
        bannerAdapter =  new BannerAdapter();
        // The adapter is set after the list exists, because getCount reads bannerDataList.
        viewPager.setAdapter(bannerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    public void notifyDataSetChanged(List<BannerData> datas) {
        // 是否更新glide
        boolean isNeedUpdateGlide = false;
        // A null or empty argument keeps the previous list instead of clearing it.
        if (datas != null && !datas.isEmpty()) {
            if (datas.size() != bannerDataList.size()) {
                isNeedUpdateGlide = true;
            }
            this.bannerDataList.clear();
            this.bannerDataList.addAll(datas);
        }
        viewPager.setScrollEenable(bannerDataList.size() > 1);
        // Dots are rebuilt from scratch on every call, so indicators always has one entry per
        // banner when there is more than one.
        indicators.clear();
        indicator.removeAllViews();
        if(bannerDataList.size()>1) {
            // One LayoutParams object is shared by every dot, each with a 3dp right margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0;i<bannerDataList.size();i++) {
                ImageView view = new ImageView(mContext);
                if(i==0) {
                    view.setBackgroundResource(R.drawable.widget_banner_indicator_select);
                }else {
                    view.setBackgroundResource(R.drawable.widget_banner_indicator_normal);
                }
                params.setMargins(0,0, DisplayUtils.dip2px(mContext,3),0);
                view.setLayoutParams(params);
                indicator.addView(view);
                indicators.add(view);
            }
        }
        // Because getItemPosition returns POSITION_NONE, every live page is destroyed and rebuilt
        // with the new data.
        bannerAdapter.notifyDataSetChanged();
        if(isNeedUpdateGlide) {
            // 数据数量变化时翻到下一页以刷新图片
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            VLog.v(TAG, "isNeedUpdateGlide true");
        }
        if(vmOnRoad != null && !bannerDataList.isEmpty()) {
            // Syncs the background to the visible banner, e.g. page 10 with 4 banners gives index
            // 2.
            int currentItem = viewPager.getCurrentItem() % bannerDataList.size();
            vmOnRoad.bgUrl.setValue(bannerDataList.get(currentItem).getBackgroundPath());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 避免界面销毁后,定时器仍然不停刷新
        stopRoll();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This runs only while a view model is attached and banners exist.
        if(vmOnRoad == null || bannerDataList.isEmpty()) return;
        // ViewPager reports the left page of the pair on screen, so position equal to currentItem
        // means dragging toward the next page. Any other value means dragging back toward the
        // previous one.
        int currentItem = viewPager.getCurrentItem();
        int realPosition = currentItem % bannerDataList.size();

        if (position == currentItem) {
            // When the offset is 0 the page has settled, so its background becomes the main URL
            // directly.
            if (positionOffset == 0) {
                vmOnRoad.bgUrl.setValue(getBannerBgUrl(realPosition));
            } else {
                // While dragging forward, the current page's visible share is 1 - offset, e.g.
                // offset 0.3 gives alpha 0.7.
                setGradientUrl(getBannerBgUrl(realPosition), 1.0f - positionOffset);
            }
        }else {
            // While dragging back, the current page's visible share equals the offset, e.g. 0.8
            // gives alpha 0.8.
            setGradientUrl(getBannerBgUrl(realPosition), positionOffset);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // A single banner has no dots to update.
        if(bannerDataList.size() == 1) return;
        // After the data shrinks, the stored dot index may exceed the new dot count, so it is
        // reset from the new position.
        if(indicatorPosition >= indicators.size()){
            indicatorPosition = position % indicators.size();
        }
        resetIndicators();
        indicators.get(indicatorPosition).setBackgroundResource(R.drawable.widget_banner_indicator_normal);
        // Selects dot position modulo the dot count, e.g. page 13 with 4 dots selects dot 1.
        indicators.get(position % indicators.size()).setBackgroundResource(R.drawable.widget_banner_indicator_select);
        indicatorPosition = position % indicators.size();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.mOnClickListener = listener;
    }

    /**
     * Returns an empty string for an index outside the list or a null entry, so callers always get
     * a non-null value.
     */
    private String getBannerBgUrl(int realPosition){
        int size = bannerDataList.size();
        if(realPosition >= 0 && realPosition < size) {
            BannerData bannerData = bannerDataList.get(realPosition);
            return bannerData != null ? bannerData.getBackgroundPath() : "";
        }

        return "";
    }

    public void setOnRoadViewModel(OnRoadViewModel vmOnRoad){
        this.vmOnRoad = vmOnRoad;
    }

    /**
     * Does nothing without a view model. Otherwise it sets the secondary image URL and its alpha
     * together.
     */
    private void setGradientUrl(String url, float alpha){
        if(vmOnRoad != null){
            vmOnRoad.secImageUrl.setValue(url);
            vmOnRoad.secImageAlpha.setValue(alpha);
        }
    }

    /**
     * A running timer ignores the startRoll call, but run reads intervalMillis on each repost, so
     * the new value applies from the next tick.
     */
    public void setRollInterval(long rollInterval) {
        mAutoRollTimer.intervalMillis = rollInterval;
        startRoll();
    }

    /**
     * The first advance waits a full interval, the same as later ones.
     */
    public void startRoll() {
        mAutoRollTimer.schedule(mAutoRollTimer.intervalMillis);
    }

    public void stopRoll() {
        mAutoRollTimer.cancel();
    }

    /**
     * Sets every dot to the normal drawable. The set call stores the same view back at its index.
     */
    private void resetIndicators() {
        for(int i=0;i<indicators.size();i++) {
            View view = indicators.get(i);
            view.setBackgroundResource(R.drawable.widget_banner_indicator_normal);
            indicators.set(i,view);
        }
    }
}
