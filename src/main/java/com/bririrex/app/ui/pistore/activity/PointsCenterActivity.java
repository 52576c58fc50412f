/*
 * Builds the points-earning screen: a title bar drawn under a translucent status bar, a balance
 * display, an optional banner ad, and one item view per task code returned by PointsViewModel.
 * Data flows in a fixed order: queryData asks for tasks and points, the task-list observer fills
 * the items and then asks for duration tasks, and the duration-list observer sets the state of the
 * add-device and traffic-authorization items. Every task submission reaches the submit observer,
 * whether it comes from an item action, a rewarded video or a shopping-service message. That
 * observer shows a toast and calls queryData again, so every item and the balance are refreshed.
 */
package com.bririrex.app.ui.pistore.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.advertising.service.ADHandler;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.ChooseDeviceSeriesActivity;
import com.bririrex.app.ui.activity.TushangSettingActivity;
import com.bririrex.app.ui.ad.RewardedVideoAdHandler;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.pistore.bean.DurationTaskBean;
import com.bririrex.app.ui.pistore.bean.TaskBean;
import com.bririrex.app.ui.pistore.viewmodel.PointsViewModel;
import com.bririrex.app.ui.router.CommonIntents;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.shopping.util.WareUtil;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ThirdADFactoryProxy;
import com.bririrex.app.ui.util.TypefaceMgr;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.PointsCenterItemView;
import com.bririrex.app.ui.widget.dialog.BubbleDialog;

import java.util.LinkedList;
import java.util.List;

/**
 * description: 积分中心页面
 */
