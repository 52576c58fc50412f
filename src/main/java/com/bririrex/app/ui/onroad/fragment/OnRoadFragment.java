/*
 * Runs a two-tab screen: a square tab and a story tab in a ViewPager, with a MagicIndicator title
 * bar above them. Pager scroll callbacks write the banner's horizontal offset and visibility into
 * an activity-level OnRoadViewModel. LiveData observers in initLiveDataObserver read that model
 * back and move, fade and reload the banner images. They also tint the tab titles, the tab-bar
 * background, the share button and the status-bar text. onCreateView finds the views and the
 * model, and onViewCreated builds tabs, adapters and listeners before it registers the observers.
 * Status-bar changes only take effect while isVisibleToUser is true, and the square tab's banner
 * rolls only while tab 0 is current.
 */
package com.bririrex.app.ui.onroad.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.utils.AdminUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.onroad.bean.CommonTab;
import com.bririrex.app.ui.onroad.model.OnRoadViewModel;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.util.transform.GlideArcTransform;
import com.bririrex.app.ui.widget.dialog.CommonShareDialog;
import com.bririrex.app.ui.widget.github.magicindicator.ViewPagerHelper;
import com.bririrex.app.ui.widget.switchbutton.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**************************
 *
 * 在路上界面
 *
 * *************************
 */
public class OnRoadFragment extends AbsTabFragment implements ViewPager.OnPageChangeListener, VideoOperateMgr.OnSeekBarOperationListener {

    private static final String TAG = "OnRoadFragment";

    private MagicIndicator indicator;
    ViewPager viewPager;

    private ChangeTextColorNavigatorAdapter navigatorAdapter;
    private View rlTabContainer;
    // 页面是否对用户可见
    private boolean isVisibleToUser;
    List<CommonTab> tabs;
    private View customGlobalShare;
    View customGlobalShare2;

    /**
     * Share-button alpha derived from the latest bgScale value; the title listeners reuse it when
     * the first tab is fully entered.
     */
    float redAlpha = 1f;

    // 背景
    private FrameLayout flBannerBgContainer;
    private ImageView ivBannerBg;
    private ImageView ivBannerSecBg;

    @Nullable
    private OnRoadViewModel viewModel;

