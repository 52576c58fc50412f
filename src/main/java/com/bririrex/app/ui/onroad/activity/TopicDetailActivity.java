/*
 * Shows the detail screen for one topic: a header image, title, status, counts and description, a
 * join button, and two story tabs in a ViewPager driven by a MagicIndicator. onCreate reads the
 * intent extras and sizes the toolbar for a translucent status bar. It then observes
 * StoryViewModel LiveData to fill the header and wire the join action, and builds the tabs.
 * handleAppbarLayoutScale measures the title after layout and installs an AppBar offset listener
 * that fades the description and slides the title as the bar collapses; it runs again after every
 * topic update. VideoOperateMgr callbacks lock paging while a seek bar is dragged, a page change
 * pauses video, and onDestroy reports the viewing time in seconds.
 */
package com.bririrex.app.ui.onroad.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.cam.ddpai_overseas.R;
import com.google.android.material.appbar.AppBarLayout;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.onroad.bean.CommonTab;
import com.bririrex.app.ui.onroad.bean.TopicBean;
import com.bririrex.app.ui.onroad.fragment.StoryFragment;
import com.bririrex.app.ui.onroad.model.StoryViewModel;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.router.onroad.OnRoadIntents;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.util.transform.GlideCircleTransform;
import com.bririrex.app.ui.widget.dialog.CommonShareDialog;
import com.bririrex.app.ui.widget.github.magicindicator.ViewPagerHelper;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * Description: 话题详情
 */
public class TopicDetailActivity extends AbsActionbarActivity implements ViewPager.OnPageChangeListener, VideoOperateMgr.OnSeekBarOperationListener {

    /**
     * 整个页面的背景图
     */
    private ImageView ivHeader;

    /**
     * 描述容器，用来动画
     */
    private View descContainer;

    /**
     * 标题
     */
    private TextView tvTitle;

    /**
     * 状态
     */
    private TextView tvStatus;

    /**
     * 话题标题
     */
    private TextView tvTopicTitle;

    /**
     * 内容数和浏览数
     */
    private TextView tvCountAndViews;

    /**
     * 话题内容
     */
    private TextView tvContent;

    /**
     * 加入话题按钮
     */
    private View llTopicJoin;

    /**
     * 当前用户头像
     */
    private ImageView ivAvatar;

    /**
     * AppBar布局
     */
    private AppBarLayout appBarLayout;

    /**
     * Kept as a field so the seek-bar callbacks at the end of the class can enable or disable
     * paging.
     */
    private ViewPager viewPager;

    /**
     * 屏幕宽度
     */
    private int screenWidth;

    /**
     * ActionBar高度
     */
    private float actionBarHeight;

    /**
     * 对应的参数
     */
    private long topicId;
    /**
     * May be null; passed to both StoryFragment instances, decides the share dialog flag, and in
     * onDestroy turns topic id 0 into 2 for reporting.
     */
    private String cityName;
    /**
     * Read with a default of -1 and used only in the theme event sent from onDestroy.
     */
    private int entryType;

    /**
     * 40dp in pixels, subtracted from the app bar height when computing the title's vertical
     * target in handleAppbarLayoutScale.
     */
    private float indicatorHeight;

    /**
     * 开始浏览的时间
     */
    private long startViewingTime = 0;

    /**
     * 该次操作的浏览时长
     */
    private long viewDuration = 0;