public class PointsCenterActivity extends AbsActionbarActivity {
    private static final String TAG = "PointsCenterActivity";
    private PointsViewModel viewModel;
    private PointsCenterItemView dailyCheckIn;
    private PointsCenterItemView browseRewardedVideos;
    private PointsCenterItemView register;
    private PointsCenterItemView addDevice;
    private PointsCenterItemView cityImproveTrafficAuth;
    private PointsCenterItemView buyWarranty;
    private PointsCenterItemView buyPiStoreWare;
    private ADHandler adHandlerBanner;
    private RewardedVideoAdHandler rewardedVideoAdHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_center);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
            actionBar.hide();
        TypefaceMgr typefaceMgr = TypefaceMgr.getInstance(this, TypefaceMgr.ANTON_REGULAR);
        // Registers for shoppingService messages so msgArrival receives code 655623; the
        // unRegister call in onDestroy must stay paired with this registration.
        AppLib.getInstance().shoppingService.register(655623, this);
        StatusBarCompat.translucentStatusBar(this, true);
        ConstraintLayout rlTitle = findViewById(R.id.include_title_back);
        // The status bar is made translucent, so the title bar gets the status bar height as top
        // padding and grows by the same amount. For example, a 144 px title dimension with a 72 px
        // status bar gives a 216 px bar whose content still sits below the status bar.
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        rlTitle.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = rlTitle.getLayoutParams();
        layoutParams.height = (int) (getResources().getDimension(R.dimen.common_title_back_size) + statusBarHeight);
        rlTitle.setLayoutParams(layoutParams);
        ImageView commonBack = findViewById(R.id.common_back);
        TextView commonTitle = findViewById(R.id.common_title);
        ImageView ivMore = findViewById(R.id.iv_more);
        TextView tvTips = findViewById(R.id.tv_tips);
        commonBack.setOnClickListener(v -> finish());
        commonBack.setColorFilter(Color.WHITE);
        ivMore.setColorFilter(Color.WHITE);
        commonTitle.setText("领盯豆");
        commonTitle.setTextColor(Color.WHITE);
        // The more button opens a bubble menu whose item positions map to the switch below:
        // position 0 opens the points record screen and position 1 opens the rules web page.
        ivMore.setOnClickListener(v -> {
            List<Object> itemList = new LinkedList<>();
            itemList.add("盯豆详情");
            itemList.add("盯豆规则");
            new BubbleDialog.Builder(getContext())
                .setContentLayoutId(R.layout.layout_bubble_linear)
                .setItemId(R.layout.item_bubble_linear_arrow)
                .setAnchorView(ivMore)
                .setStrList(itemList)
                .setClickAction(pos -> {
                    // A null position means no item was picked, so nothing is opened.
                    if (null == pos) {
                        return;
                    }
                    switch (pos) {
                        case 0: {
                            PiStoreIntents.routeToPointsRecord(PointsCenterActivity.this);
                            break;
                        }
                        case 1: {
                            String url = "https://cdn.vendor.example/h5/market/pointsExplain/explanation.html";
                            CommonIntents.toWeb(PointsCenterActivity.this, url);
                            break;
                        }
                    }
                })
                .build()
                .showBubble(BubbleDialog.Direction.BOTTOM, BubbleDialog.BubbleGravity.END);
        });
        // Posts the to_pi_store event and closes this screen; the 302 item's first action does the
        // same pair of steps.
        tvTips.setOnClickListener(v -> {
            LiveEventBusUtils.post("to_pi_store");
            finish();
        });
        viewModel = ViewModelUtils.getViewModel(this, PointsViewModel.class);
        TextView tvPoints = findViewById(R.id.tv_points);
        typefaceMgr.initView(tvPoints);
        viewModel.points.observe(this, points->{
            // A null balance is shown as 0 rather than the text null that string concatenation
            // would produce.
            tvPoints.setText(points == null ? "0" : points + "");
        });
        FrameLayout flBannerApp = findViewById(R.id.fl_banner_app_points_center);
        // The banner is created and loaded only when adService returns a non-null entry for
        // position 2. Otherwise adHandlerBanner stays null, which onDestroy checks.
        if (AppLib.getInstance().adService.getShowThirdAdByPosition(2) != null) {
            adHandlerBanner = ThirdADFactoryProxy.getInstance().createBanner(0 , this, flBannerApp);
            adHandlerBanner.load();
        }
        dailyCheckIn = findViewById(R.id.daily_check_in);
        browseRewardedVideos = findViewById(R.id.browse_rewarded_videos);
        register = findViewById(R.id.register);
        addDevice = findViewById(R.id.add_device);
        cityImproveTrafficAuth = findViewById(R.id.city_improve_traffic_auth);
        buyWarranty = findViewById(R.id.buy_warranty);
        buyPiStoreWare = findViewById(R.id.buy_pi_store_ware);
        // Each task code maps to one fixed item view, and codes not listed here are ignored. Where
        // setStatus is called with isDone, the status is 0 for a done task and 1 otherwise.
        viewModel.observeTaskList(this, list -> {
            if (list != null) {
                CollectionUtils.foreach(list, task -> {
                    String taskCode = task.getTaskCode();
                    int points = task.getPoints();
                    boolean isDone = task.isDone();
                    switch (taskCode) {
                        case "1": { //签到任务
                            dailyCheckIn.fillVisible();
                            dailyCheckIn.updateView(task, "签到获得", points, "已签到", "去签到", () -> {
                            }, () -> {
                            });
                            dailyCheckIn.setStatus(isDone ? 0 : 1);
                            // An unfinished check-in is submitted as soon as the list arrives. The
                            // submit observer then toasts and re-queries, and once the refreshed
                            // list has isDone true, the submission is not made again.
                            if (!isDone) {
                                viewModel.submitTask("1");
                            }
                        }
                        break;
                        case "101": { //领盯豆广告
                            browseRewardedVideos.fillVisible();
                            browseRewardedVideos.updateView(task, true, "完成每次浏览激励", points, "已完成", "去浏览", () -> {
                                VLog.d(TAG, "点击去浏览广告，开始加载广告");
                                // Any earlier handler is destroyed first so that only one rewarded
                                // video handler is alive. Its completion callback submits task
                                // 101, which the submit observer answers with updateTitle and a
                                // toast.
                                if (null != rewardedVideoAdHandler) {
                                    rewardedVideoAdHandler.onDestroy();
                                }
                                rewardedVideoAdHandler = new RewardedVideoAdHandler(PointsCenterActivity.this, () -> {
                                    viewModel.submitTask("101");
                                });
                            }, () -> {
                            });
                            browseRewardedVideos.setStatus(isDone ? 0 : 1);
                        }
                        break;
                        case "2": { //注册任务
                            register.fillVisible();
                            register.updateView(task, "完成可获得", points, "已完成", "去完成", () -> {
                            }, () -> {
                            });
                            register.setStatus(isDone ? 0 : 1);
                        }
                        break;
                        case "201": { //绑定设备-添加设备
                            // No setStatus is called here because this item's status comes from
                            // the duration-task observer. The first action starts permission and
                            // directory setup and finishes this screen immediately, while
                            // ChooseDeviceSeriesActivity opens only if location services are
                            // enabled when that setup calls back. The second action submits
                            // duration task 251.
                            addDevice.fillVisible();
                            addDevice.updateView(task, "完成可获得", points, "已完成", "去完成", () -> {
                                AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(this, () -> {
                                    if (DeviceConnectUtils.checkLocServiceEnable(getContext())) {
                                        startActivity(new Intent(this, ChooseDeviceSeriesActivity.class));
                                    }
                                });
                                finish();
                            }, () -> {
                                viewModel.submitDurationTask("251");
                            });
                        }
                        break;
                        case "202": { //绑定设备-城市数据改善助力交通
                            // The item is made visible only when devMgr allows the map setting,
                            // but it is still filled with the task data; as with 201, its status
                            // is left to the duration-task observer.
                            if (AppLib.getInstance().devMgr.isShowMapugcSetting()) {
                                cityImproveTrafficAuth.fillVisible();
                            }
                            cityImproveTrafficAuth.updateView(task, "完成可获得", points, "已完成", "去完成", () -> {
                                Intent intent = new Intent(this, TushangSettingActivity.class);
                                // Started for result with request code 202, so onActivityResult
                                // re-queries tasks and points when the settings screen returns.
                                startActivityForResult(intent, 202);
                            }, () -> {
                                viewModel.submitDurationTask("252");
                            });
                        }
                        break;
                        case "301": { //购买延长保修任务
                            // Visibility follows whether any extended warranty activity exists. A
                            // completed 301 result reaches the submit observer through msgArrival
                            // rather than through an item callback.
                            if (WareUtil.isThereAnyExtendedWarrantyActivity()) {
                                buyWarranty.fillVisible();
                            } else {
                                buyWarranty.fillGone();
                            }
                            buyWarranty.updateView(task, "完成可获得", points, "已完成", "去完成", () -> {
                                WareUtil.activateExtendedWarranty();
                            }, () -> {
                            });
                            buyWarranty.setStatus(isDone ? 0 : 1);
                        }
                        break;
                        case "302": {
                            buyPiStoreWare.fillVisible();
                            buyPiStoreWare.updateView(task, "完成可获得购买商品原价2倍盯豆", points, "已完成", "去完成", () -> {
                                LiveEventBusUtils.post("to_pi_store");
                                finish();
                            }, () -> {
                                viewModel.submitTask("302");
                            });
                            // Status here depends on the reward, not on isDone: 0 or fewer points
                            // gives status 1, and 50 points, for example, gives status 2.
                            buyPiStoreWare.setStatus(points <= 0 ? 1 : 2);
                        }
                        break;
                    }
                });
            }
            // Duration tasks are queried after each task-list update, even a null one, so duration
            // state is applied after the items are filled.
            viewModel.queryDurationTask();
        });

        viewModel.observeDurationTaskList(this, list -> {
            // With no duration data, both duration-backed items fall back to status 1.
            if (list == null || list.isEmpty()) {
                addDevice.setStatus(1);
                cityImproveTrafficAuth.setStatus(1);
                return;
            }
            CollectionUtils.foreach(list, task -> {
                String taskCode = task.getTaskCode();
                switch (taskCode) {
                    case "251": {
                        // The task is passed to the item together with devMgr.hasPiStoreDev() as
                        // its condition; task 252 below is paired with isCheckAuthorizedMapugc in
                        // the same way.
                        boolean conditionResult = AppLib.getInstance().devMgr.hasPiStoreDev();
                        addDevice.updateAddDeiceDurationTask(task, conditionResult);
                        break;
                    }
                    case "252": {
                        boolean conditionResult = AppLib.getInstance().devMgr.isCheckAuthorizedMapugc();
                        cityImproveTrafficAuth.updateImproveTrafficDurationTask(task, conditionResult);
                        break;
                    }
                }
            });
        });

        viewModel.observeSubmitTask(this, task->{
            // The flag gates this observer: only a submission that set isNeedRefreshSubmitTask is
            // handled. Clearing the flag before anything else means the same result is handled
            // once, even if it is delivered again.
            if (!viewModel.isNeedRefreshSubmitTask) {
                return;
            }
            viewModel.isNeedRefreshSubmitTask = false;
            // A null result is treated as a failed submission, so only an error is logged, with no
            // toast and no refresh.
            if (task == null) {
                VLog.e(TAG, "提交任务失败");
                return;
            }
            String taskCode = task.getTaskCode();
            // For a task worth 5 points, the suffix is +5 followed by the points unit, and it is
            // appended to each toast below.
            String msg = "+" + task.getPoints() + "盯豆";
            switch (taskCode) {
                case "1": { //签到
                    VToast.makeShort("今日已成功签到" + msg);
                    break;
                }
                case "2": { //完成注册
                    // Registration shows no toast but still reaches queryData below.
                    break;
                }
                case "101": {
                    browseRewardedVideos.updateTitle(task, true);
                    VToast.makeShort("任务完成" + msg);
                    break;
                }
                case "201": { //绑定设备-添加设备
                    VToast.makeShort("任务完成" + msg);
                    break;
                }
                case "202" : { //绑定设备-城市数据改善助力交通
                    VToast.makeShort("任务完成" + msg);
                    break;
                }
                case "251" : {
                    VToast.makeShort("任务完成" + msg);
                    break;
                }
                case "252": {
                    VToast.makeShort("任务完成" + msg);
                    break;
                }
                case "301" : {
                    VToast.makeShort("任务完成" + msg);
                    break;
                }
                case "302": {
                    VToast.makeShort("任务完成" + msg);
                    break;
                }
            }
            // Refreshing tasks and points after every handled result restarts the
            // task-then-duration-task chain.
            queryData();
        });
        queryData();
    }

    /**
     * Starts both loads, and the task-list result in turn triggers queryDurationTask, so calling
     * this refreshes every item and the balance.
     */
    private void queryData() {
        viewModel.queryTask();
        viewModel.queryPoints();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity triggers a full refresh, whatever its request or result code.
        super.onActivityResult(requestCode, resultCode, data);
        queryData();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Ad handlers are released only if they were created. The shoppingService registration
        // from onCreate is removed before the base class teardown.
        if (null != rewardedVideoAdHandler) {
            rewardedVideoAdHandler.onDestroy();
        }
        if (null != adHandlerBanner) {
            adHandlerBanner.onDestroy();
        }
        AppLib.getInstance().shoppingService.unRegister(this);
        super.onDestroy();
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        switch (what) {
            // Message 655623 becomes a synthetic result for task 301 that carries the warranty
            // item's current points. Setting the flag lets the submit observer accept it, and
            // postValue delivers it on the main thread, which leads to a toast and a refresh.
            case 655623: {
                TaskBean taskBean = new TaskBean();
                taskBean.setTaskCode("301");
                taskBean.setPoints(buyWarranty.getTaskBean().getPoints());
                viewModel.isNeedRefreshSubmitTask = true;
                viewModel.submitResult.postValue(taskBean);
            }
            break;
        }
        // The base class still receives every message, including this one, and its return value is
        // passed on.
        return super.msgArrival(what, obj);
    }
}