    @Override
    public String getTitle() {
        return null;
    }


    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }


    /**
     * Passing black = true adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives dark status-bar icons
     * and text; false gives light ones. The flag exists only from API 23, hence the version check.
     * setSystemUiVisibility replaces the whole flag set, so the layout-fullscreen and
     * layout-stable flags are re-added each time to keep content drawn under the status bar.
     */
    final void changeStatusBarTextColor(Window window, boolean black) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isVisibleToUser) {
            int
                oldFlags = (black ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(oldFlags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Starts the square tab's banner rolling only when asked to and tab 0 is current; in every
     * other case, including a call from another tab, it stops it. It needs tab 0 to hold a
     * SquareFragment and does nothing otherwise.
     */
    final void handleBanerRoll(boolean rollBaner) {
        if (tabs == null || tabs.isEmpty()) {
            return;
        }
        Fragment item = tabs.get(0).getFragment();
        if (!(item instanceof SquareFragment)) {
            return;
        }
        SquareFragment square = (SquareFragment) item;
        if (rollBaner && viewPager.getCurrentItem() == 0) {
            square.startRoll();
        } else {
            square.stopRoll();
        }
    }


    /**
     * Registered against the view lifecycle, so the observers stop when the view is destroyed. It
     * must run after the views and navigatorAdapter exist.
     */
    private void initLiveDataObserver() {
        if (viewModel == null) {
            return;
        }
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        // 背景变化
        viewModel.bgScale.observe(lifecycleOwner, v -> {
            if (v == null) {
                return;
            }
            // The raw value is amplified five times and capped. For example, v = 0.1 gives scale
            // 0.5 and oppositeScale 0.5, and any v of 0.2 or more gives scale 1: the titles reach
            // grey level 0 and the bar background is fully opaque.
            float scale = Math.min(v * 5, 1);
            float oppositeScale = 1 - scale;
            // 改标题颜色
            if (navigatorAdapter != null) {
                navigatorAdapter.updateTextColor(ColorUtils.argb(1f, oppositeScale, oppositeScale, oppositeScale));
            }

            // 改背景颜色
            int color = ColorUtils.argb(scale, 1f, 1f, 1f);
            rlTabContainer.setBackgroundColor(color);

            // 改红点位置的透明度
            redAlpha = Math.min(v * 2, 1);

            customGlobalShare2.setAlpha(redAlpha);

            Activity activity = getActivity();
            if (activity != null) {
                Window window = activity.getWindow();
                // The status bar is switched only at the two ends of the range, not for every
                // intermediate value.
                if (scale == 0) {
                    changeStatusBarTextColor(window, false);
                } else if (scale == 1) {
                    changeStatusBarTextColor(window, true);
                }
            }
        });

        viewModel.bgUrl.observe(lifecycleOwner, url -> {
            Context context = getContext();
            if (context == null) {
                return;
            }
            // A null URL becomes an empty string so loadImage is still called, with the
            // placeholder drawable and a center-crop followed by the arc transform.
            if (url == null) {
                url = "";
            }
            GlideUtils.loadImage(context,
                                 ivBannerBg,
                                 url,
                                 R.drawable.bg_banner_background_placeholder,
                                 new BitmapTransformation[]{new CenterCrop(context), new GlideArcTransform(context)});
        });

        // 背景可见性变化
        viewModel.bgVisible.observe(lifecycleOwner, visible -> {
            if (visible == null) {
                return;
            }
            ViewUtils.fillVisibleOrGone(visible, flBannerBgContainer);
        });

        // 背景x轴平移变化
        viewModel.bgOffsetX.observe(lifecycleOwner, offsetX -> {
            if (offsetX == null) {
                return;
            }
            // Any horizontal move forces the banner visible. onPageScrolled therefore sets
            // bgVisible after bgOffsetX, so that a settled page 1 still ends hidden.
            ViewUtils.fillVisibleOrGone(true, flBannerBgContainer);
            flBannerBgContainer.setTranslationX(offsetX);

        });

        // 背景Y轴平移变化
        viewModel.bgOffsetY.observe(lifecycleOwner, offsetY -> {
            if (offsetY == null) {
                return;
            }
            flBannerBgContainer.setTranslationY(offsetY);
        });

        viewModel.secImageAlpha.observe(lifecycleOwner, alpha -> {
            if (alpha == null) {
                return;
            }
            ivBannerSecBg.setAlpha(alpha);
        });
        viewModel.secImageUrl.observe(lifecycleOwner, url -> {
            // Null or empty URLs are ignored, which leaves the previously loaded second image in
            // place.
            if (url == null) {
                return;
            }
            Context context = getContext();
            if (context == null || TextUtils.isEmpty(url)) {
                return;
            }
            GlideUtils.loadImage(context,
                                 ivBannerSecBg,
                                 url,
                                 R.drawable.bg_banner_background_placeholder,
                                 new BitmapTransformation[]{new CenterCrop(context), new GlideArcTransform(context)});
        });
    }

    /**
     * Makes the status bar translucent, then grows the tab container to hold it. For example, a
     * 72px status bar and a 144px action-bar dimension give a 216px-high container with 72px top
     * padding.
     */
    private void translucentStatusBar() {
        if (!isVisibleToUser) {
            // 不可见的时候不进行透明设置
            return;
        }
        FragmentActivity activity = getActivity();
        Context context = getContext();
        if (context == null || activity == null) {
            return;
        }
        StatusBarCompat.translucentStatusBar(activity, true);

        int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        float height = statusBarHeight + getResources().getDimension(R.dimen.actionBar_height);
        rlTabContainer.setPadding(0, statusBarHeight, 0, 0);

        ViewGroup.LayoutParams layoutParams = rlTabContainer.getLayoutParams();
        layoutParams.height = (int) height;
        rlTabContainer.setLayoutParams(layoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // isShowing is an inherited field; it is set from the device-list-first setting before
        // inflation.
        isShowing = !GlobalConfig.isDeviceListFirst();
        View rootView = inflater.inflate(R.layout.fragment_on_road, container, false);
        indicator = rootView.findViewById(R.id.mi_on_road);
        viewPager = rootView.findViewById(R.id.vp_on_road);

        rlTabContainer = rootView.findViewById(R.id.rl_on_road_tab_container);

        customGlobalShare = rootView.findViewById(R.id.btn_share_global);
        customGlobalShare2 = rootView.findViewById(R.id.btn_share_global2);

        // banner
        flBannerBgContainer = rootView.findViewById(R.id.fl_on_road_banner_container);
        ivBannerBg = rootView.findViewById(R.id.iv_on_road_banner_bg);
        ivBannerSecBg = rootView.findViewById(R.id.iv_on_road_banner_sec_bg);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The model is obtained against the host activity rather than this fragment;
            // getTitleView fetches it the same way.
            viewModel = ViewModelUtils.getViewModel(activity, OnRoadViewModel.class);
        }

        // Takes effect here only if the visibility hint already arrived; otherwise
        // setUserVisibleHint repeats it later.
        translucentStatusBar();

        setRootView(rootView);

        return rootView;

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Pauses video playback on every scroll callback, including each small drag step.
        VideoOperateMgr.getInstance().onPause(getActivity());
        VLog.d(TAG, "position = " + position + " percent = " + positionOffset + " offset = " + positionOffsetPixels);

        // 背景动画

        if (viewModel != null) {
            // 背景x偏移取positionOffsetPixels的负值
            viewModel.bgOffsetX.setValue(-positionOffsetPixels);
            // The banner is hidden only when settled exactly on page 1 with zero offset.
            viewModel.bgVisible.setValue(!(position == 1 && positionOffsetPixels == 0));
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Reports a function-entry event each time the story tab (position 1) becomes selected.
        if (position == 1) {
            AppLib.getInstance()
                    .reportService
                    .addEvent(
                            CollectionFactory.createFunctionEntryEvent(
                                    1, 1, 3));
        }

    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSeekBarEnd() {
        // Re-enables the pager once video seek-bar dragging ends; onSeekBarStart disables it while
        // dragging.
        viewPager.setEnabled(true);
    }

    @Override
    public void onSeekBarStart() {
        viewPager.setEnabled(false);
    }

    /**
     * Follows the parent tab's appearance: when it appears, the roll restarts only if tab 0 is
     * current, and when it disappears the roll always stops.
     */
    @Override
    public void tabFragmentAppear(boolean appear) {
        handleBanerRoll(appear);
    }

    private final static int SQUARE_POS = 0;
    private final static int ATTENTION_POS = 1;


    /**
     * Used by both share buttons. It first asks for storage permission and creates the directory,
     * and only in the callback shows the share dialog: the admin variant for a logged-in admin,
     * otherwise the normal one.
     */
    private final View.OnClickListener onClickListener = v -> {
        // 1.事前动态申请存储权限
        AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(getActivity(), () -> {
            CommonShareDialog dialog = new CommonShareDialog(activity)
                    .setIsFromTopic(false);
            if (AdminUtils.judgeIsAdminAndLogin()) {
                dialog.prepareShareAdmin().show();
            } else {
                dialog.prepareShareNormal().show();
            }
        });
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        if (context == null) {
            return;
        }

        customGlobalShare.setOnClickListener(onClickListener);
        customGlobalShare2.setOnClickListener(onClickListener);

        tabs = new ArrayList<>();
        // A fixed-size list of exactly two tabs; the positions match SQUARE_POS and the story tab
        // at 1.
        tabs = Arrays.asList(
                new CommonTab(R.string.onroad_btn_custom_plaza, new SquareFragment()),
                new CommonTab(R.string.onroad_share_wechat_frient, StoryFragment.newInstance(10000, StoryFragment.Mode.BOTH)));
        CommonNavigator navigator = new CommonNavigator(context);
        FragmentActivity activity = getActivity();
        navigator.setAdapter(navigatorAdapter = new ChangeTextColorNavigatorAdapter(activity) {
            @Override
            public int getCount() {
                return tabs == null ? 0 : tabs.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {

                // A red line of fixed 12dp width (MODE_EXACTLY), with 2dp corner radius, raised
                // 3dp.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(context.getResources().getColor(R.color.color_e60a14));
                indicator.setRoundRadius(DisplayUtils.dip2px(context, 2));
                indicator.setLineWidth(DisplayUtils.dip2px(context, 12));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(DisplayUtils.dip2px(context, 3));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int position) {
                CommonPagerTitleView titleView = new CommonPagerTitleView(context);
                // Each title inflates its own layout; the listeners below capture that TextView
                // and this position.
                View contentView = LayoutInflater.from(context).inflate(R.layout.item_common_tab, null);

                TextView textView = contentView.findViewById(R.id.tv_common_tab_title);
                textView.setText(tabs.get(position).getTitleId());
                titleView.setContentView(contentView);
                OnRoadViewModel viewModel = ViewModelUtils.getViewModel(activity,
                                                                        OnRoadViewModel.class);

                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        // 完全进入该tab时
                        boolean lastItemSelected = enterPercent == 1;
                        boolean firstItem = index == 0;
                        if (firstItem) {
                            textView.setTextColor(lastItemSelected ? textColor : Color.BLACK);
                            customGlobalShare2.setAlpha(lastItemSelected ? redAlpha : 1);
                        } else {
                            textView.setTextColor(lastItemSelected ? Color.BLACK : textColor);
                            customGlobalShare2.setAlpha(lastItemSelected ? 1 : redAlpha);
                        }


                        if (lastItemSelected && activity != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                boolean fakeCollapsed = viewModel.isFakeCollapsed();
                                // Dark status-bar text on any tab except the square tab; on the
                                // square tab it is dark only when the model reports fakeCollapsed.
                                changeStatusBarTextColor(activity.getWindow(), index != SQUARE_POS || fakeCollapsed);
                            }
                        }
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        // 完全离开该tab时
                        boolean firstItemSelected = leavePercent == 1;
                        boolean firstItem = index == 0;
                        if (firstItem) {
                            textView.setTextColor(firstItemSelected ? Color.BLACK : textColor);
                        } else {
                            textView.setTextColor(firstItemSelected ? textColor : Color.BLACK);
                        }
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        // The selected title becomes 20sp bold and onDeselected restores 16sp
                        // normal. Selecting the square tab starts the banner roll, and selecting
                        // any other tab stops it.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        boolean runnable = (index == SQUARE_POS);
                        handleBanerRoll(runnable);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                });
                // Tapping a title jumps the pager straight to that position.
                titleView.setOnClickListener(v -> viewPager.setCurrentItem(position));
                return titleView;
            }
        });
        indicator.setNavigator(navigator);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).getFragment();
            }

            // Left empty so a page scrolled out of range is not detached from the child fragment
            // manager and keeps its state.
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            }
        };
        viewPager.setAdapter(adapter);
        // Binds the indicator to pager scrolling; the fragment's own listener is added next to
        // drive the banner offsets.
        ViewPagerHelper.bind(indicator, viewPager);

        viewPager.addOnPageChangeListener(this);

        VideoOperateMgr.getInstance().setOnSeekBarOperationListener(this);
        // Called last because the observers use navigatorAdapter and the views bound above.
        initLiveDataObserver();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before the calls below, because both of them check it.
        this.isVisibleToUser = isVisibleToUser;

        if (isVisibleToUser) {
            translucentStatusBar();
            if (viewModel != null) {
                boolean fakeCollapsed = viewModel.isFakeCollapsed();
                boolean firstItem = viewPager.getCurrentItem() == 0;

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Light status-bar text only when the square tab is current and the model is
                    // not fakeCollapsed; in every other case the text is dark.
                    changeStatusBarTextColor(activity.getWindow(), !(firstItem && !fakeCollapsed));
                }
            }
        }
    }


    /**
     * Holds the title color that the title listeners read when a tab is entered or left. It stays
     * 0 until the first bgScale value arrives.
     */
    abstract static class ChangeTextColorNavigatorAdapter extends CommonNavigatorAdapter {
        // 文字颜色
        protected @ColorInt
        int textColor;
        protected FragmentActivity activity;

        public ChangeTextColorNavigatorAdapter(FragmentActivity activity) {
            this.activity = activity;
        }

        public void updateTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            // Tells the navigator its data changed so the titles pick up the new color.
            notifyDataSetChanged();
        }
    }
}