    /**
     * 当前注册的AppBar偏移监听
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;

    /**
     * Views must be bound before handleAppbarLayoutScale and the LiveData observers run, because
     * both touch the fields set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        // Recorded first so the duration reported in onDestroy covers the whole life of the
        // screen.
        startViewingTime = System.currentTimeMillis();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar!= null) {
            actionBar.hide();
        }

        StatusBarCompat.translucentStatusBar(this, true);

        // If either the context or its resources is null, the method returns here and none of the
        // views below are bound.
        Context context = getContext();
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }

        int statusBarDip = DisplayUtils.getStatusBarHeight(context);
        screenWidth = DisplayUtils.getScreenWidth(context);
        indicatorHeight = DisplayUtils.dip2px(context, 40);
        actionBarHeight = resources.getDimension(R.dimen.actionBar_height);
        // The status bar is translucent, so content is drawn beneath it and the toolbar must cover
        // both heights; for example, a 72px status bar and a 168px action bar give 240px.
        float toolbarHeight = actionBarHeight + statusBarDip;

        ivHeader = findViewById(R.id.iv_topic_header);
        tvTitle = findViewById(R.id.tv_topic_detail_title);
        tvStatus = findViewById(R.id.tv_topic_status);
        tvTopicTitle = findViewById(R.id.tv_topic_title);
        tvCountAndViews = findViewById(R.id.tv_topic_detail_count_views);
        tvContent = findViewById(R.id.tv_topic_detail_content);

        Toolbar toolbar = findViewById(R.id.tb_topic_detail);
        ImageView ivBack = findViewById(R.id.iv_topic_detail_back);
        llTopicJoin = findViewById(R.id.ll_topic_detail_join);
        ivAvatar = findViewById(R.id.iv_topic_detail_avatar);
        MagicIndicator indicator = findViewById(R.id.mi_topic_detail);
        viewPager = findViewById(R.id.vp_topic_detail);
        appBarLayout = findViewById(R.id.abl_topic_detail);
        descContainer = findViewById(R.id.cl_topic_detail_desc_container);

        View textContainer = findViewById(R.id.cl_topic_detail_text_container);

        // Top padding pushes the toolbar's content below the status bar while its total height
        // still includes it.
        toolbar.setPadding(0, statusBarDip, 0, 0);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        int actionBarDip = (int) toolbarHeight;
        params.height = actionBarDip;
        toolbar.setLayoutParams(params);

        // The text block gets the same top padding so it starts below the toolbar instead of under
        // it.
        textContainer.setPadding(0, actionBarDip, 0, 0);

        // This first pass measures the initial layout; it runs again in the observer because new
        // text changes the title's size and position.
        handleAppbarLayoutScale();

        // topicId defaults to 0 when the extra is absent; that value is what onDestroy checks
        // together with cityName.
        topicId = getIntent().getLongExtra("topic_id", 0);
        cityName = getIntent().getStringExtra("cityName");
        entryType = getIntent().getIntExtra("key_entry_type_intent", -1);

        StoryViewModel viewModel = ViewModelUtils.getViewModel(this, "story_type_1", StoryViewModel.class);
        viewModel.topicBeanLiveData.observe(this, topicBean -> {
            if (topicBean != null) {
                boolean canJoin = topicBean.canJoin();

                // The selected state mirrors canJoin, and the same flag also controls whether the
                // status line is shown below.
                llTopicJoin.setSelected(canJoin);
                tvTitle.setText(topicBean.title);
                tvCountAndViews.setText(context.getString(R.string.content_and_view_num_blank, NumUtil.formatNum(this, topicBean.storyCount), NumUtil.formatNum(this, topicBean.viewCount)));
                tvContent.setText(topicBean.des);

                Glide.with(context).load(topicBean.coverPath).into(ivHeader);


                long serverTime = AppLib.getInstance().userMgr.getServerTime();
                long activityStartTime = topicBean.activityStartTime;
                long activityEndTime = topicBean.activityEndTime;


                // The status comes from comparing server time with the activity window: with start
                // 1000 and end 2000, server time 900 gives the countdown, 1500 gives in progress,
                // and 2000 or later gives expired, since both checks are strict less-than.
                String status = "";
                if (serverTime < activityStartTime) {
                    status = context.getString(R.string.common_time_to_start_format, TimeUtils.getDeadlineStr(context, activityStartTime));
                } else if (serverTime < activityEndTime) {
                    status = context.getString(R.string.common_in_progress);
                } else {
                    status = context.getString(R.string.common_expired_end);
                }

                tvStatus.setText(status);
                // The status line is visible only when the topic cannot be joined and the chosen
                // text is not empty.
                ViewUtils.fillVisibleOrGone(!canJoin && !TextUtils.isEmpty(status), tvStatus);

                // The time is read again at click time, because it may have passed the window
                // since binding. When canJoin is false but now lies from start to end inclusive,
                // neither toast fires and the flow goes on to the login check.
                llTopicJoin.setOnClickListener(v -> {
                    long now = AppLib.getInstance().userMgr.getServerTime();
                    if (!topicBean.canJoin()) {
                        if (now < topicBean.activityStartTime) {
                            VToast.makeShort(R.string.topic_before_start_time);
                            return;
                        } else if (now > topicBean.activityEndTime) {
                            VToast.makeShort(R.string.topic_over_end_time);
                            return;
                        }
                    }

                    // The callback runs through the login check. It posts the values 1 and 3 on
                    // the same refresh event before opening the join flow.
                    ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
                        @Override
                        public void onLogon(boolean isLogon) {
                            LiveEventBusUtils.postInt("refresh_square_tab", 1);
                            LiveEventBusUtils.postInt("refresh_square_tab", 3);

                            // Topic id 1 opens the exposure picker with request 101. Any other id
                            // opens the share dialog, told whether a city name is present.
                            if (topicId == 1) {
                                OnRoadIntents.toSharingExposureSelect(context, 101);
                            } else {
                                new CommonShareDialog(TopicDetailActivity.this).prepareShareFromTopic(topicId, !StringUtils.isEmpty(cityName)).setIsFromTopic(true).show();
                            }
                        }
                    });
                });

                // The text has just changed, so the title is measured again and the offset
                // listener is replaced with one using the new positions.
                handleAppbarLayoutScale();
            }
        });

        viewModel.ldNetAvailable.observe(this, networkAvailable -> {
            // A null availability value is treated as no network and hides the join button.
            ViewUtils.fillVisibleOrGone(networkAvailable != null && networkAvailable, llTopicJoin);
        });

        // Runs after topicId and cityName are read, because each tab fragment is created with
        // them.
        initTabAndViewPager(indicator, viewPager);

        ivBack.setOnClickListener(v -> finish());
        ivBack.setColorFilter(Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes this activity from the VideoOperateMgr singleton, where initTabAndViewPager
        // registered it.
        VideoOperateMgr.getInstance().setOnSeekBarOperationListener(null);

        viewDuration = System.currentTimeMillis() - startViewingTime;

        // A topic opened with only a city name, so its id is still 0, is reported with topic id 2.
        if (topicId == 0 && !TextUtils.isEmpty(cityName)) {
            topicId = 2;
        }

        // Milliseconds become whole seconds by truncation: 65432 ms is reported as 65.
        AppLib.getInstance().reportService.addEvent(CollectionFactory.createThemeEvent(entryType, topicId, (int) (viewDuration/1000)));
    }

    /**
     * Each post defers the work until layout has run, so getLeft, getTop and getHeight return real
     * sizes. The inner post waits for the app bar as well.
     */
    private void handleAppbarLayoutScale() {
        tvTitle.post(() -> {

            int leftPadding = tvTitle.getLeft();
            int rightPadding = tvTitle.getRight();
            int topPadding = tvTitle.getTop();
            int bottomPadding = tvTitle.getBottom();

            // center is the horizontal midpoint of the title in its parent's coordinates. With
            // screen width 1080, left 40 and right 440, center is 240 and translateX is 300, which
            // moves the title to mid-screen when fully collapsed.
            int center = (rightPadding - leftPadding) / 2 + leftPadding;
            int verticalCenter = (bottomPadding - topPadding) / 2 + topPadding;

            int translateX = screenWidth / 2 - center;

            appBarLayout.post(() -> {
                float appBarHeight = appBarLayout.getHeight();
                float scrollRange = appBarLayout.getTotalScrollRange();
                // The vertical target is half an action bar above the indicator strip, measured
                // from the app bar top. With height 900, indicator 120 and action bar 168, the
                // target is 696, from which the title's current center is subtracted.
                int translateY = (int) (appBarHeight - indicatorHeight - actionBarHeight / 2) - verticalCenter;

                // The previous listener is dropped so that repeated calls, one per topic update,
                // do not stack handlers that animate with old measurements.
                if (offsetChangedListener != null) {
                    appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
                }
                appBarLayout.addOnOffsetChangedListener(offsetChangedListener = (layout, verticalOffset) -> {
                    // offend is the collapsed fraction: with a scroll range of 600 and an offset
                    // of -300 it is 0.5. A zero range yields 0 instead of dividing by zero. The
                    // range is captured once, when the listener is built.
                    float offend = scrollRange <= 0 ? 0 : -verticalOffset / scrollRange;
                    tvStatus.setAlpha(1 - offend);
                    descContainer.setAlpha(1 - offend);

                    // The topic title shows only when the bar is fully expanded and hides as soon
                    // as any collapse begins.
                    if (offend > 0 && offend <= 1.0f) {
                        tvTopicTitle.setVisibility(View.GONE);
                    } else {
                        tvTopicTitle.setVisibility(View.VISIBLE);
                    }

                    tvTitle.setTranslationX(offend * translateX);
                    tvTitle.setTranslationY(offend * translateY);
                });
            });
        });
    }

    /**
     * Builds a fixed list of two tabs that feeds both the navigator titles and the pager
     * fragments, so tab indexes match page indexes.
     */
    private void initTabAndViewPager(MagicIndicator indicator, ViewPager pager) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }
        // Both fragments are created eagerly here. The first argument is 1 for the newest tab and
        // 2 for the hottest; the rest are shared.
        List<CommonTab> tabs = Arrays.asList(
                new CommonTab(R.string.on_road_tab_newest, StoryFragment.newInstance(1, 0, topicId, cityName)),
                new CommonTab(R.string.on_road_tab_hottest, StoryFragment.newInstance(2, 0, topicId, cityName))
        );
        CommonNavigator commonNavigator = new CommonNavigator(context);
        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // One line indicator for the navigator: 3dp wide in exact mode, with 1.5dp rounded
                // corners, raised 8dp by setYOffset, in the same black as the selected title.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(context.getResources().getColor(R.color.black_full));
                indicator.setRoundRadius(DisplayUtils.dip2px(context, 1.5f));
                indicator.setLineWidth(DisplayUtils.dip2px(context, 3));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(DisplayUtils.dip2px(context, 8));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                View contentView = LayoutInflater.from(context).inflate(R.layout.item_common_tab, null);
                TextView titleText = contentView.findViewById(R.id.tv_common_tab_title);
                // The title text comes from the tab at this index. The listener below restyles
                // that same TextView: bold 14sp black when selected, normal 13sp gray when not.
                titleText.setText(tabs.get(index).getTitleId());
                commonPagerTitleView.setContentView(contentView);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onEnter(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleText.setTextColor(resources.getColor(R.color.black_full));
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        titleText.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(Color.parseColor("#6D6D6D"));
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                });
                // Tapping a title changes the pager page; the helper binding below then moves the
                // indicator to match.
                commonPagerTitleView.setOnClickListener(v -> {
                    pager.setCurrentItem(index);
                });
                return commonPagerTitleView;
            }
        };
        commonNavigator.setAdapter(commonNavigatorAdapter);
        indicator.setNavigator(commonNavigator);

        // getItem returns the fragment objects created above rather than new ones. destroyItem is
        // overridden with an empty body, so leaving a page does not remove its fragment.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).getFragment();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            }
        };
        pager.setAdapter(fragmentPagerAdapter);
        // Links the pager's scroll and selection events to the indicator so the line and title
        // styles follow swipes.
        ViewPagerHelper.bind(indicator, pager);
        pager.addOnPageChangeListener(this);

        // Registers this activity for seek-bar start and end events; onDestroy clears it again.
        VideoOperateMgr.getInstance().setOnSeekBarOperationListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Switching tabs pauses the video manager for this activity, so playback from the page being
     * left does not continue.
     */
    @Override
    public void onPageSelected(int position) {
        VideoOperateMgr.getInstance().onPause(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * The avatar is refreshed on every resume, so a login or logout done on another screen shows
     * on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Context context = getContext();
        if (context == null) {
            return;
        }

        AccountService userMgr = AppLib.getInstance().userMgr;
        if (userMgr != null && userMgr.getUser() != null) {
            String coverPath = userMgr.getUser().coverPath;
            // A logged-out user gets an empty path, so the image loader shows the unknown-user
            // placeholder; a logged-in user's null path becomes a non-null default.
            coverPath = userMgr.isLogon() ? StringUtils.notNullDefault(coverPath) : "";
            GlideUtils.loadImage(context, ivAvatar, coverPath, R.drawable.user_img_unknown_user, new GlideCircleTransform(context));
        } else {
            // With no account service or no user, the fallback drawable is set directly without a
            // load.
            ivAvatar.setImageResource(R.drawable.user_img_unknow_user);
        }
    }

    /**
     * Dragging has ended, so horizontal swipes may change tabs again.
     */
    @Override
    public void onSeekBarEnd() {
        viewPager.setEnabled(true);
    }

    @Override
    public void onSeekBarStart() {
        // Paging is disabled while the seek bar is dragged, so a horizontal drag moves the seek
        // bar instead of switching tabs.
        viewPager.setEnabled(false);
    }
}
